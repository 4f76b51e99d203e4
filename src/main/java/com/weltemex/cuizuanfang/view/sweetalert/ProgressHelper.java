/*
 * Recolours a progress bar's indeterminate drawable with SRC_IN, which keeps the drawable's shape
 * but takes the new colour.
 */
package com.weltemex.cuizuanfang.view.sweetalert;

import android.graphics.PorterDuff;
import android.widget.ProgressBar;

/**
 * 加载框的进度条
 */
public class ProgressHelper {
	private final ProgressBar progressBar;

	public ProgressHelper(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public void setBarColor(int color) {
		progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}
}
