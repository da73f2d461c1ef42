/*
 * Lists friend requests that were sent and received, backed by a local cache in AddFriendDao. The
 * screen always renders from that cache through showData. A head refresh fetches the full list
 * from the server, replaces the whole cache and then renders again. The list view and adapter are
 * static, so showData can be called without an instance; it does nothing until initUI has set
 * both or after onDestroy has cleared them. Tapping a row opens the friend detail screen, and the
 * header controls open search by number and the phone book.
 */
package cn.obsabex.jiaoyuhao.contact;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.AddFriendMsg;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.jiaoyuhao.SystemEnv;
import cn.obsabex.jiaoyuhao.db.AddFriendDao;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ImageLoaderUtil;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.RefreshListView;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 新的朋友
 */
public class ActNewFriend extends ActBase implements View.OnClickListener {

	/**
	 * Static so that the static showData can reach it; null again after onDestroy.
	 */
	private static RefreshListView lv;
	private ImageView img_addfriend;
	private TextView txtAddPhoneuser;
	
	@Override
	protected int getLayoutId() {
		return R.layout.cf_newfriend;
	}

	@Override
	protected void initUI() {
		super.initUI();
		img_addfriend = (ImageView)findViewById(R.id.img_addfriend);
		img_addfriend.setOnClickListener(this);
		
		txtAddPhoneuser = (TextView)findViewById(R.id.txt_add_phoneuser);
		txtAddPhoneuser.setOnClickListener(this);
		
		lv = (RefreshListView) findViewById(R.id.lv);
        lv.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onHeadRefresh() {
				// 下拉刷新
				getData();
			}

			@Override
			public void onFootRefresh() {
				// There is no paging: a pull from the foot only ends the refresh indicator,
				// because one request returns the whole list.
				lv.onRefreshComplete();
			}
		});
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AddFriendMsg item = (AddFriendMsg) parent.getAdapter().getItem(position);
				if (item != null) {
					//跳转到详情
					Intent intent = new Intent();
					intent.setClass(ActNewFriend.this, ActContactFriendDetail.class);
					intent.putExtra("key",item.getFriendId());
					// type is set to "2" only for a request received from someone else whose agree
					// value is still "0"; for all other rows it is left out.
					if(!item.isFromMe()&& "0".equals(item.getAgree())){
						intent.putExtra("type", "2");
					}
					intent.putExtra("reqId", item.getId());
					startActivity(intent);
				}
			}
		});
        adapter = new FriendRequestAdapter(App.getInstance().getApplicationContext());
        lv.setAdapter(adapter);
        // Cached rows are shown at once, before any network request finishes.
        showData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The new-request flag is cleared on every return to this screen and again in onDestroy.
		SystemEnv.setNewFR(false);
		// Starts a head refresh with 500 as its argument. The refresh listener set in initUI
		// answers head refreshes with getData, so every resume fetches again.
		lv.doPullRefreshing(500);
	}

	@Override
	protected void onDestroy() {
		SystemEnv.setNewFR(false);
		super.onDestroy();
		// Lets the static fields go, so they keep neither this screen nor its views.
		lv = null;
		adapter = null;
	}

	
	/**
	 * Static for the same reason as lv, so that showData can use it.
	 */
	private static FriendRequestAdapter adapter;
	public class FriendRequestAdapter extends ViewHolderListAdapter<AddFriendMsg, FriendRequestViewHolder> {
		/**
		 * The display options are built once per adapter and shared by all rows.
		 */
		DisplayImageOptions option=ImageLoaderUtil.getOption(R.drawable.defalt_header);
		public FriendRequestAdapter(Context context) {
			super(context);
		}

		@Override
		protected void findView(View convertView, FriendRequestViewHolder holder,AddFriendMsg item) {
			
			holder.txtBtn=(TextView) convertView.findViewById(R.id.txt_btn);
			holder.btnAdd=(TextView) convertView.findViewById(R.id.btn_add);
			holder.btnAccept=(TextView) convertView.findViewById(R.id.btn_accept);
			
			holder.img_head_portrait = (ImageView) convertView.findViewById(R.id.img_head_portrait);
			holder.txt_nick_name = (TextView) convertView.findViewById(R.id.txt_nick_name);
			holder.txt_phone = (TextView) convertView.findViewById(R.id.txt_phone);
			holder.img_line = (ImageView) convertView.findViewById(R.id.img_line);
		}

		@Override
		protected View getConvertView(AddFriendMsg item, LayoutInflater mInflater) {
			return mInflater.inflate(R.layout.cf_newfriend_list_item, null);
		}

		@Override
		protected FriendRequestViewHolder getHolder() {
			return new FriendRequestViewHolder();
		}

		@Override
		protected void refreshView(int position, AddFriendMsg item, View convertView,
				FriendRequestViewHolder holder) {

			// Only the first row shows the separator line. Visibility is set in both branches
			// because rows are recycled.
			if (position == 0) {
				holder.img_line.setVisibility(View.VISIBLE);
			}else{
				holder.img_line.setVisibility(View.GONE);
			}
            ImageLoader.getInstance().displayImage(getUnNullString(item.getProfileImageUrl(), ""), holder.img_head_portrait,option);
            // A non-empty friend name takes priority. Otherwise the nickname is shown, and the
            // text is empty if both are null.
            holder.txt_nick_name.setText(
            		TextUtils.isEmpty(getUnNullString(item.getFriendName(),""))?getUnNullString(item.getNickName(),""):getUnNullString(item.getFriendName(), ""));//好友备注、昵称
            if(item.isFromMe()){
            	holder.txt_phone.setText("我发送的");
            }else{
            	holder.txt_phone.setText(getUnNullString(item.getMessage(),""));
            }
			// The add button is never shown in this list.
			holder.btnAdd.setVisibility(View.GONE);
			// Sent requests show only a status label: agree "0" is waiting, "1" added and "2"
			// rejected. Received requests show the accept button while the value is "0" and the
			// status label once it is "1" or "2".
			if(item.isFromMe()){
				holder.btnAccept.setVisibility(View.GONE);
				holder.txtBtn.setVisibility(View.VISIBLE);
				//申请的
				if("0".equals(item.getAgree())){
					holder.txtBtn.setText("等待验证");
				}
				if("1".equals(item.getAgree())){
					holder.txtBtn.setText("已添加");
				}
				if("2".equals(item.getAgree())){
					holder.txtBtn.setText("已拒绝");
				}
			}else{
				if("0".equals(item.getAgree())){
					holder.txtBtn.setVisibility(View.GONE);
					holder.btnAccept.setVisibility(View.VISIBLE);
				}
				if("1".equals(item.getAgree())){
					holder.txtBtn.setVisibility(View.VISIBLE);
					holder.btnAccept.setVisibility(View.GONE);
					holder.txtBtn.setText("已添加");
				}
				if("2".equals(item.getAgree())){
					holder.txtBtn.setVisibility(View.VISIBLE);
					holder.btnAccept.setVisibility(View.GONE);
					holder.txtBtn.setText("已拒绝");
				}
			}
			
		}
		
	}
	class FriendRequestViewHolder {
		public ImageView img_head_portrait;
		public TextView txt_nick_name;
		public TextView txt_phone;
		public ImageView img_line;
		public TextView txtBtn;
		public TextView btnAdd;//btn_add
		public TextView btnAccept;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_addfriend:
			transfer(ActSearchByNum.class);
			break;
		case R.id.txt_add_phoneuser:
			transfer(ActPhoneBook.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches all friend requests with an empty parameter string. The refresh indicator is ended
	 * on both success and error. When the response has a list, the cache is emptied and refilled
	 * before showData redraws. A parsed response without a list redraws the existing cache
	 * unchanged.
	 */
	public void getData() {
		VolleyUtils.requestService(Request.Method.GET,SystemConst.getAddFriendRequestListUrl(),"", new ResultListenerImpl(this) {
                            @Override
                            public void onSuccess(String response) {
				super.onSuccess(response);
				if (lv != null) {
					lv.onRefreshComplete();
				}
				AddFriendRequestListResult result = GsonUtil.deser(response,AddFriendRequestListResult.class);
				if (result == null) {
				    doToast("返回值解析失败");
				} else {
					if (result.getList() != null) {
						//缓存数据
						AddFriendDao.deleteAll();
						AddFriendDao.upDateAll(result.getList());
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
	 * Concrete subtype so that Gson knows the element type is AddFriendMsg.
	 */
	class AddFriendRequestListResult extends ResultVo<AddFriendMsg> {
		private static final long serialVersionUID = -2749855073508729733L;
	}

	/**
	 * Rebuilds the adapter from the cache: it clears the rows, adds every cached entry, notifies
	 * the list and marks it as fully loaded. Does nothing before initUI has assigned the static
	 * adapter and list, or after onDestroy has cleared them.
	 */
	public static void showData() {
		if(adapter!=null && lv!=null){
			adapter.clearListData();
			List<AddFriendMsg> list = AddFriendDao.getAll();
			adapter.addListData(list);
			adapter.notifyDataSetChanged();
			lv.setLoadingAll(true);
		}
	}

}
