/*
 * Settings screen that sends four rows to their own activities and runs a confirmed logout. All
 * five rows share one onClick, switched on view id. The logout row opens an action sheet whose
 * only item calls logOff. logOff tells the server, unbinds the push alias, clears the stored user,
 * and returns to the login screen while closing the main activity stack.
 */
package cn.obsabex.jiaoyuhao.me;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.obsabex.entity.User;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.ActLogin;
import cn.obsabex.jiaoyuhao.ActMains;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.jiaoyuhao.SystemEnv;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.ActionSheetDialog;

import com.android.volley.Request;
import com.igexin.sdk.PushManager;

public class ActSetting extends ActBase implements View.OnClickListener {
	private TextView txtNewMsg;// 新消息
	private TextView txtClean;// 清除缓存
	private TextView txtFeedBack;// 反馈
	private TextView txtAboutEdu;// 关于教育号
	private TextView txtLogoff;// 退出登录

	@Override
	protected void initUI() {
		super.initUI();
		txtNewMsg = (TextView) findViewById(R.id.txt_new_msg);
		txtNewMsg.setOnClickListener(this);
		txtClean = (TextView) findViewById(R.id.txt_clean_cache);
		txtClean.setOnClickListener(this);
		txtFeedBack = (TextView) findViewById(R.id.txt_feedback);
		txtFeedBack.setOnClickListener(this);
		txtAboutEdu = (TextView) findViewById(R.id.txt_about_edu);
		txtAboutEdu.setOnClickListener(this);
		txtLogoff = (TextView) findViewById(R.id.txt_logoff);
		txtLogoff.setOnClickListener(this);

	}

	// 注销
	private void logOff() {
		// 所有回调均忽略
		VolleyUtils.requestService(Request.Method.POST, SystemConst.getLogOffUrl(),
				URL.getLogOffParams(), new ResultListenerImpl(this) {
					@Override
					public void onServerError() {

					}

					@Override
					public void onIOError() {

					}

					@Override
					public void onSetTag(String tag) {

					}

					@Override
					public void onTimeOutError() {

					}

					@Override
					public void onNoConnectionError() {

					}

					@Override
					public void onSuccess(String response) {

					}

					@Override
					public void onError() {

					}
				});
		// 个推解绑
		String alias = getLoginUserId().replace("-", "");
		// The alias is the login user id with every hyphen removed, and the push server is told
		// only when the SDK reports the unbind succeeded. Both getLoginUserId calls come before
		// saveUser replaces the stored user with an empty User, so this order must be kept.
		if (PushManager.getInstance().unBindAlias(this, alias)) {
			Log.d("PushManager", "别名：" + alias);
			// 通知推送服务器
			VolleyUtils
					.requestService(
							Request.Method.GET,
							"http://push.example:81/push/getui/bind",
							URL.getPushBindParams(getLoginUserId(),
									SystemEnv.getCID(), alias,
									"2"),
							new ResultListenerImpl(this));
		}
		// 清除登录用户信息
		SystemEnv.saveUser(new User());
		// 设置登出
		App.getInstance().logout(null);
		// 转到登录页
		Intent intent = new Intent();
		intent.setClass(this, ActLogin.class);
		// CLEAR_TOP drops any activities stacked above an existing ActLogin in the task, so back
		// cannot return into logged-in screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// 清除活动
		ActMains.finishMains();
		// finishMains closes the main screens and finish closes this one, leaving the login screen
		// as the visible activity.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_new_msg:// 新消息
			transfer(ActNewNotification.class);
			break;
		case R.id.txt_clean_cache:// 清除缓存
			transfer(ActCleanCache.class);
			break;
		case R.id.txt_feedback:// 反馈
			transfer(ActFeedBack.class);
			break;
		case R.id.txt_about_edu:// 关于教育
			transfer(ActAbout.class);
			break;
		case R.id.txt_logoff:// 退出登录
			// Back and outside touches cannot dismiss this sheet, and logOff runs only from the
			// red item.
			ActionSheetDialog dialog = new ActionSheetDialog(this);
			dialog.builder();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setTitle(R.string.set_logout_title);
			dialog.addSheetItem("退出登录", ActionSheetDialog.SheetItemColor.Red,
					new ActionSheetDialog.OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
							logOff();
						}
					});
			dialog.show();
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.setting;
	}

}
