/*
 * Centred alert in the iOS manner: title, message, optional input line and up to two buttons.
 * builder() inflates the view and makes the dialog; the setters fill it, and a button shows only
 * once it is set. A button click runs its listener (which may be null) and closes the dialog.
 */
package cn.obsabex.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.obsabex.jiaoyuhao.R;

public class IosAlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView txtTitle;
	private TextView txtMsg;
	private EditText etxtContent;
	private Button btnNeg;
	private Button btnPos;

	public IosAlertDialog(Context context) {
		this.context = context;
	}

	public IosAlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_ios_alert, null);
		txtTitle = (TextView) view.findViewById(R.id.txt_title);
		txtMsg = (TextView) view.findViewById(R.id.txt_msg);
		etxtContent = (EditText) view.findViewById(R.id.etxt_content);
		btnNeg = (Button) view.findViewById(R.id.btn_neg);
		btnPos = (Button) view.findViewById(R.id.btn_pos);
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		return this;
	}

	public IosAlertDialog setTitle(String title) {
		txtTitle.setText(title);
		txtTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public IosAlertDialog setMsg(String msg) {
		txtMsg.setText(msg);
		txtMsg.setVisibility(View.VISIBLE);
		return this;
	}

	public IosAlertDialog setMsg(int msgResId) {
		return setMsg(context.getString(msgResId));
	}

	/** 是否显示消息内容 */
	public IosAlertDialog setIsShowMsg(boolean show) {
		txtMsg.setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	/** 是否显示输入框 */
	public IosAlertDialog setIsShowEditText(boolean show) {
		etxtContent.setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	public IosAlertDialog setEditTextContent(String content) {
		etxtContent.setText(content);
		return this;
	}

	public String getEditTextContent() {
		return etxtContent.getText().toString();
	}

	public IosAlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public IosAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		setButton(btnPos, text, listener);
		return this;
	}

	public IosAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		setButton(btnNeg, text, listener);
		return this;
	}

	private void setButton(Button btn, String text, final View.OnClickListener listener) {
		btn.setText(text);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}

	public void show() {
		dialog.show();
	}
}
