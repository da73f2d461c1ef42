/*
 * One sender's approval requests, opened from ActAuthCenter with "sendId", "sendName" and "flag"
 * (0: the sender is the logged-in user, 1: someone else asking the user). A paged pull-to-refresh
 * list like ActAuthCenter's: a head refresh loads page 1 and replaces the rows, a foot refresh
 * appends currentPager + 1. Each row shows type, times, note and state, and opens ActAppliOpinion
 * with its process id as "approveId". The list view and adapter are static so that PushReceiver's
 * static showData* calls can add a new request, mark one decided or mark one recalled/ended while
 * the screen shows that sender; they do nothing before initUI and after onDestroy, which lets the
 * list go so that it does not keep the screen alive.
 */
package cn.obsabex.jiaoyuhao.main.auth;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.AuthFace;
import cn.obsabex.entity.AuthPersonList;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.DateUtil;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.RefreshListView;

import java.util.List;

/**
 * 申请人的授权申请列表
 */
public class ActAuthPersonList extends ActBase {
	/**
	 * These are static so the static showData methods called from PushReceiver can reach the open
	 * screen's list. onDestroy nulls them, and each push method checks for null first, directly or
	 * through find.
	 */
	private static RefreshListView lv;
	private static AuthPersonAdapter adapter;
	/** 当前显示的申请人 */
	private static String sendId;
	private int flag;
	/**
	 * This is the last page loaded with result code 0. A foot refresh asks for currentPager + 1,
	 * and the value only moves in onSuccess, so a page that failed is asked for again the next
	 * time.
	 */
	private int currentPager = 1;
	private int pageSize = 20;

	@Override
	protected int getLayoutId() {
		return R.layout.auth_person_list;
	}

	@Override
	protected void initUI() {
		super.initUI();
		Intent intent = getIntent();
		sendId = intent.getStringExtra("sendId");
		flag = intent.getIntExtra("flag", 0);
		mTitleBar.mSetTitle(getUnNullString(intent.getStringExtra("sendName"), ""));
		lv = (RefreshListView) findViewById(R.id.lv);
		lv.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onHeadRefresh() {
				// A head refresh always starts again from page 1, which replaces all rows.
				getAuthList(1);
			}

			@Override
			public void onFootRefresh() {
				getAuthList(currentPager + 1);
			}
		});
		adapter = new AuthPersonAdapter(App.getInstance().getApplicationContext());
		lv.setAdapter(adapter);
	}

	/** 审批后返回时刷新 */
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so a decision made in ActAppliOpinion shows on return; this
		// class makes no other first-load request.
		lv.doPullRefreshing(500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Letting go of the static list and adapter here keeps them from holding the destroyed
		// screen and makes later pushes and late answers do nothing.
		lv = null;
		adapter = null;
	}

	/**
	 * flag 1: 别人向我申请，审批人为当前用户；flag 0: 我的申请，不限审批人
	 */
	private void getAuthList(final int pageNo) {
		// flag 1 sends the logged-in user as receiver. Any other flag sends an empty receiver, so
		// the request is not limited to one approver.
		String receiveId = flag == 1 ? getLoginUserId() : "";
		VolleyUtils.requestService(Request.Method.POST, SystemConst.getAuthPersonListUrl(),
				URL.getAuthAppliAddrParams(sendId, receiveId, flag, pageNo, pageSize), new ResultListenerImpl(this) {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						// An answer that comes after the screen is gone finds no list.
						if (lv == null) {
							return;
						}
						// The refresh indicator is stopped before parsing, so it ends even when an
						// error toast follows.
						lv.onRefreshComplete();
						AuthPersonResult result = GsonUtil.deser(response, AuthPersonResult.class);
						if (result == null) {
							doToast("错误：返回值解析出错");
						} else if (result.getResultCode() == 0) {
							currentPager = pageNo;
							// Page 1 clears the rows and sets the adapter on the list again; later
							// pages are appended after the rows already loaded.
							if (pageNo == 1) {
								adapter.clearListData();
								lv.setAdapter(adapter);
							}
							if (result.getList() != null && result.getList().size() > 0) {
								adapter.addListData(result.getList());
							}
							adapter.notifyDataSetChanged();
							// The list is marked fully loaded once the server reports no next
							// page.
							if (!result.isHasNextPage()) {
								lv.setLoadingAll(true);
							}
						} else {
							doToast(result.getResultMsg());
						}
					}

					@Override
					public void onError() {
						// On a network error the indicator is still stopped, but only while the
						// screen exists.
						super.onError();
						if (lv != null) {
							lv.onRefreshComplete();
						}
					}
				});
	}

	/** 收到新的申请推送：正在显示该申请人时加到列表顶部 */
	public static void showDataAddList(String processId, String sendId, String sendName, String leaveType,
			String describe, String creatTime, String startTime, String endTime, String url, List<AuthFace> list) {
		// Only a push for the sender on screen is added. The parameter sendId shadows the static
		// field, so the field is named through the class on the right.
		if (adapter == null || lv == null || sendId == null || !sendId.equals(ActAuthPersonList.sendId)) {
			return;
		}
		AuthPersonList item = new AuthPersonList();
		item.setProcessId(processId);
		item.setSendId(sendId);
		item.setSendName(sendName);
		item.setLeaveType(leaveType);
		item.setDescribe(describe);
		item.setCreatTime(creatTime);
		item.setStartTime(startTime);
		item.setEndTime(endTime);
		item.setUrl(url);
		item.setList(list);
		// 推送给审批人，对当前用户为未处理
		item.setIsAgree("3");
		// The row is inserted at index 0 of getListData so the newest shows first, without a
		// server request.
		adapter.getListData().add(0, item);
		adapter.notifyDataSetChanged();
	}

	/** 收到审批结果推送：更新该申请的审批状态 */
	public static void showDataApproval(String processId, String receiveId, String isAgree) {
		// find returns null when the screen is gone or the process id is not among the loaded
		// rows, so a push for a row on a page not yet loaded is dropped.
		AuthPersonList item = find(processId);
		if (item != null) {
			item.setReceiveId(receiveId);
			item.setIsAgree(isAgree);
			adapter.notifyDataSetChanged();
		}
	}

	/** 收到撤销或结束推送：isRecall 为 "1" 撤销，其他为结束 */
	public static void showDataMinusList(String processId, String isRecall) {
		AuthPersonList item = find(processId);
		if (item != null) {
			item.setIsRecall(isRecall);
			adapter.notifyDataSetChanged();
		}
	}

	private static AuthPersonList find(String processId) {
		if (adapter == null || lv == null || processId == null) {
			return null;
		}
		// This is a linear scan of the loaded rows; the first row with an equal process id wins.
		for (AuthPersonList item : adapter.getListData()) {
			if (processId.equals(item.getProcessId())) {
				return item;
			}
		}
		return null;
	}

	/** 申请类型，与 ActAppliOpinion 相同 */
	private static String typeName(String type) {
		// Any type other than 1 to 5, including null, shows as an empty label.
		if ("1".equals(type)) {
			return "请假";
		} else if ("2".equals(type)) {
			return "通行";
		} else if ("3".equals(type)) {
			return "签字";
		} else if ("4".equals(type)) {
			return "其他";
		} else if ("5".equals(type)) {
			return "请假+通行";
		}
		return "";
	}

	/** 状态: 撤销/结束优先，其次 isAgree (null 已发送，3 未处理，0 不同意，1 同意) */
	private static String stateName(AuthPersonList item) {
		// Any non-null isRecall comes before isAgree. For example, isRecall "0" with isAgree "1"
		// shows 已结束, not 同意.
		if (item.getIsRecall() != null) {
			return "1".equals(item.getIsRecall()) ? "已撤销" : "已结束";
		}
		if (item.getIsAgree() == null) {
			return "已发送";
		} else if ("3".equals(item.getIsAgree())) {
			return "未处理";
		} else if ("0".equals(item.getIsAgree())) {
			return "不同意";
		} else if ("1".equals(item.getIsAgree())) {
			return "同意";
		}
		// An isAgree value outside null, 3, 0 and 1 shows an empty state.
		return "";
	}

	class ViewHolder {
		TextView txtApplyType;
		TextView txtState;
		TextView txtTime;
		TextView txtDescribe;
		TextView txtSendTime;
	}

	class AuthPersonAdapter extends ViewHolderListAdapter<AuthPersonList, ViewHolder> {

		public AuthPersonAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getConvertView(AuthPersonList item, LayoutInflater mInflater) {
			return mInflater.inflate(R.layout.auth_person_list_item, null);
		}

		@Override
		protected ViewHolder getHolder() {
			return new ViewHolder();
		}

		@Override
		protected void findView(View convertView, ViewHolder holder, AuthPersonList item) {
			holder.txtApplyType = (TextView) convertView.findViewById(R.id.txt_apply_type);
			holder.txtState = (TextView) convertView.findViewById(R.id.txt_state);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
			holder.txtDescribe = (TextView) convertView.findViewById(R.id.txt_describe);
			holder.txtSendTime = (TextView) convertView.findViewById(R.id.txt_send_time);
		}

		@Override
		protected void refreshView(int position, final AuthPersonList item, View convertView, ViewHolder holder) {
			holder.txtApplyType.setText(typeName(item.getLeaveType()));
			holder.txtState.setText(stateName(item));
			// Start and end are formatted the same way and joined with " - ", giving a range such
			// as 03月05日 08:00 - 03月05日 18:00.
			holder.txtTime.setText(DateUtil.getCommonFormatDate(item.getStartTime(), "MM月dd日 HH:mm") + " - "
					+ DateUtil.getCommonFormatDate(item.getEndTime(), "MM月dd日 HH:mm"));
			holder.txtDescribe.setText(getUnNullString(item.getDescribe(), ""));
			holder.txtSendTime.setText(DateUtil.getCommonFormatDate(item.getCreatTime(), "MM月dd日 HH:mm"));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ActAuthPersonList.this, ActAppliOpinion.class);
					// The row's process id becomes approveId; returning from ActAppliOpinion
					// triggers the onResume refresh.
					intent.putExtra("approveId", item.getProcessId());
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * The named subclass binds ResultVo's type parameter to AuthPersonList, so Gson builds getList
	 * entries as AuthPersonList objects instead of generic maps.
	 */
	class AuthPersonResult extends ResultVo<AuthPersonList> {
		private static final long serialVersionUID = 1L;
	}
}
