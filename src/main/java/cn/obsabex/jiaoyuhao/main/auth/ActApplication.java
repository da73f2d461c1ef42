/*
 * Runs a form for submitting an application to chosen approvers. The user picks an applicant and
 * up to five approvers through ActSelectGroup, a category from a four-item dialog, start and end
 * times from a picker, a description, and optional attachments. Picker results come back through
 * onActivityResult. It fills the labels and the id fields sendId, userIds and receivers, and
 * merges attachment paths into allPathList without duplicates. Pressing apply disables the button,
 * validates the fields in order, reformats both times and calls application, which posts with an
 * empty file id, or, with attachments listed, addFile, which uploads the path list and, once all
 * uploads succeed, posts the same stored fields with the joined file ids.
 */
package cn.obsabex.jiaoyuhao.main.auth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.Application;
import cn.obsabex.entity.IMUser;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.fileupload.UpLoadEntity;
import cn.obsabex.fileupload.UpLoadFileUtil;
import cn.obsabex.fileupload.UpLoadFileUtil.UpLoadFileListener;
import cn.obsabex.fileupload.UpLoadResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.jiaoyuhao.contact.ActSelectGroup;
import cn.obsabex.util.DateUtil;
import cn.obsabex.util.DialogUtil;
import cn.obsabex.util.DialogUtil.SelectDateAndTimeListener;
import cn.obsabex.util.FileUtil;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ImageLoaderUtil;
import cn.obsabex.util.ImageUtil;
import cn.obsabex.util.UIUtil;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.ActionSheetDialog;
import cn.obsabex.widget.ActionSheetDialog.OnSheetItemClickListener;
import cn.obsabex.widget.ActionSheetDialog.SheetItemColor;
import cn.obsabex.widget.ListViewInScrollView;

import com.android.volley.Request.Method;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ActApplication extends ActBase implements OnClickListener
{
	private LinearLayout llSend;
	private LinearLayout llApproval;
	private LinearLayout llType;
	private LinearLayout llStartTime;
	private LinearLayout llStopTime;
	private Button btnApply;
	private Button btnCancle;
	private EditText etDescription;
	private TextView txtSendName;
	private TextView txtApproval;
	private TextView txtType;
	private TextView txtStartTime;
	private TextView txtStopTime;
	private ListViewInScrollView lv;
	private AttachmentAdapter attachmentAdapter;
	private DialogAdapter adapterDialog;
	/**
	 * Paths of the attachments picked so far, in pick order; every result handler appends only
	 * when isHave reports the path absent, and the attachment adapter is always refilled from this
	 * list.
	 */
	private List<String> allPathList = null;
	private String[] allPath;
	private ImageButton ibAttachment; // 附件按钮
	private ImageButton ibImageAdd; // 上传图片
	private ImageButton ibTxtAdd; // 添加文档
	private TextView tvNum;
	private LinearLayout llUploadSelect;
	private LinearLayout llUploadImage;
	/**
	 * Whether the two upload panels are currently shown; the ib_attachment click flips it together
	 * with their visibility.
	 */
	boolean flagSelect = false;
	boolean flagImage = true;
	private AlertDialog dialog;
	private ListView lvDialog;
	private ArrayList<String> dataList;
	// 选择审批人
	private String userNames = "";
	/**
	 * Semicolon-separated approver friend ids sent to the server; the approval handler trims the
	 * trailing separator, and takes back the last pick when the applicant is among its approvers.
	 */
	private String userIds = "";
	// 申请人
	private String sendName = null;
	/**
	 * Applicant id; starts as the logged-in user and is replaced only by a single pick that is not
	 * one of the approvers.
	 */
	private String sendId = null;
	/**
	 * Start and end times as the picker's parts joined with no separators; submit appends "00" as
	 * seconds and parses them as yyyyMMddHHmmss.
	 */
	private String startTime;
	private String endTime;
	/**
	 * Category code set by DialogAdapter; 0, the field default, means no category has been picked
	 * and blocks submission.
	 */
	private int typeAppli;
	private static final int SEND_REQUEST_CODE = 11; // 选择发送人
	private static final int APPROVAL_REQUEST_CODE = 12; // 选择审批人
	private static final int FILE_REQUEST_CODE = 1000; // 上传文档
	private String filePath;
	/**
	 * Path of the attachment row last tapped, read later by the preview sheet item's callback.
	 */
	private String item;
	/**
	 * Friend ids of every approver returned so far, checked against the applicant in both pickers'
	 * result handlers.
	 */
	private List<String> receivers;
	/**
	 * Semicolon-joined ids of uploaded files; null until the first upload completes, after which
	 * later uploads append to it.
	 */
	private String fileID;
	/**
	 * Values captured by the last apply press, so the upload callback in addFile can post the same
	 * form without reading the views again.
	 */
	private String myStartTime;
	private String myEndTime;
	private String myDescription;
	private short myType;

	@Override
	protected int getLayoutId()
	{
		return R.layout.auth_application;
	}

	@Override
	protected void initUI()
	{
		super.initUI();

		attachmentAdapter = new AttachmentAdapter(this);
		allPathList = new ArrayList<String>();
		receivers = new ArrayList<String>();

		// The applicant defaults to the logged-in user until a different one is picked.
		sendId = getLoginUserId();
		myDescription = null;
		btnApply = (Button) findViewById(R.id.appli_apply);
		btnApply.setOnClickListener(this);
		btnCancle = (Button) findViewById(R.id.appli_btn_cancle);
		btnCancle.setOnClickListener(this);

		txtSendName = (TextView) findViewById(R.id.txt_send_name);
		txtApproval = (TextView) findViewById(R.id.txt_approval);
		txtType = (TextView) findViewById(R.id.txt_choose_type);
		txtStartTime = (TextView) findViewById(R.id.txt_start_time);
		txtStopTime = (TextView) findViewById(R.id.txt_stop_time);
		etDescription = (EditText) findViewById(R.id.et_description);

		ibAttachment = (ImageButton) findViewById(R.id.ib_attachment);
		ibImageAdd = (ImageButton) findViewById(R.id.ib_image_add);
		ibTxtAdd = (ImageButton) findViewById(R.id.ib_txt_add);
		tvNum = (TextView) findViewById(R.id.tv_num);

		llUploadSelect = (LinearLayout) findViewById(R.id.appli_ll_upload_select);
		llUploadImage = (LinearLayout) findViewById(R.id.appli_ll_upload_image);
		llSend = (LinearLayout) findViewById(R.id.ll_send);
		llApproval = (LinearLayout) findViewById(R.id.ll_approval);
		llType = (LinearLayout) findViewById(R.id.ll_choose_type);
		llStartTime = (LinearLayout) findViewById(R.id.ll_start_time);
		llStopTime = (LinearLayout) findViewById(R.id.ll_stop_time);

		lv = (ListViewInScrollView) findViewById(R.id.lv);

		txtSendName.setText(getLoginUser().getRealName());
		llSend.setOnClickListener(this);
		llApproval.setOnClickListener(this);
		llType.setOnClickListener(this);
		llStartTime.setOnClickListener(this);
		llStopTime.setOnClickListener(this);
		ibAttachment.setOnClickListener(this);
		ibImageAdd.setOnClickListener(this);
		ibTxtAdd.setOnClickListener(this);

		// Category labels; their order must match the position switch in
		// DialogAdapter.refreshView.
		dataList = getData();

		// Tapping an attachment row opens an action sheet with three items: a gray title showing
		// file name and size that does nothing, a delete item and a preview item.
		lv.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// Kept in a field rather than a local so the preview callback can read it; the
				// next tap overwrites it.
				item = (String) parent.getAdapter().getItem(position);
				ActionSheetDialog sheetDialog = new ActionSheetDialog(ActApplication.this);
				sheetDialog.builder();
				sheetDialog.setCancelable(true);
				sheetDialog.setCanceledOnTouchOutside(true);
				sheetDialog.addSheetItem(FileUtil.getFileName(item) + "(" + Long.toString(FileUtil.getFileSize(item))
						+ ")", SheetItemColor.Gray, new OnSheetItemClickListener()
				{
					@Override
					public void onClick(int which)
					{
					}
				});
				sheetDialog.addSheetItem("删除", SheetItemColor.Red, new OnSheetItemClickListener()
				{

					@Override
					public void onClick(int which)
					{
						// Removing by position works because the adapter is always filled from
						// allPathList in the same order; the adapter is then cleared, refilled and
						// reattached so the row disappears.
						allPathList.remove(position);
						attachmentAdapter.clearListData();
						attachmentAdapter.addListData(allPathList);
						lv.setAdapter(attachmentAdapter);
						attachmentAdapter.notifyDataSetChanged();
					}
				});
				sheetDialog.addSheetItem("预览", SheetItemColor.Black, new OnSheetItemClickListener()
				{
					@Override
					public void onClick(int which)
					{
						FileUtil.openFile(ActApplication.this, item);
					}
				});
				sheetDialog.show();
			}
		});

		etDescription.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Shows the characters left out of 400, clamped at zero: 150 typed gives 250, and
				// 420 typed gives 0.
				if (s.length() >= 400)
				{
					tvNum.setText("0");
				} else
					tvNum.setText(String.valueOf(400 - s.length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
	}

	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Builds the four category labels shown by the category dialog; DialogAdapter maps their
	 * positions to server codes.
	 */
	private ArrayList<String> getData()
	{
		ArrayList<String> list = new ArrayList<String>();
		list.add("请假");
		list.add("通行");
		list.add("请假+通行");
		list.add("其他");
		return list;
	}

	/**
	 * Non-generic subclass so GsonUtil.deser can be given a class whose ResultVo type argument is
	 * fixed to Application.
	 */
	class AuthApplicationResult extends ResultVo<Application>
	{
		private static final long serialVersionUID = -6363312631021154310L;
	}

	/**
	 * Posts the form fields to the application endpoint through Volley. Result code 0 finishes the
	 * activity. Any other code shows the server message, and both that case and a transport error
	 * make the apply button clickable again, undoing the disable done at the start of the apply
	 * click.
	 */
	public void application(String sendId, String description, String userIds, String startTime, String endTime,
			short type, String fileID)
	{
		VolleyUtils.requestService(Method.POST, SystemConst.getAuthApplicationUrl(), URL.getAuthApplicationParams(
				sendId, description, userIds, startTime, endTime, type, fileID), new ResultListenerImpl(this)
		{
			@Override
			public void onSuccess(String volleyResult)
			{
				super.onSuccess(volleyResult);
				AuthApplicationResult result = GsonUtil.deser(volleyResult, AuthApplicationResult.class);

				if (result.getResultCode() == 0)
				{
					ActApplication.this.finish();
				} else
				{
					UIUtil.doToast(result.getResultMsg());
					btnApply.setClickable(true);
				}

			}

			@Override
			public void onError()
			{
				super.onError();
				System.out.println("接口调用失败error");
				btnApply.setClickable(true);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		// Dispatches clicks from the form rows, the three attachment buttons and the two bottom
		// buttons by view id.
		switch (v.getId())
		{
		// 发送
		case R.id.ll_send:
			Intent sendIntent = new Intent(this, ActSelectGroup.class);
			// Both people pickers open ActSelectGroup with the same extra and differ only in
			// request code, which onActivityResult uses to tell applicant results from approver
			// results.
			sendIntent.putExtra("authRequest", 1);// 权限请求
			startActivityForResult(sendIntent, SEND_REQUEST_CODE);
			break;
		// 选择审批人
		case R.id.ll_approval:
			Intent approvalIntent = new Intent(this, ActSelectGroup.class);
			approvalIntent.putExtra("authRequest", 1);// 权限请求
			startActivityForResult(approvalIntent, APPROVAL_REQUEST_CODE);
			break;
		// 选择类别
		case R.id.ll_choose_type:
			// Rebuilt on every click and kept in a field so DialogAdapter's row listener can
			// dismiss it after a category is chosen.
			dialog = new AlertDialog.Builder(ActApplication.this, R.style.ActionSheetDialogStyle).create();
			dialog.show();
			LayoutInflater inflater = this.getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.auth_application_dialog, null);
			lvDialog = (ListView) dialogView.findViewById(R.id.lv);
			adapterDialog = new DialogAdapter(this);
			adapterDialog.addListData(dataList);
			lvDialog.setAdapter(adapterDialog);
			adapterDialog.notifyDataSetChanged();
			dialog.setCanceledOnTouchOutside(true);
			// Called after show(), once the alert dialog has created its window, so the inflated
			// list replaces the default alert content.
			dialog.setContentView(dialogView);
			break;
		// 选择开始时间
		case R.id.ll_start_time:
			DialogUtil.selectTime(ActApplication.this, new SelectDateAndTimeListener()
			{
				@Override
				public void select(String year, String month, String day, String hourString, String minuteString)
				{
					txtStartTime.setText(year + "-" + month + "-" + day + " " + hourString + ":" + minuteString);
					// The label keeps readable separators while the field keeps only digits; for
					// example, hour 09 and minute 05 end the stored string in 0905.
					startTime = year + month + day + hourString + minuteString;
				}
			});
			break;
		// 选择结束时间
		case R.id.ll_stop_time:
			DialogUtil.selectTime(ActApplication.this, new SelectDateAndTimeListener()
			{
				@Override
				public void select(String year, String month, String day, String hourString, String minuteString)
				{
					txtStopTime.setText(year + "-" + month + "-" + day + " " + hourString + ":" + minuteString);
					endTime = year + month + day + hourString + minuteString;
				}
			});
			break;
		// 附件按钮
		case R.id.ib_attachment:
			// Each press toggles both upload panels together, showing them when hidden and hiding
			// them when shown.
			if (!flagSelect)
			{
				flagSelect = true;
				llUploadImage.setVisibility(View.VISIBLE);
				llUploadSelect.setVisibility(View.VISIBLE);
			} else
			{
				llUploadSelect.setVisibility(View.GONE);
				llUploadImage.setVisibility(View.GONE);
				flagSelect = false;
			}
			break;

		// 上传图片按钮图标
		case R.id.ib_image_add:
			ActionSheetDialog photoDialog = new ActionSheetDialog(ActApplication.this);
			photoDialog.builder();
			photoDialog.setCancelable(true);
			photoDialog.setCanceledOnTouchOutside(true);
			photoDialog.addSheetItem("拍照", SheetItemColor.Black, new OnSheetItemClickListener()
			{
				@Override
				public void onClick(int which)
				{
					takeCapture();
				}
			});
			photoDialog.addSheetItem("从相册中选择", SheetItemColor.Black, new OnSheetItemClickListener()
			{
				@Override
				public void onClick(int which)
				{
					fromLocal();
				}
			});
			photoDialog.show();
			break;

		// 添加文档按钮图标
		case R.id.ib_txt_add:
			UIUtil.doToast("添加文本");
			Intent fileIntent = new Intent(ActApplication.this, ActAttachments.class);
			// The document picker opens only when external storage reports MEDIA_MOUNTED;
			// otherwise a toast is shown and nothing is started.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				startActivityForResult(fileIntent, FILE_REQUEST_CODE);
			} else
			{
				doToast("请先安装SD卡");
			}
			break;

		case R.id.appli_btn_cancle:
			finish();
			break;

		case R.id.appli_apply:
			// Disabled first so a second tap cannot send twice; every validation failure below
			// re-enables it before leaving the switch, and application re-enables it on a failed
			// response.
			btnApply.setClickable(false);
			
			// Checks run in this order and stop at the first failure, which appears as a red hint
			// in the empty field: approver, category, start time, end time.
			if("".equals(txtApproval.getText().toString())){
				txtApproval.setHint("审批人不能为空");
				txtApproval.setHintTextColor(getResources().getColor(R.color.red));
				btnApply.setClickable(true);
				break;
			}
			
			if (typeAppli == 0)
			{
				txtType.setHint("申请类别不能为空");
				txtType.setHintTextColor(getResources().getColor(R.color.red));
				btnApply.setClickable(true);
				break;
			}

			if (TextUtils.isEmpty(txtStartTime.getText().toString()))
			{
				txtStartTime.setHint("生效时间不能为空");
				txtStartTime.setHintTextColor(getResources().getColor(R.color.red));
				btnApply.setClickable(true);
				break;
			}

			if (TextUtils.isEmpty(txtStopTime.getText().toString()))
			{
				txtStopTime.setHint("截止时间不能为空");
				txtStopTime.setHintTextColor(getResources().getColor(R.color.red));
				btnApply.setClickable(true);
				break;
			}

			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			myDescription = etDescription.getText().toString();
			myType = (short) typeAppli;
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			String str = formatter.format(curDate);
			try
			{
				Long.parseLong(str);
				// Both times get "00" seconds appended and are compared as numbers; with the same
				// fixed-width digit layout a larger number is a later time, so an end equal to or
				// before the start is rejected. A parse failure is only printed and the comparison
				// is skipped.
				long start = Long.parseLong(startTime + "00");
				long end = Long.parseLong(endTime + "00");
				if (start >= end)
				{
					UIUtil.doToast("截止时间不能小于生效时间");
					btnApply.setClickable(true);
					break;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				// Reformats both times from yyyyMMddHHmmss into the yyyyMMdd'T'HHmmss form sent to
				// the server, so a time part 0905 plus "00" becomes T090500.
				Date startDate = DateUtil.parse(startTime + "00", "yyyyMMddHHmmss");
				Date endDate = DateUtil.parse(endTime + "00", "yyyyMMddHHmmss");
				myStartTime = DateUtil.format(startDate, "yyyyMMdd'T'HHmmss");
				myEndTime = DateUtil.format(endDate, "yyyyMMdd'T'HHmmss");

				if (allPathList.size() > 0)
				{
					addFile(allPathList);
				} else
				{
					// 附件为0
					application(sendId, myDescription, userIds, myStartTime, myEndTime, myType, "");
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			break;
		}
	}

	/**
	 * Remembers the path that ImageUtil.getPicture returns so the camera result branch can find
	 * the photo.
	 */
	private void takeCapture()
	{
		filePath = ImageUtil.getPicture(this);

	}

	private void fromLocal()
	{
		ImageUtil.fromLocal(this);
	}

	// 处理选择人员、图片和文档的返回结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Only RESULT_OK results are handled; any other result code leaves the form unchanged.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case SEND_REQUEST_CODE:// 发送人
				// Set when the picked applicant is already one of the approvers.
				boolean isReceiver = false;
				List<IMUser> sendlist = new ArrayList<IMUser>();
				Object sendObj = data.getExtras().getSerializable("userList");
				if (sendObj != null)
				{
					sendlist = (List<IMUser>) sendObj;
					int count = sendlist.size();
					// More than one pick is rejected with a toast; an empty list changes nothing.
					if (sendlist != null && count > 1)
					{
						UIUtil.doToast("申请人只能1人");
					} else if (sendlist != null && 1 == sendlist.size())
					{
						// The display name prefers the friend name and falls back to the nickname
						// when the friend name is null or empty.
						if (sendlist.get(0).getFriendName() != null && !sendlist.get(0).getFriendName().isEmpty())
						{
							sendName = sendlist.get(0).getFriendName();
						} else
						{
							sendName = sendlist.get(0).getNickName();
						}

						if (receivers != null && receivers.size() > 0)
						{
							for (String receiver : receivers)
							{
								if (receiver.equals(sendlist.get(0).getFriendId()))
								{
									UIUtil.doToast("审批人不能为申请人");
									isReceiver = true;
									break;
								}
							}
						}
						if (!isReceiver)
						{
							sendId = sendlist.get(0).getFriendId();
							txtSendName.setText(sendName.toString());
						} else
						{
							// A clash with an approver resets the applicant to the logged-in user,
							// while the label keeps its previous text.
							sendId = getLoginUserId();
						}
					}
				}
				break;
			case APPROVAL_REQUEST_CODE:// 接受人
				List<IMUser> receiverList = new ArrayList<IMUser>();
				Object resultObj = data.getExtras().getSerializable("userList");
				if (resultObj != null)
				{
					receiverList = (List<IMUser>) resultObj;
					int count = receiverList.size();

					// Accepts 1 to 5 approvers; more than 5 only shows a toast, and an empty list
					// does nothing.
					if (receiverList != null && count > 0 && count < 6)
					{
						// Names, ids and receivers are appended to whatever earlier approval picks
						// left, the ids after a separator; nothing is cleared first.
						String oldNames = userNames, oldIds = userIds;
						int oldCount = receivers.size();
						if (!userIds.isEmpty())
						{
							userIds += ";";
						}
						for (IMUser imUser : receiverList)
						{
							if (imUser.getFriendName() != null && !imUser.getFriendName().isEmpty())
							{
								userNames += imUser.getFriendName() + ";";
							} else
							{
								userNames += imUser.getNickName() + ";";
							}
							userIds += imUser.getFriendId() + ";";

							receivers.add(imUser.getFriendId());
						}
						// Drops the final ";" so that ids a and b give "a;b".
						userIds = userIds.substring(0, userIds.length() - 1);
						boolean sendReceiver = false;
						// If the current applicant is among the approvers, this pick is taken back
						// and the label is not updated.
						if (sendId != null)
						{

							for (String receiver : receivers)
							{
								if (sendId.equals(receiver))
								{
									UIUtil.doToast("申请人不能为审批人");
									sendReceiver = true;
									break;
								}
							}
						}
						if (!sendReceiver)
						{
							txtApproval.setText(userNames);
						} else
						{
							userNames = oldNames;
							userIds = oldIds;
							receivers.subList(oldCount, receivers.size()).clear();
						}
					} else
					{
						if (receiverList != null && count > 5)
						{
							UIUtil.doToast("审批人不能超过5人");
						}
					}
				}
				break;
			case 98:// 本地
				String uriOrPath = data.getDataString();
				if (uriOrPath.contains("file://"))
				{
					uriOrPath = uriOrPath.replace("file://", "");
					filePath = uriOrPath;
					if (isHave(uriOrPath))
					{
						allPathList.add(uriOrPath);
					}

					attachmentAdapter.clearListData();
					attachmentAdapter.addListData(allPathList);
					lv.setAdapter(attachmentAdapter);
					attachmentAdapter.notifyDataSetChanged();

					break;
				} else
				{
					Uri uri = data.getData();

					if (uri != null)
					{
						// 可以捕获内容路径
						Cursor cursor = getContentResolver().query(uri, null, null, null, null);
						if (cursor != null)
						{
							if (cursor.moveToFirst())
							{
								int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
								int mimeIndex = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);

								// A negative index means the column is absent, and filePath then
								// keeps whatever value it held before.
								if (index >= 0)
								{
									filePath = cursor.getString(index);
								}

								if (mimeIndex >= 0)
								{
									cursor.getString(mimeIndex);
								}
								cursor.close();

								cursor = null;
								// Leaves the attachment list untouched when no path could be read.
								if (filePath == null)
								{
									break;
								}

								if (isHave(filePath))
								{
									allPathList.add(filePath);
								}
								attachmentAdapter.clearListData();
								attachmentAdapter.addListData(allPathList);
								lv.setAdapter(attachmentAdapter);
								attachmentAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			case 99:// 拍照
				// Reads filePath, which takeCapture set before the camera opened; the image's
				// orientation is reset before the path is listed.
				if (FileUtil.isExist(filePath))
				{
					ImageUtil.resetImageOrientation(filePath);
					if (isHave(filePath))
					{
						allPathList.add(filePath);
					}
					attachmentAdapter.clearListData();
					attachmentAdapter.addListData(allPathList);
					lv.setAdapter(attachmentAdapter);
					attachmentAdapter.notifyDataSetChanged();
				}
				break;
			case FILE_REQUEST_CODE:// 添加文档
				// Each returned path is added only if not already listed; the list view is
				// refreshed only when at least one attachment exists.
				allPath = data.getExtras().getStringArray("allFilePath");
				List<String> fList = Arrays.asList(allPath);
				for (int i = 0; i < fList.size(); i++)
				{
					if (isHave(fList.get(i)))
					{
						allPathList.add(fList.get(i));
					}
				}
				if (allPathList != null && allPathList.size() > 0)
				{
					attachmentAdapter.clearListData();
					attachmentAdapter.addListData(allPathList);
					lv.setAdapter(attachmentAdapter);
					attachmentAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	/**
	 * Uploads the given paths through UpLoadFileUtil and, once all succeed, posts the application
	 * with the resulting file ids. An empty or null list only shows a toast and uploads nothing.
	 */
	private void addFile(List<String> filePathList)
	{
		if (filePathList != null && filePathList.size() > 0)
		{
			List<UpLoadEntity> entityList = new ArrayList<UpLoadEntity>();
			for (int i = 0; i < filePathList.size(); i++)
			{
				String fileName = FileUtil.getFileName(filePathList.get(i));
				String type = "";
				String fileExprName = getFileType(fileName);
				// Files with an image extension are tagged "1" and all others "2"; a name without
				// a dot gives "" and is tagged "2".
				if (isImage(fileExprName))
				{
					type = "1";
				} else
				{
					type = "2";
				}
				UpLoadEntity upLoadEntity = new UpLoadEntity();
				upLoadEntity.setFilePath(filePathList.get(i));
				upLoadEntity.setType(type);
				entityList.add(upLoadEntity);

			}
			new UpLoadFileUtil(ActApplication.this, entityList, "正在上传", new UpLoadFileListener()
			{

				@Override
				public void onSuccessOne(int index, UpLoadResultVo upLoadResultVo)
				{

				}

				@Override
				public void onSuccessAll(List<UpLoadResultVo> upLoadResultVoList)
				{
					// Joins the returned ids with ";": with fileID null, ids a and b give "a;b";
					// with fileID already "x", they give "x;a;b".
					if (upLoadResultVoList != null && upLoadResultVoList.size() > 0)
					{
						if (fileID != null)
						{
							for (int i = 0; i < upLoadResultVoList.size(); i++)
							{
								fileID += ";" + upLoadResultVoList.get(i).getId();
							}
						} else
						{
							fileID = upLoadResultVoList.get(0).getId();
							for (int i = 1; i < upLoadResultVoList.size(); i++)
							{
								fileID += ";" + upLoadResultVoList.get(i).getId();
							}
						}
					}

					// Posts with the form values stored by the last apply press; this also runs
					// when the result list is empty, leaving fileID unchanged.
					application(sendId, myDescription, userIds, myStartTime, myEndTime, myType, fileID);

				}

				@Override
				public void onProgressUpdate(int index, int progress)
				{

				}

				/**
				 * 上传文件异常
				 * 
				 * @param index
				 *            上传文件索引
				 * @param message
				 */
				@Override
				public void onError(int index, String message)
				{
					ActApplication.doToast(message);
				}

				/**
				 * 取消上传
				 * 
				 * @param index
				 *            上传文件索引
				 */
				@Override
				public void onCancell(int index)
				{

				}
			});
		} else
		{
			UIUtil.doToast("");
		}
	}

	/**
	 * 获取扩展名
	 * 
	 * @param fileName
	 *            文件名
	 * @return
	 */
	public static String getFileType(String fileName)
	{
		// Takes the text after the last dot, lower-cased: "a.tar.GZ" gives "gz", while a null name
		// or a name without a dot gives "".
		if (fileName != null)
		{
			int typeIndex = fileName.lastIndexOf(".");
			if (typeIndex != -1)
			{
				return fileName.substring(typeIndex + 1).toLowerCase();
			}
		}
		return "";
	}

	/**
	 * 判断是否是图片
	 * 
	 * @param type
	 *            判断类型
	 * @return
	 */
	public static boolean isImage(String type)
	{
		// Case-sensitive match against a fixed set of extensions, so callers pass getFileType's
		// lower-cased result.
		return (type != null && (type.equals("jpg") || type.equals("gif") || type.equals("png")
				|| type.equals("jpeg") || type.equals("bmp") || type.equals("wbmp") || type.equals("ico") || type
					.equals("jpe")));
	}

	/**
	 * 判断是否重复
	 */
	public boolean isHave(String file)
	{
		// Returns true when the path is not yet in allPathList, so callers add a path only on
		// true; the comparison is exact string equality.
		for (int i = 0; i < allPathList.size(); i++)
		{
			if (file.equals(allPathList.get(i)))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Renders each attachment path as a thumbnail or file icon, its file name and its size.
	 */
	public class AttachmentAdapter extends ViewHolderListAdapter<String, AttachmentViewHolder>
	{
		private DisplayImageOptions option;

		public AttachmentAdapter(Context context)
		{
			super(context);
			// Display options built with icon_image, applied when an image attachment is loaded.
			option = ImageLoaderUtil.getOption(R.drawable.icon_image);
		}

		@Override
		protected void findView(View v, AttachmentViewHolder holder, String data)
		{
			holder.iv = (ImageView) v.findViewById(R.id.image);
			holder.name = (TextView) v.findViewById(R.id.txt_name);
			holder.size = (TextView) v.findViewById(R.id.txt_size);
		}

		@Override
		protected View getConvertView(String item, LayoutInflater mInflater)
		{
			return mInflater.inflate(R.layout.auth_application_attachment_list_item, null);
		}

		@Override
		protected AttachmentViewHolder getHolder()
		{
			return new AttachmentViewHolder();
		}

		@Override
		protected void refreshView(int position, String item, View convertView, AttachmentViewHolder holder)
		{
			// Also overwrites the activity's filePath field, the same field the camera and gallery
			// result branches read.
			filePath = item;
			File file = new File(item);
			String filename = FileUtil.getFileName(item);
			String size = Long.toString(FileUtil.getFileSize(item));
			String filesufName = getFileType(filename);
			holder.name.setText(getUnNullString(filename, ""));
			holder.size.setText(getUnNullString(size, ""));
			if (isImage(filesufName))
			{
				if (!item.contains("file://"))
				{
					item = "file://" + item;
				}
				ImageLoader.getInstance().displayImage(item, holder.iv, option);
			} else
			{
				// Non-image attachments always show the generic icon_file drawable.
				holder.iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_file));
			}
		}
	}

	class AttachmentViewHolder
	{
		ImageView iv;
		TextView name;
		TextView size;
	}

	public class ViewHolder
	{
		TextView txtItem;
	}

	/**
	 * Lists the category labels in the category dialog; each row's click listener captures that
	 * row's position and label.
	 */
	public class DialogAdapter extends ViewHolderListAdapter<String, ViewHolder>
	{
		public DialogAdapter(Context context)
		{
			super(context);
		}

		@Override
		protected void findView(View v, ViewHolder holder, String data)
		{

			holder.txtItem = (TextView) v.findViewById(R.id.txt_dialog_list_item);
		}

		@Override
		protected View getConvertView(String item, LayoutInflater mInflater)
		{
			return mInflater.inflate(R.layout.auth_application_dialog_list_item, null);
		}

		@Override
		protected ViewHolder getHolder()
		{
			return new ViewHolder();
		}

		@Override
		protected void refreshView(final int position, final String item, View convertView, ViewHolder holder)
		{
			holder.txtItem.setText(item);
			convertView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Positions follow getData's order, mapping 0→1, 1→2, 2→5 and 3→4; any other
					// position leaves typeAppli unchanged.
					switch (position)
					{
					case 0:
						typeAppli = 1;
						break;
					case 1:
						typeAppli = 2;
						break;
					case 2:
						typeAppli = 5;
						break;
					case 3:
						typeAppli = 4;
						break;
					}
					// Shows the chosen label and dismisses the dialog stored by the ll_choose_type
					// click.
					txtType.setText(item);
					dialog.dismiss();
				}
			});

		}
	}
}
