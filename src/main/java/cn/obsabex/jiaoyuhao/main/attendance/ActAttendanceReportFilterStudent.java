/*
 * Lets a student pick one of their teachers and a start and end time, then opens
 * ActAttendanceReportStudent with those choices. initUI wires the views and at once requests the
 * teacher list. A successful reply fills list and the dialog adapter and preselects the first
 * teacher. Tapping the teacher row opens a bottom dialog over that adapter, and a row tap there
 * stores teacherId. The two time rows each fill a display label and a digits-only key, and the
 * look button checks the labels, compares the keys and only then starts the report screen.
 */
package cn.obsabex.jiaoyuhao.main.attendance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.AttendanceReportFilterStudent;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.DialogUtil;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.VolleyUtils;

import com.android.volley.Request.Method;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤报表筛选 学生端
 * 
 */
public class ActAttendanceReportFilterStudent extends ActBase implements View.OnClickListener {
	private TextView txtCancel;
	private RelativeLayout layoutTeacher;
	private RelativeLayout layoutStartTime;
	private RelativeLayout layoutEndTime;
	private TextView txtTeacherValue;
	private TextView txtStartTimeValue;
	private TextView txtEndTimeValue;
	private Button btnLook;
	/**
	 * Rebuilt on each teacher-row tap unless one is already showing. Row clicks in DialogAdapter
	 * dismiss it, which works because rows only exist inside it.
	 */
	private AlertDialog dialog;// 老师列表
	private ListView dialogLv;// 老师列表
	private DialogAdapter dialogAdapter;// 老师列表适配器
	/**
	 * Year, month, day, hour and minute joined with no separators. It is used only for the
	 * start-before-end check; the report screen receives the formatted label instead.
	 */
	private String startTime;// 开始时间
	private String endTime;// 结束时间
	/**
	 * Uuid of the chosen teacher, set to the first server entry on load and replaced by row taps.
	 * The report screen receives this, not the displayed name.
	 */
	private String teacherId;
	/**
	 * Starts empty, then is replaced by the server list, which may be null. The teacher-row click
	 * checks for null and empty before opening the dialog.
	 */
	private List<AttendanceReportFilterStudent> list;// 老师列表

	public class ViewHolder {
		public TextView txtDialogListItem;
	}

	public class DialogAdapter extends
			ViewHolderListAdapter<AttendanceReportFilterStudent, ViewHolder> {

		public DialogAdapter(Context context) {
			super(context);
		}

		@Override
		protected void findView(View convertView, ViewHolder holder,
				AttendanceReportFilterStudent item) {
			holder.txtDialogListItem = (TextView) convertView
					.findViewById(R.id.txt_dialog_list_item);
		}

		@Override
		protected View getConvertView(AttendanceReportFilterStudent item,
				LayoutInflater mInflater) {
			return mInflater.inflate(
					R.layout.attendance_report_dialog_list_item, null);
		}

		@Override
		protected ViewHolder getHolder() {
			return new ViewHolder();
		}

		@Override
		protected void refreshView(int position,
				final AttendanceReportFilterStudent item, View convertView,
				ViewHolder holder) {
			holder.txtDialogListItem.setText(item.getName());
			// The listener is set on every bind, so it captures the item bound this time rather
			// than one from an earlier bind of the same view.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					txtTeacherValue.setText(item.getName());
					dialog.dismiss();
					dialogAdapter.notifyDataSetChanged();
					teacherId = item.getUuId();
				}
			});
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.attendance_report_student;
	}

	@Override
	protected void initUI() {
		super.initUI();
		txtCancel = (TextView) findViewById(R.id.txt_cancel);
		btnLook = (Button) findViewById(R.id.btn_look);
		layoutTeacher = (RelativeLayout) findViewById(R.id.layout_teacher);
		layoutStartTime = (RelativeLayout) findViewById(R.id.layout_start_time);
		layoutEndTime = (RelativeLayout) findViewById(R.id.layout_end_time);
		txtTeacherValue = (TextView) findViewById(R.id.txt_teacher_value);
		txtStartTimeValue = (TextView) findViewById(R.id.txt_start_time_value);
		txtEndTimeValue = (TextView) findViewById(R.id.txt_end_time_value);
		txtCancel.setOnClickListener(this);
		btnLook.setOnClickListener(this);
		layoutTeacher.setOnClickListener(this);
		layoutStartTime.setOnClickListener(this);
		layoutEndTime.setOnClickListener(this);
		// Created before the request starts, so the network callback and the teacher-row click
		// always find a non-null list and adapter.
		list = new ArrayList<AttendanceReportFilterStudent>();
		dialogAdapter = new DialogAdapter(this);
		// The request starts as soon as the views exist. Until it answers, list is empty and
		// tapping the teacher row shows the no-teacher toast.
		btnClickTeacher();
	}

	// 查询老师
	public void btnClickTeacher() {
		VolleyUtils.requestService(Method.GET, SystemConst
				.getAttendancStudentForTeacherUrl(), null,
				new ResultListenerImpl(this) {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);

						System.out.println(response);
						// AttendanceRecordResult fixes ResultVo's type argument, so Gson can build
						// AttendanceReportFilterStudent elements from the class token alone. A
						// null result is reported as a parse error.
						AttendanceRecordResult listResult = GsonUtil.deser(
								response, AttendanceRecordResult.class);

						if (listResult == null) {
							ActAttendanceReportFilterStudent.doToast("错误：返回值解析出错");
						} else {
							// A result code of 0 means success. Any other code shows the server's
							// resultMsg and leaves the current list and selection as they were.
							if (listResult.getResultCode() == 0) {
								list = listResult.getList();
								if (list != null && list.size() > 0) {

									// Preselecting the first teacher fills the label that the look
									// button checks, so a student with teachers can submit without
									// opening the dialog.
									txtTeacherValue
											.setText(list.get(0).getName());
									teacherId = list.get(0).getUuId();
									dialogAdapter.addListData(list);
								}
								dialogAdapter.notifyDataSetChanged();
							} else {
								ActAttendanceReportFilterStudent
										.doToast(listResult.getResultMsg());
							}
						}
					}

					@Override
					public void onError() {
						super.onError();
					}
				});
	}

	/**
	 * Has no members of its own; it exists to give Gson a non-generic target type.
	 */
	class AttendanceRecordResult extends
			ResultVo<AttendanceReportFilterStudent> {
		private static final long serialVersionUID = -6730041416101359561L;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_cancel:
			finish();
			break;
		case R.id.layout_teacher:
			if (list != null && list.size() > 0) {
				// If a dialog is already showing, nothing is built and the break leaves the
				// switch.
				if (dialog == null || !dialog.isShowing()) {
					dialog = new AlertDialog.Builder(this,
							R.style.ActionSheetDialogStyle).create();
					Window dialogWindow = dialog.getWindow();
					dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
					// AlertDialog installs its own layout when first shown, so the width and the
					// custom list view are applied only after show(). Content set earlier would be
					// replaced.
					dialog.show();
					WindowManager.LayoutParams lp = dialogWindow
							.getAttributes();
					lp.x = 0;
					lp.y = 0;
					// Bottom-left gravity with zero offsets and full width pins the list as a
					// sheet along the bottom edge.
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					dialogWindow.setAttributes(lp);
					View dialogView = getLayoutInflater().inflate(
							R.layout.attendance_report_dialog, null);
					dialogLv = (ListView) dialogView.findViewById(R.id.listview);
					dialogLv.setAdapter(dialogAdapter);
					dialogAdapter.notifyDataSetChanged();
					dialog.setContentView(dialogView);
					break;
				}
				break;
			} else {
				doToast("您还没任课老师，请先加入班级！");
			}
			break;
		case R.id.layout_start_time:
			DialogUtil
					.selectTime(
							this,
							new DialogUtil.SelectDateAndTimeListener() {

								@Override
								public void select(String year, String month,
										String day, String hourString,
										String minuteString) {
									txtStartTimeValue.setText(year + "-" + month + "-" + day + " "
											+ hourString + ":" + minuteString);
									// The same parts without separators form the key compared in
									// the look branch. That comparison follows calendar order only
									// when each part has a fixed digit count.
									startTime = year + month + day + hourString + minuteString;
								}
							});
			break;
		case R.id.layout_end_time:
			DialogUtil
					.selectTime(
							this,
							new DialogUtil.SelectDateAndTimeListener() {

								@Override
								public void select(String year, String month,
										String day, String hourString,
										String minuteString) {
									txtEndTimeValue.setText(year + "-" + month + "-" + day + " "
											+ hourString + ":" + minuteString);
									endTime = year + month + day + hourString + minuteString;
								}
							});
			break;
		case R.id.btn_look:
			// The checks run in teacher, start, end order and stop at the first empty label, so
			// each tap shows at most one toast.
			if (TextUtils.isEmpty(txtTeacherValue.getText().toString())) {
				doToast("请选择老师！");
				break;
			} else if (TextUtils.isEmpty(txtStartTimeValue.getText().toString())) {
				doToast("请选择开始时间！");
				break;
			} else if (TextUtils.isEmpty(txtEndTimeValue.getText().toString())) {
				doToast("请选择结束时间！");
				break;
			}
			// Equal keys pass, since only a strictly later start is rejected. If either key fails
			// to parse, the exception is printed and navigation goes ahead without the order
			// check.
			try {
				long start = Long.parseLong(startTime);
				long end = Long.parseLong(endTime);
				if (start > end) {
					doToast("结束时间小于开始时间");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Intent intent = new Intent();
			intent.setClass(ActAttendanceReportFilterStudent.this,
					ActAttendanceReportStudent.class);
			intent.putExtra("teacherId", teacherId);
			// The formatted labels, not the digit keys, are sent as startTime and endTime.
			intent.putExtra("startTime", txtStartTimeValue.getText().toString());
			intent.putExtra("endTime", txtEndTimeValue.getText().toString());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
