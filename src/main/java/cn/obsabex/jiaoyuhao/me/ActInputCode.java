/*
 * Screen where the user enters a verification code for a phone or email binding action, chosen by
 * the "params" extra: "0" binds a phone, "1" unbinds it, "3" unbinds an email and "4" binds one,
 * while "2" only affects the hint text. Phone codes are checked on the device against phoneCode,
 * which comes from the "code" extra or from a resend; email codes are sent to the server for
 * checking. A Chronometer drives a 120-tick countdown that locks the resend button after each
 * send. Each successful bind or unbind updates the logged-in user, saves it through SystemEnv and
 * returns to ActSafePrivacy.
 */
package cn.obsabex.jiaoyuhao.me;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import com.android.volley.Request.Method;

import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.jiaoyuhao.SystemEnv;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.TextUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.ClearEditText;

public class ActInputCode extends ActBase{
	
	private ClearEditText etxtCode;
	private Button btnSendMsg;
	private Chronometer timer;
	/**
	 * Number of ticks the resend button stays locked; the Chronometer ticks about once a second,
	 * so this is roughly two minutes.
	 */
	private static final int COUNTMAX=120;
	/**
	 * Remaining ticks, counted down by the tick listener and set back to COUNTMAX by doCountdown.
	 */
	private int countdownNum;
	/**
	 * Expected SMS code compared with the user's entry in modes "0" and "1". It is set from the
	 * "code" extra and replaced after each successful resend. It may be null if the extra is
	 * absent, which the comparisons guard against.
	 */
	private String phoneCode = "";
	@Override
	protected int getLayoutId() {
		return R.layout.input_code;
	}
	
	@Override
	protected void initUI() {
		super.initUI();
		phoneCode = getIntent().getStringExtra("code");
		etxtCode=(ClearEditText) findViewById(R.id.etxt_code);
		TextView tvNumber=(TextView) findViewById(R.id.txt_number);
		TextView txtCodeHint=(TextView) findViewById(R.id.txt_code_hint);
		// The hint is built from plain and colored spans. Modes "0"/"1" describe an SMS sent to a
		// number and "2"/"3"/"4" an email sent to an address. In every case tvNumber shows the
		// "mobile" extra, which holds either a phone number or an email address.
		SpannableStringBuilder ssb=new SpannableStringBuilder();
		ssb.append("我们已发送");
		if("0".equals(getIntent().getStringExtra("params"))||"1".equals(getIntent().getStringExtra("params"))){
			ssb.append(TextUtil.getSpannableString("验证码短信", getResources().getColor(R.color.blue_deep)));
			ssb.append("到这个号码：");
			tvNumber.setText(getIntent().getStringExtra("mobile"));
		}if("2".equals(getIntent().getStringExtra("params"))||"3".equals(getIntent().getStringExtra("params"))||"4".equals(getIntent().getStringExtra("params"))){
			ssb.append(TextUtil.getSpannableString("验证码", getResources().getColor(R.color.blue_deep)));
			ssb.append("到这个邮箱：");
			tvNumber.setText(getIntent().getStringExtra("mobile"));
		}
		
		txtCodeHint.setText(ssb);
		btnSendMsg=(Button) findViewById(R.id.btn_send_msg);
		// Resend picks the sender by mode: SMS for "0"/"1", the unbind-email code for "3" and the
		// bind-email code for "4"; mode "2" sends nothing. Email sends pass type 2.
		btnSendMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if("0".equals(getIntent().getStringExtra("params"))||"1".equals(getIntent().getStringExtra("params"))){
					sendCode();
				}
				if("3".equals(getIntent().getStringExtra("params"))){
					unBindEmailSendCode(2,getIntent().getStringExtra("mobile"));
				}if("4".equals(getIntent().getStringExtra("params"))){
					bindEmailSendCode(2,getIntent().getStringExtra("mobile"));
				}
			}
		});
		
		timer=(Chronometer) findViewById(R.id.chronometer);
		// Each tick shows the remaining count and then decrements it; once the count reaches 0 the
		// button is restored. With COUNTMAX 120 the button shows 120 down to 1 over 120 ticks, and
		// the 121st tick calls resetSendBtn, which also stops the timer.
		timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {			
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				if(countdownNum<=0){
					resetSendBtn();
				}else{
					btnSendMsg.setText(countdownNum + "秒");
					countdownNum--;
				}
			}
		});
		
		// The countdown starts at once because the previous screen has already sent the first
		// code.
		doCountdown();
		
		mTitleBar.mSetOnRightButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		Button btnBind=(Button) findViewById(R.id.btn_bind);
		// Only mode "0" labels the submit button as a phone bind; every other mode uses the
		// generic submit label.
		if("0".equals(getIntent().getStringExtra("params")))
			btnBind.setText("绑定手机号");
		else
			btnBind.setText("提交");
		btnBind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mode "0": if the code matches and the user already has a phone bound, the number
				// is changed through validatePhone followed by bind. Otherwise it binds directly
				// with the bind URL. A mismatch or a null phoneCode only shows an error toast.
				if("0".equals(getIntent().getStringExtra("params"))){
					if(phoneCode!=null&&phoneCode.equals(getStringByUI(etxtCode))){
						if(getLoginUser().isPhoneBind())
							validatePhone();
						else
							bind(SystemConst.getBindUrl());
					}else {
						ActInputCode.this.doToast("验证码错误");
					}
				}
				if("1".equals(getIntent().getStringExtra("params"))){
					if(phoneCode!=null&&phoneCode.equals(getStringByUI(etxtCode))){
						unBindPhone();
					}else {
						ActInputCode.this.doToast("验证码错误");
					}
				}
				// Modes "3" and "4" only check that a code was typed and leave the real check to
				// the server, using the unbind or bind URL respectively. Mode "3" returns early
				// while "4" uses else, with the same effect.
				if("3".equals(getIntent().getStringExtra("params"))){
					if(TextUtils.isEmpty(getStringByUI(etxtCode))){
						ActInputCode.this.doToast("验证码为空");
						return;
					}
					validateEmailCode(2,getIntent().getStringExtra("mobile"),getStringByUI(etxtCode),SystemConst.getunBindUrl());
				}
				if("4".equals(getIntent().getStringExtra("params"))){
					if(TextUtils.isEmpty(getStringByUI(etxtCode))){
						ActInputCode.this.doToast("验证码为空");
					}else {
						validateEmailCode(2,getIntent().getStringExtra("mobile"),getStringByUI(etxtCode),SystemConst.getBindUrl());
					}
				}
				
			}
		});
	}
	
	/**
	 * Restores the resend button's label and enabled state, and stops the timer so no further
	 * ticks fire.
	 */
	protected void resetSendBtn() {
		btnSendMsg.setText("获取验证码");
		btnSendMsg.setEnabled(true);
		timer.stop();
	}

	/**
	 * Locks the resend button and restarts the count from COUNTMAX. It is called on screen entry
	 * and after each successful resend.
	 */
	private void doCountdown(){
		countdownNum=COUNTMAX;
		btnSendMsg.setEnabled(false);
		btnSendMsg.setFocusable(false);
		timer.start();
	}
	
	/**
	 * Posts the bind request for the number in the "mobile" extra to url, which is either the bind
	 * URL or, after validatePhone, the change-bind URL. On result code 0 it stores the new phone
	 * and the bound flag on the logged-in user, saves it, and opens ActSafePrivacy with
	 * FLAG_ACTIVITY_CLEAR_TOP so screens stacked above it close. A null parse result shows the
	 * generic service error; any other code shows the server's message.
	 */
	private void bind(String url){
		VolleyUtils.requestService(Method.POST, url, 
				URL.getUnBindParams("1", getIntent().getStringExtra("mobile")),
				new LoadingDialogResultListenerImpl(ActInputCode.this,"正在提交"){
					
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						System.out.println(response);
						ResultVo<?> vo = GsonUtil.deser(response,ResultVo.class);
						if(vo==null){
							doToast(R.string.msg_wso_error);
						}else{
							if(vo.getResultCode()==0){
								getLoginUser().setPhone(getIntent().getStringExtra("mobile"));
								getLoginUser().setPhoneBind(true);
								SystemEnv.saveUser(getLoginUser());
								doToast("绑定成功");
								Intent i = new Intent(ActInputCode.this,ActSafePrivacy.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								finish();
							}else{
								doToast(vo.getResultMsg());
							}
						}
					}
					
					@Override
					public void onError() {
						super.onError();
					}
					
		});
	}
	
	/**
	 * First step of changing an already bound phone: posts to the validate URL and continues with
	 * bind on the change-bind URL only on result code 0, so the two requests always run in that
	 * order.
	 */
	private void validatePhone(){
		VolleyUtils.requestService(Method.POST, SystemConst.getValidateUrl(), 
				URL.getValidatePhoneParams("1"),
				new LoadingDialogResultListenerImpl(ActInputCode.this,"正在提交"){
					
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultVo<?> vo = GsonUtil.deser(response,ResultVo.class);
						if(vo==null){
							doToast(R.string.msg_wso_error);
						}else{
							if(vo.getResultCode()==0){
								bind(SystemConst.getChangeBindUrl());
							}else{
								doToast(vo.getResultMsg());
							}
						}
					}
					
					@Override
					public void onError() {
						super.onError();
					}
					
		});
	}
	//验证邮箱验证码
	private void validateEmailCode(int type,final String email,String authCode,String url){
		// Posts the typed code for the given email to url, which decides whether this binds or
		// unbinds; email is final so the anonymous listener can use it. On result code 0, mode "4"
		// records the address and sets the email as bound, and mode "3" clears the bound flag.
		// Both then save the user and return to ActSafePrivacy.
		VolleyUtils.requestService(Method.POST, url, 
				URL.getValidateEmailCodeParams(type, email, authCode),
				new LoadingDialogResultListenerImpl(ActInputCode.this,"正在提交"){
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultVo<?> vo = GsonUtil.deser(response,ResultVo.class);
						if(vo==null){
							doToast(R.string.msg_wso_error);
						}else{
							if(vo.getResultCode()==0){
								if("4".equals(getIntent().getStringExtra("params"))){
									doToast("绑定成功");
									getLoginUser().setEmail(email);
									getLoginUser().setEmailBind(true);
									SystemEnv.saveUser(getLoginUser());
									Intent i = new Intent(ActInputCode.this,ActSafePrivacy.class);
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
									finish();
								}if("3".equals(getIntent().getStringExtra("params"))){
									getLoginUser().setEmailBind(false);
									SystemEnv.saveUser(getLoginUser());
									Intent i = new Intent(ActInputCode.this,ActSafePrivacy.class);
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
									finish();
								}
							}else{
								doToast(vo.getResultMsg());
							}
						}
					}
					
					@Override
					public void onError() {
						super.onError();
					}
					
		});
	}
	//解绑手机
	private void unBindPhone(){
		// Unbinds the phone stored on the logged-in user, not the "mobile" extra. On success it
		// clears only the phone-bound flag, saves the user and returns to ActSafePrivacy; the
		// stored number itself stays as it was.
		VolleyUtils.requestService(Method.POST, SystemConst.getunBindUrl(), 
				URL.getUnBindParams("1",getLoginUser().getPhone()),
				new LoadingDialogResultListenerImpl(ActInputCode.this,"正在解绑"){
					
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultVo<?> vo = GsonUtil.deser(response,ResultVo.class);
						if(vo==null){
							doToast(R.string.msg_wso_error);
						}else{
							if(vo.getResultCode()==0){
								doToast("解绑成功");
								getLoginUser().setPhoneBind(false);
								SystemEnv.saveUser(getLoginUser());
								Intent i = new Intent(ActInputCode.this,ActSafePrivacy.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								finish();
							}else{
								doToast(vo.getResultMsg());
							}
						}
					}
					
					@Override
					public void onError() {
						super.onError();
					}
					
		});
	}
	/**
	 * Resends the SMS code to the "mobile" extra with a GET to a fixed SMS endpoint. On result
	 * code 0 the countdown restarts and the result message becomes the new expected code in
	 * phoneCode, replacing the one from the intent.
	 */
	private void sendCode(){
		VolleyUtils.requestService(Method.GET, "http://sms.example:81/captchamess/templatesms", 
				URL.getSendCodeParams(getIntent().getStringExtra("mobile")),
				new LoadingDialogResultListenerImpl(ActInputCode.this,"正在发送验证码"){
					
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultVo<?> vo = GsonUtil.deser(response,ResultVo.class);
						if(vo==null){
							doToast(R.string.msg_wso_error);
						}else{
							if(vo.getResultCode()==0){
								doToast(R.string.send_code_to_mobile);
								doCountdown();
								phoneCode=vo.getResultMsg();
							}else{
								doToast(vo.getResultMsg());
							}
						}
					}
					
					@Override
					public void onError() {
						super.onError();
					}
					
		});
	}
	//发送解绑邮箱验证码
	private void unBindEmailSendCode(int type,String email){
		// Requests an email code for unbinding by posting send-code parameters to the unbind URL;
		// the later validateEmailCode call posts to the same URL with different parameters.
		// Success restarts the countdown.
		VolleyUtils.requestService(Method.POST, SystemConst.getunBindUrl(), 
				URL.getSendEmailCodeParams(type, email),
				new LoadingDialogResultListenerImpl(ActInputCode.this,"正在发送验证码"){
					
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						System.out.println(response);
						ResultVo<?> vo = GsonUtil.deser(response,ResultVo.class);
						if(vo==null){
							doToast(R.string.msg_wso_error);
						}else{
							if(vo.getResultCode()==0){
								doToast(R.string.send_code_to_email);
								doCountdown();
							}else{
								doToast(vo.getResultMsg());
							}
						}
					}
					
					@Override
					public void onError() {
						super.onError();
					}
					
		});
	}
	/**
	 * Same as unBindEmailSendCode but against the bind URL; used for mode "4" resends.
	 */
	private void bindEmailSendCode(int type,String email){
		VolleyUtils.requestService(Method.POST, SystemConst.getBindUrl(), 
				URL.getSendEmailCodeParams(type, email),
				new LoadingDialogResultListenerImpl(ActInputCode.this,"正在发送验证码"){
					
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						System.out.println(response);
						ResultVo<?> vo = GsonUtil.deser(response,ResultVo.class);
						if(vo==null){
							doToast(R.string.msg_wso_error);
						}else{
							if(vo.getResultCode()==0){
								doToast(R.string.send_code_to_email);
								doCountdown();
							}else{
								doToast(vo.getResultMsg());
							}
						}
					}
					
					@Override
					public void onError() {
						super.onError();
					}
					
		});
	}
}
