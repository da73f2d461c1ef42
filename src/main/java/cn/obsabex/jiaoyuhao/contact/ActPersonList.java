/*
 * Shows the members of one class, taken from the intent extras, in a swipe list. initUI reads the
 * extras and calls initList. initList wires the list: a tap opens the member's detail screen, and
 * a swipe shows a single remove button. It then loads page 1 through btnClick, which is the only
 * loader. Removal first asks for confirmation, then checks the caller's userRole against the
 * member's role, then posts through deletePerson. On success, deletePerson reloads the list from
 * page 1 rather than dropping the row locally.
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
import cn.obsabex.entity.ClassList;
import cn.obsabex.entity.ClassUser;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.DialogUtil;
import cn.obsabex.util.DisplayUtil;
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

/**
 * 班级成员
 * 
 *
 */
public class ActPersonList extends ActBase implements View.OnClickListener {
	private SwipeMenuListView lv;
	private MemberListAdapter adapter;// 列表适配器
	/**
	 * Last page the server accepted. It is reset to 1 when the list is built and changes only when
	 * a load returns result code 0.
	 */
	private int pager = 1;// 页码
	private String classUuid;// 班级id
	private ClassList classList;// 班级信息
	/**
	 * Sent as-is in the member query. Unlike userRole, it plays no part in swiping or removal.
	 */
	private int role;
	/**
	 * The caller's own role. A non-zero value enables the swipe menu, the value decides which
	 * members may be removed, and it is sent with the removal request.
	 */
	private int userRole;

	protected int getLayoutId() {
		return R.layout.person_list;
	}

	protected void initUI() {
		super.initUI();

		// Extras must be read before initList, because the first load at the end of initList needs
		// classUuid and role. classList must be present for any later removal, since deletePerson
		// reads its fields.
		classUuid = getIntent().getStringExtra("classUuid");
		classList = (ClassList) getIntent().getSerializableExtra("classList");
		role = getIntent().getIntExtra("role", 0);
		userRole = getIntent().getIntExtra("userRole", 0);
		initList();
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
	}

	private void initList() {
		lv = (SwipeMenuListView) findViewById(R.id.lv);
		if (userRole != 0) {
			lv.setPosition(-1);// 允许侧滑
		} else {
			lv.setPosition(-999);
		}

		adapter = new MemberListAdapter(App.getInstance().getApplicationContext());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row comes from the adapter attached to the list. A null item shows a toast
				// instead of opening the detail screen.
				ClassUser user = (ClassUser) parent.getAdapter().getItem(position);
				if (user != null) {
					transfer(ActContactFriendDetail.class, user.getUserUuid(), "key");
				} else {
					doToast("信息不存在");
				}
			}
		});

		pager = 1;

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(ImageUtil.dip2px(mActivity, 120));
				// set item title
				deleteItem.setTitle("移出班级");
				// set item title color
				deleteItem.setTitleColor(Color.WHITE);
				// set item title fontsize
				deleteItem.setTitleSize(DisplayUtil.sp2px(mActivity, 20));
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		lv.setMenuCreator(creator);
		lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The item is read before the dialog opens and captured for the confirm callback.
				final ClassUser item = adapter.getListData().get(position);
				switch (index) {
				// Index 0 is the only button the creator adds, the remove action.
				case 0:
					// delete
					DialogUtil.confirmIosDialog(mActivity, "系统提示", "您确定要移除该成员吗？", "确定", "取消", new DialogUtil.DialogSelectListener() {
						@Override
						public void yes(String editTextContent) {
							if (item == null) {
								doToast("信息不存在");
							} else {
								// Permission is checked only after the user confirms. userRole 1
								// is always refused. userRole 2 may remove only role-1 members.
								// userRole 3 may remove anyone except role-3 members. Any other
								// value does nothing, with no toast. Example: userRole 2 confirms
								// removal of a role-3 member and then gets the no-permission
								// toast.
								switch (userRole) {
								case 1:
									doToast("您没有权限");
									break;
								case 2:
									if (item.getRole() == 1) {
										deletePerson(item);
									} else {
										doToast("您没有权限");
									}
									break;
								case 3:
									if (item.getRole() == 3) {
										doToast("您没有权限");
									} else {
										deletePerson(item);
									}
									break;
								default:
									break;
								}
							}
						}

						@Override
						public void onDismiss() {

						}

						@Override
						public void no() {
						}
					});
					break;
				default:
					break;
				}
			}
		});

		btnClick(pager);
	}

	/**
	 * Loads one page of members. Page 1 replaces the rows and any other page appends. It is called
	 * from initList and again after a successful removal.
	 */
	public void btnClick(final int pageNo) {
		VolleyUtils.requestService(Request.Method.GET, SystemConst.getClassUserUrl(),
				URL.getClassUserParams(getLoginUserId(), classUuid, role, pageNo), new LoadingDialogResultListenerImpl(this, "正在加载班级成员") {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						// On page 1 the rows are cleared before the response is parsed. A parse
						// error or a non-zero result code therefore leaves the list empty rather
						// than showing the old members.
						if (pageNo == 1) {
							adapter.clearListData();
							lv.setAdapter(adapter);
						}
						ClassResult result = GsonUtil.deser(response, ClassResult.class);
						if (result == null) {
							doToast("错误：返回值解析出错");
						} else if (result.getResultCode() == 0) {
							// The page counter advances only when the server reports success.
							pager = pageNo;
							if (pageNo == 1) {
								adapter.clearListData();
								lv.setAdapter(adapter);
							}
							// A missing or empty list still reaches notifyDataSetChanged, so the
							// cleared page-1 state is shown.
							if (result.getList() != null && result.getList().size() > 0) {
								adapter.addListData(result.getList());
							}
							adapter.notifyDataSetChanged();
						} else {
							doToast(result.getResultMsg());
						}
					}

					@Override
					public void onError() {
						super.onError();
					}
				});

	}

	/**
	 * Posts the removal with the school, class and path details from classList plus the member's
	 * user uuid. Any server error message is shown as a toast, and the list stays as it was.
	 */
	private void deletePerson(final ClassUser user) {
		VolleyUtils.requestService(Request.Method.POST, SystemConst.getDeletePersonUrl(),
				URL.getDeletePersonParams(classUuid, userRole, classList.getSchoolId(), classList.getSchoolName(), classList.getClassId(),
						classList.getClassName(), user.getUserUuid(), classList.getPath(), 1, ""),
				new LoadingDialogResultListenerImpl(mActivity, "正在删除该成员") {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultVo vo = GsonUtil.deser(response, ResultVo.class);
						if (vo == null) {
							doToast(R.string.msg_wso_error);
						} else if (vo.getResultCode() == 0) {
							doToast("删除成功");

							// Refetching from page 1 rebuilds the whole list, so rows after the
							// removed member come back in the server's order.
							btnClick(1);
						} else {
							doToast(vo.getResultMsg());
						}
					}

					@Override
					public void onError() {
						super.onError();
					}
				});
	}

	/**
	 * 返回信息
	 * 
	 *
	 */
	class ClassResult extends ResultVo<ClassUser> {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Holds the row views that findView looks up once and refreshView fills for each member.
	 */
	class ViewHolder {
		CheckBox cb;
		ImageView ivPhoto;
		TextView txtName;
		TextView txtRole;//1 普通成员 2管理员 3班主任
	}

	/**
	 * 联系人列表适配器
	 */
	public class MemberListAdapter extends ViewHolderListAdapter<ClassUser, ViewHolder> {
		public MemberListAdapter(Context context) {
			super(context);
		}

		@Override
		protected void findView(View convertView, ViewHolder holder, ClassUser item) {
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txtRole = (TextView) convertView.findViewById(R.id.txt_role);
		}

		@Override
		protected View getConvertView(ClassUser item, LayoutInflater mInflater) {
			// Inflates with the activity's inflater and no parent, ignoring the inflater passed
			// in.
			return getLayoutInflater().inflate(R.layout.cf_select_person_item, null);
		}

		@Override
		protected ViewHolder getHolder() {
			return new ViewHolder();
		}

		@Override
		protected void refreshView(int position, final ClassUser item, View convertView, ViewHolder holder) {
			// The shared row layout has a checkbox this screen never uses, so it is hidden on
			// every bind.
			holder.cb.setVisibility(View.GONE);
			holder.txtName.setText(item.getName());
			// A null photo path is passed as an empty string rather than null.
			ImageLoader.getInstance().displayImage(getUnNullString(item.getPath(), ""), holder.ivPhoto, ImageLoaderUtil.getOption(R.drawable.defalt_header));
			// Every branch sets the text, including an empty label for role 1 or any other value.
			// A row view bound earlier to another member therefore never keeps its old label.
			if (item.getRole() == 2) {
				holder.txtRole.setText("管理员");
			} else if (item.getRole() == 3) {
				holder.txtRole.setText("班主任");
			} else {
				holder.txtRole.setText("");
			}
		}

	}
}
