/*
 * Activity that shows a paged attendance list, either for one student chosen by a user of type 2
 * or for the logged-in user's own records. initUI reads the time range and IDs from the launching
 * intent and wires a RefreshListView whose head and foot callbacks call btnTeacherClick or
 * btnStudentClick. Both request methods share one response path: on resultCode 0, page 1 clears
 * the adapter, the rows are appended, and the footer is marked complete when there is no next
 * page. The export button forwards the same range and IDs to ActAttendanceReportExport.
 */
package cn.obsabex.jiaoyuhao.main.attendance;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.AttendanceReportStudent;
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

import com.android.volley.Request.Method;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActAttendanceReportStudent extends ActBase implements View.OnClickListener{
	
	/**
	 * Fixed first page, used by every head refresh.
	 */
	private int pager =1;//默认开始页
	private int pageSize=20;//默认显示数量
	/**
	 * Changes only after a response with resultCode 0, so a failed foot load asks for the same
	 * next page again.
	 */
	private int currentPager = 0;//当前页
	
	private Button btnExport;
	private TextView txtBack,txtTitle,txtDateTime;
	private String studentName;
	private String studentId;
	private String classId;
	private String startTime, endTime;
	/**
	 * Raw "yyyy-MM-dd HH:mm" strings from the intent, kept only for the header text in the
	 * non-type-2 branch.
	 */
	private String startLabel,endLabel;
	
	/**
	 * Replaced by each response's page; the adapter holds the rows gathered so far.
	 */
	private List<AttendanceReportStudent> list;
	private RefreshListView lv;
	private String teacherId;
	private AttendanceRecordListAdapter adapter;
	private Date startDate, endDate;
	
	@Override
	protected int getLayoutId() {
		return R.layout.attendance_report_student_page;
	}

	@Override
	protected void initUI() {
		super.initUI();
		txtBack =(TextView)findViewById(R.id.txt_back);
		btnExport = (Button)findViewById(R.id.btn_export);
		txtTitle = (TextView)findViewById(R.id.txt_title);
		txtDateTime = (TextView)findViewById(R.id.txt_date_time_);
		
		txtBack.setOnClickListener(this);
		btnExport.setOnClickListener(this);
		
		list = new ArrayList<AttendanceReportStudent>();
		
		// For user type 2 the extras already carry request-ready times and a separate "time"
		// string for display, so no conversion is done.
		if (2 == getLoginUser().getUserType()) {
			classId = getIntent().getStringExtra("classId");
			studentId = getIntent().getStringExtra("studentId");
			studentName = getIntent().getStringExtra("studentName");
			startTime = getIntent().getStringExtra("startTime");
			endTime = getIntent().getStringExtra("endTime");
			txtTitle.setText(studentName+"考勤报表");
			txtDateTime.setText(getIntent().getStringExtra("time"));
		}else {
			teacherId = getIntent().getStringExtra("teacherId");
			startLabel = getIntent().getStringExtra("startTime");
			endLabel = getIntent().getStringExtra("endTime");
			txtTitle.setText(getLoginUser().getRealName()+"考勤报表");
			txtDateTime.setText(startLabel+"-"+endLabel);
			// Converts the display pattern to the compact request pattern, for example "yyyy-MM-dd
			// HH:mm" input becomes "yyyyMMdd'T'HHmmss" output with seconds set to 00.
			try {
				startDate = DateUtil.parse(startLabel, "yyyy-MM-dd HH:mm");
				startTime = DateUtil.format(startDate, "yyyyMMdd'T'HHmmss");
				endDate = DateUtil.parse(endLabel, "yyyy-MM-dd HH:mm");
				endTime = DateUtil.format(endDate, "yyyyMMdd'T'HHmmss");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		//下拉刷新，上拉加载 
		lv = (RefreshListView) findViewById(R.id.lv);
		// Head refresh reloads page 1 and foot refresh asks for currentPager + 1; type 2 users go
		// to btnTeacherClick, all others to btnStudentClick.
		lv.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onHeadRefresh() {
				if (2 == getLoginUser().getUserType()) {
					btnTeacherClick(pager);
				}else {
					btnStudentClick(pager);
				}
				
			}
			
			@Override
			public void onFootRefresh() {
				if (2 == getLoginUser().getUserType()) {
					btnTeacherClick(currentPager+1);
				}else {
					btnStudentClick(currentPager+1);
				}
				
			}
			
		});
		
		adapter = new AttendanceRecordListAdapter(this);
		lv.setAdapter(adapter);
		//手动刷新
		lv.doPullRefreshing(100);
	}
	
	
	/**
	 * 查看学生的考勤记录
	 */
	public void btnTeacherClick(final int pageNo) {
		// Sends classId, the time range and studentId, with pageNo and pageSize in the address;
		// pageNo also decides whether the list is cleared and what currentPager becomes.
		VolleyUtils.requestService(Method.POST, SystemConst.getAttendanceReportTeacherForStudentInfoUrl() + "&pageNo=" + pageNo + "&pageSize=" + pageSize,
				URL.getAttendanceReportTeacherForStudentInfoParams(classId, startTime, endTime,studentId), new ResultListenerImpl(this) {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						System.out.println(response);
						// Ends the refresh indicator before parsing, so it stops even when the
						// body cannot be parsed.
						lv.onRefreshComplete();
						AttendanceRecordResult result = GsonUtil.deser(response, AttendanceRecordResult.class);
						if (result == null) {
							ActAttendanceReportStudent.this.doToast("错误：返回值解析出错");
						} else if (result.getResultCode() == 0) {
							currentPager = pageNo;
							// Page 1 clears the adapter and sets it again, so a head refresh
							// replaces the rows instead of adding to them.
							if (pageNo == 1) {
								adapter.clearListData();
								lv.setAdapter(adapter);
							}
							list = result.getList();
							if (list != null && list.size() > 0) {
								adapter.addListData(list);
							}
							adapter.notifyDataSetChanged();
							// The footer is only ever set to "all loaded" here and is not switched
							// back when a later page-1 load has more pages.
							if (!result.isHasNextPage()) {// 设置是否有下一页，修改脚布局
								lv.setLoadingAll(true);
							}
						} else {
							ActAttendanceReportStudent.this.doToast(result.getResultMsg());
						}
					}

					@Override
					public void onError() {
						// Stops the indicator and leaves currentPager and the rows unchanged.
						super.onError();
						lv.onRefreshComplete();
					}
				});
	}

	/**
	 * 老师查看自己的考勤记录
	 * @param pageNo
	 */
	private void btnStudentClick(final int pageNo) {
		// Same flow as btnTeacherClick, but sends teacherId with the range and no class or student
		// ID.
		VolleyUtils.requestService(Method.POST, SystemConst.getAttendancReportStudentUrl() + "&pageNo=" + pageNo + "&pageSize=" + pageSize, URL.getAttendanceReportStudentForInfoParams(startTime, endTime, teacherId), new ResultListenerImpl(this) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				System.out.println(response);
				lv.onRefreshComplete();
				AttendanceRecordResult result = GsonUtil.deser(response, AttendanceRecordResult.class);
				if (result == null) {
					ActAttendanceReportStudent.this.doToast("错误：返回值解析出错");
				}else if (result.getResultCode() == 0) {
					currentPager = pageNo;
					if (pageNo ==1) {
						adapter.clearListData();
						lv.setAdapter(adapter);
					}
					list = result.getList();
					if (list != null && list.size() > 0) {
						adapter.addListData(list);
					}
					adapter.notifyDataSetChanged();
					if (!result.isHasNextPage()) {// 设置是否有下一页，修改脚布局
						lv.setLoadingAll(true);
					}
					 
				}else {
					ActAttendanceReportStudent.this.doToast(result.getResultMsg());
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

		// Export gets the converted startTime and endTime, not the display strings.
		case R.id.btn_export://导出，跳转到导出页面
			if (2 == getLoginUser().getUserType()) {
				Intent intent = new Intent();
				intent.setClass(this, ActAttendanceReportExport.class);
				// reportFlag "4" goes with the class and student IDs, while the other branch sends
				// "5" with teacherId.
				intent.putExtra("reportFlag", "4");
				intent.putExtra("startTime", startTime);
				intent.putExtra("endTime", endTime);
				intent.putExtra("classId", classId);
				intent.putExtra("studentId", studentId);
				startActivity(intent);
			}else {//老师查看自己的考勤记录情况，需要先根据时间加入老师ID
				Intent intent = new Intent();
				intent.setClass(this, ActAttendanceReportExport.class);
				intent.putExtra("reportFlag", "5");
				intent.putExtra("startTime", startTime);
				intent.putExtra("endTime", endTime);
				intent.putExtra("teacherId", teacherId);
				startActivity(intent);
			}
			
			break;
		}
		
	}
	
	/**
	 * Concrete subclass so GsonUtil.deser has a class that fixes the element type of ResultVo.
	 */
	class AttendanceRecordResult extends ResultVo<AttendanceReportStudent>{
		private static final long serialVersionUID = 5324844009654485630L;
	}

	/**
	 * 列表适配器
	 */
	public class AttendanceRecordListAdapter extends ViewHolderListAdapter<AttendanceReportStudent, AttendanceRecordViewHolder> {
		
		public AttendanceRecordListAdapter(Context context) {
			super(context);
		}

		@Override
		protected void findView(View convertView, AttendanceRecordViewHolder holder, AttendanceReportStudent item) {
			holder.txtTime = (TextView)convertView.findViewById(R.id.txt_time);
			holder.txtTeacher = (TextView)convertView.findViewById(R.id.txt_teacher);
			holder.txtSign = (TextView)convertView.findViewById(R.id.txt_sign);
			holder.txtLeave = (TextView)convertView.findViewById(R.id.txt_leave);
			holder.txtMissing = (TextView)convertView.findViewById(R.id.txt_missing);
		}

		@Override
		protected View getConvertView(AttendanceReportStudent item, LayoutInflater mInflater) {
			// Inflated without a parent, so layout parameters on the row root are not applied.
			return mInflater.inflate(R.layout.attendance_report_student_page_list_item, null);
		}

		@Override
		protected AttendanceRecordViewHolder getHolder() {
			return new AttendanceRecordViewHolder();
		}

		@Override
		protected void refreshView(int position, AttendanceReportStudent item,
				View convertView, AttendanceRecordViewHolder holder) {
			
			holder.txtTime.setText(DateUtil.getCommonFormatDate(item.getStartTime(), "yyyy-MM-dd HH:mm"));
			
			holder.txtTeacher.setText(getUnNullString(item.getTeacherName(), ""));
			
			// The status picks which column shows "1": 0 goes to missing, 1 to signed and 2 to
			// leave. Each case clears the other two columns, so a reused row does not keep an old
			// mark.
			if (item.getStatus() !=null) {
				switch (item.getStatus()) {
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
			}else {
				holder.txtMissing.setText("");
				holder.txtLeave.setText("");
				holder.txtSign.setText("");
			}
			
			
		}
		
	}
	
	/**
	 * 列表中ViewHolder
	 */
	class AttendanceRecordViewHolder{
		/**
		 * Filled once by findView for each inflated row and then reused by refreshView.
		 */
		private TextView txtTime,txtTeacher,
					txtSign,txtLeave,txtMissing;
	}

}
