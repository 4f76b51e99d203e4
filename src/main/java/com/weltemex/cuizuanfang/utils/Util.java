package com.weltemex.cuizuanfang.utils;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;

public class Util {
	/**
	 * 请求报文：加密后的 JSON 文本
	 */
	public static String getPostData(JSONObject json) {
		return AES.encrypt(json.toString());
	}

	/**
	 * 目录下所有文件的大小，单位 M
	 */
	public static double getTotalSizeOfFilesInDir(File dir) {
		return sizeOf(dir) / 1024.0 / 1024.0;
	}

	private static long sizeOf(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long total = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				total += sizeOf(child);
			}
		}
		return total;
	}

	/**
	 * dp 转 px
	 */
	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
