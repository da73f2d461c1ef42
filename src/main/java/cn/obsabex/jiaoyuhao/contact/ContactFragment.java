/*
 * Shows the contact screen: an expandable list of friend groups with their users, plus entry
 * points to the class list, friend search, adding a friend and new friend requests. onCreateView
 * first fills the list from the local database through initLocal. onResume then fetches groups
 * from the server, and on success replaces both the local group table and the adapter contents.
 * Long-pressing a group row stores it in longClickGroup and opens a popup whose delete and rename
 * actions send requests about that group; creating, renaming and deleting all end by calling
 * getGroupData to reload. exAdapter and iv_isread are static, which lets the static refreshIsRead
 * and initLocal reach them; both return early until a view has been created.
 */
package cn.obsabex.jiaoyuhao.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsabex.entity.IMUser;
import cn.obsabex.entity.IMUserGroup;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.BaseFragment;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.jiaoyuhao.SystemEnv;
import cn.obsabex.jiaoyuhao.db.IMUserDao;
import cn.obsabex.jiaoyuhao.db.IMUserGroupDao;
import cn.obsabex.util.DialogUtil;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ImageLoaderUtil;
import cn.obsabex.util.UIUtil;
import cn.obsabex.util.WindowUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.ActionSheetDialog;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends BaseFragment implements View.OnClickListener  {
	
	private RelativeLayout layout_new_friend;
	private TextView txtClass;
	private ImageView img_addfriend;
	private ExpandableListView expandableListView;
	/**
	 * Set by the long-press listener and read later by the delete and rename dialogs and their
	 * request callbacks; it stays null until a group row has been long-pressed.
	 */
	private IMUserGroup longClickGroup;//当前长按的用户组
	private PopupWindow popupWindow;
	private TextView txt_del;
	private TextView txt_rename;
	private static ImageView iv_isread;
	private ImageView iv_search;
	/**
	 * Replaced on every onCreateView; initLocal and the network callbacks always act on whichever
	 * adapter was assigned last.
	 */
	private static FriendGroupAdapter exAdapter;
	private ImageView line;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_contact, container, false);
		line = (ImageView)view.findViewById(R.id.line);
		expandableListView = (ExpandableListView)view.findViewById(R.id.elv);
		expandableListView.setFadingEdgeLength(0);
		// The context is only used by the adapter to get a LayoutInflater for group and child
		// rows.
		exAdapter = new FriendGroupAdapter(App.getInstance().getApplicationContext());
		expandableListView.setAdapter(exAdapter);
		expandableListView.setGroupIndicator(null);//去掉默认带的箭头 
		expandableListView.setDivider(null);//去掉分割线
		//长按删除和修改组名事件
		expandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean result = false;
				try{
					// The flat adapter behind an ExpandableListView returns group objects for
					// group rows; when the row's item is not an IMUserGroup, such as a child
					// IMUser, the cast throws and the catch returns false, so the long press is
					// not consumed. The footer row has no item (null), and is left alone too.
					IMUserGroup group = (IMUserGroup) parent.getAdapter().getItem(position);//如果是分组项
					if (group != null) {
						longClickGroup = group;
						showPopWindow(view);
						result = true;
					}
				} catch(Exception e){
					result = false;
				}
				return result;
			}
		});

		layout_new_friend = (RelativeLayout)view.findViewById(R.id.layout_new_friend);
		layout_new_friend.setOnClickListener(this);
		txtClass = (TextView)view.findViewById(R.id.txt_class);
		txtClass.setOnClickListener(this);
		img_addfriend = (ImageView)view.findViewById(R.id.img_addfriend);
		img_addfriend.setOnClickListener(this);
		iv_search = (ImageView)view.findViewById(R.id.iv_search);
		iv_search.setOnClickListener(this);
		iv_isread = (ImageView)view.findViewById(R.id.iv_isread);
		//初始化本地数据
		initLocal();
		// Built eagerly so the footer listener and onClick can call popupWindow.isShowing
		// directly; showPopWindow still rebuilds it if it is null.
		initPopuptWindow();
		View footer = getActivity().getLayoutInflater().inflate(R.layout.contact_friend_list_group_footer,null);
		// The footer row under the last group asks for a new group name; empty input is ignored
		// without any message.
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				DialogUtil.showIosDialog(getActivity(), "添加分组", "请为新分组输入名称", "确定", "取消", true,true,new DialogUtil.DialogSelectListener() {
					@Override
					public void yes(String editTextContent) {
						if(!TextUtils.isEmpty(editTextContent)) {
							createGroup(editTextContent);
						}
					}
					@Override
					public void no() {
						
					}
					@Override
					public void onDismiss() {
						// Hides the soft keyboard the dialog's text field may have opened, using
						// the activity's decor view token.
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
						}
					}
				});
			}
		});
		expandableListView.addFooterView(footer);
		return view;
	}
	
	/** 新的申请好友消息图标 */
	public static void refreshIsRead(){
		if(iv_isread == null){
			return;
		}
		if(SystemEnv.isNewFR()){
			iv_isread.setVisibility(View.VISIBLE);
		}else{
			iv_isread.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads every stored group and attaches the users that IMUserDao holds for its id; a group
	 * whose query returns null keeps its own getUsers value. The adapter is then cleared and
	 * refilled, and an empty or null list leaves it empty and hides the divider line.
	 */
	public static void initLocal() {
		if(exAdapter == null){
			return;
		}
		List<IMUserGroup> list = IMUserGroupDao.getAll();
		if(list!=null && list.size()>0){
			for (IMUserGroup group : list) {
				List<IMUser> users = IMUserDao.getByGroup(group.getId());
				if(users!=null){
					group.setUsers(users);
				}
			}
		}
		exAdapter.clearListData();
		exAdapter.setUserGroup(list);
	}
	
	/**
	 * Toggles the popup. x = (right − 150dp) / 2 and y = −height − 120dp place the 150×120dp popup
	 * above the row. Example: right 1080px, 150dp = 450px gives x = 315; height 150px, 120dp =
	 * 360px gives y = −510, so the popup's bottom lands on the row's top edge.
	 */
	protected void showPopWindow(View view) {
		if(popupWindow == null) {
			initPopuptWindow();
		}
		if(popupWindow.isShowing()) {
			popupWindow.dismiss();
		}else {
			WindowUtil.measureView(view);
			popupWindow.showAsDropDown(view, (view.getRight()-UIUtil.dip2px(getActivity(), 150))/2, -view.getHeight()-UIUtil.dip2px(getActivity(), 120));
		}
	}

	/**
	 * Delete and rename are routed to this fragment's onClick, and the popup is created focusable.
	 * Any touch reaching the root view dismisses it, and returning false leaves the event
	 * unconsumed.
	 */
	protected void initPopuptWindow() {
		View popupWindow_view = getActivity().getLayoutInflater().inflate(R.layout.fragment_contact_popwindow, null, false);
		txt_del = (TextView) popupWindow_view.findViewById(R.id.txt_del);
		txt_del.setOnClickListener(this);
		txt_rename = (TextView) popupWindow_view.findViewById(R.id.txt_rename);
		txt_rename.setOnClickListener(this);
		popupWindow = new PopupWindow(popupWindow_view, UIUtil.dip2px(getActivity(), 150), UIUtil.dip2px(getActivity(), 120), true);
		popupWindow_view.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.dismiss();
				return false;
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshIsRead();
		// Groups are requested only when the current user has an id; SystemEnv.getUser() itself is
		// expected to be non-null here.
		if(SystemEnv.getUser().getId() != null){
			getGroupData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_class:
			transfer(ActClassList.class);
			break;
		case R.id.img_addfriend:
			transfer(ActSearchByNum.class);
			break;
		case R.id.iv_search:
			transfer(ActSearchLocalFriend.class);
			break;
		case R.id.layout_new_friend:
			// The flag is cleared before leaving, so refreshIsRead in the next onResume keeps the
			// badge hidden.
			SystemEnv.setNewFR(false);
			iv_isread.setVisibility(View.GONE);
			transfer(ActNewFriend.class);
			break;
		case R.id.txt_del:
			//删除分组
			if(popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
			dialog.builder();
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			// The isMust check runs only when the sheet item is tapped, so this dialog also opens
			// for the default group and refuses there with a toast.
			dialog.setTitle("该分组下还有好友存在，删除后好友会放到默认分组");
			dialog.addSheetItem("删除:"+longClickGroup.getName(), ActionSheetDialog.SheetItemColor.Red,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							//是默认分组，不能删除
							if(longClickGroup.isMust()){
								UIUtil.doToast("该分组为默认分组，不可删除");
							}else{//不是默认分组
								deleteGroup();
							}
						}
					});
			dialog.show();
			break;
		case R.id.txt_rename:
			//修改组名
			if(popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			DialogUtil.showIosDialog(getActivity(), "更改组名", "修改 "+longClickGroup.getName()+" 名称", "确定", "取消", true,true,new DialogUtil.DialogSelectListener() {
				@Override
				public void yes(String editTextContent) {
					// An empty name is rejected with a toast, and an unchanged name sends no
					// request.
					if(TextUtils.isEmpty(editTextContent)) {
						UIUtil.doToast("组名不能为空");
					} else if(!editTextContent.equals(longClickGroup.getName())){
						reNameGroup(editTextContent);
					}
				}
				@Override
				public void no() {
					
				}
				@Override
				public void onDismiss() {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
					}
				}
			});
			break;
		default:
			break;
		}
	}

	/** 删除分组 */
	protected void deleteGroup() {
		VolleyUtils.requestService(Request.Method.POST, SystemConst.getGroupDeleteUrl(), 
				URL.getDeleteGroupParams(longClickGroup.getId()),
				new LoadingDialogResultListenerImpl(getActivity(), "正在删除") {
			// On success the group is removed from the local table and, through
			// List.remove(Object), from the adapter list, and the view is redrawn at once. The
			// following getGroupData then replaces both with the server's data.
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				UIUtil.doToast("已删除");
				//本地数据库删除
				IMUserGroupDao.delete(longClickGroup.getId());
				exAdapter.getUserGroup().remove(longClickGroup);
				exAdapter.notifyDataSetChanged();
				getGroupData();//整体刷新
			}
		});
	}

	/**
	 * Nothing is changed locally; the new name appears only after getGroupData reloads from the
	 * server.
	 */
	protected void reNameGroup(String groupName) {
		VolleyUtils.requestService(Request.Method.POST, SystemConst.getGroupEditUrl(), 
				URL.getEditGroupParams(longClickGroup.getId(), groupName),
				new LoadingDialogResultListenerImpl(getActivity(), "正在重命名") {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				getGroupData();
			}
		});
	}

	/** 增加分组 */
	protected void createGroup(String groupName) {
		VolleyUtils.requestService(Request.Method.POST, SystemConst.getGroupCreateUrl(),
				URL.getCreateGroupParams(groupName),
				new LoadingDialogResultListenerImpl(getActivity(),"正在创建") {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				getGroupData();
			}
		});
	}
	
	/**
	 * Re-reads all groups with no parameters. On resultCode 0 it wipes the group table, inserts
	 * the returned groups, and clears and refills the adapter, so server data fully replaces local
	 * data. A null or empty list leaves the list empty. Any other code shows the server message,
	 * and a response that cannot be parsed shows a parse-failure toast.
	 */
	private void getGroupData(){
		VolleyUtils.requestService(Request.Method.GET,
				SystemConst.getGroupFindUrl(), null,
				new ResultListenerImpl(getActivity()) {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						// Checked again inside the callback because the response arrives some time
						// after the request was sent.
						if(SystemEnv.getUser().getId() != null){
							GroupResult result = GsonUtil.deser(response,GroupResult.class);
							if(result == null){
								UIUtil.doToast("好友解析失败");
							}else if(result.getResultCode() == 0){
								IMUserGroupDao.deleteAll();
								exAdapter.clearListData();
								List<IMUserGroup> groups = result.getList();//分组信息
								if(groups != null && groups.size()>0){
									IMUserGroupDao.insertAll(groups);
								}
								exAdapter.setUserGroup(groups);
							}else{
								UIUtil.doToast(result.getResultMsg());
							}
						}
					}
				});
	}
	
	/**
	 * Binds ResultVo's type parameter to IMUserGroup, so GsonUtil.deser, which is given only a
	 * Class, can read the list elements as groups.
	 */
	class GroupResult extends ResultVo<IMUserGroup>{
		private static final long serialVersionUID = -4718155254208070797L;
	}
	
	/**
	 * Group rows are IMUserGroup entries and child rows are each group's getUsers list. As an
	 * inner class it reaches the fragment's line view and getActivity.
	 */
	public class FriendGroupAdapter extends BaseExpandableListAdapter {
 
		private List<IMUserGroup> userGroup = new ArrayList<IMUserGroup>();
	    // 定义Context对象
	    private Context mContext = null;
	    DisplayImageOptions option;
 
	    FriendGroupAdapter(Context context) {
	        mContext = context;
	        // Avatar display options built from the defalt_header drawable and reused for every
	        // child row.
	        option = ImageLoaderUtil.getOption(R.drawable.defalt_header);
	    }

	    /**
	     * 追加分组数据
	     *
	     * @param groups
	     */
	    public void setUserGroup(List<IMUserGroup> groups) {
	        // Appends to the current list instead of replacing it, so callers clear it first.
	        // Empty input hides the divider line and tells the view, which may still show the
	        // groups of a list cleared before, then returns.
	        if (null == groups || groups.size() == 0){
	        	line.setVisibility(View.GONE);
	        	this.notifyDataSetChanged();
	        	return;
	        }
	        userGroup.addAll(groups);
	        this.notifyDataSetChanged();
	        line.setVisibility(View.VISIBLE);
	    }

	    /**
	     * 获取列表数据
	     */
	    public List<IMUserGroup> getUserGroup() {
	        return userGroup;
	    }

	    /**
	     * 删除列表中数据
	     */
	    public void clearListData() {
	        // Swaps in a new list instead of clearing it, so a list returned earlier by
	        // getUserGroup no longer belongs to the adapter. The view is not notified.
	        userGroup = new ArrayList<IMUserGroup>();
	    }

	    @Override
	    public void onGroupCollapsed(int groupPosition) {
	        super.onGroupCollapsed(groupPosition);
	    }

	    @Override
	    public void onGroupExpanded(int groupPosition) {
	        super.onGroupExpanded(groupPosition);
	    }

	    @Override
	    public Object getChild(int groupPosition, int childPosition) {
	        // Assumes each group's getUsers list is non-null; getChildrenCount relies on the same
	        // assumption.
	        return userGroup.get(groupPosition).getUsers().get(childPosition);
	    }

	    @Override
	    public long getChildId(int groupPosition, int childPosition) {
	        // Ids are plain positions, which matches hasStableIds returning false.
	        return childPosition;
	    }

	    @Override
	    public View getChildView(int groupPosition, int childPosition,
	            boolean isLastChild, View convertView, ViewGroup parent) {
	        View view = convertView;// 复用缓存中的item视图
	        if (view == null) {
	            // 绑定List Item的组件布局
	            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = inflater.inflate(R.layout.contact_friend_list_child_item, null);
	        }
	        // 获取要显示的数据。
	        final IMUser item = userGroup.get(groupPosition).getUsers().get(childPosition);
	        // 绑定数据
	        ImageView imgHeadPortrait = (ImageView) view.findViewById(R.id.img_head_portrait);
			ImageLoader.getInstance().displayImage(item.getProfileImageUrl(), imgHeadPortrait,option);
			//根据是否设置的备注名来替换用户昵称
			TextView txtNickName = (TextView) view.findViewById(R.id.txt_nick_name);
			// A non-empty remark name wins; otherwise the nickname is passed through
			// ActBase.getUnNullString with an empty default.
			txtNickName.setText(TextUtils.isEmpty(item.getFriendName())?ActBase.getUnNullString(item.getNickName(), ""):item.getFriendName());
			TextView txtSignature = (TextView) view.findViewById(R.id.txt_phone);
			txtSignature.setText(ActBase.getUnNullString(item.getSignature(),"暂无"));
	        // 给每一条设置点击事件
	        view.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ActContactFriendDetail.class);
					intent.putExtra("key", item.getFriendId());
					getActivity().startActivity(intent);
					
	            }
	        });
	        return view;
	    }

	    @Override
	    public int getChildrenCount(int groupPosition) {
	        // 返回分组中元素数目
	        return userGroup.get(groupPosition).getUsers().size();
	    }

	    @Override
	    public Object getGroup(int groupPosition) {
	        return userGroup.get(groupPosition);
	    }

	    @Override
	    public int getGroupCount() {
	        // 返回分组元素总数
	        return userGroup.size();
	    }

	    @Override
	    public long getGroupId(int groupPosition) {
	        return groupPosition;
	    }

	    @Override
	    public View getGroupView(int groupPosition, boolean isExpanded,
	            View convertView, ViewGroup parent) {
	        // 分组元素对应的View
	        View view = convertView;// 复用缓存中的item视图
	        if (view == null) {
	            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // 绑定组件布局
	            view = inflater.inflate(R.layout.contact_friend_list_group_item, null);
	        }
	        ImageView img = (ImageView) view.findViewById(R.id.tubiao);
	        // 判断组元素是伸展还是收缩
	        if (isExpanded) {
	            img.setImageResource(R.drawable.arrow_down);
	        } else {
	            img.setImageResource(R.drawable.arrow_right);
	        }
	        // 绑定对应数据
	        TextView title = (TextView) view.findViewById(R.id.title);
	        title.setText(userGroup.get(groupPosition).getName());
	        return view;
	    }

	    @Override
	    public boolean hasStableIds() {
	        return false;
	    }

	    @Override
	    public boolean isChildSelectable(int groupPosition, int childPosition) {
	        return true;
	    }
	}

}
