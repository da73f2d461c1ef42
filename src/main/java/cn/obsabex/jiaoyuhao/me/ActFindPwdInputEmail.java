/*
 * Collects an email address for password recovery, asks the server to mail a code, and on success
 * opens ActFindPwdInputCode with the userId and the entered email. The title bar's right button
 * checks the format with TextUtil.isEMailAddress before any request is made. Only the "email"
 * extra is forwarded, so the next screen offers only the email channel and its own send button can
 * request the code again.
 */
package cn.obsabex.jiaoyuhao.me;

import android.content.Intent;
import android.view.View;

import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.TextUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.ClearEditText;

import com.android.volley.Request;

public class ActFindPwdInputEmail extends ActBase{
	
	private ClearEditText etxtEmail;
	
	@Override
	protected int getLayoutId() {
		return R.layout.find_pwd_input_email;
	}
	
	/**
	 * Assigned in initUI to the most recently initialised instance.
	 */
	public static ActFindPwdInputEmail INSTANCE = null;
	
	@Override
	protected void initUI() {
		super.initUI();
		INSTANCE = this;
		etxtEmail = (ClearEditText) findViewById(R.id.etxt_email);
		mTitleBar.mSetOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtil.isEMailAddress(getStringByUI(etxtEmail))) {
                    doToast("邮箱不合法");
                } else {
                    // Type 2 is the same value that ActFindPwdInputCode passes for its email
                    // channel.
                    emailSendCode(2, getStringByUI(etxtEmail));
                }
            }
        });
	}
	
	/**
     * 邮箱发送验证码
     */
    private void emailSendCode(int type, final String email) {
        // The userId from this activity's launching intent goes into the query string and is also
        // forwarded on success.
        VolleyUtils.requestService(Request.Method.POST, String.format("http://www.app-server.example:81/user/find/password?userId=%s&version=1.0.0", getIntent().getStringExtra("userId")), URL.getSendEmailCodeParams(type,email),
                new LoadingDialogResultListenerImpl(this, "正在发送验证码") {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        System.out.println(response);
                        // deser yields null for a response it cannot parse, which leads to the
                        // generic error toast.
                        ResultVo<?> vo = GsonUtil.deser(response, ResultVo.class);
                        if (vo == null) {
                            doToast(R.string.msg_wso_error);
                        } else if (vo.getResultCode() == 0) {
                            Intent intent = new Intent(ActFindPwdInputEmail.this, ActFindPwdInputCode.class);
                            intent.putExtra("userId", getIntent().getStringExtra("userId"));
                            // The email is read from the field when the response arrives, not
                            // taken from the email parameter.
                            intent.putExtra("email", getStringByUI(etxtEmail));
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
