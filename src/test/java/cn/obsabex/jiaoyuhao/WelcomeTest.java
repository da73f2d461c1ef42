/*
 * Drives the launcher on two kinds of run under Robolectric. With the first-run flag left as it
 * starts, ActWelcome hands over to GuideActivity and then ActLogin. With the flag cleared and an
 * image served by the backend, a first launch stores the image's address, and a second launch
 * shows the image before ActLogin.
 */
package cn.obsabex.jiaoyuhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/** J1: the launcher hands over to the guide on the first run, later to the welcome image. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	@Test
	public void firstRunGoesThroughTheGuideToLogin() {
		Run.backend();
		ActWelcome welcome = Run.open(ActWelcome.class);
		GuideActivity guide = Run.next(welcome, GuideActivity.class);
		for (int page = 0; page < 3; page++) {
			guide.findViewById(R.id.btn_next).performClick();
		}
		ActLogin login = Run.next(guide, ActLogin.class);
		// isFromStart defaults to false when absent, so only an extra put by the guide passes.
		assertTrue(login.getIntent().getBooleanExtra("isFromStart", false));
	}

	@Test
	public void laterRunShowsTheServersWelcomeImage() throws Exception {
		Run.backend().addAd("image/png", Files.readAllBytes(Paths.get("src/main/res/drawable/logo.png")));
		SystemEnv.setFirstRun(false);
		ActWelcome first = Run.open(ActWelcome.class);
		// Going on to ActLogin first gives the launch's request time to answer and store the image
		// address.
		Run.next(first, ActLogin.class);
		assertTrue(SystemEnv.getADUrl().contains("/file/"));

		final ActWelcome later = Run.open(ActWelcome.class);
		final ImageView iv = (ImageView) later.findViewById(R.id.iv);
		Run.waitUntil(() -> iv.getVisibility() == View.VISIBLE);
		assertNotNull(iv.getDrawable());
		Run.next(later, ActLogin.class);
		// The launcher must be finishing once it has handed over to ActLogin.
		assertEquals(0, later.isFinishing() ? 0 : 1);
	}
}
