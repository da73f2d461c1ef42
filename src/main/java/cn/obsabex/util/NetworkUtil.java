/*
 * Tells whether the device has a connected network, through the application's ConnectivityManager.
 */
package cn.obsabex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.obsabex.jiaoyuhao.App;

public final class NetworkUtil {

	private NetworkUtil() {
	}

	/** 网络是否可用 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) App.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
