/*
 * Shows a pull-to-refresh list of class membership messages: join requests, invitations, exit
 * requests, and notices of approvals, rejections, removals and role changes. A head refresh runs
 * getData, which fetches the list from the server, replaces every stored row through PushClassDao,
 * and then calls showData, which reloads the adapter from the database; the screen therefore
 * always shows the database contents, not the raw response. Pending join or exit requests can be
 * accepted from a row's button (joinClass, exitClass) or opened for handling by tapping the row. A
 * successful accept asks the list to pull-refresh again, the same call onResume makes. The list
 * view and adapter are static, so the static showData can run without an instance, but it does
 * nothing until initUI has set both or after onDestroy has cleared them.
 */
package cn.obsabex.jiaoyuhao.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.PushClassMsg;
import cn.obsabex.entity.PushMessage;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.jiaoyuhao.db.PushClassDao;
import cn.obsabex.util.DateUtil;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ImageLoaderUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.RefreshListView;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 申请加入班级
 */
public class ActClassRequestList extends ActBase {
	/**
	 * Static so that the static showData can reach them; both stay null until initUI runs and
	 * again after onDestroy, and showData and the request callbacks check for that.
	 */
	private static RefreshListView lv;
	private static ClassRequestAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.cf_class_request_list;
	}

	@Override
	protected void initUI() {
		super.initUI();
		lv = (RefreshListView) findViewById(R.id.lv);
		// Only the head refresh loads data; the foot refresh just ends the animation, because
		// showData loads the whole list at once and marks it as fully loaded.
		lv.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onHeadRefresh() {
				getData();
			}

			@Override
			public void onFootRefresh() {
				lv.onRefreshComplete();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		// Built on the application context, the same one showData uses for the DAO.
		adapter = new ClassRequestAdapter(App.getInstance().getApplicationContext());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the tapped item through the adapter the view reports, not through the
				// adapter field, so the position is resolved by that adapter.
				PushClassMsg msg = (PushClassMsg) parent.getAdapter().getItem(position);
				if (msg != null) {
					// Only pending messages (processResult 0) lead anywhere. Types 5101 and 5201
					// open ActDealClassRequest, and 5401 opens ActDealExitClassRequest; each hands
					// the message to transfer under the key "msg". Handled messages and every
					// other type ignore the tap.
					switch (msg.getMsgType()) {
						case 5101:// 申请加入
						case 5201: // 邀请加入
							switch (msg.getProcessResult()) {
								// 初始状态，待处理
								case 0:
									transfer(ActDealClassRequest.class, msg, "msg");
									break;
								// 已同意
								case 1:
									break;
								// 已拒绝
								case 2:
									break;
							}
							break;
						case 5401://申请退出
							switch (msg.getProcessResult()) {
								// 初始状态，待处理
								case 0:
									transfer(ActDealExitClassRequest.class, msg, "msg");
									break;
								// 已同意
								case 1:
									break;
								// 已拒绝
								case 2:
									break;
							}
							break;
						default:
							break;
					}
				} else {
					doToast("信息不存在");
				}
			}
		});
		showData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts a pull refresh with the argument 500 each time the activity resumes, so the list
		// is refetched after returning from a handling screen.
		lv.doPullRefreshing(500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the static fields go, so they keep neither this screen nor its views.
		lv = null;
		adapter = null;
	}

	/**
	 * A GET with an empty parameter string. Success and error both end the refresh
	 * animation. If parsing fails, the database is left untouched and showData is not called. If
	 * the result has no list, the old rows are kept but showData still reloads them.
	 */
	public void getData() {
		VolleyUtils.requestService(Request.Method.GET, SystemConst.getClassRequestListUrl(), "", new ResultListenerImpl(this) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				if (lv != null) {
					lv.onRefreshComplete();
				}
				ClassRequestListResult result = GsonUtil.deser(response, ClassRequestListResult.class);
				if (result == null) {
					doToast("返回值解析失败");
				} else {
					//入库
					if (result.getList() != null) {
						// Clears the table before saving, so the database becomes a full copy of
						// this response. For example, 5 stored rows and a 3-item response leave
						// exactly 3 rows.
						PushClassDao dao = new PushClassDao(mActivity);
						dao.deleteAll();
						for (PushClassMsg msg : result.getList()) {
							//返回的时间格式是yyyyMMddHHmmss，转换一下
							msg.setSendTime(DateUtil.getCommonFormatDate(msg.getSendTime(), DateUtil.YYYYMMDDHHMMSS));
							// The send time is rewritten before saving, so every stored row holds
							// the converted format that the list later shows.
							dao.saveMessage(msg);
						}
					}
					showData();
				}
			}

			@Override
			public void onError() {
				super.onError();
				if (lv != null) {
					lv.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * Rebuilds the adapter from scratch (clear, reload every row from the DAO, notify), so calling
	 * it repeatedly never duplicates rows. setLoadingAll(true) marks the list as complete, which
	 * matches the no-op foot refresh.
	 */
	public static void showData() {
		if (adapter != null && lv != null) {
			adapter.clearListData();
			PushClassDao dao = new PushClassDao(App.getInstance());
			List<PushClassMsg> list = dao.getClassList();
			for(PushClassMsg msg : list){
				System.out.println("time:"+msg.getSendTime());
			}
			adapter.addListData(list);
			adapter.notifyDataSetChanged();
			lv.setLoadingAll(true);
		}
	}

	/**
	 * A class literal cannot carry a type argument, so this empty subclass fixes the list element
	 * type to PushClassMsg for deserialization in getData.
	 */
	class ClassRequestListResult extends ResultVo<PushClassMsg> {
		private static final long serialVersionUID = -2749855073508729733L;
	}

	/**
	 * Supplies the hooks ViewHolderListAdapter works through: getConvertView inflates a row,
	 * getHolder creates a holder, findView fills it with the row's widgets, and refreshView binds
	 * an item to them.
	 */
	public class ClassRequestAdapter extends ViewHolderListAdapter<PushClassMsg, ClassRequestViewHolder> {
		/**
		 * One options object, shared by every row, with the group default header drawable.
		 */
		DisplayImageOptions option = ImageLoaderUtil.getOption(R.drawable.defalt_header_group);

		public ClassRequestAdapter(Context context) {
			super(context);
		}

		@Override
		protected void findView(View convertView, ClassRequestViewHolder holder, PushClassMsg item) {
			holder.txtBtn = (TextView)convertView.findViewById(R.id.txt_btn);
			holder.btnAdd = (TextView) convertView.findViewById(R.id.btn_add);
			holder.btnAccept = (Button) convertView.findViewById(R.id.btn_accept);
			holder.img_head_portrait = (ImageView) convertView.findViewById(R.id.img_head_portrait);
			holder.txt_nick_name = (TextView) convertView.findViewById(R.id.txt_nick_name);
			holder.txt_msg = (TextView) convertView.findViewById(R.id.txt_msg);
			holder.txt_deal_person = (TextView) convertView.findViewById(R.id.txt_deal_person);
		}

		@Override
		protected View getConvertView(PushClassMsg item, LayoutInflater mInflater) {
			// Inflated with no parent, so the row is not attached here.
			return mInflater.inflate(R.layout.cf_class_list_item, null);
		}

		@Override
		protected ClassRequestViewHolder getHolder() {
			return new ClassRequestViewHolder();
		}

		@Override
		protected void refreshView(int position, final PushClassMsg item, View convertView, ClassRequestViewHolder holder) {
			// The name line starts as the sender's name. The invitation and notice branches below
			// overwrite it with the class name.
			holder.txt_nick_name.setText(getUnNullString(item.getFromName(), ""));
			ImageLoader.getInstance().displayImage(item.getPath(), holder.img_head_portrait, option);
			// Types 5101, 5201 and 5401 carry a processResult: 0 shows the accept button, while 1
			// and 2 hide it and show the outcome text instead. All other listed types are plain
			// notices that hide both the button and the outcome text. Because rows are recycled,
			// each branch sets visibility explicitly rather than relying on defaults.
			switch (item.getMsgType()) {
				//申请加入
				case 5101:
					holder.txt_deal_person.setVisibility(View.GONE);
					holder.txt_msg.setText("申请加入" + item.getClassName());
					switch (item.getProcessResult()) {
						// 初始状态，待处理
						case 0:
							holder.btnAccept.setVisibility(View.VISIBLE);
							holder.txtBtn.setVisibility(View.GONE);
							holder.btnAccept.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Accepting sends joinStatus 1. joinClass forwards the item's
									// own msgType, which is how the server can tell a request
									// (5101) from an invitation (5201).
									joinClass(item,1);
								}
							});
							break;
						// 已同意
						case 1:
							holder.btnAccept.setVisibility(View.GONE);
							holder.txtBtn.setVisibility(View.VISIBLE);
							holder.txtBtn.setText("已同意");
							break;
						// 已拒绝
						case 2:
							holder.btnAccept.setVisibility(View.GONE);
							holder.txtBtn.setVisibility(View.VISIBLE);
							holder.txtBtn.setText("已拒绝");
							break;
						default:
							break;
					}
					break;
				//邀请加入
				case 5201:
					if (TextUtils.isEmpty(item.getFromName())) {
						holder.txt_deal_person.setVisibility(View.GONE);
					} else {
						holder.txt_deal_person.setVisibility(View.VISIBLE);
						holder.txt_deal_person.setText("邀请人：" + getUnNullString(item.getFromName(), ""));
					}
					// For invitations the top line shows the class, and the sender moves to the
					// inviter line.
					holder.txt_nick_name.setText(getUnNullString(item.getClassName(), ""));
					holder.txt_msg.setText("邀请您加入班级");
					switch (item.getProcessResult()) {
						// 初始状态，待处理
						case 0:
							holder.btnAccept.setVisibility(View.VISIBLE);
							holder.txtBtn.setVisibility(View.GONE);
							holder.btnAccept.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									joinClass(item,1);
								}
							});
							break;
						// 已同意
						case 1:
							holder.btnAccept.setVisibility(View.GONE);
							holder.txtBtn.setVisibility(View.VISIBLE);
							holder.txtBtn.setText("已同意");
							break;
						// 已拒绝
						case 2:
							holder.btnAccept.setVisibility(View.GONE);
							holder.txtBtn.setVisibility(View.VISIBLE);
							holder.txtBtn.setText("已拒绝");
							break;
						default:
							break;
					}
					break;
				case 5102://加入申请被同意
					holder.txt_nick_name.setText(getUnNullString(item.getClassName(), ""));
					holder.txt_deal_person.setVisibility(View.VISIBLE);
					holder.txt_deal_person.setText("处理人：" + getUnNullString(item.getAgreeName(), ""));
					holder.txt_msg.setText("同意了您的加入");
					holder.txtBtn.setVisibility(View.GONE);
					holder.btnAccept.setVisibility(View.GONE);
					break;
				case 5103://加入申请被拒绝
					holder.txt_nick_name.setText(getUnNullString(item.getClassName(), ""));
					holder.txt_deal_person.setVisibility(View.VISIBLE);
					holder.txt_deal_person.setText("处理人：" + getUnNullString(item.getAgreeName(), ""));
					holder.txt_msg.setText("拒绝了您的加入");
					holder.txtBtn.setVisibility(View.GONE);
					holder.btnAccept.setVisibility(View.GONE);
					break;
				case 5202://同意加入
					holder.txt_deal_person.setVisibility(View.GONE);
					holder.txt_msg.setText("同意加入" + getUnNullString(item.getClassName(), ""));
					holder.btnAccept.setVisibility(View.GONE);
					holder.txtBtn.setVisibility(View.GONE);
					break;
				case 5203://拒绝加入
					holder.txt_deal_person.setVisibility(View.GONE);
					holder.txt_msg.setText("拒绝加入" + getUnNullString(item.getClassName(), ""));
					holder.btnAccept.setVisibility(View.GONE);
					holder.txtBtn.setVisibility(View.GONE);
					break;
				case 5401://申请退出
					holder.txt_deal_person.setVisibility(View.GONE);
					holder.txt_msg.setText("申请退出" +item.getClassName());
					switch (item.getProcessResult()) {
						// 初始状态，待处理
						case 0:
							holder.btnAccept.setVisibility(View.VISIBLE);
							holder.txtBtn.setVisibility(View.GONE);
							holder.btnAccept.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Accepting an exit request sends outStatus 1 and passes 5402
									// as the message type, rather than the item's own type 5401.
									exitClass(item,1, PushMessage.PUSH_EXIT_CLASS_ACCEPT);
								}
							});
							break;
						// 已同意
						case 1:
							holder.btnAccept.setVisibility(View.GONE);
							holder.txtBtn.setVisibility(View.VISIBLE);
							holder.txtBtn.setText("已同意");
							break;
						// 已拒绝
						case 2:
							holder.btnAccept.setVisibility(View.GONE);
							holder.txtBtn.setVisibility(View.VISIBLE);
							holder.txtBtn.setText("已拒绝");
							break;
						default:
							break;
					}
					break;
				case 5402://同意退出
					holder.txt_deal_person.setVisibility(View.VISIBLE);
					holder.txt_deal_person.setText("处理人：" + getUnNullString(item.getAgreeName(), ""));
					holder.txt_msg.setText("同意退出班级");
					holder.txt_nick_name.setText(getUnNullString(item.getClassName(), ""));
					holder.btnAccept.setVisibility(View.GONE);
					holder.txtBtn.setVisibility(View.GONE);
					break;
				case 5403://拒绝退出
					holder.txt_deal_person.setVisibility(View.VISIBLE);
					holder.txt_deal_person.setText("处理人："+getUnNullString(item.getAgreeName(), ""));
					holder.txt_msg.setText("拒绝退出班级");
					holder.txt_nick_name.setText(getUnNullString(item.getClassName(), ""));
					holder.btnAccept.setVisibility(View.GONE);
					holder.txtBtn.setVisibility(View.GONE);
					break;
				case 5602://设置为管理员
					holder.txt_nick_name.setText(getUnNullString(item.getClassName(), ""));
					holder.txt_deal_person.setVisibility(View.VISIBLE);
					holder.txt_deal_person.setText("处理人：" + getUnNullString(item.getFromName(), ""));
					holder.txt_msg.setText("您已被设置为管理员");
					holder.btnAccept.setVisibility(View.GONE);
					holder.txtBtn.setVisibility(View.GONE);
					break;
				case 5601://设置为班主任
					holder.txt_nick_name.setText(getUnNullString(item.getClassName(), ""));
					holder.txt_deal_person.setVisibility(View.VISIBLE);
					holder.txt_deal_person.setText("处理人：" +getUnNullString(item.getFromName(), ""));
					holder.txt_msg.setText("您已被设置为班主任");
					holder.btnAccept.setVisibility(View.GONE);
					holder.txtBtn.setVisibility(View.GONE);
					break;
				case 5603://取消班级管理员
					holder.txt_nick_name.setText(getUnNullString(item.getClassName(), ""));
					holder.txt_deal_person.setVisibility(View.VISIBLE);
					holder.txt_deal_person.setText("处理人：" +getUnNullString(item.getFromName(), ""));
					holder.txt_msg.setText("您已被取消管理员");
					holder.btnAccept.setVisibility(View.GONE);
					holder.txtBtn.setVisibility(View.GONE);
					break;
				case 5501://变更班级（被移出）
					holder.txt_nick_name.setText(getUnNullString(item.getClassName(), ""));
					holder.txt_deal_person.setVisibility(View.VISIBLE);
					holder.txt_deal_person.setText("处理人：" + getUnNullString(item.getFromName(), ""));
					holder.txt_msg.setText("您已被移出班级");
					holder.btnAccept.setVisibility(View.GONE);
					holder.txtBtn.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Sends the user's nickname, URL-encoded as UTF-8, in the query string, and the class and
	 * sender fields from msg plus joinStatus as request parameters. The request is a POST and
	 * shows a loading dialog while it runs. A null parse shows a generic error string; resultCode
	 * 0 shows success and triggers a pull refresh; any other code shows the server's own message.
	 * UTF-8 is a charset every Java platform must support, so the catch only prints.
	 */
	private void joinClass(final PushClassMsg msg,final int joinStatus){
		if(msg == null){
			doToast("信息不存在");
		} else{
			String userNickName = null;
			if (getLoginUser() != null) {
				userNickName = getLoginUser().getNickName();
			}
			try {
				VolleyUtils.requestService(Request.Method.POST,
						SystemConst.getJoinClassUrl() + "&userName="+ URLEncoder.encode(getUnNullString(userNickName, ""),"UTF-8"),
						URL.getJoinClassParams(msg.getClassUuid(), msg.getSchoolId(), msg.getSchoolName(), msg.getClassId(), msg.getClassName(), msg.getFromId(),
								msg.getPath(), msg.getMsgType(),joinStatus,msg.getHistoryUuid()),
						new LoadingDialogResultListenerImpl(mActivity, "正在发送请求") {
							@Override
							public void onSuccess(String response) {
								super.onSuccess(response);
								ResultVo<?> vo = GsonUtil.deser(response, ResultVo.class);
								if (vo == null) {
									doToast(R.string.msg_wso_error);
								} else if (vo.getResultCode() == 0) {
									doToast("处理成功");
									// Uses the static list, the same pull refresh onResume starts,
									// so the handled row is reloaded with its new state.
									if (lv != null) {
										lv.doPullRefreshing(500);
									}
								} else {
									doToast(vo.getResultMsg());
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
	 * Works like joinClass but sends the message's role and a msgType chosen by the caller instead
	 * of the one on msg. Its success and error handling is the same.
	 */
	private void exitClass(final PushClassMsg msg,final int outStatus,final int msgType){
		if(msg == null){
			doToast("信息不存在");
		} else{
			String userNickName = null;
			if (getLoginUser() != null) {
				userNickName = getLoginUser().getNickName();
			}
			try {
				VolleyUtils.requestService(Request.Method.POST,
						SystemConst.getExitClassUrl() + "&userName="+ URLEncoder.encode(getUnNullString(userNickName, ""),"UTF-8"),
						URL.getExitClassParams(msg.getClassUuid(), msg.getRole(), msg.getSchoolId(), msg.getSchoolName(), msg.getClassId(), msg.getClassName(),
								msg.getFromId(), msg.getPath(),outStatus,msg.getHistoryUuid(),msgType),
						new LoadingDialogResultListenerImpl(mActivity, "正在发送请求") {
							@Override
							public void onSuccess(String response) {
								super.onSuccess(response);
								ResultVo<?> vo = GsonUtil.deser(response, ResultVo.class);
								if (vo == null) {
									doToast(R.string.msg_wso_error);
								} else if (vo.getResultCode() == 0) {
									doToast("处理成功");
									if (lv != null) {
										lv.doPullRefreshing(500);
									}
								} else {
									doToast(vo.getResultMsg());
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
	 * Holds the widgets of one inflated row. findView fills it and refreshView reuses it when the
	 * row is recycled.
	 */
	class ClassRequestViewHolder {
		public TextView btnAdd;
		public Button btnAccept;
		public ImageView img_head_portrait;
		public TextView txt_nick_name;
		public TextView txtBtn;
		public TextView txt_msg;
		public TextView txt_deal_person;
	}
}
