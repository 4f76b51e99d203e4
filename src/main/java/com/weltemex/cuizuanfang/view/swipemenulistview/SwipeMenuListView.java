/*
 * A ListView whose adapter is wrapped so each row becomes a SwipeMenuLayout: the original row plus
 * a strip of buttons just past its right edge. ACTION_DOWN records the row under the finger. Once
 * a move is more horizontal than vertical and beyond the touch slop, the list takes the gesture
 * and scrolls only that row between 0 and the menu width. On release the row snaps open if it is
 * past half the menu width, otherwise closed. touchView, downX, downY, startScroll and swiping are
 * shared by onInterceptTouchEvent and onTouchEvent, so each gesture relies on its ACTION_DOWN
 * passing through the interceptor first.
 */
package com.weltemex.cuizuanfang.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * 可左滑出菜单的列表：每一行右侧放着 SwipeMenuCreator 创建的菜单，向左滑动超过一半菜单宽度即打开，
 * 点击菜单项回调 OnMenuItemClickListener
 */
public class SwipeMenuListView extends ListView {
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	/**
	 * The system touch slop, scaled for the screen: the horizontal travel in pixels a move must
	 * exceed before it counts as a swipe.
	 */
	private final int touchSlop;
	private float downX;
	private float downY;
	/**
	 * The row's scroll offset at ACTION_DOWN, so dragging an already open row continues from its
	 * open position rather than from 0.
	 */
	private int startScroll;
	/**
	 * Set by the first move recognised as a swipe and cleared on UP or CANCEL; while it is set,
	 * onTouchEvent moves the row instead of letting ListView scroll.
	 */
	private boolean swiping;
	/**
	 * The row under the last ACTION_DOWN, or null when that point is not on a SwipeMenuLayout; a
	 * drag only ever scrolls this row.
	 */
	private SwipeMenuLayout touchView;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The app's adapter is wrapped so it never deals with menus, and it stays reachable
		// through getWrappedAdapter; a null adapter is passed through unwrapped.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// Off any row, pointToPosition gives INVALID_POSITION (-1), so the index is negative
			// and getChildAt returns null; touchView then becomes null and no swipe can start.
			View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			// Touching a different row closes any row left open by an earlier gesture; touching
			// the same row leaves it where it is.
			if (touchView != null && touchView != child) {
				touchView.scrollTo(0, 0);
			}
			touchView = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
			startScroll = touchView == null ? 0 : touchView.getScrollX();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
			// Returning true here takes the gesture from the row, which then receives
			// ACTION_CANCEL, so the row's own press or click does not fire.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The swipe test is repeated here because later moves skip the interceptor when no child
		// took the ACTION_DOWN; they reach this method directly.
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !swiping && isSwipe(ev)) {
			swiping = true;
			// 列表自己的按下、滚动状态作废
			MotionEvent cancel = MotionEvent.obtain(ev);
			// MotionEvent.obtain takes the copy from a pool, so it is recycled after use; the
			// original event stays unchanged for the code below.
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (swiping) {
			// A left drag increases the offset. With startScroll 0, downX 700 and the finger at
			// 500, x is 200. For a row already open at 300, a right drag from 700 to 800 gives
			// 200.
			int x = startScroll + (int) (downX - ev.getX());
			if (ev.getActionMasked() == MotionEvent.ACTION_UP
					|| ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				swiping = false;
				// Snap on release: with a 300 px menu, 160 opens fully to 300, while 150 closes to
				// 0 because exactly half is not past half.
				x = x > touchView.menuWidth() / 2 ? touchView.menuWidth() : 0;
			}
			// The clamp keeps the content from moving right of its start or past the menu's right
			// edge. touchView is non-null here because isSwipe required it when swiping was set.
			touchView.scrollTo(Math.max(0, Math.min(x, touchView.menuWidth())), 0);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * A swipe needs a touched menu row, travel beyond the slop, and more horizontal than vertical
	 * travel since ACTION_DOWN. With a slop of 8, a move 20 px across and 15 down qualifies; 20
	 * across and 25 down does not.
	 */
	private boolean isSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		return touchView != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
	}

	/**
	 * Receives the row's adapter position, its menu, and the tapped button's index in the order
	 * the items were added.
	 */
	public interface OnMenuItemClickListener {
		/**
		 * @return false 关闭菜单，true 保持打开
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * 一行：内容占满列表宽度，菜单排在内容右侧，横向滚动即露出菜单
	 */
	private class SwipeMenuLayout extends ViewGroup {
		private final View contentView;
		private final LinearLayout menuView;
		/**
		 * The adapter position last bound by MenuAdapter.getView; the button listeners read it, so
		 * a recycled row reports its current position rather than the one it was built for.
		 */
		private int position;

		/**
		 * Buttons are built once per row view; recycling reuses them, so the menu built for one
		 * position stays with that view at other positions.
		 */
		SwipeMenuLayout(View contentView, final SwipeMenu menu) {
			super(contentView.getContext());
			this.contentView = contentView;
			menuView = new LinearLayout(getContext());
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final int index = i;
				ImageView itemView = new ImageView(getContext());
				itemView.setBackgroundDrawable(items.get(i).getBackground());
				itemView.setImageDrawable(items.get(i).getIcon());
				itemView.setScaleType(ImageView.ScaleType.CENTER);
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no listener, or a listener that returns false, the row closes; true
						// leaves it open.
						if (onMenuItemClickListener == null
								|| !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
							scrollTo(0, 0);
						}
					}
				});
				// Each button gets its item's pixel width and the full row height.
				menuView.addView(itemView, new LinearLayout.LayoutParams(items.get(i).getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			addView(contentView);
			addView(menuView);
		}

		/**
		 * Read from the measured size, so this is 0 until the row has been measured, and
		 * afterwards the sum of the buttons' widths.
		 */
		int menuWidth() {
			return menuView.getMeasuredWidth();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// The content is forced to the list's full width and keeps the height spec the list
			// passed; its measured height becomes the row height.
			contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			int height = contentView.getMeasuredHeight();
			// An UNSPECIFIED width lets the strip take the total of its buttons' widths, and an
			// EXACTLY height stretches every button to the content's height.
			menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			contentView.layout(0, 0, r - l, b - t);
			// The strip is laid out just beyond the right edge, out of view while scrollX is 0.
			// Scrolling by menuWidth shows all of it and moves the content the same distance left.
			menuView.layout(r - l, 0, r - l + menuView.getMeasuredWidth(), b - t);
		}
	}

	/**
	 * 把原适配器的每一行包进 SwipeMenuLayout
	 */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout layout;
			if (convertView == null) {
				// Each new row view gets its own SwipeMenu, left empty when no creator is set; the
				// creator is not given a position, so it cannot tell rows apart.
				SwipeMenu menu = new SwipeMenu();
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				layout = new SwipeMenuLayout(adapter.getView(position, null, parent), menu);
			} else {
				// convertView can only be a view this adapter returned. It is closed first so a
				// reused row never appears open at its new position.
				layout = (SwipeMenuLayout) convertView;
				layout.scrollTo(0, 0);
				// The wrapped adapter rebinds the kept content view, and its return value is
				// ignored, so it has to fill convertView in place rather than return a different
				// view.
				adapter.getView(position, layout.contentView, parent);
			}
			// Set on every call, both new and recycled, so click callbacks see the current
			// position.
			layout.position = position;
			return layout;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types are forwarded, so ListView only hands back, as convertView, rows whose
			// content came from the wrapped adapter for the same type.
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers register straight on the wrapped adapter, so its notifyDataSetChanged
			// refreshes this list.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
