/*
 * Wait dialog: a spinner above a line of text, shown while a request or upload runs.
 */
package cn.obsabex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import cn.obsabex.jiaoyuhao.R;

public class LoadingDialog extends Dialog {
	private String msg;

	public LoadingDialog(Context context, int themeResId, String msg) {
		super(context, themeResId);
		this.msg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		((TextView) findViewById(R.id.txt_loading_msg)).setText(msg);
	}
}
