/*
 * Stand-in for the QQ sign-in service's SDK (ShareSDK): hands a Message to a Handler.Callback on
 * the main looper.
 */
package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {
	public static void sendMessage(Message msg, Handler.Callback callback) {
		new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
	}
}
