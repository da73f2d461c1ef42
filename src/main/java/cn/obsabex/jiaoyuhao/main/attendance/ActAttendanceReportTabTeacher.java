/*
 * Shows a teacher's attendance summary for one class over a time range, as two pages in a
 * ViewPager: one listing records by time and one listing them by person. initUI reads the class id
 * and the start and end times from the launching Intent. It converts the times to the compact form
 * the requests use, builds both list pages and starts a pull refresh on each. That refresh sends
 * btnClick1 and btnClick2 as two separate requests. Each response fills the shared summary header
 * and appends rows to its own adapter. The tab buttons, page swipes and export button all act on
 * whichever page the ViewPager shows.
 */
package cn.obsabex.jiaoyuhao.main.attendance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.AttendanceReportTabByPerson;
import cn.obsabex.entity.AttendanceReportTabByTime;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.DateUtil;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.RefreshListView;
import cn.obsabex.widget.RefreshListView.OnRefreshListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 考勤统计 -- 主页面
 */
@SuppressLint("ResourceAsColor")
public class ActAttendanceReportTabTeacher extends ActBase implements OnClickListener, OnPageChangeListener {

	/**
	 * Summary header views are shared by both tabs, so whichever response arrives last decides the
	 * class number and totals shown.
	 */
	private TextView txtBack, txtTabByTime, txtTabByPerson, txtDateTime, txtClassId, txtShould, txtReal, txtLeave, txtLack;
	private Button btnExport;
	private ViewPager mViewPager; // 翻页视图

	private View view1, view2;
	private RefreshListView lv1, lv2;
	/**
	 * Each list holds only the rows from the latest response. The adapters keep the accumulated
	 * rows.
	 */
	private List<AttendanceReportTabByTime> list1;
	private List<AttendanceReportTabByPerson> list2;
	private AttendanceReportListAdapterOne adapter1;
	private AttendanceReportListAdapterTwo adapter2;

	private ViewPagerAdapter mAdapter;
	private ArrayList<View> mViews;

	/**
	 * pager is the page number a head refresh loads, so a pull from the top always restarts at
	 * page 1.
	 */
	private int pager = 1, pageSize = 20;
	/**
	 * Last page number that returned data on the by-time tab, and on the by-person tab; a foot
	 * refresh on either list asks for one past the last page of that list.
	 */
	private int currentPager = 0, currentPager2 = 0;
	private int currentItem = 0;

	/**
	 * className is set only by the by-time response and is passed on when a by-time row is opened.
	 */
	private String classId, className;
	/**
	 * Compact "yyyyMMdd'T'HHmmss" forms of startLabel and endLabel. These are sent to the server
	 * and passed to the export and student pages.
	 */
	private String startTime, endTime;
	private Date startDate, endDate;
	/**
	 * Raw "yyyy-MM-dd HH:mm" texts from the Intent, used for the header range label.
	 */
	private String startLabel, endLabel;

	@Override
	protected int getLayoutId() {
		return R.layout.attendance_report_teacher_tab;
	}

	@Override
	protected void initUI() {
		super.initUI();
		txtBack = (TextView) findViewById(R.id.txt_back);
		btnExport = (Button) findViewById(R.id.btn_export);
		txtTabByTime = (TextView) findViewById(R.id.txt_tab_by_time);
		txtTabByPerson = (TextView) findViewById(R.id.txt_tab_by_person);
		txtDateTime = (TextView) findViewById(R.id.txt_date_time);
		txtClassId = (TextView) findViewById(R.id.txt_class_id);
		txtShould = (TextView) findViewById(R.id.txt_should);
		txtReal = (TextView) findViewById(R.id.txt_real);
		txtLeave = (TextView) findViewById(R.id.txt_leave);
		txtLack = (TextView) findViewById(R.id.txt_lack);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		txtBack.setOnClickListener(this);
		btnExport.setOnClickListener(this);
		txtTabByTime.setOnClickListener(this);
		txtTabByPerson.setOnClickListener(this);
		list1 = new ArrayList<AttendanceReportTabByTime>();
		list2 = new ArrayList<AttendanceReportTabByPerson>();

		classId = getIntent().getStringExtra("classId");
		startLabel = getIntent().getStringExtra("startTime");
		endLabel = getIntent().getStringExtra("endTime");
		// The header label joins the raw texts with a hyphen, so it appears even if parsing below
		// fails.
		txtDateTime.setText(startLabel + "-" + endLabel);
		try {
			// A minute-precision time such as "HH:mm" becomes "HHmmss" with 00 seconds, and the
			// date separators are dropped. If either parse throws, the remaining compact times
			// stay null and are still sent in requests.
			startDate = DateUtil.parse(startLabel, "yyyy-MM-dd HH:mm");
			startTime = DateUtil.format(startDate, "yyyyMMdd'T'HHmmss");
			endDate = DateUtil.parse(endLabel, "yyyy-MM-dd HH:mm");
			endTime = DateUtil.format(endDate, "yyyyMMdd'T'HHmmss");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 初始化ViewPager各个子页面View
		LayoutInflater inflater = LayoutInflater.from(this);
		// Both pages are inflated up front and kept in mViews, so ViewPagerAdapter can reuse the
		// same two View objects rather than rebuilding them.
		view1 = inflater.inflate(R.layout.attendance_report_teacher_tab_time_listview, null);
		view2 = inflater.inflate(R.layout.attendance_report_teacher_tab_person_listview, null);
		mViews = new ArrayList<View>();
		mViews.add(view1);
		mViews.add(view2);

		// 按时间 - 初始化
		lv1 = (RefreshListView) view1.findViewById(R.id.lv);
		lv1.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onHeadRefresh() {
				// A pull from the top reloads page 1, which clears the adapter in btnClick1 before
				// new rows are added.
				btnClick1(pager);
			}

			@Override
			public void onFootRefresh() {
				// A pull from the bottom asks for the next page after the last one that returned
				// data.
				btnClick1(currentPager + 1);
			}
		});
		adapter1 = new AttendanceReportListAdapterOne(ActAttendanceReportTabTeacher.this);
		lv1.setAdapter(adapter1);
		// Starts the first load automatically, so opening the activity sends the by-time request
		// without any user action.
		lv1.doPullRefreshing(500);

		// 按人员 - 初始化
		lv2 = (RefreshListView) view2.findViewById(R.id.lv);
		lv2.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onHeadRefresh() {
				btnClick2(pager);
			}

			@Override
			public void onFootRefresh() {
				btnClick2(currentPager2 + 1);
			}
		});
		adapter2 = new AttendanceReportListAdapterTwo(ActAttendanceReportTabTeacher.this);
		lv2.setAdapter(adapter2);
		// The by-person request starts at the same time, so both summaries race to fill the shared
		// header.
		lv2.doPullRefreshing(500);

		// 初始化ViewPager
		mAdapter = new ViewPagerAdapter(mViews);
		mViewPager.setAdapter(mAdapter);
		// currentItem is 0, so the by-time page is shown first, matching the tab styling set in
		// the layout.
		mViewPager.setCurrentItem(currentItem);
		mViewPager.setOnPageChangeListener(this);
	}

	/** 按时间统计 - 获取考勤统计 */
	public void btnClick1(final int pageNo) {
		// pageNo and pageSize follow the caller's id in the address; pageNo also decides whether
		// old rows are cleared and what currentPager becomes.
		String url = SystemConst.getAttendanceReportTeacherUrl() + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
		VolleyUtils.requestService(Request.Method.POST, url, URL.getAttendanceReportTeacherParams(classId, startTime, endTime), new ResultListenerImpl(ActAttendanceReportTabTeacher.this) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				System.out.println(response);
				// The refresh spinner is stopped before parsing, so it ends even when the reply is
				// unparsable or reports an error.
				lv1.onRefreshComplete();
				AttendanceRecordResult1 result = GsonUtil.deser(response, AttendanceRecordResult1.class);
				if (result == null)
					doToast("错误：返回值解析出错");
				else {
					if (result.getResultCode() == 0) {
						// Only the first element of the result list is used. It carries the class
						// totals and the per-time rows. An empty or missing list changes nothing,
						// and currentPager stays as it was.
						if (result.getList() != null && result.getList().size() > 0) {
							AttendanceReportTab1 attendanceReportTab1 = result.getList().get(0);
							className = attendanceReportTab1.className;
							// getUnNullString falls back to "" for a missing total, so each label
							// shows only its prefix instead of "null".
							txtClassId.setText("班号" + getUnNullString(attendanceReportTab1.classNo, ""));
							txtShould.setText("应到" + getUnNullString(attendanceReportTab1.totalTNum, ""));
							txtReal.setText("实到" + getUnNullString(attendanceReportTab1.totalRNum, ""));
							txtLeave.setText("请假" + getUnNullString(attendanceReportTab1.totalLNum, ""));
							txtLack.setText("未到" + getUnNullString(attendanceReportTab1.totalANum, ""));
							currentPager = pageNo;
							if (pageNo == 1) {
								adapter1.clearListData();
								// Re-setting the adapter after clearing shows an empty list before
								// the first page's rows are appended.
								lv1.setAdapter(adapter1);
							}
							list1 = attendanceReportTab1.list;
							if (list1 != null && list1.size() > 0) {
								adapter1.addListData(list1);
							}
							adapter1.notifyDataSetChanged();
							// When the server reports no next page, the list is marked fully
							// loaded.
							if (!result.isHasNextPage())
								lv1.setLoadingAll(true);
						}
					} else
						doToast(result.getResultMsg());
				}
			}

			@Override
			public void onError() {
				super.onError();
				lv1.onRefreshComplete();
			}
		});
	}

	/** 按人员统计 - 获取考勤统计 */
	public void btnClick2(final int pageNo) {
		// Same flow as btnClick1, but against the by-person endpoint, with its own currentPager2,
		// and without recording className.
		String url = SystemConst.getAttendanceReportTeacher2Url() + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
		VolleyUtils.requestService(Request.Method.POST, url, URL.getAttendanceReportTeacherParams(classId, startTime, endTime), new ResultListenerImpl(ActAttendanceReportTabTeacher.this) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				System.out.println(response);
				lv2.onRefreshComplete();
				AttendanceRecordResult2 result = GsonUtil.deser(response, AttendanceRecordResult2.class);
				if (result == null)
					doToast("错误：返回值解析出错");
				else {
					if (result.getResultCode() == 0) {
						if (result.getList() != null && result.getList().size() > 0) {
							AttendanceReportTab2 attendanceReportTab2 = result.getList().get(0);
							txtClassId.setText("班号" + getUnNullString(attendanceReportTab2.classNo, ""));
							txtShould.setText("应到" + getUnNullString(attendanceReportTab2.totalTNum, ""));
							txtReal.setText("实到" + getUnNullString(attendanceReportTab2.totalRNum, ""));
							txtLeave.setText("请假" + getUnNullString(attendanceReportTab2.totalLNum, ""));
							txtLack.setText("未到" + getUnNullString(attendanceReportTab2.totalANum, ""));
							currentPager2 = pageNo;
							if (pageNo == 1) {
								adapter2.clearListData();
								lv2.setAdapter(adapter2);
							}
							list2 = attendanceReportTab2.list;
							if (list2 != null && list2.size() > 0) {
								adapter2.addListData(list2);
							}
							adapter2.notifyDataSetChanged();
							if (!result.isHasNextPage())
								lv2.setLoadingAll(true);
						}
					} else
						doToast(result.getResultMsg());
				}
			}

			@Override
			public void onError() {
				super.onError();
				lv2.onRefreshComplete();
			}
		});
	}

	/**
	 * Caches one by-time row's TextViews so they are looked up once per inflated row.
	 */
	class AttendanceRecordViewHolderOne {
		private TextView txtDateTime, txtAttendance, txtActual, txtLeave, txtMissing;
	}

	/**
	 * Fills ViewHolderListAdapter's hooks for the by-time list. getConvertView inflates a row,
	 * getHolder makes an empty holder, findView binds its views and refreshView writes one item
	 * into them.
	 */
	public class AttendanceReportListAdapterOne extends ViewHolderListAdapter<AttendanceReportTabByTime, AttendanceRecordViewHolderOne> {

		public AttendanceReportListAdapterOne(Context context) {
			super(context);
		}

		@Override
		protected void findView(View convertView, AttendanceRecordViewHolderOne holder, AttendanceReportTabByTime item) {
			holder.txtDateTime = (TextView) convertView.findViewById(R.id.txt_date_time);
			holder.txtAttendance = (TextView) convertView.findViewById(R.id.txt_attendance);
			holder.txtActual = (TextView) convertView.findViewById(R.id.txt_actual);
			holder.txtLeave = (TextView) convertView.findViewById(R.id.txt_leave);
			holder.txtMissing = (TextView) convertView.findViewById(R.id.txt_missing);
		}

		@Override
		protected View getConvertView(AttendanceReportTabByTime item, LayoutInflater mInflater) {
			return mInflater.inflate(R.layout.attendance_report_teacher_tab_time_list_item, null);
		}

		@Override
		protected AttendanceRecordViewHolderOne getHolder() {
			return new AttendanceRecordViewHolderOne();
		}

		@Override
		protected void refreshView(int position, final AttendanceReportTabByTime item, View convertView, AttendanceRecordViewHolderOne holder) {
			// The item's start time is reformatted to "yyyy-MM-dd HH:mm". The same string is shown
			// here and passed on click.
			holder.txtDateTime.setText(DateUtil.getCommonFormatDate(item.getStartTime(), "yyyy-MM-dd HH:mm"));
			holder.txtAttendance.setText(getUnNullString(item.getTotalNum(), ""));
			holder.txtActual.setText(getUnNullString(item.getRealNum(), ""));
			holder.txtLeave.setText(getUnNullString(item.getLeaveNum(), ""));
			holder.txtMissing.setText(getUnNullString(item.getAbsenceNum(), ""));

			// setFlags replaces all paint flags, so setAntiAlias is applied afterwards to restore
			// smoothing along with the underline that marks the time as a link.
			holder.txtDateTime.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			holder.txtDateTime.getPaint().setAntiAlias(true);
			holder.txtDateTime.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Opens the detail page for one attendance check, identified by checkId. It
					// uses className from the most recent by-time response.
					intent.setClass(ActAttendanceReportTabTeacher.this, ActAttendanceReportTeacher.class);
					intent.putExtra("className", className);
					intent.putExtra("time", DateUtil.getCommonFormatDate(item.getStartTime(), "yyyy-MM-dd HH:mm"));
					intent.putExtra("checkId", item.getCheckId());
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Caches one by-person row's TextViews, including the underlined account link.
	 */
	class AttendanceRecordViewHolderTwo {
		private TextView txtEduAccount, txtName, txtAttendance, txtActual, txtLeave, txtMissing;
	}

	/**
	 * By-person counterpart of AttendanceReportListAdapterOne, with one row per student and that
	 * student's totals.
	 */
	public class AttendanceReportListAdapterTwo extends ViewHolderListAdapter<AttendanceReportTabByPerson, AttendanceRecordViewHolderTwo> {

		public AttendanceReportListAdapterTwo(Context context) {
			super(context);
		}

		@Override
		protected void findView(View convertView, AttendanceRecordViewHolderTwo holder, AttendanceReportTabByPerson item) {
			holder.txtEduAccount = (TextView) convertView.findViewById(R.id.txt_edu_account);
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txtAttendance = (TextView) convertView.findViewById(R.id.txt_attendance);
			holder.txtActual = (TextView) convertView.findViewById(R.id.txt_actual);
			holder.txtLeave = (TextView) convertView.findViewById(R.id.txt_leave);
			holder.txtMissing = (TextView) convertView.findViewById(R.id.txt_missing);
		}

		@Override
		protected View getConvertView(AttendanceReportTabByPerson item, LayoutInflater mInflater) {
			return mInflater.inflate(R.layout.attendance_report_teacher_tab_person_list_item, null);
		}

		@Override
		protected AttendanceRecordViewHolderTwo getHolder() {
			return new AttendanceRecordViewHolderTwo();
		}

		@Override
		protected void refreshView(int position, final AttendanceReportTabByPerson item, View convertView, AttendanceRecordViewHolderTwo holder) {
			holder.txtEduAccount.setText(getUnNullString(item.getEduNo(), ""));
			holder.txtName.setText(getUnNullString(item.getName(), ""));
			holder.txtAttendance.setText(getUnNullString(item.getTotalNum(), ""));
			holder.txtActual.setText(getUnNullString(item.getRealNum(), ""));
			holder.txtLeave.setText(getUnNullString(item.getLeaveNum(), ""));
			holder.txtMissing.setText(getUnNullString(item.getAbsenceNum(), ""));

			holder.txtEduAccount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			holder.txtEduAccount.getPaint().setAntiAlias(true);
			holder.txtEduAccount.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Opens one student's record for the same class and range. It passes the
					// header label as the display time and the compact times for the query.
					intent.setClass(ActAttendanceReportTabTeacher.this, ActAttendanceReportStudent.class);
					intent.putExtra("classId", classId);
					intent.putExtra("studentId", item.getStudentId());
					intent.putExtra("studentName", item.getName());
					intent.putExtra("time", txtDateTime.getText().toString());
					intent.putExtra("startTime", startTime);
					intent.putExtra("endTime", endTime);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.btn_export:
			// reportFlag tells ActAttendanceReportExport which report to build: "1" for the
			// by-time page at index 0, "2" for the by-person page.
			if (mViewPager.getCurrentItem() == 0) {
				Intent intent1 = new Intent();
				intent1.setClass(ActAttendanceReportTabTeacher.this, ActAttendanceReportExport.class);
				intent1.putExtra("reportFlag", "1");
				intent1.putExtra("startTime", startTime);
				intent1.putExtra("endTime", endTime);
				intent1.putExtra("classId", classId);
				startActivity(intent1);
			} else {
				Intent intent2 = new Intent();
				intent2.setClass(ActAttendanceReportTabTeacher.this, ActAttendanceReportExport.class);
				intent2.putExtra("reportFlag", "2");
				intent2.putExtra("startTime", startTime);
				intent2.putExtra("endTime", endTime);
				intent2.putExtra("classId", classId);
				startActivity(intent2);
			}
			break;
		case R.id.txt_tab_by_time:
			// Acts only when switching away from the other page. setCurrentItem also fires
			// onPageSelected, which applies the same styling again.
			if (mViewPager.getCurrentItem() != 0) {
				txtTabByTime.setBackgroundResource(R.drawable.tab_left_selected);
				txtTabByTime.setTextColor(Color.rgb(255, 255, 255));
				txtTabByPerson.setBackgroundResource(R.drawable.tab_right_pressed);
				txtTabByPerson.setTextColor(Color.rgb(0, 0, 0));
				mViewPager.setCurrentItem(0);
			}
			break;
		case R.id.txt_tab_by_person:
			if (mViewPager.getCurrentItem() != 1) {
				txtTabByTime.setBackgroundResource(R.drawable.tab_left_pressed);
				txtTabByTime.setTextColor(Color.rgb(0, 0, 0));
				txtTabByPerson.setBackgroundResource(R.drawable.tab_right_selected);
				txtTabByPerson.setTextColor(Color.rgb(255, 255, 255));
				mViewPager.setCurrentItem(1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	// 主要是判断点击选项切换效果
	@Override
	public void onPageSelected(int position) {
		// Keeps the tab buttons in step with swipes. The selected tab gets its selected drawable
		// and white text, and the other gets its pressed drawable and black text.
		if (position == 0) {
			txtTabByTime.setBackgroundResource(R.drawable.tab_left_selected);
			txtTabByTime.setTextColor(Color.rgb(255, 255, 255));
			txtTabByPerson.setBackgroundResource(R.drawable.tab_right_pressed);
			txtTabByPerson.setTextColor(Color.rgb(0, 0, 0));
		} else {
			txtTabByTime.setBackgroundResource(R.drawable.tab_left_pressed);
			txtTabByTime.setTextColor(Color.rgb(0, 0, 0));
			txtTabByPerson.setBackgroundResource(R.drawable.tab_right_selected);
			txtTabByPerson.setTextColor(Color.rgb(255, 255, 255));
		}
	}

	/**
	 * Serves the two prebuilt pages. Each page View is also its own key object, which
	 * isViewFromObject checks by identity.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		private ArrayList<View> views;

		public ViewPagerAdapter(ArrayList<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages rather than throwing.
			return views != null ? views.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Gson target for the first element of a by-time response. It holds class totals as strings
	 * plus the page's rows. The outer class reads its private fields directly.
	 */
	class AttendanceReportTab1 {
		private String classId, className, classNo, totalTNum, totalRNum, totalLNum, totalANum;
		private List<AttendanceReportTabByTime> list;
	}

	/**
	 * Gson target for a by-person response. It has the same totals as AttendanceReportTab1 but
	 * holds per-student rows.
	 */
	class AttendanceReportTab2 {
		private String classId, className, classNo, totalTNum, totalRNum, totalLNum, totalANum;
		private List<AttendanceReportTabByPerson> list;
	}

	/**
	 * A concrete subclass fixes ResultVo's type argument, so GsonUtil.deser can build
	 * AttendanceReportTab1 elements despite generic type erasure.
	 */
	class AttendanceRecordResult1 extends ResultVo<AttendanceReportTab1> {
		private static final long serialVersionUID = 642647837599382657L;
	}

	/**
	 * Fixes the type argument to AttendanceReportTab2 for the by-person response, for the same
	 * reason.
	 */
	class AttendanceRecordResult2 extends ResultVo<AttendanceReportTab2> {
		private static final long serialVersionUID = 4078711560638934892L;
	}

}
