/*
 * Edits the remark name of the IM user passed in the "user" extra. That extra must be non-null,
 * because its current remark fills the field at start. The title bar's right button refuses empty
 * input; otherwise it posts the trimmed text with the user's id. Only when the server returns
 * result code 0 is the remark written to the local IMUser record and the screen closed with
 * RESULT_OK. A failure leaves both unchanged and the screen open.
 */
package cn.obsabex.jiaoyuhao.contact;

import android.text.TextUtils;
import android.view.View;

import cn.obsabex.entity.IMUser;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.jiaoyuhao.db.IMUserDao;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.ClearEditText;

import com.android.volley.Request;

/**
 * 备注
 * 
 *
 */
public class ActRemark extends ActBase {
	private ClearEditText etxtNick;
	private IMUser imUser;

	@Override
	protected int getLayoutId() {
		return R.layout.cf_remark;
	}

	@Override
	protected void initUI() {
		super.initUI();
		imUser = (IMUser)getIntent().getSerializableExtra("user");
		etxtNick = (ClearEditText) findViewById(R.id.etxt_class_nick);
		mTitleBar.mSetOnRightButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(getStringByUI(etxtNick))) {
					doToast("备注不能为空");
				} else {
					requestService();
				}
			}
		});
		etxtNick.setText(getUnNullString(imUser.getFriendName(), ""));
	}

	private void requestService() {
		// Captured as final so the callback saves exactly the text that was sent, even if the
		// field changes while the request runs.
		final String friendName = etxtNick.getText().toString().trim();
		VolleyUtils.requestService(Request.Method.POST, SystemConst.getRemarkUrl(), URL.getRemarkParams(imUser.getId(), friendName),
				new LoadingDialogResultListenerImpl(mActivity, "正在提交数据") {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultVo vo = GsonUtil.deser(response, ResultVo.class);
						if (vo == null) {
							doToast(R.string.msg_wso_error);
						} else if (vo.getResultCode() == 0) {
							imUser.setFriendName(friendName);
							IMUserDao.upDate(imUser);
							doToast("保存成功");
							ActRemark.this.setResult(RESULT_OK);
							ActRemark.this.finish();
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
