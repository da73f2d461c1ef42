/*
 * Robolectric tests for the home tab, push handling, nearby people and the love pen screens, run
 * against the Backend that Run.backend returns. Pushes are sent the way the push service delivers
 * them: a broadcast bound to the app's package, with an action code and a JSON payload built by
 * envelope. Their effects are read from the DAOs, the SystemEnv flags and the shadowed
 * NotificationManager. Location fixes are set with LocationClient.setPosition and uploaded by
 * running UpLoadLocationServce through runLocationService. List rows are found by row, which
 * matches their txt_name text, and lists are refreshed with pull or through their scroll listener.
 */
package cn.obsabex.jiaoyuhao.main;

import static cn.obsabex.jiaoyuhao.Run.later;
import static cn.obsabex.jiaoyuhao.Run.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.baidu.location.LocationClient;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import backend.Backend;
import backend.Backend.Rec;
import cn.obsabex.entity.HomeMsg;
import cn.obsabex.jiaoyuhao.ActLogin;
import cn.obsabex.jiaoyuhao.ActMains;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.Run;
import cn.obsabex.jiaoyuhao.SystemEnv;
import cn.obsabex.jiaoyuhao.contact.ActContactFriendDetail;
import cn.obsabex.jiaoyuhao.db.AddFriendDao;
import cn.obsabex.jiaoyuhao.db.HomeMsgDao;
import cn.obsabex.jiaoyuhao.db.IMUserDao;
import cn.obsabex.jiaoyuhao.db.PushClassDao;
import cn.obsabex.jiaoyuhao.find.ActNearPerson;
import cn.obsabex.jiaoyuhao.find.UpLoadLocationServce;
import cn.obsabex.jiaoyuhao.main.attendance.ActAttendanceRecordMain;
import cn.obsabex.jiaoyuhao.main.auth.ActAuthCenter;
import cn.obsabex.jiaoyuhao.main.lovepen.ActLovePenMain;
import cn.obsabex.jiaoyuhao.main.lovepen.ActLovePenShow;
import cn.obsabex.jiaoyuhao.web.ActWeb;
import cn.obsabex.widget.RefreshListView;

/** J37 home, J38 push, J39 nearby, J40 love pen. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The user's pull on a list: down at its top, a long move down, up. */
	static void pull(ListView lv) {
		// All four events share the down time t and step 50 ms apart, while y goes 5, 400, 800,
		// far past the top. Run.idle then lets the refresh that the gesture starts run before the
		// caller reads the list.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 800, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 800, 0));
		Run.idle();
	}

	static View tile(GridView grid, int position, int id) {
		// Picks the tile by child index, so position counts only tiles laid out on screen.
		return grid.getChildAt(position).findViewById(id);
	}

	/** The shown row whose title is title, or null. */
	static View row(ListView lv, String title) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			// Rows without a txt_name view are skipped.
			if (row.findViewById(R.id.txt_name) != null && title.equals(text(row, R.id.txt_name))) {
				return row;
			}
		}
		return null;
	}

	static String startedScreen(Activity from) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each call reports the
		// next screen started and a later call does not see it again.
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** The push service hands a payload to the app, as its broadcast does. */
	static void push(Rec payload) {
		Application app = app();
		// The action name is built from the package, and the intent is bound to the package, so
		// only this app's receivers get it.
		Intent intent = new Intent("com.igexin.sdk.action." + app.getPackageName()).setPackage(app.getPackageName());
		// Action 10001 carries a payload; the client id test below uses 10002 with a clientid
		// extra instead.
		intent.putExtra("action", 10001);
		// The envelope goes as the UTF-8 bytes of its JSON, the form the receiver reads back.
		intent.putExtra("payload", new Gson().toJson(payload).getBytes());
		app.sendBroadcast(intent);
		Run.idle();
	}

	static Rec envelope(String to, int pushType, String title, Rec content) {
		// All envelopes share one sendTime; a caller that needs its own sets it with a later
		// with("sendTime", ...).
		return new Rec().with("targetid", to).with("title", title).with("pushType", pushType)
				.with("sendTime", "20250102T030405").with("content", content);
	}

	static Notification notification(int type) {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The tests read each notification under an id equal to the push type it came from; null
		// means none was posted.
		return shadowOf(nm).getNotification(type);
	}

	/** The system runs the location service the way ActMains or a test starts it; its first fix comes at once. */
	static ServiceController<UpLoadLocationServce> runLocationService(Intent intent) {
		ServiceController<UpLoadLocationServce> service = Robolectric.buildService(UpLoadLocationServce.class, intent)
				.create().startCommand(0, 1);
		Run.idle();
		return service;
	}

	@Test
	public void j37HomeListsTheTestPushAndTilesOpenTheirScreens() {
		Backend backend = Run.backend();
		Run.signIn(backend.newUser().with("nickName", "home37").with("userType", 2));
		// Both flags are set before the home tab is built, so the first two tiles open with their
		// badges shown.
		SystemEnv.setNewAU(true);
		SystemEnv.setNewAT(true);
		ActMains mains = Run.open(ActMains.class);
		final GridView grid = (GridView) mains.findViewById(R.id.gv_home_menu);
		final ListView lv = (ListView) mains.findViewById(R.id.lv);
		later(600);
		// The grid fills asynchronously; the four tiles are read by index below.
		Run.waitUntil(() -> grid.getChildCount() == 4);
		assertEquals(View.VISIBLE, tile(grid, 0, R.id.iv_isread).getVisibility());
		assertEquals(View.VISIBLE, tile(grid, 1, R.id.iv_isread).getVisibility());

		// the test-push tile posts to 10.0.0.251:8081; the server then holds the message for everybody
		assertEquals("测试推送", text(grid.getChildAt(3), R.id.txt_grid));
		tile(grid, 3, R.id.ibtn_grid).performClick();
		final Dialog loading = ShadowDialog.getLatestDialog();
		// The tap on the test-push tile shows a loading dialog that closes once the post has been
		// answered.
		Run.waitUntil(() -> !loading.isShowing());
		// and the list's own first load: a pull while the list is still refreshing is ignored
		Run.waitUntil(Run::answered);

		// Pulling fetches the message that the test push left on the server and stores it as an
		// unread type 1 row.
		pull(lv);
		Run.waitUntil(() -> row(lv, "推送test.....") != null);
		View row = row(lv, "推送test.....");
		assertEquals("hello world!2", text(row, R.id.txt_content));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_isread).getVisibility());
		HomeMsg stored = HomeMsgDao.getAll().get(0);
		assertEquals("推送test.....", stored.getTitle());
		assertEquals(1, stored.getType());
		assertEquals(1, stored.getNewNum());

		// the message opens its page and stays read, also after the next pull
		lv.performItemClick(row, lv.indexOfChild(row) + lv.getFirstVisiblePosition(), 0);
		ActWeb web = Run.next(mains, ActWeb.class);
		assertEquals("http://www.baidu.com/img/bdlogo.png", web.getIntent().getStringExtra("url"));
		// Opening the message sets its newNum to 0 in the store.
		assertEquals(0, HomeMsgDao.get(stored.getUuid()).getNewNum());
		pull(lv);
		// The message comes from the server again on this pull, yet its read state stays, so the
		// badge is invisible.
		Run.waitUntil(() -> row(lv, "推送test.....").findViewById(R.id.iv_isread).getVisibility() == View.INVISIBLE);
		assertEquals(0, HomeMsgDao.get(stored.getUuid()).getNewNum());

		// the tiles open their screens and clear their badges
		tile(grid, 2, R.id.ibtn_grid).performClick();
		assertEquals(ActLovePenShow.class.getName(), startedScreen(mains));
		tile(grid, 0, R.id.ibtn_grid).performClick();
		assertEquals(ActAuthCenter.class.getName(), startedScreen(mains));
		tile(grid, 1, R.id.ibtn_grid).performClick();
		assertEquals(ActAttendanceRecordMain.class.getName(), startedScreen(mains));
		Run.idle();
		// Opening the auth and attendance tiles clears their flags and, once idle, their badges.
		assertFalse(SystemEnv.isNewAU() || SystemEnv.isNewAT());
		assertEquals(View.INVISIBLE, tile(grid, 0, R.id.iv_isread).getVisibility());
		assertEquals(View.INVISIBLE, tile(grid, 1, R.id.iv_isread).getVisibility());
	}

	@Test
	public void j38APushShowsOnHomeWithANotificationAndAnExpiredSessionGoesToLogin() {
		Backend backend = Run.backend();
		String me = Run.signIn(backend.newUser().with("nickName", "home38")).getId();
		ActMains mains = Run.open(ActMains.class);
		final ListView lv = (ListView) mains.findViewById(R.id.lv);
		later(600);

		// A type 2 push addressed to the signed-in user.
		push(envelope(me, 2, "校园新闻", new Rec().with("uuid", "news-38").with("msg", "运动会下周开幕")
				.with("url", "http://news.example/38")));
		Run.waitUntil(() -> row(lv, "校园新闻") != null);
		assertEquals("运动会下周开幕", text(row(lv, "校园新闻"), R.id.txt_content));
		// Stored under the payload's uuid as one unread message.
		assertEquals(1, HomeMsgDao.get("news-38").getNewNum());
		Notification n = notification(2);
		assertEquals("校园新闻", String.valueOf(n.tickerText));
		assertEquals("运动会下周开幕", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// The notification opens ActMains with notify set to "main".
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ActMains.class.getName(), open.getComponent().getClassName());
		assertEquals("main", open.getStringExtra("notify"));

		// a refused session (401/403) is told by this broadcast; TokenReceiver sends the user to log in
		Application app = app();
		app.sendBroadcast(new Intent("cn.obsabex.TOKENRECEIVER").setPackage(app.getPackageName()));
		Run.idle();
		// The login screen is started from the application, so it is read from the application's
		// shadow.
		assertEquals(ActLogin.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("未正确授权"));
	}

	@Test
	public void j39NearbyListsPeopleAroundThePositionTheServiceUploaded() {
		final Backend backend = Run.backend();
		final Rec near = backend.newUser().with("nickName", "近处同学").with("signature", "我在操场").with("userType", 1);
		Rec close = backend.newUser().with("nickName", "最近同学").with("userType", 1);
		Rec far = backend.newUser().with("nickName", "北京同学").with("userType", 1);
		Rec teacher = backend.newUser().with("nickName", "附近老师").with("userType", 2);
		double lat = 31.2304, lng = 121.4737;
		// Latitude offsets from lat: close at +0.002 degrees and near at +0.009, far in another
		// city, and the teacher at the same spot.
		Object[][] others = {{near, lat + 0.009}, {close, lat + 0.002}, {far, 39.9042}, {teacher, lat}};
		// Each user signs in, gets a fake fix, runs the service once and waits until the backend
		// holds that user's position.
		for (final Object[] o : others) {
			Run.signIn((Rec) o[0]);
			LocationClient.setPosition((Double) o[1], lng, "上海市", "上海市");
			runLocationService(null).destroy();
			Run.waitUntil(() -> backend.position(((Rec) o[0]).str("id")) != null);
		}

		final Rec me = backend.newUser().with("nickName", "home39").with("userType", 1); // a student, left out of the students near him
		Run.signIn(me);
		LocationClient.setPosition(lat, lng, "上海市", "上海市");
		ActMains mains = Run.open(ActMains.class);
		// ActMains starts the location service itself; that started intent is taken from its
		// shadow and run.
		runLocationService(shadowOf(mains).getNextStartedService());
		Run.waitUntil(() -> backend.position(me.str("id")) != null);
		assertEquals(lat, (Double) backend.position(me.str("id")).get("latitude"), 1e-9);

		mains.findViewById(R.id.btn_find).performClick();
		Run.idle();
		mains.findViewById(R.id.txt_near_student).performClick();
		ActNearPerson list = Run.next(mains, ActNearPerson.class);
		final ListView lv = (ListView) list.findViewById(R.id.lv);
		later(600);
		Run.waitUntil(() -> row(lv, "近处同学") != null);
		// getCount also counts header and footer views.
		assertEquals(4, lv.getCount());
		assertEquals("最近同学", text(lv.getChildAt(1), R.id.txt_name));
		// 0.002 degrees of latitude is about 0.002 × 111.19 km = 222.4 m, which is shown in
		// metres.
		assertEquals("222.4米", text(lv.getChildAt(1), R.id.txt_dis));
		View row = lv.getChildAt(2);
		assertEquals("我在操场", text(row, R.id.txt_content));
		// 0.009 degrees is about 1000.8 m, which is shown in kilometres with one decimal place.
		assertEquals("1.0公里", text(row, R.id.txt_dis));
		lv.performItemClick(row, 2, 0);
		ActContactFriendDetail detail = Run.next(list, ActContactFriendDetail.class);
		// The detail screen gets the tapped user's id in the key extra.
		assertEquals(near.str("id"), detail.getIntent().getStringExtra("key"));

		// A separate ActNearPerson from the me package, opened with only a title.
		Intent mine = new Intent(RuntimeEnvironment.getApplication(), cn.obsabex.jiaoyuhao.me.ActNearPerson.class).putExtra("title", "附近的人");
		final ListView people = (ListView) Run.open(cn.obsabex.jiaoyuhao.me.ActNearPerson.class, mine).findViewById(R.id.lv);
		later(600);
		// Counts data rows only, leaving out header and footer views.
		Run.waitUntil(() -> people.getCount() - people.getHeaderViewsCount() - people.getFooterViewsCount() == 20);
	}

	@Test
	public void j40LovePenPagesEndInTheServersVideo() {
		Backend backend = Run.backend();
		Run.signIn(backend.newUser().with("nickName", "home40"));
		// The backend serves this video to the love pen screen.
		backend.addLovePenVideo("video/mp4", "love pen video".getBytes());
		ActLovePenShow show = Run.open(ActLovePenShow.class);
		TextView content = (TextView) show.findViewById(R.id.txt_content);
		ViewPager pager = (ViewPager) show.findViewById(R.id.viewpager);
		// The page counter starts as "1/6".
		assertTrue(content.getText().toString().startsWith("1/6"));
		for (int page = 1; page < 6; page++) {
			pager.setCurrentItem(page);
			Run.idle();
			// After each page change the counter reads page + 1 over 6.
			assertTrue(content.getText().toString().startsWith((page + 1) + "/6"));
		}
		View play = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Every page is checked, and the last one whose play button is visible is kept.
			View button = pager.getChildAt(i).findViewById(R.id.ibtn);
			play = button.getVisibility() == View.VISIBLE ? button : play;
		}
		final SharedPreferences prefs = show.getSharedPreferences("jiaoyuhao", Context.MODE_PRIVATE);
		// The video's address is stored in the "jiaoyuhao" preferences under lovePenVideo,
		// asynchronously.
		Run.waitUntil(() -> prefs.getString("lovePenVideo", null) != null);
		play.performClick();
		ActLovePenMain main = Run.next(show, ActLovePenMain.class);
		String path = main.getIntent().getStringExtra("path");
		// The play button hands that stored address to ActLovePenMain, which gives it to its
		// VideoView.
		assertEquals(prefs.getString("lovePenVideo", null), path);
		assertTrue(path, path.matches("http://.*/file/.*"));
		assertEquals(path, shadowOf((VideoView) main.findViewById(R.id.video_view)).getVideoURIString());
	}

	@Test
	public void pushKindsAreStoredInTheirStores() {
		Backend backend = Run.backend();
		String me = Run.signIn(backend.newUser().with("nickName", "push-kinds")).getId();
		Application app = app();

		// home kinds 0-3: one row per uuid; a repeat takes the new text and keeps the read state
		push(envelope(me, 0, "系统通知", new Rec().with("uuid", "sys-1").with("msg", "一")));
		HomeMsg sys = HomeMsgDao.get("sys-1");
		assertEquals("系统通知", sys.getTitle());
		assertEquals(1, sys.getNewNum());
		// The message is marked read by hand, so the repeat below can show that the read state is
		// kept.
		sys.setNewNum(0);
		HomeMsgDao.upDateById(sys);
		// Same uuid, with type 3 and new text: the row is updated instead of added, and newNum
		// stays 0.
		push(envelope(me, 3, "在线培训", new Rec().with("uuid", "sys-1").with("msg", "二")));
		sys = HomeMsgDao.get("sys-1");
		assertEquals("二", sys.getMsg());
		assertEquals(3, sys.getType());
		assertEquals(0, sys.getNewNum());
		assertEquals("二", String.valueOf(notification(3).extras.getCharSequence(Notification.EXTRA_TEXT)));

		// a push for somebody else is dropped without a notification
		push(envelope("somebody-else", 1, "广告", new Rec().with("uuid", "ad-1").with("msg", "x")));
		// A push whose targetid is not the signed-in user is neither stored nor notified.
		assertNull(HomeMsgDao.get("ad-1"));
		assertNull(notification(1));

		// friend kinds 31-33: the request list's store; an agreed one also becomes a contact
		push(envelope(me, 31, "好友", new Rec().with("id", "fr-1").with("friendId", "u-2").with("nickName", "小明")
				.with("groupId", "g-1").with("agree", "0")));
		// Kind 31 stores a pending request with agree "0" and sets the new-friend-request flag.
		assertEquals("0", AddFriendDao.getItem("fr-1").getAgree());
		assertTrue(SystemEnv.isNewFR());
		assertEquals("小明 请求加您好友", String.valueOf(notification(31).extras.getCharSequence(Notification.EXTRA_TEXT)));
		push(envelope(me, 32, "好友", new Rec().with("id", "fr-2").with("friendId", "u-3").with("nickName", "小刚")));
		// Kind 32 is stored with agree "2".
		assertEquals("2", AddFriendDao.getItem("fr-2").getAgree());
		push(envelope(me, 33, "好友", new Rec().with("id", "fr-1").with("friendId", "u-2").with("nickName", "小明")
				.with("groupId", "g-1")));
		// Kind 33 marks the same request id as agreed and stores the sender as a local contact.
		assertEquals("1", AddFriendDao.getItem("fr-1").getAgree());
		assertEquals("小明", IMUserDao.getIMUser("u-2").getNickName());

		// attendance and approval kinds raise the home tiles' badges
		push(envelope(me, 1002, "考勤", new Rec().with("classId", "c-1").with("checkId", "k-1").with("studentId", "s-1")
				.with("studentName", "小红")));
		// Attendance kind 1002 raises the attendance flag, and approval kind 1102 below raises the
		// approval flag.
		assertTrue(SystemEnv.isNewAT());
		assertEquals("小红签到成功", String.valueOf(notification(1002).extras.getCharSequence(Notification.EXTRA_TEXT)));
		push(envelope(me, 1102, "审批", new Rec().with("processId", "p-1").with("name", "王老师").with("isAgree", "1")));
		assertTrue(SystemEnv.isNewAU());

		// class kinds: the class request store, and one shared home row with the latest text
		push(envelope(me, 5101, "班级", new Rec().with("uuId", "cr-1").with("fromName", "李四").with("schoolName", "一中")
				.with("className", "一班")));
		push(envelope(me, 5102, "班级", new Rec().with("uuId", "cr-2").with("agreeName", "张老师").with("schoolName", "一中")
				.with("className", "二班")));
		// Kinds 5101 and 5102 each add a row to the class message store.
		assertEquals(2, new PushClassDao(app).getClassList().size());
		HomeMsg classRow = HomeMsgDao.getByType(5101);
		assertEquals("班级消息", classRow.getTitle());
		// Both class kinds share the one home row of type 5101, which holds the latest text, here
		// from the 5102 push.
		assertEquals("张老师同意您加入一中二班", classRow.getMsg());
		int classRows = 0;
		for (HomeMsg m : HomeMsgDao.getAll()) {
			classRows += m.getType() == 5101 ? 1 : 0;
		}
		assertEquals(1, classRows);

		// the client id broadcast is kept
		app.sendBroadcast(new Intent("com.igexin.sdk.action." + app.getPackageName()).setPackage(app.getPackageName())
				.putExtra("action", 10002).putExtra("clientid", "cid-42"));
		Run.idle();
		// The client id from action 10002 is saved in SystemEnv.
		assertEquals("cid-42", SystemEnv.getCID());
	}

	@Test
	public void nearbyWaitsForAPositionAndTheServiceDropsAnEmptyFix() {
		Backend backend = Run.backend();
		Rec me = backend.newUser().with("nickName", "home-nofix").with("userType", 1);
		Run.signIn(me);
		// App.lat and App.lng are zeroed first, so the check below shows the service left them as
		// they were.
		App.lat = 0;
		App.lng = 0;
		// A fix at 0,0 with no city is treated as no fix: it is not recorded and not uploaded.
		LocationClient.setPosition(0, 0, null, null);
		runLocationService(null).destroy();
		assertEquals(0.0, App.lat, 0);
		assertNull(backend.position(me.str("id")));

		Intent intent = new Intent(app(), ActNearPerson.class).putExtra("type", 1).putExtra("title", "附近的同学");
		ActNearPerson list = Run.open(ActNearPerson.class, intent);
		later(600);
		// With no position known, the list does not search and shows a toast asking to try later.
		assertEquals("正在获取位置信息，请稍后再试", ShadowToast.getTextOfLatestToast());
		// getCount counts header and footer views; only two are there, so no people are listed.
		assertEquals(2, ((ListView) list.findViewById(R.id.lv)).getCount());
	}

	@Test
	public void homeShowsTwentyStoredMessagesAPageUntilAllAreShown() {
		Backend backend = Run.backend();
		String me = Run.signIn(backend.newUser().with("nickName", "home-pages")).getId();
		ActMains mains = Run.open(ActMains.class);
		final RefreshListView lv = (RefreshListView) mains.findViewById(R.id.lv);
		later(600);
		// the list's own load redraws it when answered: in before the fling, not under it
		Run.waitUntil(Run::answered);
		for (int i = 10; i < 35; i++) {
			// sendTime becomes "20250102T03" + i + "00", for example "20250102T031000" for i = 10;
			// i stays below 35, so the minutes stay valid and the messages sort by i.
			push(envelope(me, 0, "通知" + i, new Rec().with("uuid", "page-" + i).with("msg", "第" + i + "条"))
					.with("sendTime", "20250102T03" + i + "00"));
		}
		final int stored = HomeMsgDao.getAll().size();
		assertTrue(stored > 20);
		// The first page shows 20 stored messages; getCount counts two more entries beyond those.
		assertEquals(20 + 2, lv.getCount());
		// Selecting near the end and then reporting an idle scroll state is what makes the list
		// load its next page.
		lv.setSelection(lv.getCount() - 2);
		later(50);
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Run.idle();
		// After the second page every stored message is shown, and the footer reports that all
		// have been loaded.
		assertEquals(stored + 2, lv.getCount());
		TextView foot = (TextView) mains.findViewById(R.id.txt_refresh_foot);
		assertEquals("已加载全部", foot.getText().toString());
	}
}
