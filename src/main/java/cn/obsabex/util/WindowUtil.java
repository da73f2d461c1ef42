/*
 * Measures a view before it is laid out, so its measured size can be read.
 */
package cn.obsabex.util;

import android.view.View;
import android.view.ViewGroup;

public final class WindowUtil {

	private WindowUtil() {
	}

	/** 测量控件：宽按布局参数，高有固定值时用固定值，否则不限制 */
	public static void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int heightSpec;
		if (p.height > 0) {
			heightSpec = View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY);
		} else {
			heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		view.measure(widthSpec, heightSpec);
	}
}
