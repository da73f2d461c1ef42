/*
 * JSON through one shared Gson: ser writes an object as JSON, deser reads JSON into a class and
 * gives null (after logging the fault) when the text does not parse, deserBequiet does the same
 * without the log.
 */
package cn.obsabex.util;

import android.util.Log;

import com.google.gson.Gson;

public final class GsonUtil {
	private static final String TAG = "GsonUtil";
	private static final Gson gson = new Gson();

	public static String ser(Object obj) {
		return gson.toJson(obj);
	}

	public static <T> T deser(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (Exception e) {
			Log.e(TAG, "解析出错:" + json, e);
			return null;
		}
	}

	public static <T> T deserBequiet(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (Exception e) {
			return null;
		}
	}
}
