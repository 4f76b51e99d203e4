package com.weltemex.cuizuanfang.utils;

import org.json.JSONObject;

public class Util {
	/**
	 * 请求报文：加密后的 JSON 文本
	 */
	public static String getPostData(JSONObject json) {
		return AES.encrypt(json.toString());
	}
}
