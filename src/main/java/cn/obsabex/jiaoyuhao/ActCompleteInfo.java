/*
 * Lets a user finish their profile with a name, a user type and a sex, then submits them in a POST
 * request. On a zero result code, the returned user becomes the logged-in user and is saved, a
 * push alias is bound and reported to the server, and the app logs into the chat server before
 * opening ActMains. initUI fills the spinners and wires the submit button, and onClick checks the
 * name and calls completeInfo.
 */
package cn.obsabex.jiaoyuhao;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import cn.obsabex.adapter.CodeAdapter;
import cn.obsabex.entity.Code;
import cn.obsabex.entity.User;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ProgressUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.ClearEditText;

import com.android.volley.Request;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.List;

public class ActCompleteInfo extends ActBase implements View.OnClickListener {
	private ClearEditText etxtName;
	private Spinner spSex;
	private Spinner spUserType;

	@Override
	protected int getLayoutId() {
		return R.layout.complete_info;
	}

	@Override
	protected void initUI() {
		super.initUI();
		etxtName = (ClearEditText) findViewById(R.id.etxt_name);
		spUserType = (Spinner) findViewById(R.id.sp_usertype);
		spSex = (Spinner) findViewById(R.id.sp_sex);
		// Each Code pairs a short code with a label; the selected item's getValue() is what
		// completeInfo sends.
		List<Code> listSex = new ArrayList<Code>();
		listSex.add(new Code("M", "男"));
		listSex.add(new Code("F", "女"));
		List<Code> listUserType = new ArrayList<Code>();
		listUserType.add(new Code("1", "学生"));
		listUserType.add(new Code("2", "老师"));
		listUserType.add(new Code("3", "家长"));
		listUserType.add(new Code("4", "其他"));
		CodeAdapter adapter = new CodeAdapter(this, listUserType, 5);
		CodeAdapter adapterSex = new CodeAdapter(this, listSex, 5);

		spSex.setAdapter(adapterSex);
		spUserType.setAdapter(adapter);

		Button btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// An empty name stops the submit with a toast before anything is sent.
			if (TextUtils.isEmpty(getStringByUI(etxtName))) {
				doToast("名字不能为空");
				return;
			} else {
				Code code = (Code) spUserType.getSelectedItem();
				Code code_sex = (Code) spSex.getSelectedItem();
				if (code == null) {
					doToast("请选择用户类型");
				}
				if (code_sex == null) {
					doToast("请选择性别");
				}
				// The request carries the logged-in user's id, the chosen type value, the typed
				// name and the sex value.
				completeInfo(getLoginUserId(), code.getValue(),
						getStringByUI(etxtName), code_sex.getValue());
			}
			break;
		default:
			break;
		}
	}

	private void completeInfo(String id, String type, String realName,
			String sex) {
		// The loading-dialog listener shows a submitting message while the request runs; each
		// override calls super first so the base handling still happens.
		VolleyUtils.requestService(Request.Method.POST,
				SystemConst.getCompleteInfoUrl(),
				URL.getCompleteInfoParams(id, type, realName, sex),
				new LoadingDialogResultListenerImpl(mActivity, "正在提交数据") {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						System.out.println(response);
						ActLogin.LoginResultVo result = GsonUtil.deser(response,
								ActLogin.LoginResultVo.class);
						// A null parse result shows the generic service error. Result code 0 means
						// success, and any other code shows the server's message.
						if (result == null) {
							doToast(R.string.msg_wso_error);
						} else if (result.getResultCode() == 0) {
							doToast("信息提交成功");
							if (result.getList() != null
									&& result.getList().size() > 0) {
								User user = result.getList().get(0);
								if (user != null) {
									// The user is logged in and saved before the alias and chat
									// steps, which read getLoginUserId() and getLoginIMUserId().
									App.getInstance().login(user);
									SystemEnv.saveUser(user);
									// 以去掉"-"的用户ID作为推送别名
									String cidOfBind = getLoginUserId().replace(
											"-", "");
									// The alias is sent to the server only when bindAlias returns
									// true, together with the CID from SystemEnv; for example,
									// user id "ab-12-cd" gives alias "ab12cd".
									if (PushManager.getInstance().bindAlias(
											ActCompleteInfo.this, cidOfBind)) {
										Log.d("PushManager", "别名：" + cidOfBind);
										// 发送请求到服务器端绑定
										VolleyUtils
												.requestService(Request.Method.GET,
														"http://app.example:81/push/getui/bind",
														URL.getPushBindParams(
																getLoginUserId(),
																SystemEnv
																		.getCID(),
																cidOfBind, "1"),
														new ResultListenerImpl(
																ActCompleteInfo.this));
									}
									ProgressUtil.show(mActivity,
											"正在登录服务器", false);
									// Logs into the chat server with getLoginIMUserId() and
									// getLoginUserId(); the main screen opens only once this
									// returns.
									EMChatManager.getInstance().login(
											getLoginIMUserId(),
											getLoginUserId(), new EMCallBack() {

												@Override
												public void onSuccess() {
													ProgressUtil.hide();
													App.getInstance()
															.setUserName(
																	getLoginIMUserId());
													// The chat callbacks may arrive off the main thread,
													// so navigation is posted with runOnUiThread.
													runOnUiThread(new Runnable() {
														public void run() {
															transfer(ActMains.class);
															finish();
														}
													});

												}

												@Override
												public void onProgress(
														int progress,
														String status) {

												}

												@Override
												public void onError(int code,
														String message) {
													ProgressUtil.hide();
													// A chat login failure still opens the main screen;
													// the only difference is that App's user name is not
													// set.
													runOnUiThread(new Runnable() {
														public void run() {
															transfer(ActMains.class);
															finish();
														}
													});

												}
											});
								}
							}
						} else {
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
