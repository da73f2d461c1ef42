/*
 * Lets a teacher pick one of their classes and a start and end time, then opens
 * ActAttendanceReportTabTeacher with those choices. initUI wires the views and requests the class
 * list right away. A successful reply replaces list, feeds the dialog adapter and preselects the
 * first class. The class row opens a bottom dialog where a tap records classId, and each time row
 * fills a label and a numeric key. The look button requires all three labels, rejects a start key
 * above the end key and then starts the report screen.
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
import cn.obsabex.entity.AttendanceReportFilterTeacher;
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
 * 考勤报表筛选 老师端
 * 
 */
public class ActAttendanceReportFilterTeacher extends ActBase implements
		View.OnClickListener {
	private TextView txtCancel;
	private RelativeLayout layoutClass;
	private RelativeLayout layoutStartTime;
	private RelativeLayout layoutEndTime;
	private TextView txtClassValue;
	private TextView txtStartTimeValue;
	private TextView txtEndTimeValue;
	private Button btnLook;
	/**
	 * Created again on each class-row tap unless one is visible. DialogAdapter's row click
	 * dismisses it, and rows are only reachable while it exists.
	 */
	private AlertDialog dialog;// 班级列表
	private ListView dialogLv;// 班级列表
	private DialogAdapter dialogAdapter;// 班级列表适配器
	/**
	 * Digits-only form of the chosen start time, used only for the order check; the formatted
	 * label is what gets sent on.
	 */
	private String startTime;// 开始时间
	private String endTime;// 结束时间
	/**
	 * Uuid of the selected class, preset from the first server entry and overwritten by row taps.
	 * It goes to the report screen in place of the class name.
	 */
	private String classId;
	/**
	 * Replaced wholesale by the server reply, which can be null. The class-row click tests both
	 * null and size before showing the dialog.
	 */
	private List<AttendanceReportFilterTeacher> list;// 班级列表

	public class ViewHolder {
		public TextView txtDialogListItem;
	}

	public class DialogAdapter extends
			ViewHolderListAdapter<AttendanceReportFilterTeacher, ViewHolder> {

		public DialogAdapter(Context context) {
			super(context);
		}

		@Override
		protected void findView(View convertView, ViewHolder holder,
				AttendanceReportFilterTeacher item) {
			holder.txtDialogListItem = (TextView) convertView
					.findViewById(R.id.txt_dialog_list_item);
		}

		@Override
		protected View getConvertView(AttendanceReportFilterTeacher item,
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
				final AttendanceReportFilterTeacher item, View convertView,
				ViewHolder holder) {
			// The row label passes through getUnNullString with an empty fallback, while the click
			// handler sets the class label from getClassName directly.
			holder.txtDialogListItem
					.setText(getUnNullString(item.getClassName(), ""));
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					txtClassValue.setText(item.getClassName());
					dialog.dismiss();
					dialogAdapter.notifyDataSetChanged();
					classId = item.getClassUuid();
				}
			});
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.attendance_report_teacher;
	}

	@Override
	protected void initUI() {
		super.initUI();
		txtCancel = (TextView) findViewById(R.id.txt_cancel);
		btnLook = (Button) findViewById(R.id.btn_look);
		layoutClass = (RelativeLayout) findViewById(R.id.layout_class);
		layoutStartTime = (RelativeLayout) findViewById(R.id.layout_start_time);
		layoutEndTime = (RelativeLayout) findViewById(R.id.layout_end_time);
		txtClassValue = (TextView) findViewById(R.id.txt_class_value);
		txtStartTimeValue = (TextView) findViewById(R.id.txt_start_time_value);
		txtEndTimeValue = (TextView) findViewById(R.id.txt_end_time_value);
		txtCancel.setOnClickListener(this);
		btnLook.setOnClickListener(this);
		layoutClass.setOnClickListener(this);
		layoutStartTime.setOnClickListener(this);
		layoutEndTime.setOnClickListener(this);
		// Both objects exist before the request, so the callback and the class-row click never see
		// a null adapter or list.
		dialogAdapter = new DialogAdapter(this);
		list = new ArrayList<AttendanceReportFilterTeacher>();
		// Runs as soon as the views are bound. Before the reply arrives, list is empty and the
		// class row shows the no-class toast.
		btnClickClass();
	}

	// 查询班级
	public void btnClickClass() {
		VolleyUtils.requestService(Method.GET, SystemConst
				.getAttendanceTeacherForClassUrl(), null,
				new ResultListenerImpl(this) {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);

						System.out.println(response);
						// Deserializing into the concrete AttendanceRecordResult keeps the
						// AttendanceReportFilterTeacher element type that a bare generic ResultVo
						// would lose. A null result means the body could not be parsed.
						AttendanceRecordResult listResult = GsonUtil.deser(
								response, AttendanceRecordResult.class);

						if (listResult == null) {
							ActAttendanceReportFilterTeacher.doToast("错误：返回值解析出错");
						} else {
							// Only result code 0 updates the list. Other codes show resultMsg and
							// keep whatever list and selection were there.
							if (listResult.getResultCode() == 0) {
								list = listResult.getList();
								if (list != null && list.size() > 0) {

									// Filling the class label here satisfies the look button's
									// first check, so the teacher can submit the first class
									// without opening the dialog.
									txtClassValue.setText(list.get(0)
											.getClassName());
									classId = list.get(0).getClassUuid();
									dialogAdapter.addListData(list);
								}
								dialogAdapter.notifyDataSetChanged();
							} else {
								ActAttendanceReportFilterTeacher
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
	 * An empty subclass that fixes the generic parameter for Gson.
	 */
	class AttendanceRecordResult extends
			ResultVo<AttendanceReportFilterTeacher> {
		private static final long serialVersionUID = -8605739446648785925L;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_cancel:
			finish();
			break;
		case R.id.layout_class:
			if (list != null && list.size() > 0) {
				// When a dialog is visible, the break exits the switch and the tap does nothing.
				if (dialog == null || !dialog.isShowing()) {
					dialog = new AlertDialog.Builder(this,
							R.style.ActionSheetDialogStyle).create();
					Window dialogWindow = dialog.getWindow();
					dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);

					// show() comes first because AlertDialog builds its own layout on first show.
					// The width is set and setContentView called afterwards so the list view
					// replaces that layout.
					dialog.show();
					WindowManager.LayoutParams lp = dialogWindow
							.getAttributes();
					lp.x = 0;
					lp.y = 0;
					// With bottom-left gravity and zero offsets, a match-parent width turns the
					// dialog into a full-width bottom sheet.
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
				doToast("您还没班级，请先创建班级或加入班级！");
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
									// The key is the picker's strings joined without separators.
									// Comparing keys as numbers matches time order only when every
									// part has a fixed digit count.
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
			// The checks go class, start, end and stop at the first empty label, so one tap
			// produces one toast at most.
			if (TextUtils.isEmpty(txtClassValue.getText().toString())) {
				doToast("请选择班级！");
				break;
			} else if (TextUtils.isEmpty(txtStartTimeValue.getText().toString())) {
				doToast("请选择开始时间！");
				break;
			} else if (TextUtils.isEmpty(txtEndTimeValue.getText().toString())) {
				doToast("请选择结束时间！");
				break;
			}
			// The concatenation prints "null" rather than throwing if no start key has been set.
			System.out.print(startTime + "@@@@@@@@@@@@@@@@@@");
			// A start equal to the end is accepted. A key that fails to parse is printed and
			// skipped, and the intent is still sent.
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
			intent.setClass(ActAttendanceReportFilterTeacher.this,
					ActAttendanceReportTabTeacher.class);
			// classId plus the two display labels, not the digit keys, travel to the report
			// screen.
			intent.putExtra("classId", classId);
			intent.putExtra("startTime", txtStartTimeValue.getText().toString());
			intent.putExtra("endTime", txtEndTimeValue.getText().toString());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
