/*
 * Builds the request parameters for each server call the app makes. Every builder fills a fresh
 * HashMap with the field names the server expects and passes it to getParams. getParams picks the
 * format from the Volley method constant: GET gets a "?key=value&..." query suffix from
 * getParamsFromMap, POST gets a JSON string from mapToJson through GsonUtil, and any other method
 * gets an empty string. The builders keep no fields and share no state, and most print their
 * result to standard output. Because HashMap has no fixed iteration order, keys in the output need
 * not follow the order of the put calls.
 */
package cn.obsabex.volley;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.android.volley.Request;

import cn.obsabex.entity.User;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.Md5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Only static methods and no fields, so no call depends on an earlier one; each builder owns its
 * map for the length of the call.
 */
public class URL {

	/**
	 * The annotation only turns off Android lint's newer-API check for this method and changes
	 * nothing at run time.
	 */
	@SuppressLint("NewApi")
	public static String getParamsFromMap(Map<String, Object> map) {
		// A null or empty map gives "" rather than a lone "?", so a caller can append the result
		// to a base URL either way.
		if (map==null||map.isEmpty()) {
			return "";
		}
		// The buffer is local to this call, so StringBuffer's locking protects nothing here.
		StringBuffer sb = new StringBuffer();
		sb.append("?");
		// Each pair is written as key, '=', value, '&' in HashMap order, so a trailing '&' always
		// remains after the loop. Example: {ownerId=42} builds "?ownerId=42&" and the trim leaves
		// "?ownerId=42". Values are URL-encoded as UTF-8 from their string form, so a space becomes
		// "+" and '&', '+', '@' or non-ASCII text become %XX; a null value is sent as the text null.
		for(Map.Entry<String, Object> entry:map.entrySet()){
			sb.append(entry.getKey());
			sb.append("=");
			try {
				sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&");
		}
		// drop the trailing '&'
		return sb.toString().substring(0,sb.toString().length()-1);
	}
	
	/**
	 * POST counterpart of getParamsFromMap: a null or empty map gives "" rather than "{}", so
	 * callers get an empty body for a call with no fields.
	 */
	public static String mapToJson(Map<String, Object> map) {
		if (map==null||map.isEmpty()) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		// The result is exactly what GsonUtil.ser returns for the whole map; the buffer adds
		// nothing around it.
		sb.append(GsonUtil.ser(map));
		return sb.toString();
	}
	
	/**
	 * GET 拼接查询串，POST 序列化为 JSON
	 */
	public static String getParams(Map<String, Object> map, int method) {
		// Compares against Volley's Request.Method constants, so the int passed must be one of
		// those values.
		if (method==Request.Method.GET) {
			return getParamsFromMap(map);
		}else if (method==Request.Method.POST) {
			return mapToJson(map);
		}
		// Any method other than GET or POST, such as PUT or DELETE, ends here, which callers
		// cannot tell apart from an empty map.
		return "";
	}
	
	
	/**
	 * 注册
	 */
	public static String getRegisterParams(int yourself, String phone, String password, String address){
		// yourself is an int, so it is boxed to Integer and keeps a numeric type in the JSON
		// rather than becoming a string.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("yourself", yourself);
		map.put("phone", phone);
		map.put("password", password);
		map.put("address", address);
		return getParams(map, Request.Method.POST);
	}

	/**
	 * 登录
	 */
	public static String getLoginParams(String username, String password, String type, String system, String device) {
		// All five login fields go into the POST body as JSON, including the password as passed
		// in.
		Map<String, Object> map = new HashMap<String, Object>();
        map.put("username", username);
        map.put("password", password);
        map.put("type", type);
        map.put("system", system);
        map.put("device", device);
		return getParams(map, Request.Method.POST);
    }

	/**
	 * QQ登录
	 */
	public static String getQQLoginParams(String openId, String accessToken, String nickname, String gender, String type,
									   String system, String device) {
		Map<String, Object> map = new HashMap<String, Object>();
        // The accessToken argument is sent under the key "token" and nickname under "nickName".
        map.put("openId", openId);
        map.put("token", accessToken);
        map.put("nickName", nickname);
		map.put("gender", gender);
        map.put("type", type);
        map.put("system", system);
        map.put("device", device);
		// A random UUID with its hyphens removed leaves 32 hexadecimal characters; it is new on
		// every call, so two calls with the same arguments produce different bodies and different
		// signatures.
		String echoString = UUID.randomUUID().toString().replace("-","");
		map.put("echoString", echoString);
		// The signature is Md5Util.getMd5 over openId, accessToken and echoString joined in that
		// order with no separator; the same echoString value is also sent, so both must come from
		// this one call. A null openId or accessToken would be concatenated as the text null.
		map.put("signature", Md5Util.getMd5(openId + accessToken + echoString));
		return getParams(map, Request.Method.POST);
	}
	
	/**
	 * 完善资料
	 */
	public static String getCompleteInfoParams( String uuid, String role, String nickname, String gender){
		// Key names differ from the parameters: uuid goes under "id", role under "userType" and
		// nickname under "realName".
		Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", uuid);
        map.put("userType", role);
		map.put("realName", nickname);
        map.put("gender", gender);
        String url = getParams( map, Request.Method.POST);
        // Like most builders here, prints the built string to standard output before returning it.
        System.out.println(url);
		return url;
	}

	/**
	 * 加载通讯录
	 */
	public static String getGroupParams(String userId) {
		// A GET call, so the result is a query suffix such as "?ownerId=abc" instead of JSON.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ownerId", userId);
		String url = getParams( map, Request.Method.GET);
		System.out.println(url);
		return url;
	}

	/**
	 * 解绑手机
	 */
	public static String getUnBindParams(String type, String phone) {
		// The unbind body carries only the type and the phone number; no session data is added
		// here.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("phone", phone);
		String url = getParams( map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 验证手机
	 */
	public static String getValidatePhoneParams(String type) {
		// The only field sent is type; with any type value the map is non-empty, so the body is
		// never "".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		String url = getParams( map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 绑定QQ
	 */
	public static String getBindQQParams(int type, String openId, String token, String nickName) {
		// type is an int and goes out as a number, while openId, token and nickName go out as
		// strings.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("openId", openId);
		map.put("token", token);
		map.put("nickName", nickName);
		return getParams(map, Request.Method.POST);
	}

	/**
	 * 解绑QQ
	 */
	public static String getUnBindQQParams(int type, String openId, String token) {
		// Same keys as getBindQQParams minus nickName.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("openId", openId);
		map.put("token", token);
		return getParams(map, Request.Method.POST);
	}

	/**
	 * 是否接收消息铃声
	 */
	public static String getSetBellParams(int type, boolean bell) {
		// The boolean is boxed to Boolean; the same pattern of one int type plus one flag repeats
		// in the following settings builders.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("bell", bell);
		String url = getParams( map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 是否接收消息震动提示
	 */
	public static String getSetShakeParams(int type, boolean shake) {
		// Same shape as the bell setting, with the flag sent under "shake".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("shake", shake);
		String url = getParams( map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 是否在聊天详情显示消息发送者真名
	 */
	public static String getSetShowRealNameParams(int type, boolean showRealName) {
		// Same shape as the bell setting, with the flag sent under "showRealName".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("showRealName", showRealName);
		String url = getParams( map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 是否在屏幕上显示不重要联系人
	 */
	public static String getSetRecommendParams(int type, boolean recommend) {
		// Same shape as the bell setting, with the flag sent under "recommend".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("recommend", recommend);
		String url = getParams( map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 是否开启消息验证
	 */
	public static String getSetValidateParams(int type, boolean validate) {
		// Same shape as the bell setting, with the flag sent under "validate".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("validate", validate);
		String url = getParams( map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 勿扰模式
	 */
	public static String getSetDisturbParams(int type, int disturb) {
		// Unlike the boolean settings, disturb is an int and goes out as a number.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("disturb", disturb);
		String url = getParams( map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 意见反馈
	 */
	public static String getSetFeedBackParams(String advice) {
		// The feedback text is serialized as one JSON string value, so quotes or line breaks in it
		// are left for the serializer to handle.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("advice", advice);
		String url = getParams( map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 发布时间轴
	 */
	public static String getAddTimeLineParams(String time, String school, String imageId) {
		// time is the compact yyyyMMdd'T'HHmmss form; imageId is null when no photo was uploaded.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("time", time);
		map.put("school", school);
		map.put("imageId", imageId);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 功能介绍
	 */
	public static String getSetFuncIntroParams(String inVersion) {
		// A GET call, so inVersion is appended to the query.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("inVersion", inVersion);
		String url = getParams( map, Request.Method.GET);
		System.out.println(url);
		return url;
	}

	/**
	 * 注销
	 */
	public static String getLogOffParams() {
		// Passing null makes getParams call mapToJson with null, which returns "", so log-off
		// always sends an empty body.
		String url = getParams( null, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 发送验证码
	 */
	public static String getSendEmailCodeParams(int type, String email) {
		// type goes out as a number and email as a string.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("email", email);
		String url = getParams( map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 验证邮箱验证码
	 */
	public static String getValidateEmailCodeParams(int type, String email, String authCode) {
		// Adds the authCode entered by the user to the same two keys used for sending the code.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("email", email);
		map.put("authCode", authCode);
		String url = getParams( map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 解绑邮箱
	 */
	public static String getUnbindEmailParams(int type, String email) {
		// Same keys as getSendEmailCodeParams; only the endpoint the caller uses differs.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("email", email);
		String url = getParams( map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 找回密码/修改密码 发送验证码
	 */
	public static String getSendCodeParams(String phone) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The phone number is sent under the key "to" in a GET query.
		map.put("to", phone);
		String url = getParams( map, Request.Method.GET);
		System.out.println(url);
		return url;
	}

	/**
	 * 找回密码 根据手机号码或者邮箱查询用户
	 */
	public static String getFindPwdUserParams(String phone) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("username", phone);
		// version is always the literal "1.0.0", whatever app build makes the call.
		map.put("version", "1.0.0");
		String url = getParams( map, Request.Method.GET);
		System.out.println(url);
		return url;
	}


	/**
	 * 根据账号查询好友
	 */
	public static String getFindUserByIdParams(String userId) {
		Map<String, Object> map = new HashMap<String, Object>();
		// userId is sent under "friendId" in the query string.
		map.put("friendId", userId);
		String url = getParams( map, Request.Method.GET);
		System.out.println(url);
		return url;
	}

	/**
	 * 重置密码
	 */
	public static String getResetPwdParams(String password) {
		// Only the new password is sent; any token identifying the reset must travel some other
		// way than this body.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("password", password);
		return getParams(map, Request.Method.POST);
	}

	/**
	 * 修改头像
	 */
	public static String getMyCenterImgParams(String oldProfileImageId, String profileImageId) {
		Map<String, Object> map = new HashMap<String, Object>();
		// type is always 1 here, while the other profile builders take it from the caller.
		map.put("type", 1);
		map.put("oldProfileImageId", oldProfileImageId);
		map.put("profileImageId", profileImageId);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 修改昵称
	 */
	public static String getMyCenterNickNameParams(int type, String oldNickName, String nickName) {
		// Each profile edit sends both the old and the new value, here oldNickName and nickName.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("oldNickName", oldNickName);
		map.put("nickName", nickName);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 修改真实姓名
	 */
	public static String getMyCenterNameParams(int type, String oldRealName, String realName) {
		// Same old/new pattern, for the real name.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("oldRealName", oldRealName);
		map.put("realName", realName);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 修改个性签名
	 */
	public static String getMyCenterSignatureParams(int type, String oldSignature, String signature) {
		// Same old/new pattern; the key "signature" here is the profile text, unrelated to the MD5
		// signature built for QQ login.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("oldSignature", oldSignature);
		map.put("signature", signature);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 修改出生日期
	 */
	public static String getMyCenterBirthdayParams(int type, String oldBirthday, String birthday) {
		// Birthday values are passed through as strings with no date parsing or formatting.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("oldBirthday", oldBirthday);
		map.put("birthday", birthday);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 修改性别
	 */
	public static String getMyCenterGenderParams(int type, String oldGender, String gender) {
		// Same old/new pattern, for gender, also as strings.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("oldGender", oldGender);
		map.put("gender", gender);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 修改密码
	 */
	public static String getModifyPwdParams(String oldPwd, String newPwd) {
		// Maps the short parameter names to the keys "oldPassword" and "newPassword".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("oldPassword", oldPwd);
		map.put("newPassword", newPwd);
		return getParams(map, Request.Method.POST);
	}

	/**
	 * 考勤主页接口
	 */
	public static String getAttendanceMainParams(int user_type, int pageNo, int PageSize) {
		// user_type is sent as "userType" and PageSize as "pageSize"; paging values go unchecked,
		// so zero or negative numbers reach the server as they are.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userType", user_type);
		map.put("pageNo", pageNo);
		map.put("pageSize", PageSize);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 展示班级接口
	 */
	public static String getAttendanceClassParams(String classId, String checkId) {
		// Both ids are strings and go into the JSON body unchanged.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("classId", classId);
		map.put("checkId", checkId);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 教师补签接口
	 */
	public static String getAttendanceTeacherSignParams(String studentId, String checkId, String isSign) {
		// isSign is a String, not a boolean, so it is sent as a JSON string.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("studentId", studentId);
		map.put("checkId", checkId);
		map.put("isSign", isSign);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}


	/**
	 * 教师考勤统计
	 */
	public static String getAttendanceReportTeacherParams(String classId, String startTime, String endTime) {
		// Start and end times are passed through as strings; nothing here checks that start comes
		// before end.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("classId", classId);
		map.put("startTime", startTime);
		map.put("endTime", endTime);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 教师考勤统计 按班级信息统计
	 */
	public static String getAttendanceReportTeacherForClassInfoParams(String checkId) {
		// A GET call, so checkId ends up in the query string.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("checkId", checkId);
		String url = getParams(map, Request.Method.GET);
		System.out.println(url);
		return url;
	}

	/**
	 * 教师考勤统计 按学生信息统计
	 */
	public static String getAttendanceReportTeacherForStudentInfoParams(String classId, String startTime, String endTime, String studentId) {
		// Same time range as the class report plus the studentId to narrow it.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("classId", classId);
		map.put("startTime", startTime);
		map.put("endTime", endTime);
		map.put("studentId", studentId);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}


	/**
	 * 学生考勤统计 按教师信息统计
	 */
	public static String getAttendanceReportStudentForInfoParams(String startTime, String endTime, String teacherId) {
		// Student-side report keyed by teacherId instead of classId.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("startTime", startTime);
		map.put("endTime", endTime);
		map.put("teacherId", teacherId);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 导出指定时间班级考勤信息
	 */
	public static String getAttendanceReportExportTeacherTabParams(String classId, String startTime, String endTime, String email) {
		// Same fields as the teacher report with an email address added for the export.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("classId", classId);
		map.put("startTime", startTime);
		map.put("endTime", endTime);
		map.put("email", email);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 导出班级统计考勤信息 by 教师
	 */
	public static String getAttendanceReportExportTeacherForClassInfoParams(String checkId, String email) {
		// A GET call, so the email address is appended to the query, its '@' or '+' encoded.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("checkId", checkId);
		map.put("email", email);
		String url = getParams(map, Request.Method.GET);
		System.out.println(url);
		return url;
	}

	/**
	 * 导出考勤信息 by 教师（按学生）
	 */
	public static String getAttendanceReportExportTeacherForStudentInfoParams(String classId, String startTime, String endTime, String studentId, String email) {
		// The per-student report fields plus the email to export to.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("classId", classId);
		map.put("startTime", startTime);
		map.put("endTime", endTime);
		map.put("studentId", studentId);
		map.put("email", email);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 导出学生考勤信息 by 学生（按教师）
	 */
	public static String getAttendanceReportExportStudentForInfoParams(String startTime, String endTime, String teacherId, String email) {
		// The student-side report fields plus the email to export to.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("startTime", startTime);
		map.put("endTime", endTime);
		map.put("teacherId", teacherId);
		map.put("email", email);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 教师点名接口
	 */
	public static String getAttendanceTeacherRollCallParams(String classId, double teacherLongitude, double teacherLatitude) {
		// Coordinates are doubles here and are boxed to Double, so they go out as JSON numbers.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("classId", classId);
		map.put("teacherLongitude", teacherLongitude);
		map.put("teacherLatitude", teacherLatitude);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 学生签到接口
	 */
	public static String getAttendanceStudentSignParams(String checkId, double longitude, double latitude,
														double teacherLongitude, double teacherLatitude) {
		// Sends the student's own position together with the teacher's position for the same
		// check.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("checkId", checkId);
		map.put("longitude", longitude);
		map.put("latitude", latitude);
		map.put("teacherLongitude", teacherLongitude);
		map.put("teacherLatitude", teacherLatitude);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 *上报位置信息
	 */
	public static String getUpLocationParams(int user_type, String longitude, String latitude) {
		// Unlike the roll-call and sign-in builders, longitude and latitude arrive here as Strings
		// and are sent as such.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userType", user_type);
		map.put("longitude", longitude);
		map.put("latitude", latitude);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 发现查找
	 */
	public static String getFindnearParams(int user_type, String lng, String lat, String distance) {
		// A GET call; lng, lat and distance are strings appended to the query under the keys
		// "longitude", "latitude" and "distance".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userType", user_type);
		map.put("longitude", lng);
		map.put("latitude", lat);
		map.put("distance", distance);
		String url = getParams(map, Request.Method.GET);
		System.out.println(url);
		return url;
	}

	/**
	 * 权限中心
	 */
	public static String getAuthCenterParams(int page, int size) {
		// page and size are sent as "pageNo" and "pageSize" with no range check.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pageNo", page);
		map.put("pageSize", size);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 创建分组
	 */
	public static String getCreateGroupParams(String name) {
		// The group name is the only field sent.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 申请地址列表
	 */
	public static String getAuthAppliAddrParams(String search_applicant, String search_approver, int type, int page, int size) {
		// The parameters map to different keys: search_applicant to "sendId", search_approver to
		// "receiveId" and type to "flag".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sendId", search_applicant);
		map.put("receiveId", search_approver);
		map.put("flag", type);
		map.put("pageNo", page);
		map.put("pageSize", size);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 撤回申请
	 */
	public static String getAuthApproIsCancelParams(String typeIsCancel, String id) {
		// typeIsCancel is sent as "isRecall" and id as "processId".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("isRecall", typeIsCancel);
		map.put("processId", id);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 同意或拒绝申请
	 */
	public static String getAuthAgreeNoParams(String typeAgree, String reason, String id, String useId) {
		// reason goes under "suggestion" and useId under "receiveId" next to the processId being
		// decided.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("isAgree", typeAgree);
		map.put("suggestion", reason);
		map.put("processId", id);
		map.put("receiveId", useId);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 审批详情
	 */
	public static String getAuthDetailParams( String id) {
		// A GET call keyed only by processId.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("processId", id);
		String url = getParams( map, Request.Method.GET);
		System.out.println(url);
		return url;
	}

	/**
	 * 申请
	 */
	public static String getAuthApplicationParams(String id, String desc, String approveUserIds,
												  String startTime, String endTime, Short addrType, String imageIds) {
		// addrType is a boxed Short, so a null argument puts a null value in the map under "type".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", id);//申请人id
		map.put("description", desc);//申请事由
		map.put("approveUserIds", approveUserIds);//审批人id
		map.put("startTime", startTime);//开始时间
		map.put("endTime", endTime);//结束时间
		map.put("type", addrType);//申请类型
		map.put("fileIds", imageIds);//文件id集合
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 修改通讯录分组
	 */
	public static String getEditGroupParams(String id, String groupName) {
		// The group keeps its id and gets the new name under "name".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("name", groupName);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 删除通讯录分组
	 */
	public static String getDeleteGroupParams(String id) {
		// The group id is sent under the key "oldId".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("oldId", id);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}


	/**
	 * 查找用户
	 */
	public static String getFindByPhonesParams(String phones) {
		// phones is a single string; any splitting into several numbers is left to how the caller
		// formats it.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phones", phones);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 改变联系人分组
	 */
	public static String getMoveFriendsParams(String friendId, String oldGroupId, String newGroupId) {
		// friendId goes under the plural key "userIds", alongside the source group "oldId" and
		// target group "newId".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userIds", friendId);
		map.put("oldId", oldGroupId);
		map.put("newId", newGroupId);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 添加联系人
	 */
	public static String getAddFriendParams(String group_id, String friendId, String defaultFriendRemark, String verifyMsg) {
		// defaultFriendRemark is sent as "friendName" and verifyMsg as "message".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("groupId", group_id);
		map.put("friendId", friendId);
		map.put("friendName", defaultFriendRemark);
		map.put("message", verifyMsg);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}


	/**
	 * 创建班级
	 */
	public static String createClassParams(String className, String classReason, String classUuid,
										   String school_id, String uuid) {
		// The key "declaretion" is used exactly as spelled here and again in getUpdateClassParams,
		// and classUuid is sent as "classImage".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("className", className);
		map.put("declaretion", classReason);
		map.put("classImage", classUuid);
		map.put("schoolId", school_id);
		map.put("schoolUuid", uuid);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 查询学校接口
	 */
	public static String getSchoolParams(String userId, String schoolName) {
		// A GET call, so schoolName is appended to the query.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("schoolName", schoolName);
		String url = getParams(map, Request.Method.GET);
		System.out.println(url);
		return url;
	}

	/**
	 * 创建学校接口
	 */
	public static String createSchoolParams(String schoolName, String schoolAddress) {
		// The school name goes under "name" and its address under "address".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", schoolName);
		map.put("address", schoolAddress);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 修改班级对外显示名称
	 */
	public static String updateShowNameParams(String uuidClass, String showName) {
		// uuidClass is sent as "classUuid".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("classUuid", uuidClass);
		map.put("showName", showName);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 班级信息接口
	 */
	public static String getClassInfoParams(String userId, String uuidClass) {
		// A GET call carrying both the user id and the class uuid in the query.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("classUuid", uuidClass);
		String url = getParams(map, Request.Method.GET);
		System.out.println(url);
		return url;
	}

	/**
	 * 班级人员列表接口
	 */
	public static String getClassUserParams(String userId, String uuidClass, int role, int page) {
		// pageSize is always Integer.MAX_VALUE, so the query carries "pageSize=2147483647" and a
		// single page asks for every member, while page still goes as "pageNo".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("classUuid", uuidClass);
		map.put("role", role);
		map.put("pageNo", page);
		map.put("pageSize", Integer.MAX_VALUE);
		String url = getParams(map, Request.Method.GET);
		System.out.println(url);
		return url;
	}

	/**
	 * 修改班级信息接口
	 */
	public static String getUpdateClassParams(String uuidClass, String className, String classReason,
											  String school_id, String finishTime, int classType) {
		// school_id is sent as "schoolUuid", finishTime as "graduationTime" and classType as
		// "role".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("classUuid", uuidClass);
		map.put("className", className);
		map.put("declaretion", classReason);
		map.put("schoolUuid", school_id);
		map.put("graduationTime", finishTime);
		map.put("role", classType);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 修改班级图标接口
	 */
	public static String getUpdateClassImageParams(String uuidClass, String uuidImage) {
		// The image uuid is sent under "accessoryUuid".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("classUuid", uuidClass);
		map.put("accessoryUuid", uuidImage);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 绑定推送信息
	 */
	public static String getPushBindParams(String uuid, String push_cid, String push_alias, String status) {
		// device_os is always the fixed string "1" rather than a caller value; the push ids go out
		// in a GET query.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", uuid);
		map.put("push_cid", push_cid);
		map.put("push_alias", push_alias);
		map.put("device_os", "1");
		map.put("status", status);
		String url = getParams(map, Request.Method.GET);
		System.out.println(url);
		return url;
	}


	/**
	 * 拒绝好友添加接口
	 */
	public static String getAddFriendRefuseParams(String idOwner, String idFriend) {
		// idOwner goes under "id" and idFriend under "friendId".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", idOwner);
		map.put("friendId", idFriend);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 同意好友添加接口，分组和备注为空时不传
	 */
	public static String getAddFriendAgreeParams(String idOwner, String idFriend, String group_id, String defaultFriendRemark) {
		// id and friendId are always present, so the map is never empty and the body is never "".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", idOwner);
		map.put("friendId", idFriend);
		// TextUtils.isEmpty is true for both null and "", so either one leaves the "groupId" key
		// out entirely instead of sending an empty value.
		if(!TextUtils.isEmpty(group_id)){
			map.put("groupId", group_id);
		}
		// The same rule applies to the remark: a null or empty remark omits "friendName".
		if(!TextUtils.isEmpty(defaultFriendRemark)){
			map.put("friendName", defaultFriendRemark);
		}
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 删除好友添加接口
	 */
	public static String getAddFriendDeleteParams(String idOwner, String idFriend) {
		// Same two keys as the refuse builder; only the endpoint differs.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", idOwner);
		map.put("friendId", idFriend);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 搜索班级接口
	 */
	public static String getSearchClassParams(String kw, int type) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The keyword goes in as typed; getParamsFromMap percent-encodes it like every GET value.
		map.put("schoolName", kw);
		map.put("type", type);
		String url = getParams(map, Request.Method.GET);
		System.out.println(url);
		return url;
	}

	/**
	 * 加入班级申请接口
	 */
	public static String getJoinClassRequestParams(String cName, String id, String uuid, String sName,
												   String schoolId, String uuidClass, int type, String image) {
		// className is taken from cName and classId from id, while uuidClass is sent as
		// "classUuid".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("className", cName);
		map.put("classId", id);
		map.put("userUuid", uuid);
		map.put("schoolName", sName);
		map.put("schoolId", schoolId);
		map.put("classUuid", uuidClass);
		map.put("msgType", type);
		// joinStatus is always 0 for a join request, whatever the caller passes.
		map.put("joinStatus", 0);
		map.put("path", image);
		// The sender's name comes from the login user held by App, so this builder depends on that
		// shared app state, unlike the others.
		User loginUser = App.getInstance().getLoginUser();
		if(loginUser!=null){
			map.put("name", loginUser.getNickName());
		}else {
			// With no logged-in user the "name" key is still sent as an empty string, so the body
			// keeps the same set of keys either way.
			map.put("name", "");
		}
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 邀请入班接口
	 */
	public static String getInviteClassRequestParams(String uuidUser, String uuidClass) {
		// Only the class uuid and the invited user's uuid are sent.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("classUuid", uuidClass);
		map.put("userUuid", uuidUser);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 修改班级成员角色接口
	 */
	public static String getChangeRoleParams(int type,int role,String uuidClass, String uuidUser) {
		// The type argument is sent under "role" and the role argument under "userRole".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("role", type);
		map.put("userRole", role);
		map.put("classUuid", uuidClass);
		map.put("userUuid", uuidUser);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 退出班级申请接口
	 */
	public static String getExitClassRequestParams(String uuidClass, String name, String id, String schoolId,
												   String schoolName, int msgType, String image, int role) {
		// outStatus is always 0 for an exit request, and the class is identified by both classUuid
		// and classId.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("className", name);
		map.put("classId", id);
		map.put("schoolId", schoolId);
		map.put("schoolName", schoolName);
		map.put("msgType", msgType);
		map.put("path", image);
		map.put("role", role);
		map.put("classUuid", uuidClass);
		map.put("outStatus", 0);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 管理员退出或移除接口
	 */
	public static String getCancelManagerParams(String uuidClass, int role, String userUuid, String userName) {
		// Only role, classUuid and userUuid go into the body.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("role", role);
		map.put("classUuid", uuidClass);
		map.put("userUuid", userUuid);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 更改消息提醒设置
	 */
	public static String getMessageRemindParams(String uuidClass, int type_value) {
		// type_value is sent under the key "clazzmesconf".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clazzmesconf", type_value);
		map.put("classUuid", uuidClass);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 判断班级状态
	 */
	public static String getClassStatusParams(String uuidClass, String user_id) {
		// A GET call keyed by userId and classUuid.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", user_id);
		map.put("classUuid", uuidClass);
		String url = getParams(map, Request.Method.GET);
		System.out.println(url);
		return url;
	}

	/**
	 * 设置好友备注
	 */
	public static String getRemarkParams(String user_id, String friendName) {
		// user_id is sent under "id" together with the remark in "friendName".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", user_id);
		map.put("friendName", friendName);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 查询学校班级列表
	 */
	public static String getSchoolClassListParams(String school_name, int page, int size) {
		// A GET call, so school_name is appended to the query, with page and size as "pageNo"
		// and "pageSize".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("schoolName", school_name);
		map.put("pageNo", page);
		map.put("pageSize", size);
		String url = getParams(map, Request.Method.GET);
		System.out.println(url);
		return url;
	}

	/**
	 * 加入班级
	 */
	public static String getJoinClassParams(String classId, String school_id, String school_name, String school_code,
											String class_name, String user_id, String image, int type, int status, String history_uuid) {
		// classId is sent as "classUuid" while school_code is sent as "classId"; the join status
		// and history uuid come from the caller.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("classUuid", classId);
		map.put("schoolId", school_id);
		map.put("schoolName", school_name);
		map.put("classId", school_code);
		map.put("className", class_name);
		map.put("userUuid", user_id);
		map.put("path", image);
		map.put("msgType", type);
		map.put("joinStatus", status);
		map.put("historyUuid", history_uuid);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 删除班级成员
	 */
	public static String getDeletePersonParams(String classId, int type, String school_id, String school_name, String school_code,
											   String class_name, String user_id, String image, int status, String history_uuid) {
		// Same field set as getJoinClassParams except that type goes under "role", status under
		// "outStatus" and no msgType is sent.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("classUuid", classId);
		map.put("role", type);
		map.put("schoolId", school_id);
		map.put("schoolName", school_name);
		map.put("classId", school_code);
		map.put("className", class_name);
		map.put("userUuid", user_id);
		map.put("path", image);
		map.put("outStatus", status);
		map.put("historyUuid", history_uuid);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}

	/**
	 * 获取新版本
	 */
	public static String getNewVersionParams() {
		// All three values are fixed strings, so the query built here is the same on every call.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("appType", "1");
		map.put("appDevice", "1");
		map.put("appId", "jiaoyuhao");
		String url = getParams(map, Request.Method.GET);
		System.out.println(url);
		return url;
	}

	/**
	 * 退出班级，role 固定传 3
	 */
	public static String getExitClassParams(String classId, int type, String school_id, String school_name, String school_code,
											   String class_name, String user_id, String image, int status, String history_uuid,int msg_type) {
		// Same fields as getDeletePersonParams plus "msgType", which is taken from the final
		// msg_type parameter.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("classUuid", classId);
		map.put("role", 3);
		map.put("schoolId", school_id);
		map.put("schoolName", school_name);
		map.put("classId", school_code);
		map.put("className", class_name);
		map.put("userUuid", user_id);
		map.put("path", image);
		map.put("outStatus", status);
		map.put("msgType", msg_type);
		map.put("historyUuid", history_uuid);
		String url = getParams(map, Request.Method.POST);
		System.out.println(url);
		return url;
	}
}
