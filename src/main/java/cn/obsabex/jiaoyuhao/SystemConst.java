/*
 * 服务器接口地址: every address the app calls, built on one server address. Calls tell the server
 * who is calling with "?userId=<stored user id>" (callers may add "&name=value" after it, and
 * VolleyUtils joins a GET call's own query after it with "&"); other GET calls that pass their own
 * query get the plain address.
 */
package cn.obsabex.jiaoyuhao;

import cn.obsabex.entity.User;

/**
 * Each getter builds its address anew on every call, so an address made with userUrl carries the
 * user stored at that moment, not at class load.
 */
public class SystemConst {

	/** 服务器地址 */
	private static final String SERVER = "http://www.school-app.example:81";

	/** 不带身份的地址（调用方自带查询参数） */
	private static String url(String path) {
		// For example url("/ad/find") is SERVER followed by "/ad/find", with no query part.
		return SERVER + path;
	}

	/** 带当前用户身份的地址 */
	private static String userUrl(String path) {
		// Reads the user back from the preferences on every call, so a login saved through
		// SystemEnv.saveUser is picked up at once.
		User user = SystemEnv.getUser();
		// With no stored user the query has an empty value, as in "/logout?userId="; with a user
		// id "u1" it becomes "/logout?userId=u1".
		return SERVER + path + "?userId=" + (user == null ? "" : user.getId());
	}

	// ===================== 启动、版本 =====================
	public static String getADUrl() { return url("/ad/find"); }
	/**
	 * The start-up addresses for ad, version and intro use the plain form; the home list and the
	 * love pen video below carry the user id.
	 */
	public static String getNewVersionUrl() { return url("/version/find"); }
	public static String getSetFuncIntroUrl() { return url("/version/intro"); }
	public static String getHomeListUrl() { return userUrl("/home/message/list"); }
	public static String getLovePenUrl() { return userUrl("/lovepen/video"); }

	// ===================== 用户 =====================
	public static String getCompleteInfoUrl() { return userUrl("/user/complete"); }
	/**
	 * Every address in the user group carries the user id, including upload and the time line
	 * calls.
	 */
	public static String getMyCenterUrl() { return userUrl("/user/update"); }
	public static String getModifyPwdUrl() { return userUrl("/user/password/modify"); }
	public static String getLogOffUrl() { return userUrl("/logout"); }
	public static String getSetNewNotifi() { return userUrl("/user/setting"); }
	public static String getSetFeedBackUrl() { return userUrl("/feedback"); }
	public static String getBindUrl() { return userUrl("/user/bind"); }
	public static String getunBindUrl() { return userUrl("/user/unbind"); }
	public static String getChangeBindUrl() { return userUrl("/user/bind/change"); }
	public static String getValidateUrl() { return userUrl("/user/validate"); }
	public static String getFindByPhonesUrl() { return userUrl("/user/findbyphones"); }
	/**
	 * The upload call gets the same "?userId=" form as the others, so upload parameters have to
	 * follow it with "&".
	 */
	public static String getFileUpLoadUrl() { return userUrl("/file/upload"); }
	public static String getAddTimeLineUrl() { return userUrl("/timeline/add"); }
	public static String getTimeLineListUrl() { return userUrl("/timeline/list"); }

	// ===================== 位置 =====================
	public static String getUpLoadLocation() { return userUrl("/location/upload"); }
	/**
	 * Both location calls carry the user id; the coordinates themselves are not part of the
	 * address.
	 */
	public static String getFindnearUrl() { return userUrl("/location/findnear"); }

	// ===================== 分组、好友 =====================
	public static String getGroupFindUrl() { return userUrl("/group/find"); }
	/**
	 * Group and friend addresses all carry the user id.
	 */
	public static String getGroupCreateUrl() { return userUrl("/group/create"); }
	public static String getGroupEditUrl() { return userUrl("/group/edit"); }
	public static String getGroupDeleteUrl() { return userUrl("/group/delete"); }
	public static String getAddFriendUrl() { return userUrl("/friend/add"); }
	public static String getAddFriendRequestListUrl() { return userUrl("/friend/request/list"); }
	public static String getRemarkUrl() { return userUrl("/friend/remark"); }

	// ===================== 学校、班级 =====================
	public static String getSchoolUrl() { return userUrl("/school/find"); }
	public static String getCreteSchoolUrl() { return userUrl("/school/create"); }
	public static String getClassListUrl() { return userUrl("/class/list"); }
	/**
	 * Class info, class status and the class member list use the plain address, so callers pass
	 * every value in their own query; ActClassSearch sends the class uuid and the user id to the
	 * status call.
	 */
	public static String getClassInfoUrl() { return url("/class/info"); }
	public static String getFindClassStatusUrl() { return url("/class/status"); }
	public static String getClassUserUrl() { return url("/class/user/list"); }
	/**
	 * Unlike the getters around it, this one has no "get" prefix, but it builds its address the
	 * same way.
	 */
	public static String createClassUrl() { return userUrl("/class/create"); }
	public static String getUpdateClassUrl() { return userUrl("/class/update"); }
	public static String getUpdateClassImageUrl() { return userUrl("/class/update/image"); }
	/**
	 * Showing-name update uses the plain address, unlike the other class updates beside it.
	 */
	public static String getUpdateClassShowNameUrl() { return url("/class/update/showname"); }
	public static String getJoinClassRequestUrl() { return userUrl("/class/join/request"); }
	public static String getJoinClassUrl() { return userUrl("/class/join"); }
	public static String getInviteClassRequestUrl() { return userUrl("/class/invite"); }
	public static String getExitClassRequestUrl() { return userUrl("/class/exit/request"); }
	public static String getExitClassUrl() { return userUrl("/class/exit"); }
	public static String getClassRequestListUrl() { return userUrl("/class/request/list"); }
	public static String getDeletePersonUrl() { return userUrl("/class/user/delete"); }
	public static String getChangeRoleUrl() { return userUrl("/class/user/role"); }
	public static String getCancelManagerUrl() { return userUrl("/class/manager/cancel"); }
	public static String getMessageRemindUrl() { return userUrl("/class/message/remind"); }

	// ===================== 考勤 =====================
	public static String getAttendanceMainUrl() { return userUrl("/attendance/list"); }
	/**
	 * Every attendance address carries the user id except the two "teacher/check" ones further
	 * down.
	 */
	public static String getAttendanceTeacherRollCallUrl() { return userUrl("/attendance/rollcall"); }
	public static String getAttendanceStudentSignUrl() { return userUrl("/attendance/sign"); }
	public static String getAttendanceClassUrl() { return userUrl("/attendance/class"); }
	public static String getAttendanceSignClickUrl() { return userUrl("/attendance/sign/teacher"); }
	public static String getAttendancStudentForTeacherUrl() { return userUrl("/attendance/student/teachers"); }
	public static String getAttendanceTeacherForClassUrl() { return userUrl("/attendance/teacher/classes"); }
	public static String getAttendancReportStudentUrl() { return userUrl("/attendance/report/student"); }
	/**
	 * The report comes in two views, by time and by person, each with a matching export address
	 * below.
	 */
	public static String getAttendanceReportTeacherUrl() { return userUrl("/attendance/report/teacher/bytime"); }
	public static String getAttendanceReportTeacher2Url() { return userUrl("/attendance/report/teacher/byperson"); }
	/**
	 * Uses the plain address, so the caller must supply its own query.
	 */
	public static String getAttendanceReportTeacherForClassInfoUrl() { return url("/attendance/report/teacher/check"); }
	public static String getAttendanceReportTeacherForStudentInfoUrl() { return userUrl("/attendance/report/teacher/student"); }
	public static String getAttendanceReportExportTeacherByTimeUrl() { return userUrl("/attendance/export/teacher/bytime"); }
	public static String getAttendanceReportExportTeacherByPersonUrl() { return userUrl("/attendance/export/teacher/byperson"); }
	/**
	 * Plain address, matching the report check call above.
	 */
	public static String getAttendanceReportExportTeacherForClassInfoUrl() { return url("/attendance/export/teacher/check"); }
	public static String getAttendanceReportExportTeacherForStudentInfoUrl() { return userUrl("/attendance/export/student"); }

	// ===================== 审批 =====================
	public static String getAuthCenterUrl() { return userUrl("/approval/list"); }
	/**
	 * All four approval addresses carry the user id.
	 */
	public static String getAuthApplicationUrl() { return userUrl("/approval/apply"); }
	public static String getAuthDetailUrl() { return userUrl("/approval/detail"); }
	public static String getAuthAgreeNoUrl() { return userUrl("/approval/decide"); }

	// ===================== 查找好友、班级，申请人的申请 =====================
	public static String getFindUserByIdUrl() { return url("/user/findbyid"); }
	/**
	 * Agreeing to and refusing a friend request both carry the user id.
	 */
	public static String getAddFriendAgreeUrl() { return userUrl("/friend/agree"); }
	public static String getAddFriendRefuseUrl() { return userUrl("/friend/refuse"); }
	/**
	 * Plain address: ActClassSearch sends a GET with the keyword and the search type as its own
	 * query.
	 */
	public static String getSearchClassUrl() { return url("/class/search"); }
	/**
	 * Carries the user id, unlike the find-by-id and class search calls above.
	 */
	public static String getAuthPersonListUrl() { return userUrl("/approval/person/list"); }
}
