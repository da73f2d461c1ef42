/*
 * Shows the account's security and privacy page: bound QQ, phone and email, the edu number, three
 * privacy switches, and rows that open screens to bind, change or recover credentials. onResume
 * fills the labels and the check boxes from the logged-in user. Each check box listener sends a
 * user toggle to the server through the matching setState method, and the callback either saves
 * the value on the user or flips the box back. The three isMySetting flags stop changes made by
 * code from starting a request. Row clicks go to onClick, which picks the target screen from the
 * user's binding state.
 */
package cn.obsabex.jiaoyuhao.me;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsabex.entity.ResultVo;
import cn.obsabex.entity.User;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.UIUtil;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Request;

/**
 * 安全与隐私
 */
public class ActSafePrivacy extends ActBase implements View.OnClickListener {
	private CheckBox cbShowRealName;
	private CheckBox cbRecommend;
	private CheckBox cbValidate;

	private boolean stateShowRealName;
	private boolean stateRecommend;
	private boolean stateValidate;

	/**
	 * Each flag is set just before code calls setChecked on its box and is cleared by that box's
	 * listener, which then skips the request. It is set only when the state will really change,
	 * because setChecked does not notify on an unchanged value.
	 */
	private boolean isMySettingShowRealName;
	private boolean isMySettingRecommend;
	private boolean isMySettingValidate;

	private TextView txtBindQQ;
	private TextView txtBindMobile;
	private TextView txtEmail;
	private TextView tvEduNo;

	@Override
	protected int getLayoutId() {
		return R.layout.safe_privacy;
	}

	@Override
	protected void initUI() {
		super.initUI();

		ShareSDK.initSDK(this);
		LinearLayout layoutBindQQ = (LinearLayout) findViewById(R.id.layout_bind_qq);
		layoutBindQQ.setOnClickListener(this);
		txtBindQQ = (TextView) findViewById(R.id.txt_bind_qq);
		txtBindMobile = (TextView) findViewById(R.id.txt_bind_mobile);
		txtEmail = (TextView) findViewById(R.id.txt_email);
		tvEduNo = (TextView) findViewById(R.id.tv_edu_no);

		LinearLayout layoutBindMobile = (LinearLayout) findViewById(R.id.layout_bind_mobile);
		layoutBindMobile.setOnClickListener(this);

		LinearLayout layoutModifyPwd = (LinearLayout) findViewById(R.id.layout_modify_pwd);
		layoutModifyPwd.setOnClickListener(this);

		LinearLayout layoutModifyEmail = (LinearLayout) findViewById(R.id.layout_modify_email);
		layoutModifyEmail.setOnClickListener(this);

		LinearLayout layoutFindPwd = (LinearLayout) findViewById(R.id.layout_find_pwd);
		layoutFindPwd.setOnClickListener(this);

		cbShowRealName = (CheckBox) findViewById(R.id.cb_show_realname);
		cbRecommend = (CheckBox) findViewById(R.id.cb_recommend);
		cbValidate = (CheckBox) findViewById(R.id.cb_add_validate);

		cbShowRealName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// A set flag marks a change made by onResume or by a rollback. It is consumed here
				// so that the next user tap is sent.
				if (isMySettingShowRealName) {
					isMySettingShowRealName = false;
				} else {
					setStateShowRealName(isChecked);
				}
			}
		});

		cbRecommend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isMySettingRecommend) {
					isMySettingRecommend = false;
				} else {
					setStateRecommend(isChecked);
				}
			}
		});

		cbValidate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isMySettingValidate) {
					isMySettingValidate = false;
				} else {
					setStateValidate(isChecked);
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (getLoginUser() != null) {
			// The edu id is shown as an empty string when the user has none.
			tvEduNo.setText(getUnNullString(getLoginUser().getEduId(), ""));

			if (getLoginUser().isQqBind()) {
				txtBindQQ.setText("已绑定");
			} else {
				txtBindQQ.setText("未绑定");
			}

			if (getLoginUser().isPhoneBind()) {
				// A bound phone shows the number itself instead of a bound label; the email below
				// works the same way.
				txtBindMobile.setText(getLoginUser().getPhone());
			} else {
				txtBindMobile.setText("未绑定");
			}

			if (getLoginUser().isEmailBind()) {
				txtEmail.setText(getLoginUser().getEmail());
			} else {
				txtEmail.setText("未绑定");
			}
		}

		if (getLoginUser() != null && getLoginUser().isPhoneBind()) {
			txtBindMobile.setText(getLoginUser().getPhone());
		} else {
			txtBindMobile.setText("未绑定");
		}

		stateShowRealName = getLoginUser().isShowRealName();
		stateRecommend = getLoginUser().isRecommend();
		stateValidate = getLoginUser().isValidate();

		// Compared before setting because the listener fires only on a real change; a flag set
		// without one would swallow the next user toggle.
		if (stateShowRealName != cbShowRealName.isChecked()) {
			isMySettingShowRealName = true;
			cbShowRealName.setChecked(stateShowRealName);
		}
		if (stateRecommend != cbRecommend.isChecked()) {
			isMySettingRecommend = true;
			cbRecommend.setChecked(stateRecommend);
		}
		if (stateValidate != cbValidate.isChecked()) {
			isMySettingValidate = true;
			cbValidate.setChecked(stateValidate);
		}

	}

	public void setStateShowRealName(final boolean isChecked) {
		// The three privacy setters call the same endpoint as the notification switches and differ
		// in the params builder and its leading argument (1, 2 and 3).
		VolleyUtils.requestService(Request.Method.POST, SystemConst.getSetNewNotifi(),
				URL.getSetShowRealNameParams(1, isChecked),
				new ResultListenerImpl(this) {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						System.out.println(response);
						// An empty body counts as success here and commits the value without
						// parsing.
						if (TextUtils.isEmpty(response)) {
							getLoginUser().setShowRealName(isChecked);
						} else {
							ResultVo<?> resultVo = GsonUtil.deser(response,
									ResultVo.class);
							if (resultVo == null) {
								// A body that cannot be parsed is handled as a network error, so
								// the box is reverted.
								onError();
							} else if (resultVo.getResultCode() == 0) {
								getLoginUser().setShowRealName(isChecked);
							} else {
								UIUtil.doToast(resultVo.getResultMsg());
								isMySettingShowRealName = true;
								// The box still shows isChecked, so setting !isChecked really
								// changes it, and the flag makes the listener skip the request.
								cbShowRealName.setChecked(!isChecked);
							}
						}

					}

					@Override
					public void onError() {
						super.onError();
						isMySettingShowRealName = true;
						cbShowRealName.setChecked(!isChecked);
					}

				});
	}

	/**
	 * Same flow as setStateShowRealName, applied to cbRecommend and the user's recommend value.
	 */
	public void setStateRecommend(final boolean isChecked) {
		VolleyUtils.requestService(Request.Method.POST, SystemConst.getSetNewNotifi(),
				URL.getSetRecommendParams(2, isChecked),
				new ResultListenerImpl(this) {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						if (TextUtils.isEmpty(response)) {
							getLoginUser().setRecommend(isChecked);
						} else {
							ResultVo<?> resultVo = GsonUtil.deser(response,
									ResultVo.class);
							if (resultVo == null) {
								onError();
							} else if (resultVo.getResultCode() == 0) {
								getLoginUser().setRecommend(isChecked);
							} else {
								UIUtil.doToast(resultVo.getResultMsg());
								isMySettingRecommend = true;
								cbRecommend.setChecked(!isChecked);
							}
						}

					}

					@Override
					public void onError() {
						super.onError();
						isMySettingRecommend = true;
						cbRecommend.setChecked(!isChecked);
					}

				});
	}

	/**
	 * Same flow as setStateShowRealName, applied to cbValidate and the user's validate value.
	 */
	public void setStateValidate(final boolean isChecked) {
		VolleyUtils.requestService(Request.Method.POST, SystemConst.getSetNewNotifi(),
				URL.getSetValidateParams(3, isChecked),
				new ResultListenerImpl(this) {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						if (TextUtils.isEmpty(response)) {
							getLoginUser().setValidate(isChecked);
						} else {
							ResultVo<?> resultVo = GsonUtil.deser(response,
									ResultVo.class);
							if (resultVo == null) {
								onError();
							} else if (resultVo.getResultCode() == 0) {
								getLoginUser().setValidate(isChecked);
							} else {
								UIUtil.doToast(resultVo.getResultMsg());
								isMySettingValidate = true;
								cbValidate.setChecked(!isChecked);
							}
						}

					}

					@Override
					public void onError() {
						super.onError();
						isMySettingValidate = true;
						cbValidate.setChecked(!isChecked);
					}

				});
	}

	/**
	 * Phone and email rows route by binding state: a bound phone opens ActBindPhone and an unbound
	 * one opens ActNoBindPhone; a bound email opens ActBindingEmail, otherwise ActModifyEmail.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_bind_qq:
			transfer(ActBindQQ.class);
			break;
		case R.id.layout_bind_mobile:

			if (getLoginUser() != null && getLoginUser().isPhoneBind()) {
				transfer(ActBindPhone.class);
			} else {
				transfer(ActNoBindPhone.class);
			}
			break;
		case R.id.layout_modify_email:

			if (getLoginUser() != null && getLoginUser().isEmailBind()) {
				transfer(ActBindingEmail.class);
			} else {
				transfer(ActModifyEmail.class);
			}
			break;
		case R.id.layout_modify_pwd:
			transfer(ActModifyPwd.class);
			break;
		case R.id.layout_find_pwd:
			// Password recovery starts at ActFindPwdInputCode with the user's contact details;
			// with no logged-in user it only shows a toast.
			User user = getLoginUser();
			if (user != null) {
				Intent intent = new Intent(this, ActFindPwdInputCode.class);
				String email = user.getEmail();
				String phone = user.getPhone();
				// With neither email nor phone set, getMobile is sent under the "phone" key.
				// Otherwise each non-empty value is added, so both can be passed. Example: an
				// empty phone and a set email give only an "email" extra.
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
				// realname and userId are added in every case, whichever contact extras were
				// chosen.
				intent.putExtra("realname", user.getRealName());
				intent.putExtra("userId", user.getId());
				startActivity(intent);
			} else {
				doToast("用户不存在");
			}
			break;
		}
	}

}
