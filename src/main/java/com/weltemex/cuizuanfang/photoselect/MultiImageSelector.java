/*
 * Builder that collects options and launches MultiImageSelectorActivity. count sets the selection
 * limit, starting at 9, and origin supplies paths to preselect. start packs both into the Intent
 * and calls startActivityForResult, so the caller receives the result under its requestCode.
 */
package com.weltemex.cuizuanfang.photoselect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 打开选图界面（第一格拍照，可选多张）：结果以 "select_result"（图片路径列表）返回给 onActivityResult
 */
public class MultiImageSelector {
	private int count = 9;
	/**
	 * Stays null unless origin is called, in which case the activity starts with nothing selected.
	 */
	private ArrayList<String> origin;

	private MultiImageSelector() {
	}

	public static MultiImageSelector create(Context context) {
		return new MultiImageSelector();
	}

	public MultiImageSelector showCamera(boolean show) {
		return this;
	}

	public MultiImageSelector count(int count) {
		this.count = count;
		return this;
	}

	public MultiImageSelector multi() {
		return this;
	}

	/** 已选的图片，打开时即为选中 */
	public MultiImageSelector origin(ArrayList<String> images) {
		origin = images;
		return this;
	}

	public void start(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
		intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_LIST, origin);
		activity.startActivityForResult(intent, requestCode);
	}
}
