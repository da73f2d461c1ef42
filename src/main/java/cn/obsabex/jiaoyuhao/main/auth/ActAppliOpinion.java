/*
 * Shows one approval request and lets the current user approve or reject it. initUI reads
 * approveId from the Intent, wires the views and calls authDetail. Its response fills in the
 * applicant, type, times, reason, approver names, the first written opinion and the attachment
 * list, and buttonStatus decides whether the opinion box and finish button appear. Approvers who
 * wrote a suggestion are collected in opinionList, which the "more" link hands to
 * ActAppliOpinionList. The finish button opens an action sheet whose two items call setAgreeNo
 * with "1" or "0"; a successful reply sets flagIsAgreeBtn and closes the screen.
 */
package cn.obsabex.jiaoyuhao.main.auth;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.AuthAppliOpinion;
import cn.obsabex.entity.AuthAttachments;
import cn.obsabex.entity.AuthIsAgreeOrNo;
import cn.obsabex.entity.AuthOpinion;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.DateUtil;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ImageLoaderUtil;
import cn.obsabex.util.UIUtil;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.ActionSheetDialog;
import cn.obsabex.widget.ListViewInScrollView;

import com.android.volley.Request.Method;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActAppliOpinion extends ActBase implements View.OnClickListener{
	private LinearLayout llAttachments;
	private LinearLayout llOpinion;
	private LinearLayout llReason;
	
	private TextView txtSendName;
	private TextView txtApprovalName;
	private TextView txtApprovalPeople;
	private TextView txtApprovalContent;
	
	private TextView txtApplyType;
	private TextView txtStartTime;
	private TextView txtEndTime;
	private EditText edOpinion;
	private TextView txtReason;
	
	private TextView tvNum;
	
	private Button btnCancle;
	private Button btnFinish;
	private TextView txtMore;
	
	private ImageView ivAttachments;
	private ImageView ivFace;
	private ImageView ivLineOpinion;
	
	private ScrollView scrollViewAttachment;
	private ListViewInScrollView lvAttachment;
	private AttachmentAdapter attachmentAdapter;
	private FrameLayout frameEdit;
	
	/**
	 * Approvers with a non-empty suggestion, in the order the server sent them. The first one is
	 * shown inline, and the whole list is passed on by the more link.
	 */
	private List<AuthOpinion> opinionList;
	
	private String approveId;
	
	/**
	 * Outcome of the latest setAgreeNo response: true on success, false on a server error code or
	 * a failed request. onClick reads it to hide or show the finish button.
	 */
	private boolean flagIsAgreeBtn = false;
	
	@Override
	protected int getLayoutId() {
		return R.layout.auth_application_opinion;
	}
	
	@Override
	protected void initUI() {
		super.initUI();
		
		Intent intent = getIntent();
		// getExtras() must be non-null and must hold approveId, which keys both the detail request
		// and the approval submission.
		approveId = intent.getExtras().getString("approveId");
		// Created before authDetail runs so that its response handler can append to it.
		opinionList = new ArrayList<AuthOpinion>();
		txtSendName = (TextView) findViewById(R.id.txt_send_name);
		txtApprovalPeople = (TextView) findViewById(R.id.txt_approval_person);
		txtApplyType = (TextView) findViewById(R.id.txt_apply_type);
		txtStartTime = (TextView) findViewById(R.id.txt_start_time);
		txtEndTime = (TextView) findViewById(R.id.txt_stop_time);
		edOpinion = (EditText) findViewById(R.id.et_opinion);
		txtReason = (TextView) findViewById(R.id.txt_apply_reason);
		btnCancle = (Button) findViewById(R.id.appli_btn_cancle);
		btnFinish = (Button) findViewById(R.id.appli_btn_finish);
		ivAttachments = (ImageView) findViewById(R.id.iv_attachments);
		scrollViewAttachment = (ScrollView) findViewById(R.id.src_lv_attachment);
		lvAttachment = (ListViewInScrollView) findViewById(R.id.lv_attachment);
		txtApprovalName = (TextView) findViewById(R.id.txt_approval_name);
		ivFace = (ImageView) findViewById(R.id.iv_face);
		txtApprovalContent = (TextView) findViewById(R.id.txt_apply_opinion);
		txtMore= (TextView) findViewById(R.id.txt_more);
		llOpinion = (LinearLayout) findViewById(R.id.ll_opinion);
		llReason = (LinearLayout) findViewById(R.id.ll_reason);
		tvNum = (TextView) findViewById(R.id.tv_num);
		frameEdit = (FrameLayout) findViewById(R.id.frame_edt);
		ivLineOpinion = (ImageView) findViewById(R.id.iv_line_opinion);
		
		btnCancle.setOnClickListener(this);
		btnFinish.setOnClickListener(this);
		txtMore.setOnClickListener(this);
		
		// Shows how many of the 120 characters are left
		edOpinion.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// For example, 30 characters typed shows 90; at 120 or more the counter stays at 0
				// instead of going negative.
				if (s.length() >= 120) {
					tvNum.setText("0");
				} else {
					tvNum.setText((120 - s.length())+"");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// The only request made at start; every field below the fixed labels is filled from its
		// response.
		authDetail(approveId);
	}
	
	public void authDetail(String approveId) {
		VolleyUtils.requestService(Method.GET, SystemConst.getAuthDetailUrl(), URL.getAuthDetailParams(approveId), new ResultListenerImpl(ActAppliOpinion.this) {
			
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				AuthAppliOpinionResult result = GsonUtil.deser(response, AuthAppliOpinionResult.class);
				if (result == null) {
					ActAppliOpinion.doToast("错误：返回值解析出错");
				} else {
					// Only the first element of the response list is used; an empty or missing
					// list shows a toast and leaves the fields unfilled.
					List<AuthAppliOpinion> list = result.getList();
					if (result.getResultCode() == 0) {
						if (list != null && list.size() > 0) {
							AuthAppliOpinion opinionVo = list.get(0);
							String type = opinionVo.getType();
							List<AuthOpinion> liOpinions = opinionVo.getList();
							
							if (liOpinions != null && liOpinions.size() > 0) {
								
								// Builds a semicolon-separated list of all approvers while copying
								// those with a written suggestion into opinionList.
								String approvalName = "";
								for (AuthOpinion authOpinion : liOpinions) {
									approvalName += authOpinion.getUserName()+";";
									if (authOpinion.getSuggestion() != null && !authOpinion.getSuggestion().isEmpty()) {
										opinionList.add(authOpinion);
									}
								}
								// Drops the trailing separator: approvers A and B give "A;B;",
								// which becomes "A;B". The loop ran at least once because
								// liOpinions is non-empty, so a final semicolon is always there to
								// remove.
								approvalName = approvalName.substring(0, approvalName.length() - 1);
								
								if (opinionList != null && opinionList.size() > 0) {
									llOpinion.setVisibility(View.VISIBLE);
									ivLineOpinion.setVisibility(View.VISIBLE);
									// Only the first approver with a suggestion is shown here; the
									// others are reached through the more link.
									AuthOpinion authOpinion = opinionList.get(0);
									txtApprovalName.setText(getUnNullString(authOpinion.getUserName(), ""));
									// Two full-width spaces indent the first line, the same as the
									// reason text below.
									txtApprovalContent.setText("　　"+getUnNullString(authOpinion.getSuggestion(), ""));
									// An isAgree of "0" shows the refuse face; any other value,
									// including null, shows the agree face.
									if ("0".equals(authOpinion.getIsAgree())) {
										ivFace.setImageDrawable(getResources().getDrawable(R.drawable.face_refuse));
									} else {
										ivFace.setImageDrawable(getResources().getDrawable(R.drawable.face_agree));
									}
								} else {
									llOpinion.setVisibility(View.GONE);
									ivLineOpinion.setVisibility(View.GONE);
								}
								
								
								txtApprovalPeople.setText(getUnNullString(approvalName, ""));
							}
							
							// Codes 1 to 5 map to fixed labels; a null or unlisted code leaves
							// typeName null, which is shown as empty text.
							String typeName = null;
							if (type != null) {
								switch (Integer.parseInt(type)) {
								case 1:
									typeName  = "请假";
									break;
								case 2:
									typeName  = "通行";
									break;
								case 3:
									typeName  = "签字";
									break;
								case 4:
									typeName  = "其他";
									break;
								case 5:
									typeName  = "请假+通行";
									break;
								}
							}
							
							txtSendName.setText(getUnNullString(opinionVo.getUserName(), ""));
							txtApplyType.setText(getUnNullString(typeName, ""));
							txtStartTime.setText(DateUtil.getCommonFormatDate(opinionVo.getStartTime(), "yyyy年MM月dd日  HH:mm"));
							txtEndTime.setText(DateUtil.getCommonFormatDate(opinionVo.getEndTime(), "yyyy年MM月dd日  HH:mm"));
							if (opinionVo.getDescription() != null && !opinionVo.getDescription().isEmpty()) {
								llReason.setVisibility(View.VISIBLE);
								txtReason.setText("　　"+getUnNullString(opinionVo.getDescription(), ""));
							} else {
								llReason.setVisibility(View.GONE);
							}
							
							
							// The opinion box and finish button appear only when buttonStatus is
							// "3"; otherwise both are hidden, and the button is also made
							// unclickable.
							if ("3".equals(opinionVo.getButtonStatus())) {
								frameEdit.setVisibility(View.VISIBLE);
								btnFinish.setVisibility(View.VISIBLE);
								btnFinish.setClickable(true);
							} else {
								frameEdit.setVisibility(View.GONE);
								btnFinish.setVisibility(View.GONE);
								btnFinish.setClickable(false);
							}
							
							
							List<AuthAttachments> attachments = opinionVo.getFileList();
							// A new adapter is built for each response, using the application
							// context rather than the Activity.
							attachmentAdapter = new AttachmentAdapter(App.getInstance().getApplicationContext());
							
							// The attachment list and its icon are shown only when there are
							// attachments, and the adapter is attached only in that case.
							if (attachments != null && attachments.size() > 0) {
								scrollViewAttachment.setVisibility(View.VISIBLE);
								ivAttachments.setVisibility(View.VISIBLE);
								attachmentAdapter.addListData(attachments);
								lvAttachment.setAdapter(attachmentAdapter);
								attachmentAdapter.notifyDataSetChanged();
							} else {
								scrollViewAttachment.setVisibility(View.GONE);
								ivAttachments.setVisibility(View.GONE);
							}
						} else {
							UIUtil.doToast("服务器端数据为空");	
						}
					} else {
						UIUtil.doToast("调用接口失败");	
					}
				}
			}

			@Override
			public void onError() {
				super.onError();
				UIUtil.doToast("调用接口失败");
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appli_btn_cancle:
			finish();
			break;
			
		case R.id.appli_btn_finish:

			// Captured as final locals so the action-sheet callbacks below can pass them to
			// setAgreeNo.
			final String suggestion = edOpinion.getText().toString();
			final String receiveId = getLoginUserId();
			final ActionSheetDialog dialog = new ActionSheetDialog(this);
			dialog.builder();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			// The two sheet items differ only in the isAgree code they send: "1" for the first and
			// "0" for the second.
			dialog.addSheetItem("同意", ActionSheetDialog.SheetItemColor.Red,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							setAgreeNo("1", suggestion, approveId, receiveId);
						}
					});
			dialog.addSheetItem("拒绝", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					setAgreeNo("0", suggestion, approveId, receiveId);
				}
			});
			dialog.show();
			
			// This runs right after show(), before an item is picked, so it reflects an earlier
			// setAgreeNo result rather than the one this dialog may start.
			if (flagIsAgreeBtn) {
				btnFinish.setClickable(false);
				btnFinish.setVisibility(View.GONE);
			} else {
				btnFinish.setClickable(true);
				btnFinish.setVisibility(View.VISIBLE);
			}
			
			break;
			
		case R.id.txt_more:
			Intent intent = new Intent();
			intent.setClass(ActAppliOpinion.this, ActAppliOpinionList.class);
			// opinionList is an ArrayList, which is Serializable, so the cast selects putExtra's
			// Serializable overload; it holds only approvers who wrote a suggestion.
			intent.putExtra("OpinionList",(Serializable) opinionList);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Posts the decision together with the typed opinion and the logged-in user's id. A success
	 * closes this screen; a failure keeps it open and leaves flagIsAgreeBtn false.
	 */
	public void setAgreeNo(String isAgree, String suggestion, String approveId, String receiveId) {
		VolleyUtils.requestService(Method.POST, SystemConst.getAuthAgreeNoUrl(), URL.getAuthAgreeNoParams(isAgree, suggestion, approveId, receiveId), new ResultListenerImpl(ActAppliOpinion.this) {
			
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				AgreeOrNoResult result = GsonUtil.deser(response, AgreeOrNoResult.class);
				if (result == null) {
					ActAppliOpinion.doToast("错误：返回值解析出错");
				}  else {
					if (result.getResultCode() == 0) {
						flagIsAgreeBtn = true;
						UIUtil.doToast("审批成功");
						finish();
					} else {
						// Shows the server's message first, then a generic failure toast.
						UIUtil.doToast(result.getResultMsg());	
						UIUtil.doToast("审批失败");
						flagIsAgreeBtn = false;
					}
				}
			}

			@Override
			public void onError() {
				super.onError();
				UIUtil.doToast("调用接口");
				flagIsAgreeBtn = false;
			}
		});
	}
	
	/**
	 * Both result classes only fix ResultVo's type argument, so each response can be deserialized
	 * by class.
	 */
	class AgreeOrNoResult extends ResultVo<AuthIsAgreeOrNo> {
		private static final long serialVersionUID = -2407949699990578250L;
	}
	
	class AuthAppliOpinionResult extends ResultVo<AuthAppliOpinion> {
		private static final long serialVersionUID = -2407949699990578250L;
	}
	
	class AttachmentAdapter extends ViewHolderListAdapter<AuthAttachments, ViewHolderAttachment> {
		
		private DisplayImageOptions option;
		public AttachmentAdapter(Context context) {
			super(context);
			// Image options are built once per adapter and reused for every attachment row.
			option = ImageLoaderUtil.getOption(R.drawable.defalt_header);
		}
		
		@Override
		protected void findView(View convertView, ViewHolderAttachment holder, AuthAttachments item) {
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.txt_name);
		}

		@Override
		protected View getConvertView(AuthAttachments item, LayoutInflater mInflater) {
			return mInflater.inflate(R.layout.auth_application_attachment_list_item, null);
		}

		@Override
		protected ViewHolderAttachment getHolder() {
			return new ViewHolderAttachment();
		}

		@Override
		protected void refreshView(int position, AuthAttachments item, View convertView, ViewHolderAttachment holder) {
			ImageLoader.getInstance().displayImage("", holder.iv, option);
			// The file name falls back to empty text when it is null.
			holder.name.setText(getUnNullString(item.getFileName(), ""));
		}
		
	}
	
	/**
	 * Cached views for one attachment row, set in findView and written in refreshView.
	 */
	class ViewHolderAttachment {
		ImageView iv;
		TextView name;
		TextView size;
	}
}
