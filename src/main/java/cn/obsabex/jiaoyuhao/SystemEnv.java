/*
 * 系统环境: the app's stored settings (SharedPreferences) and the stored logged-in user (as JSON),
 * plus the device and version facts the requests send.
 */
package cn.obsabex.jiaoyuhao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import cn.obsabex.entity.User;
import cn.obsabex.util.GsonUtil;

/**
 * Every value lives in one private preferences file and each getter reads it anew, so values
 * survive restarts and nothing is held in memory here.
 */
public class SystemEnv {

	private static final String PREFS_NAME = "jiaoyuhao";

	/**
	 * Requires App.onCreate to have run, since it reaches the preferences through App.getInstance.
	 */
	private static SharedPreferences getPrefs() {
		return App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String getString(String key) {
		return getPrefs().getString(key, null);
	}

	private static void putString(String key, String value) {
		// commit writes synchronously, so each put blocks the calling thread until the value is
		// stored.
		getPrefs().edit().putString(key, value).commit();
	}

	private static void putBoolean(String key, boolean value) {
		getPrefs().edit().putBoolean(key, value).commit();
	}

	// ===================== 登录用户 =====================
	public static User getUser() {
		String json = getString("user");
		// A missing entry returns null without any parsing; otherwise the stored JSON is turned
		// back into a User.
		return json == null ? null : GsonUtil.deserBequiet(json, User.class);
	}

	public static void saveUser(User user) {
		// Saves the whole user as one JSON string under "user", replacing any earlier one.
		putString("user", GsonUtil.ser(user));
	}

	public static void setToken(String token) {
		putString("token", token);
	}

	/** 登录方式: "1" 账号密码, "2" QQ */
	public static String getLoginType() {
		return getString("loginType");
	}

	public static void setLoginType(String loginType) {
		putString("loginType", loginType);
	}

	public static void rememberUserNameAndPassword(String userName, String password) {
		// Both values go in one edit, so they are committed together.
		getPrefs().edit().putString("userName", userName).putString("password", password).commit();
	}

	public static String getRememberUserName() {
		return getString("userName");
	}

	public static String getRememberUserPassword() {
		return getString("password");
	}

	// ===================== 推送、广告 =====================
	/** 个推 client id */
	public static String getCID() {
		return getString("cid");
	}

	public static void setCID(String cid) {
		putString("cid", cid);
	}

	/** 启动页广告图片地址 */
	public static String getADUrl() {
		return getString("adUrl");
	}

	public static void setADUrl(String url) {
		putString("adUrl", url);
	}

	/** 爱心笔视频地址 */
	public static void setLovePenVideo(String url) {
		putString("lovePenVideo", url);
	}

	// ===================== 运行状态 =====================
	public static boolean isFirstRun() {
		// Defaults to true, so a fresh install counts as a first run until setFirstRun(false) is
		// stored.
		return getPrefs().getBoolean("firstRun", true);
	}

	public static void setFirstRun(boolean firstRun) {
		putBoolean("firstRun", firstRun);
	}

	public static void setFinish(boolean finish) {
		putBoolean("finish", finish);
	}

	/** 退出程序: 关闭所有打开的界面 */
	public static void systemOut() {
		// The finish flag is stored before any screen is closed.
		setFinish(true);
		// Screens already finishing are skipped; the rest are asked to finish, and the list is
		// emptied afterwards either way.
		for (Activity activity : App.activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		App.activityList.clear();
	}

	// ===================== 新消息标记 =====================
	/** 新的好友请求 */
	public static boolean isNewFR() {
		// Each new-message flag defaults to false, unlike firstRun.
		return getPrefs().getBoolean("newFR", false);
	}

	public static void setNewFR(boolean isNew) {
		putBoolean("newFR", isNew);
	}

	/** 新的审批消息 */
	public static boolean isNewAU() {
		return getPrefs().getBoolean("newAU", false);
	}

	public static void setNewAU(boolean isNew) {
		putBoolean("newAU", isNew);
	}

	/** 新的考勤消息 */
	public static boolean isNewAT() {
		return getPrefs().getBoolean("newAT", false);
	}

	public static void setNewAT(boolean isNew) {
		putBoolean("newAT", isNew);
	}

	// ===================== 设备、版本 =====================
	public static String getVersionName() {
		try {
			return App.getInstance().getPackageManager()
					.getPackageInfo(App.getInstance().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to an empty string if the package cannot be found.
			return "";
		}
	}

	/**
	 * Returns a boxed Integer; the int versionCode is autoboxed, and the fallback 0 is too.
	 */
	public static Integer getVersionCode() {
		try {
			return App.getInstance().getPackageManager()
					.getPackageInfo(App.getInstance().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** 系统版本 */
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/** 设备唯一码 */
	public static String getUniqueCode() {
		// Read from the system's secure settings, not from this app's preferences.
		return Settings.Secure.getString(App.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}
