/*
 * What the tests share: the backend stand-in, started once with the proxy setting pointing at it,
 * and the host's part in driving screens under Robolectric: opening a screen, following the screen
 * it starts, and letting the main looper run until the app's answers have arrived.
 */
package cn.obsabex.jiaoyuhao;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.Callable;

import backend.Backend;
import cn.obsabex.entity.User;
import cn.obsabex.jiaoyuhao.contact.ActClassRequestList;
import cn.obsabex.jiaoyuhao.contact.ActNewFriend;
import cn.obsabex.jiaoyuhao.contact.ContactFragment;
import cn.obsabex.jiaoyuhao.main.MainFragment;
import cn.obsabex.jiaoyuhao.main.attendance.ActAttendanceRecordClassList;
import cn.obsabex.jiaoyuhao.main.attendance.ActAttendanceRecordMain;
import cn.obsabex.jiaoyuhao.main.auth.ActAuthCenter;
import cn.obsabex.jiaoyuhao.main.auth.ActAuthPersonList;
import cn.obsabex.jiaoyuhao.me.ActFindPwd;
import cn.obsabex.jiaoyuhao.me.ActFindPwdInputCode;
import cn.obsabex.jiaoyuhao.me.ActFindPwdInputEmail;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ProgressUtil;
import cn.obsabex.volley.VolleyUtils;

public final class Run {

	private static Backend backend;

	/** the Application of the test that last asked for the backend */
	private static Object lastApp;

	/**
	 * Classes that keep a screen, its views or adapters (or a dialog) in static fields, for static
	 * refresh calls such as PushReceiver's: a new process starts with all of them null.
	 */
	private static final Class<?>[] SCREENS = { ActMains.class, MainFragment.class, ContactFragment.class,
			ActNewFriend.class, ActClassRequestList.class, ActAttendanceRecordMain.class,
			ActAttendanceRecordClassList.class, ActAuthCenter.class, ActAuthPersonList.class, ActFindPwd.class,
			ActFindPwdInputEmail.class, ActFindPwdInputCode.class, ProgressUtil.class };

	private Run() {
	}

	/**
	 * The backend stand-in of this JVM, started on first use; every http request goes to it.
	 * Requests an earlier test left pending, with their queue (whose answers to them died with that
	 * test's looper, so later requests for the same address would wait behind them for ever), and
	 * the screens it left in static fields, are dropped: a new process would have none.
	 */
	public static synchronized Backend backend() {
		if (RuntimeEnvironment.getApplication() != lastApp) {
			RequestQueue queue = ReflectionHelpers.getStaticField(VolleyUtils.class, "mQueue");
			if (queue != null) {
				queue.cancelAll(request -> true);
				queue.stop();
				ReflectionHelpers.setStaticField(VolleyUtils.class, "mQueue", null);
			}
			for (Class<?> screen : SCREENS) {
				for (Field field : screen.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
						ReflectionHelpers.setStaticField(field, null);
					}
				}
			}
		}
		lastApp = RuntimeEnvironment.getApplication();
		if (backend == null) {
			try {
				backend = Backend.start();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		backend.useAsProxy();
		return backend;
	}

	/** A user of the stand-in, logged in as ActLogin leaves one: held by App and SystemEnv. */
	public static User signIn(Backend.Rec account) {
		User user = GsonUtil.deser(GsonUtil.ser(account), User.class);
		App.getInstance().login(user);
		SystemEnv.saveUser(user);
		return user;
	}

	/** Opens a screen as the system does: created, started, resumed and shown. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	public static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Waits until from has started another screen, then opens that one. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(final Activity from, Class<T> expected) {
		final Intent[] started = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertNotNull(started[0]);
		if (!expected.getName().equals(started[0].getComponent().getClassName())) {
			fail("expected " + expected.getName() + " but " + started[0].getComponent().getClassName() + " was started");
		}
		return open(expected, started[0]);
	}

	/** Whether every request the app sent (and did not cancel) has had its answer delivered. */
	public static boolean answered() {
		RequestQueue queue = ReflectionHelpers.getStaticField(VolleyUtils.class, "mQueue");
		if (queue == null) {
			return true;
		}
		Set<Request<?>> current = ReflectionHelpers.getField(queue, "mCurrentRequests");
		synchronized (current) {
			for (Request<?> request : current) {
				if (!request.isCanceled()) {
					return false;
				}
			}
		}
		return true;
	}

	/** Runs the main looper's due work. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run until the condition holds; fails after 20 seconds. */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** An account of the stand-in as /register and /user/complete leave it. */
	public static Backend.Rec user(int userType, String realName) {
		return backend().newUser().with("userType", userType).with("realName", realName).with("nickName", realName);
	}

	/** A request to the stand-in as the app sends it (POST when json is given), as user as; its JSON answer. */
	public static JsonObject call(String path, Backend.Rec as, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new java.net.URL("http://www.school-app.example:81" + path
				+ (path.contains("?") ? "&" : "?") + "userId=" + as.str("id")).openConnection();
		if (json != null) {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** Lets the main looper's clock run on by ms (the screens' timers, such as the lists' delayed refresh). */
	public static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Opens each list screen, leaves it once its pull refresh has asked for the rows, lets the
	 * answer arrive and checks that the screen let go of its static list view and adapter.
	 */
	@SafeVarargs
	public static void leaveBeforeTheRowsLoad(Class<? extends Activity>... screens) {
		for (Class<? extends Activity> screen : screens) {
			ActivityController<? extends Activity> shown = Robolectric.buildActivity(screen).setup();
			later(600); // the pull refresh asks for the rows
			shown.pause().stop().destroy();
			waitUntil(Run::answered);
			assertNull(ReflectionHelpers.getStaticField(screen, "lv"));
			assertNull(ReflectionHelpers.getStaticField(screen, "adapter"));
		}
	}

	/** later(1000), then waitUntil(condition), the clock run on by step ms before each look (0: not). */
	public static void settle(final long step, final Callable<Boolean> condition) {
		later(1000);
		waitUntil(step == 0 ? condition : () -> {
			later(step);
			return condition.call();
		});
	}

	/** settle(0, condition). */
	public static void settle(Callable<Boolean> condition) {
		settle(0, condition);
	}

	/** The text of the screen's TextView of that id. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of the TextView of that id inside the view, or null when it has none. */
	public static String text(View in, int id) {
		TextView t = (TextView) in.findViewById(id);
		return t == null ? null : t.getText().toString();
	}

	/** The text of the toast shown last. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Item which of the action sheet shown last. */
	public static View sheetItem(int which) {
		return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_content)).getChildAt(which);
	}

	/** The view of that id in the popup window shown last. */
	public static View popup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** A time row's date picker, then the time picker that follows it, answered with the given date and time. */
	public static void pickTime(Activity screen, int row, int year, int month, int day, int hour, int minute) {
		screen.findViewById(row).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
