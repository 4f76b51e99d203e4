/*
 * Holds one row's menu items in the order they were added; SwipeMenuListView reads them through
 * the package-private getter to build that row's buttons.
 */
package com.weltemex.cuizuanfang.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单：按加入的顺序从左到右排列的菜单项
 */
public class SwipeMenu {
	private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
