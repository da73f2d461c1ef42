/*
 * Shows the about screen: initUI fills the version label from SystemEnv.getVersionName and makes
 * the function-introduction text clickable, and onClick opens ActFuncIntro when that view is
 * tapped.
 */
package cn.obsabex.jiaoyuhao.me;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemEnv;

/**
 * 关于页面
 */
public class ActAbout extends ActBase implements OnClickListener {
	@Override
	protected int getLayoutId() {

		return R.layout.about;
	}
	
	@Override
	protected void initUI() {
		super.initUI();
		TextView tvVersion = (TextView) findViewById(R.id.tv_version);
		tvVersion.setText(SystemEnv.getVersionName());

		TextView tvFunction = (TextView) findViewById(R.id.txt_function);
		tvFunction.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// In this class only txt_function is given this listener, so the default branch is reached
		// only if another view is later wired to it.
		switch (v.getId()) {
		case R.id.txt_function:
			transfer(ActFuncIntro.class);
			break;

		default:
			break;
		}
	}
}
