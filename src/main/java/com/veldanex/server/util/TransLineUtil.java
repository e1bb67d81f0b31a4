/*
 * Maps trans status codes to text; any code other than "0" reads as voided.
 */
package com.veldanex.server.util;

/**
 * 交易流水工具
 */
public class TransLineUtil {

	/**
	 * 交易状态文字："0" 正常，"1" 已撤销
	 */
	public static String getTransStatusByCode(String status) {
		return "0".equals(status) ? "正常" : "已撤销";
	}
}
