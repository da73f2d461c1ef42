/*
 * Gives a SwipeMenuListView three rows, each with one 100-pixel menu item made by the creator,
 * then swipes rows with synthetic touches and reads how far each row view is scrolled. It checks
 * that a swipe opens a row fully, and that a click on the menu item reports row 2 and item 0 and
 * closes the row. It also checks which rows still open after setPosition(1) and after
 * setPosition(-999).
 */
package com.obsabex.widget.swipelistview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cn.obsabex.jiaoyuhao.Run;

/** A row's menu opens on a left swipe unless setPosition forbids it; a menu click reports row and item. */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

	private static void touch(SwipeMenuListView lv, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		lv.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Swipes row left by 80 of its menu's 100 pixels; gives how far the row stays open. */
	private static int swipe(SwipeMenuListView lv, int row) {
		// getChildAt counts rows on screen; here they match the adapter's rows from the first,
		// since the list is never scrolled vertically.
		View v = lv.getChildAt(row);
		// Touching the row's vertical middle puts the finger on that row and on no neighbour.
		float y = v.getTop() + v.getHeight() / 2f;
		touch(lv, MotionEvent.ACTION_DOWN, 200, y);
		touch(lv, MotionEvent.ACTION_MOVE, 160, y);
		touch(lv, MotionEvent.ACTION_MOVE, 120, y);
		touch(lv, MotionEvent.ACTION_UP, 120, y);
		// A row's scrollX is how far it is slid open: 100 is its whole menu and 0 is closed.
		return v.getScrollX();
	}

	@Test
	public void menusOpenOnRowsAllowedAndReportTheirRowAndItem() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwipeMenuListView lv = new SwipeMenuListView(activity, null);
		lv.setMenuCreator(new SwipeMenuCreator() {
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(activity);
				item.setWidth(100);
				item.setTitle("删除");
				menu.addMenuItem(item);
			}
		});
		final int[] clicked = new int[2];
		lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				clicked[0] = position;
				clicked[1] = index;
			}
		});
		lv.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
		activity.setContentView(lv);
		Run.idle();

		assertEquals(100, swipe(lv, 2));
		((ViewGroup) ((ViewGroup) lv.getChildAt(2)).getChildAt(1)).getChildAt(0).performClick();
		// The line above clicks child 0, the one menu item, of child 1 of row 2.
		assertEquals(2, clicked[0]);
		assertEquals(0, clicked[1]);
		assertEquals(0, lv.getChildAt(2).getScrollX());

		lv.setPosition(1); // as ActManagerList: the "add" row
		assertEquals(0, swipe(lv, 1));
		assertEquals(100, swipe(lv, 0));
		lv.setPosition(-999); // as ActPersonList for a plain member
		assertEquals(0, swipe(lv, 2));
	}
}
