/*
 * Converts text sizes in sp to pixels with the display's scaled density.
 */
package cn.obsabex.util;

import android.content.Context;

public final class DisplayUtil {

	private DisplayUtil() {
	}

	/** sp转px */
	public static int sp2px(Context context, float spValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}
