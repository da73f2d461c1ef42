/*
 * Finds classes on the server by class number (digits only, type 1) or by name (type 2) and lists
 * them in the class search row. A row checks the class status for the user, as the scan in
 * ActClassList does: a member opens ActClassData, anyone else ActClassInfo, both with "classUuid".
 */
package cn.obsabex.jiaoyuhao.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.ClassList;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ImageLoaderUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.ClearEditText;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 搜索班级
 */
public class ActClassSearch extends ActBase implements View.OnClickListener {
	private ClearEditText etxtSearch;
	private Button btnSearch;
	private ListView lv;
	private ClassSearchAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.cf_class_search;
	}

	@Override
	protected void initUI() {
		super.initUI();
		etxtSearch = (ClearEditText) findViewById(R.id.etxt_search);
		btnSearch = (Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv);
		// The adapter starts empty; rows appear only after a search succeeds.
		adapter = new ClassSearchAdapter(this);
		lv.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			// Trimmed first, so input made only of spaces counts as empty.
			String kw = getStringByUI(etxtSearch).trim();
			// The empty check must come first: TextUtils.isDigitsOnly returns true for an empty
			// string, which would send type 1 with no keyword. Otherwise "20150" goes as type 1
			// and "3班" as type 2.
			if (TextUtils.isEmpty(kw)) {
				doToast("请输入班号或班级名称");
			} else {
				// 纯数字按班号查找(1)，否则按名称查找(2)
				search(kw, TextUtils.isDigitsOnly(kw) ? 1 : 2);
			}
			break;
		default:
			break;
		}
	}

	private void search(String kw, int type) {
		// GET on the plain search address; the keyword and type travel as query parameters built
		// by URL.getSearchClassParams.
		VolleyUtils.requestService(Request.Method.GET, SystemConst.getSearchClassUrl(), URL.getSearchClassParams(kw, type),
				new LoadingDialogResultListenerImpl(mActivity, "正在搜索") {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ClassResult result = GsonUtil.deser(response, ClassResult.class);
						// A null parse result shows the generic server-error message and leaves
						// the current rows as they are.
						if (result == null) {
							doToast(R.string.msg_wso_error);
						} else if (result.getResultCode() == 0) {
							// Old rows are cleared on every successful search, so a search with no
							// hits leaves the list empty instead of showing earlier results.
							adapter.clearListData();
							if (result.getList() != null && result.getList().size() > 0) {
								adapter.addListData(result.getList());
							} else {
								doToast("没有找到班级");
							}
							// Runs in both branches, so a cleared list is redrawn too.
							adapter.notifyDataSetChanged();
						} else {
							doToast(result.getResultMsg());
						}
					}
				});
	}

	/**
	 * 0: 已在班级中，1: 不在班级中，2: 班级不存在
	 */
	private void findClassStatus(final String classUuid) {
		// Sends both the class uuid and the logged-in user's id, since the plain status address
		// carries no identity.
		VolleyUtils.requestService(Request.Method.GET, SystemConst.getFindClassStatusUrl(), URL.getClassStatusParams(classUuid, getLoginUserId()),
				new LoadingDialogResultListenerImpl(mActivity, "正在查找班级") {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultVo<?> vo = GsonUtil.deser(response, ResultVo.class);
						// Result codes other than 0, 1 and 2 do nothing after the base handling.
						if (vo == null) {
							doToast(R.string.msg_wso_error);
						} else if (vo.getResultCode() == 0) {
							// The uuid is passed as a String, so the target screen reads it with
							// getStringExtra("classUuid").
							transfer(ActClassData.class, classUuid, "classUuid");
						} else if (vo.getResultCode() == 1) {
							transfer(ActClassInfo.class, classUuid, "classUuid");
						} else if (vo.getResultCode() == 2) {
							doToast("班级不存在");
						}
					}
				});
	}

	class ViewHolder {
		TextView peopleNo;
		TextView schoolName;
		TextView className;
		TextView signature;
		ImageView imgClass;
	}

	class ClassSearchAdapter extends ViewHolderListAdapter<ClassList, ViewHolder> {

		public ClassSearchAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getConvertView(ClassList item, LayoutInflater mInflater) {
			return mInflater.inflate(R.layout.cf_class_search_list_item, null);
		}

		@Override
		protected ViewHolder getHolder() {
			return new ViewHolder();
		}

		@Override
		protected void findView(View convertView, ViewHolder holder, ClassList item) {
			holder.peopleNo = (TextView) convertView.findViewById(R.id.txt_people_no);
			holder.schoolName = (TextView) convertView.findViewById(R.id.txt_school_name);
			holder.className = (TextView) convertView.findViewById(R.id.txt_class_name);
			holder.imgClass = (ImageView) convertView.findViewById(R.id.iv_class_image);
			holder.signature = (TextView) convertView.findViewById(R.id.txt_signature);
		}

		@Override
		protected void refreshView(int position, final ClassList item, View convertView, ViewHolder holder) {
			// A missing count shows as "0人"; a count "35" shows "35人".
			holder.peopleNo.setText(getUnNullString(item.getCount(), "0") + "人");
			holder.className.setText(getUnNullString(item.getClassName(), ""));
			holder.schoolName.setText(getUnNullString(item.getSchoolName(), ""));
			ImageLoader.getInstance().displayImage(item.getPath(), holder.imgClass,
					ImageLoaderUtil.getOption(R.drawable.defalt_header));
			holder.signature.setText(getUnNullString(item.getDeclaretion(), ""));
			// The listener is set again on each refresh, so a reused row opens the item it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows without a uuid stop here with a toast and send no request.
					if (item.getClassUuid() == null) {
						doToast("班级信息不存在");
						return;
					}
					findClassStatus(item.getClassUuid());
				}
			});
		}
	}

	/**
	 * Fixes ResultVo's type argument to ClassList, so a parser given ClassResult.class can find
	 * the list's element type through the superclass.
	 */
	class ClassResult extends ResultVo<ClassList> {
		private static final long serialVersionUID = 1L;
	}
}
