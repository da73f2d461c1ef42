/*
 * What the tests share: the backend stand-in, started once with the proxy setting pointing at it,
 * and the host's part in driving screens under Robolectric: opening a screen, following the screen
 * it starts, and letting the main looper run until the app's answers have arrived.
 */
package cn.obsabex.jiaoyuhao;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import backend.Backend;
import cn.obsabex.entity.User;
import cn.obsabex.util.GsonUtil;

public final class Run {

	private static Backend backend;

	private Run() {
	}

	/** The backend stand-in of this JVM, started on first use; every http request goes to it. */
	public static synchronized Backend backend() {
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
		return open(screen, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen));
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
}
