/*
 * Shows a class's attendance list for one check, with classId and checkId taken from the launching
 * intent, and lets the teacher mark or revoke a student's roll call. initUI wires a
 * RefreshListView whose head and foot refreshes both call btnClick, which fetches the rows and
 * fills AttendanceRecordListAdapter. refreshView draws each row and attaches click handlers that
 * call btnSignClick. lv and adapter are static so the static showData can patch one student's row
 * from outside the activity, but only after some instance has run initUI and until onDestroy lets
 * them go; otherwise it does nothing.
 */
package cn.obsabex.jiaoyuhao.main.attendance;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.AttendanceRecordClass;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.DateUtil;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ImageLoaderUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.RefreshListView;

import com.android.volley.Request.Method;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.List;

/**
 * 考勤记录--班级考勤记录
 */
public class ActAttendanceRecordClassList extends ActBase implements
		View.OnClickListener {

	/**
	 * First page number; a head refresh always asks for this page.
	 */
	private int pager = 1;
	private int pageSize = 20;
	private TextView txtBack;
	private String classId;
	private String checkId;
	private String isSign;
	private static RefreshListView lv;
	private static AttendanceRecordListAdapter adapter;
	/**
	 * Page last loaded successfully; it stays 0 until the first success, so a foot refresh before
	 * that asks for page 1.
	 */
	private int currentPager = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.attendance_record_class;
	}

	@Override
	protected void initUI() {
		super.initUI();
		txtBack = (TextView) findViewById(R.id.txt_back);
		txtBack.setOnClickListener(this);
		classId = getIntent().getStringExtra("classId");
		checkId = getIntent().getStringExtra("checkId");
		lv = (RefreshListView) findViewById(R.id.lv);
		lv.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onHeadRefresh() {
				btnClick(pager, pageSize);
			}

			@Override
			public void onFootRefresh() {
				// Asks for the page after the last one loaded, e.g. 2 once page 1 has arrived.
				btnClick(currentPager + 1, pageSize);
			}
		});
		adapter = new AttendanceRecordListAdapter(this);
		lv.setAdapter(adapter);
		// Starts the list's own pull refresh so the screen loads without user action; the
		// head-refresh callback above is what requests the data.
		lv.doPullRefreshing(500L);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lv = null;
		adapter = null;
	}

	/**
	 * 班级考勤记录列表
	 * 
	 * @param pageNo
	 * @param pageSize
	 */
	public void btnClick(final int pageNo, int pageSize) {
		// The request is built from classId and checkId only; pageNo matters only in onSuccess,
		// where it becomes currentPager and page 1 empties the adapter first.
		VolleyUtils.requestService(Method.POST,
				SystemConst.getAttendanceClassUrl(),
				URL.getAttendanceClassParams(classId, checkId),
				new ResultListenerImpl(ActAttendanceRecordClassList.this) {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						System.out.println(response);
						// An answer that comes after the screen is gone finds no list.
						if (lv == null) {
							return;
						}
						// Ends the refresh animation before parsing, so it stops even when the
						// response can't be parsed or carries an error code.
						lv.onRefreshComplete();
						AttendanceRecordResult result = GsonUtil.deser(
								response, AttendanceRecordResult.class);
						if (result == null) {
							doToast("错误：返回值解析出错");
						} else {
							if (result.getResultCode() == 0) {
								currentPager = pageNo;
								// Page 1 replaces the rows; any later page is appended to them.
								if (pageNo == 1) {
									adapter.clearListData();
									lv.setAdapter(adapter);
								}
								List<AttendanceRecordClass> list = result
										.getList();
								if (list != null && list.size() > 0) {
									adapter.addListData(list);
								}
								adapter.notifyDataSetChanged();
								// Marks the list fully loaded after every successful load,
								// whatever the page size.
								lv.setLoadingAll(true);
							} else {
								doToast(result.getResultMsg());
							}
						}
					}

					@Override
					public void onError() {
						super.onError();
						if (lv != null) {
							lv.onRefreshComplete();
						}
					}

				});
	}

	/**
	 * 点名
	 * 
	 * @param isSign
	 * @param studentId
	 */
	public void btnSignClick(final String isSign, final String studentId) {
		// Sends isSign ("1" to mark, "0" to revoke) for one student, then updates that student's
		// row in place instead of reloading the list.
		VolleyUtils.requestService(Method.POST,
				SystemConst.getAttendanceSignClickUrl(),
				URL.getAttendanceTeacherSignParams(studentId, checkId, isSign),
				new LoadingDialogResultListenerImpl(
						ActAttendanceRecordClassList.this, "正在保存，请稍候...") {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						System.out.println(response);
						if (lv == null) {
							return;
						}
						lv.onRefreshComplete();
						AttendanceRecordResult result = GsonUtil.deser(
								response, AttendanceRecordResult.class);
						if (result == null) {
							doToast("错误：返回值解析出错");
						} else {
							if (result.getResultCode() == 0) {
								List<AttendanceRecordClass> list = result
										.getList();
								if (list != null && list.size() > 0) {
									// The response's first record names the student; the local row
									// changes only if the server echoes the same isSign that was
									// sent.
									String signedStudentId = result.getList()
											.get(0).getStudentId();
									List<AttendanceRecordClass> rows = adapter
											.getListData();
									for (AttendanceRecordClass e : rows) {
										if (e.getStudentId().equals(signedStudentId)) {
											if (list.get(0).getIsSign()
													.equals(isSign)) {
												// Revoking sets flag "0" and adds one absence,
												// marking sets flag "1" and removes one; e.g.
												// absenceNum "3" becomes "4" on revoke and "2" on
												// mark. absenceNum must hold a decimal integer
												// string for parseInt.
												if (isSign.equals("0")) {
													e.setFlag("0");// 撤销
													int absenceNum = Integer
															.parseInt(e
																	.getAbsenceNum());
													e.setAbsenceNum(String
															.valueOf(absenceNum + 1));// 缺勤+1
												} else {
													e.setFlag("1");// 点名
													int absenceNum = Integer
															.parseInt(e
																	.getAbsenceNum());
													e.setAbsenceNum(String
															.valueOf(absenceNum - 1));// 缺勤-1
												}
												break;
											}
										}
									}
									// Reloads the adapter with the edited rows so the next draw
									// shows the new button and counts.
									adapter.clearListData();
									adapter.addListData(rows);
								}
								adapter.notifyDataSetChanged();
								// Here the list is marked fully loaded only when the server
								// reports no next page.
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
						if (lv != null) {
							lv.onRefreshComplete();
						}
					}

				});
	}

	/**
	 * Holds one row's child views, filled by findView and read by refreshView.
	 */
	class AttendanceRecordViewHolder {
		private ImageView ivImage;
		private TextView txtName;
		private TextView txtTime;
		private TextView txtDistance;
		private TextView txtMissing;
		private TextView txtLeave;
		private TextView txtSign;
		private LinearLayout layoutRollcall;
	}

	public class AttendanceRecordListAdapter
			extends
			ViewHolderListAdapter<AttendanceRecordClass, AttendanceRecordViewHolder> {
		/**
		 * Display options built once per adapter from the default header drawable and reused for
		 * every row's image.
		 */
		private DisplayImageOptions option = ImageLoaderUtil
				.getOption(R.drawable.defalt_header);

		public AttendanceRecordListAdapter(Context context) {
			super(context);
		}

		@Override
		protected void findView(View convertView,
				AttendanceRecordViewHolder holder, AttendanceRecordClass item) {
			holder.ivImage = (ImageView) convertView
					.findViewById(R.id.iv_image);
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
			holder.txtDistance = (TextView) convertView
					.findViewById(R.id.txt_distance);
			holder.txtMissing = (TextView) convertView
					.findViewById(R.id.txt_missing);
			holder.txtLeave = (TextView) convertView
					.findViewById(R.id.txt_leave);
			holder.txtSign = (TextView) convertView.findViewById(R.id.txt_sign);
			holder.layoutRollcall = (LinearLayout) convertView
					.findViewById(R.id.layout_rollcall);
		}

		@Override
		protected View getConvertView(AttendanceRecordClass item,
				LayoutInflater mInflater) {
			return mInflater.inflate(R.layout.attendance_record_class_list_item,
					null);
		}

		@Override
		protected AttendanceRecordViewHolder getHolder() {
			return new AttendanceRecordViewHolder();
		}

		@Override
		protected void refreshView(int position, final AttendanceRecordClass item, View convertView,
				AttendanceRecordViewHolder holder) {
			// A null url becomes an empty string before it reaches the image loader.
			ImageLoader.getInstance().displayImage(
					getUnNullString(item.getUrl(), ""), holder.ivImage, option);
			holder.txtName.setText(getUnNullString(item.getStudentName(), ""));
			// Without a checkId every row shows the fixed counts 缺0 and 请0, and the other two text
			// slots are blanked.
			if (checkId == null) {
				holder.txtTime.setText("缺0");
				holder.txtTime.setTextColor(Color.rgb(235, 53, 67));
				holder.txtDistance.setText("请0");
				holder.txtDistance.setTextColor(Color.rgb(181, 181, 182));
				holder.txtMissing.setText("");
				holder.txtLeave.setText("");
			} else {
				// Flag "2" rows and rows whose distance is exactly "-1.0" show absence and leave
				// counts in the time and distance slots; other rows show location time and
				// distance there and move the counts to the missing and leave slots.
				if ("2".equals(item.getFlag())) {
					holder.txtTime.setText("缺" + getUnNullString(item.getAbsenceNum(), ""));
					holder.txtTime.setTextColor(Color.rgb(235, 53, 67));
					holder.txtDistance.setText("请" + getUnNullString(item.getLeaveNum(), ""));
					holder.txtDistance.setTextColor(Color.rgb(181, 181, 182));
					holder.txtMissing.setText("");
					holder.txtLeave.setText("");
				} else if (item.getDistance() != null && "-1.0".equals(item.getDistance())) {
					holder.txtTime.setText("缺" + getUnNullString(item.getAbsenceNum(), ""));
					holder.txtTime.setTextColor(Color.rgb(235, 53, 67));
					holder.txtDistance.setText("请" + getUnNullString(item.getLeaveNum(), ""));
					holder.txtDistance.setTextColor(Color.rgb(181, 181, 182));
					holder.txtMissing.setText("");
					holder.txtLeave.setText("");
				} else {
					holder.txtTime.setText(DateUtil.getCommonFormatDate(
							item.getLocationTime(), "HH:mm"));
					if (item.getDistance() != null) {
						String distance = item.getDistance();
						// Keeps only the digits before the decimal point, so "35.7" is shown as
						// 距离35m; a distance without one, such as "35", is shown whole.
						String res = distance.indexOf(".") < 0 ? distance : distance.substring(0, distance.indexOf("."));
						holder.txtDistance.setText("距离" + res + "m");
					} else {
						holder.txtDistance.setText("距离m");
					}
					holder.txtMissing.setText("缺" + getUnNullString(item.getAbsenceNum(), ""));
					holder.txtLeave.setText("请" + getUnNullString(item.getLeaveNum(), ""));
				}
			}

			// showFlag 非空时显示点名按钮
			if (checkId != null && !"".equals(item.getShowFlag())) {
				// Reached only with a checkId and a showFlag other than the empty string; a null
				// showFlag also gets here.
				holder.layoutRollcall.setVisibility(View.VISIBLE);
				// Flag "2" shows a gray 请假 label and drops the click handler a reused row may hold;
				// flag "1" shows 撤销, which sends "0"; any other flag shows 点名, which sends "1".
				if ("2".equals(item.getFlag())) {
					holder.txtSign.setBackgroundResource(R.drawable.icon_sign_gray);
					holder.txtSign.setText("请假");
					holder.layoutRollcall.setOnClickListener(null);
				} else if ("1".equals(item.getFlag())) {// 已点名
					holder.txtSign.setBackgroundResource(R.drawable.icon_sign_yellow);
					holder.txtSign.setText("撤销");
					holder.layoutRollcall
							.setOnClickListener(new NoDoubleClickListener() {
								@Override
								public void onNoDoubleClick(View view) {
									// Stores the action in the isSign field as well as passing it
									// on to btnSignClick.
									isSign = "0";// 0撤销，1点名
									btnSignClick(isSign, item.getStudentId());
								}
							});
				} else {
					holder.txtSign.setBackgroundResource(R.drawable.icon_sign_green);
					holder.txtSign.setText("点名");
					holder.layoutRollcall
							.setOnClickListener(new NoDoubleClickListener() {
								@Override
								public void onNoDoubleClick(View view) {
									isSign = "1";// 0撤销，1点名
									btnSignClick(isSign, item.getStudentId());
								}
							});
				}
			} else {
				holder.layoutRollcall.setVisibility(View.GONE);
			}
		}
	}

    /**
     * Response shape for both requests; getList, getResultCode, getResultMsg and isHasNextPage
     * come from ResultVo.
     */
    class AttendanceRecordResult extends ResultVo<AttendanceRecordClass> {

		private static final long serialVersionUID = -8086989269928899132L;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 刷新数据
	 * 
	 * @param studentId
	 * @param locationTime
	 */
	public static void showData(String classId, String studentId, String distance,
			String locationTime) {
		// Does nothing until some instance of this screen has run initUI and set the static lv and
		// adapter.
		if (adapter == null || lv == null) {
			return;
		}

		lv.onRefreshComplete();
		List<AttendanceRecordClass> list = adapter
				.getListData();
		for (AttendanceRecordClass e : list) {
			if (e.getStudentId().equals(studentId)) {
				// Marks the matching student as located: one absence fewer but never below 0 (e.g.
				// "0" gives -1, which is reset to "0"), distance and time from the caller, and
				// flag "1". Only the first matching row changes.
				int absenceNum = Integer.parseInt(e.getAbsenceNum());
				e.setAbsenceNum(String.valueOf(absenceNum - 1));// 缺勤-1
				if (absenceNum - 1 < 0) {
					e.setAbsenceNum(String.valueOf(0));// 不小于0
				}
				e.setDistance(distance);
				e.setLocationTime(locationTime);
				e.setFlag("1");
				break;
			}
		}
		adapter.clearListData();
		adapter.addListData(list);
		adapter.notifyDataSetChanged();
			// Marks the list fully loaded, as after a normal load.
			lv.setLoadingAll(true);
	}

	/**
	 * Drops clicks that come within MIN_CLICK_DELAY_TIME ms (1000) of the last accepted one; users
	 * override onNoDoubleClick, which does nothing by default.
	 */
	public class NoDoubleClickListener implements View.OnClickListener {
		public static final int MIN_CLICK_DELAY_TIME = 1000;
		private long lastClickTime = 0;

		@Override
		public void onClick(View v) {
			long currentTime = Calendar.getInstance().getTimeInMillis();
			// Strictly greater: a click exactly 1000 ms after the last accepted one is ignored.
			// lastClickTime starts at 0, so the first click always passes.
			if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
				lastClickTime = currentTime;
				onNoDoubleClick(v);
			}
		}

		public void onNoDoubleClick(View v) {
		}
	}

}
