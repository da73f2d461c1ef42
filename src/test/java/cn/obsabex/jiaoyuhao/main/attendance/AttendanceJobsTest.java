/*
 * Robolectric tests that drive the attendance screens as signed-in teachers and students, then
 * check both what the lists show and what the backend answers through Run.call. Each test builds
 * its world through the same backend paths the app uses: schools, classes, join requests, leave
 * approvals, roll calls and sign-ins, all made by the static helpers at the end of the file. The
 * device position is shared state in App.lat and App.lng, and Run.signIn switches the current
 * user. Because of that, locate and signIn must run before a screen opens, and most checks poll
 * with settle until a list row shows the expected text.
 */
package cn.obsabex.jiaoyuhao.main.attendance;

import static cn.obsabex.jiaoyuhao.Run.call;
import static cn.obsabex.jiaoyuhao.Run.settle;
import static cn.obsabex.jiaoyuhao.Run.text;
import static cn.obsabex.jiaoyuhao.Run.toast;
import static cn.obsabex.jiaoyuhao.Run.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import backend.Backend.Rec;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.Run;
import cn.obsabex.jiaoyuhao.find.UpLoadLocationServce;

/** J31 to J34: roll calls and sign-ins, marking, the reports and their export, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest {

	/**
	 * Teacher at one point, student about 100 m away: the roll call's percentage, its expected and
	 * missing counts, and the distance the backend stored are all followed from start to sign-in.
	 */
	@Test
	public void teacherStartsARollCallAndTheStudentSignsInWhereTheDeviceIs() throws Exception {
		Rec teacher = user(2, "张老师");
		Rec student = user(1, "李同学");
		String cls = classWith(teacher, "一班", student);

		locate(31.2304, 121.4737);
		Run.signIn(teacher);
		ActAttendanceRecordMain main = Run.open(ActAttendanceRecordMain.class);
		final ListView lv = (ListView) main.findViewById(R.id.lv);
		settle(() -> shows(lv, 0, R.id.txt_sign, "点名"));
		row(lv, 0).findViewById(R.id.layout_sign_and_rollcall).performClick();
		// Clicking starts the roll call, and the sign label becomes a percentage: 0 of 1 signed
		// gives 0%.
		settle(() -> shows(lv, 0, R.id.txt_sign, "0%"));
		assertEquals("应到1", text(row(lv, 0), R.id.txt_attendance));
		assertEquals("未到1", text(row(lv, 0), R.id.txt_missing));

		// 0.0009 degrees of latitude times about 111 km per degree is about 100 m, which is why
		// the final assert accepts 90 to 110 m.
		locate(31.2313, 121.4737); // about 100 m north of the teacher
		Run.signIn(student);
		ActAttendanceRecordMain mine = Run.open(ActAttendanceRecordMain.class);
		final ListView lv2 = (ListView) mine.findViewById(R.id.lv);
		// The student's list of the same class shows the signed label and the teacher's name, so
		// the sign-in went through at this position.
		settle(() -> shows(lv2, 0, R.id.txt_sign, "已签"));
		assertEquals("张老师", text(row(lv2, 0), R.id.txt_name));

		Run.signIn(teacher);
		ActAttendanceRecordMain again = Run.open(ActAttendanceRecordMain.class);
		final ListView lv3 = (ListView) again.findViewById(R.id.lv);
		// Reopened as teacher, one of one signed gives an actual count of 1 and 100%.
		settle(() -> shows(lv3, 0, R.id.txt_actual, "实到1"));
		assertEquals("100%", text(row(lv3, 0), R.id.txt_sign));
		// The class entry under the latest check id is read straight from the backend, bypassing
		// the screen.
		JsonObject signed = first(call("/attendance/class", teacher, json("classId", cls, "checkId", lastCheck(teacher))));
		assertEquals("1", signed.get("flag").getAsString());
		double metres = signed.get("distance").getAsDouble();
		assertTrue(metres + " m", metres > 90 && metres < 110);
	}

	@Test
	public void teacherMarksAndRevokesStudentsOfTheRollCall() throws Exception {
		Rec teacher = user(2, "王老师");
		Rec signed = user(1, "赵同学");
		Rec absent = user(1, "钱同学");
		classWith(teacher, "二班", signed, absent);
		String check = rollCallWithSignIn(teacher, signed);

		Run.signIn(teacher);
		ActAttendanceRecordMain main = Run.open(ActAttendanceRecordMain.class);
		final ListView lv = (ListView) main.findViewById(R.id.lv);
		settle(() -> shows(lv, 0, R.id.txt_actual, "实到1"));
		// performItemClick takes an adapter position, so the header count is added to reach item
		// 0.
		lv.performItemClick(row(lv, 0), lv.getHeaderViewsCount(), 0);
		ActAttendanceRecordClassList list = Run.next(main, ActAttendanceRecordClassList.class);
		final ListView rows = (ListView) list.findViewById(R.id.lv);
		// Waiting on row 1 ensures both rows are drawn: row 0 is the signed student with a revoke
		// label and a digits-only distance, and row 1 is the absent one.
		settle(() -> shows(rows, 1, R.id.txt_sign, "点名"));
		assertEquals("撤销", text(row(rows, 0), R.id.txt_sign));
		assertTrue(text(row(rows, 0), R.id.txt_distance).matches("距离\\d+m"));
		assertEquals("缺1", text(row(rows, 1), R.id.txt_time));

		// Marking the absent student drops the missing count on that row from 1 to 0.
		row(rows, 1).findViewById(R.id.layout_rollcall).performClick();
		settle(() -> shows(rows, 1, R.id.txt_sign, "撤销"));
		assertEquals("缺0", text(row(rows, 1), R.id.txt_time));
		// Revoking the signed student puts the missing count back to 1.
		row(rows, 0).findViewById(R.id.layout_rollcall).performClick();
		settle(() -> shows(rows, 0, R.id.txt_sign, "点名"));
		assertEquals("缺1", text(row(rows, 0), R.id.txt_missing));

		// The check id travels in the query string, and the body is null.
		JsonArray held = call("/attendance/report/teacher/check?checkId=" + check, teacher, null).getAsJsonArray("list");
		assertEquals("0", held.get(0).getAsJsonObject().get("type").getAsString());
		assertEquals("1", held.get(1).getAsJsonObject().get("type").getAsString());

		// a sign-in push whose distance is a whole number of metres, as PushReceiver hands it on
		ActAttendanceRecordClassList.showData(null, absent.str("id"), "35", "20300115T090500");
		// The whole-number distance "35" comes out as "35m" on the absent student's row.
		settle(() -> shows(rows, 1, R.id.txt_distance, "距离35m"));
	}

	/**
	 * One roll call with one of two students signed, read through the student's own report, the
	 * teacher's by-time and by-person tabs, and the per-roll-call detail.
	 */
	@Test
	public void reportsCountTheRollCallsAndSignIns() throws Exception {
		Rec teacher = user(2, "孙老师");
		Rec signed = user(1, "周同学");
		Rec absent = user(1, "吴同学");
		classWith(teacher, "三班", signed, absent);
		rollCallWithSignIn(teacher, signed);

		Run.signIn(signed);
		ActAttendanceReportFilterStudent filter = Run.open(ActAttendanceReportFilterStudent.class);
		// With a single teacher, the filter fills that teacher in by itself.
		settle(() -> text(filter.getWindow().getDecorView(), R.id.txt_teacher_value).equals("孙老师"));
		pickRange(filter);
		filter.findViewById(R.id.btn_look).performClick();
		ActAttendanceReportStudent own = Run.next(filter, ActAttendanceReportStudent.class);
		final ListView ownRows = (ListView) own.findViewById(R.id.lv);
		settle(() -> shows(ownRows, 0, R.id.txt_sign, "1"));
		assertEquals("孙老师", text(row(ownRows, 0), R.id.txt_teacher));

		Run.signIn(teacher);
		ActAttendanceReportFilterTeacher byClass = Run.open(ActAttendanceReportFilterTeacher.class);
		settle(() -> text(byClass.getWindow().getDecorView(), R.id.txt_class_value).equals("三班"));
		pickRange(byClass);
		byClass.findViewById(R.id.btn_look).performClick();
		ActAttendanceReportTabTeacher tabs = Run.next(byClass, ActAttendanceReportTabTeacher.class);
		// page finds the pager's list by the adapter class it wraps, so the tab order does not
		// matter.
		final ListView times = page(tabs, ActAttendanceReportTabTeacher.AttendanceReportListAdapterOne.class);
		settle(() -> shows(times, 0, R.id.txt_actual, "1"));
		assertEquals("应到2", text(tabs.getWindow().getDecorView(), R.id.txt_should));
		assertEquals("实到1", text(tabs.getWindow().getDecorView(), R.id.txt_real));
		assertEquals("未到1", text(tabs.getWindow().getDecorView(), R.id.txt_lack));
		assertEquals("1", text(row(times, 0), R.id.txt_missing));

		// Tapping the by-person tab moves the pager to item 1.
		tabs.findViewById(R.id.txt_tab_by_person).performClick();
		assertEquals(1, ((ViewPager) tabs.findViewById(R.id.viewpager)).getCurrentItem());
		final ListView people = page(tabs, ActAttendanceReportTabTeacher.AttendanceReportListAdapterTwo.class);
		settle(() -> shows(people, 1, R.id.txt_missing, "1"));
		assertEquals("周同学", text(row(people, 0), R.id.txt_name));
		assertEquals("1", text(row(people, 0), R.id.txt_actual));
		// Tapping a student's account opens that student's own report.
		row(people, 0).findViewById(R.id.txt_edu_account).performClick();
		ActAttendanceReportStudent one = Run.next(tabs, ActAttendanceReportStudent.class);
		final ListView oneRows = (ListView) one.findViewById(R.id.lv);
		settle(() -> shows(oneRows, 0, R.id.txt_sign, "1"));

		// Tapping a by-time row opens the detail of that roll call.
		row(times, 0).findViewById(R.id.txt_date_time).performClick();
		ActAttendanceReportTeacher detail = Run.next(tabs, ActAttendanceReportTeacher.class);
		final ListView detailRows = (ListView) detail.findViewById(R.id.lv);
		settle(() -> shows(detailRows, 1, R.id.txt_missing, "1"));
		assertEquals("周同学", text(row(detailRows, 0), R.id.txt_name));
		assertEquals("1", text(row(detailRows, 0), R.id.txt_sign));
	}

	/**
	 * The export screen mails the by-person report, and the kept mail's text carries the totals: 2
	 * students, 1 present, 0 on leave, 1 absent.
	 */
	@Test
	public void exportSendsTheReportToTheAddressTyped() throws Exception {
		Rec teacher = user(2, "郑老师");
		Rec signed = user(1, "冯同学");
		Rec absent = user(1, "陈同学");
		String cls = classWith(teacher, "四班", signed, absent);
		rollCallWithSignIn(teacher, signed);

		Run.signIn(teacher);
		ActAttendanceReportTabTeacher tabs = byPerson(cls);
		final ListView people = page(tabs, ActAttendanceReportTabTeacher.AttendanceReportListAdapterTwo.class);
		settle(() -> shows(people, 1, R.id.txt_name, "陈同学"));
		tabs.findViewById(R.id.btn_export).performClick();
		ActAttendanceReportExport export = Run.next(tabs, ActAttendanceReportExport.class);
		((EditText) export.findViewById(R.id.etxt_email)).setText("zheng@school.example");
		export.findViewById(R.id.btn_send).performClick();
		// The toast appears only after the backend answers, so it is polled rather than read at
		// once.
		settle(() -> "报表导出成功！".equals(toast()));

		String text = mailTo("zheng@school.example").str("text");
		assertTrue(text, text.contains("totalTNum=2, totalRNum=1, totalLNum=0, totalANum=1"));
		assertTrue(text, text.contains("name=冯同学, totalNum=1, realNum=1, leaveNum=0, absenceNum=0"));
		assertTrue(text, text.contains("name=陈同学, totalNum=1, realNum=0, leaveNum=0, absenceNum=1"));
	}

	// ===================== rules and error paths =====================

	@Test
	public void rollCallNeedsClassesAPositionAndStudents() throws Exception {
		// Three refusals are checked: no class (an empty-state picture and a create-class link),
		// no position (a toast) and an empty class (a dialog leading to the class screen), and
		// none of them leaves a roll call behind.
		Rec teacher = user(2, "林老师");
		Run.signIn(teacher);
		// The controller is kept so the same screen can be paused and resumed after the class
		// exists.
		ActivityController<ActAttendanceRecordMain> noneShown = Robolectric.buildActivity(ActAttendanceRecordMain.class).setup();
		final ActAttendanceRecordMain none = noneShown.get();
		settle(() -> none.findViewById(R.id.layout_bitmap).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, none.findViewById(R.id.txt_create_class).getVisibility());

		String cls = classWith(teacher, "空班");
		// Resuming reloads the list, which now replaces the empty-state picture.
		noneShown.pause().resume(); // back from making the class
		final ListView shown = (ListView) none.findViewById(R.id.lv);
		settle(() -> shows(shown, 0, R.id.txt_name, "空班"));
		assertEquals(View.VISIBLE, shown.getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.layout_bitmap).getVisibility());
		// A zero latitude and longitude is what the screen treats as no position.
		App.lat = 0;
		App.lng = 0;
		ActAttendanceRecordMain blind = Run.open(ActAttendanceRecordMain.class);
		final ListView lv = (ListView) blind.findViewById(R.id.lv);
		settle(() -> shows(lv, 0, R.id.txt_sign, "点名"));
		row(lv, 0).findViewById(R.id.layout_sign_and_rollcall).performClick();
		assertEquals("无法获取到位置信息，请打开位置服务！", toast());

		locate(30.5, 114.3);
		ActAttendanceRecordMain main = Run.open(ActAttendanceRecordMain.class);
		final ListView lv2 = (ListView) main.findViewById(R.id.lv);
		settle(() -> shows(lv2, 0, R.id.txt_sign, "点名"));
		row(lv2, 0).findViewById(R.id.layout_sign_and_rollcall).performClick();
		// The dialog is shown asynchronously, so its arrival is polled.
		settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("班级无成员，请添加成员！", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_msg));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals("cn.obsabex.jiaoyuhao.contact.ActClassInfo", next.getComponent().getClassName());
		assertEquals(cls, next.getStringExtra("classUuid"));
		// The first class entry has no checkId, so no roll call was started on the empty class.
		assertTrue(!first(call("/attendance/list", teacher, json("userType", "2"))).has("checkId"));
	}

	@Test
	public void reportFiltersAskForEachChoiceInTurn() throws Exception {
		// A student with no class: both the teacher row and the look button are refused with
		// toasts.
		Run.signIn(user(1, "何同学"));
		ActAttendanceReportFilterStudent student = Run.open(ActAttendanceReportFilterStudent.class);
		// A fixed second of idling gives the teacher lookup time to finish, since no row is
		// expected to appear.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		student.findViewById(R.id.layout_teacher).performClick();
		assertEquals("您还没任课老师，请先加入班级！", toast());
		student.findViewById(R.id.btn_look).performClick();
		assertEquals("请选择老师！", toast());

		Rec teacher = user(2, "罗老师");
		classWith(teacher, "五班");
		Run.signIn(teacher);
		final ActAttendanceReportFilterTeacher filter = Run.open(ActAttendanceReportFilterTeacher.class);
		settle(() -> text(filter.getWindow().getDecorView(), R.id.txt_class_value).equals("五班"));
		filter.findViewById(R.id.btn_look).performClick();
		assertEquals("请选择开始时间！", toast());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// Start tomorrow 8:00 and end today 8:00 puts the end 24 hours before the start, which the
		// filter rejects.
		pickTime(filter, R.id.layout_start_time, tomorrow, 8, 0);
		filter.findViewById(R.id.btn_look).performClick();
		assertEquals("请选择结束时间！", toast());
		pickTime(filter, R.id.layout_end_time, Calendar.getInstance(), 8, 0);
		filter.findViewById(R.id.btn_look).performClick();
		assertEquals("结束时间小于开始时间", toast());
		// No report screen was started by any of the refused clicks.
		assertNull(shadowOf(filter).getNextStartedActivity());
	}

	@Test
	public void exportChecksTheAddressAndTheReport() throws Exception {
		// The export checks run in order: empty address, address without an at sign, then an
		// unknown check id from the backend; no mail is kept.
		Run.signIn(user(2, "高老师"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActAttendanceReportExport.class)
				.putExtra("reportFlag", "3").putExtra("checkId", "no-such-roll-call");
		ActAttendanceReportExport export = Run.open(ActAttendanceReportExport.class, intent);
		EditText email = (EditText) export.findViewById(R.id.etxt_email);
		assertEquals("", email.getText().toString());
		export.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入邮箱！", toast());
		email.setText("gao.school.example");
		export.findViewById(R.id.btn_send).performClick();
		assertEquals("邮箱不合法", toast());
		email.setText("gao@school.example");
		export.findViewById(R.id.btn_send).performClick();
		settle(() -> "点名不存在".equals(toast()));
		assertNull(mailTo("gao@school.example"));
	}

	@Test
	public void aStudentOnAgreedLeaveIsCountedSoAndNeitherSignsNorIsMarked() throws Exception {
		Rec teacher = user(2, "宋老师");
		Rec away = user(1, "韩同学");
		Rec here = user(1, "唐同学");
		String cls = classWith(teacher, "六班", away, here);
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		long now = System.currentTimeMillis();
		// The leave spans one hour (3600000 ms) either side of now, so it covers the roll call
		// made below.
		call("/approval/apply", away, json("approveUserIds", teacher.str("id"), "type", "1", "description", "病了",
				"startTime", f.format(new Date(now - 3600000)), "endTime", f.format(new Date(now + 3600000))));
		// The teacher's list of pending requests from this student yields the process id to
		// approve.
		String process = first(call("/approval/person/list", teacher, json("sendId", away.str("id"), "receiveId",
				teacher.str("id"), "flag", "1"))).get("processId").getAsString();
		call("/approval/decide", teacher, json("processId", process, "receiveId", teacher.str("id"), "isAgree", "1"));
		String check = rollCallWithSignIn(teacher, here);

		Run.signIn(away);
		ActAttendanceRecordMain mine = Run.open(ActAttendanceRecordMain.class);
		final ListView lv = (ListView) mine.findViewById(R.id.lv);
		settle(() -> shows(lv, 0, R.id.txt_name, "宋老师"));
		// A student on leave gets no sign button on their row.
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.layout_sign_and_rollcall).getVisibility());

		Run.signIn(teacher);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActAttendanceRecordClassList.class)
				.putExtra("classId", cls).putExtra("checkId", check);
		ActAttendanceRecordClassList list = Run.open(ActAttendanceRecordClassList.class, intent);
		final ListView rows = (ListView) list.findViewById(R.id.lv);
		// The student on leave shows the leave label, with the leave count 1 in the distance
		// field.
		settle(() -> shows(rows, 0, R.id.txt_sign, "请假"));
		assertEquals("请1", text(row(rows, 0), R.id.txt_distance));
		row(rows, 0).findViewById(R.id.layout_rollcall).performClick();
		// Nothing should change after the click, so the looper is idled for a fixed second instead
		// of polling.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("请假", text(row(rows, 0), R.id.txt_sign));
		JsonArray held = call("/attendance/report/teacher/check?checkId=" + check, teacher, null).getAsJsonArray("list");
		// The backend records the student on leave as type "2", and the class entry counts one on
		// leave.
		assertEquals("2", held.get(0).getAsJsonObject().get("type").getAsString());
		assertEquals("1", first(call("/attendance/list", teacher, json("userType", "2"))).get("leaveNum").getAsString());
	}

	@Test
	public void aClassOfTwentyOneReportsInPagesAndAReusedRowOfAStudentOnLeaveMarksNobody() throws Exception {
		Rec teacher = user(2, "骆老师");
		Rec[] students = new Rec[21];
		for (int i = 0; i < students.length; i++) {
			students[i] = user(1, "学生" + i);
		}
		String cls = classWith(teacher, "七班", students);
		agreedLeave(students[20], teacher);
		String check = rollCallWithSignIn(teacher, students[0]);

		Run.signIn(teacher);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActAttendanceRecordClassList.class)
				.putExtra("classId", cls).putExtra("checkId", check);
		ActAttendanceRecordClassList list = Run.open(ActAttendanceRecordClassList.class, intent);
		final ListView rows = (ListView) list.findViewById(R.id.lv);
		settle(() -> shows(rows, 0, R.id.txt_sign, "撤销"));
		// The class list loads all 21 students at once, unlike the paged reports below.
		assertEquals(21, rows(rows));
		// Dragging recycles the top row views for the bottom rows, so row 20's click handler runs
		// on a reused view.
		dragTo(rows, 20); // the rows leaving at the top are drawn again at the bottom
		assertEquals("请假", text(row(rows, 20), R.id.txt_sign));
		row(rows, 20).findViewById(R.id.layout_rollcall).performClick();
		// Run.answered is polled so any request the click sent has finished before the backend is
		// read.
		settle(Run::answered);
		// pageSize=30 brings all 21 entries in one answer, so the index loop can cover them.
		JsonArray held = call("/attendance/report/teacher/check?checkId=" + check + "&pageSize=30", teacher, null)
				.getAsJsonArray("list");
		for (int i = 0; i < 21; i++) {
			// Expected types: student 0 (signed) "1", student 20 (on leave) "2", everyone else
			// "0", so the click marked nobody.
			assertEquals("学生" + i, i == 0 ? "1" : i == 20 ? "2" : "0", held.get(i).getAsJsonObject().get("type").getAsString());
		}

		ActAttendanceReportTabTeacher tabs = byPerson(cls);
		final ListView people = page(tabs, ActAttendanceReportTabTeacher.AttendanceReportListAdapterTwo.class);
		// The first page holds 20 rows; only the fling to the end loads the 21st.
		settle(() -> rows(people) == 20);
		scrollToEnd(people);
		settle(() -> rows(people) > 20);
		assertEquals(21, rows(people));
		assertEquals("学生20", text(row(people, 20), R.id.txt_name));

		// An empty time extra is enough for the detail screen to load by check id.
		Intent detail = new Intent(RuntimeEnvironment.getApplication(), ActAttendanceReportTeacher.class)
				.putExtra("checkId", check).putExtra("className", "七班").putExtra("time", "");
		ActAttendanceReportTeacher one = Run.open(ActAttendanceReportTeacher.class, detail);
		final ListView each = (ListView) one.findViewById(R.id.lv);
		settle(() -> rows(each) == 20);
		scrollToEnd(each);
		settle(() -> rows(each) > 20);
		assertEquals(21, rows(each));
		assertEquals("学生20", text(row(each, 20), R.id.txt_name));
	}

	@Test
	public void twentyOneClassesListInPagesEachRowCallsItsOwnRollAndTheStudentsRecordsPageToo() throws Exception {
		Rec teacher = user(2, "钟老师");
		Rec student = user(1, "欧阳同学");
		String[] cls = new String[21];
		for (int i = 0; i < cls.length; i++) {
			cls[i] = classWith(teacher, "班" + i, student);
		}
		// The last class's roll call is started through the backend before any screen opens.
		call("/attendance/rollcall", teacher, json("classId", cls[20], "teacherLongitude", "121.4737", "teacherLatitude", "31.2304"));

		locate(31.2304, 121.4737);
		Run.signIn(teacher);
		ActAttendanceRecordMain main = Run.open(ActAttendanceRecordMain.class);
		final ListView lv = (ListView) main.findViewById(R.id.lv);
		settle(() -> shows(lv, 0, R.id.txt_sign, "点名"));
		// The main list shows 20 classes until a fling to the end loads the 21st.
		assertEquals(20, rows(lv));
		scrollToEnd(lv);
		settle(() -> rows(lv) == 21);
		scrollTo(lv, 0);
		// Going back to the top and dragging down puts row 20 into a recycled view, which must
		// still show that class's own running roll call.
		dragTo(lv, 20); // the idle rows leaving at the top are drawn again at the bottom
		// Only the last class has a running roll call, and its percentage is 0%.
		assertEquals("0%", text(row(lv, 20), R.id.txt_sign));
		row(lv, 20).findViewById(R.id.layout_sign_and_rollcall).performClick();
		settle(Run::answered);
		// Exactly one class must hold a checkId after the click, so no other class's roll call was
		// started.
		int running = 0;
		for (JsonElement c : call("/attendance/list", teacher, json("userType", "2", "pageSize", "30")).getAsJsonArray("list")) {
			running += c.getAsJsonObject().has("checkId") ? 1 : 0;
		}
		assertEquals(1, running);

		// Twenty more roll calls give the student 21 records, one more than a page.
		for (int i = 0; i < 20; i++) {
			call("/attendance/rollcall", teacher, json("classId", cls[i], "teacherLongitude", "121.4737", "teacherLatitude", "31.2304"));
		}
		Run.signIn(student);
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DATE, -1);
		// The range runs from yesterday 00:00 to today 23:59 as ISO dates, matching what the
		// report filter passes.
		Intent own = new Intent(RuntimeEnvironment.getApplication(), ActAttendanceReportStudent.class)
				.putExtra("teacherId", teacher.str("id")).putExtra("startTime", String.format("%tF 00:00", from))
				.putExtra("endTime", String.format("%tF 23:59", Calendar.getInstance()));
		ActAttendanceReportStudent report = Run.open(ActAttendanceReportStudent.class, own);
		final ListView records = (ListView) report.findViewById(R.id.lv);
		settle(() -> rows(records) == 20);
		scrollToEnd(records);
		settle(() -> rows(records) > 20);
		assertEquals(21, rows(records));
	}

	@Test
	public void theAttendanceListsLetGoOfTheirRowsWhenLeftBeforeTheyLoad() {
		Run.signIn(user(2, "吕老师"));
		Run.leaveBeforeTheRowsLoad(ActAttendanceRecordMain.class, ActAttendanceRecordClassList.class);
	}

	// ===================== shared with the rule tests =====================

	/** The student's leave of an hour either side of now, agreed by the teacher. */
	static void agreedLeave(Rec student, Rec teacher) throws Exception {
		// The times are written as yyyyMMdd'T'HHmmss, and 3600000 ms is one hour.
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		long now = System.currentTimeMillis();
		call("/approval/apply", student, json("approveUserIds", teacher.str("id"), "type", "1", "description", "病了",
				"startTime", f.format(new Date(now - 3600000)), "endTime", f.format(new Date(now + 3600000))));
		// Unlike the leave test above, here the student asks for the pending list; the first
		// entry's processId is then decided by the teacher.
		String process = first(call("/approval/person/list", student, json("sendId", student.str("id"), "receiveId",
				teacher.str("id"), "flag", "1"))).get("processId").getAsString();
		call("/approval/decide", teacher, json("processId", process, "receiveId", teacher.str("id"), "isAgree", "1"));
	}

	/** The rows a list holds, its head and foot aside. */
	static int rows(ListView lv) {
		// Example: an adapter count of 23 with one header and one footer gives 21 rows.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The list comes to rest with item i (below the head) in view. */
	static void scrollTo(final ListView lv, final int i) {
		// setSelection takes an adapter position, so the header count is added; the settle waits
		// until the row view exists.
		lv.setSelection(lv.getHeaderViewsCount() + i);
		settle(() -> row(lv, i) != null);
	}

	/** The user's drag down the list, a quarter of its height at a time, until item i (below the head) shows. */
	static void dragTo(ListView lv, int i) {
		// Scrolls until item i has a view, capped at 200 steps so a missing item cannot loop
		// forever.
		for (int step = 0; step < 200 && row(lv, i) == null; step++) {
			lv.scrollListBy(lv.getHeight() / 4);
		}
		// Work posted during the scrolling (binding, clicks) runs before the caller reads rows.
		Run.idle();
	}

	/** The user's fling to the end of a list: it comes to rest on its foot. */
	static void scrollToEnd(final ListView lv) {
		// Selects the last real item, count minus footers minus one, then waits until the footer
		// itself is the last visible position.
		lv.setSelection(lv.getCount() - lv.getFooterViewsCount() - 1);
		settle(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		((AbsListView.OnScrollListener) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A class of the teacher that the students joined through the class paths; its uuid. */
	static String classWith(Rec teacher, String name, Rec... students) throws Exception {
		// A random school name keeps repeated calls within one backend from colliding.
		String school = first(call("/school/create", teacher, json("name", "学校" + UUID.randomUUID(), "address", "路1号")))
				.get("id").getAsString();
		String cls = first(call("/class/create", teacher, json("className", name, "schoolUuid", school))).get("classUuid")
				.getAsString();
		for (Rec s : students) {
			call("/class/join/request", s, json("classUuid", cls));
			// For each student, the teacher's request list is scanned for entries of type 5101
			// from that student, and each match is answered with joinStatus 1.
			for (JsonElement m : call("/class/request/list", teacher, null).getAsJsonArray("list")) {
				JsonObject o = m.getAsJsonObject();
				if (o.get("msgType").getAsInt() == 5101 && o.get("fromId").getAsString().equals(s.str("id"))) {
					call("/class/join", teacher, json("historyUuid", o.get("historyUuid").getAsString(), "joinStatus", "1"));
				}
			}
		}
		return cls;
	}

	/** The teacher's roll call of their (first) class, in which the student signed in 50 m away; its id. */
	static String rollCallWithSignIn(Rec teacher, Rec student) throws Exception {
		// Takes the first class on page 1 (20 per page) of the teacher's list.
		JsonObject cls = first(call("/attendance/list", teacher, json("userType", "2", "pageNo", "1", "pageSize", "20")));
		String check = first(call("/attendance/rollcall", teacher,
				json("classId", cls.get("classId").getAsString(), "teacherLongitude", "121.4737", "teacherLatitude", "31.2304")))
				.get("checkId").getAsString();
		// 31.23085 minus 31.2304 is 0.00045 degrees, about 50 m; the teacher coordinates sent are
		// zero, and the sign-in must answer resultCode 0.
		assertEquals(0, call("/attendance/sign", student, json("checkId", check, "longitude", "121.4737", "latitude",
				"31.23085", "teacherLongitude", "0", "teacherLatitude", "0")).get("resultCode").getAsInt());
		return check;
	}

	static String lastCheck(Rec teacher) throws Exception {
		// Throws if the first class has no running roll call, since get returns null.
		return first(call("/attendance/list", teacher, json("userType", "2"))).get("checkId").getAsString();
	}

	/** The device's position as the location service reports it (ActMains starts the service). */
	static void locate(final double lat, double lng) {
		// The location library's position is set first, so the service started next reads it.
		LocationClient.setPosition(lat, lng, "上海市", "上海市");
		ServiceController<UpLoadLocationServce> service = Robolectric.buildService(UpLoadLocationServce.class).create()
				.startCommand(0, 1);
		// The wait compares latitude alone, with exact equality against the value just set.
		Run.waitUntil(() -> App.lat == lat);
		// The service is destroyed once App.lat holds the position, so it stops reporting.
		service.destroy();
	}

	/** Opens the teacher's report of class cls, yesterday 00:00 to today 23:59, on its by-person tab. */
	static ActAttendanceReportTabTeacher byPerson(String cls) {
		// Yesterday 00:00 to today 23:59, in the same ISO form as the filter screens.
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DATE, -1);
		Intent picked = new Intent(RuntimeEnvironment.getApplication(), ActAttendanceReportTabTeacher.class)
				.putExtra("classId", cls).putExtra("startTime", String.format("%tF 00:00", from))
				.putExtra("endTime", String.format("%tF 23:59", Calendar.getInstance()));
		ActAttendanceReportTabTeacher tabs = Run.open(ActAttendanceReportTabTeacher.class, picked);
		tabs.findViewById(R.id.txt_tab_by_person).performClick();
		return tabs;
	}

	/** Picks yesterday 00:00 to tomorrow 23:59 in a report filter's two time rows. */
	static void pickRange(Activity filter) {
		// Yesterday 00:00 to tomorrow 23:59 covers a roll call made at any time today.
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DATE, -1);
		Calendar to = Calendar.getInstance();
		to.add(Calendar.DATE, 1);
		pickTime(filter, R.id.layout_start_time, from, 0, 0);
		pickTime(filter, R.id.layout_end_time, to, 23, 59);
	}

	static void pickTime(Activity screen, int row, Calendar day, int hour, int minute) {
		// Calendar.MONTH is zero-based and is passed on unchanged to Run.pickTime.
		Run.pickTime(screen, row, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), hour, minute);
	}

	/** The list of the report tabs' page whose rows the adapter of that class gives. */
	static ListView page(ActAttendanceReportTabTeacher tabs, Class<?> adapter) {
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView lv = (ListView) pager.getChildAt(i).findViewById(R.id.lv);
			// The cast assumes every page's list wraps its adapter with a head or foot.
			if (adapter.isInstance(((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter())) {
				return lv;
			}
		}
		// No pager child wraps that adapter class.
		throw new AssertionError("no page of " + adapter.getSimpleName());
	}

	static JsonObject first(JsonObject answer) {
		// Throws when the answer's list is empty.
		return answer.getAsJsonArray("list").get(0).getAsJsonObject();
	}

	static String json(String... keysAndValues) {
		// A LinkedHashMap keeps the keys in argument order; an odd count throws on the missing
		// last value, and a repeated key keeps its first position with its last value.
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return new Gson().toJson(map);
	}

	/** The shown row of the list's item i (below the list's head), or null. */
	static View row(ListView lv, int i) {
		// Example: one header, item 5, first visible position 3 gives child 3; the result is null
		// when the item is off screen.
		return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
	}

	static boolean shows(ListView lv, int i, int id, String text) {
		View row = row(lv, i);
		// Returns false rather than throwing while the row or its view is absent, so settle can
		// keep polling.
		return row != null && row.findViewById(id) != null && text(row, id).equals(text);
	}

	/** The last report mail kept for the address, or null. */
	static Rec mailTo(String address) {
		// Every kept mail is scanned, and a later match replaces an earlier one.
		Rec found = null;
		for (Rec mail : Run.backend().reportMails()) {
			found = address.equals(mail.str("to")) ? mail : found;
		}
		return found;
	}
}
