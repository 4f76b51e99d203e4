/*
 * A ListView that tells PullToRefreshLayout whether it rests at its top or bottom; when there are
 * no items, both pulls are allowed.
 */
package com.weltemex.cuizuanfang.view.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		// The first row must be item 0 and not scrolled partly out of view, so its top must be at
		// or below zero.
		return getCount() == 0 || getFirstVisiblePosition() == 0
				&& getChildAt(0) != null && getChildAt(0).getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
		// At the bottom means the last item is visible and its view ends within the measured
		// height of the list.
		return getCount() == 0 || getLastVisiblePosition() == getCount() - 1
				&& last != null && last.getBottom() <= getMeasuredHeight();
	}
}
