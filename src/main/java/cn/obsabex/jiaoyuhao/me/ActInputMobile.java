/*
 * Screen where the user types a phone number and taps the title bar's right button to get an SMS
 * code for binding it. A successful send opens ActInputCode in mode "0", passing the number and
 * the code the server returned in its result message.
 */
package cn.obsabex.jiaoyuhao.me;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request.Method;

import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;

public class ActInputMobile extends ActBase{
	private EditText etxtMobile;
	@Override
	protected int getLayoutId() {
		return R.layout.input_phone;
	}
	
	@Override
	protected void initUI() {
		super.initUI();
		etxtMobile=(EditText) findViewById(R.id.etxt_mobile);
		
		mTitleBar.mSetOnRightButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendCode();
			}
		});
	}
	
	/**
	 * Sends to the number currently in the field. On result code 0 the field is read again to
	 * build the intent, so the number passed on is whatever the field holds at that moment. This
	 * screen stays open beneath ActInputCode. A null parse result shows the generic service error.
	 */
	private void sendCode(){
		VolleyUtils.requestService(Method.GET, "http://sms.example:81/captchamess/templatesms", 
				URL.getSendCodeParams(getStringByUI(etxtMobile)),
				new LoadingDialogResultListenerImpl(ActInputMobile.this,"正在发送验证码"){
					
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultVo<?> vo = GsonUtil.deser(response,ResultVo.class);
						if(vo==null){
							doToast(R.string.msg_wso_error);
						}else{
							if(vo.getResultCode()==0){
								doToast(R.string.send_code_to_mobile);
								Intent i = new Intent(ActInputMobile.this,ActInputCode.class);
								i.putExtra("params", "0");
								i.putExtra("code", vo.getResultMsg());
								i.putExtra("mobile", getStringByUI(etxtMobile));
								startActivity(i);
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
