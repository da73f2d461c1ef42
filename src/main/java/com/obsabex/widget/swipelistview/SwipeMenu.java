/*
 * The menu of one row: the items a SwipeMenuCreator adds, in order (index 0 first).
 */
package com.obsabex.widget.swipelistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
