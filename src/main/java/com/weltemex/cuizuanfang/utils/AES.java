/*
 * Encrypts request text with AES in ECB mode with PKCS5 padding under a fixed key and returns
 * Base64 with no line breaks; any failure is rethrown as IllegalStateException.
 */
package com.weltemex.cuizuanfang.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求报文加密：AES/ECB/PKCS5Padding，密文以 Base64 传输
 */
public class AES {
	private static final String KEY = "CuiZuanFang@2016";

	public static String encrypt(String content) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// The key is the UTF-8 bytes of KEY, and AES accepts only 16, 24 or 32 byte keys, so a
			// KEY of any other length makes init throw.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
			byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
			return android.util.Base64.encodeToString(encrypted, android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
