/*
 * Hashes the UTF-8 bytes of text with MD5 into 32 lowercase hex digits; masking each byte to 0–255
 * makes negative bytes print as two digits.
 */
package com.weltemex.cuizuanfang.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要，小写十六进制
 */
public class MD5 {
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
