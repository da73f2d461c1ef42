/*
 * Part of the backend stand-in (see Backend): friend groups, friends, friend requests, remarks, the phone book.
 * Every user has one default group (must: it can't be deleted; a deleted group's friends go there).
 * A friendship is two records, one in each side's group, both with the request's id (as the
 * app's push of an accepted request builds it); friend requests keep agree "0" waiting, "1" accepted, "2" refused.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import backend.Backend.Rec;
import backend.Backend.Req;

final class ContactApi {

	private final Backend backend;
	/** groups: id, name, userId, must */
	final List<Rec> groups = Collections.synchronizedList(new ArrayList<Rec>());
	/** one side of a friendship: id, ownerId, groupId, friendId, friendName (the owner's remark) */
	final List<Rec> friends = Collections.synchronizedList(new ArrayList<Rec>());
	/** friend requests: id, createTime, fromId, toId, groupId and friendName (the sender's), message, agree */
	final List<Rec> requests = Collections.synchronizedList(new ArrayList<Rec>());

	ContactApi(Backend backend) {
		this.backend = backend;
		backend.route("/group/find", req -> {
			String me = req.userId();
			if (backend.user(me) == null) {
				return Backend.fail(1, "用户不存在");
			}
			mustGroup(me);
			List<Rec> list = new ArrayList<Rec>();
			for (Rec g : groupsOf(me)) {
				List<Rec> users = new ArrayList<Rec>();
				for (Rec f : friendsOf(me)) {
					if (g.str("id").equals(f.str("groupId"))) {
						users.add(imUser(f));
					}
				}
				list.add(new Rec().with("id", g.get("id")).with("name", g.get("name")).with("userId", me)
						.with("must", g.get("must")).with("users", users));
			}
			return Backend.ok(list);
		});
		backend.route("/group/create", req -> {
			String name = req.str("name");
			if (backend.user(req.userId()) == null || name == null || name.trim().isEmpty()) {
				return Backend.fail(1, "组名不能为空");
			}
			mustGroup(req.userId());
			Rec g = newGroup(req.userId(), name, false);
			return Backend.ok(g);
		});
		backend.route("/group/edit", req -> {
			Rec g = groupOf(req.userId(), req.str("id"));
			String name = req.str("name");
			if (g == null || name == null || name.trim().isEmpty()) {
				return Backend.fail(1, g == null ? "分组不存在" : "组名不能为空");
			}
			g.with("name", name);
			return Backend.ok(g);
		});
		backend.route("/group/delete", req -> {
			Rec g = groupOf(req.userId(), req.str("oldId"));
			if (g == null || Boolean.TRUE.equals(g.get("must"))) {
				return Backend.fail(1, g == null ? "分组不存在" : "该分组为默认分组，不可删除");
			}
			String must = mustGroup(req.userId()).str("id");
			for (Rec f : friendsOf(req.userId())) {
				if (g.str("id").equals(f.str("groupId"))) {
					f.with("groupId", must);
				}
			}
			groups.remove(g);
			return Backend.ok();
		});
		backend.route("/friend/add", this::add);
		backend.route("/friend/request/list", req -> {
			String me = req.userId();
			List<Rec> list = new ArrayList<Rec>();
			synchronized (requests) {
				for (Rec r : requests) {
					boolean fromMe = me != null && me.equals(r.str("fromId"));
					if (fromMe || (me != null && me.equals(r.str("toId")))) {
						Rec other = backend.user(r.str(fromMe ? "toId" : "fromId"));
						list.add(new Rec().with("id", r.get("id")).with("createTime", r.get("createTime"))
								.with("friendId", other.get("id")).with("friendName", fromMe ? r.get("friendName") : null)
								.with("fromMe", fromMe).with("groupId", fromMe ? r.get("groupId") : null)
								.with("nickName", other.get("nickName")).with("profileImageUrl", other.get("profileImageUrl"))
								.with("signature", other.get("signature")).with("message", r.get("message"))
								.with("agree", r.get("agree")));
					}
				}
			}
			Collections.reverse(list);
			return Backend.ok(list);
		});
		backend.route("/friend/agree", req -> answer(req, "1"));
		backend.route("/friend/refuse", req -> answer(req, "2"));
		backend.route("/friend/remark", req -> {
			String name = req.str("friendName");
			for (Rec f : friendsOf(req.userId())) {
				if (f.str("id").equals(req.str("id")) && name != null && !name.trim().isEmpty()) {
					f.with("friendName", name);
					return Backend.ok();
				}
			}
			return Backend.fail(1, "好友不存在");
		});
		// a user id, edu number or phone number
		backend.route("/user/findbyid", req -> {
			String key = req.str("friendId");
			Rec user = backend.user(key);
			if (user == null) {
				user = backend.userBy("eduId", key);
			}
			if (user == null) {
				user = backend.userBy("phone", key);
			}
			return user == null ? Backend.fail(1, "该用户不存在") : Backend.ok(shown(user));
		});
		// phones: numbers joined by commas; answers the ones that belong to an account
		backend.route("/user/findbyphones", req -> {
			List<Rec> list = new ArrayList<Rec>();
			String phones = req.str("phones");
			for (String phone : phones == null ? new String[0] : phones.split(",")) {
				Rec user = backend.userBy("phone", phone.trim());
				if (user != null) {
					list.add(new Rec().with("id", user.get("id")).with("eduId", user.get("eduId"))
							.with("phone", user.get("phone")).with("hxid", user.str("id").replace("-", "")));
				}
			}
			return Backend.ok(list);
		});
	}

	/** groupId, friendId, friendName (the sender's remark), message */
	private Rec add(Req req) {
		String me = req.userId();
		String to = req.str("friendId");
		if (backend.user(me) == null || backend.user(to) == null) {
			return Backend.fail(1, "该用户不存在");
		}
		if (me.equals(to)) {
			return Backend.fail(1, "不能添加自己为好友");
		}
		if (friend(me, to) != null) {
			return Backend.fail(1, "对方已经是您的好友");
		}
		Rec group = groupOf(me, req.str("groupId"));
		Rec r = null;
		synchronized (requests) {
			for (Rec old : requests) {
				if (me.equals(old.str("fromId")) && to.equals(old.str("toId")) && "0".equals(old.str("agree"))) {
					r = old;
				}
			}
			if (r == null) {
				r = new Rec().with("id", UUID.randomUUID().toString()).with("fromId", me).with("toId", to).with("agree", "0");
				requests.add(r);
			}
		}
		r.with("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.with("groupId", (group == null ? mustGroup(me) : group).get("id")).with("friendName", req.str("friendName"))
				.with("message", req.str("message"));
		return Backend.ok();
	}

	/** The receiver answers request id: agree "1" makes both friends (the receiver's group and remark when sent). */
	private Rec answer(Req req, String agree) {
		String me = req.userId();
		Rec r = null;
		synchronized (requests) {
			for (Rec one : requests) {
				if (one.str("id").equals(req.str("id")) && one.str("toId").equals(me)) {
					r = one;
				}
			}
		}
		if (r == null || !"0".equals(r.str("agree")) || !r.str("fromId").equals(req.str("friendId"))) {
			return Backend.fail(1, r == null ? "请求不存在" : "该请求已处理");
		}
		r.with("agree", agree);
		if ("1".equals(agree) && friend(me, r.str("fromId")) == null) {
			Rec mine = groupOf(me, req.str("groupId"));
			Rec theirs = groupOf(r.str("fromId"), r.str("groupId"));
			friends.add(new Rec().with("id", r.get("id")).with("ownerId", me)
					.with("groupId", (mine == null ? mustGroup(me) : mine).get("id"))
					.with("friendId", r.get("fromId")).with("friendName", req.str("friendName")));
			friends.add(new Rec().with("id", r.get("id")).with("ownerId", r.get("fromId"))
					.with("groupId", (theirs == null ? mustGroup(r.str("fromId")) : theirs).get("id"))
					.with("friendId", me).with("friendName", r.get("friendName")));
		}
		return Backend.ok();
	}

	/** The user's default group, made on first need. */
	Rec mustGroup(String userId) {
		synchronized (groups) {
			for (Rec g : groups) {
				if (userId.equals(g.str("userId")) && Boolean.TRUE.equals(g.get("must"))) {
					return g;
				}
			}
			return newGroup(userId, "我的好友", true);
		}
	}

	private Rec newGroup(String userId, String name, boolean must) {
		Rec g = new Rec().with("id", UUID.randomUUID().toString()).with("name", name).with("userId", userId).with("must", must);
		groups.add(g);
		return g;
	}

	List<Rec> groupsOf(String userId) {
		List<Rec> list = new ArrayList<Rec>();
		synchronized (groups) {
			for (Rec g : groups) {
				if (g.str("userId").equals(userId)) {
					list.add(g);
				}
			}
		}
		return list;
	}

	private Rec groupOf(String userId, String id) {
		for (Rec g : groupsOf(userId)) {
			if (g.str("id").equals(id)) {
				return g;
			}
		}
		return null;
	}

	List<Rec> friendsOf(String userId) {
		List<Rec> list = new ArrayList<Rec>();
		synchronized (friends) {
			for (Rec f : friends) {
				if (f.str("ownerId").equals(userId)) {
					list.add(f);
				}
			}
		}
		return list;
	}

	/** userId's record of friendId, null when they are not friends */
	Rec friend(String userId, String friendId) {
		for (Rec f : friendsOf(userId)) {
			if (f.str("friendId").equals(friendId)) {
				return f;
			}
		}
		return null;
	}

	/** A friend as the app's IMUser reads it: the record and the friend's profile. */
	private Rec imUser(Rec f) {
		Rec u = backend.user(f.str("friendId"));
		return new Rec().with("id", f.get("id")).with("groupId", f.get("groupId")).with("friendId", f.get("friendId"))
				.with("friendName", f.get("friendName")).with("nickName", u.get("nickName"))
				.with("signature", u.get("signature")).with("profileImageUrl", u.get("profileImageUrl"))
				.with("friendPhone", u.get("phone")).with("friendEduId", u.get("eduId"));
	}

	/** A user as others may see one: everything but the password. */
	private static Rec shown(Rec user) {
		Rec copy = new Rec();
		copy.putAll(user);
		copy.remove("password");
		return copy;
	}
}
