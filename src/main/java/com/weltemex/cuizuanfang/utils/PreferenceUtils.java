/*
 * Stores values as strings in a named private SharedPreferences file and reads the whole file back
 * as a map, so getUser returns every key ever saved under that name.
 */
package com.weltemex.cuizuanfang.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 保存登录信息
 */
public class PreferenceUtils {
	private final Context context;

	public PreferenceUtils(Context context) {
		this.context = context;
	}

	/**
	 * 写入给定的键，其余的键保持不变
	 */
	public void saveUser(String name, Map<String, Object> map) {
		SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			// Each value is stored as its String.valueOf text, so a null becomes the text "null"
			// and numbers come back from getUser as strings.
			editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
		}
		// commit writes synchronously before returning.
		editor.commit();
	}

	public Map<String, ?> getUser(String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
	}
}
