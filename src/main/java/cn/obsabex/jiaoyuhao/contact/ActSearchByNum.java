/*
 * Finds a person on the server by edu number or phone number and opens ActContactFriendDetail
 * for the user found, with the user's id as "key".
 */
package cn.obsabex.jiaoyuhao.contact;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.obsabex.entity.User;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.vo.LoginResultVo;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.ClearEditText;

import com.android.volley.Request;

/**
 * 按教育号查找好友
 */
public class ActSearchByNum extends ActBase implements View.OnClickListener {
	private ClearEditText etxtNum;
	private Button btnSearch;

	@Override
	protected int getLayoutId() {
		return R.layout.cf_search_by_num;
	}

	@Override
	protected void initUI() {
		super.initUI();
		etxtNum = (ClearEditText) findViewById(R.id.etxt_num);
		btnSearch = (Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			// The input is trimmed, so text of only spaces counts as empty and gets the prompt
			// toast instead of a request.
			String num = getStringByUI(etxtNum).trim();
			if (TextUtils.isEmpty(num)) {
				doToast("请输入教育号或手机号");
			} else {
				findUser(num);
			}
			break;
		default:
			break;
		}
	}

	private void findUser(String num) {
		// This is the same find-by-id request ActContactFriendDetail makes, with the typed number
		// as the search term, run under a loading listener with the text 正在查找.
		VolleyUtils.requestService(Request.Method.GET, SystemConst.getFindUserByIdUrl(), URL.getFindUserByIdParams(num),
				new LoadingDialogResultListenerImpl(mActivity, "正在查找") {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						LoginResultVo vo = GsonUtil.deser(response, LoginResultVo.class);
						if (vo == null) {
							doToast(R.string.msg_wso_error);
						} else if (vo.getResultCode() == 0) {
							if (vo.getList() != null && vo.getList().size() > 0 && vo.getList().get(0) != null) {
								User user = vo.getList().get(0);
								// Only the first user in the answer is opened. It is passed by its
								// id rather than by the typed number, so the detail screen's
								// IMUserDao lookup by friend id can match a stored friend and show
								// it before its own server request returns.
								transfer(ActContactFriendDetail.class, user.getId(), "key");
							} else {
								doToast("该用户不存在");
							}
						} else {
							doToast(vo.getResultMsg());
						}
					}
				});
	}
}
