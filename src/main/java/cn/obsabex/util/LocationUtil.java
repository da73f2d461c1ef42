/*
 * GPS state through the application's LocationManager, and the system location settings screen.
 */
package cn.obsabex.util;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import cn.obsabex.jiaoyuhao.App;

public final class LocationUtil {

	private LocationUtil() {
	}

	/** GPS是否打开 */
	public static boolean isGPSProviderEnabled() {
		// Goes through App's context, so it can be called without an activity.
		LocationManager lm = (LocationManager) App.getInstance()
				.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** 打开系统位置设置 */
	public static void settingLocation() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// NEW_TASK is required because the activity is started from the application context rather
		// than from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		App.getInstance().startActivity(intent);
	}
}
