/*
 * Part of the backend stand-in (see Backend): home messages, the love pen, positions and people nearby, test push.
 * Times go out as the app reads them: yyyyMMdd'T'HHmmss.
 */
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import backend.Backend.Rec;

final class HomeApi {

	private final Backend backend;
	/** home messages as HomeMsg has them (uuid, msg, pic, url, title, type, sendTime), by receiver: a user id, or "" for everybody */
	private final List<Map.Entry<String, Rec>> messages = Collections.synchronizedList(new ArrayList<Map.Entry<String, Rec>>());
	/** ids of the kept love pen videos, newest last */
	final List<String> videos = Collections.synchronizedList(new ArrayList<String>());
	/** each user's last position: user id -> latitude, longitude, userType, time */
	final Map<String, Rec> positions = new ConcurrentHashMap<String, Rec>();

	HomeApi(Backend backend) {
		this.backend = backend;
		backend.route("/home/message/list", req -> {
			String userId = req.userId();
			if (backend.user(userId) == null) {
				return Backend.fail(1, "用户不存在");
			}
			List<Rec> list = new ArrayList<Rec>();
			synchronized (messages) {
				for (Map.Entry<String, Rec> m : messages) {
					if (m.getKey().isEmpty() || m.getKey().equals(userId)) {
						list.add(m.getValue());
					}
				}
			}
			return Backend.ok(list);
		});
		// the test push of MainFragment: targetType "0" goes to everybody, else to the user targetid
		backend.route("/push/send/message", req -> {
			String to = "0".equals(req.str("targetType")) ? "" : req.str("targetid");
			if (to == null || (!to.isEmpty() && backend.user(to) == null)) {
				return Backend.fail(1, "用户不存在");
			}
			if (req.str("title") == null || req.str("content") == null) {
				return Backend.fail(2, "标题和内容不能为空");
			}
			return Backend.ok(addMessage(to, req.num("mtype", 0), req.str("title"), req.str("content"), req.str("url"),
					time(req.str("sendTime"))));
		});
		backend.route("/lovepen/video", req -> {
			List<Rec> list = new ArrayList<Rec>();
			synchronized (videos) {
				for (String id : videos) {
					list.add(new Rec().with("accessoryUuid", Backend.fileUrl(req, id)));
				}
			}
			return Backend.ok(list);
		});
		backend.route("/location/upload", req -> {
			String userId = req.userId();
			if (backend.user(userId) == null) {
				return Backend.fail(1, "用户不存在");
			}
			if (req.str("latitude") == null || req.str("longitude") == null) {
				return Backend.fail(2, "没有位置");
			}
			Rec position = new Rec().with("latitude", Double.parseDouble(req.str("latitude")))
					.with("longitude", Double.parseDouble(req.str("longitude")))
					.with("userType", req.num("userType", 0)).with("time", format(new Date()));
			positions.put(userId, position);
			return Backend.ok(position);
		});
		// the users of one userType, but the caller, whose last position lies within distance metres of the given one, nearest first
		backend.route("/location/findnear", req -> {
			if (req.str("latitude") == null || req.str("longitude") == null) {
				return Backend.fail(2, "没有位置");
			}
			double lat = Double.parseDouble(req.str("latitude"));
			double lng = Double.parseDouble(req.str("longitude"));
			int userType = req.num("userType", 0);
			double within = req.num("distance", 0);
			List<Rec> list = new ArrayList<Rec>();
			for (Map.Entry<String, Rec> e : positions.entrySet()) {
				Rec p = e.getValue();
				Rec user = backend.user(e.getKey());
				double d = metres(lat, lng, (Double) p.get("latitude"), (Double) p.get("longitude"));
				if (user != null && !e.getKey().equals(req.userId()) && userType == (Integer) p.get("userType") && d <= within) {
					list.add(new Rec().with("userId", e.getKey()).with("nickName", user.get("nickName"))
							.with("profileImageUrl", user.get("profileImageUrl")).with("signature", user.get("signature"))
							.with("distance", d).with("time", p.get("time")));
				}
			}
			Collections.sort(list, new Comparator<Rec>() {
				public int compare(Rec a, Rec b) {
					return Double.compare((Double) a.get("distance"), (Double) b.get("distance"));
				}
			});
			return Backend.ok(list);
		});
		// me.ActNearPerson asks a web site's front page (http://www.163.com) and reads nothing of the answer
		backend.route("/", req -> Backend.ok());
	}

	/** Holds a home message for the user to ("" for everybody) and gives it. */
	Rec addMessage(String to, int type, String title, String msg, String url, String sendTime) {
		Rec m = new Rec().with("uuid", UUID.randomUUID().toString()).with("msg", msg).with("pic", null).with("url", url)
				.with("title", title).with("type", type).with("sendTime", sendTime);
		messages.add(new AbstractMap.SimpleEntry<String, Rec>(to, m));
		return m;
	}

	private static String format(Date date) {
		return new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(date);
	}

	/** A time sent as "yyyy-MM-dd HH:mm" in the server's form; now when there is none. */
	private static String time(String sent) {
		try {
			return format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(sent));
		} catch (ParseException | NullPointerException e) {
			return format(new Date());
		}
	}

	/** Great-circle distance in metres. */
	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
