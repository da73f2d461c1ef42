/*
 * Shows the logged-in user's bound phone number and offers two paths: changing the number opens
 * ActInputMobile, while removing the binding first asks for confirmation and then requests a
 * verification code for the current phone. When the server reports success, ActInputCode is
 * started with params "1", the server's result message under "code" and the phone number, and that
 * screen carries on the unbinding. The phone is read from getLoginUser without a null check, so a
 * logged-in user must exist when this screen opens.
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
import cn.obsabex.util.DialogUtil;
import cn.obsabex.util.DialogUtil.DialogSelectListener;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;

public class ActBindPhone extends ActBase {

	@Override
	protected int getLayoutId() {

		return R.layout.bind_mobile;
	}

	private String code = "";

	@Override
	protected void initUI() {
		super.initUI();
		TextView tvMobile = (TextView) findViewById(R.id.tv_mobile);
		tvMobile.setText("您的手机号是：" + getLoginUser().getPhone());

		Button btnRemoveBind = (Button) findViewById(R.id.btn_remove_bind);
		btnRemoveBind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The code request is sent only from yes; no and onDismiss leave the screen as it
				// is.
				DialogUtil.confirmIosDialog(ActBindPhone.this, "系統提示", "您确定要解除绑定吗？", "确定", "取消", new DialogSelectListener() {

					@Override
					public void yes(String editTextContent) {
						sendCode();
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
				transfer(ActInputMobile.class);
			}
		});
	}

	private void sendCode() {
		// A GET with the user's phone in the parameters; the loading-dialog listener is built with
		// the "正在发送验证码" text, and each override calls super first so the base listener's handling
		// runs before the result is examined.
		VolleyUtils.requestService(Request.Method.GET, "http://www.edu-service.example:81/captchamess/templatesms", 
				URL.getSendCodeParams(getLoginUser().getPhone()), new LoadingDialogResultListenerImpl(this, "正在发送验证码") {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				ResultVo<?> vo = GsonUtil.deser(response, ResultVo.class);
				// A null result from GsonUtil.deser shows the generic service error, result code 0
				// is success, and any other code shows the server's own message.
				if (vo == null) {
					doToast(R.string.msg_wso_error);
				} else if (vo.getResultCode() == 0) {
					doToast(R.string.send_code_to_mobile);
					Intent intent = new Intent(ActBindPhone.this, ActInputCode.class);
					intent.putExtra("params", "1");
					// The server's result message is forwarded as "code", so ActInputCode receives
					// whatever text the success response carries there.
					intent.putExtra("code", vo.getResultMsg());
					intent.putExtra("mobile", getLoginUser().getPhone());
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
