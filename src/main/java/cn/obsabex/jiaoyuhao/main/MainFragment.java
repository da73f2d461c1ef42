/*
 * Builds the home screen, which has a grid of three shortcut tiles and a pull-to-refresh list of
 * home messages. A head refresh fetches the message list from the server and merges each entry
 * into the local HomeMsgDao store, then redraws the list from that store. A foot refresh makes no
 * request and only widens the slice read from the store, so paging shows a growing prefix of
 * pager*pageSize messages. The page counter, list view, list adapter and grid adapter are static
 * and shared with refreshData and refreshGrid, which do nothing until onCreateView has assigned
 * them.
 */
package cn.obsabex.jiaoyuhao.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.HomeMsg;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.BaseFragment;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.jiaoyuhao.SystemEnv;
import cn.obsabex.jiaoyuhao.contact.ActClassRequestList;
import cn.obsabex.jiaoyuhao.db.HomeMsgDao;
import cn.obsabex.jiaoyuhao.main.attendance.ActAttendanceRecordMain;
import cn.obsabex.jiaoyuhao.main.auth.ActAuthCenter;
import cn.obsabex.jiaoyuhao.main.lovepen.ActLovePenShow;
import cn.obsabex.jiaoyuhao.web.ActWeb;
import cn.obsabex.util.DateUtil;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ImageLoaderUtil;
import cn.obsabex.util.UIUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.RefreshListView;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页
 */
public class MainFragment extends BaseFragment {
	public static final int pageSize=20;//分页单页记录数
	/**
	 * Number of pages currently shown. It is static, so every instance and refreshData share it,
	 * and a head refresh resets it to 1.
	 */
	private static int pager=1;
	/**
	 * Holds the last instance whose view was created, and stays null until then.
	 */
	public static MainFragment mainFragment;
	private GridView gvHomeMenu;
	/**
	 * One map per tile, built by addItem, whose keys ItemImage, ItemImageClick, ItemName and
	 * ItemTag are read back by GridAdapter.getView.
	 */
	private List<HashMap<String, Object>> gridMenus=new ArrayList<HashMap<String,Object>>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainFragment=this;
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		//首页菜单
		gvHomeMenu=(GridView)view.findViewById(R.id.gv_home_menu);
		//关闭长按触发事件
		gvHomeMenu.setLongClickable(false);
		initGridView();
		// Must be assigned before initList, which dereferences lv right away.
		lv=(RefreshListView) view.findViewById(R.id.lv);
		//下拉刷新
		initList(view);
		return view;
	}

	/**
	 * 刷新首页
	 */
	public void refreshUI() {
		// Does nothing until onCreateView has assigned the static list view.
		if (lv != null)
			lv.doPullRefreshing(500);
	}
	
	/**
	 * 列表下拉刷新
	 */
	private void initList(View view) {
		lv.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			// 第一次下载或者 , 手动下载查询最新数据
			public void onHeadRefresh() {
				// Starts again from the first page, then reqData syncs with the server and
				// redraws.
				pager = 1;
				reqData();
			}
			// 滑动到底部,下载下页数据
			public void onFootRefresh() {
				// No network call here: the window simply grows, for example from 20 to 40 stored
				// messages when pager goes from 1 to 2.
				pager++;
				getData(pager);
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HomeMsg homeInfo=(HomeMsg)parent.getAdapter().getItem(position);
				if (homeInfo != null) {
					//设置成已读状态
					homeInfo.setNewNum(0);
					// Types 0 to 3 open a web page, but only when the message carries a url. Type
					// 5101 opens the class request list instead.
					switch (homeInfo.getType()) {
					case 0:
					case 1:
					case 2:
					case 3:
						// Persists the read state of this one message before the list is rebuilt
						// from the store.
						HomeMsgDao.upDateById(homeInfo);
						refreshData();//刷新首页
						if (!TextUtils.isEmpty(homeInfo.getUrl())) {
							Intent intent = new Intent(getActivity(), ActWeb.class);
							intent.putExtra("url", homeInfo.getUrl());
							intent.putExtra("title", getUnNullString(
									homeInfo.getTitle(), ""));
							startActivity(intent);
						}
						break;
					case 5101://申请加入班级列表
						// Uses upDateByType rather than upDateById for this message type.
						HomeMsgDao.upDateByType(homeInfo);
						refreshData();//刷新首页
						transfer(ActClassRequestList.class);//进入申请列表
						break;
					default:
						break;
					}
				}
			}
		});
		adapter=new DemoListAdapter(App.getInstance().getApplicationContext());
		lv.setDividerHeight(UIUtil.dip2px(getActivity(), 10));
		lv.setAdapter(adapter);
		//下拉刷新
		lv.doPullRefreshing(500);
	}
	/**
	 * Sends a GET with no parameters. Both the error path and the success path end in
	 * getData(pager), so the refresh indicator is always stopped and the list is redrawn from
	 * local data, even when the request fails.
	 */
	protected void reqData() {
		VolleyUtils.requestService(Request.Method.GET,SystemConst.getHomeListUrl(),"", new ResultListenerImpl(getActivity()) {
			@Override
			public void onError() {
				getData(pager);
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				PushResult result=GsonUtil.deser(t, PushResult.class);
				// The server list is merged only when resultCode is 0. Otherwise only what is
				// already stored is shown.
				if(result!=null && result.getResultCode() == 0){
					if(result!=null && result.getList()!=null && result.getList().size()>0){
						for(HomeMsg homeMsg:result.getList()){
							HomeMsg homeMsgLocal=HomeMsgDao.get(homeMsg.getUuid());
							if(homeMsgLocal==null){
								// A uuid not yet stored is saved with newNum 1, so it shows the
								// unread dot.
								homeMsg.setNewNum(1);
								HomeMsgDao.insert(homeMsg);
							}else{
								// Keeps the local unread count, so a message already read is not
								// flagged again when the server sends it once more.
								homeMsg.setNewNum(homeMsgLocal.getNewNum());
								HomeMsgDao.upDateById(homeMsg);
							}
						}
					}
				}
				getData(pager);
			}
		});
	}
	
	/**
	 * 当前适配器
	 */
	public static DemoListAdapter adapter;
	/**
	 * 下拉刷新的View
	 */
	private static RefreshListView lv;
	/**
	 * 数据获取
	 * @param curPage 要获取的当前页数
	 */
	public void getData(int curPage) {
		// Say 45 messages are stored. With curPage 2, 45 > 40, so the first 40 are shown and
		// setLoadingAll(false) allows another foot refresh. With curPage 3, 45 <= 60, so all 45
		// are shown and loading is marked complete.
		lv.onRefreshComplete();
		adapter.clearListData();
		List<HomeMsg> list=HomeMsgDao.getAll();
		if(list != null && list.size() > 0){
			if(list.size() <= curPage * pageSize){
				adapter.addListData(list);
				pager = curPage;
				adapter.notifyDataSetChanged();
				lv.setLoadingAll(true);//全部数据加载完毕
			}else{
				adapter.addListData(list.subList(0, curPage * pageSize));//取一页
				pager = curPage;
				adapter.notifyDataSetChanged();
				lv.setLoadingAll(false);
			}
		}else{
			// With an empty store, the cleared adapter is still notified so old rows vanish.
			adapter.notifyDataSetChanged();
			lv.setLoadingAll(true);
		}
	}

	/**
	 * 刷新首页
	 */
	public static void refreshData() {
		if (lv != null && adapter != null) {
			lv.onRefreshComplete();
			adapter.clearListData();
			List<HomeMsg> list=HomeMsgDao.getAll();
			if(list != null && list.size() > 0){
				if(list.size() <= MainFragment.pager * pageSize){
					adapter.addListData(list);
					adapter.notifyDataSetChanged();
					lv.setLoadingAll(true);//全部数据加载完毕
				}else{
					adapter.addListData(list.subList(0, MainFragment.pager * pageSize));//取一页
					adapter.notifyDataSetChanged();
					lv.setLoadingAll(false);
				}
			}else{
				adapter.notifyDataSetChanged();
				lv.setLoadingAll(true);
			}
		}
	}
	/**
	 * Supplies the row layout, holder and binding used by ViewHolderListAdapter for home messages.
	 */
	public class DemoListAdapter extends ViewHolderListAdapter<HomeMsg,DemoViewHolder>{
		/**
		 * Placeholder images per message type. option3 reuses the same drawable as option0.
		 */
		private DisplayImageOptions option=ImageLoaderUtil.getOptionCustom(R.drawable.defalt_pic);
		private DisplayImageOptions option0=ImageLoaderUtil.getOptionCustom(R.drawable.home_defalt_pic0);
		private DisplayImageOptions option1=ImageLoaderUtil.getOptionCustom(R.drawable.home_defalt_pic1);
		private DisplayImageOptions option2=ImageLoaderUtil.getOptionCustom(R.drawable.home_defalt_pic2);
		private DisplayImageOptions option3=ImageLoaderUtil.getOptionCustom(R.drawable.home_defalt_pic0);
		
		public DemoListAdapter(Context context) {
			super(context);
		}
		@Override
		protected void findView(View convertView, DemoViewHolder viewHolder,
				HomeMsg t) {
			viewHolder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			viewHolder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
			viewHolder.ivIsRead = (ImageView) convertView.findViewById(R.id.iv_isread);
			viewHolder.txtContent = (TextView) convertView.findViewById(R.id.txt_content);
			viewHolder.ivMsg = (ImageView) convertView.findViewById(R.id.iv_msg);
		}
		@Override
		protected View getConvertView(HomeMsg t, LayoutInflater mInflater) {
			return mInflater.inflate(R.layout.fragment_main_list_item, null);
		}
		@Override
		protected DemoViewHolder getHolder() {
			return new DemoViewHolder();
		}
		
		@Override
		protected void refreshView(int position, HomeMsg item, View convertView,
				DemoViewHolder viewHolder) {
			viewHolder.txtName.setText(getUnNullString(item.getTitle(),""));
			viewHolder.txtContent.setText(getUnNullString(item.getMsg(),""));
			// sendTime is read with the pattern yyyyMMdd'T'HHmmss, and a missing time is passed on
			// as an empty string.
			viewHolder.txtTime.setText(DateUtil.getFriendlyDate(getUnNullString((item.getSendTime()),""),"yyyyMMdd'T'HHmmss"));
			//新消息提示红点
			if (item.getNewNum() > 0) {
				viewHolder.ivIsRead.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivIsRead.setVisibility(View.INVISIBLE);
			}
			switch (item.getType()) {
			case 0:ImageLoader.getInstance().displayImage(item.getPic(), viewHolder.ivMsg,option0);break;
			case 1:ImageLoader.getInstance().displayImage(item.getPic(), viewHolder.ivMsg,option1);break;
			case 2:ImageLoader.getInstance().displayImage(item.getPic(), viewHolder.ivMsg,option2);break;
			case 3:ImageLoader.getInstance().displayImage(item.getPic(), viewHolder.ivMsg,option3);break;
			// Type 5101 shares the type 1 placeholder.
			case 5101:ImageLoader.getInstance().displayImage(item.getPic(), viewHolder.ivMsg,option1);break;
			default:ImageLoader.getInstance().displayImage(item.getPic(), viewHolder.ivMsg,option);break;
			}
		}
	}
	
	class DemoViewHolder{  
	    TextView txtName;
	    TextView txtContent;
	    TextView txtTime;
	    ImageView ivIsRead;
	    ImageView ivMsg;
	}
	
	/**
	 * Tile order fixes the positions: 0 is the authorization center, 1 is attendance, 2 is the
	 * pen demo and 3 the test push. The badge switch in getView depends on this order.
	 */
	public void initGridView(){
		addItem(R.drawable.grid_icon5_normal,R.drawable.grid_icon5_click, FunctionType.m5, "授权中心");
		addItem(R.drawable.grid_icon6_normal,R.drawable.grid_icon6_click, FunctionType.m6, "考勤记录");
		addItem(R.drawable.grid_icon4_normal,R.drawable.grid_icon4_click, FunctionType.m4, "爱笔体验");
		addItem(R.drawable.grid_icon8_normal,R.drawable.grid_icon8_click, FunctionType.m8, "测试推送");
		// The layout passed here is the one getView inflates through resId.
		gridAdapter=new GridAdapter<Object>(App.getInstance().getApplicationContext(), R.layout.fragment_main_gridview_item,gridMenus.toArray());
		gvHomeMenu.setAdapter(gridAdapter);
	}
	private static GridAdapter<Object> gridAdapter;
	/**
	 * Redraws the tiles so their badges match the current SystemEnv flags.
	 */
	public static void refreshGrid(){
		if(gridAdapter!=null){
			gridAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Tags identify which screen a tile opens. Only m4, m5, m6 and m8 are added to the grid.
	 */
	private enum FunctionType{m1,m2,m3,m4,m5,m6,m7,m8}
	private void addItem(int resId_normal,int resId_click,FunctionType funcId,String name){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage",resId_normal);
		map.put("ItemImageClick",resId_click);
		map.put("ItemName",name);
		map.put("ItemTag",funcId);
		gridMenus.add(map);
	}
	
	private class GridAdapter<T> extends ArrayAdapter<T> {
		private LayoutInflater mInflater;
		private int resId=0; 
		public GridAdapter(Context context, int resource,
				T[] objects) {
			super(context, R.layout.fragment_main_gridview_item, objects);
			mInflater = LayoutInflater.from(context);
			resId=resource;
		}
		
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh layout is inflated on every call and convertView is ignored, so all
			// listeners are bound again each time.
			LinearLayout layout = new LinearLayout(getContext());
			mInflater.inflate(resId, layout,true);
			final ImageView imgGrid  = (ImageView) layout.findViewById(R.id.ibtn_grid);
			ImageView iv_isread  = (ImageView) layout.findViewById(R.id.iv_isread);
			iv_isread.setVisibility(View.INVISIBLE);
			// Position 0 takes its badge from isNewAU and position 1 from isNewAT. Other positions
			// keep the badge hidden.
			switch (position) {
			case 0:
				if(SystemEnv.isNewAU()){
					iv_isread.setVisibility(View.VISIBLE);
				}else{
					iv_isread.setVisibility(View.INVISIBLE);
				}
				break;
			case 1:
				if(SystemEnv.isNewAT()){
					iv_isread.setVisibility(View.VISIBLE);
				}else{
					iv_isread.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				break;
			}

			@SuppressWarnings("unchecked")
			final HashMap<String, Object> item=(HashMap<String, Object>) getItem(position);
			imgGrid.setBackgroundResource((Integer) item.get("ItemImage"));
			imgGrid.setTag(item.get("ItemTag"));
			final TextView txtGrid  = (TextView) layout.findViewById(R.id.txt_grid);
			txtGrid.setText((String) item.get("ItemName"));
			layout.setTag(item.get("ItemTag"));
			
			// Consumes every touch that reaches the container itself, so taps act through the
			// icon's own listeners.
			layout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			
			// Shows the pressed image and blue text on down, and restores both on up or cancel.
			// Returning false lets the click listener still receive the event.
			imgGrid.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						txtGrid.setTextColor(Color.parseColor("#219ff7"));
						imgGrid.setBackgroundResource((Integer) item.get("ItemImageClick"));
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						txtGrid.setTextColor(Color.parseColor("#151616"));
						imgGrid.setBackgroundResource((Integer) item.get("ItemImage"));
					}
					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						txtGrid.setTextColor(Color.parseColor("#151616"));
						imgGrid.setBackgroundResource((Integer) item.get("ItemImage"));
					}
					return false;
				}
			});
			
			imgGrid.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Reads back the FunctionType that was stored as the icon's tag above.
					FunctionType funcId = (FunctionType) view.getTag();
					switch (funcId) {
					case m4://爱笔体验
						transfer(ActLovePenShow.class);
						break;
					case m5://个人授权中心
						transfer(ActAuthCenter.class);
						// Clears the new-item flag and redraws the grid, which hides the badge on
						// the authorization tile.
						SystemEnv.setNewAU(false);
						gridAdapter.notifyDataSetChanged();
						break;
					case m6://考勤记录管理
						transfer(ActAttendanceRecordMain.class);
						// Same as above for the attendance tile's badge.
						SystemEnv.setNewAT(false);
						gridAdapter.notifyDataSetChanged();
						break;
					case m8: {//发送测试推送
						String params="{\"content\":\"hello world!2\",\"fromid\":\"exampleorg00000906\",\"mtype\":\"1\",\"sendTime\":\"2015-06-09 19:17\",\"targetType\":\"0\",\"targetid\":\"f9869d70-0a92-11e5-bb36-9fda3cb110c3\",\"title\":\"推送test.....\",\"url\":\"http://www.baidu.com/img/bdlogo.png\"}";
						VolleyUtils.requestService(Request.Method.POST,"http://10.0.0.251:8081/push/send/message", params,
									new LoadingDialogResultListenerImpl(getActivity(), "loading.....") {
										@Override
										public void onSuccess(String t) {
											super.onSuccess(t);
										}
									});
					}
						break;
					default:
						break;
					}
				}
			});
			return layout;
		}
	}
	
	/**
	 * 判断页数是否超过总页数
	 */
	public boolean isHasNextPage(int pageNo,int pageSize,int total){
		int lastIndex=pageNo*pageSize;
		if(lastIndex < total){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * A concrete subclass with HomeMsg as its type argument, so GsonUtil.deser has a class to
	 * deserialize the home list response into.
	 */
	class PushResult extends ResultVo<HomeMsg>{
		private static final long serialVersionUID = 6361054999706896062L;
	}
}
