/*
 * Sends a friend request to the User passed in the "user" extra. The target group starts as
 * IMUserGroupDao.getMustGroup. Tapping the group row launches ActContactFriendGroupSelect with
 * request code 1000, and its result replaces imUserGroup. doSend posts the group id, the user id,
 * an optional name and the message. On success it shows a toast and finishes.
 */
package cn.obsabex.jiaoyuhao.contact;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;

import cn.obsabex.entity.IMUserGroup;
import cn.obsabex.entity.User;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.jiaoyuhao.db.IMUserGroupDao;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;

public class ActContactFriendValidation extends ActBase implements OnClickListener {
	private Button btnSend;
	private ImageButton ibBack;// 返回按钮

	private LinearLayout llGroupSelect;
	private TextView txtGroupName;

	private EditText etxt_msg;
	private EditText etxt_friendname;

	private IMUserGroup imUserGroup;
	private User user;

	@Override
	protected int getLayoutId() {
		return R.layout.cf_friend_validation;
	}

	@Override
	protected void initUI() {
		super.initUI();
		// doSend calls user.getId() without a null check, so whoever starts this activity must
		// supply "user".
		user = (User) getIntent().getSerializableExtra("user");
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
		ibBack = (ImageButton) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);
		llGroupSelect = (LinearLayout) findViewById(R.id.ll_group_select);
		llGroupSelect.setOnClickListener(this);

		txtGroupName = (TextView) findViewById(R.id.txt_group_name);
		etxt_msg = (EditText) findViewById(R.id.etxt_msg);
		etxt_friendname = (EditText) findViewById(R.id.etxt_friendname);

		// Without a default group, the label keeps its layout text and imUserGroup stays null
		// until the user picks one.
		imUserGroup = IMUserGroupDao.getMustGroup();
		if (imUserGroup != null) {
			txtGroupName.setText(imUserGroup.getName());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The 1000 must match the request code passed to startActivityForResult below. A cancelled
		// pick leaves the current group unchanged.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			imUserGroup = (IMUserGroup) data.getSerializableExtra("result");
			txtGroupName.setText(imUserGroup.getName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_send:
			doSend();
			break;
		case R.id.ll_group_select:
			Intent intent = new Intent();
			intent.setClass(this, ActContactFriendGroupSelect.class);
			startActivityForResult(intent, 1000);
			break;
		default:
			break;
		}
	}

	private void doSend() {
		String groupId = null;
		// With no group chosen, an empty id is sent instead of null.
		if (imUserGroup == null) {
			groupId = "";
		} else {
			groupId = imUserGroup.getId();
		}
		String friendName = etxt_friendname.getText().toString().trim();
		// A blank or whitespace-only name becomes null rather than "". Otherwise the trimmed text
		// is read again, which gives the same value.
		if (TextUtils.isEmpty(friendName)) {
			friendName = null;
		} else {
			friendName = etxt_friendname.getText().toString().trim();
		}
		VolleyUtils.requestService(Request.Method.POST, SystemConst.getAddFriendUrl(),
				URL.getAddFriendParams(groupId, user.getId(), friendName,
				etxt_msg.getText().toString().trim()), new LoadingDialogResultListenerImpl(this, "正在发送请求") {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						// After success the screen finishes without setting a result, so the
						// caller gets only the usual cancelled result.
						ActContactFriendValidation.doToast("请求已发送");
						finish();
					}
				});
	}
}
