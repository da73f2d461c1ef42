/*
 * Small UI helpers: a short toast on the application context, dp to pixels, hiding the soft
 * keyboard, and adding/removing the launcher shortcut of the starting screen.
 */
package cn.obsabex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.R;

/**
 * Description: 界面帮助类
 */
public final class UIUtil {

	/**
	 * Broadcast actions sent to the launcher to add or remove a shortcut.
	 */
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

	private UIUtil() {
	}

	/** 短时提示 */
	public static void doToast(String msg) {
		// Uses the application context, so a toast can still be shown after the calling screen has
		// closed.
		Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	/** dp转px */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.0, so 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 隐藏软键盘 */
	public static void hideInputMethod(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to pass, so nothing is done.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 桌面添加快捷方式，启动的是当前（启动）界面 */
	public static void addShortCut(Activity activity) {
		Intent shortcut = shortcutIntent(activity, ACTION_INSTALL_SHORTCUT);
		// `duplicate` set to false asks the launcher not to add a second shortcut with the same
		// name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, R.drawable.logo));
		activity.sendBroadcast(shortcut);
	}

	/** 删除桌面快捷方式 */
	public static void delShortcut(Activity activity) {
		// Built by the same helper as the install broadcast, with the same name and launch intent.
		// Removing a shortcut therefore has to be called from the same activity class that added
		// it.
		activity.sendBroadcast(shortcutIntent(activity, ACTION_UNINSTALL_SHORTCUT));
	}

	private static Intent shortcutIntent(Activity activity, String action) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		// The explicit class of the calling activity, so the shortcut opens whichever screen added
		// it.
		launch.setClass(activity, activity.getClass());
		Intent shortcut = new Intent(action);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		return shortcut;
	}
}
