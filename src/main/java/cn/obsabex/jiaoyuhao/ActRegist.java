/*
 * Drives phone-number sign-up. The user first asks for an SMS code, which starts a 120-second
 * resend countdown. The user then submits phone, code and password to the register endpoint, along
 * with a province-plus-city string taken from the location callback. The code returned by the
 * send-code response is kept in a field and compared with the typed code before any register
 * request is sent. The two submit buttons differ in their password checks and in the registType
 * they set, and registType later decides which login name is remembered with the password after a
 * successful response.
 */
package cn.obsabex.jiaoyuhao;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.TextView;

import cn.obsabex.entity.ResultVo;
import cn.obsabex.entity.User;
import cn.obsabex.jiaoyuhao.web.ActWeb;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.TextUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.ClearEditText;

import com.android.volley.Request;
import com.baidu.location.BDLocation;

public class ActRegist extends ActModuleBase implements View.OnClickListener {

	private Button btnSendCode;
	private Button btnRegist;
	private Button btnRegistOther;
	private ClearEditText etxtVerify;
	private ClearEditText etxtPhonenum;
	private ClearEditText etxtPwd;
	private Chronometer timer;
	private CheckBox cb;
	private TextView txtAgreement;
	/**
	 * Seconds left before the send button is re-enabled; set to COUNTMAX in doCountdown and
	 * decremented once per chronometer tick.
	 */
	private int countdownNum;
	private static final int COUNTMAX = 120;
	/**
	 * Holds the resultMsg of the last successful send-code response; it starts empty, so the
	 * register buttons report a wrong code until a code has been sent and that same text typed.
	 */
	private String code = "";
	/**
	 * Province followed by city from the latest location fix; it stays empty if no fix arrives
	 * before registering, and is sent as it is.
	 */
	private String address = "";
	@Override
	protected int getLayoutId() {
		return R.layout.regist;
	}

	@Override
	protected void initUI() {
		super.initUI();
		cb = (CheckBox) findViewById(R.id.cb);
		txtAgreement = (TextView) findViewById(R.id.txt_agreement);
		btnSendCode = (Button) findViewById(R.id.btn_send_msg);
		btnSendCode.setOnClickListener(this);
		btnRegist = (Button) findViewById(R.id.btn_regist);
		btnRegist.setOnClickListener(this);
		btnRegistOther = (Button) findViewById(R.id.btn_regist_other);
		btnRegistOther.setOnClickListener(this);
		etxtVerify = (ClearEditText) findViewById(R.id.etxt_verify);
		etxtPhonenum = (ClearEditText) findViewById(R.id.etxt_phonenum);
		etxtPwd = (ClearEditText) findViewById(R.id.etxt_pwd);
		timer = (Chronometer) findViewById(R.id.chronometer);
		// The chronometer ticks about once a second while running: with countdownNum at 120 the
		// button shows 120秒, 119秒 … 1秒, and the tick after the value reaches 0 restores the button
		// and stops the timer.
		timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer chronometer) {
				if (countdownNum <= 0) {
					resetSendBtn();
				} else {
					btnSendCode.setText(countdownNum + "秒");
					countdownNum--;
				}
			}
		});
		initAgreement();
	}

	@Override
	protected boolean isEnableBaiduLoc() {
		// Returning true asks the base activity to deliver location fixes to receivedLocation,
		// which fills address.
		return true;
	}
	
	
	
	@Override
	protected void receivedLocation(double lng, double lat, BDLocation loc) {
		address = loc.getProvince() + loc.getCity();
	}

	private void initAgreement() {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(TextUtil.getSpannableString("已阅读并同意", Color.rgb(0, 0, 0)));
		ssb.append(TextUtil.getSpannableString("使用条款和隐私政策", Color.rgb(0, 157, 233)));
		// The span covers characters 6 to 15: the black prefix is six characters and the blue
		// policy phrase fills the next nine, so only that phrase is clickable.
		ssb.setSpan(new Clickable(), 6, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtAgreement.setText(ssb);
		// Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan, and
		// the phrase would not react.
		txtAgreement.setMovementMethod(LinkMovementMethod.getInstance());

	}

	/**
	 * Opens the security and privacy page in the in-app web activity, passing the page address and
	 * title as extras.
	 */
	class Clickable extends ClickableSpan {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ActRegist.this, ActWeb.class);
			intent.putExtra("url", "http://www.app-site.example/security.html");
			intent.putExtra("title", "安全与隐私");
			startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Replaces the default link look, so the phrase is drawn orange with no underline.
			ds.setColor(Color.rgb(235, 112, 0));
			ds.setUnderlineText(false);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_msg:
			sendCode();
			break;
		case R.id.btn_regist:
			if (TextUtils.isEmpty(getStringByUI(etxtPhonenum))) {
				ActRegist.this.doToast("请输入手机号");
				return;
			}
			if (TextUtils.isEmpty(getStringByUI(etxtVerify))) {
				ActRegist.this.doToast("请输入验证码");
				return;
			}
			if (TextUtils.isEmpty(getStringByUI(etxtPwd))) {
				ActRegist.this.doToast("请输入密码");
				return;
			}
			
			if (!cb.isChecked()) {
				ActRegist.this.doToast("请先同意使用条款和隐私政策");
				return;
			}
			
			// The typed code must equal the text stored by sendCode; a null or mismatched value
			// stops here with a wrong-code toast.
			if(code != null && code.equals(getStringByUI(etxtVerify))){
				// registType 1 makes the success handler remember the typed phone number as the
				// login name.
				registType = 1;
				register(registType);
			}else{
				ActRegist.this.doToast("验证码错误");
				return;
			}
			
			break;
		case R.id.btn_regist_other:
			if (TextUtils.isEmpty(getStringByUI(etxtPhonenum))) {
				ActRegist.this.doToast("请输入手机号");
				return;
			}
			if (TextUtils.isEmpty(getStringByUI(etxtVerify))) {
				ActRegist.this.doToast("请输入验证码");
				return;
			}
			if (TextUtils.isEmpty(getStringByUI(etxtPwd))) {
				ActRegist.this.doToast("请输入密码");
				return;
			}
			
			// Only this button bounds the password length, accepting 6 to 20 characters inclusive;
			// for example, a 5-character password is rejected as too weak.
			if (getStringByUI(etxtPwd).length() < 6) {
				ActRegist.this.doToast("密码强度过低，请重新输入");
				return;
			}
			if (getStringByUI(etxtPwd).length() > 20) {
				ActRegist.this.doToast("密码过长，请重新输入");
				return;
			}
			
			if (!cb.isChecked()) {
				ActRegist.this.doToast("请先同意使用条款和隐私政策");
				return;
			}
			
			
			if(code != null && code.equals(getStringByUI(etxtVerify))){
				// registType 0 makes the success handler remember the server-assigned eduId
				// instead of the phone number.
				registType = 0;
				register(registType);
			}else{
				ActRegist.this.doToast("验证码错误");
				return;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Restores the send button after the countdown ends; the label becomes the resend text rather
	 * than the original one.
	 */
	protected void resetSendBtn() {
		btnSendCode.setText("重发");
		btnSendCode.setEnabled(true);
		timer.stop();

	}

	private void doCountdown() {
		countdownNum = COUNTMAX;
		btnSendCode.setEnabled(false);
		// Called only after a successful send-code response, so a failed request leaves the button
		// usable.
		btnSendCode.setFocusable(false);
		timer.start();
	}
	
	/**
	 * Set by onClick just before register is called, and read back inside the response callback
	 * instead of the type parameter.
	 */
	private int registType;
	private void register(final int type) {
		
		// Posts the registration type, phone number, password and location string built by
		// URL.getRegisterParams.
		VolleyUtils.requestService(Request.Method.POST,
				"http://www.service-host.example:81/register", URL.getRegisterParams(type,
						getStringByUI(etxtPhonenum), getStringByUI(etxtPwd),address),
				new LoadingDialogResultListenerImpl(this, "正在注册...") {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						System.out.println(response);
						// Deserializes into RegisterVo so the result list is typed as User; a null
						// result means the response could not be parsed, and the generic service
						// error is shown.
						RegisterVo vo = GsonUtil.deser(response,
								RegisterVo.class);
						if (vo != null) {
							// Code 0 logs in with the first returned user, remembers the
							// credentials, opens the profile completion screen and then closes
							// this screen; with an empty list only the toast and finish happen.
							if (vo.getResultCode() == 0) {
								
								ActRegist.this.doToast("注册成功");
								if (vo.getList() != null && vo.getList().size() > 0) {
									User user = vo.getList().get(0);
									if (user != null) {
										App.getInstance().login(user);
										if(registType == 0){
											SystemEnv.rememberUserNameAndPassword(
													user.getEduId(),
													(ActRegist.this
															.getStringByUI(etxtPwd)));
										}
										if(registType == 1){
											SystemEnv.rememberUserNameAndPassword(
													(ActRegist.this
															.getStringByUI(etxtPhonenum))
													,ActRegist.this
															.getStringByUI(etxtPwd));
										}
										
										transfer(ActCompleteInfo.class);
									}
								}
								finish();
							}else if (vo.getResultCode() == 4) {
								
								// Result code 4 is also handled as success, but this branch also
								// saves the user through SystemEnv.saveUser and does not call
								// finish.
								ActRegist.this.doToast("注册成功");
								if (vo.getList() != null && vo.getList().size() > 0) {
									User user = vo.getList().get(0);
									if (user != null) {
										App.getInstance().login(user);
										SystemEnv.saveUser(user);
										if(registType == 0){
											SystemEnv.rememberUserNameAndPassword(
													user.getEduId(),
													(ActRegist.this
															.getStringByUI(etxtPwd)));
										}
										if(registType == 1){
											SystemEnv.rememberUserNameAndPassword(
													(ActRegist.this
															.getStringByUI(etxtPhonenum))
													,ActRegist.this
															.getStringByUI(etxtPwd));
										}
										
										transfer(ActCompleteInfo.class);
									}
								}
							} else {
								// Any other result code shows the server's message as a toast.
								ActRegist.this.doToast(vo.getResultMsg());
							}
						} else {
							ActRegist.this
									.doToast(R.string.msg_wso_error);
						}

					}

					@Override
					public void onError() {
						super.onError();
					}

				});
	
	}

	/**
	 * Requests an SMS code for the phone number as typed; the field is not checked here before
	 * sending.
	 */
	private void sendCode() {
		VolleyUtils.requestService(Request.Method.GET,
				"http://www.service-host.example:81/captchamess/templatesms",
				URL.getSendCodeParams(getStringByUI(etxtPhonenum)),
				new LoadingDialogResultListenerImpl(this, "正在发送验证码") {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultVo<?> vo = GsonUtil.deser(response,
								ResultVo.class);
						if (vo != null) {
							if (vo.getResultCode() == 0) {
								// The server's success message becomes the expected code that
								// onClick compares against the typed one.
								code = vo.getResultMsg();
								doCountdown();
								ActRegist.this.doToast(R.string.send_code_to_mobile);
							} else {
								ActRegist.this.doToast(vo.getResultMsg());
							}
						} else {
							ActRegist.this
									.doToast(R.string.msg_wso_error);
						}

					}

					@Override
					public void onError() {
						super.onError();	
					}

				});
	}

	/**
	 * Binds ResultVo's generic list to User so Gson can build User objects from the register
	 * response.
	 */
	class RegisterVo extends ResultVo<User> {

		private static final long serialVersionUID = 1L;

	}
	
}
