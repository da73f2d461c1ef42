/*
 * Shows one class's details and acts on them. It loads the class record from the server, fills the
 * header, member avatars and message setting, and shows or hides sections by the user's role value
 * in that class. The loaded record is kept in classList and reused by the click handlers, which
 * pass it or its fields to child screens, change the message-remind setting, or send an exit
 * request. Data is reloaded on resume, when a child started with request code 0 returns RESULT_OK,
 * and when an ACTION_REFRESH_CLASS broadcast arrives. The receiver registered in initUI is
 * unregistered in onDestroy.
 */
package cn.obsabex.jiaoyuhao.contact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsabex.entity.ClassImage;
import cn.obsabex.entity.ClassList;
import cn.obsabex.entity.PushMessage;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.entity.User;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.DateUtil;
import cn.obsabex.util.DialogUtil;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ImageLoaderUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.ActionSheetDialog;

import com.android.volley.Request.Method;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 班级详情界面
 */
public class ActClassData extends ActBase implements View.OnClickListener {

	/**
	 * The last record returned by the class-info request; it stays null until a successful load,
	 * which is why most click branches check it first.
	 */
	private ClassList classList;
	private String classUuid;

	private LinearLayout layoutMain;
	private LinearLayout layoutPhoto;
	private LinearLayout layoutCreater;
	private LinearLayout layoutCustom;
	private LinearLayout layoutEditClass;
	private ImageView ivline1;
	private ImageView ivPhoto2;
	private TextView txtPersonCount;
	private TextView txtGraduationTime;
	private TextView txtSchool;
	private TextView txtSignture;
	private Button btnExit;
	private LinearLayout layoutMsgSetting;
	/**
	 * The last option picked in the message-setting sheet (1, 2 or 3); the success callback of
	 * messageRemind reads it to relabel txtMsgSetting.
	 */
	private int remindType = 1;
	private TextView txtMsgSetting;
	private LinearLayout layoutAll;

	@Override
	protected int getLayoutId() {
		return R.layout.cf_class_data;
	}

	@Override
	protected void initUI() {
		super.initUI();
		classUuid = getIntent().getStringExtra("classUuid");

		ivline1 = (ImageView) findViewById(R.id.iv_line1);
		ivPhoto2 = (ImageView) findViewById(R.id.iv_photo2);
		txtPersonCount = (TextView) findViewById(R.id.txt_person_count);
		txtGraduationTime = (TextView) findViewById(R.id.txt_graduation_time);
		txtSchool = (TextView) findViewById(R.id.txt_school);
		txtSignture = (TextView) findViewById(R.id.txt_signture);
		txtName = (TextView) findViewById(R.id.txt_name);
		txtClassName = (TextView) findViewById(R.id.txt_class_name);
		txtClassNo = (TextView) findViewById(R.id.txt_class_no);
		layoutMain = (LinearLayout) findViewById(R.id.layout_main);
		layoutPhoto = (LinearLayout) findViewById(R.id.layout_photo);
		layoutPhoto.setOnClickListener(this);
		layoutEditClass = (LinearLayout) findViewById(R.id.layout_edit_class);
		layoutCreater = (LinearLayout) findViewById(R.id.layout_creater);
		layoutCustom = (LinearLayout) findViewById(R.id.layout_custom);
		layoutEditClass.setOnClickListener(this);

		btnExit = (Button) findViewById(R.id.btn_exit);
		btnExit.setOnClickListener(this);

		layoutMsgSetting = (LinearLayout) findViewById(R.id.layout_msg_setting);
		layoutMsgSetting.setOnClickListener(this);
		txtMsgSetting = (TextView) findViewById(R.id.txt_msg_setting);

		LinearLayout layoutChangeName = (LinearLayout) findViewById(R.id.layout_change_name);
		layoutChangeName.setOnClickListener(this);

		LinearLayout layoutQcode = (LinearLayout) findViewById(R.id.layout_qcode);
		layoutQcode.setOnClickListener(this);

		layoutAll = (LinearLayout) findViewById(R.id.layout_look_all);
		layoutAll.setOnClickListener(this);

		LinearLayout layoutSetTeacher = (LinearLayout) findViewById(R.id.layout_set_teacher);
		layoutSetTeacher.setOnClickListener(this);

		LinearLayout layoutSetManager = (LinearLayout) findViewById(R.id.layout_set_manager);
		layoutSetManager.setOnClickListener(this);

		ImageView btnAdd = (ImageView) findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(this);

		// Loads data as soon as the views are bound; the receiver below lets other screens ask for
		// a reload by broadcasting ACTION_REFRESH_CLASS.
		requestService();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.setPriority(200);
		intentFilter.addAction("ACTION_REFRESH_CLASS");
		refreshReceiver = new RefreshReceiver();
		registerReceiver(refreshReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_change_name:
			Intent intent = new Intent(this, ActChangeClassNick.class);
			intent.putExtra("name", getStringByUI(txtName));
			intent.putExtra("classUuid", classUuid);
			// Request code 0 is shared with the teacher and manager screens; onActivityResult
			// reloads for any of them on RESULT_OK, for example after ActChangeClassNick saves a
			// new name.
			startActivityForResult(intent, 0);
			break;
		case R.id.layout_look_all:
			if (classList == null) {
				doToast("信息不存在");
				return;
			}

			Intent memberIntent = new Intent(this, ActPersonList.class);
			memberIntent.putExtra("classUuid", getUnNullString(classList.getClassUuid(), ""));
			// The role extra is 0 here and 2 for the teacher and manager screens, while userRole
			// carries the logged-in user's role from the record.
			memberIntent.putExtra("role", 0);
			memberIntent.putExtra("userRole", classList.getRole());// 登陆用户在此班级拥有的角色
			memberIntent.putExtra("classList", classList); // 班级相关信息
			startActivity(memberIntent);
			break;
		case R.id.layout_photo:
			// Tapping the avatar strip behaves exactly like the view-all row, including its null
			// check.
			layoutAll.performClick();
			break;
		case R.id.btn_add:
			transfer(ActSelectGroup.class, classList, "classList");
			break;
		case R.id.layout_edit_class:
			transfer(ActEditClass.class, classList, "classList");
			break;
		case R.id.layout_set_teacher:
			if (classList == null) {
				doToast("信息不存在");
				return;
			}
			Intent teacherIntent = new Intent(this, ActSetManager.class);
			teacherIntent.putExtra("classUuid", getUnNullString(classList.getClassUuid(), ""));
			teacherIntent.putExtra("role", 2);
			teacherIntent.putExtra("userRole", classList.getRole());
			startActivityForResult(teacherIntent, 0);
			break;
		case R.id.layout_set_manager:
			if (classList == null) {
				doToast("信息不存在");
				return;
			}
			Intent managerIntent = new Intent(this, ActManagerList.class);
			managerIntent.putExtra("classUuid", getUnNullString(classList.getClassUuid(), ""));
			managerIntent.putExtra("role", 2);
			managerIntent.putExtra("showName", classList.getShowName());
			managerIntent.putExtra("userRole", classList.getRole());
			startActivityForResult(managerIntent, 0);
			break;
		case R.id.layout_qcode:
			if (classList == null || TextUtils.isEmpty(classUuid)) {
				doToast("信息不存在");
				return;
			}
			Intent codeIntent = new Intent(this, ActORCode.class);
			codeIntent.putExtra("name", getUnNullString(classList.getClassName(), ""));
			codeIntent.putExtra("url", getUnNullString(classList.getPath(), ""));
			codeIntent.putExtra("classUuid", getUnNullString(classUuid, ""));
			// The class number is the school id followed by the class id, so school "12" and class
			// "34" give "1234", matching the header text.
			codeIntent.putExtra("classNo", getUnNullString(classList.getSchoolId(), "") + getUnNullString(classList.getClassId(), ""));
			startActivity(codeIntent);
			break;
		case R.id.layout_msg_setting:
			ActionSheetDialog dialog = new ActionSheetDialog(this);
			dialog.builder();
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);

			dialog.addSheetItem("接收消息并提醒", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					// Each sheet item stores its value in remindType before the request, so the
					// success callback can show the matching label.
					remindType = 1;
					messageRemind(remindType);
				}
			});
			dialog.addSheetItem("接收消息但不提醒", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					remindType = 2;
					messageRemind(remindType);
				}
			});
			dialog.addSheetItem("屏蔽消息", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					remindType = 3;
					messageRemind(remindType);
				}
			});
			dialog.show();
			break;
		case R.id.btn_exit:
			if (classList == null) {
				doToast("信息不存在");
				return;
			}

			// Role 3 is refused with a toast; only roles 1 and 2 reach the confirmation dialog,
			// and any other role value does nothing.
			if (classList.getRole() == 3) {
				doToast("您还没有设置其他人为班主任，不能退出班级哦！");
				return;
			}

			if (classList.getRole() == 1 || classList.getRole() == 2) {
				DialogUtil.confirmIosDialog(mActivity, "系统提示", "您确定要退出该班级吗？", "确定", "取消", new DialogUtil.DialogSelectListener() {
					@Override
					public void yes(String editTextContent) {
						exitClassRequest();
					}

					@Override
					public void onDismiss() {
					}

					@Override
					public void no() {
					}
				});
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 triggers a reload, and only when the child reports RESULT_OK; a
		// cancelled child leaves the current data as shown.
		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				requestService();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取班级详情
	 */
	private void requestService() {
		// A GET with the logged-in user id and classUuid; the response is parsed as ClassDetail,
		// so its list holds ClassList items.
		VolleyUtils.requestService(Method.GET, SystemConst.getClassInfoUrl(), URL.getClassInfoParams(getLoginUserId(), classUuid),
				new LoadingDialogResultListenerImpl(mActivity, "正在加载数据") {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ClassDetail vo = GsonUtil.deser(response, ClassDetail.class);

						if (vo == null) {
							doToast(R.string.msg_wso_error);
						} else {
							if (vo.getResultCode() == 0) {
								// Only the first list entry is used; an empty or missing list
								// leaves the screen and classList unchanged, with no message.
								if (vo.getList() != null && vo.getList().size() > 0) {
									ClassList cl = vo.getList().get(0);
									if (cl != null) {
										classList = cl;
										ImageLoader.getInstance().displayImage(cl.getPath(), ivPhoto2, ImageLoaderUtil.getOption(R.drawable.defalt_header_group));
										txtClassName.setText(getUnNullString(cl.getClassName(), ""));
										txtName.setText(getUnNullString(cl.getShowName(), ""));
										txtClassNo.setText("班号：" + getUnNullString(cl.getSchoolId(), "") + getUnNullString(cl.getClassId(), ""));
										// Visibility is set per role value. Role 1 shows the
										// custom section and fills in the graduation date,
										// declaration and school. Roles 2 and 3 show the edit row,
										// and 3 also shows the creator row and hides the divider.
										// Other values leave the layout as it was.
										if (cl.getRole() == 1) {
											ivline1.setVisibility(View.VISIBLE);
											layoutEditClass.setVisibility(View.GONE);
											layoutCreater.setVisibility(View.GONE);
											layoutCustom.setVisibility(View.VISIBLE);
											txtGraduationTime.setText(DateUtil.getCommonFormatDate(getUnNullString(cl.getGraduationTime(), ""), "yyyy年MM月dd日"));
											txtSignture.setText(getUnNullString(cl.getDeclaretion(), ""));
											txtSchool.setText(getUnNullString(cl.getSchoolName(), ""));
										}
										if (cl.getRole() == 2) {
											ivline1.setVisibility(View.VISIBLE);
											layoutEditClass.setVisibility(View.VISIBLE);
											layoutCreater.setVisibility(View.GONE);
											layoutCustom.setVisibility(View.GONE);
										}
										if (cl.getRole() == 3) {
											ivline1.setVisibility(View.GONE);
											layoutEditClass.setVisibility(View.VISIBLE);
											layoutCreater.setVisibility(View.VISIBLE);
											layoutCustom.setVisibility(View.GONE);
										}
										txtPersonCount.setText(cl.getCount() + "人");
										layoutMain.setVisibility(View.VISIBLE);

										// Clearing first stops avatars from piling up, since this
										// runs on every reload.
										layoutPhoto.removeAllViews();
										for (ClassImage image : classList.getImageList()) {
											View view = getLayoutInflater().inflate(R.layout.class_user, null);
											ImageView iv = (ImageView) view.findViewById(R.id.iv_person);
											ImageLoader.getInstance().displayImage(image.getPath(), iv, ImageLoaderUtil.getOption(R.drawable.defalt_header));
											layoutPhoto.addView(view);
										}

										// The labels match the three sheet options; an unknown
										// value keeps whatever text was already there.
										switch (cl.getClazzmesconf()) {
										case 1:
											txtMsgSetting.setText("接收消息并提醒");
											break;
										case 2:
											txtMsgSetting.setText("接收消息但不提醒");
											break;
										case 3:
											txtMsgSetting.setText("屏蔽消息");
											break;
										default:
											break;
										}
									}
								}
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

	/**
	 * A concrete subclass gives Gson the ResultVo type argument, ClassList, so list items
	 * deserialize as ClassList rather than generic maps.
	 */
	class ClassDetail extends ResultVo<ClassList> {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * 退出班级请求
	 */
	private void exitClassRequest() {
		User user = getLoginUser();
		// Without a logged-in user, no request is sent and nothing is shown.
		if (user != null) {
			try {
				// The show name (empty when the record has none) is URL-encoded as UTF-8 and
				// appended with '&' rather than '?'; the other class fields and their role go in the
				// POST body.
				VolleyUtils.requestService(Method.POST, SystemConst.getExitClassRequestUrl() + "&userName=" + URLEncoder.encode(getUnNullString(classList.getShowName(), ""), "UTF-8"),
						URL.getExitClassRequestParams(classList.getClassUuid(), classList.getClassName(), classList.getClassId(), classList.getSchoolId(),
								classList.getSchoolName(), PushMessage.PUSH_EXIT_CLASS, classList.getPath(), classList.getRole()), new LoadingDialogResultListenerImpl(mActivity, "正在发送退班申请") {

							@Override
							public void onSuccess(String response) {
								super.onSuccess(response);
								ResultVo<?> vo = GsonUtil.deser(response, ResultVo.class);
								if (vo == null) {
									doToast(R.string.msg_wso_error);
								} else {
									// Success only means the request was sent; classList and the
									// screen are not changed here.
									if (vo.getResultCode() == 0) {
										doToast("退班申请已发送，请等待处理");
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
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 班级消息提醒设置
	 */
	private void messageRemind(int type) {
		// Posts the chosen type with classUuid; the label changes only after a zero result code,
		// so a failed save keeps the old label.
		VolleyUtils.requestService(Method.POST, SystemConst.getMessageRemindUrl(), URL.getMessageRemindParams(classUuid, type), new LoadingDialogResultListenerImpl(mActivity,
				"正在保存消息设置") {

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				ResultVo<?> vo = GsonUtil.deser(response, ResultVo.class);
				if (vo == null) {
					doToast(R.string.msg_wso_error);
				} else {
					if (vo.getResultCode() == 0) {
						doToast("设置成功");
						switch (remindType) {
						case 1:
							txtMsgSetting.setText("接收消息并提醒");
							break;
						case 2:
							txtMsgSetting.setText("接收消息但不提醒");
							break;
						case 3:
							txtMsgSetting.setText("屏蔽消息");
							break;
						default:
							break;
						}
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

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the screen returns to the foreground, so changes made in screens
		// opened with plain startActivity also appear.
		requestService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initUI; without it the receiver would outlive the
		// activity.
		unregisterReceiver(refreshReceiver);
	}

	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Other actions are ignored, though the filter only admits this one.
			if ("ACTION_REFRESH_CLASS".equals(action)) {
				requestService();
			}
		}
	}

	private RefreshReceiver refreshReceiver;
	private TextView txtName;
	private TextView txtClassName;
	private TextView txtClassNo;

}
