/*
 * An ImageView that takes the width it is offered and sets its height from the drawable's aspect
 * ratio; it falls back to normal measuring when there is no drawable or no intrinsic size.
 */
package com.weltemex.cuizuanfang.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 占满宽度、按图片比例定高的图片
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// Integer arithmetic: width 1080 with a 400 × 300 drawable gives 1080 × 300 / 400 =
			// 810.
			setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
		}
	}
}
