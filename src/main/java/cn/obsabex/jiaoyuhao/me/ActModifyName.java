/*
 * Screen for changing the logged-in user's real name. The current name is prefilled, the back text
 * closes the screen, and save posts the old and new names to the personal-center URL. On success
 * the new name is stored on the user, saved through SystemEnv, and the screen closes.
 */
package cn.obsabex.jiaoyuhao.me;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;

import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.jiaoyuhao.SystemEnv;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;

public class ActModifyName extends ActBase implements View.OnClickListener {
	private TextView txtBack;
	private Button btnSave;
	private EditText etxtName;
	@Override
	protected int getLayoutId() {
		return R.layout.modify_name;
	}
	@Override
	protected void initUI() {
		super.initUI();
		txtBack=(TextView) findViewById(R.id.txt_back);
		btnSave=(Button) findViewById(R.id.btn_save);
		etxtName=(EditText) findViewById(R.id.txt_function);
		txtBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		etxtName.setText(getLoginUser().getRealName());
		// Places the cursor at the end of the prefilled name so typing appends to it.
		etxtName.setSelection(etxtName.getText().length());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.btn_save:
			btnClick();
			break;
		default:
			break;
		}
		
	}
	/**
	 * Rejects a name that is empty after trimming, so whitespace-only input never reaches the
	 * server. name is trimmed and final, so the response listener stores exactly the value that
	 * was sent. A null parse result shows the generic service error and a non-zero code shows the
	 * server's message; in both cases the screen stays open.
	 */
	public void btnClick(){
		 final String name = etxtName.getText().toString().trim();
		 if(TextUtils.isEmpty(getStringByUI(etxtName).trim()))
			 doToast("新名字不能为空!");
		 else{
			VolleyUtils.requestService(Method.POST, SystemConst.getMyCenterUrl(),
						URL.getMyCenterNameParams(2, getLoginUser().getRealName(), name),
						new LoadingDialogResultListenerImpl(ActModifyName.this,"正在保存，请稍候..."){
					
				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					System.out.println(response);
					ResultVo<?> result = GsonUtil.deser(response, ResultVo.class);
				    if(result==null){
				    	doToast(R.string.msg_wso_error);
				    }else if(result.getResultCode()==0){
				    	getLoginUser().setRealName(name);
				    	SystemEnv.saveUser(getLoginUser());
				        finish();
				    }else{
				    	doToast(result.getResultMsg());
				    }
				}
				@Override
				public void onError() {
					super.onError();
				}
				
			});
			
		 }
	}
}
