/*
 * Stacks three children vertically and shifts them together by the pull offset. pullDownY grows
 * while dragging down with the content at its top, and pullUpY goes negative while dragging up
 * with it at its bottom; onLayout puts the head above and the footer below the content at that
 * offset. Releasing past the head or footer height starts a refresh or load that pins that view
 * open. refreshFinish or loadmoreFinish then posts a task that hides it one second later, so
 * listeners must call the matching finish method.
 */
package com.weltemex.cuizuanfang.view.pulltorefresh;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.view.pulltorefresh.pullableview.Pullable;

/**
 * 下拉刷新、上拉加载更多。子视图依次为头部(refresh_head)、可拉动的内容(Pullable)和尾部(load_more)：
 * 内容在顶部时下拉超过头部高度松手即刷新，在底部时上拉超过尾部高度松手即加载更多；
 * showMore 后尾部留在内容下方，点击它也加载更多。
 */
public class PullToRefreshLayout extends ViewGroup {
	/**
	 * Result codes for refreshFinish and loadmoreFinish; any value other than SUCCEED shows the
	 * failure text.
	 */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	private View refreshView, pullableView, loadmoreView;
	private TextView stateTv, loadstateTv;
	private OnRefreshListener mListener;
	private final Handler handler = new Handler();
	/**
	 * pullDownY is zero or positive and pullUpY zero or negative; during a drag at most one is
	 * non-zero, and both return to 0 on release.
	 */
	private float lastY, pullDownY, pullUpY;
	/**
	 * holdHead and holdFoot keep the head or footer open during an operation and until its hide
	 * task runs; more keeps the footer shown below the content.
	 */
	private boolean refreshing, loading, holdHead, holdFoot, more, ableToLoadMore = true;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children are taken by position, so the layout must declare the head, the content and the
		// footer in that order, and the content must implement Pullable.
		refreshView = getChildAt(0);
		pullableView = getChildAt(1);
		loadmoreView = getChildAt(2);
		stateTv = (TextView) refreshView.findViewById(R.id.state_tv);
		loadstateTv = (TextView) loadmoreView.findViewById(R.id.tv_loadmore);
		loadmoreView.setVisibility(View.GONE);
		loadmoreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Footer taps are ignored while a refresh or load is running.
				if (ableToLoadMore && !refreshing && !loading) {
					loadMore();
				}
			}
		});
	}

	/** 显示头部并刷新 */
	public void autoRefresh() {
		refreshing = true;
		holdHead = true;
		// Cancels a hide posted by an earlier finish so it cannot collapse the head during this
		// refresh.
		handler.removeCallbacks(hideHead);
		stateTv.setText(R.string.refreshing);
		requestLayout();
		if (mListener != null) {
			mListener.onRefresh(this);
		}
	}

	private void loadMore() {
		loading = true;
		holdFoot = true;
		// Same reason as in autoRefresh: a pending hideFoot would otherwise close the footer
		// mid-load.
		handler.removeCallbacks(hideFoot);
		loadmoreView.setVisibility(View.VISIBLE);
		loadstateTv.setText(R.string.loading);
		requestLayout();
		if (mListener != null) {
			mListener.onLoadMore(this);
		}
	}

	/** 刷新结束，头部显示结果后收起 */
	public void refreshFinish(int refreshResult) {
		refreshing = false;
		stateTv.setText(refreshResult == SUCCEED ? R.string.refresh_succeed : R.string.refresh_fail);
		// The result text stays visible for 1000 ms before hideHead collapses the head.
		handler.postDelayed(hideHead, 1000);
	}

	/** 加载结束，尾部显示结果后收起 */
	public void loadmoreFinish(int refreshResult) {
		loading = false;
		loadstateTv.setText(refreshResult == SUCCEED ? R.string.load_succeed : R.string.load_fail);
		handler.postDelayed(hideFoot, 1000);
	}

	private final Runnable hideHead = new Runnable() {
		@Override
		public void run() {
			holdHead = false;
			stateTv.setText(R.string.pull_to_refresh);
			requestLayout();
		}
	};

	private final Runnable hideFoot = new Runnable() {
		@Override
		public void run() {
			holdFoot = false;
			loadstateTv.setText(R.string.load_more);
			// After showMore the footer stays visible as a tap target; otherwise it is hidden.
			loadmoreView.setVisibility(more ? View.VISIBLE : View.GONE);
			requestLayout();
		}
	};

	public void setAbleToLoadMore(boolean ableToLoadMore) {
		this.ableToLoadMore = ableToLoadMore;
	}

	/** 还有下一页：尾部留在内容下方 */
	public void showMore() {
		more = true;
		loadmoreView.setVisibility(View.VISIBLE);
		requestLayout();
	}

	public void hideMore() {
		more = false;
		// While a load result is still shown, the footer is left for hideFoot to hide.
		if (!holdFoot) {
			loadmoreView.setVisibility(View.GONE);
		}
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 拉动的距离是手指移动的一半
			float dy = (ev.getY() - lastY) / 2;
			// Example: a 40 px finger move adds 20 px of pull.
			lastY = ev.getY();
			Pullable pullable = (Pullable) pullableView;
			// While refreshing or loading, moves go straight to the children and never start a
			// pull.
			if (refreshing || loading) {
				break;
			} else if (pullDownY > 0 || pullUpY == 0 && dy > 0 && pullable.canPullDown()) {
				pullDownY = Math.max(0, pullDownY + dy);
				stateTv.setText(pullDownY >= refreshView.getMeasuredHeight() ? R.string.release_to_refresh
						: R.string.pull_to_refresh);
			} else if (pullUpY < 0 || dy < 0 && ableToLoadMore && pullable.canPullUp()) {
				// Mirrors the down case with negative offsets and needs ableToLoadMore to start;
				// Math.min clamps at 0.
				pullUpY = Math.min(0, pullUpY + dy);
				// The footer is shown during the pull so it can slide in below the content.
				loadmoreView.setVisibility(View.VISIBLE);
				loadstateTv.setText(-pullUpY >= loadmoreView.getMeasuredHeight() ? R.string.release_to_load
						: R.string.load_more);
			} else {
				break;
			}
			requestLayout();
			// 拉动时内容不滚动，也不响应点击
			ev.setAction(MotionEvent.ACTION_CANCEL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
			// Only ACTION_UP triggers work, and a cancelled gesture just snaps back. Example: with
			// a 60 px head, releasing at pullDownY 62 refreshes, while releasing at 50 collapses.
			boolean refresh = up && pullDownY > 0 && pullDownY >= refreshView.getMeasuredHeight();
			boolean load = up && pullUpY < 0 && -pullUpY >= loadmoreView.getMeasuredHeight();
			// Offsets are cleared before autoRefresh or loadMore, so onLayout relies on holdHead
			// or holdFoot to keep that view open at its full height.
			pullDownY = 0;
			pullUpY = 0;
			if (refresh) {
				autoRefresh();
			} else if (load) {
				loadMore();
			} else {
				// With no load result showing and no next page, the footer is hidden again.
				if (!holdFoot && !more) {
					loadmoreView.setVisibility(View.GONE);
				}
				requestLayout();
			}
			break;
		}
		// Children always get the event, turned into a cancel while pulling, and returning true
		// keeps the rest of the gesture coming to this layout.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChild(refreshView, widthMeasureSpec, heightMeasureSpec);
		measureChild(loadmoreView, widthMeasureSpec, heightMeasureSpec);
		// With more set, the content shrinks by the footer height so the footer fits below it
		// inside the layout.
		int contentHeight = more ? height - loadmoreView.getMeasuredHeight() : height;
		pullableView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.max(0, contentHeight), MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// While held, the head shows at least its full height even if the finger pulled less; a 60
		// px head held with pullDownY 0 gives down = 60.
		int down = holdHead ? Math.max((int) pullDownY, refreshView.getMeasuredHeight()) : (int) pullDownY;
		// The footer is held open by shifting up only when more is false, since with more set it
		// already fits below the shortened content.
		int up = holdFoot && !more ? Math.min((int) pullUpY, -loadmoreView.getMeasuredHeight()) : (int) pullUpY;
		// At most one of down and up is non-zero while dragging, so top is the single offset
		// applied to all three children.
		int top = down + up;
		int width = r - l;
		// The head's bottom meets the content's top, so at top = 0 the head lies above the visible
		// area.
		refreshView.layout(0, top - refreshView.getMeasuredHeight(), width, top);
		int bottom = top + pullableView.getMeasuredHeight();
		pullableView.layout(0, top, width, bottom);
		loadmoreView.layout(0, bottom, width, bottom + loadmoreView.getMeasuredHeight());
	}
}
