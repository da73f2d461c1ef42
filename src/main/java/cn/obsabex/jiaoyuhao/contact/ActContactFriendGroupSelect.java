/*
 * Lets the user pick one friend group and returns it to the calling screen as the "result" extra
 * with RESULT_OK. initUI wires the back and add buttons, then initList fills the adapter from the
 * groups stored in IMUserGroupDao, attaching each group's members from IMUserDao. Adding a group
 * opens an input dialog, and createGroup posts the name. On success, getGroupData fetches the full
 * group list again, replaces the local table with it and refreshes the same adapter.
 */
package cn.obsabex.jiaoyuhao.contact;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.IMUser;
import cn.obsabex.entity.IMUserGroup;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.jiaoyuhao.db.IMUserDao;
import cn.obsabex.jiaoyuhao.db.IMUserGroupDao;
import cn.obsabex.util.DialogUtil;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.UIUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;

import java.util.List;

public class ActContactFriendGroupSelect extends ActBase implements OnClickListener {
	private ImageButton ibBack;// 返回按钮
	private TextView txtAddGroup;

	private ListView lv;
	private ContactFriendGroupListAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.cf_friend_group_select;
	}

	@Override
	protected void initUI() {
		super.initUI();
		ibBack = (ImageButton) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);
		txtAddGroup = (TextView) findViewById(R.id.txt_add_group);
		txtAddGroup.setOnClickListener(this);
		initList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.txt_add_group:
			// The dialog has an input box. Only yes acts, and only when the entered text is
			// non-empty, so a blank name never reaches the server. Cancel and dismiss do nothing.
			DialogUtil.showIosDialog(this, "添加分组", "请为新分组输入名称", "确定", "取消", true, true,
					new DialogUtil.DialogSelectListener() {

						@Override
						public void no() {

						}

						@Override
						public void yes(String editTextContent) {
							if (!TextUtils.isEmpty(editTextContent)) {
								createGroup(editTextContent);
							}
						}

						@Override
						public void onDismiss() {

						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * Each row shows a group name. Tapping a row ends this activity with that group as the result,
	 * so choosing a group needs one tap.
	 */
	public class ContactFriendGroupListAdapter extends ViewHolderListAdapter<IMUserGroup, ViewHolder> {

		public ContactFriendGroupListAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getConvertView(IMUserGroup item, LayoutInflater mInflater) {
			// Ignores the passed inflater and inflates with the activity's own inflater, using no
			// parent view.
			return getLayoutInflater().inflate(R.layout.cf_friend_group_select_list_item, null);
		}

		@Override
		protected ViewHolder getHolder() {
			return new ViewHolder();
		}

		@Override
		protected void refreshView(int position, final IMUserGroup item, View convertView, ViewHolder holder) {
			holder.txtGroupName.setText(item.getName());
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The whole IMUserGroup is placed in the intent, so it must be Serializable.
					// ActContactFriendValidation reads it back with getSerializableExtra under the
					// same "result" key.
					intent.putExtra("result", item);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}

		@Override
		protected void findView(View convertView, ViewHolder holder, IMUserGroup item) {
			holder.txtGroupName = (TextView) convertView.findViewById(R.id.txt_groupName);
		}
	}

	class ViewHolder {
		TextView txtGroupName;
	}

	private void initList() {
		lv = (ListView) findViewById(R.id.lv);
		adapter = new ContactFriendGroupListAdapter(this);
		lv.setAdapter(adapter);
		List<IMUserGroup> list = IMUserGroupDao.getAll();
		if (list != null && list.size() > 0) {
			for (IMUserGroup group : list) {
				List<IMUser> users = IMUserDao.getByGroup(group.getId());
				// When IMUserDao.getByGroup returns null, the group keeps whatever users it
				// already had.
				if (users != null) {
					group.setUsers(users);
				}
			}
		}
		adapter.clearListData();
		adapter.addListData(list);
		adapter.notifyDataSetChanged();

	}

	/**
	 * The create response is not parsed here. After success, the complete list is reloaded
	 * instead, so the new group appears with its server-assigned id.
	 */
	protected void createGroup(String groupName) {
		VolleyUtils.requestService(Request.Method.POST, SystemConst.getGroupCreateUrl(),
				URL.getCreateGroupParams(groupName), new LoadingDialogResultListenerImpl(this, "正在创建") {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						getGroupData();
					}
				});
	}

	private void getGroupData() {
		VolleyUtils.requestService(Request.Method.GET, SystemConst.getGroupFindUrl(), null,
				new ResultListenerImpl(this) {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						// A null parse shows a toast. Result code 0 means success, and any other
						// code shows the server's message.
						ContactFragment.GroupResult result = GsonUtil.deser(response, ContactFragment.GroupResult.class);
						if (result == null) {
							UIUtil.doToast("好友分组解析失败");
						} else if (result.getResultCode() == 0) {
							// The local table is wiped before the server list is inserted, so the
							// database ends up mirroring the server. Groups loaded this way carry
							// no users, unlike those built in initList.
							IMUserGroupDao.deleteAll();
							adapter.clearListData();
							List<IMUserGroup> groups = result.getList();
							// Insertion is skipped for an empty or null list, but the adapter has
							// already been cleared either way.
							if (groups != null && groups.size() > 0) {
								IMUserGroupDao.insertAll(groups);
							}
							adapter.addListData(groups);
							adapter.notifyDataSetChanged();
						} else {
							UIUtil.doToast(result.getResultMsg());
						}
					}
				});
	}

}
