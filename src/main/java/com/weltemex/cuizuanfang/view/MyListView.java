/*
 * Measures the list at full height by giving it an AT_MOST spec of Integer.MAX_VALUE >> 2, the
 * largest size that fits beside MeasureSpec's two mode bits, so all rows are laid out and the list
 * never scrolls.
 */
package com.weltemex.cuizuanfang.view;

import android.content.Context;
import android.util.AttributeSet;

import com.weltemex.cuizuanfang.view.pulltorefresh.pullableview.PullableListView;

/**
 * 放在可滚动的页面里的列表：高度展开到全部行，自身不滚动
 */
public class MyListView extends PullableListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
