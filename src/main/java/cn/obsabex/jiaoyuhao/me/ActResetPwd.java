/*
 * Takes a new password typed twice and submits it as a password reset for the user id passed in
 * the starting intent. The title bar's right button runs the checks and only then calls resetPwd,
 * which posts through a loading-dialog listener. On success it closes the two earlier screens of
 * the recovery flow, if they are still open, and then itself.
 */
package cn.obsabex.jiaoyuhao.me;

import android.text.TextUtils;
import android.view.View;

import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.ClearEditText;

import com.android.volley.Request;

/**
 * 重置密码
 */
public class ActResetPwd extends ActBase {

	private ClearEditText etxtNew;
	private ClearEditText etxtConfirm;

	@Override
	protected int getLayoutId() {
		return R.layout.reset_pwd;
	}

	@Override
	protected void initUI() {
		super.initUI();
		etxtNew = (ClearEditText) findViewById(R.id.etxt_new);
		etxtConfirm = (ClearEditText) findViewById(R.id.etxt_confirm);
		mTitleBar.mSetOnRightButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: new empty, confirm empty, then mismatch. Only the first one
				// that fails is toasted.
				if (TextUtils.isEmpty(getStringByUI(etxtNew))) {
					doToast("新密码不能为空");
				} else if (TextUtils.isEmpty(getStringByUI(etxtConfirm))) {
					doToast("确认密码不能为空");
				} else if (!getStringByUI(etxtNew).equals(
						getStringByUI(etxtConfirm))) {
					doToast("两次输入的密码不一致");
				} else {
					resetPwd();
				}
			}
		});

	}

	private void resetPwd() {
		// The user id comes from the "userId" intent extra and goes into the query string. The
		// confirm field is sent as the password, and it equals the new field once validation has
		// passed.
		VolleyUtils.requestService(
				Request.Method.POST,
				"http://www.app-server.example:81/user/find/password?userId="
						+ getIntent().getStringExtra("userId")
						+ "&version=1.0.0",
				URL.getResetPwdParams(getStringByUI(etxtConfirm)),
				new LoadingDialogResultListenerImpl(this, "正在提交数据") {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						System.out.println(response);
						ResultVo<?> vo = GsonUtil
								.deser(response, ResultVo.class);
						if (vo == null) {
							doToast(R.string.msg_wso_error);
						} else if (vo.getResultCode() == 0) {
							doToast("密码重置成功");
							// The static INSTANCE references may be null if those screens are
							// already gone, hence the checks before finish.
							if (ActFindPwdInputCode.INSTANCE != null) {
								ActFindPwdInputCode.INSTANCE.finish();
							}
							if (ActFindPwd.INSTANCE != null) {
								ActFindPwd.INSTANCE.finish();
							}
							finish();
						} else {
							doToast(vo.getResultMsg());
						}
					}

					@Override
					public void onError() {
						super.onError();
					}
				});
	}

}
