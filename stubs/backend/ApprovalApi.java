/*
 * Part of the backend stand-in (see Backend): approval requests, approvers' decisions and opinions.
 * An application keeps its applicant (sendId), type, times, text, uploaded file ids and one record
 * per approver whose isAgree is "3" until decided, then "1" agreed or "0" refused, with the opinion.
 * Times go out as the app reads them: yyyyMMdd'T'HHmmss.
 */
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import backend.Backend.Rec;
import backend.Backend.Req;

final class ApprovalApi {

	private static final String TIME = "yyyyMMdd'T'HHmmss";

	private final Backend backend;
	/** applications, oldest first: processId, sendId, type, description, startTime, endTime, createTime,
	 * fileIds (list), approvers (list of receiveId, isAgree, suggestion) */
	private final List<Rec> applications = Collections.synchronizedList(new ArrayList<Rec>());

	ApprovalApi(Backend backend) {
		this.backend = backend;
		backend.route("/approval/apply", this::apply);
		// one row per sender among the applications the caller sent or has to approve
		backend.route("/approval/list", req -> {
			String me = req.userId();
			if (backend.user(me) == null) {
				return Backend.fail(1, "用户不存在");
			}
			Map<String, Rec> rows = new LinkedHashMap<String, Rec>();
			for (Rec a : newestFirst()) {
				String sendId = a.str("sendId");
				Rec mine = approver(a, me);
				if (!me.equals(sendId) && mine == null) {
					continue;
				}
				Rec row = rows.get(sendId);
				if (row == null) {
					Rec sender = backend.user(sendId);
					row = new Rec().with("sendId", sendId).with("sendName", name(sendId))
							.with("receiveId", me.equals(sendId) ? null : me).with("url", sender.get("profileImageUrl"))
							.with("leaveType", a.get("type")).with("sendTime", a.get("createTime")).with("leaveNum", "0");
					rows.put(sendId, row);
				}
				if (mine != null && "3".equals(mine.str("isAgree"))) {
					row.with("leaveNum", String.valueOf(Integer.parseInt(row.str("leaveNum")) + 1));
				}
			}
			return Backend.page(new ArrayList<Rec>(rows.values()), req.num("pageNo", 1), req.num("pageSize", 20));
		});
		// flag 1: sendId's applications that receiveId approves, with receiveId's decision;
		// flag 0: sendId's own applications, with their outcome
		backend.route("/approval/person/list", req -> {
			String sendId = req.str("sendId");
			String receiveId = req.str("receiveId");
			boolean approving = req.num("flag", 0) == 1;
			List<Rec> list = new ArrayList<Rec>();
			for (Rec a : newestFirst()) {
				Rec mine = approver(a, receiveId);
				if (!a.str("sendId").equals(sendId) || (approving && mine == null)) {
					continue;
				}
				List<Rec> faces = new ArrayList<Rec>();
				for (Rec ap : approvers(a)) {
					faces.add(new Rec().with("processId", a.get("processId")).with("receiveId", ap.get("receiveId"))
							.with("name", name(ap.str("receiveId"))).with("isAgree", ap.get("isAgree")));
				}
				list.add(new Rec().with("processId", a.get("processId")).with("sendId", sendId).with("sendName", name(sendId))
						.with("leaveType", a.get("type")).with("describe", a.get("description"))
						.with("startTime", a.get("startTime")).with("endTime", a.get("endTime"))
						.with("creatTime", a.get("createTime")).with("url", backend.user(sendId).get("profileImageUrl"))
						.with("list", faces).with("isAgree", approving ? mine.get("isAgree") : outcome(a))
						.with("receiveId", approving ? receiveId : null));
			}
			return Backend.page(list, req.num("pageNo", 1), req.num("pageSize", 20));
		});
		backend.route("/approval/detail", req -> {
			Rec a = find(req.str("processId"));
			if (a == null) {
				return Backend.fail(1, "申请不存在");
			}
			List<Rec> opinions = new ArrayList<Rec>();
			for (Rec ap : approvers(a)) {
				opinions.add(new Rec().with("userName", name(ap.str("receiveId"))).with("isAgree", ap.get("isAgree"))
						.with("suggestion", ap.get("suggestion")));
			}
			Rec mine = approver(a, req.userId());
			List<Rec> files = new ArrayList<Rec>();
			for (Object id : (List<?>) a.get("fileIds")) {
				files.add(new Rec().with("fileName", backend.files.get(id).name));
			}
			// the caller may decide only while his own decision is pending
			return Backend.ok(new Rec().with("userName", name(a.str("sendId"))).with("type", a.get("type"))
					.with("startTime", a.get("startTime")).with("endTime", a.get("endTime"))
					.with("description", a.get("description")).with("buttonStatus", mine != null && "3".equals(mine.str("isAgree")) ? "3" : "1")
					.with("list", opinions).with("fileList", files));
		});
		backend.route("/approval/decide", req -> {
			Rec a = find(req.str("processId"));
			String receiveId = req.str("receiveId");
			String isAgree = req.str("isAgree");
			Rec mine = a == null ? null : approver(a, receiveId);
			if (mine == null) {
				return Backend.fail(1, a == null ? "申请不存在" : "您不是该申请的审批人");
			}
			if (!"3".equals(mine.str("isAgree"))) {
				return Backend.fail(2, "您已审批过该申请");
			}
			if (!"0".equals(isAgree) && !"1".equals(isAgree)) {
				return Backend.fail(3, "审批结果不正确");
			}
			mine.with("isAgree", isAgree).with("suggestion", req.str("suggestion"));
			return Backend.ok(new Rec().with("sendId", a.get("sendId")).with("receiveId", receiveId)
					.with("approveId", a.get("processId")).with("isAgree", isAgree).with("suggestion", req.str("suggestion")));
		});
	}

	/** The body's userId is the applicant; the address's userId is who hands the form in. */
	private Rec apply(Req req) {
		String sendId = req.body.has("userId") ? req.body.get("userId").getAsString() : req.userId();
		if (backend.user(sendId) == null) {
			return Backend.fail(1, "申请人不存在");
		}
		String ids = req.str("approveUserIds");
		if (ids == null || ids.isEmpty()) {
			return Backend.fail(2, "审批人不能为空");
		}
		Rec a = new Rec().with("processId", UUID.randomUUID().toString()).with("sendId", sendId);
		List<Rec> approvers = new ArrayList<Rec>();
		a.with("approvers", approvers);
		for (String id : ids.split(";")) {
			if (backend.user(id) == null || id.equals(sendId)) {
				return Backend.fail(2, id.equals(sendId) ? "申请人不能为审批人" : "审批人不存在");
			}
			if (approver(a, id) == null) {
				approvers.add(new Rec().with("receiveId", id).with("isAgree", "3").with("suggestion", null));
			}
		}
		int type = req.num("type", 0);
		if (type < 1 || type > 5) {
			return Backend.fail(3, "申请类别不能为空");
		}
		Date start = parse(req.str("startTime"));
		Date end = parse(req.str("endTime"));
		if (start == null || end == null) {
			return Backend.fail(4, "时间格式不正确");
		}
		if (!end.after(start)) {
			return Backend.fail(4, "截止时间不能小于生效时间");
		}
		List<String> fileIds = new ArrayList<String>();
		String files = req.str("fileIds");
		for (String id : files == null ? new String[0] : files.split(";")) {
			if (!id.isEmpty() && !backend.files.containsKey(id)) {
				return Backend.fail(5, "附件不存在");
			}
			if (!id.isEmpty()) {
				fileIds.add(id);
			}
		}
		a.with("type", String.valueOf(type)).with("description", req.str("description"))
				.with("startTime", req.str("startTime")).with("endTime", req.str("endTime"))
				.with("createTime", new SimpleDateFormat(TIME).format(new Date())).with("fileIds", fileIds);
		applications.add(a);
		return Backend.ok();
	}

	/** sendId's applications, oldest first. */
	List<Rec> sentBy(String sendId) {
		List<Rec> list = new ArrayList<Rec>();
		for (Rec a : newestFirst()) {
			if (a.str("sendId").equals(sendId)) {
				list.add(0, a);
			}
		}
		return list;
	}

	/** Whether userId has an agreed leave (type 1 请假 or 5 请假+通行) that covers the time ms (read by AttendanceApi). */
	boolean onLeave(String userId, long ms) {
		for (Rec a : sentBy(userId)) {
			if (("1".equals(a.str("type")) || "5".equals(a.str("type"))) && "1".equals(outcome(a))
					&& parse(a.str("startTime")).getTime() <= ms && ms <= parse(a.str("endTime")).getTime()) {
				return true;
			}
		}
		return false;
	}

	private List<Rec> newestFirst() {
		List<Rec> list;
		synchronized (applications) {
			list = new ArrayList<Rec>(applications);
		}
		Collections.reverse(list);
		return list;
	}

	private Rec find(String processId) {
		for (Rec a : newestFirst()) {
			if (a.str("processId").equals(processId)) {
				return a;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<Rec> approvers(Rec a) {
		return (List<Rec>) a.get("approvers");
	}

	private static Rec approver(Rec a, String userId) {
		for (Rec ap : approvers(a)) {
			if (ap.str("receiveId").equals(userId)) {
				return ap;
			}
		}
		return null;
	}

	/** What the applicant sees: null while waiting, "0" once refused, "1" when all agreed. */
	private static String outcome(Rec a) {
		String outcome = "1";
		for (Rec ap : approvers(a)) {
			if ("0".equals(ap.str("isAgree"))) {
				return "0";
			}
			if ("3".equals(ap.str("isAgree"))) {
				outcome = null;
			}
		}
		return outcome;
	}

	private String name(String userId) {
		Rec user = backend.user(userId);
		String name = user.str("realName");
		return name == null || name.isEmpty() ? user.str("nickName") : name;
	}

	private static Date parse(String time) {
		try {
			return time == null ? null : new SimpleDateFormat(TIME).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}
}
