/*
 * A plain holder for one menu button's background, icon and pixel width; the app sets these, and
 * SwipeMenuListView reads them package-privately when it builds a row.
 */
package com.weltemex.cuizuanfang.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单项：背景、图标和宽度（px）
 */
public class SwipeMenuItem {
	private Context context;
	private Drawable background;
	private Drawable icon;
	/**
	 * Width in pixels; it stays 0 unless setWidth is called, and a 0 width gives a zero-wide
	 * button.
	 */
	private int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setIcon(int resId) {
		// Resolves the drawable at once through the stored Context, so resId must be a valid
		// drawable resource when this is called.
		this.icon = context.getResources().getDrawable(resId);
	}

	public void setWidth(int width) {
		this.width = width;
	}

	Drawable getBackground() {
		return background;
	}

	Drawable getIcon() {
		return icon;
	}

	int getWidth() {
		return width;
	}
}
