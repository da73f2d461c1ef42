/*
 * Builds a phone book from the device and SIM contacts and matches it against server accounts.
 * Read contacts are merged into the local PhoneContactDao store, and the screen always displays
 * the store's full list. findByPhone sends every stored number in one request and writes each
 * match's id and edu number back into the store, then refreshes. setlist filters in memory
 * whenever the search text changes. Each row shows one action, invite, add or open, chosen from
 * the edu number and whether a local IM user exists.
 */
package cn.obsabex.jiaoyuhao.contact;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.PhoneContact;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.jiaoyuhao.db.IMUserDao;
import cn.obsabex.jiaoyuhao.db.PhoneContactDao;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.PhoneContactUtil;
import cn.obsabex.util.UIUtil;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import com.android.volley.Request;

/**
 *  通讯录
 * 
 *
 */
public class ActPhoneBook extends ActBase implements View.OnClickListener{
	private ImageView bar_btn_left;
	private ClearEditText et_search;
	private Button btn_search;
	private ListView lv;
	private ContactFriendListAdapter adapter;
	/**
	 * Source list for filtering. It is replaced by the store's full list after merging and again
	 * after the server lookup, so it may include contacts stored on earlier visits.
	 */
	private List<PhoneContact> contacts;
	
	protected int getLayoutId() {
		return R.layout.cf_friend_contact;
	}

	protected void initUI() {
		super.initUI();
		bar_btn_left = (ImageView) findViewById(R.id.bar_btn_left);
		bar_btn_left.setOnClickListener(this);
		et_search = (ClearEditText) findViewById(R.id.et_search);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		// Enter only hides the keyboard; returning false lets the edit text still handle the key.
		et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //先隐藏键盘
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					UIUtil.hideInputMethod(mActivity);
				}
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
			// Filtering runs on every edit, so each typed character reruns setlist over the whole
			// list.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setlist();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});
		lv = (ListView) findViewById(R.id.lv);
		adapter = new ContactFriendListAdapter(App.getInstance().getApplicationContext());
		contacts = PhoneContactUtil.getPhoneContacts(this);
		contacts.addAll(PhoneContactUtil.getSIMContacts(this));
		// Read contacts are merged into the store by phone number. A number already stored,
		// including one seen earlier in this loop, is not inserted again, so existing rows keep
		// their edu numbers and ids.
		if((contacts != null) && (contacts.size() > 0)){
			for (PhoneContact contact : contacts) {
				if(PhoneContactDao.getItem(contact.getPhoneNum()) == null){
					PhoneContactDao.insert(contact);
				}
			}
		}
		// The displayed list comes from the store, not from the freshly read contacts.
		contacts = PhoneContactDao.getAll();
		adapter.addListData(contacts);
		lv.setAdapter(adapter);
		findByPhone();
	}

	/**
	 * Does nothing when there are no contacts. Otherwise one POST carries all numbers, and only a
	 * result code 0 updates anything.
	 */
	private void findByPhone() {
		if((contacts != null) && (contacts.size() > 0)){
			// Numbers are comma-joined, so contacts with numbers a, b and c become "a,b,c".
			StringBuffer phones = new StringBuffer();
			phones.append(contacts.get(0).getPhoneNum());
			if(contacts.size() > 1){
				for(int i = 1; i < contacts.size(); i++){
					phones.append("," + contacts.get(i).getPhoneNum());
				}
			}
			VolleyUtils.requestService(Request.Method.POST, SystemConst.getFindByPhonesUrl(),
					URL.getFindByPhonesParams(phones.toString().replace("+86", "")), new ResultListenerImpl(this) {
						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);
							FindPhoneResult result = GsonUtil.deser(response, FindPhoneResult.class);
							if(result != null && result.getResultCode() == 0){
								if((result.getList() != null &&(result.getList().size() > 0))){
									for (FindPhoneVo vo : result.getList()) {
										// Each match is found in the store by the phone the server
										// returns. A returned phone with no stored row is skipped.
										// Null fields are saved as empty strings.
										PhoneContact contact = PhoneContactDao.getItem(vo.phone);
										if(contact != null){
											contact.setId(getUnNullString(vo.id, ""));
											contact.setEduNum(getUnNullString(vo.eduId, ""));
											contact.setPhoneNum(getUnNullString(vo.phone, ""));
											PhoneContactDao.upDate(contact);
										}
									}
								}
								// Reloads from the store and reapplies the current search text, so
								// the filtered rows show the new edu numbers.
								contacts = PhoneContactDao.getAll();
								setlist();
							}
						}
					});
		}
	}

	/**
	 * Keeps contacts whose name, edu number or phone contains the search text as a case-sensitive
	 * substring, treating null fields as empty. Example: key "138" keeps every contact whose phone
	 * contains 138. Empty text shows everything. If contacts is null or empty, the adapter is left
	 * untouched.
	 */
	protected void setlist() {
		if((contacts != null) && (contacts.size() > 0)){
			String key = et_search.getText().toString();
			List<PhoneContact> keyList = new ArrayList<PhoneContact>();
			adapter.clearListData();
			if (!TextUtils.isEmpty(key)) {
				for (PhoneContact user : contacts) {
					if(getUnNullString(user.getName(), "").contains(key) || getUnNullString(user.getEduNum(), "").contains(key) || getUnNullString(user.getPhoneNum(), "").contains(key)){
						keyList.add(user);
					}
				}
				adapter.addListData(keyList);
			}else{
				adapter.addListData(contacts);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_btn_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 通讯录
	 * 
	 *
	 */
	class FindPhoneResult extends ResultVo<FindPhoneVo>{
		private static final long serialVersionUID = 135726265643253805L;
	}
	/**
	 * Filled by Gson, by field name, from each item of the server's list.
	 */
	class FindPhoneVo{
		public String id;
		public String eduId;
		public String phone;
		public String hxid;
	}
	
	
	class ViewHolder{
		TextView txtName;
		TextView txtNum;
		TextView txtInvite;
		TextView txtAdd;
		TextView txtBtn;
	}
	public class ContactFriendListAdapter extends ViewHolderListAdapter<PhoneContact, ViewHolder>{
		public ContactFriendListAdapter(Context context) {
			super(context);
		}
		@Override
		protected void findView(View convertView, ViewHolder holder, PhoneContact item) {
			holder.txtBtn = (TextView) convertView.findViewById(R.id.txt_btn);
			holder.txtAdd = (TextView) convertView.findViewById(R.id.txt_add);
			holder.txtInvite = (TextView) convertView.findViewById(R.id.txt_invite);
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txtNum = (TextView) convertView.findViewById(R.id.txt_num);
		}
		@Override
		protected View getConvertView(PhoneContact item, LayoutInflater mInflater) {
			return getLayoutInflater().inflate(R.layout.cf_friend_contact_list_item, null);
		}
		@Override
		protected ViewHolder getHolder() {
			return new ViewHolder();
		}
		@Override
		protected void refreshView(int position, final PhoneContact item, View convertView, ViewHolder holder) {
			holder.txtName.setText(getUnNullString(item.getName(), ""));
			// Shows the edu number when there is one, otherwise the phone number, each with its
			// label.
			holder.txtNum.setText(TextUtils.isEmpty(item.getEduNum())?"电话:" + item.getPhoneNum() : "教育号:" + item.getEduNum());
			// Exactly one action is visible. Invite shows when there is no edu number. Add shows
			// when an edu number exists but IMUserDao has no user with this contact's id. The open
			// button shows when such a user exists.
			if(TextUtils.isEmpty(item.getEduNum())){
				holder.txtBtn.setVisibility(View.GONE);
				holder.txtAdd.setVisibility(View.GONE);
				holder.txtInvite.setVisibility(View.VISIBLE);
			}else{
				if(IMUserDao.getIMUser(item.getId()) == null){
					holder.txtBtn.setVisibility(View.GONE);
					holder.txtAdd.setVisibility(View.VISIBLE);
					holder.txtInvite.setVisibility(View.GONE);
				}else{
					holder.txtBtn.setVisibility(View.VISIBLE);
					holder.txtAdd.setVisibility(View.GONE);
					holder.txtInvite.setVisibility(View.GONE);
				}
			}
			// Open and add start the same detail screen with identical extras. The "key" extra
			// falls back to the phone number when the edu number is empty.
			holder.txtBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ActPhoneBook.this,ActContactFriendDetail.class);
					intent.putExtra("key", TextUtils.isEmpty(item.getEduNum())?item.getPhoneNum():item.getEduNum());
					intent.putExtra("type", "1");
					intent.putExtra("num", item.getPhoneNum());
					intent.putExtra("name", item.getName());
					startActivity(intent);
				}
			});
			holder.txtAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ActPhoneBook.this,ActContactFriendDetail.class);
					intent.putExtra("key", TextUtils.isEmpty(item.getEduNum())?item.getPhoneNum():item.getEduNum());
					intent.putExtra("type", "1");
					intent.putExtra("num", item.getPhoneNum());
					intent.putExtra("name", item.getName());
					startActivity(intent);
				}
			});
			holder.txtInvite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
		}
	}
}
