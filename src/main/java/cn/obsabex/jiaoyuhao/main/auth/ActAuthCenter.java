/*
 * Shows a paged, pull-to-refresh list of authorization requests, one row per sender, with avatar,
 * name, request type, time and a red badge counting unhandled items. Tapping a row opens
 * ActAuthPersonList for that sender. A head refresh requests page 1 and replaces the rows, while a
 * foot refresh requests currentPager + 1 and appends them; currentPager only advances when the
 * server answers with result code 0. The list view and adapter live in static fields so that the
 * static showDataApplicant and showDataMinus can change a sender's badge count from outside the
 * activity. Both do nothing until initList has created them, or once onDestroy has let them go.
 */
package cn.obsabex.jiaoyuhao.main.auth;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.Auth;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.DateUtil;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ImageLoaderUtil;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.RefreshListView;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**授权中心
 */
public class ActAuthCenter extends ActBase implements View.OnClickListener{
	
	/**
	 * Static so the static badge-update methods can reach the list on screen; assigned in
	 * initList and cleared in onDestroy, so that they do not keep the screen alive.
	 */
	private static RefreshListView lv;
	private static AuthListAdapter adapter;
	private int pageSize;
	/**
	 * The last page that loaded; it is 0 before the first response, so a foot refresh at that
	 * point asks for page 1.
	 */
	private int currentPager = 0;
	private TextView txtApply;//申请按钮
	private ImageButton ibBack;//返回按钮
	/**
	 * Filled from the tapped row in its click handler just before ActAuthPersonList is started.
	 */
	private String sendId;
	private String receiveId;
	private String sendName;
	@Override
	protected int getLayoutId() {
		return R.layout.auth_center;
	}

	@Override
	protected void initUI() {
		super.initUI();
		initList();
		txtApply=(TextView) findViewById(R.id.auth_txt_apply);
		ibBack=(ImageButton) findViewById(R.id.auth_ib_back);
		txtApply.setOnClickListener(this);
		ibBack.setOnClickListener(this);
		
	}
	

	/**
	 * Refreshes whenever the activity comes back to the foreground, so the list is reloaded from
	 * page 1 each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		lv.doPullRefreshing(500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lv = null;
		adapter = null;
	}

	private void initList() {
		pageSize=20;
		lv=(RefreshListView) findViewById(R.id.lv);
		// Both callbacks go through getAuthContent: the head always restarts at page 1, while the
		// foot asks for the page after the last one that loaded.
		lv.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onHeadRefresh() {
				getAuthContent(1, pageSize);
			}

			@Override
			public void onFootRefresh() {
				getAuthContent(currentPager + 1, pageSize);
			}
		});
		adapter=new AuthListAdapter(App.getInstance().getApplicationContext());
		lv.setAdapter(adapter);
		// 触发刷新，请求最新数据
		lv.doPullRefreshing(500);
	}
	
	class ViewHolder{
		ImageView ivHead;//头像
		TextView txtName; //名字
	    TextView txtApplyType;//申请类型
		TextView txtSendTime;//时间
		TextView txtMatterNo;//个数
		ImageView ivRed;//红点
		FrameLayout flNum;
		
	}
	/**
	 * 红点个数适配
	 */
	class AuthListAdapter extends ViewHolderListAdapter<Auth, ViewHolder>{
		private DisplayImageOptions option;

		public AuthListAdapter(Context context) {
			super(context);
			option = ImageLoaderUtil.getOption(R.drawable.defalt_header);
		}
		
		@Override
		protected void findView(View convertView, ViewHolder holder, Auth item) {
			holder.ivHead=(ImageView) convertView.findViewById(R.id.iv_head);
			holder.txtName=(TextView) convertView.findViewById(R.id.txt_name);
			holder.txtApplyType=(TextView) convertView.findViewById(R.id.txt_apply_type);
			holder.txtSendTime=(TextView) convertView.findViewById(R.id.txt_send_time);
			holder.txtMatterNo=(TextView) convertView.findViewById(R.id.txt_matter_no);
			holder.flNum=(FrameLayout) convertView.findViewById(R.id.fl_num);
			holder.ivRed=(ImageView) convertView.findViewById(R.id.iv_red);
			
		}

		@Override
		protected View getConvertView(Auth item, LayoutInflater mInflater) {
			return mInflater.inflate(R.layout.auth_list_item, null);
		}
		@Override
		protected ViewHolder getHolder() {
			return new ViewHolder();
		}
		@Override
		protected void refreshView(int position, final Auth item, View convertView,
				ViewHolder holder) {
			// leaveType arrives as text. A null or non-numeric value leaves typeNo at 0, which
			// matches no case, so reason stays null and the label gets the empty default. Codes 1,
			// 2, 4 and 5 map to leave, pass, other and leave+pass; any other number, such as 3,
			// also gives no label.
			String type=item.getleaveType();
			String reason=null;
			int typeNo=0;
			try{
			 typeNo=Integer.parseInt(type);
			}catch(Exception e){
				
			}
			if (type!=null) {
				switch (typeNo) {
				case 1:
					reason = "请假";
					break;
				case 2:
					reason = "通行";
					break;
				case 4:
					reason = "其他";
					break;
				case 5:
					reason = "请假+通行";
					break;
				}
			}else{
				reason="";
			}
			// A null avatar URL becomes an empty string; option was built with the default header
			// drawable.
			ImageLoader.getInstance().displayImage(getUnNullString(item.getUrl(),""), holder.ivHead, option);
			holder.txtName.setText(getUnNullString(item.getSendName(),""));
			holder.txtApplyType.setText(getUnNullString(reason,""));
			holder.txtSendTime.setText(DateUtil.getCommonFormatDate(item.getSendTime(), "HH:mm"));
			// The badge count comes from leaveNum; null, empty or non-numeric text leaves it at 0,
			// which hides the badge.
			int number=0;
			try{
				if(item.getLeaveNum() != null && !item.getLeaveNum().isEmpty()){
					number=Integer.parseInt(item.getLeaveNum());
				}
			}catch(Exception e){
				
			}
			// INVISIBLE rather than GONE keeps the badge's space in the row. For example, "150"
			// shows "99+" on red_double, and "7" shows "7" on red_single.
			if(number>0){
				holder.flNum.setVisibility(View.VISIBLE);
				if(number>99){
					holder.txtMatterNo.setText(number>99?"99+":number+"");
					holder.ivRed.setImageDrawable(getResources().getDrawable(R.drawable.red_double));
				}else{
					holder.txtMatterNo.setText(number>99?"99+":number+"");
					holder.ivRed.setImageDrawable(getResources().getDrawable(R.drawable.red_single));
				}
				
			}else{
				holder.flNum.setVisibility(View.INVISIBLE);
			}
			//点击动作，进入授权列表
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sendId=getUnNullString(item.getSendId(),"");
					sendName=getUnNullString(item.getSendName(), "");
					receiveId=getUnNullString(item.getReceiveId(), "");
					// flag tells ActAuthPersonList whether the sender is the logged-in user (0) or
					// someone else (1); both branches pass the same sendId and sendName.
					if(sendId.equals(getLoginUserId())){
						int flag=0;
						Intent intent = new Intent();
						intent.setClass(ActAuthCenter.this, ActAuthPersonList.class);
						intent.putExtra("sendId", sendId);
					    intent.putExtra("flag", flag);
					    intent.putExtra("sendName", sendName);
					    startActivity(intent);
					}else{
						int flag=1;
						Intent intent = new Intent();
						intent.setClass(ActAuthCenter.this, ActAuthPersonList.class);
						intent.putExtra("sendId", sendId);
					    intent.putExtra("flag", flag);
					    intent.putExtra("sendName", sendName);
					    startActivity(intent);
					}
				
					
				}
			});
		}
		
		
	}
	
	/**
	 * 获取授权列表内容
	 * @param pageNo
	 * @param pageSize
	 */
	public void getAuthContent(final int pageNo, int pageSize) {
		VolleyUtils.requestService(Request.Method.POST, SystemConst.getAuthCenterUrl(), URL.getAuthCenterParams(pageNo, pageSize), 
				new ResultListenerImpl(this){
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						// An answer that comes after the screen is gone finds no list.
						if (lv == null) {
							return;
						}
						// Runs before parsing so the refresh indicator stops even when the
						// response can't be parsed.
						lv.onRefreshComplete();
						AuthCenterResult result = GsonUtil.deser(response, AuthCenterResult.class);
						if (result == null) {
							doToast("错误：返回值解析出错");
							return;
						}
						List<Auth> list = result.getList();
						// A non-zero result code leaves the rows and currentPager unchanged.
						if (result.getResultCode() == 0) {
							//成功获取数据
							currentPager = pageNo;
							// Page 1 replaces everything, and the adapter is attached again after
							// it is cleared.
							if (pageNo == 1) {//加载第一页会清理原有数据，相当于下拉刷新的效果
								adapter.clearListData();
								lv.setAdapter(adapter);
							}
							
							if (list!=null && list.size()>0) {
								adapter.addListData(list);
							}
							adapter.notifyDataSetChanged();
							// Once the server reports no next page, setLoadingAll(true) marks the
							// list as fully loaded for the foot refresh.
							if (!result.isHasNextPage()) {//判断是否有下一页，决定加载更多的功能
								lv.setLoadingAll(true);
							}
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
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.auth_ib_back:
				finish();
				break;
			case R.id.auth_txt_apply:
				//前往申请授权界面
				transfer(ActApplication.class);
				break;
			}
	}
	
	/**有新的申请时，对应发送者的未处理数加1
	 */
	public static void showDataApplicant(String sendId){
		if(!(adapter == null || lv == null)){
			lv.onRefreshComplete();
			List<Auth> auths = adapter.getListData();
			for(Auth auth : auths){
				// Only rows whose sendId matches are changed, and a null sendId matches nothing.
				// The count is parsed and raised by one, so "4" becomes "5"; text that can't be
				// parsed is written back as "0".
				if(!(sendId == null || !sendId.equals(auth.getSendId()))){
					int no = 0;
					
					try{
						no = Integer.parseInt(auth.getLeaveNum()) + 1;
					}catch(Exception e){
					}
					auth.setLeaveNum(no+"");
				}
			}
			// The same row objects are cleared and added back so the adapter holds the edited
			// list, then redrawn; setLoadingAll(true) follows, as after a final page.
			adapter.clearListData();
			adapter.addListData(auths);
			adapter.notifyDataSetChanged();
			lv.setLoadingAll(true);
		}
	}
	
	/**对应发送者的未处理数减1，并更新申请类型和时间
	 */
	public static void showDataMinus(String type, String creatTime, String sendId){
		if(!(adapter == null || lv == null)){
			lv.onRefreshComplete();
			List<Auth> auths = adapter.getListData();
			for(Auth auth : auths){
				// sendId must be non-null here, because equals is called on it. A matching row has
				// its count lowered by one ("5" becomes "4") and takes the new request type and
				// send time; a count that can't be parsed is written as "0".
				if(sendId.equals(auth.getSendId())){
					int no = 0;
					
					try{
						no = Integer.parseInt(auth.getLeaveNum()) - 1;
					}catch(Exception e){
					}
					auth.setLeaveNum(no+"");
					auth.setleaveType(type);
					auth.setSendTime(creatTime);
				}
			}
			adapter.clearListData();
			adapter.addListData(auths);
			adapter.notifyDataSetChanged();
			lv.setLoadingAll(true);
		}
	}
	/**
	 * A concrete subclass that gives Gson the element type Auth for the list parsed from the
	 * response.
	 */
	class AuthCenterResult extends ResultVo<Auth> {
		private static final long serialVersionUID = -2407949699990578250L;
	}
	
	
	
}
