/*
 * ResultListenerImpl that shows a LoadingDialog with the given text from its creation (when the
 * request is sent) and dismisses it on any outcome.
 */
package cn.obsabex.volley;

import android.content.Context;

import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.widget.LoadingDialog;

public class LoadingDialogResultListenerImpl extends ResultListenerImpl {

	private LoadingDialog dialog;

	public LoadingDialogResultListenerImpl(Context context, String msg) {
		super(context);
		dialog = new LoadingDialog(context, R.style.dialog, msg);
		dialog.show();
	}

	private void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onSuccess(String result) {
		dismiss();
		super.onSuccess(result);
	}

	@Override
	public void onError() {
		dismiss();
		super.onError();
	}

	@Override
	public void onNoConnectionError() {
		dismiss();
		super.onNoConnectionError();
	}

	@Override
	public void onServerError() {
		dismiss();
		super.onServerError();
	}

	@Override
	public void onIOError() {
		dismiss();
		super.onIOError();
	}

	@Override
	public void onTimeOutError() {
		dismiss();
		super.onTimeOutError();
	}
}
