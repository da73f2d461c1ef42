/*
 * Shows the managers of one class in a swipe list, lets the user revoke a manager by swiping a
 * row, and opens the add-manager screen from a trailing row. initUI reads the class and user
 * extras, builds the list and its swipe menu, then calls btnClick to load members from the server.
 * Each successful load clears the adapter and appends a synthetic ClassUser whose classUuid is
 * "-1". Both the row renderer and the item click handler test that marker to tell the add row
 * apart from real members. A successful revoke, or an OK result from the add screen, calls
 * btnClick again, so the list is always rebuilt from the server.
 */
package cn.obsabex.jiaoyuhao.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.ClassUser;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.DialogUtil;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ImageLoaderUtil;
import cn.obsabex.util.ImageUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;

import com.android.volley.Request;
import com.obsabex.widget.swipelistview.SwipeMenu;
import com.obsabex.widget.swipelistview.SwipeMenuCreator;
import com.obsabex.widget.swipelistview.SwipeMenuItem;
import com.obsabex.widget.swipelistview.SwipeMenuListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 管理员列表
 *
 */
public class ActManagerList extends ActBase implements View.OnClickListener {
	private int pager = 1;
	private SwipeMenuListView mListView;
	private ManagerListAdapter adapter;
	/**
	 * Class whose managers are listed; it is sent with every request and passed on to the
	 * add-manager screen.
	 */
	private String classUuid;
	/**
	 * Comes from the launching intent's showName extra and is sent, URL-encoded, with the cancel
	 * request.
	 */
	private String showName;
	/**
	 * Read from the launching intent; it defaults to 0 when the extra is absent.
	 */
	private int userRole;
	@Override
	protected int getLayoutId() {
		return R.layout.manager_list;
	}

	@Override
	protected void initUI() {
		super.initUI();
		mTitleBar.mSetTitle("管理员列表");
		// The extras must be read before initList and btnClick run, because the request parameters
		// and the add-screen intent use classUuid.
		showName=getIntent().getStringExtra("showName");
		classUuid=getIntent().getStringExtra("classUuid");
		userRole=getIntent().getIntExtra("userRole", 0);
		// initList assigns mListView, so it must run before the menu and listener setup below.
		initList();
		// Every row gets the same single menu item, so index 0 in the click listener always means
		// cancel manager, including on the trailing add row.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// Width and text size are given in dp and converted to pixels for the screen
				// density.
				deleteItem.setWidth(ImageUtil.dip2px(mActivity, 160f));
				deleteItem.setTitle("取消管理员");
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitleSize(ImageUtil.dip2px(mActivity, 10f));
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// position indexes the adapter's backing list, which holds the server members
				// followed by the add marker entry.
				final ClassUser item = adapter.getListData().get(position);
				switch (index) {
				case 0:
					DialogUtil.confirmIosDialog(mActivity, "系统提示", "您确定要取消管理员吗？", "确定", "取消", new DialogUtil.DialogSelectListener() {
						
						@Override
						public void yes(String editTextContent) {
							// The dialog callbacks capture item at swipe time, so the user id sent
							// is the one that was swiped even if the list reloads meanwhile.
							if(item==null){
							    doToast("信息不存在");
							    return;
							}
							cancelManager(item.getUserUuid());
						}
						
						@Override
						public void onDismiss() {
							
						}
						
						@Override
						public void no() {
							
						}
					});
					break;
				}
			}
		});
		// set SwipeListener
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});
		// Initial load; the list shows nothing until the server responds and btnClick attaches the
		// adapter.
		btnClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0: 
			// Request code 0 is the add-manager screen started in initList, so only a confirmed
			// addition reloads the list.
			if (resultCode==RESULT_OK) {
				btnClick();
			}
			break;
		}
	}
	
	private void initList() {
		mListView = (SwipeMenuListView) findViewById(R.id.lv);
		// The adapter is created here but attached to the list only after a successful load in
		// btnClick.
		adapter = new ManagerListAdapter(App
				.getInstance().getApplicationContext());
		
		mListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ClassUser item = (ClassUser) parent.getAdapter().getItem(
								position);
						if (item!=null) {
							// Only the synthetic add row reacts to a tap; tapping a real member
							// does nothing.
							if ("-1".equals(item.getClassUuid())) {
								Intent it=new Intent(ActManagerList.this, ActSetManager.class);
								it.putExtra("classUuid", getUnNullString(classUuid, ""));
								it.putExtra("role", 1);
								it.putExtra("userRole", getIntent().getIntExtra("userRole", 0));
								ActManagerList.this.startActivityForResult(it, 0);
							}
						}else{
							doToast("信息不存在");
						}
					}
				});

	}
	/**
	 * Fetches the class's managers and rebuilds the adapter. On resultCode 0 it clears the old
	 * rows, adds the server rows and then appends the add marker, so the list always has at least
	 * one row even when the server returns none. Any other code shows the server message and keeps
	 * the current rows. A response that cannot be parsed only shows a toast.
	 */
	public void btnClick() {

		VolleyUtils.requestService(Request.Method.GET, SystemConst.getClassUserUrl(),
				URL.getClassUserParams(getLoginUserId(), classUuid,2,1),
				new LoadingDialogResultListenerImpl(ActManagerList.this, "正在加载数据") {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ClassResult classResult = GsonUtil.deser(response,
								ClassResult.class);
						if (classResult == null) {
							doToast("错误：返回值解析出错");
							return;
						}
						if (classResult.getResultCode() == 0) {
							adapter.clearListData();
							if (classResult.getList() != null
									&& classResult.getList().size() > 0) {
								adapter.addListData(classResult.getList());
							}
							// trailing "add manager" entry
							ClassUser cu=new ClassUser();
							// The marker carries no user id or role, so refreshView gives it an
							// empty role label.
							cu.setClassUuid("-1");
							adapter.getListData().add(cu);
							adapter.notifyDataSetChanged();
							// Passes the index of the add row, which is the last one; with two
							// managers returned it gets 2. The adapter is then attached again on
							// every load.
							mListView.setPosition(adapter.getListData()
									.size() - 1);
							mListView.setAdapter(adapter);
						} else {
							doToast(classResult.getResultMsg());
						}
					}

					@Override
					public void onError() {
						super.onError();
					}
				});
	}
	
	/**
	 * Renders real members and the add marker with the same row layout. The checkbox in that
	 * layout is always hidden here.
	 */
	public class ManagerListAdapter extends ViewHolderListAdapter<ClassUser, ViewHolder> {

		public ManagerListAdapter(Context context) {
			super(context);
		}

		@Override
		protected void findView(View convertView, ViewHolder holder,ClassUser item) {
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txtRole = (TextView) convertView.findViewById(R.id.txt_role);
		}

		@Override
		protected View getConvertView(ClassUser item, LayoutInflater mInflater) {
			return getLayoutInflater().inflate(R.layout.cf_select_person_item,null);
		}

		@Override
		protected ViewHolder getHolder() {
			return new ViewHolder();
		}

		@Override
		protected void refreshView(int position, ClassUser item, View convertView,ViewHolder holder) {
			holder.cb.setVisibility(View.GONE);
			// The "-1" classUuid is the marker appended in btnClick. It gets a fixed icon and
			// label instead of a photo and name.
			if ("-1".equals(item.getClassUuid())) {
				holder.ivPhoto.setImageResource(R.drawable.icon_add_blue);
				holder.txtName.setText("添加管理员");
				holder.txtName.setTextColor(getResources().getColor(R.color.blue_deep));
			}else{
				// A null photo path becomes an empty string before it reaches the image loader.
				// The default header drawable is supplied as the load option.
				ImageLoader.getInstance().displayImage(getUnNullString(item.getPath(), ""), holder.ivPhoto, ImageLoaderUtil.getOption(R.drawable.defalt_header));
				holder.txtName.setText(item.getName());
				// Text colour is set in both branches because rows are recycled; otherwise a
				// reused add row would keep its blue.
				holder.txtName.setTextColor(getResources().getColor(R.color.black));
			}
			// Role 2 is labelled manager and role 3 head teacher. Any other value, including the
			// marker's default, clears the label so a recycled row does not keep an old one.
			if (item.getRole()==2) {
			    holder.txtRole.setText("管理员");
			}else if(item.getRole()==3){
			    holder.txtRole.setText("班主任");
			} else {
			    holder.txtRole.setText("");
			}
			
			
		}
		
	}
	/**
	 * Holds the four child views of one row so refreshView can reuse them without looking them up
	 * again.
	 */
	class ViewHolder{
		CheckBox cb;
		ImageView ivPhoto;
		TextView txtName;
		TextView txtRole;
	}
	
	/**
	 * Concrete subtype so that the generic ResultVo can be deserialized with ClassUser elements.
	 */
	class ClassResult extends ResultVo<ClassUser> {
		private static final long serialVersionUID = 1L;
	}

	
	/**
	 * 取消管理员
	 * */
	private void cancelManager(String userUuid) {
		// Sends the revoke request for one user. The class uuid, the role extra, the user id and
		// the name go in the parameters, and showName is also URL-encoded as UTF-8 and appended to
		// the URL as userName. On code 0 it toasts and reloads through btnClick; a parse failure
		// or any other code only shows a toast.
		try {
			VolleyUtils.requestService(Request.Method.POST,SystemConst.getCancelManagerUrl() + "&userName=" + URLEncoder.encode(getUnNullString(showName, ""), "UTF-8"),
					URL.getCancelManagerParams(classUuid, getIntent().getIntExtra("userRole", 0), userUuid,showName),new LoadingDialogResultListenerImpl(mActivity,"正在取消管理员") {
				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					ResultVo<?> result = GsonUtil.deser(response,ResultVo.class);
					if(result==null){
						doToast(R.string.msg_wso_error);
					}else if(result.getResultCode()==0){
						doToast("取消成功");
						btnClick();
					}else{
						doToast(result.getResultMsg());
					}
				}
				
				@Override
				public void onError() {
					super.onError();
				}
			});
		} catch (UnsupportedEncodingException e1) {
			// UTF-8 is always supported, so this branch is not expected to run. If it did, no
			// request would be sent.
			e1.printStackTrace();
		}
	}
}
