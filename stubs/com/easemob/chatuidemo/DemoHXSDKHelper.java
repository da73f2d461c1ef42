/*
 * Stand-in for the chat SDK's demo helper (Easemob chatuidemo): told which screen is on view. The
 * stand-in's notifier shows nothing, so it keeps no list of them.
 */
package com.easemob.chatuidemo;

import android.app.Activity;

import com.easemob.applib.controller.HXSDKHelper;

public class DemoHXSDKHelper extends HXSDKHelper {

	public void pushActivity(Activity activity) {
	}

	public void popActivity(Activity activity) {
	}
}
