/*
 * Builds encrypted request bodies through AES, sums file sizes under a directory recursively,
 * converts dp to pixels and sizes a ListView so that every row shows.
 */
package com.weltemex.cuizuanfang.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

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
		// The byte total is divided by 1024 twice; for example, 3,145,728 bytes gives 3.0.
		return sizeOf(dir) / 1024.0 / 1024.0;
	}

	private static long sizeOf(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long total = 0;
		// listFiles returns null for a path that is not a directory or cannot be read, and that
		// case counts as zero.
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
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 放在可滚动页面里的列表：高度设为全部行与分隔线的高度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh and measured with a zero spec, which is UNSPECIFIED, so each
			// row takes its natural height.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers fall only between rows, so n rows add n−1 divider heights; Math.max keeps an
		// empty list at zero dividers.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
