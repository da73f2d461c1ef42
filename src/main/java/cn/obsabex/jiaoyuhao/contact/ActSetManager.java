/*
 * Shows the members of one class as a paged pull-to-refresh list and lets the user change a
 * member's role. initUI reads the class id, the screen's role and the user's role from the
 * launching Intent, then builds the list. Head and foot refreshes call btnClick, which GETs a page
 * and fills MemberListAdapter. When role is 1 or 2, tapping a member asks for confirmation and then
 * POSTs a role change through changeRole. A successful change returns RESULT_OK and closes the
 * screen.
 */
package cn.obsabex.jiaoyuhao.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.RefreshListView;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @描述：老师列表
 */

public class ActSetManager extends ActBase implements View.OnClickListener{
	
	private RefreshListView lv;
	private MemberListAdapter adapter;
	private String classUuid;
	/**
	 * Selects the title and what a tap does. It is 0 when the extra is absent, which gives the
	 * default title and makes taps do nothing.
	 */
	private int role;
	/**
	 * Page number of the last request. Head refresh sets it to 1, foot refresh adds 1, and a
	 * successful response writes back the page it loaded.
	 */
	private int pager = 1;
	/**
	 * Not read here; it is passed unchanged into the change-role parameters.
	 */
	private int userRole;
	
	@Override
	protected int getLayoutId() {
		return R.layout.set_manager_list;
	}
	
	@Override
	protected void initUI() {
		super.initUI();
		// The extras are read before initList, because the list's refresh requests use classUuid
		// and role.
		classUuid = getIntent().getStringExtra("classUuid");
		role = getIntent().getIntExtra("role",0);
		userRole = getIntent().getIntExtra("userRole",0);
		initList();
		
		// Role 3 or a missing extra falls to the default member-list title.
		switch (role) {
		case 1://1管理员2班主任3成员
			mTitleBar.mSetTitle("设置管理员");
			break;
		case 2:
			mTitleBar.mSetTitle("设置班主任");
			break;
		default:
			mTitleBar.mSetTitle("班级成员");
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initList() {
		lv = (RefreshListView) findViewById(R.id.lv);
		lv.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onHeadRefresh() {
				// Going back to page 1 makes onSuccess clear the adapter before adding rows.
				pager = 1;
				btnClick(ActSetManager.this.pager);
			}
			
			@Override
			public void onFootRefresh() {
				pager++;
				btnClick(ActSetManager.this.pager);
			}
		});
		// Rows are inflated with the activity's inflater in getConvertView, not with the context
		// passed here.
		adapter = new MemberListAdapter(App.getInstance().getApplicationContext());
		lv.setAdapter(adapter);
		// btnClick is called only from the refresh listener, so the list loads through this
		// refresh.
		lv.doPullRefreshing(500);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final ClassUser user = (ClassUser) parent.getAdapter().getItem(position);
				if (user != null) {
					// Only roles 1 and 2 respond to a tap; any other role ignores it.
					switch (role) {
					case 1://1管理员2班主任3成员
						DialogUtil.confirmIosDialog(mActivity, "系统提示", "您确定要将"+user.getName()+"设置成管理员吗？", "确定", "取消", new DialogUtil.DialogSelectListener() {
							@Override
							public void yes(String content) {
								// Sends 2, which refreshView shows as the administrator label.
								changeRole(2,classUuid,user.getUserUuid());
							}
							@Override
							public void onDismiss() {
							}
							@Override
							public void no() {
							}
						});
						break;
					case 2://1管理员2班主任3成员
						DialogUtil.confirmIosDialog(mActivity, "您确定要将"+user.getName()+"设置成班主任吗？", "您将不再享有班主任的权利", "确定", "取消", new DialogUtil.DialogSelectListener() {
							@Override
							public void yes(String content) {
								// Sends 3, which refreshView shows as the head-teacher label.
								changeRole(3,classUuid,user.getUserUuid());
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
				}else{
					doToast("信息不存在");
				}
			}
		});
	}
	
	/** 显示班级成员列表 */
	public void btnClick(final int pageNo){
		String url = SystemConst.getClassUserUrl();
		// The page argument passed here is the constant 1. pageNo only decides whether rows are
		// cleared and what pager becomes.
		String params = URL.getClassUserParams(getLoginUserId(), classUuid, role, 1);
		VolleyUtils.requestService(Request.Method.GET, url, params, new ResultListenerImpl(this){
			public void onSuccess(String response) {
				super.onSuccess(response);
				// The spinner is stopped before parsing, so it also stops when parsing fails or
				// the server returns an error code.
				lv.onRefreshComplete();
				// Page 1 is cleared before the response is checked, so a failed first page leaves
				// the list empty.
				if (pageNo == 1) {
					adapter.clearListData();
					lv.setAdapter(adapter);
				}
				
				ClassResult result = GsonUtil.deser(response, ClassResult.class);
				
				if (result == null) {
					doToast("错误：返回值解析出错");
				} else if (result.getResultCode() == 0) {
					// pager changes only on a successful result.
					pager = pageNo;
					if (pageNo == 1) {
						adapter.clearListData();
						lv.setAdapter(adapter);
					}
					if (result.getList() !=null && result.getList().size() > 0) {
						adapter.addListData(result.getList());
					}
					adapter.notifyDataSetChanged();
					// When hasNextPage is false, the list is marked as fully loaded. An empty page
					// still triggers notifyDataSetChanged.
					if (!result.isHasNextPage()) {
						lv.setLoadingAll(true);
					}
				} else {
					doToast(result.getResultMsg());
				}
			};
			
			@Override
			public void onError() {
				super.onError();
				// On a network error the refresh ends and the rows already shown stay.
				lv.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Posts the new role while a loading dialog is shown. On resultCode 0 it shows a toast, sets
	 * RESULT_OK and finishes, so the caller gets the result in its onActivityResult. On failure
	 * the screen stays open with a toast.
	 */
	private void changeRole(int changeRole,String classUuid,String userUuid){
		String url = SystemConst.getChangeRoleUrl();
		String params = URL.getChangeRoleParams(changeRole,userRole, classUuid, userUuid);
		VolleyUtils.requestService(Request.Method.POST, url, params, new LoadingDialogResultListenerImpl(mActivity, "正在提交数据") {
			public void onSuccess(String response) {
				super.onSuccess(response);
				ResultVo<?> result = GsonUtil.deser(response, ResultVo.class);
				if (result == null) {
					doToast(R.string.msg_wso_error);
					return;
				}
				if (result.getResultCode() == 0) {
					doToast("设置成功");
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					doToast(result.getResultMsg());
				}
			};
			
			@Override
			public void onError() {
				super.onError();
			}
			
		});
	}
	
	public class MemberListAdapter extends ViewHolderListAdapter<ClassUser, ViewHolder> {
		
		public MemberListAdapter(Context context) {
			super(context);
		}
		
		@Override
		protected void findView(View convertView, ViewHolder holder, ClassUser item) {
			holder.cb=(CheckBox)convertView.findViewById(R.id.cb);
			holder.ivPhoto=(ImageView)convertView.findViewById(R.id.iv_photo);
			holder.txtName=(TextView)convertView.findViewById(R.id.txt_name);
			holder.txtRole=(TextView)convertView.findViewById(R.id.txt_role);
		}
		
		@Override
		protected View getConvertView(ClassUser item, LayoutInflater mInflater) {
			// Inflates with no parent, using the activity's inflater instead of mInflater.
			return getLayoutInflater().inflate(R.layout.cf_select_person_item, null);
		}
		
		@Override
		protected ViewHolder getHolder() {
			return new ViewHolder();
		}
		
		@Override
		protected void refreshView(int position, ClassUser item, View convertView, ViewHolder holder) {
			// The row layout has a checkbox, and it is always hidden on this screen.
			holder.cb.setVisibility(View.GONE);
			holder.txtName.setText(item.getName());
			ImageLoader.getInstance().displayImage(getUnNullString(item.getPath(),""),
			                                       holder.ivPhoto,
			                                       ImageLoaderUtil.getOption(R.drawable.defalt_header));
			// The label is cleared for other roles because rows are recycled, and an old label
			// would otherwise stay visible.
			if(item.getRole()==2){
				holder.txtRole.setText("管理员");
			}else if(item.getRole()==3){
				holder.txtRole.setText("班主任");
			}else{
				holder.txtRole.setText("");
			}
			
		}
		
		
	}
	
	/**
	 * Subclassing fixes the generic type to ClassUser, so Gson can build the list elements from a
	 * plain Class argument.
	 */
	class ClassResult extends ResultVo<ClassUser> {
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * findView fills these fields once per inflated row, and refreshView reuses them on every
	 * bind.
	 */
	class ViewHolder {
		ImageView ivPhoto;
		TextView  txtName;
		TextView  txtRole;
		CheckBox  cb;
	}
}
