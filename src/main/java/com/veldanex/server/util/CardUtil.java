/*
 * Maps card status codes to display text.
 */
package com.veldanex.server.util;

/**
 * 会员卡工具
 */
public class CardUtil {

	/**
	 * 卡状态文字："0" 正常
	 */
	public static String getCardStatusByStatusId(String statusId) {
		// Calling equals on the literal lets a null code fall through to the fallback text.
		if ("0".equals(statusId)) {
			return "正常";
		}
		if ("1".equals(statusId)) {
			return "卡已挂失";
		}
		if ("2".equals(statusId)) {
			return "卡已冻结";
		}
		if ("3".equals(statusId)) {
			return "卡已注销";
		}
		return "卡状态异常";
	}
}
