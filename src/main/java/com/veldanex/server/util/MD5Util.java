/*
 * Hashes UTF-8 text to a lowercase hex MD5 string.
 */
package com.veldanex.server.util;

import java.security.MessageDigest;

/**
 * MD5：卡密码以十六进制MD5保存
 */
public class MD5Util {

	public static String sign(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Each byte becomes two hex digits through %02x, so the result is always 32
				// characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
