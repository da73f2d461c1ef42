/*
 * Screen for entering a new email address. The title bar's right button checks the address format
 * and asks the server to send a bind code, then hands over to ActInputCode in mode "4" so the user
 * can enter that code.
 */
package cn.obsabex.jiaoyuhao.me;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request.Method;

import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.TextUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;

public class ActModifyEmail extends ActBase{
	private EditText etxtMail;
	@Override
	protected int getLayoutId() {
		return R.layout.modify_email;
	}
	
	@Override
	protected void initUI() {
		super.initUI();
		etxtMail=(EditText) findViewById(R.id.etxt_email);
		mTitleBar.mSetOnRightButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The format check happens before any request; invalid input only shows a toast.
				if(!TextUtil.isEMailAddress(getStringByUI(etxtMail)))
					doToast("邮箱不合法");
				else
                    bindEmailSendCode(2,getStringByUI(etxtMail));
			
			}
		});
	}
	/**
	 * Posts send-code parameters with type 2 to the bind URL. On result code 0 the address is
	 * passed under the "mobile" key, which ActInputCode uses for both phone numbers and emails. No
	 * code is passed, because in mode "4" the server checks the code.
	 */
	private void bindEmailSendCode(int type,String email){
		VolleyUtils.requestService(Method.POST, SystemConst.getBindUrl(), 
				URL.getSendEmailCodeParams(type, email),
				new LoadingDialogResultListenerImpl(ActModifyEmail.this,"正在发送验证码"){

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						System.out.println(response);
						ResultVo<?> vo = GsonUtil.deser(response,ResultVo.class);
						if(vo==null){
							doToast(R.string.msg_wso_error);
						}else{
							if(vo.getResultCode()==0){
								Intent i = new Intent(ActModifyEmail.this,ActInputCode.class);
								i.putExtra("mobile", getStringByUI(etxtMail));
								i.putExtra("params", "4");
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
