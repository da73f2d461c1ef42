/*
 * Drives a RefreshListView in a Robolectric activity with synthetic touches and direct
 * onScrollStateChanged calls, and records each listener callback in calls in order. It first
 * checks foot refreshes: one while nothing is pending, and none while one still loads or once
 * setLoadingAll(true) is set. It then checks head refreshes: none for a short pull, and one for a
 * long pull, after which foot refreshes come back.
 */
package cn.obsabex.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.obsabex.jiaoyuhao.Run;

/** When RefreshListView asks its screen for a head refresh (reload) or a foot refresh (next page). */
@RunWith(RobolectricTestRunner.class)
public class RefreshListViewTest {

	/**
	 * Sends the event through dispatchTouchEvent, the path a real touch takes, at x 50, then
	 * recycles it back to MotionEvent's pool.
	 */
	private static void touch(RefreshListView lv, int action, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, 50, y, 0);
		lv.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * A press at y 5, a move halfway, a move to the full distance and a release there; for to 600
	 * the moves are at 305 and 605.
	 */
	private static void pull(RefreshListView lv, float to) {
		touch(lv, MotionEvent.ACTION_DOWN, 5);
		touch(lv, MotionEvent.ACTION_MOVE, 5 + to / 2);
		touch(lv, MotionEvent.ACTION_MOVE, 5 + to);
		touch(lv, MotionEvent.ACTION_UP, 5 + to);
	}

	@Test
	public void pullingPastTheHeadReloadsAndReachingTheEndLoadsMoreUntilAllIsLoaded() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final RefreshListView lv = new RefreshListView(activity, null);
		final List<String> calls = new ArrayList<String>();
		lv.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			public void onHeadRefresh() {
				calls.add("head");
			}

			public void onFootRefresh() {
				calls.add("foot");
			}
		});
		lv.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		activity.setContentView(lv);
		Run.idle();

		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // still loading
		lv.onRefreshComplete();
		lv.setLoadingAll(true);
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // all loaded
		assertEquals(Arrays.asList("foot"), calls);

		pull(lv, 10); // not past the head
		assertEquals(Arrays.asList("foot"), calls);
		pull(lv, 600); // a head refresh clears the all-loaded state
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // head refreshing
		// Ending the head refresh lets the next idle report ask for the last foot refresh.
		lv.onRefreshComplete();
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(Arrays.asList("foot", "head", "foot"), calls);
	}
}
