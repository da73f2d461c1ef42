/*
 * Shows the logged-in user's email and lets them either change it, which opens ActModifyEmail, or
 * remove the binding. Removing asks for confirmation, then posts type 2 and the email to the
 * unbind endpoint to request a verification code; on success ActInputCode is opened with params
 * "3" and the email placed under the "mobile" extra. The reply is handled in three cases as
 * elsewhere: a null parse shows the generic service error, result code 0 moves on, and any other
 * code shows the server's message.
 */
package cn.obsabex.jiaoyuhao.me;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;

import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.DialogUtil;
import cn.obsabex.util.DialogUtil.DialogSelectListener;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;

public class ActBindingEmail extends ActBase {

	@Override
	protected int getLayoutId() {

		return R.layout.bind_email;
	}
	
	@Override
	protected void initUI() {
		super.initUI();
		// The email goes into the view whose id is tv_mobile; this id and btn_change_mobile below
		// name views in the bind_email layout, not the data they hold.
		TextView tvEmail = (TextView) findViewById(R.id.tv_mobile);
		tvEmail.setText("您的邮箱是：" + getLoginUser().getEmail());

		Button btnRemoveBind = (Button) findViewById(R.id.btn_remove_bind);
		btnRemoveBind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				DialogUtil.confirmIosDialog(ActBindingEmail.this, "系統提示", "您确定要解除绑定吗？", "确定", "取消", new DialogSelectListener() {

					@Override
					public void yes(String editTextContent) {
						// The email is read from the login user at the moment the dialog is
						// confirmed and sent with type 2.
						unBindEmailSendCode(2, getLoginUser().getEmail());
					}

					@Override
					public void no() {

					}

					@Override
					public void onDismiss() {

					}
				});

			}
		});

		Button btnChange = (Button) findViewById(R.id.btn_change_mobile);
		btnChange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				transfer(ActModifyEmail.class);
			}
		});
	}

	private void unBindEmailSendCode(int type, final String email) {
		// The code request goes to getunBindUrl, the same endpoint ActBindQQ uses to unbind, with
		// parameters built by getSendEmailCodeParams.
		VolleyUtils.requestService(Request.Method.POST, SystemConst.getunBindUrl(), URL.getSendEmailCodeParams(type, email), new LoadingDialogResultListenerImpl(this, "正在发送验证码") {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				System.out.println(response);
				ResultVo<?> vo = GsonUtil.deser(response, ResultVo.class);
				if (vo == null) {
					doToast(R.string.msg_wso_error);
				} else if (vo.getResultCode() == 0) {
					Intent intent = new Intent(ActBindingEmail.this, ActInputCode.class);
					// Unlike the phone flow, no "code" extra is passed; ActInputCode gets only
					// params "3" and the address, stored under the "mobile" key.
					intent.putExtra("params", "3");
					intent.putExtra("mobile", getLoginUser().getEmail());//邮箱
					startActivity(intent);
				} else {
					doToast(vo.getResultMsg());
				}
			}

			@Override
			public void onError() {
				super.onError();
			}
		});
	}
}
