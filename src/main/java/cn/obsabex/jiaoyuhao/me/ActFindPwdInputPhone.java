/*
 * Takes a mobile number and opens ActFindPwdInputCode with it and the forwarded userId. No request
 * or format check happens here: the code is sent from the next screen, which lists only the phone
 * channel because "email" is not set.
 */
package cn.obsabex.jiaoyuhao.me;

import android.content.Intent;
import android.view.View;

import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.widget.ClearEditText;

public class ActFindPwdInputPhone extends ActBase{
	
	private ClearEditText etxtMobile;
	@Override
	protected int getLayoutId() {
		return R.layout.find_pwd_input_phone;
	}
	
	@Override
	protected void initUI() {
		super.initUI();
		etxtMobile = (ClearEditText) findViewById(R.id.etxt_mobile);
		mTitleBar.mSetOnRightButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActFindPwdInputPhone.this, ActFindPwdInputCode.class);
				intent.putExtra("userId", getIntent().getStringExtra("userId"));
				intent.putExtra("phone", getStringByUI(etxtMobile));
				startActivity(intent);
			}
		});
	}

}
