/*
 * Takes an e-mail address and asks the server to send one of five attendance reports to it, the
 * report chosen by the reportFlag intent extra. initUI reads only the extras that flag's report
 * needs, leaving the rest null, and prefills the logged-in user's e-mail. Pressing send validates
 * the address and then calls the btnClick method for the same flag; each posts its request behind
 * a loading dialog and reports the outcome in a toast. Any flag other than "1" to "4", including a
 * missing one, takes the fifth report.
 */
package cn.obsabex.jiaoyuhao.main.attendance;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.TextUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;

import com.android.volley.Request.Method;

/**
 * 考勤报表输入邮箱
 */
public class ActAttendanceReportExport extends ActBase implements
		View.OnClickListener {

	private TextView txtBack;
	private EditText etxtEmail;
	private Button btnSend;
	/**
	 * Selects the report; read once in initUI and again on every send.
	 */
	private String reportFlag;
	private String startTime;
	private String endTime;
	private String classId;
	private String studentId;
	private String checkId;
	private String teacherId;

	@Override
	protected int getLayoutId() {
		return R.layout.attendance_report_export;
	}

	@Override
	protected void initUI() {
		super.initUI();
		txtBack = (TextView) findViewById(R.id.txt_back);
		etxtEmail = (EditText) findViewById(R.id.etxt_email);
		btnSend = (Button) findViewById(R.id.btn_send);
		reportFlag = getIntent().getStringExtra("reportFlag");
		// Flags "1" and "2" need the same date range and class; "3" needs only checkId; "4" adds
		// studentId; the fallback uses a date range and teacherId instead of a class.
		if ("1".equals(reportFlag)) {// 教师考勤报表.按时间
			startTime = getIntent().getStringExtra("startTime");
			endTime = getIntent().getStringExtra("endTime");
			classId = getIntent().getStringExtra("classId");
		} else if ("2".equals(reportFlag)) {// 教师考勤报表.按个人
			startTime = getIntent().getStringExtra("startTime");
			endTime = getIntent().getStringExtra("endTime");
			classId = getIntent().getStringExtra("classId");
		} else if ("3".equals(reportFlag)) {// 班级考勤报表
			checkId = getIntent().getStringExtra("checkId");
		} else if ("4".equals(reportFlag)) {// 学生考勤报表-按学生
			startTime = getIntent().getStringExtra("startTime");
			endTime = getIntent().getStringExtra("endTime");
			classId = getIntent().getStringExtra("classId");
			studentId = getIntent().getStringExtra("studentId");
		} else {// 学生考勤报表
			startTime = getIntent().getStringExtra("startTime");
			endTime = getIntent().getStringExtra("endTime");
			teacherId = getIntent().getStringExtra("teacherId");
		}
		if (getLoginUser().getEmail() != null) {
			etxtEmail.setText(getLoginUser().getEmail());
			// Moves the cursor to the end of the prefilled address.
			etxtEmail.setSelection(etxtEmail.getText().length());
		}
		txtBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.btn_send:
			// Empty input gets its own message; only non-empty text is checked by
			// TextUtil.isEMailAddress, read through getStringByUI.
			if (TextUtils.isEmpty(etxtEmail.getText().toString())) {
				doToast("请输入邮箱！");
			} else if (!TextUtil.isEMailAddress(getStringByUI(etxtEmail))) {
				doToast("邮箱不合法");
			} else {
				// Same flag mapping as initUI, so each btnClick finds the fields it sends already
				// set.
				if ("1".equals(reportFlag)) {// 教师考勤报表.按时间
					btnClick1();
				} else if ("2".equals(reportFlag)) {// 教师考勤报表.按个人
					btnClick2();
				} else if ("3".equals(reportFlag)) {// 班级考勤个人明细
					btnClick3();
				} else if ("4".equals(reportFlag)) {// 学生考勤报表-按学生
					btnClick4();
				} else {// 学生考勤报表-按班级
					btnClick5();
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 教师考勤报表-按时间-导出
	 */
	public void btnClick1() {
		// Sends classId, the date range and the typed address to the by-time export URL; the
		// address is read again from the field at send time.
		VolleyUtils
				.requestService(
						Method.POST,
						SystemConst.getAttendanceReportExportTeacherByTimeUrl(),
						URL.getAttendanceReportExportTeacherTabParams(classId,
								startTime, endTime, etxtEmail.getText()
										.toString()),
						new LoadingDialogResultListenerImpl(
								ActAttendanceReportExport.this, "正在导出，请稍候...") {
							@Override
							public void onSuccess(String response) {
								super.onSuccess(response);
								System.out.println(response);
								ResultVo<?> result = GsonUtil.deser(response,
										ResultVo.class);
								// Success is result code 0; any other code shows the server's own
								// message.
								if (result.getResultCode() == 0) {
									doToast("报表导出成功！");
								} else {
									doToast(result.getResultMsg());
								}
							}

							@Override
							public void onError() {
								super.onError();
							}
						});
	}

	/**
	 * 教师考勤报表-按个人-导出
	 */
	public void btnClick2() {
		// Same parameters as btnClick1, posted to the by-person export URL instead.
		VolleyUtils
				.requestService(
						Method.POST,
						SystemConst
								.getAttendanceReportExportTeacherByPersonUrl(),
						URL.getAttendanceReportExportTeacherTabParams(classId,
								startTime, endTime, etxtEmail.getText()
										.toString()),
						new LoadingDialogResultListenerImpl(
								ActAttendanceReportExport.this, "正在导出，请稍候...") {
							@Override
							public void onSuccess(String response) {
								super.onSuccess(response);
								System.out.println(response);
								ResultVo<?> result = GsonUtil.deser(response,
										ResultVo.class);
								if (result.getResultCode() == 0) {
									doToast("报表导出成功！");
								} else {
									doToast(result.getResultMsg());
								}
							}

							@Override
							public void onError() {
								super.onError();
							}
						});
	}

	/**
	 * 班级考勤个人明细-导出
	 */
	public void btnClick3() {
		// Sends only checkId and the address, and as a GET where the other exports POST.
		VolleyUtils
				.requestService(
						Method.GET,
						SystemConst
								.getAttendanceReportExportTeacherForClassInfoUrl(),
						URL.getAttendanceReportExportTeacherForClassInfoParams(
								checkId, etxtEmail.getText().toString()),
						new LoadingDialogResultListenerImpl(
								ActAttendanceReportExport.this, "正在导出，请稍候...") {
							@Override
							public void onSuccess(String response) {
								super.onSuccess(response);
								System.out.println(response);
								ResultVo<?> result = GsonUtil.deser(response,
										ResultVo.class);
								if (result.getResultCode() == 0) {
									doToast("报表导出成功！");
								} else {
									doToast(result.getResultMsg());
								}
							}

							@Override
							public void onError() {
								super.onError();
							}
						});
	}

	/**
	 * 学生考勤报表-按学生-导出
	 */
	public void btnClick4() {
		// Adds studentId to the class and date range for the per-student export.
		VolleyUtils
				.requestService(
						Method.POST,
						SystemConst
								.getAttendanceReportExportTeacherForStudentInfoUrl(),
						URL.getAttendanceReportExportTeacherForStudentInfoParams(
								classId, startTime, endTime, studentId, etxtEmail
										.getText().toString()),
						new LoadingDialogResultListenerImpl(
								ActAttendanceReportExport.this, "正在导出，请稍候...") {
							@Override
							public void onSuccess(String response) {
								super.onSuccess(response);
								System.out.println(response);
								ResultVo<?> result = GsonUtil.deser(response,
										ResultVo.class);
								if (result.getResultCode() == 0) {
									doToast("报表导出成功！");
								} else {
									doToast(result.getResultMsg());
								}
							}

							@Override
							public void onError() {
								super.onError();
							}
						});
	}

	/**
	 * 学生考勤报表-按班级-导出
	 */
	public void btnClick5() {
		// Uses the same export URL as btnClick4 but builds its parameters from the date range and
		// teacherId, with no class or student.
		VolleyUtils
				.requestService(
						Method.POST,
						SystemConst
								.getAttendanceReportExportTeacherForStudentInfoUrl(),
						URL.getAttendanceReportExportStudentForInfoParams(
								startTime, endTime, teacherId,
								etxtEmail.getText().toString()),
						new LoadingDialogResultListenerImpl(
								ActAttendanceReportExport.this, "正在导出，请稍候...") {
							@Override
							public void onSuccess(String response) {
								super.onSuccess(response);
								System.out.println(response);
								ResultVo<?> result = GsonUtil.deser(response,
										ResultVo.class);
								if (result.getResultCode() == 0) {
									doToast("报表导出成功！");
								} else {
									doToast(result.getResultMsg());
								}
							}

							@Override
							public void onError() {
								super.onError();
							}
						});
	}
}
