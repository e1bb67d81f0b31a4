/*
 * Sends a sale receipt to a USB printer, with the saleType as its title, then the head, body and
 * total lines.
 */
package com.veldanex.server.util;

import com.veldanex.transaction.print.standard_usb.UsbPrint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 打印小票：消费方式为抬头，表头、明细、合计为主体，结尾一行；没有打印机时不打印
 */
public class PrintUtil {

	@SuppressWarnings("unchecked")
	public static void printSaleBill(Map<String, Object> printParam) {
		List<Object> lines = new ArrayList<Object>();
		// The order matters: head first, then body lines, then totals; body and total must be
		// lists or the casts fail.
		lines.add(printParam.get("tableHead"));
		lines.addAll((List<String>) printParam.get("body"));
		lines.addAll((List<String>) printParam.get("total"));
		UsbPrint usbPrint = new UsbPrint();
		usbPrint.openPrint(null, null, 0, false, (String) printParam.get("saleType"), "*", new String[] { "谢谢惠顾" });
		usbPrint.printString(lines.toArray());
	}
}
