/*
 * Searches the stored friends (IMUserDao) as the user types: a friend matches when the remark
 * name or the nickname contains the text. A row opens ActContactFriendDetail with the friend id
 * as "key".
 */
package cn.obsabex.jiaoyuhao.contact;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.IMUser;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.db.IMUserDao;
import cn.obsabex.util.ImageLoaderUtil;
import cn.obsabex.widget.ClearEditText;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索本地好友
 */
public class ActSearchLocalFriend extends ActBase {
	private ClearEditText etxtSearch;
	private ListView lv;
	/**
	 * Holds only the current matches; filter replaces its contents on every text change.
	 */
	private FriendAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.cf_search_local_friend;
	}

	@Override
	protected void initUI() {
		super.initUI();
		etxtSearch = (ClearEditText) findViewById(R.id.etxt_search);
		lv = (ListView) findViewById(R.id.lv);
		adapter = new FriendAdapter(this);
		lv.setAdapter(adapter);
		etxtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reruns filter on the trimmed text, so clearing the box, or leaving
				// only spaces, empties the list.
				filter(s.toString().trim());
			}
		});
	}

	/** 备注名或昵称包含关键字的好友；关键字为空时不显示 */
	private void filter(String kw) {
		// Each call builds a fresh list and scans every friend from IMUserDao.getAllByMyId. A
		// friend matches on a case-sensitive substring of the remark name or nickname, with null
		// fields treated as empty; for example kw "Li" matches nickname "Xiao Li" but not "xiao
		// li".
		List<IMUser> found = new ArrayList<IMUser>();
		if (!TextUtils.isEmpty(kw)) {
			for (IMUser user : IMUserDao.getAllByMyId()) {
				if (getUnNullString(user.getFriendName(), "").contains(kw)
						|| getUnNullString(user.getNickName(), "").contains(kw)) {
					found.add(user);
				}
			}
		}
		// Old rows are cleared on every call, so an empty keyword leaves an empty list rather than
		// showing all friends.
		adapter.clearListData();
		adapter.addListData(found);
		adapter.notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView imgHead;
		TextView txtName;
		TextView txtSignature;
	}

	class FriendAdapter extends ViewHolderListAdapter<IMUser, ViewHolder> {
		/**
		 * The display options are built once per adapter and shared by all rows.
		 */
		private DisplayImageOptions option = ImageLoaderUtil.getOption(R.drawable.defalt_header);

		public FriendAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getConvertView(IMUser item, LayoutInflater mInflater) {
			return mInflater.inflate(R.layout.contact_friend_list_child_item, null);
		}

		@Override
		protected ViewHolder getHolder() {
			return new ViewHolder();
		}

		@Override
		protected void findView(View convertView, ViewHolder holder, IMUser item) {
			holder.imgHead = (ImageView) convertView.findViewById(R.id.img_head_portrait);
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_nick_name);
			holder.txtSignature = (TextView) convertView.findViewById(R.id.txt_phone);
		}

		@Override
		protected void refreshView(int position, final IMUser item, View convertView, ViewHolder holder) {
			ImageLoader.getInstance().displayImage(item.getProfileImageUrl(), holder.imgHead, option);
			// The remark name is shown when non-empty, otherwise the nickname. The view with id
			// txt_phone shows the signature, or 暂无 when the signature is null.
			holder.txtName.setText(TextUtils.isEmpty(item.getFriendName()) ? getUnNullString(item.getNickName(), "") : item.getFriendName());
			holder.txtSignature.setText(getUnNullString(item.getSignature(), "暂无"));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The friend id is passed as key, which ActContactFriendDetail first tries in
					// IMUserDao, so the stored data shows before the server answers.
					transfer(ActContactFriendDetail.class, item.getFriendId(), "key");
				}
			});
		}
	}
}
