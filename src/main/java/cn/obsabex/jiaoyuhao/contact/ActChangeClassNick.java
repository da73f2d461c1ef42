/*
 * Lets the user edit a class's display name. The screen opens with the name and class id passed in
 * the intent. The title bar's right button checks that the text is not empty and posts it to the
 * server. On a zero result code the activity returns RESULT_OK and closes, so the caller can
 * reload.
 */
package cn.obsabex.jiaoyuhao.contact;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.ClearEditText;

import com.android.volley.Request.Method;

public class ActChangeClassNick extends ActBase {

	private String classUuid;
	private ClearEditText etxtNick;

	@Override
	protected int getLayoutId() {
		return R.layout.change_class_nick;
	}

	@Override
	protected void initUI() {
		super.initUI();

		classUuid = getIntent().getStringExtra("classUuid");
		etxtNick = (ClearEditText) findViewById(R.id.etxt_class_nick);
		mTitleBar.mSetOnRightButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(getStringByUI(etxtNick))) {
					doToast("名称不能为空");
					return;
				}
				requestService();
			}
		});

		// A missing name extra becomes an empty string, so the field is never set to null.
		etxtNick.setText(getUnNullString(getIntent().getStringExtra("name"), ""));
		// Places the cursor after the preloaded name so typing appends to it.
		etxtNick.setSelection(etxtNick.getText().length());
	}

	/**
	 * 发送修改班级昵称请求
	 */
	private void requestService() {
		// The user id goes in the query string, while the class id and new name go in the POST
		// body.
		VolleyUtils.requestService(Method.POST, SystemConst.getUpdateClassShowNameUrl() + "?userId=" + getLoginUserId(),
				URL.updateShowNameParams(classUuid, getStringByUI(etxtNick)), new LoadingDialogResultListenerImpl(mActivity, "正在提交数据") {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultVo<?> vo = GsonUtil.deser(response, ResultVo.class);

						if (vo == null) {
							doToast(R.string.msg_wso_error);
						} else {
							// Only result code 0 counts as success; any other code shows the
							// server's message and leaves the screen open for another try.
							if (vo.getResultCode() == 0) {
								doToast("更新成功");
								setResult(Activity.RESULT_OK);
								finish();
							} else {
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
