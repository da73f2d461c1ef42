/*
 * One shared loading dialog (LoadingDialog with the given text): show replaces any dialog still
 * open, hide closes it.
 */
package cn.obsabex.util;

import android.content.Context;

import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.widget.LoadingDialog;

/**
 * Description: 加载中提示框
 */
public final class ProgressUtil {

	private static LoadingDialog dialog;

	private ProgressUtil() {
	}

	/**
	 * 显示加载框
	 * @param cancelable 返回键能否取消
	 */
	public static void show(Context context, String msg, boolean cancelable) {
		hide();
		dialog = new LoadingDialog(context, R.style.dialog, msg);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/** 关闭加载框 */
	public static void hide() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
