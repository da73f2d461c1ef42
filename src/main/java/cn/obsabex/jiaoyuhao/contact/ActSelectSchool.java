/*
 * Lets the user pick a school and returns it as the "school" result. With an empty search box, the
 * list shows schools saved earlier through SearchSchoolDao, headed by a "new school" entry with id
 * "-1". Typing text or pressing search sends a GET with the URL-encoded keywords and replaces the
 * list with the results plus that same entry. Tapping a real school saves it to the DAO and
 * returns it. Tapping the "-1" entry opens ActCreateSchool with request code 0, and a school that
 * screen returns is saved and returned the same way. initList must run first, because the text
 * listener and the initial fill both use lv and adapter.
 */
package cn.obsabex.jiaoyuhao.contact;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.entity.School;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.jiaoyuhao.db.SearchSchoolDao;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.ClearEditText;

import com.android.volley.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索学校
 * 
 * 
 */
public class ActSelectSchool extends ActBase implements View.OnClickListener {
	private SchoolListAdapter adapter;
	private ListView lv;
	private ClearEditText etxtSchool;
	private int pager = 1;

	@Override
	protected int getLayoutId() {
		return R.layout.select_school;
	}
	@Override
	protected void initUI() {
		super.initUI();
		initList();
		ImageView ivBack = (ImageView) findViewById(R.id.bar_btn_left);
		ivBack.setOnClickListener(this);
		etxtSchool = (ClearEditText) findViewById(R.id.etxt_school);
		Button btnSearch = (Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
		// Runs after every edit. Non-empty text sends one search request per change; emptied text
		// restores the saved-school list.
		etxtSchool.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(getStringByUI(etxtSchool))) {
					adapter.clearListData();
					SearchSchoolDao dao = new SearchSchoolDao(mActivity);
					List<School> list = dao.getSchoolList();
					if(list == null){
						list = new ArrayList<School>();
					}
					// Sentinel entry at index 0; onItemClick recognises it by the id "-1".
					list.add(0, new School("-1","新建学校..."));
					adapter.addListData(list);
					lv.setAdapter(adapter);
				}else{
					btnClick();
				}
			}
		});
		// On start, fills the list the same way afterTextChanged does, searching at once if the
		// box already holds text.
		if (TextUtils.isEmpty(getStringByUI(etxtSchool))) {
			SearchSchoolDao dao = new SearchSchoolDao(mActivity);
			List<School> list = dao.getSchoolList();
			adapter.clearListData();
			if(list == null){
				list = new ArrayList<School>();
			}
			list.add(0, new School("-1","新建学校..."));
			adapter.addListData(list);
			lv.setAdapter(adapter);
		}else{
			btnClick();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_btn_left:
			finish();
			break;
		case R.id.btn_search:
			// Unlike clearing the text, pressing search with an empty box leaves the list
			// completely empty, without the saved schools or the "new school" entry.
			if (TextUtils.isEmpty(getStringByUI(etxtSchool))) {
				adapter.clearListData();
				lv.setAdapter(adapter);
			}else{
				btnClick();
			}
			break;
		default:
			break;
		}

	}

	private void initList() {
		lv = (ListView) findViewById(R.id.lv);
		adapter = new SchoolListAdapter(App.getInstance().getApplicationContext());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adp, View view, int pos, long id) {
				// Takes the item from whatever adapter the list view holds; setAdapter is called
				// many times, but always with this same adapter.
				School school =(School) adp.getAdapter().getItem(pos);
				if (school != null) {
					if ("-1".equals(school.getId())) {
						transfer(ActCreateSchool.class, 0);
					} else {
						/*保存所选学校*/
						SearchSchoolDao dao = new SearchSchoolDao(mActivity);
						// Recorded so the school shows up among the saved schools the next time
						// the box is empty.
						dao.saveMessage(school);
						Intent intent = new Intent();
						intent.putExtra("school", school);
						setResult(RESULT_OK, intent);
						finish();
					}
				}else{
					doToast("学校不存在");
				}
			}
		});
	}

	public void btnClick() {
		final String keywords = getStringByUI(etxtSchool);
		try {
			// The keywords are UTF-8 encoded and appended to the school URL as a query parameter.
			// If encoding throws, only the stack trace is printed and no request is sent.
			VolleyUtils.requestService(Request.Method.GET,
					SystemConst.getSchoolUrl()
							+ "&keywords="
							+ URLEncoder.encode(keywords,
									"UTF-8"), "", new ResultListenerImpl(this) {
						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);
							// A reply for text the box no longer holds is dropped, so it cannot
							// replace the list shown for the current text.
							if (!keywords.equals(getStringByUI(etxtSchool))) {
								return;
							}
							SchoolResult result = GsonUtil.deser(response,
									SchoolResult.class);
							if (result == null) {
								doToast("错误：返回值解析出错");
							} else {
								List<School> list = new ArrayList<School>();
								// Code 0 replaces the list with the results; any other code shows
								// the server message and keeps the current list.
								if (result.getResultCode() == 0) {
									adapter.clearListData();
									if (result.getList() != null
											&& result.getList().size() > 0) {
										list.addAll(result.getList());
									}
									// The "new school" entry is always first, even when the search
									// finds nothing.
									list.add(0, new School("-1","新建学校..."));
									adapter.addListData(list);
									adapter.notifyDataSetChanged();
								} else {
									doToast(result.getResultMsg());
								}
							}
						}

						@Override
						public void onError() {
							super.onError();
						}

					});

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds ResultVo's type parameter to School so GsonUtil.deser has a concrete class to parse
	 * into.
	 */
	class SchoolResult extends ResultVo<School> {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * 适配器
	 * 
	 */
	public class SchoolListAdapter extends
			ViewHolderListAdapter<School, ViewHolder> {
		public SchoolListAdapter(Context context) {
			super(context);
		}

		@Override
		protected void findView(View convertView, ViewHolder holder, School item) {
			holder.schoolName = (TextView) convertView.findViewById(R.id.text1);
			// Forces left-aligned text in the shared simple_text1 layout.
			holder.schoolName.setGravity(Gravity.LEFT);
		}

		@Override
		protected View getConvertView(School item, LayoutInflater mInflater) {
			// Inflates with the activity's own inflater; the mInflater argument is not used.
			return getLayoutInflater().inflate(
					R.layout.simple_text1, null);
		}

		@Override
		protected void refreshView(int position, School item,
				View convertView, ViewHolder holder) {
			// A null school name is shown as an empty string.
			holder.schoolName.setText(getUnNullString(item.getName(), ""));
		}

		@Override
		protected ViewHolder getHolder() {
			return new ViewHolder();
		}

	}

	class ViewHolder {
		TextView schoolName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the transfer to ActCreateSchool in onItemClick.
		switch (requestCode) {
		case 0:
			/*新建学校返回*/
			if (RESULT_OK == resultCode) {
				School school = (School)data.getSerializableExtra("school");
				if (school != null) {
					/* 保存新创建的学校*/
					SearchSchoolDao dao = new SearchSchoolDao(mActivity);
					// A newly created school is saved and returned exactly like a school tapped in
					// the list.
					dao.saveMessage(school);
					Intent intent = new Intent();
					intent.putExtra("school", school);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					doToast("学校不存在");
				}
			}
			break;
		default:
			break;
		}
	}
}
