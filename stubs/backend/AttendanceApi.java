/*
 * Part of the backend stand-in (see Backend): attendance records, sign-ins, roll calls, reports and their export.
 * Classes and their members are ClassApi's; teachers are members of userType 2, students members of userType 1.
 * A roll call (check) is open for ROLL_CALL_MS from its start; it holds each student of its class at that time
 * with a status: 0 absent, 1 signed in (by position, or marked by the teacher), 2 on leave (an agreed leave of
 * ApprovalApi covers its start). Reports are computed
 * from the roll calls, a page of rows at a time; an export holds every row and keeps the e-mail that would go out
 * in mails. Times: yyyyMMdd'T'HHmmss.
 */
package backend;

import static backend.Backend.fail;
import static backend.Backend.ok;

import backend.Backend.Rec;
import backend.Backend.Req;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class AttendanceApi {

	/** how long a roll call stays open for signing in */
	static final long ROLL_CALL_MS = 10 * 60 * 1000;

	private final Backend backend;
	/** roll calls, oldest first: checkId, classId, teacherId, teacherLongitude, teacherLatitude, start, end (ms), students */
	final List<Rec> checks = Collections.synchronizedList(new ArrayList<Rec>());
	/** the reports that would go out by e-mail, oldest first: to, subject, text */
	final List<Rec> mails = Collections.synchronizedList(new ArrayList<Rec>());

	AttendanceApi(Backend backend) {
		this.backend = backend;
		backend.route("/attendance/list", this::list);
		backend.route("/attendance/rollcall", this::rollCall);
		backend.route("/attendance/sign", this::sign);
		backend.route("/attendance/class", this::classList);
		backend.route("/attendance/sign/teacher", this::mark);
		backend.route("/attendance/student/teachers", this::teachers);
		backend.route("/attendance/teacher/classes", this::classes);
		backend.route("/attendance/report/student", this::studentReport);
		backend.route("/attendance/report/teacher/bytime", req -> classReport(req, false));
		backend.route("/attendance/report/teacher/byperson", req -> classReport(req, true));
		backend.route("/attendance/report/teacher/check", this::checkReport);
		backend.route("/attendance/report/teacher/student", this::studentInClassReport);
		backend.route("/attendance/export/teacher/bytime", req -> export(req, "考勤报表（按时间）", classReport(req, false)));
		backend.route("/attendance/export/teacher/byperson", req -> export(req, "考勤报表（按个人）", classReport(req, true)));
		backend.route("/attendance/export/teacher/check", req -> export(req, "班级考勤明细", checkReport(req)));
		// the teacher's report of one student in a class, or a student's own report of one teacher
		backend.route("/attendance/export/student", req -> req.str("teacherId") != null
				? export(req, "学生考勤报表（按老师）", studentReport(req))
				: export(req, "学生考勤报表（按班级）", studentInClassReport(req)));
	}

	private ClassApi classApi() {
		return backend.classes;
	}

	// ===================== records, roll calls, sign-ins =====================

	/** userType 2: the caller's classes with their last roll call by the caller; else the caller's teachers. */
	private synchronized Object list(Req req) {
		String me = req.userId();
		if (backend.user(me) == null) {
			return fail(1, "用户不存在");
		}
		List<Rec> rows = new ArrayList<Rec>();
		if (req.num("userType", 1) == 2) {
			for (Rec c : myClasses(me)) {
				rows.add(classRow(c, last(c.str("classUuid"), me, null)));
			}
		} else {
			for (String teacher : teachersOf(me)) {
				Rec u = backend.user(teacher);
				Rec check = last(null, teacher, me);
				Rec row = new Rec().with("teacherId", teacher).with("teacherName", nameOf(teacher))
						.with("url", u.str("profileImageUrl"));
				if (check != null) {
					int status = status(check, me);
					row.with("checkId", check.str("checkId")).with("classId", check.str("classId"))
							.with("startTime", time((Long) check.get("start"))).with("endTime", time((Long) check.get("end")))
							.with("teacherLongitude", check.get("teacherLongitude"))
							.with("teacherLatitude", check.get("teacherLatitude"))
							.with("buttonStatus", status == 1 ? "1" : status == 0 && open(check) ? "0" : "2");
				}
				rows.add(row);
			}
		}
		return Backend.page(rows, req.num("pageNo", 1), req.num("pageSize", 20));
	}

	/** A teacher of the class starts a roll call at their position; one at a time per class and teacher. */
	private synchronized Object rollCall(Req req) {
		String me = req.userId();
		Rec c = classApi().classOf(req.str("classId"));
		if (c == null) {
			return fail(2, "班级不存在");
		}
		String uuid = c.str("classUuid");
		if (classApi().member(uuid, me) == null || userType(me) != 2) {
			return fail(1, "您不是该班级的老师");
		}
		Rec running = last(uuid, me, null);
		if (running != null && open(running)) {
			return fail(3, "点名进行中");
		}
		long now = System.currentTimeMillis();
		Map<String, Rec> students = new LinkedHashMap<String, Rec>();
		for (Rec m : classApi().membersOf(uuid)) {
			if (userType(m.str("userId")) == 1) {
				students.put(m.str("userId"), new Rec().with("status", backend.approvals.onLeave(m.str("userId"), now) ? 2 : 0));
			}
		}
		if (students.isEmpty()) {
			return fail(4, "班级无成员");
		}
		Rec check = new Rec().with("checkId", UUID.randomUUID().toString()).with("classId", uuid).with("teacherId", me)
				.with("teacherLongitude", num(req.str("teacherLongitude"))).with("teacherLatitude", num(req.str("teacherLatitude")))
				.with("start", now).with("end", now + ROLL_CALL_MS).with("students", students);
		checks.add(check);
		return ok(classRow(c, check));
	}

	/** A student of an open roll call signs in at a position; its distance to the teacher's is kept. */
	private synchronized Object sign(Req req) {
		Rec check = check(req.str("checkId"));
		if (check == null) {
			return fail(2, "点名不存在");
		}
		Rec mine = students(check).get(req.userId());
		if (mine == null) {
			return fail(1, "您不在点名的班级中");
		}
		double lng = num(req.str("longitude")), lat = num(req.str("latitude"));
		if (lng == 0 || lat == 0) {
			return fail(1, "没有位置信息");
		}
		if (!open(check)) {
			return fail(3, "点名已结束");
		}
		int status = (Integer) mine.get("status");
		if (status != 0) {
			return fail(4, status == 1 ? "您已签到" : "您已请假");
		}
		mine.with("status", 1).with("locationTime", time(System.currentTimeMillis())).with("distance",
				metres(lat, lng, (Double) check.get("teacherLatitude"), (Double) check.get("teacherLongitude")));
		return ok(studentRow(check, req.userId(), check.str("classId"), req.userId()));
	}

	/** The students of a class, with their status in the roll call checkId when it is given. */
	private synchronized Object classList(Req req) {
		Rec c = classApi().classOf(req.str("classId"));
		String checkId = req.str("checkId");
		Rec check = check(checkId);
		if (c == null) {
			return fail(2, "班级不存在");
		}
		if (checkId != null && (check == null || !check.str("classId").equals(c.str("classUuid")))) {
			return fail(2, "点名不存在");
		}
		List<Rec> rows = new ArrayList<Rec>();
		if (check != null) {
			for (String student : students(check).keySet()) {
				rows.add(studentRow(check, student, c.str("classUuid"), req.userId()));
			}
		} else {
			for (Rec m : classApi().membersOf(c.str("classUuid"))) {
				if (userType(m.str("userId")) == 1) {
					rows.add(studentRow(null, m.str("userId"), c.str("classUuid"), req.userId()));
				}
			}
		}
		return ok(rows);
	}

	/** The roll call's teacher marks (isSign 1) or revokes (isSign 0) a student, also after it closed. */
	private synchronized Object mark(Req req) {
		Rec check = check(req.str("checkId"));
		if (check == null) {
			return fail(2, "点名不存在");
		}
		if (!check.str("teacherId").equals(req.userId())) {
			return fail(1, "您没有权限");
		}
		String student = String.valueOf(req.str("studentId"));
		Rec entry = students(check).get(student);
		String isSign = req.str("isSign");
		if (entry == null) {
			return fail(1, "该学生不在点名的班级中");
		}
		if (!"0".equals(isSign) && !"1".equals(isSign)) {
			return fail(1, "操作有误");
		}
		int status = (Integer) entry.get("status");
		if (status == 2) {
			return fail(1, "该学生已请假");
		}
		if (status == Integer.parseInt(isSign)) {
			return fail(1, status == 1 ? "该学生已签到" : "该学生未签到");
		}
		entry.clear();
		entry.with("status", Integer.parseInt(isSign));
		return ok(studentRow(check, student, check.str("classId"), req.userId()));
	}

	/** The teachers of the caller's classes (AttendanceReportFilterStudent). */
	private synchronized Object teachers(Req req) {
		if (backend.user(req.userId()) == null) {
			return fail(1, "用户不存在");
		}
		List<Rec> list = new ArrayList<Rec>();
		for (String teacher : teachersOf(req.userId())) {
			list.add(new Rec().with("uuId", teacher).with("name", nameOf(teacher)));
		}
		return ok(list);
	}

	/** The caller's classes (AttendanceReportFilterTeacher). */
	private synchronized Object classes(Req req) {
		if (backend.user(req.userId()) == null) {
			return fail(1, "用户不存在");
		}
		List<Rec> list = new ArrayList<Rec>();
		for (Rec c : myClasses(req.userId())) {
			list.add(new Rec().with("classUuid", c.str("classUuid")).with("className", c.str("className")));
		}
		return ok(list);
	}

	// ===================== reports =====================

	/** The caller's roll calls by one teacher in the time range (AttendanceReportStudent). */
	private synchronized Rec studentReport(Req req) {
		long[] range = range(req);
		String teacher = req.str("teacherId");
		if (range == null) {
			return fail(1, "时间有误");
		}
		if (backend.user(teacher) == null) {
			return fail(1, "老师不存在");
		}
		List<Rec> list = new ArrayList<Rec>();
		for (Rec check : within(null, teacher, range)) {
			if (students(check).containsKey(req.userId())) {
				list.add(studentReportRow(check, req.userId()));
			}
		}
		return paged(req, list);
	}

	/** One student's roll calls by the caller in a class, in the time range (AttendanceReportStudent). */
	private synchronized Rec studentInClassReport(Req req) {
		long[] range = range(req);
		Rec c = classApi().classOf(req.str("classId"));
		String student = req.str("studentId");
		if (range == null) {
			return fail(1, "时间有误");
		}
		if (c == null) {
			return fail(2, "班级不存在");
		}
		List<Rec> list = new ArrayList<Rec>();
		for (Rec check : within(c.str("classUuid"), req.userId(), range)) {
			if (students(check).containsKey(student)) {
				list.add(studentReportRow(check, student));
			}
		}
		return paged(req, list);
	}

	/** The caller's roll calls in a class in the time range: totals and a row per roll call or per student. */
	private synchronized Rec classReport(Req req, boolean byPerson) {
		long[] range = range(req);
		Rec c = classApi().classOf(req.str("classId"));
		if (range == null) {
			return fail(1, "时间有误");
		}
		if (c == null) {
			return fail(2, "班级不存在");
		}
		if (classApi().member(c.str("classUuid"), req.userId()) == null) {
			return fail(1, "您不在该班级中");
		}
		int[] total = new int[3];
		List<Rec> rows = new ArrayList<Rec>();
		Map<String, int[]> perStudent = new LinkedHashMap<String, int[]>();
		for (Rec check : within(c.str("classUuid"), req.userId(), range)) {
			int[] n = new int[3];
			for (Map.Entry<String, Rec> e : students(check).entrySet()) {
				int status = (Integer) e.getValue().get("status");
				n[status]++;
				total[status]++;
				if (!perStudent.containsKey(e.getKey())) {
					perStudent.put(e.getKey(), new int[3]);
				}
				perStudent.get(e.getKey())[status]++;
			}
			rows.add(new Rec().with("checkId", check.str("checkId")).with("startTime", time((Long) check.get("start")))
					.with("totalNum", s(n[0] + n[1] + n[2])).with("realNum", s(n[1])).with("leaveNum", s(n[2]))
					.with("absenceNum", s(n[0])));
		}
		if (byPerson) {
			rows.clear();
			for (Map.Entry<String, int[]> e : perStudent.entrySet()) {
				int[] n = e.getValue();
				Rec u = backend.user(e.getKey());
				rows.add(new Rec().with("studentId", e.getKey()).with("eduNo", u == null ? null : u.str("eduId"))
						.with("name", nameIn(c.str("classUuid"), e.getKey())).with("totalNum", s(n[0] + n[1] + n[2]))
						.with("realNum", s(n[1])).with("leaveNum", s(n[2])).with("absenceNum", s(n[0])));
			}
		}
		Rec school = classApi().schools.get(c.str("schoolUuid"));
		Rec page = paged(req, rows);
		return ok(new Rec().with("classId", c.str("classUuid")).with("className", c.str("className"))
				.with("classNo", (school == null ? "" : school.str("schoolId")) + c.str("classId"))
				.with("totalTNum", s(total[0] + total[1] + total[2])).with("totalRNum", s(total[1]))
				.with("totalLNum", s(total[2])).with("totalANum", s(total[0])).with("list", page.get("list")))
				.with("hasNextPage", page.get("hasNextPage"));
	}

	/** Each student of one roll call with their status (AttendanceReportTeacher). */
	private synchronized Rec checkReport(Req req) {
		Rec check = check(req.str("checkId"));
		if (check == null) {
			return fail(2, "点名不存在");
		}
		List<Rec> list = new ArrayList<Rec>();
		for (Map.Entry<String, Rec> e : students(check).entrySet()) {
			Rec u = backend.user(e.getKey());
			list.add(new Rec().with("eduo", u == null ? null : u.str("eduId"))
					.with("name", nameIn(check.str("classId"), e.getKey())).with("type", e.getValue().str("status")));
		}
		return paged(req, list);
	}

	/** Keeps the e-mail that would carry the report to the address the request names. */
	private synchronized Rec export(Req req, String subject, Rec report) {
		String to = req.str("email");
		if (to == null || !to.contains("@")) {
			return fail(1, "邮箱不合法");
		}
		if ((Integer) report.get("resultCode") != 0) {
			return report;
		}
		StringBuilder text = new StringBuilder();
		lines((List<?>) report.get("list"), text);
		mails.add(new Rec().with("to", to).with("subject", subject).with("text", text.toString()));
		return ok();
	}

	/** One line a record, its values in order; the rows it holds below it. */
	private static void lines(List<?> rows, StringBuilder out) {
		for (Object o : rows) {
			List<?> inner = null;
			StringBuilder line = new StringBuilder();
			for (Map.Entry<String, Object> e : ((Rec) o).entrySet()) {
				if (e.getValue() instanceof List) {
					inner = (List<?>) e.getValue();
				} else {
					line.append(line.length() == 0 ? "" : ", ").append(e.getKey()).append('=').append(e.getValue());
				}
			}
			out.append(line).append('\n');
			if (inner != null) {
				lines(inner, out);
			}
		}
	}

	// ===================== helpers =====================

	/** The page of rows that the request names by pageNo (from 1, the first when none) and pageSize (20); an export holds them all. */
	private static Rec paged(Req req, List<Rec> rows) {
		return req.path.contains("/export/") ? ok(rows) : Backend.page(rows, req.num("pageNo", 1), req.num("pageSize", 20));
	}

	/** A teacher's record row for a class and its roll call (AttendanceRecord); counts are of the roll call. */
	private Rec classRow(Rec c, Rec check) {
		String uuid = c.str("classUuid");
		Rec row = new Rec().with("classId", uuid).with("className", c.str("className")).with("url", c.str("path"));
		if (check == null) {
			int students = 0;
			for (Rec m : classApi().membersOf(uuid)) {
				students += userType(m.str("userId")) == 1 ? 1 : 0;
			}
			return row.with("checkDuration", 0).with("shouldBeNum", s(students));
		}
		int[] n = new int[3];
		for (Rec e : students(check).values()) {
			n[(Integer) e.get("status")]++;
		}
		return row.with("checkId", check.str("checkId")).with("startTime", time((Long) check.get("start")))
				.with("endTime", time((Long) check.get("end")))
				.with("checkDuration", Math.max(0, (Long) check.get("end") - System.currentTimeMillis()))
				.with("shouldBeNum", s(n[0] + n[1] + n[2])).with("realBeNum", s(n[1])).with("leaveNum", s(n[2]))
				.with("lackNum", s(n[0]));
	}

	/** A student's row in a class's list (AttendanceRecordClass); check null when there is no roll call. */
	private Rec studentRow(Rec check, String student, String classUuid, String viewer) {
		Rec u = backend.user(student);
		int absent = 0, leave = 0;
		synchronized (checks) {
			for (Rec k : checks) {
				Rec e = k.str("classId").equals(classUuid) ? students(k).get(student) : null;
				absent += e != null && (Integer) e.get("status") == 0 ? 1 : 0;
				leave += e != null && (Integer) e.get("status") == 2 ? 1 : 0;
			}
		}
		Rec row = new Rec().with("classId", classUuid).with("studentId", student).with("studentName", nameIn(classUuid, student))
				.with("url", u == null ? null : u.str("profileImageUrl")).with("absenceNum", s(absent)).with("leaveNum", s(leave));
		if (check == null) {
			return row.with("showFlag", "");
		}
		Rec e = students(check).get(student);
		Object distance = e.get("distance");
		return row.with("checkId", check.str("checkId")).with("flag", e.str("status"))
				.with("isSign", (Integer) e.get("status") == 1 ? "1" : "0")
				.with("showFlag", check.str("teacherId").equals(viewer) ? "1" : "")
				.with("distance", String.valueOf(distance == null ? -1.0 : (Double) distance))
				.with("locationTime", e.str("locationTime"));
	}

	private Rec studentReportRow(Rec check, String student) {
		return new Rec().with("startTime", time((Long) check.get("start"))).with("teacherName", nameOf(check.str("teacherId")))
				.with("status", students(check).get(student).get("status"));
	}

	/** The last roll call of a class (any when null) by a teacher (any when null) that holds a student (any when null). */
	private Rec last(String classUuid, String teacher, String student) {
		synchronized (checks) {
			for (int i = checks.size() - 1; i >= 0; i--) {
				Rec k = checks.get(i);
				if ((classUuid == null || classUuid.equals(k.str("classId")))
						&& (teacher == null || teacher.equals(k.str("teacherId")))
						&& (student == null || students(k).containsKey(student))) {
					return k;
				}
			}
		}
		return null;
	}

	/** The roll calls of a class (any when null) by a teacher, started within the range, oldest first. */
	private List<Rec> within(String classUuid, String teacher, long[] range) {
		List<Rec> list = new ArrayList<Rec>();
		synchronized (checks) {
			for (Rec k : checks) {
				long start = (Long) k.get("start");
				if ((classUuid == null || classUuid.equals(k.str("classId"))) && k.str("teacherId").equals(teacher)
						&& start >= range[0] && start <= range[1]) {
					list.add(k);
				}
			}
		}
		return list;
	}

	private Rec check(String checkId) {
		synchronized (checks) {
			for (Rec k : checks) {
				if (k.str("checkId").equals(checkId)) {
					return k;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Rec> students(Rec check) {
		return (Map<String, Rec>) check.get("students");
	}

	private static int status(Rec check, String student) {
		Rec e = students(check).get(student);
		return e == null ? -1 : (Integer) e.get("status");
	}

	private static boolean open(Rec check) {
		return System.currentTimeMillis() < (Long) check.get("end");
	}

	/** The classes the user is a member of, in the order they were made. */
	private List<Rec> myClasses(String userId) {
		List<Rec> list = new ArrayList<Rec>();
		synchronized (classApi().classes) {
			for (Rec c : classApi().classes.values()) {
				if (classApi().member(c.str("classUuid"), userId) != null) {
					list.add(c);
				}
			}
		}
		return list;
	}

	/** The teachers of the user's classes, each once. */
	private List<String> teachersOf(String userId) {
		List<String> list = new ArrayList<String>();
		for (Rec c : myClasses(userId)) {
			for (Rec m : classApi().membersOf(c.str("classUuid"))) {
				String id = m.str("userId");
				if (!id.equals(userId) && userType(id) == 2 && !list.contains(id)) {
					list.add(id);
				}
			}
		}
		return list;
	}

	private int userType(String userId) {
		Rec u = backend.user(userId);
		return u == null || u.str("userType") == null ? 0 : (int) Double.parseDouble(u.str("userType"));
	}

	/** The user's real name, else the nickname. */
	private String nameOf(String userId) {
		Rec u = backend.user(userId);
		if (u == null) {
			return "";
		}
		String real = u.str("realName");
		return real == null || real.trim().isEmpty() ? String.valueOf(u.str("nickName")) : real;
	}

	/** The name a member shows in the class, else the user's name. */
	private String nameIn(String classUuid, String userId) {
		Rec m = classApi().member(classUuid, userId);
		return m != null && m.str("showName") != null && !m.str("showName").isEmpty() ? m.str("showName") : nameOf(userId);
	}

	/** The time range sent as startTime and endTime, or null when either is missing or malformed. */
	private static long[] range(Req req) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
			return new long[] {f.parse(req.str("startTime")).getTime(), f.parse(req.str("endTime")).getTime()};
		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date(ms));
	}

	private static double num(String s) {
		try {
			return s == null ? 0 : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String s(int n) {
		return String.valueOf(n);
	}

	/** Great-circle distance in metres. */
	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
