/*
 * Stand-in for the QQ sign-in service's SDK (ShareSDK): hands out the platforms; QQ is the only
 * one.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;

public class ShareSDK {

	/** Nothing to set up: the stand-in holds no connection. */
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	/** @return a QQ platform for QQ.NAME, else null */
	public static Platform getPlatform(String name) {
		return QQ.NAME.equals(name) ? new QQ() : null;
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}
}
