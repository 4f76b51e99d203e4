package com.weltemex.cuizuanfang.view.pulltorefresh.pullableview;

/**
 * PullToRefreshLayout 里可以拉动的内容
 */
public interface Pullable {
	/** 已到顶部，可以下拉刷新 */
	boolean canPullDown();

	/** 已到底部，可以上拉加载更多 */
	boolean canPullUp();
}
