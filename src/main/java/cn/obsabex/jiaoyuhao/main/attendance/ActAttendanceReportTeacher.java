/*
 * Shows a teacher's attendance report for one class, using the class name, time and checkId passed
 * in the launching Intent. Each head or foot refresh of the RefreshListView calls btnClick, which
 * requests the report for checkId. On success it feeds the parsed rows into
 * AttendanceRecordListAdapter, clearing the adapter first when the page number is 1. currentPager
 * records the last page applied, so a foot refresh asks for the next one. Each row puts a 1 under
 * signed, leave or missing according to the item's type code, and the export button passes checkId
 * on to ActAttendanceReportExport.
 */
package cn.obsabex.jiaoyuhao.main.attendance;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.AttendanceReportTeacher;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.RefreshListView;

import com.android.volley.Request.Method;

import java.util.List;

public class ActAttendanceReportTeacher extends ActBase implements View.OnClickListener {
	private RefreshListView lv;
	private AttendanceRecordListAdapter adapter;
	private TextView txtBack;
	private TextView txtTitle;
	private TextView txtDateTime;
	private Button btnExport;
	private List<AttendanceReportTeacher> list;

	/**
	 * Page number used by a head refresh; nothing here changes it from 1, so a head refresh always
	 * reloads the first page and clears the list.
	 */
	private int pager = 1;// 下拉获取数据的索引
	private int pageSize = 20;// 每次下载的个数
	/**
	 * Last page whose successful response was applied; it stays 0 until the first load succeeds.
	 */
	private int currentPager = 0;
	private String checkId;
	private String className;
	private String time;

	@Override
	protected int getLayoutId() {
		return R.layout.attendance_report_teacher_page;
	}

	@Override
	protected void initUI() {
		super.initUI();
		txtBack = (TextView) findViewById(R.id.txt_back);
		btnExport = (Button) findViewById(R.id.btn_export);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtDateTime = (TextView) findViewById(R.id.txt_date_time);

		txtBack.setOnClickListener(this);
		btnExport.setOnClickListener(this);

		// All three extras are read once; a missing className makes the title start with the text
		// null, because string concatenation turns null into "null".
		checkId = getIntent().getStringExtra("checkId");
		time = getIntent().getStringExtra("time");
		className = getIntent().getStringExtra("className");

		txtTitle.setText(className + "考勤报表");
		txtDateTime.setText(time);

		lv = (RefreshListView) findViewById(R.id.lv);
		lv.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onHeadRefresh() {
				btnClick(pager);
			}

			@Override
			public void onFootRefresh() {
				btnClick(currentPager + 1);
			}
		});

		adapter = new AttendanceRecordListAdapter(this);
		lv.setAdapter(adapter);
		// Starts the list's pull-to-refresh from code, so the first page is fetched through the
		// refresh listener registered above.
		lv.doPullRefreshing(500);
	}

	/**
	 * The request carries checkId, pageNo and pageSize; pageNo also decides whether the adapter is
	 * cleared and what currentPager becomes after a success.
	 */
	public void btnClick(final int pageNo) {
		VolleyUtils.requestService(Method.GET, SystemConst.getAttendanceReportTeacherForClassInfoUrl(), URL.getAttendanceReportTeacherForClassInfoParams(checkId) + "&pageNo=" + pageNo + "&pageSize=" + pageSize, new ResultListenerImpl(ActAttendanceReportTeacher.this) {

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				System.out.println(response);
				// The refresh indicator is stopped before parsing, so it ends even when the
				// response can't be parsed or carries an error code; onError stops it too.
				lv.onRefreshComplete();
				AttendanceRecordResult result = GsonUtil.deser(response, AttendanceRecordResult.class);
				if (result == null) {
					doToast("错误：返回值解析出错");
				} else {
					if (result.getResultCode() == 0) {
						// currentPager moves forward only on success. Example: with currentPager
						// 1, a foot refresh calls btnClick(2), and a successful reply sets it to
						// 2; after a failure it stays 1, and the next foot refresh asks for 2
						// again.
						currentPager = pageNo;

						// Page 1 is a fresh load, so old rows are dropped and the adapter is
						// attached again, leaving only the new rows.
						if (pageNo == 1) {
							adapter.clearListData();
							lv.setAdapter(adapter);
						}
						list = result.getList();
						if (list != null && list.size() > 0) {
							adapter.addListData(list);
						}

						adapter.notifyDataSetChanged();

						// When the server reports no next page, the list is flagged as fully
						// loaded; nothing in this class sets the flag back.
						if (!result.isHasNextPage()) {
							lv.setLoadingAll(true);
						}
					} else {
						doToast(result.getResultMsg());
					}
				}
			}

			@Override
			public void onError() {
				super.onError();
				lv.onRefreshComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.txt_back:
			finish();
			break;

		case R.id.btn_export:
			Intent intent = new Intent();
			intent.setClass(ActAttendanceReportTeacher.this, ActAttendanceReportExport.class);
			intent.putExtra("reportFlag", "3");
			intent.putExtra("checkId", checkId);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Concrete subclass that fixes ResultVo's type argument, so deserializing by class knows the
	 * element type of the list.
	 */
	class AttendanceRecordResult extends ResultVo<AttendanceReportTeacher> {
		private static final long serialVersionUID = 8572597444550673809L;
	}

	/**
	 * Fills each row from an AttendanceReportTeacher: getHolder and findView set up the holder
	 * once per inflated view, and refreshView writes the item's values into it.
	 */
	public class AttendanceRecordListAdapter extends ViewHolderListAdapter<AttendanceReportTeacher, AttendanceRecordViewHolder> {
		public AttendanceRecordListAdapter(Context context) {
			super(context);
		}

		@Override
		protected void findView(View convertView, AttendanceRecordViewHolder holder, AttendanceReportTeacher item) {
			holder.txtAccount = (TextView) convertView.findViewById(R.id.txt_account);
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txtSign = (TextView) convertView.findViewById(R.id.txt_sign);
			holder.txtLeave = (TextView) convertView.findViewById(R.id.txt_leave);
			holder.txtMissing = (TextView) convertView.findViewById(R.id.txt_missing);
		}

		@Override
		protected View getConvertView(AttendanceReportTeacher item, LayoutInflater mInflater) {
			return mInflater.inflate(R.layout.attendance_report_teacher_page_list_item, null);
		}

		@Override
		protected AttendanceRecordViewHolder getHolder() {
			return new AttendanceRecordViewHolder();
		}

		@Override
		protected void refreshView(int position, AttendanceReportTeacher item, View convertView, AttendanceRecordViewHolder holder) {
			// Account and name fall back to empty text when they are null.
			holder.txtAccount.setText(getUnNullString(item.getEduo(), ""));
			holder.txtName.setText(getUnNullString(item.getName(), ""));
			// At most one of the signed, leave and missing cells shows 1. For example, type "2"
			// puts 1 under leave and blanks the other two. A null type blanks all three, and a
			// code outside 0–2 leaves them as they were.
			if (item.getType() != null) {
				// 0: missing, 1: signed in, 2: on leave
				switch (Integer.parseInt(item.getType())) {
				case 0:
					holder.txtMissing.setText("1");
					holder.txtLeave.setText("");
					holder.txtSign.setText("");
					break;
				case 1:
					holder.txtMissing.setText("");
					holder.txtLeave.setText("");
					holder.txtSign.setText("1");
					break;
				case 2:
					holder.txtMissing.setText("");
					holder.txtLeave.setText("1");
					holder.txtSign.setText("");
					break;
				default:
					break;
				}
			} else {
				holder.txtMissing.setText("");
				holder.txtLeave.setText("");
				holder.txtSign.setText("");
			}
		}
	}

	/**
	 * Cached row views, filled by findView and written by refreshView.
	 */
	class AttendanceRecordViewHolder {
		private TextView txtAccount;
		private TextView txtName;
		private TextView txtSign;
		private TextView txtLeave;
		private TextView txtMissing;
	}
}
