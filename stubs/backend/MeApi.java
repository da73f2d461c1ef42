/*
 * Part of the backend stand-in (see Backend): the user's own profile, phone, e-mail and QQ binding, settings, feedback, function intro, time line.
 * /user/bind and /user/unbind take type 1 phone (the SMS code is checked by the app), 2 e-mail (without
 * authCode: a code goes to the address; with it: the code is checked and the change made), 3 QQ.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import backend.Backend.Rec;
import backend.Backend.Req;

public final class MeApi {

	/** /user/update: the user's key changed by each type */
	private static final String[] PROFILE = { null, "profileImageId", "realName", "birthday", "nickName", "gender", "signature" };
	/** /user/setting: the user's key changed by each type (4 is a number, the others flags) */
	private static final String[] SETTING = { null, "showRealName", "recommend", "validate", "disturb", "bell", "shake" };

	private final Backend backend;
	/** what users sent through /feedback */
	public final List<Rec> feedback = new ArrayList<Rec>();
	/** version code -> what that version brings */
	private final Map<String, String> intros = new ConcurrentHashMap<String, String>();
	/** users whose phone /user/validate has checked, until their /user/bind/change */
	private final Set<String> validated = ConcurrentHashMap.newKeySet();
	/** user id -> the time-line entries the user sent, in the order sent */
	public final Map<String, List<Rec>> timeLines = new ConcurrentHashMap<String, List<Rec>>();

	MeApi(Backend backend) {
		this.backend = backend;
		backend.route("/user/update", req -> {
			Rec user = backend.user(req.userId());
			int type = req.num("type", 0);
			if (user == null || type < 1 || type >= PROFILE.length) {
				return Backend.fail(1, user == null ? "用户不存在" : "类型错误");
			}
			String value = req.str(PROFILE[type]);
			if (type == 1) {
				if (value == null || !backend.files.containsKey(value)) {
					return Backend.fail(1, "头像文件不存在");
				}
				user.with("profileImageUrl", Backend.fileUrl(req, value));
			}
			user.with(PROFILE[type], value);
			return Backend.ok();
		});
		backend.route("/user/setting", req -> {
			Rec user = backend.user(req.userId());
			int type = req.num("type", 0);
			if (user == null || type < 1 || type >= SETTING.length) {
				return Backend.fail(1, user == null ? "用户不存在" : "类型错误");
			}
			user.with(SETTING[type], type == 4 ? (Object) req.num("disturb", 0) : (Object) Boolean.valueOf(req.str(SETTING[type])));
			return Backend.ok();
		});
		backend.route("/feedback", req -> {
			String advice = req.str("advice");
			if (backend.user(req.userId()) == null || advice == null || advice.trim().isEmpty()) {
				return Backend.fail(1, "反馈内容为空");
			}
			synchronized (feedback) {
				feedback.add(new Rec().with("userId", req.userId()).with("advice", advice));
			}
			return Backend.ok();
		});
		backend.route("/version/intro", req -> {
			String intro = intros.get(String.valueOf(req.str("inVersion")));
			return intro == null ? Backend.ok() : Backend.ok(new Rec().with("funcIntro", intro));
		});
		backend.route("/user/bind", req -> bind(req, false));
		backend.route("/user/bind/change", req -> bind(req, true));
		backend.route("/user/unbind", this::unbind);
		backend.route("/user/validate", req -> {
			Rec user = backend.user(req.userId());
			if (user == null || req.num("type", 0) != 1 || !Boolean.TRUE.equals(user.get("phoneBind"))) {
				return Backend.fail(1, "未绑定手机");
			}
			validated.add(user.str("id"));
			return Backend.ok();
		});
		backend.route("/timeline/add", req -> {
			Rec user = backend.user(req.userId());
			String time = req.str("time");
			String imageId = req.str("imageId");
			if (user == null || time == null || !time.matches("\\d{8}T\\d{6}")) {
				return Backend.fail(1, user == null ? "用户不存在" : "日期错误");
			}
			if (imageId != null && !backend.files.containsKey(imageId)) {
				return Backend.fail(1, "图片文件不存在");
			}
			List<Rec> list = timeLines.computeIfAbsent(user.str("id"), k -> new ArrayList<Rec>());
			synchronized (list) {
				list.add(new Rec().with("time", time).with("school", req.str("school")).with("content", req.str("content"))
						.with("imageUrl", imageId == null ? null : Backend.fileUrl(req, imageId)));
			}
			return Backend.ok();
		});
		backend.route("/timeline/list", req -> {
			Rec user = backend.user(req.userId());
			String year = req.str("year");
			if (user == null || year == null) {
				return Backend.fail(1, user == null ? "用户不存在" : "年份错误");
			}
			List<Rec> found = new ArrayList<Rec>();
			List<Rec> list = timeLines.getOrDefault(user.str("id"), new ArrayList<Rec>());
			synchronized (list) {
				for (int i = list.size() - 1; i >= 0; i--) {
					if (list.get(i).str("time").startsWith(year)) {
						found.add(list.get(i));
					}
				}
			}
			// newest date first; among equal dates the later sent first (the sort is stable)
			found.sort((a, b) -> b.str("time").compareTo(a.str("time")));
			return Backend.ok(found);
		});
	}

	/** Sets what a version brings, as /version/intro answers it for inVersion (the version code). */
	public void setFuncIntro(String inVersion, String funcIntro) {
		intros.put(inVersion, funcIntro);
	}

	private Rec bind(Req req, boolean change) {
		Rec user = backend.user(req.userId());
		if (user == null) {
			return Backend.fail(1, "用户不存在");
		}
		switch (req.num("type", 0)) {
		case 1:
			String phone = req.str("phone");
			if (change && !validated.remove(user.str("id"))) {
				return Backend.fail(1, "请先验证手机");
			}
			if (phone == null || phone.isEmpty() || taken("phone", phone, user)) {
				return Backend.fail(1, "该手机号已被绑定");
			}
			user.with("phone", phone).with("phoneBind", true);
			return Backend.ok();
		case 2:
			String email = req.str("email");
			if (email == null || email.isEmpty() || taken("email", email, user)) {
				return Backend.fail(1, "该邮箱已被绑定");
			}
			if (req.str("authCode") == null) {
				backend.sendCode(email);
				return Backend.ok();
			}
			if (!req.str("authCode").equals(backend.outbox.get(email))) {
				return Backend.fail(1, "验证码错误");
			}
			user.with("email", email).with("emailBind", true);
			return Backend.ok();
		case 3:
			String openId = req.str("openId");
			if (openId == null || openId.isEmpty() || taken("openId", openId, user)) {
				return Backend.fail(1, "该QQ已绑定其他账号");
			}
			user.with("openId", openId).with("qqBind", true);
			return Backend.ok();
		default:
			return Backend.fail(1, "类型错误");
		}
	}

	private Rec unbind(Req req) {
		Rec user = backend.user(req.userId());
		if (user == null) {
			return Backend.fail(1, "用户不存在");
		}
		switch (req.num("type", 0)) {
		case 1:
			if (!Boolean.TRUE.equals(user.get("phoneBind")) || !String.valueOf(user.str("phone")).equals(req.str("phone"))) {
				return Backend.fail(1, "未绑定该手机号");
			}
			user.with("phone", null).with("phoneBind", false);
			return Backend.ok();
		case 2:
			String email = req.str("email");
			if (!Boolean.TRUE.equals(user.get("emailBind")) || !String.valueOf(user.str("email")).equals(email)) {
				return Backend.fail(1, "未绑定该邮箱");
			}
			if (req.str("authCode") == null) {
				backend.sendCode(email);
				return Backend.ok();
			}
			if (!req.str("authCode").equals(backend.outbox.get(email))) {
				return Backend.fail(1, "验证码错误");
			}
			user.with("email", null).with("emailBind", false);
			return Backend.ok();
		case 3:
			if (!Boolean.TRUE.equals(user.get("qqBind")) || !String.valueOf(user.str("openId")).equals(req.str("openId"))) {
				return Backend.fail(1, "未绑定该QQ");
			}
			user.with("openId", null).with("qqBind", false);
			return Backend.ok();
		default:
			return Backend.fail(1, "类型错误");
		}
	}

	/** whether another user holds value under key */
	private boolean taken(String key, String value, Rec user) {
		Rec holder = backend.userBy(key, value);
		return holder != null && holder != user;
	}
}
