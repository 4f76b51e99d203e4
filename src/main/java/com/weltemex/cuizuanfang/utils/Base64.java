/*
 * Encodes bytes with the Android Base64 encoder using NO_WRAP, so the output never contains line
 * breaks.
 */
package com.weltemex.cuizuanfang.utils;

/**
 * 上传图片用的 Base64：标准字母表，不换行
 */
public class Base64 {
	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
