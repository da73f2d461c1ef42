/*
 * Stand-in for the chat service's SDK (Easemob): its log, written to android.util.Log.
 */
package com.easemob.util;

import android.util.Log;

public class EMLog {
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
