/*
 * The start: runs the app as its host does. Starts the backend stand-in on a free port of
 * 127.0.0.1 with the proxy setting pointing at it, opens the launcher ActWelcome under Robolectric
 * with the real App of the manifest, and lets the app hand over from screen to screen, twice: the
 * first run (the guide, then ActLogin) and a later run (the welcome image, then ActLogin). Each
 * screen that opens is printed and saved as a PNG under target/screens/.
 * Run it with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package cn.obsabex.jiaoyuhao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	private int shown;

	@Test
	public void start() throws Exception {
		Backend backend = Run.backend();
		System.out.println("backend stand-in on 127.0.0.1:" + backend.port());
		backend.addAd("image/png", Files.readAllBytes(Paths.get("src/main/res/drawable/logo.png")));
		System.out.println("== first run");
		follow(Run.open(ActWelcome.class));
		System.out.println("== later run");
		follow(Run.open(ActWelcome.class));
	}

	/** Shows each screen as it opens, and opens the next one it starts, until ActLogin. */
	private void follow(Activity screen) throws Exception {
		while (true) {
			show(screen);
			if (screen instanceof ActLogin) {
				return;
			}
			final Activity current = screen;
			final Intent[] next = new Intent[1];
			Run.waitUntil(() -> {
				if (current instanceof GuideActivity) {
					current.findViewById(R.id.btn_next).performClick();
				}
				next[0] = shadowOf(current).getNextStartedActivity();
				return next[0] != null;
			});
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
			screen = Run.open(type, next[0]);
		}
	}

	private void show(Activity screen) throws Exception {
		View view = screen.getWindow().getDecorView();
		String name = screen.getClass().getSimpleName();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + (++shown) + "-" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen opened: " + name + " -> " + file);
	}
}
