/*
 * Draws a sale receipt on one SWT printer page: a header line, the message rows framed above and
 * below by a separator, then the end lines. openPrint(head, separator, end) stores the three texts
 * and must run before printString, because printHead, printBody and printEnd draw those fields.
 * printString opens a job and a page on a Printer built from the given PrinterData. It passes a
 * running y position through the three draw methods, each returning where it stopped.
 */
package com.veldanex.transaction.print.standard_usb;

import com.veldanex.transaction.print.IPrint;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;

public class SalePrint implements IPrint{
	private PrinterData printerData;

	int width = 48;                   // 纸张宽度
	int height = 209;                 // 纸张高度
	int spacing = 0;                  // 行距           
	int topMargin = 30;               // 上边距
	int leftMargin = 0;               // 左边距
	int headFontSize = 16;            // 打印头字体大小
	int bodyFontSize = 9;             // 打印票面时候的字号(要看纸张宽度) 
	int endFontSize = 8;              // 打印标尾字号
	/**
	 * Each line moves y by these fixed amounts, not by the font's measured height, so changing a
	 * font size does not move any line.
	 */
	int headFontHeight = 60;          // 打印头行高
	int bodyFontHeight = 40;          // 票面行高
	int endFontHeight = 50;           // 标尾行高
	
	String head;
	String separator;
	String[] end;
	Object[] strMSG;

	public SalePrint(PrinterData printerData){
		this.printerData = printerData;
	}

	@Override
	public boolean openPrint(String head, String separator, String[] end) {
		this.head = head;
		this.separator = separator;
		this.end = end;
		return false;
	}

	@Override
	public boolean openPrint(Integer width, Integer height, int spacing, String head, String separator, String[] end) {
		
		return false;
	}

	@Override
	public boolean printString(final Object[] strMSG,final int headFontSize, final int bodyFontSize, 
								final int endFontSize) {
		this.headFontSize = headFontSize;
		this.bodyFontSize = bodyFontSize;
		this.endFontSize = endFontSize;
		// The three sizes stay on the object and also apply to later calls of the one-argument
		// printString.
		return printString(strMSG);
	}
	
	@Override
	public boolean printString(final Object[] strMSG) {
		this.strMSG = strMSG;
		Printer printer = new Printer(printerData);
		// If startJob fails, no GC or page is made, but endJob and dispose below still run.
		if(printer.startJob("sale view")) {
			GC gc = new GC(printer);
			if(printer.startPage()) {
				// Trace with the defaults and two rows: the head is at y 30 and y then becomes 90.
				// The separator is at 130, the rows at 170 and 210, and the closing separator at
				// 250. The end lines are at 300, 350 and so on.
				int height = 0;
				height = printHead(gc, printer, height);
				height = printBody(gc, printer, height);
				printEnd(gc, printer, height);
				printer.endPage();
			}
			gc.dispose();
		}
		printer.endJob();
		printer.dispose();
		return false;
	}
	
	private int printHead(GC gc, Printer printer, int height){
		// Each section creates a Font at its own size and disposes it once its lines are drawn.
		Font font = new Font(printer, "新宋体", headFontSize, SWT.NONE);
		gc.setFont(font);
		height += topMargin;
		gc.drawString(head, leftMargin, height);
		font.dispose();
		height += headFontHeight + spacing;
		return height;
	}
	
	private int printBody(GC gc, Printer printer, int height){
		Font font = new Font(printer, "新宋体", bodyFontSize, SWT.NONE);
		gc.setFont(font);
		height += bodyFontHeight;
		gc.drawString(separator, leftMargin, height);
		String bodyStr = "";
		for(int i = 0; i < strMSG.length; i ++){
			// Every element of strMSG must be non-null, since toString is called on each.
			bodyStr = strMSG[i].toString();
			height += bodyFontHeight;
			gc.drawString(bodyStr, leftMargin, height);
		}
		height += bodyFontHeight;
		gc.drawString(separator, leftMargin, height);
		font.dispose();
		return height;
	}
	
	private int printEnd(GC gc, Printer printer, int height){
		Font font = new Font(printer, "新宋体", endFontSize, SWT.NONE);
		gc.setFont(font);
		String endStr = "";
		// end must be non-null here. Each end line adds endFontHeight (50) to y before it is
		// drawn.
		for(int i = 0; i < end.length; i ++){
			endStr = end[i];
			height += endFontHeight;
			gc.drawString(endStr, leftMargin, height);
		}
		font.dispose();
		return height;
	}
		
	@Override
	public boolean closePrint() {
		return false;
	}

}
