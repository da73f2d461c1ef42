/*
 * Base of the screens: sets the layout from getLayoutId, finds the title bar (its left button
 * closes the screen), then calls initUI. Keeps itself in App's list of open screens and gives
 * the screens the logged-in user, toasts, text of a view and the ways to open another screen.
 */
package cn.obsabex.jiaoyuhao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsabex.entity.User;
import cn.obsabex.widget.MyCustomTitleBar;

import java.io.Serializable;

public abstract class ActBase extends FragmentActivity {

	protected ActBase mActivity;

	protected MyCustomTitleBar mTitleBar;

	protected abstract int getLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		App.addActivity(this);
		setContentView(getLayoutId());
		mTitleBar = (MyCustomTitleBar) findViewById(R.id.title_bar);
		if (mTitleBar != null) {
			mTitleBar.mSetOnLeftButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		initUI();
	}

	/** 初始化界面, 子类覆盖时先调用 super.initUI() */
	protected void initUI() {
	}

	@Override
	protected void onDestroy() {
		App.activityList.remove(this);
		super.onDestroy();
	}

	public User getLoginUser() {
		return App.getInstance().getLoginUser();
	}

	public String getLoginUserId() {
		return getLoginUser().getId();
	}

	public String getLoginIMUserId() {
		return App.getInstance().getLoginIMUserId();
	}

	/** 控件上的文字 */
	public String getStringByUI(TextView view) {
		return view.getText().toString();
	}

	/** str 为 null 时返回 defaultStr */
	public static String getUnNullString(String str, String defaultStr) {
		return str == null ? defaultStr : str;
	}

	public static void doToast(String msg) {
		Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void doToast(int resId) {
		Toast.makeText(App.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}

	// ===================== 界面跳转 =====================
	public void transfer(Class<?> clazz) {
		startActivity(new Intent(this, clazz));
	}

	public void transfer(Class<?> clazz, int requestCode) {
		startActivityForResult(new Intent(this, clazz), requestCode);
	}

	/** 带一个参数跳转, 目标界面以 key 取出 (字符串用 getStringExtra) */
	public void transfer(Class<?> clazz, Serializable value, String key) {
		Intent intent = new Intent(this, clazz);
		intent.putExtra(key, value);
		startActivity(intent);
	}

	public void transfer(Class<?> clazz, Serializable value, String key, int requestCode) {
		Intent intent = new Intent(this, clazz);
		intent.putExtra(key, value);
		startActivityForResult(intent, requestCode);
	}
}
