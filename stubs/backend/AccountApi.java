/*
 * Part of the backend stand-in (see Backend): register, log in (account and QQ), complete the profile, find and change the password, log out, version.
 * A user logs in by edu number, phone or e-mail with the password kept under "password" (never sent back);
 * login answers resultCode 4 while the profile (userType, realName) is not completed.
 */
package backend;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import backend.Backend.Rec;
import backend.Backend.Req;

final class AccountApi {

	/** the failure code the app takes for a wrong password (ActModifyPwd) */
	static final int WRONG_PASSWORD = 14;

	private final Backend backend;
	/** /push/getui/bind: user id -> the binding (push_cid, push_alias, device_os) */
	final Map<String, Rec> pushBindings = new ConcurrentHashMap<String, Rec>();
	/** /version/find: the newest version the server holds (inVersion, appAddress's file id) */
	private volatile Rec version;

	AccountApi(Backend backend) {
		this.backend = backend;
		// SMS code (registration, find password, phone binding): the app reads the code from resultMsg
		backend.route("/captchamess/templatesms", req -> {
			String to = req.str("to");
			if (to == null || to.isEmpty()) {
				return Backend.fail(1, "手机号不能为空");
			}
			return Backend.ok().with("resultMsg", backend.sendCode(to));
		});
		backend.route("/register", this::register);
		backend.route("/login", req -> {
			Rec user = byAccount(req.str("username"));
			if (user == null) {
				return Backend.fail(1, "用户不存在");
			}
			if (!String.valueOf(req.str("password")).equals(user.str("password"))) {
				return Backend.fail(WRONG_PASSWORD, "密码错误");
			}
			return loggedIn(user);
		});
		backend.route("/login/qq", this::loginQQ);
		backend.route("/user/complete", req -> {
			Rec user = backend.user(req.str("id"));
			String realName = req.str("realName");
			int userType = req.num("userType", 0);
			if (user == null) {
				return Backend.fail(1, "用户不存在");
			}
			if (realName == null || realName.trim().isEmpty() || userType == 0) {
				return Backend.fail(1, "资料不完整");
			}
			user.with("userType", userType).with("realName", realName).with("gender", req.str("gender"));
			// every account has a nickname: one that has none takes the completed name
			if (user.get("nickName") == null) {
				user.with("nickName", realName);
			}
			return Backend.ok(view(user));
		});
		backend.route("/user/findbyusername", req -> {
			Rec user = byAccount(req.str("username"));
			return user == null ? Backend.fail(1, "用户不存在") : Backend.ok(view(user));
		});
		backend.route("/user/find/password", this::findPassword);
		backend.route("/user/password/modify", req -> {
			Rec user = backend.user(req.userId());
			String newPassword = req.str("newPassword");
			if (user == null) {
				return Backend.fail(1, "用户不存在");
			}
			if (!String.valueOf(req.str("oldPassword")).equals(user.str("password"))) {
				return Backend.fail(WRONG_PASSWORD, "旧密码错误");
			}
			if (newPassword == null || newPassword.isEmpty()) {
				return Backend.fail(1, "新密码不能为空");
			}
			user.with("password", newPassword);
			return Backend.ok();
		});
		backend.route("/logout", req -> {
			Rec user = backend.user(req.userId());
			if (user == null) {
				return Backend.fail(1, "用户不存在");
			}
			user.remove("token");
			return Backend.ok();
		});
		// status 1 binds the device's push alias to the user, 2 unbinds it
		backend.route("/push/getui/bind", req -> {
			String userId = req.userId();
			if (backend.user(userId) == null) {
				return Backend.fail(1, "用户不存在");
			}
			if ("2".equals(req.str("status"))) {
				pushBindings.remove(userId);
			} else {
				pushBindings.put(userId, new Rec().with("push_cid", req.str("push_cid"))
						.with("push_alias", req.str("push_alias")).with("device_os", req.str("device_os")));
			}
			return Backend.ok();
		});
		backend.route("/version/find", req -> {
			Rec v = version;
			if (v == null) {
				return Backend.ok();
			}
			return Backend.ok(new Rec().with("inVersion", v.str("inVersion"))
					.with("appAddress", Backend.fileUrl(req, v.str("file"))));
		});
	}

	/** Puts a new version (its version code and apk) on the server; /version/find then offers it. */
	void addVersion(int inVersion, byte[] apk) {
		version = new Rec().with("inVersion", String.valueOf(inVersion))
				.with("file", backend.keep("application/vnd.android.package-archive", apk));
	}

	private Rec register(Req req) {
		String phone = req.str("phone");
		String password = req.str("password");
		if (phone == null || phone.isEmpty() || password == null || password.isEmpty()) {
			return Backend.fail(1, "手机号和密码不能为空");
		}
		if (backend.userBy("phone", phone) != null) {
			return Backend.fail(1, "该手机号已注册");
		}
		Rec user = backend.newUser().with("phone", phone).with("phoneBind", true).with("password", password);
		return loggedIn(user);
	}

	/** QQ login: the signature the app sends is md5(openId + token + echoString); a new QQ user gets an account. */
	private Rec loginQQ(Req req) throws Exception {
		String openId = req.str("openId");
		String token = req.str("token");
		String echo = req.str("echoString");
		if (openId == null || openId.isEmpty() || echo == null
				|| !md5(openId + token + echo).equals(req.str("signature"))) {
			return Backend.fail(1, "QQ登录验证失败");
		}
		Rec user = backend.userBy("openId", openId);
		if (user == null) {
			user = backend.newUser().with("openId", openId).with("qqBind", true)
					.with("nickName", req.str("nickName")).with("gender", req.str("gender"));
		}
		return loggedIn(user);
	}

	/**
	 * /user/find/password?userId=: with "password" sets the new one; else with "authCode" checks the
	 * e-mail code; else sends a code to the user's e-mail.
	 */
	private Rec findPassword(Req req) {
		Rec user = backend.user(req.userId());
		if (user == null) {
			return Backend.fail(1, "用户不存在");
		}
		String password = req.str("password");
		if (password != null) {
			if (password.isEmpty()) {
				return Backend.fail(1, "密码不能为空");
			}
			user.with("password", password);
			return Backend.ok();
		}
		String email = req.str("email");
		if (email == null || !email.equals(user.str("email"))) {
			return Backend.fail(1, "邮箱不是该用户的邮箱");
		}
		String authCode = req.str("authCode");
		if (authCode == null) {
			backend.sendCode(email);
			return Backend.ok();
		}
		return authCode.equals(backend.outbox.get(email)) ? Backend.ok() : Backend.fail(1, "验证码错误");
	}

	/** The user with this edu number, phone or e-mail. */
	private Rec byAccount(String account) {
		if (account == null || account.isEmpty()) {
			return null;
		}
		Rec user = backend.userBy("eduId", account);
		if (user == null) {
			user = backend.userBy("phone", account);
		}
		return user != null ? user : backend.userBy("email", account);
	}

	/** A fresh token for the user; resultCode 4 while the profile is not completed. */
	private Rec loggedIn(Rec user) {
		user.with("token", UUID.randomUUID().toString());
		Rec answer = Backend.ok(view(user));
		String userType = user.str("userType");
		boolean complete = user.str("realName") != null && !user.str("realName").isEmpty()
				&& userType != null && Double.parseDouble(userType) != 0;
		return complete ? answer : answer.with("resultCode", 4).with("resultMsg", "请完善资料");
	}

	/** 32 lowercase hex digits of the MD5 of s's UTF-8 bytes. */
	private static String md5(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}

	/** The user as the app reads it: everything but the password. */
	static Rec view(Rec user) {
		Rec copy = new Rec();
		copy.putAll(user);
		copy.remove("password");
		return copy;
	}
}
