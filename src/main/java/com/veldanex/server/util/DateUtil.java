/*
 * Formats dates as yyyy-MM-dd HH:mm:ss text, giving an empty string for null.
 */
package com.veldanex.server.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	public static String getDefaultDateFormat(Date date) {
		return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
