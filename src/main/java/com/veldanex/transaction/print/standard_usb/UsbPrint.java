/*
 * Prints receipts through the Java Print Service. This object is itself the Printable given to the
 * job, so its print method draws the stored head, body rows and end lines. Callers first use the
 * openPrint overload that takes printDialog. It stores the texts, sets the printable area in
 * millimetres, and picks a print service from a dialog or the system default. printString then
 * stores the rows and submits a SimpleDoc wrapping this object. The service list and default
 * service are looked up once, when the object is built.
 */
package com.veldanex.transaction.print.standard_usb;

import com.veldanex.transaction.print.IPrint;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.swing.JOptionPane;

/**
 * 标准USB打印机打印类
 * 可利用指定的打印属性向指定打印机打印信息
 */
public class UsbPrint implements Printable, IPrint {
	PrinterJob job = null;
	// 控制打印字体的大小变量
	// 其中 headFontSize 用于控制打印票面的抬头
	//        endFontSize 用于控制打印票面的行尾、尾端
	int headFontSize = 16;            // 打印头字体大小
	int bodyFontSize = 9;             // 打印票面时候的字号(要看纸张宽度) 
	int endFontSize = 8;              // 打印标尾字号
	// 打印类型, 还可以添加其它
	int type = 0;
	// 标准USB打印机打印的属性, 其中 width, height 表示打印面积, spacing 表示行距
	int width = 48;                   // 纸张宽度
	int height = 209;                 // 纸张高度
	int spacing = 0;                  // 行距 
	
	// 代表是否需要在打印前弹出打印对话框
	boolean printDialog = false;
	
	// 打印头信息
	String head = null;
	// 打印分隔符
	String separator = "*";
	// 打印尾信息
	String[] end = null;
	// 打印主体信息
	Object[] strMSG = null;
	
	PrintService service;
	
	/**
	 * The PRINTABLE flavor matches the SimpleDoc built around this Printable, and only services
	 * supporting it are listed below.
	 */
	DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
	
	PrintService[] services = PrintServiceLookup.lookupPrintServices(flavor, null);
	
	PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
	
	/**
	 * This set is shared by every openPrint call. Adding a MediaPrintableArea replaces the earlier
	 * value of the same category, so only the latest area is kept.
	 */
	PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
	
	public UsbPrint() {

	}

	/**
	 * 打开打印, 传递打印所需控制参数
	 * @param width
	 * @param height
	 * @param spacing
	 * @param printDialog
	 * @param head
	 * @param separator
	 * @param end
	 * @return
	 */
	public boolean openPrint(Integer width, Integer height,
			int spacing, boolean printDialog, String head, final String separator,
			String[] end) {
		// type is reset to 0 just before the switch, so case 0 is the branch taken.
		this.type = 0;
		// A null width or height keeps the current value, which starts at 48 and 209.
		if(width != null)
			this.width = width;
		if(height != null)
			this.height = height;
		this.spacing = spacing;

		this.printDialog = printDialog;
		this.head = head;
		this.separator = separator;
		this.end = end;
		// 根据打印类型, 初始化打印信息
		switch (type) {
			case 0: 
				
				// The area starts at the media origin and is given in millimetres; the defaults
				// give 48 by 209 mm.
				attributes.add(new MediaPrintableArea(0, 0, this.width, this.height, MediaPrintableArea.MM));
				
				// When the dialog is used, service stays null if no services exist or the user
				// cancels. printString then prints nothing and returns false.
				if(printDialog){	
					if(services.length > 0){
						// The dialog opens at screen position (300, 50) with the default service
						// preselected. Settings chosen by the user are written back into
						// attributes.
						service = ServiceUI.printDialog(null, 300, 50, services, defaultService, flavor, attributes);
					}
				}else{
					// lookupDefaultPrintService returns null when no default exists, in which case
					// printString prints nothing.
					service = defaultService;
				}
				break;
			default:
				break;
		}
		return true;
	}

	public boolean printString(Object[] strMSG) {
		this.strMSG = strMSG;
		// An empty message shows a warning and returns false. With no service set, or when
		// printing throws (the exception is logged), the result is false too.
		if(strMSG == null || strMSG.length <= 0){
			// showConfirmDialog blocks until the user dismisses the warning.
			JOptionPane.showConfirmDialog(null, "需要打印的信息为空!", "Empty",
					JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if(service != null){
			
			try {
				DocPrintJob job = service.createPrintJob();
				
				DocAttributeSet das = new HashDocAttributeSet();
				
				Doc doc = new SimpleDoc(this, flavor, das);
				// The job renders the document by calling this object's print method. strMSG is
				// stored beforehand because body reads it.
				job.print(doc, attributes);
				
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
		}
		// This gives true only when a service was set and print did not throw.
		return service != null;
	}
	
	/**
	 * These sizes persist for later printString calls on the same object.
	 */
	public boolean printString(Object[] strMSG,final int headFontSize, final int bodyFontSize, final int endFontSize) {
		this.headFontSize = headFontSize;
		this.bodyFontSize = bodyFontSize;
		this.endFontSize = endFontSize;
		return printString(strMSG);
	}
	
	/**
	 * 无需关闭, 直接返回 false
	 */
	public boolean closePrint() {
		return false;
	}
	
	/**
	 * 在java打印中, 所要打印信息均要写在此方法中
	 */
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		// The whole receipt is drawn on page 0; any later index tells the job there are no more
		// pages.
		if (pageIndex >= 1)
			return Printable.NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D) graphics;
		
		// 设置画笔颜色
		g2.setColor(Color.black);
		// height is a baseline offset below the imageable top; each section returns it advanced.
		float height = 0f;
		// 打印头
		height = head(g2, pageFormat, height);	
		// 打印主体
		height = body(g2, pageFormat, height);
		// 打印尾部
		end(g2, pageFormat, height);

		return PAGE_EXISTS;
	}

	private float head(Graphics2D g2, PageFormat pageFormat, float height) {
		Font font = new Font("新宋体", Font.PLAIN, headFontSize);
		g2.setFont(font);
		// 换行高度
		float insideHeight = font.getSize2D();
		// 打印高度
		float returnHeight = insideHeight + height;
		returnHeight = spacingPrint(g2, pageFormat, returnHeight);
		drawString(g2, pageFormat, head, returnHeight);
		// With headFontSize 16 and spacing 0, the head baseline is at 16.
		return returnHeight;
	}

	private float body(Graphics2D g2, PageFormat pageFormat, float height) {
		Font font = new Font("新宋体", Font.PLAIN, bodyFontSize);
		g2.setFont(font);
		// 换行高度
		float insideHeight = font.getSize2D();
		// 打印高度
		float returnHeight = insideHeight + height;
		// Trace after a head at 16 with body size 9 and spacing 0: the separator is at 25, rows
		// follow at 34, 43 and so on, and the closing separator comes 9 below the last row.
		returnHeight = spacingPrint(g2, pageFormat, returnHeight);
		drawString(g2, pageFormat, separator, returnHeight);
		for(int i = 0; i < strMSG.length; i++){
			returnHeight = spacingPrint(g2, pageFormat, returnHeight);
			returnHeight = returnHeight + insideHeight;
			drawString(g2, pageFormat, strMSG[i].toString(), returnHeight);
		}
		returnHeight = returnHeight + insideHeight;
		drawString(g2, pageFormat, separator, returnHeight);
		return returnHeight;
	}

	private float end(Graphics2D g2, PageFormat pageFormat, float height) {
		Font font = new Font("新宋体", Font.PLAIN, endFontSize);
		g2.setFont(font);
		float insideHeight = font.getSize2D();
		// end adds no gap after the closing separator beyond the per-line font size. For example,
		// with size 8 the first end line sits 8 below it.
		float returnHeight = height;
		for(int i = 0; i < end.length; i++){
			returnHeight = spacingPrint(g2, pageFormat, returnHeight);
			returnHeight = returnHeight + insideHeight;
			drawString(g2, pageFormat, end[i], returnHeight);
		}
		return returnHeight;
	}

	/**
	 * 打印字符串
	 * @param g2
	 * @param pageFormat
	 * @param msg
	 * @param height
	 */
	void drawString(Graphics2D g2, PageFormat pageFormat, String msg, float height) {
		double x = pageFormat.getImageableX();
		double y = pageFormat.getImageableY();
		// Adding the imageable origin keeps text inside the printable area that the page format
		// reports.
		g2.drawString(msg, (float) x, (float) y + height);
	}
	
	/**
	 * 根据改变参数间距spacing定义打印间距
	 * @param g2
	 * @param pageFormat
	 * @param returnHeight
	 */
	float spacingPrint(Graphics2D g2, PageFormat pageFormat, float returnHeight){
		// Each step moves the baseline down 1 unit and draws an empty string, so the net effect is
		// a gap of spacing units.
		for(int j = 0; j < spacing; j++){
			returnHeight = returnHeight + 1;
			drawString(g2, pageFormat, "", returnHeight);
		}
		return returnHeight;
	}

	/**
	 * This overload stores nothing; printing setup goes through the overload that takes
	 * printDialog.
	 */
	public boolean openPrint(String head, String separator, String[] end) {
		return false;
	}

	public boolean openPrint(Integer width, Integer height, int spacing,
			String head, String separator, String[] end) {
		return false;
	}
}
