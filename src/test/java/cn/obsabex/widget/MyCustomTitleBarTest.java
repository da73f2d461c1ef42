/*
 * Builds a MyCustomTitleBar in code inside a Robolectric activity, sets its title and both button
 * listeners through its m-prefixed setters, clicks each button, and checks the title view's text
 * and that both listeners ran.
 */
package cn.obsabex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obsabex.jiaoyuhao.R;

/** A title bar that a screen builds in code takes its title and its buttons' listeners. */
@RunWith(RobolectricTestRunner.class)
public class MyCustomTitleBarTest {

	@Test
	public void aBarBuiltInCodeTakesItsTitleAndListeners() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyCustomTitleBar bar = new MyCustomTitleBar(activity);
		// Index 0 marks the left button and 1 the right; an array lets the lambdas set them,
		// because captured locals must be effectively final.
		final boolean[] clicked = new boolean[2];
		bar.mSetTitle("班级");
		bar.mSetOnLeftButtonClickListener(v -> clicked[0] = true);
		bar.mSetOnRightButtonClickListener(v -> clicked[1] = true);
		bar.mGetBtnLeft().performClick();
		bar.mGetBtnRight().performClick();
		assertEquals("班级", ((TextView) bar.findViewById(R.id.bar_title)).getText().toString());
		assertTrue(clicked[0] && clicked[1]);
	}
}
