/*
 * Opened from ActSafePrivacy when the user has no bound phone: says so and offers to bind one,
 * going on to ActInputMobile (which ActBindPhone also uses to enter a new number).
 */
package cn.obsabex.jiaoyuhao.me;

import android.view.View;
import android.widget.Button;

import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;

/**
 * 未绑定手机
 */
public class ActNoBindPhone extends ActBase {

	@Override
	protected int getLayoutId() {
		return R.layout.no_bind_mobile;
	}

	@Override
	protected void initUI() {
		super.initUI();
		Button btnBind = (Button) findViewById(R.id.btn_bind_mobile);
		btnBind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				transfer(ActInputMobile.class);
			}
		});
	}
}
