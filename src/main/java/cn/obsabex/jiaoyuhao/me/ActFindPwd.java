/*
 * Handles the first step of password recovery: the user enters an education number, phone or
 * email, and the title bar's right button looks the account up with a GET request. When the lookup
 * returns a user, ActFindPwdInputCode is opened with the contact details to use, the real name and
 * the user id. The static INSTANCE field is set in initUI so the current instance can be reached
 * from outside.
 */
package cn.obsabex.jiaoyuhao.me;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.volley.Request;

import cn.obsabex.entity.User;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.vo.LoginResultVo;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.ClearEditText;

/**
 * 找回密码
 */
public class ActFindPwd extends ActBase implements OnClickListener {
	
	private ClearEditText etxtAccount;
	/**
	 * Set in initUI, so it refers to the most recently created instance; nothing in this class
	 * clears it.
	 */
	public static ActFindPwd INSTANCE;

	@Override
	protected int getLayoutId() {
		return R.layout.find_pwd;
	}

	@Override
	protected void initUI() {
		super.initUI();
		INSTANCE = this;
		etxtAccount = (ClearEditText) findViewById(R.id.etxt_account);
		mTitleBar.mSetOnRightButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty field shows the prompt and sends no request.
				if (TextUtils.isEmpty(getStringByUI(etxtAccount))) {
					doToast("请输入教育号，手机号或者邮箱");
				} else {
					findUser();
				}
			}
		});
	}

	/**
	 * onClick has only a default branch; the search is wired through the title bar listener
	 * instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	private void findUser() {
		VolleyUtils.requestService(Request.Method.GET, "http://www.edu-service.example:81/user/findbyusername", URL.getFindPwdUserParams(getStringByUI(etxtAccount)),
				new LoadingDialogResultListenerImpl(this, "正在加载中") {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						// The reply is parsed as LoginResultVo and only the first entry of its
						// list is used.
						LoginResultVo vo = GsonUtil.deser(response, LoginResultVo.class);
						if (vo == null) {
							doToast(R.string.msg_wso_error);
						} else if (vo.getResultCode() == 0) {
							// With result code 0 but a missing or empty list, neither a toast nor
							// navigation happens.
							if (vo != null && vo.getList() != null && vo.getList().size() > 0) {
								User user = vo.getList().get(0);
								if (user != null) {
									Intent intent = new Intent(ActFindPwd.this, ActFindPwdInputCode.class);
									String email = user.getEmail();
									String phone = user.getPhone();
									// When both email and phone are empty, getMobile is sent as
									// "phone"; otherwise each non-empty one goes under its own
									// key, so a user with only an email gets just the "email"
									// extra.
									if (TextUtils.isEmpty(email) && TextUtils.isEmpty(phone)) {
										intent.putExtra("phone", user.getMobile());
									} else {
										if (!TextUtils.isEmpty(phone)) {
											intent.putExtra("phone", phone);
										}
										if (!TextUtils.isEmpty(email)) {
											intent.putExtra("email", email);
										}
									}
									intent.putExtra("realname", user.getRealName());
									intent.putExtra("userId", user.getId());
									startActivity(intent);
								} else {
									// Reached only when the first list entry itself is null.
									doToast("用户不存在");
								}
							}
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
