/*
 * One person's details. "key" is a user id, friend id, edu number or phone number; the stored
 * friend (IMUserDao) with that friend id is shown at once, then the person is looked up on the
 * server. Optional extras: "type" "1" from the phone book with "num" and "name" of the contact,
 * "2" for a friend request received and not yet answered, with its id in "reqId"; "3" a teacher
 * from the attendance list. A stored friend can be given a remark (ActRemark); anyone else can be
 * added (ActContactFriendValidation), or, for type 2, accepted or refused, with a remark name from
 * ActRemark2 sent along. The title bar's right button reports the person (ActContactFriendReport).
 */
package cn.obsabex.jiaoyuhao.contact;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsabex.entity.IMUser;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.entity.User;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.jiaoyuhao.db.IMUserDao;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ImageLoaderUtil;
import cn.obsabex.vo.LoginResultVo;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 好友详细资料
 */
public class ActContactFriendDetail extends ActBase implements View.OnClickListener {
	/**
	 * Request codes that onActivityResult uses to tell a return from ActRemark (editing a stored
	 * friend's remark) from a return from ActRemark2 (choosing the remark name to send when
	 * accepting); they only need to differ from each other.
	 */
	private static final int REQUEST_REMARK = 1;
	private static final int REQUEST_REMARK2 = 2;

	private ImageView ivPhoto;
	private TextView txtName;
	private TextView txtNickName;
	private TextView txtEduNo;
	private TextView txtSignature;
	private LinearLayout llRemark;
	private TextView txtRemark;
	private LinearLayout llContact;
	private TextView txtContact;
	private Button btnAdd;
	private Button btnRemark;
	private Button btnAccept;
	private Button btnRefuse;

	/**
	 * These extras are read once in initUI. key is used twice: first as a friend id for
	 * IMUserDao.getIMUser, then as the search term for findUser. type and reqId stay null when not
	 * given, and refreshActions treats that as the plain add case.
	 */
	private String key;
	private String type;
	private String reqId;
	/** 服务器返回的用户，查到之前为 null */
	private User user;
	/** 本地好友，不是好友时为 null */
	private IMUser imUser;
	/** 接受请求时给对方的备注名 */
	private String remark;

	@Override
	protected int getLayoutId() {
		return R.layout.cf_friend_detail;
	}

	@Override
	protected void initUI() {
		super.initUI();
		key = getIntent().getStringExtra("key");
		type = getIntent().getStringExtra("type");
		reqId = getIntent().getStringExtra("reqId");

		ivPhoto = (ImageView) findViewById(R.id.iv_photo);
		txtName = (TextView) findViewById(R.id.txt_name);
		txtNickName = (TextView) findViewById(R.id.txt_nick_name);
		txtEduNo = (TextView) findViewById(R.id.txt_edu_no);
		txtSignature = (TextView) findViewById(R.id.txt_signature);
		llRemark = (LinearLayout) findViewById(R.id.ll_remark);
		txtRemark = (TextView) findViewById(R.id.txt_remark);
		llContact = (LinearLayout) findViewById(R.id.ll_contact);
		txtContact = (TextView) findViewById(R.id.txt_contact);
		btnAdd = (Button) findViewById(R.id.btn_add);
		btnRemark = (Button) findViewById(R.id.btn_remark);
		btnAccept = (Button) findViewById(R.id.btn_accept);
		btnRefuse = (Button) findViewById(R.id.btn_refuse);
		btnAdd.setOnClickListener(this);
		btnRemark.setOnClickListener(this);
		btnAccept.setOnClickListener(this);
		btnRefuse.setOnClickListener(this);
		llRemark.setOnClickListener(this);
		// The report screen is opened with no extras, so it gets neither key nor user from here.
		mTitleBar.mSetOnRightButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				transfer(ActContactFriendReport.class);
			}
		});

		// 手机通讯录中的姓名和号码
		if ("1".equals(type)) {
			// Only type 1 shows the contact row. A missing name or num becomes an empty string, so
			// a contact with only a number shows as two spaces followed by the number.
			llContact.setVisibility(View.VISIBLE);
			txtContact.setText(getUnNullString(getIntent().getStringExtra("name"), "") + "  "
					+ getUnNullString(getIntent().getStringExtra("num"), ""));
		}

		// The stored friend is looked up before the network call so its photo, nickname, edu
		// number and signature appear at once. A key that is not a stored friend id leaves imUser
		// null and those fields blank until showUser fills them.
		if (key != null) {
			imUser = IMUserDao.getIMUser(key);
		}
		if (imUser != null) {
			ImageLoader.getInstance().displayImage(imUser.getProfileImageUrl(), ivPhoto,
					ImageLoaderUtil.getOption(R.drawable.defalt_header));
			txtNickName.setText(getUnNullString(imUser.getNickName(), ""));
			txtEduNo.setText(getUnNullString(imUser.getFriendEduId(), ""));
			txtSignature.setText(getUnNullString(imUser.getSignature(), ""));
		}
		// Actions are set from local data first: the remark for a stored friend, otherwise
		// nothing, because user is still null. They are set again when findUser's answer arrives.
		refreshActions();
		findUser();
	}

	private void findUser() {
		// The request is asynchronous. Only result code 0 with a non-null first list entry reaches
		// showUser. An unparsable body, a server message or an empty list each end in a toast and
		// leave the local data on screen.
		VolleyUtils.requestService(Request.Method.GET, SystemConst.getFindUserByIdUrl(), URL.getFindUserByIdParams(key),
				new ResultListenerImpl(this) {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						LoginResultVo vo = GsonUtil.deser(response, LoginResultVo.class);
						if (vo == null) {
							doToast(R.string.msg_wso_error);
						} else if (vo.getResultCode() == 0) {
							if (vo.getList() != null && vo.getList().size() > 0 && vo.getList().get(0) != null) {
								showUser(vo.getList().get(0));
							} else {
								doToast("该用户不存在");
							}
						} else {
							doToast(vo.getResultMsg());
						}
					}
				});
	}

	private void showUser(User u) {
		user = u;
		ImageLoader.getInstance().displayImage(user.getProfileImageUrl(), ivPhoto,
				ImageLoaderUtil.getOption(R.drawable.defalt_header));
		txtName.setText(getUnNullString(user.getRealName(), ""));
		txtNickName.setText(getUnNullString(user.getNickName(), ""));
		txtEduNo.setText(getUnNullString(user.getEduId(), ""));
		txtSignature.setText(getUnNullString(user.getSignature(), ""));
		// The friend record is looked up again by the server's user id, because key may have been
		// an edu or phone number that IMUserDao could not match. A null id makes imUser null, so
		// refreshActions offers add or accept instead of remark.
		imUser = user.getId() == null ? null : IMUserDao.getIMUser(user.getId());
		refreshActions();
	}

	/** 好友: 备注；好友请求: 接受/拒绝；其他人: 添加（自己除外） */
	private void refreshActions() {
		// Everything is hidden first so each call shows exactly one action set. imUser is checked
		// before type, so a type 2 request from someone already stored as a friend shows the
		// remark button, not accept and refuse.
		llRemark.setVisibility(View.GONE);
		btnRemark.setVisibility(View.GONE);
		btnAdd.setVisibility(View.GONE);
		btnAccept.setVisibility(View.GONE);
		btnRefuse.setVisibility(View.GONE);
		if (imUser != null) {
			llRemark.setVisibility(View.VISIBLE);
			txtRemark.setText(getUnNullString(imUser.getFriendName(), ""));
			btnRemark.setVisibility(View.VISIBLE);
		} else if (user != null && !getLoginUserId().equals(user.getId())) {
			if ("2".equals(type)) {
				llRemark.setVisibility(View.VISIBLE);
				// For a pending request the remark row shows the name picked in ActRemark2, empty
				// until one is chosen; this is the remark that answerRequest sends with an accept.
				txtRemark.setText(getUnNullString(remark, ""));
				btnAccept.setVisibility(View.VISIBLE);
				btnRefuse.setVisibility(View.VISIBLE);
			} else {
				btnAdd.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			// user is non-null here because btnAdd only becomes visible after showUser has set it.
			transfer(ActContactFriendValidation.class, user, "user");
			break;
		case R.id.btn_remark:
			// The stored IMUser goes to ActRemark; on RESULT_OK, onActivityResult reloads it from
			// the database to show the new remark.
			transfer(ActRemark.class, imUser, "user", REQUEST_REMARK);
			break;
		case R.id.ll_remark:
			// The remark row is also visible for stored friends, but tapping it picks a remark
			// name only for a pending request (accept button shown). The current choice is passed
			// as nick.
			if (btnAccept.getVisibility() == View.VISIBLE) {
				Intent intent = new Intent(this, ActRemark2.class);
				intent.putExtra("nick", remark);
				startActivityForResult(intent, REQUEST_REMARK2);
			}
			break;
		case R.id.btn_accept:
			answerRequest(true);
			break;
		case R.id.btn_refuse:
			answerRequest(false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_REMARK && resultCode == RESULT_OK && imUser != null) {
			// The record is re-read by friend id so the row shows what is now stored; the returned
			// Intent is not read for this request.
			imUser = IMUserDao.getIMUser(imUser.getFriendId());
			refreshActions();
		} else if (requestCode == REQUEST_REMARK2 && resultCode == RESULT_OK) {
			// The name is kept in remark so answerRequest sends it with an accept and a later
			// refreshActions keeps showing it.
			remark = data.getStringExtra("nick");
			txtRemark.setText(remark);
		}
	}

	/** 同意或拒绝好友请求 reqId，成功后关闭 */
	private void answerRequest(final boolean agree) {
		// An accept sends reqId, the person's id and the chosen remark (null if none was chosen)
		// to the agree URL. A refuse sends only reqId and the id. user is non-null because both
		// buttons appear only after showUser.
		String url;
		String params;
		if (agree) {
			url = SystemConst.getAddFriendAgreeUrl();
			params = URL.getAddFriendAgreeParams(reqId, user.getId(), null, remark);
		} else {
			url = SystemConst.getAddFriendRefuseUrl();
			params = URL.getAddFriendRefuseParams(reqId, user.getId());
		}
		VolleyUtils.requestService(Request.Method.POST, url, params, new LoadingDialogResultListenerImpl(mActivity, "正在提交") {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				ResultVo<?> vo = GsonUtil.deser(response, ResultVo.class);
				if (vo == null) {
					doToast(R.string.msg_wso_error);
				} else if (vo.getResultCode() == 0) {
					// Only success closes the screen; any other outcome leaves it open so the
					// answer can be tried again.
					doToast(agree ? "已添加" : "已拒绝");
					finish();
				} else {
					doToast(vo.getResultMsg());
				}
			}
		});
	}
}
