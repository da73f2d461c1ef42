/*
 * Stand-in for the chat SDK's helper library (Easemob applib): the one helper of the app, which is
 * a DemoHXSDKHelper (ActMains casts to it), and its notifier of new messages.
 */
package com.easemob.applib.controller;

import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.DemoHXSDKHelper;

import java.util.List;

public class HXSDKHelper {
	private static HXSDKHelper me;
	private final Notifier notifier = new Notifier();

	public static synchronized HXSDKHelper getInstance() {
		if (me == null) {
			me = new DemoHXSDKHelper();
		}
		return me;
	}

	public Notifier getNotifier() {
		return notifier;
	}

	public static class Notifier {
		/** The app has no chat screens, so the stand-in shows no notification for them. */
		public void onNewMesg(List<EMMessage> messages) {
		}
	}
}
