package com.weltemex.cuizuanfang.utils;

import android.content.Context;

import org.json.JSONObject;

public class Util {
	/**
	 * 请求报文：加密后的 JSON 文本
	 */
	public static String getPostData(JSONObject json) {
		return AES.encrypt(json.toString());
	}

	/**
	 * dp 转 px
	 */
	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
