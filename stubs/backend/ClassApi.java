/*
 * Part of the backend stand-in (see Backend): schools, classes, members, join, invite and exit requests, managers.
 * A class is a Rec under its uuid with a "members" list of Recs (userId, role 1 member / 2 manager / 3 head
 * teacher, showName, clazzmesconf). Requests and notices are PushClassMsg-shaped Recs, each kept for one
 * receiver ("to"); the receivers of one request share its historyUuid.
 */
package backend;

import static backend.Backend.fail;
import static backend.Backend.ok;

import backend.Backend.Rec;
import backend.Backend.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class ClassApi {

	private final Backend backend;
	/** schools by id: id, schoolId (number), name, address */
	final Map<String, Rec> schools = Collections.synchronizedMap(new LinkedHashMap<String, Rec>());
	/** classes by uuid */
	final Map<String, Rec> classes = Collections.synchronizedMap(new LinkedHashMap<String, Rec>());
	/** class requests and notices, oldest first */
	final List<Rec> messages = Collections.synchronizedList(new ArrayList<Rec>());

	ClassApi(Backend backend) {
		this.backend = backend;
		backend.route("/school/find", this::findSchools);
		backend.route("/school/create", this::createSchool);
		backend.route("/class/create", this::create);
		backend.route("/class/list", req -> Backend.page(classesOf(req), req.num("pageNo", 1), req.num("pageSize", 10)));
		backend.route("/class/search", this::search);
		backend.route("/class/status", this::status);
		backend.route("/class/info", this::info);
		backend.route("/class/user/list", this::users);
		backend.route("/class/update", this::update);
		backend.route("/class/update/image", this::updateImage);
		backend.route("/class/update/showname", this::showName);
		backend.route("/class/message/remind", this::remind);
		backend.route("/class/join/request", this::joinRequest);
		backend.route("/class/invite", this::invite);
		backend.route("/class/join", this::join);
		backend.route("/class/exit/request", this::exitRequest);
		backend.route("/class/exit", this::exit);
		backend.route("/class/request/list", this::requests);
		backend.route("/class/user/delete", this::delete);
		backend.route("/class/user/role", this::changeRole);
		backend.route("/class/manager/cancel", this::cancelManager);
	}

	// ===================== lookups (also read by other parts) =====================

	/** The class with this uuid, or null. */
	Rec classOf(String uuid) {
		return uuid == null ? null : classes.get(uuid);
	}

	/** The members of a class (userId, role, showName, clazzmesconf); empty when there is no such class. */
	@SuppressWarnings("unchecked")
	List<Rec> membersOf(String uuid) {
		Rec c = classOf(uuid);
		return c == null ? new ArrayList<Rec>() : (List<Rec>) c.get("members");
	}

	/** The member record of user in the class, or null. */
	Rec member(String classUuid, String userId) {
		for (Rec m : membersOf(classUuid)) {
			if (m.str("userId").equals(userId)) {
				return m;
			}
		}
		return null;
	}

	private int roleOf(String classUuid, String userId) {
		Rec m = member(classUuid, userId);
		return m == null ? 0 : (Integer) m.get("role");
	}

	// ===================== schools =====================

	private synchronized Object findSchools(Req req) {
		String kw = words(req.str("keywords"));
		List<Rec> list = new ArrayList<Rec>();
		for (Rec s : schools.values()) {
			if (s.str("name").contains(kw)) {
				list.add(s);
			}
		}
		return ok(list);
	}

	private synchronized Object createSchool(Req req) {
		String name = req.str("name");
		String address = req.str("address");
		if (empty(name) || empty(address)) {
			return fail(1, "学校名称和地址不能为空");
		}
		for (Rec s : schools.values()) {
			if (s.str("name").equals(name)) {
				return fail(1, "学校已存在");
			}
		}
		Rec school = new Rec().with("id", UUID.randomUUID().toString())
				.with("schoolId", String.valueOf(1001 + schools.size())).with("name", name).with("address", address);
		schools.put(school.str("id"), school);
		return ok(school);
	}

	// ===================== classes =====================

	private synchronized Object create(Req req) {
		Rec school = schools.get(String.valueOf(req.str("schoolUuid")));
		if (backend.user(req.userId()) == null) {
			return fail(1, "用户不存在");
		}
		if (empty(req.str("className"))) {
			return fail(1, "班级名称不能为空");
		}
		if (school == null) {
			return fail(1, "学校不存在");
		}
		Rec c = new Rec().with("classUuid", UUID.randomUUID().toString())
				.with("classId", nextClassId(school.str("id"))).with("className", req.str("className"))
				.with("declaretion", req.str("declaretion")).with("schoolUuid", school.str("id"))
				.with("graduationTime", null).with("path", imageUrl(req, req.str("classImage")))
				.with("members", new ArrayList<Rec>());
		classes.put(c.str("classUuid"), c);
		addMember(c, req.userId(), 3);
		return ok(answer(c, req.userId()));
	}

	/** A class number new to the school: one past the highest its classes hold. */
	private String nextClassId(String schoolUuid) {
		int highest = 0;
		for (Rec c : classes.values()) {
			if (schoolUuid.equals(c.str("schoolUuid"))) {
				highest = Math.max(highest, Integer.parseInt(c.str("classId")));
			}
		}
		return String.format("%02d", highest + 1);
	}

	/** The caller's classes, in the order they were made. */
	private synchronized List<Rec> classesOf(Req req) {
		List<Rec> list = new ArrayList<Rec>();
		for (Rec c : classes.values()) {
			if (member(c.str("classUuid"), req.userId()) != null) {
				list.add(answer(c, req.userId()));
			}
		}
		return list;
	}

	/** type 1: by class number (school number + class number), otherwise by a part of the name. */
	private synchronized Object search(Req req) {
		String kw = words(req.str("schoolName"));
		List<Rec> list = new ArrayList<Rec>();
		for (Rec c : classes.values()) {
			Rec school = schools.get(c.str("schoolUuid"));
			boolean found = req.num("type", 2) == 1 ? kw.equals(school.str("schoolId") + c.str("classId"))
					: !kw.isEmpty() && c.str("className").contains(kw);
			if (found) {
				list.add(answer(c, req.userId()));
			}
		}
		return ok(list);
	}

	/** 0: a member, 1: not a member, 2: no such class. */
	private synchronized Object status(Req req) {
		String uuid = req.str("classUuid");
		if (classOf(uuid) == null) {
			return fail(2, "班级不存在");
		}
		return member(uuid, req.userId()) != null ? ok() : fail(1, "不在班级中");
	}

	private synchronized Object info(Req req) {
		Rec c = classOf(req.str("classUuid"));
		return c == null ? fail(2, "班级不存在") : ok(answer(c, req.userId()));
	}

	/** The members of a class; role 0 gives all, another role only the members holding it. */
	private synchronized Object users(Req req) {
		String uuid = req.str("classUuid");
		if (classOf(uuid) == null) {
			return fail(2, "班级不存在");
		}
		int role = req.num("role", 0);
		List<Rec> list = new ArrayList<Rec>();
		for (Rec m : membersOf(uuid)) {
			if (role == 0 || role == (Integer) m.get("role")) {
				Rec u = backend.user(m.str("userId"));
				list.add(new Rec().with("userUuid", m.str("userId")).with("classUuid", uuid)
						.with("name", m.str("showName")).with("path", u == null ? null : u.str("profileImageUrl"))
						.with("role", m.get("role")));
			}
		}
		return Backend.page(list, req.num("pageNo", 1), req.num("pageSize", 10));
	}

	private synchronized Object update(Req req) {
		Rec c = classOf(req.str("classUuid"));
		if (c == null) {
			return fail(2, "班级不存在");
		}
		if (roleOf(c.str("classUuid"), req.userId()) < 2) {
			return fail(1, "您没有权限");
		}
		if (empty(req.str("className"))) {
			return fail(1, "班级名称不能为空");
		}
		if (!schools.containsKey(String.valueOf(req.str("schoolUuid")))) {
			return fail(1, "学校不存在");
		}
		if (!req.str("schoolUuid").equals(c.str("schoolUuid"))) {
			c.with("classId", nextClassId(req.str("schoolUuid")));
		}
		c.with("className", req.str("className")).with("declaretion", req.str("declaretion"))
				.with("schoolUuid", req.str("schoolUuid"));
		if (req.str("graduationTime") != null) {
			c.with("graduationTime", req.str("graduationTime"));
		}
		return ok();
	}

	private synchronized Object updateImage(Req req) {
		Rec c = classOf(req.str("classUuid"));
		if (c == null) {
			return fail(2, "班级不存在");
		}
		if (roleOf(c.str("classUuid"), req.userId()) < 2) {
			return fail(1, "您没有权限");
		}
		String path = imageUrl(req, req.str("accessoryUuid"));
		if (path == null) {
			return fail(1, "图片不存在");
		}
		c.with("path", path);
		return ok();
	}

	private synchronized Object showName(Req req) {
		Rec m = member(req.str("classUuid"), req.userId());
		if (m == null) {
			return fail(1, "您不在该班级中");
		}
		if (empty(req.str("showName"))) {
			return fail(1, "名称不能为空");
		}
		m.with("showName", req.str("showName"));
		return ok();
	}

	private synchronized Object remind(Req req) {
		Rec m = member(req.str("classUuid"), req.userId());
		int conf = req.num("clazzmesconf", 0);
		if (m == null) {
			return fail(1, "您不在该班级中");
		}
		if (conf < 1 || conf > 3) {
			return fail(1, "消息设置有误");
		}
		m.with("clazzmesconf", conf);
		return ok();
	}

	// ===================== requests =====================

	/** A join request goes to the head teacher and the managers. */
	private synchronized Object joinRequest(Req req) {
		Rec c = classOf(req.str("classUuid"));
		String me = req.userId();
		if (c == null) {
			return fail(2, "班级不存在");
		}
		if (backend.user(me) == null) {
			return fail(1, "用户不存在");
		}
		if (member(c.str("classUuid"), me) != null) {
			return fail(1, "您已在该班级中");
		}
		String history = UUID.randomUUID().toString();
		String name = empty(req.str("userName")) ? nameOf(me) : req.str("userName");
		Object userType = backend.user(me).get("userType");
		for (Rec m : membersOf(c.str("classUuid"))) {
			if ((Integer) m.get("role") >= 2) {
				send(m.str("userId"), message(c, 5101, history, me, name).with("role", userType));
			}
		}
		return ok();
	}

	/** An invitation goes to each chosen user who is not in the class yet. */
	private synchronized Object invite(Req req) {
		Rec c = classOf(req.str("classUuid"));
		String me = req.userId();
		if (c == null) {
			return fail(2, "班级不存在");
		}
		Rec mine = member(c.str("classUuid"), me);
		if (mine == null) {
			return fail(1, "您不在该班级中");
		}
		int sent = 0;
		for (String id : String.valueOf(req.str("userUuid")).split(",")) {
			if (backend.user(id.trim()) != null && member(c.str("classUuid"), id.trim()) == null) {
				send(id.trim(), message(c, 5201, UUID.randomUUID().toString(), me, mine.str("showName")).with("inviteId", me));
				sent++;
			}
		}
		return sent > 0 ? ok() : fail(1, "所选人员已在班级中");
	}

	/** Answers a join request (5101, by the head teacher or a manager) or an invitation (5201, by the invited). */
	private synchronized Object join(Req req) {
		List<Rec> asked = pending(req.str("historyUuid"), 5101, 5201);
		if (asked == null) {
			return fail(1, "申请不存在或已处理");
		}
		Rec first = asked.get(0);
		Rec c = classOf(first.str("classUuid"));
		String me = req.userId();
		int status = req.num("joinStatus", 0);
		if (c == null) {
			return fail(2, "班级不存在");
		}
		int type = (Integer) first.get("msgType");
		String joiner = type == 5101 ? first.str("fromId") : me;
		if (type == 5101 ? roleOf(c.str("classUuid"), me) < 2 : !first.str("to").equals(me)) {
			return fail(1, "您没有权限");
		}
		if (status != 1 && status != 2) {
			return fail(1, "处理结果有误");
		}
		if (status == 1 && member(c.str("classUuid"), joiner) == null) {
			addMember(c, joiner, 1);
		}
		String name = empty(req.str("userName")) ? nameOf(me) : req.str("userName");
		answered(asked, status, me, name);
		send(type == 5101 ? joiner : first.str("fromId"), message(c, type + status, UUID.randomUUID().toString(), me, name)
				.with("agreeId", me).with("agreeName", name).with("userUuid", joiner));
		return ok();
	}

	/** An exit request goes to the head teacher and the managers. */
	private synchronized Object exitRequest(Req req) {
		Rec c = classOf(req.str("classUuid"));
		String me = req.userId();
		if (c == null) {
			return fail(2, "班级不存在");
		}
		Rec mine = member(c.str("classUuid"), me);
		if (mine == null) {
			return fail(1, "您不在该班级中");
		}
		if ((Integer) mine.get("role") == 3) {
			return fail(1, "班主任不能退出班级");
		}
		String history = UUID.randomUUID().toString();
		String name = empty(req.str("userName")) ? mine.str("showName") : req.str("userName");
		for (Rec m : membersOf(c.str("classUuid"))) {
			if ((Integer) m.get("role") >= 2 && !m.str("userId").equals(me)) {
				send(m.str("userId"), message(c, 5401, history, me, name).with("role", mine.get("role")));
			}
		}
		return ok();
	}

	/** Answers an exit request: outStatus 1 lets the member go, 2 keeps them. */
	private synchronized Object exit(Req req) {
		List<Rec> asked = pending(req.str("historyUuid"), 5401);
		if (asked == null) {
			return fail(1, "申请不存在或已处理");
		}
		Rec first = asked.get(0);
		Rec c = classOf(first.str("classUuid"));
		String me = req.userId();
		int status = req.num("outStatus", 0);
		if (c == null) {
			return fail(2, "班级不存在");
		}
		if (roleOf(c.str("classUuid"), me) < 2) {
			return fail(1, "您没有权限");
		}
		if (status != 1 && status != 2) {
			return fail(1, "处理结果有误");
		}
		String leaver = first.str("fromId");
		if (status == 1) {
			membersOf(c.str("classUuid")).remove(member(c.str("classUuid"), leaver));
		}
		String name = empty(req.str("userName")) ? nameOf(me) : req.str("userName");
		answered(asked, status, me, name);
		send(leaver, message(c, 5401 + status, UUID.randomUUID().toString(), me, name).with("agreeId", me)
				.with("agreeName", name).with("userUuid", leaver));
		return ok();
	}

	/** The caller's requests and notices, newest first. */
	private synchronized Object requests(Req req) {
		List<Rec> list = new ArrayList<Rec>();
		synchronized (messages) {
			for (Rec m : messages) {
				if (m.str("to").equals(req.userId())) {
					Rec out = new Rec();
					out.putAll(m);
					out.remove("to");
					list.add(0, out);
				}
			}
		}
		return ok(list);
	}

	// ===================== members and roles =====================

	/** The head teacher removes anyone but the head teacher, a manager only plain members. */
	private synchronized Object delete(Req req) {
		String uuid = req.str("classUuid");
		Rec c = classOf(uuid);
		Rec target = member(uuid, String.valueOf(req.str("userUuid")));
		if (c == null) {
			return fail(2, "班级不存在");
		}
		if (target == null) {
			return fail(1, "该成员不在班级中");
		}
		int mine = roleOf(uuid, req.userId());
		int theirs = (Integer) target.get("role");
		if (!(mine == 3 && theirs != 3 || mine == 2 && theirs == 1)) {
			return fail(1, "您没有权限");
		}
		membersOf(uuid).remove(target);
		notice(c, 5501, target.str("userId"), req.userId());
		return ok();
	}

	/** By the head teacher: role 2 makes a manager; role 3 hands over the head teacher's place. */
	private synchronized Object changeRole(Req req) {
		String uuid = req.str("classUuid");
		Rec c = classOf(uuid);
		Rec target = member(uuid, String.valueOf(req.str("userUuid")));
		Rec mine = member(uuid, req.userId());
		int role = req.num("role", 0);
		if (c == null) {
			return fail(2, "班级不存在");
		}
		if (mine == null || (Integer) mine.get("role") != 3) {
			return fail(1, "您没有权限");
		}
		if (target == null || target == mine) {
			return fail(1, "该成员不在班级中");
		}
		if (role != 2 && role != 3) {
			return fail(1, "角色有误");
		}
		target.with("role", role);
		if (role == 3) {
			mine.with("role", 2);
		}
		notice(c, role == 3 ? 5601 : 5602, target.str("userId"), req.userId());
		return ok();
	}

	/** A manager is made a plain member again by the head teacher, or steps down. */
	private synchronized Object cancelManager(Req req) {
		String uuid = req.str("classUuid");
		Rec c = classOf(uuid);
		Rec target = member(uuid, String.valueOf(req.str("userUuid")));
		if (c == null) {
			return fail(2, "班级不存在");
		}
		if (target == null || (Integer) target.get("role") != 2) {
			return fail(1, "该成员不是管理员");
		}
		boolean self = target.str("userId").equals(req.userId());
		if (!self && roleOf(uuid, req.userId()) != 3) {
			return fail(1, "您没有权限");
		}
		target.with("role", 1);
		if (!self) {
			notice(c, 5603, target.str("userId"), req.userId());
		}
		return ok();
	}

	// ===================== helpers =====================

	private void addMember(Rec c, String userId, int role) {
		membersOf(c.str("classUuid")).add(new Rec().with("userId", userId).with("role", role)
				.with("showName", nameOf(userId)).with("clazzmesconf", 1));
	}

	/** The class as the app reads it (ClassList), with the viewer's own role, name in class and message setting. */
	private Rec answer(Rec c, String viewer) {
		String uuid = c.str("classUuid");
		Rec school = schools.get(c.str("schoolUuid"));
		Rec mine = viewer == null ? null : member(uuid, viewer);
		List<Rec> images = new ArrayList<Rec>();
		for (Rec m : membersOf(uuid)) {
			Rec u = backend.user(m.str("userId"));
			images.add(new Rec().with("path", u == null ? null : u.str("profileImageUrl")));
		}
		return new Rec().with("uuId", uuid).with("classUuid", uuid).with("classId", c.str("classId"))
				.with("className", c.str("className")).with("showName", mine == null ? null : mine.str("showName"))
				.with("schoolUuid", school.str("id")).with("schoolId", school.str("schoolId"))
				.with("schoolName", school.str("name")).with("path", c.str("path"))
				.with("count", String.valueOf(images.size())).with("declaretion", c.str("declaretion"))
				.with("graduationTime", c.str("graduationTime")).with("role", mine == null ? 0 : mine.get("role"))
				.with("clazzmesconf", mine == null ? 0 : mine.get("clazzmesconf")).with("imageList", images);
	}

	/** A request or notice about class c, from user from. */
	private Rec message(Rec c, int type, String history, String from, String fromName) {
		Rec school = schools.get(c.str("schoolUuid"));
		return new Rec().with("uuId", UUID.randomUUID().toString()).with("historyUuid", history).with("msgType", type)
				.with("processResult", 0).with("fromId", from).with("fromName", fromName).with("userUuid", from)
				.with("classUuid", c.str("classUuid")).with("classId", c.str("classId"))
				.with("className", c.str("className")).with("schoolId", school.str("schoolId"))
				.with("schoolName", school.str("name")).with("path", c.str("path"))
				.with("sendTime", new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date()));
	}

	private void notice(Rec c, int type, String to, String from) {
		send(to, message(c, type, UUID.randomUUID().toString(), from, nameOf(from)).with("userUuid", to));
	}

	private void send(String to, Rec message) {
		messages.add(message.with("to", to));
	}

	/** The still open messages of a request of one of the types; null when there are none. */
	private List<Rec> pending(String history, int... types) {
		List<Rec> list = new ArrayList<Rec>();
		synchronized (messages) {
			for (Rec m : messages) {
				for (int type : types) {
					if (m.str("historyUuid").equals(history) && (Integer) m.get("msgType") == type) {
						list.add(m);
					}
				}
			}
		}
		return list.isEmpty() || (Integer) list.get(0).get("processResult") != 0 ? null : list;
	}

	private void answered(List<Rec> asked, int result, String by, String name) {
		String now = new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date());
		for (Rec m : asked) {
			m.with("processResult", result).with("agreeId", by).with("agreeName", name).with("processTime", now);
		}
	}

	private String imageUrl(Req req, String fileId) {
		return fileId != null && backend.files.containsKey(fileId) ? Backend.fileUrl(req, fileId) : null;
	}

	/** The user's real name, else the nickname. */
	private String nameOf(String userId) {
		Rec u = backend.user(userId);
		if (u == null) {
			return "";
		}
		return empty(u.str("realName")) ? String.valueOf(u.str("nickName")) : u.str("realName");
	}

	/** Search words, the query already decoded. */
	private static String words(String kw) {
		return kw == null ? "" : kw.trim();
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}
}
