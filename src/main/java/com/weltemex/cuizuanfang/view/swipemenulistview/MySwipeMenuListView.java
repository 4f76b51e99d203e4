/*
 * A swipe-menu list that lays out every row at full height, so it can sit inside a scrolling page;
 * its only change to SwipeMenuListView is how it measures.
 */
package com.weltemex.cuizuanfang.view.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可侧滑删除、且按内容全部展开高度的列表（放在可滚动的页面中）
 */
public class MySwipeMenuListView extends SwipeMenuListView {

	public MySwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is AT_MOST with a very large size, Integer.MAX_VALUE shifted right by
		// two, which fits in the 30 bits a MeasureSpec size holds. ListView then measures and adds
		// up all rows instead of cutting off at the parent's height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
