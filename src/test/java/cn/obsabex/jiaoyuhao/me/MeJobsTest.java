/*
 * Robolectric tests for the personal settings screens: profile edits, phone, email and QQ binding,
 * notification and do-not-disturb settings, feedback, about, cache cleaning and the timeline.
 * Further tests cover refusals of bad input, replies that are not JSON, and photo-picking edge
 * cases. Each test signs in a fresh user from backend.newUser() and checks both the views and the
 * fields of that user record on the backend. The helpers share one pattern: clickOn clicks and
 * then calls Run.idle; sendSms or sendMail followed by enterCode walks the verification flow, with
 * the code read from backend.outbox; pickPhoto writes a real PNG where the camera or gallery would
 * and returns each result with receiveResult; unreadable swaps in a route for one path and
 * restores it afterwards.
 */
package cn.obsabex.jiaoyuhao.me;

import static cn.obsabex.jiaoyuhao.Run.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Backend;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.Run;
import cn.obsabex.jiaoyuhao.SystemEnv;
import cn.sharesdk.tencent.qq.QQ;

/** J10 to J18: the Me screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

	/**
	 * Gives the tests direct access to user records, the outbox, stored feedback, timelines and
	 * kept files.
	 */
	private final Backend backend = Run.backend();

	@Test
	public void j10ProfileEditsEveryRowAndMeFragmentShowsThem() throws Exception {
		Backend.Rec user = backend.newUser().with("realName", "张三").with("userType", 2);
		Run.signIn(user);
		ActMyCenter center = Run.open(ActMyCenter.class);
		assertEquals(user.str("eduId"), text(center, R.id.txt_edu_no));
		assertEquals("老师", text(center, R.id.txt_account_type));

		// Each edit opens its screen from a centre row, saves, and waits for the screen to finish
		// before the record is read.
		editText(center, R.id.layout_name, ActModifyName.class, "李四");
		editText(center, R.id.layout_nickname, ActModifyNickName.class, "小李");
		editText(center, R.id.layout_signature, ActModifySignature.class, "好好学习");
		assertEquals("李四", user.str("realName"));
		assertEquals("小李", user.str("nickName"));
		assertEquals("好好学习", user.str("signature"));
		// The edu number row is only checked to open its edit screen; nothing is typed there.
		Run.next(clickOn(center, R.id.layout_edu_no), ActModifyEduNo.class);

		clickOn(center, R.id.layout_gender);
		ListView genders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		// Child 1 of the gender list is picked; the test expects it stored as "F".
		genders.getChildAt(1).performClick();
		Run.waitUntil(() -> "女".equals(text(center, R.id.txt_gender)));
		assertEquals("F", user.str("gender"));

		clickOn(center, R.id.layout_brithday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so month 2, day 5 is shown as March 5 and stored as
		// 20100305T000000.
		picker.updateDate(2010, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Run.waitUntil(() -> "2010年03月05日".equals(text(center, R.id.txt_birthday)));
		assertEquals("20100305T000000", user.str("birthday"));

		// Item 1 is the gallery; the bytes of the cropped file must match what the profile image
		// URL serves after the upload.
		File clipped = pickPhoto(center, R.id.layout_photo, 1);
		Run.waitUntil(() -> App.getInstance().getLoginUser().getProfileImageUrl() != null);
		assertEquals(user.str("profileImageUrl"), App.getInstance().getLoginUser().getProfileImageUrl());
		try (InputStream in = new URL(user.str("profileImageUrl")).openStream()) {
			assertTrue(Arrays.equals(Files.readAllBytes(clipped.toPath()), in.readAllBytes()));
		}

		ActMyCenter back = Run.open(ActMyCenter.class);
		assertEquals("李四", text(back, R.id.txt_name));
		assertEquals("小李", text(back, R.id.txt_nick_name));
		assertEquals("好好学习", text(back, R.id.txt_signature));
		// MeFragment is hosted in a plain FragmentActivity so that it draws from the signed-in
		// user's data without the main screen.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MeFragment()).commit();
		Run.idle();
		assertEquals("李四", text(host, R.id.tv_nickname));
		assertEquals("教育号：" + user.str("eduId"), text(host, R.id.tv_edu_no));
		assertEquals(user.str("nickName"), SystemEnv.getUser().getNickName());
		final ImageView header = (ImageView) host.findViewById(R.id.iv_header);
		// The wait ends only when the header holds a bitmap of width 40, not merely any drawable.
		Run.waitUntil(() -> header.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 40);
	}

	@Test
	public void j11PhoneIsBoundChangedAndUnbound() {
		Backend.Rec user = backend.newUser().with("realName", "王五");
		Run.signIn(user);
		ActSafePrivacy privacy = Run.open(ActSafePrivacy.class);
		assertEquals("未绑定", text(privacy, R.id.txt_bind_mobile));
		ActNoBindPhone noPhone = Run.next(clickOn(privacy, R.id.layout_bind_mobile), ActNoBindPhone.class);
		// Binding goes from the no-phone screen through number entry to the code screen, and
		// enterCode ends back on the privacy screen.
		privacy = enterCode(sendSms(Run.next(clickOn(noPhone, R.id.btn_bind_mobile), ActInputMobile.class), "13900110001"));
		assertEquals("13900110001", text(privacy, R.id.txt_bind_mobile));
		assertEquals("13900110001", user.str("phone"));

		ActBindPhone bound = Run.next(clickOn(privacy, R.id.layout_bind_mobile), ActBindPhone.class);
		privacy = enterCode(sendSms(Run.next(clickOn(bound, R.id.btn_change_mobile), ActInputMobile.class), "13900110002"));
		assertEquals("13900110002", text(privacy, R.id.txt_bind_mobile));
		assertEquals("13900110002", user.str("phone"));

		bound = Run.next(clickOn(privacy, R.id.layout_bind_mobile), ActBindPhone.class);
		clickOn(bound, R.id.btn_remove_bind);
		// Unbinding needs the confirm dialog's positive button and then a code, which enterCode
		// looks up by the number the code screen carries.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		privacy = enterCode(Run.next(bound, ActInputCode.class));
		assertEquals("未绑定", text(privacy, R.id.txt_bind_mobile));
		assertEquals(false, user.get("phoneBind"));
	}

	@Test
	public void j12EmailIsBoundAndChanged() {
		Backend.Rec user = backend.newUser().with("realName", "赵六");
		Run.signIn(user);
		ActSafePrivacy privacy = Run.open(ActSafePrivacy.class);
		ActModifyEmail modify = Run.next(clickOn(privacy, R.id.layout_modify_email), ActModifyEmail.class);
		// enterCode looks the code up by the code screen's "mobile" extra, so this email flow
		// depends on the address being passed under that key.
		privacy = enterCode(sendMail(modify, "zl12@example.com"));
		assertEquals("zl12@example.com", text(privacy, R.id.txt_email));
		assertEquals(true, user.get("emailBind"));

		ActBindingEmail binding = Run.next(clickOn(privacy, R.id.layout_modify_email), ActBindingEmail.class);
		modify = Run.next(clickOn(binding, R.id.btn_change_mobile), ActModifyEmail.class);
		privacy = enterCode(sendMail(modify, "zl12b@example.com"));
		assertEquals("zl12b@example.com", text(privacy, R.id.txt_email));
		assertEquals("zl12b@example.com", user.str("email"));
	}

	@Test
	public void j13QqIsBoundAndUnbound() {
		Backend.Rec user = backend.newUser().with("realName", "钱七");
		Run.signIn(user);
		// setAccount decides what the QQ sign-in reports; the open id given here has to end up on
		// the user record.
		QQ.setAccount("qq-open-13", "qq-token", "七七", "m");
		final ActBindQQ bind = Run.open(ActBindQQ.class);
		clickOn(bind, R.id.btn_bind);
		Run.waitUntil(bind::isFinishing);
		assertEquals("qq-open-13", user.str("openId"));
		assertEquals(true, user.get("qqBind"));

		final ActBindQQ unbind = Run.open(ActBindQQ.class);
		// Once the user is bound, the same button reads as unbind, and pressing it clears qqBind.
		assertEquals("解除绑定", text(unbind, R.id.btn_bind));
		clickOn(unbind, R.id.btn_bind);
		Run.waitUntil(unbind::isFinishing);
		assertEquals(false, user.get("qqBind"));
		assertEquals("未绑定", text(Run.open(ActSafePrivacy.class), R.id.txt_bind_qq));
	}

	@Test
	public void j14BellShakeAndDoNotDisturbAreSaved() {
		Backend.Rec user = backend.newUser().with("realName", "孙八");
		Run.signIn(user);
		ActNewNotification notification = Run.open(ActNewNotification.class);
		clickOn(notification, R.id.cb_voice);
		clickOn(notification, R.id.cb_vibrate);
		// Both switches are saved on the server first; the signed-in user's copy is then awaited
		// separately, since it may update later.
		Run.waitUntil(() -> Boolean.TRUE.equals(user.get("bell")) && Boolean.TRUE.equals(user.get("shake")));
		Run.waitUntil(() -> App.getInstance().getLoginUser().isShake());
		ActNotDisturb disturb = Run.next(clickOn(notification, R.id.txt_not_disturb), ActNotDisturb.class);
		clickOn(disturb, R.id.layout_off_night);
		// The night-off row stores disturb 2 on both the local user and the server record, and the
		// reopened screen shows its tick.
		Run.waitUntil(() -> App.getInstance().getLoginUser().getDisturb() == 2);
		assertEquals(2, user.get("disturb"));
		assertEquals(View.VISIBLE, Run.open(ActNotDisturb.class).findViewById(R.id.iv_off_night).getVisibility());
	}

	@Test
	public void j15FeedbackIsSent() {
		Backend.Rec user = backend.newUser().with("realName", "周九");
		Run.signIn(user);
		ActFeedBack feedback = Run.open(ActFeedBack.class);
		((TextView) feedback.findViewById(R.id.et_content)).setText("希望增加夜间模式");
		assertEquals("392", text(feedback, R.id.tv_num));
		clickOn(feedback, R.id.btn_submit);
		// The thank-you toast and the finish are asserted right after the click, while the stored
		// feedback is only awaited afterwards.
		assertEquals("谢谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		Run.waitUntil(() -> backend.me().feedback.stream().anyMatch(f -> user.str("id").equals(f.str("userId"))
				&& "希望增加夜间模式".equals(f.str("advice"))));
	}

	@Test
	public void j16AboutShowsTheVersionAndWhatItBrings() {
		Run.signIn(backend.newUser().with("realName", "吴十"));
		// The intro is keyed by the app's version code as a string, so the about screen's function
		// page finds it for this build.
		backend.me().setFuncIntro(String.valueOf(SystemEnv.getVersionCode()), "班级考勤上线");
		ActAbout about = Run.open(ActAbout.class);
		assertEquals("1.0.0", text(about, R.id.tv_version));
		final ActFuncIntro intro = Run.next(clickOn(about, R.id.txt_function), ActFuncIntro.class);
		Run.waitUntil(() -> "班级考勤上线".equals(text(intro, R.id.txt_funcIntro)));
	}

	@Test
	public void j17CleanCacheEmptiesTheImageCache() throws Exception {
		Run.signIn(backend.newUser().with("realName", "郑一"));
		ImageLoader loader = ImageLoader.getInstance();
		// Both image caches are seeded with one entry each, so emptying them can be observed.
		loader.getDiskCache().save("http://img.example/a.png", new ByteArrayInputStream(new byte[] { 1, 2, 3 }), null);
		loader.getMemoryCache().put("a", android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
		final ActCleanCache clean = Run.open(ActCleanCache.class);
		clickOn(clean, R.id.btn_submit);
		// Cleaning is reported as done only once the progress text reaches its final value.
		Run.waitUntil(() -> "已加载100%".equals(text(clean, R.id.tv_progress)));
		assertEquals("缓存清理完成", ShadowToast.getTextOfLatestToast());
		assertNull(loader.getDiskCache().get("http://img.example/a.png"));
		assertTrue(loader.getMemoryCache().keys().isEmpty());
	}

	@Test
	public void j18TimeLineEntryWithPhotoIsListedUnderItsYear() throws Exception {
		int now = Calendar.getInstance().get(Calendar.YEAR);
		// A birthday two years back gives three year rows: this year, last year, and the birth row
		// at position 2.
		Backend.Rec user = backend.newUser().with("realName", "冯二").with("birthday", (now - 2) + "0101T000000");
		Run.signIn(user);
		final ActTimeLine line = Run.open(ActTimeLine.class);
		ListView years = (ListView) line.findViewById(R.id.lv_year);
		assertEquals(3, years.getCount());
		assertEquals("出生", ((cn.obsabex.entity.Year) years.getItemAtPosition(2)).getName());
		// Clicking position 1 selects last year, and only that row's year text takes the deep blue
		// colour.
		years.performItemClick(null, 1, 1);
		assertEquals(String.valueOf(now - 1), text(line, R.id.tv_select_year));
		Run.idle();
		int blue = line.getResources().getColor(R.color.blue_deep);
		assertEquals(blue, ((TextView) years.getChildAt(1).findViewById(R.id.tv_year)).getCurrentTextColor());
		assertFalse(blue == ((TextView) years.getChildAt(0).findViewById(R.id.tv_year)).getCurrentTextColor());

		clickOn(line, R.id.txt_date);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Zero-based month 4 shows as 05; the entry is stored and listed as last year's
		// 0520T000000.
		picker.updateDate(now - 1, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Run.waitUntil(() -> ((now - 1) + "年05月20日").equals(text(line, R.id.txt_date)));
		pickPhoto(line, R.id.iv_img, 0);
		Run.waitUntil(() -> ((ImageView) line.findViewById(R.id.iv_img)).getDrawable() != null);
		// The kept-file count is noted before saving, so exactly one upload for the photo can be
		// awaited.
		int files = backend.filesKept();
		clickOn(line, R.id.btn_add);
		Run.waitUntil(() -> backend.filesKept() == files + 1);
		final ListView lv = (ListView) line.findViewById(R.id.lv);
		Run.waitUntil(() -> lv.getCount() == 1 && lv.getChildCount() == 1);
		Backend.Rec stored = backend.me().timeLines.get(user.str("id")).get(0);
		assertEquals((now - 1) + "0520T000000", stored.str("time"));
		assertEquals((now - 1) + "0520T000000", ((TextView) lv.getChildAt(0).findViewById(R.id.txt_time)).getText().toString());
		assertTrue(stored.str("imageUrl").startsWith("http"));
		assertEquals(stored.str("imageUrl"), ((cn.obsabex.entity.TimeLine) lv.getItemAtPosition(0)).getImageUrl());
		// The newest entry sits at position 0 and has no image, so the first entry's photo is not
		// carried over.
		clickOn(line, R.id.btn_add); // a second entry, without the first one's photo
		Run.waitUntil(() -> lv.getCount() == 2 && ((cn.obsabex.entity.TimeLine) lv.getItemAtPosition(0)).getImageUrl() == null);
		// Position 0 is this year; both entries are dated last year, so the list empties.
		years.performItemClick(null, 0, 0);
		Run.waitUntil(() -> lv.getCount() == 0);
	}

	@Test
	public void wrongCodesAndTakenAddressesAreRefused() {
		// Another user already holds this phone number and email address, so binding either one
		// must be refused.
		backend.newUser().with("phone", "13900110010").with("phoneBind", true)
				.with("email", "taken@example.com").with("emailBind", true);
		Backend.Rec user = backend.newUser().with("realName", "陈三");
		Run.signIn(user);
		ActInputCode code = sendSms(Run.open(ActInputMobile.class), "13900110010");
		((TextView) code.findViewById(R.id.etxt_code)).setText("000000");
		clickOn(code, R.id.btn_bind);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		((TextView) code.findViewById(R.id.etxt_code)).setText(backend.outbox.get("13900110010"));
		clickOn(code, R.id.btn_bind);
		Run.waitUntil(() -> "该手机号已被绑定".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(user.get("phone"));

		ActModifyEmail modify = Run.open(ActModifyEmail.class);
		((TextView) modify.findViewById(R.id.etxt_email)).setText("not-an-address");
		// An invalid address is refused at once with a toast, while a taken address is refused
		// only after a reply, so the test waits.
		modify.findViewById(R.id.title_bar).findViewById(R.id.bar_btn_right).performClick();
		assertEquals("邮箱不合法", ShadowToast.getTextOfLatestToast());
		((TextView) modify.findViewById(R.id.etxt_email)).setText("taken@example.com");
		modify.findViewById(R.id.title_bar).findViewById(R.id.bar_btn_right).performClick();
		Run.waitUntil(() -> "该邮箱已被绑定".equals(ShadowToast.getTextOfLatestToast()));
		code = sendMail(modify, "cs@example.com");
		((TextView) code.findViewById(R.id.etxt_code)).setText("000000");
		clickOn(code, R.id.btn_bind);
		Run.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(user.get("emailBind"));
		// After the wrong code nothing is bound, and no further screen has been started.
		assertNull(shadowOf(code).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsAreRefusedBeforeSending() {
		Run.signIn(backend.newUser().with("realName", "林四").with("nickName", "阿林"));
		String[] refusals = { "新名字不能为空!", "新昵称不能为空!" };
		List<Class<? extends ActBase>> screens = Arrays.<Class<? extends ActBase>>asList(ActModifyName.class, ActModifyNickName.class);
		for (int i = 0; i < screens.size(); i++) {
			ActBase edit = Run.open(screens.get(i));
			((TextView) edit.findViewById(R.id.txt_function)).setText("  ");
			clickOn(edit, R.id.btn_save);
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			assertFalse(edit.isFinishing());
		}
		ActFeedBack feedback = clickOn(Run.open(ActFeedBack.class), R.id.btn_submit);
		assertEquals("请输入您的宝贵意见", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void unreadableRepliesAreShownAsAFailureAndChangeNothing() {
		Backend.Rec user = backend.newUser().with("realName", "刘六").with("nickName", "阿刘").with("gender", "M");
		Run.signIn(user);
		final String failure = App.getInstance().getString(R.string.msg_wso_error);
		// Every save inside this block gets an HTML page where JSON is expected, and must show the
		// failure string while leaving the screen open.
		unreadable("/user/update", () -> {
			List<Class<? extends ActBase>> screens = Arrays.<Class<? extends ActBase>>asList(ActModifyNickName.class, ActModifySignature.class);
			for (Class<? extends ActBase> screen : screens) {
				ActBase edit = Run.open(screen);
				((TextView) edit.findViewById(R.id.txt_function)).setText("新的");
				// The toast record is reset before each click so that the wait sees a toast from
				// this action and not one left over from an earlier step.
				ShadowToast.reset();
				clickOn(edit, R.id.btn_save);
				Run.waitUntil(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
				assertFalse(edit.isFinishing());
			}
			ActMyCenter center = Run.open(ActMyCenter.class);
			// The shown birthday is kept so the test can check that a failed date change leaves
			// the text untouched.
			String birthday = text(center, R.id.txt_birthday);
			ShadowToast.reset();
			clickOn(center, R.id.layout_gender);
			((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).getChildAt(1).performClick();
			Run.waitUntil(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("男", text(center, R.id.txt_gender));
			ShadowToast.reset();
			clickOn(center, R.id.layout_brithday);
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateDate(2010, 2, 5);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Run.waitUntil(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(birthday, text(center, R.id.txt_birthday));
		});
		// After the route comes back, the signed-in user still holds the values set before the
		// block: nothing from a failed reply was applied.
		assertEquals("阿刘", App.getInstance().getLoginUser().getNickName());
		assertNull(App.getInstance().getLoginUser().getSignature());
		assertEquals("M", App.getInstance().getLoginUser().getGender());
		assertNull(App.getInstance().getLoginUser().getBirthday());
		unreadable("/version/intro", () -> {
			ShadowToast.reset();
			Run.open(ActFuncIntro.class);
			Run.waitUntil(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
		});
		unreadable("/user/password/modify", () -> {
			ActModifyPwd modify = Run.open(ActModifyPwd.class);
			((TextView) modify.findViewById(R.id.etxt_old_pwd_function)).setText("old-pwd");
			((TextView) modify.findViewById(R.id.etxt_new_pwd_function)).setText("new-pwd");
			((TextView) modify.findViewById(R.id.etxt_confire_pwd_function)).setText("new-pwd");
			ShadowToast.reset();
			clickOn(modify, R.id.btn_save);
			Run.waitUntil(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(modify.isFinishing());
		});
	}

	@Test
	public void galleryPickWithoutAFilePathCropsNoEarlierPhoto() {
		Run.signIn(backend.newUser().with("realName", "何七"));
		// The provider is registered under the authority used in the gallery reply below.
		Robolectric.setupContentProvider(NoPathProvider.class, "picked.example");
		int[] rows = { R.id.layout_photo, R.id.iv_img };
		List<Class<? extends ActBase>> screens = Arrays.<Class<? extends ActBase>>asList(ActMyCenter.class, ActTimeLine.class);
		for (int i = 0; i < screens.size(); i++) {
			ActBase screen = Run.open(screens.get(i));
			clickOn(screen, rows[i]);
			// The cancelled camera pick comes first, so a later gallery pick that has no path must
			// not crop the camera's leftover file; no ClipImage may start.
			Run.sheetItem(0).performClick(); // the camera, left without a photo
			shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
			clickOn(screen, rows[i]);
			Run.sheetItem(1).performClick();
			shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://picked.example/images/1")));
			Run.idle();
			assertNull(shadowOf(screen).getNextStartedActivity());
		}
	}

	@Test
	public void cameraPhotoIsCroppedAfterTheScreenWasRecreated() throws Exception {
		Run.signIn(backend.newUser().with("realName", "许八"));
		int[] rows = { R.id.layout_photo, R.id.iv_img };
		List<Class<? extends ActBase>> screens = Arrays.<Class<? extends ActBase>>asList(ActMyCenter.class, ActTimeLine.class);
		for (int i = 0; i < screens.size(); i++) {
			ActivityController<? extends ActBase> controller = Robolectric.buildActivity(screens.get(i)).setup();
			Run.idle();
			clickOn(controller.get(), rows[i]);
			Run.sheetItem(0).performClick();
			Intent camera = shadowOf(controller.get()).getNextStartedActivity();
			// The camera request names the output file through EXTRA_OUTPUT; the PNG is written
			// there before the screen is recreated.
			File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
			controller.recreate();
			Run.idle();
			// The result goes to the recreated instance, and ClipImage must still receive the
			// original path, so the pending path has to survive recreation.
			shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, null);
			ClipImage clip = Run.next(controller.get(), ClipImage.class);
			assertEquals(photo.getPath(), clip.getIntent().getStringExtra("PATH"));
		}
	}

	@Test
	public void qqSignInCancelledOrTakenDoesNotBind() {
		backend.newUser().with("openId", "qq-open-taken").with("qqBind", true);
		Backend.Rec user = backend.newUser().with("realName", "黄五");
		Run.signIn(user);
		// A null account makes the sign-in report a cancel, and a cancel binds nothing.
		QQ.setAccount(null, null, null, null);
		ActBindQQ bind = clickOn(Run.open(ActBindQQ.class), R.id.btn_bind);
		Run.waitUntil(() -> "绑定取消".equals(ShadowToast.getTextOfLatestToast()));
		// An open id already bound to another user is refused, and both the record and the local
		// user stay unbound.
		QQ.setAccount("qq-open-taken", "qq-token", "五五", "m");
		clickOn(bind, R.id.btn_bind);
		Run.waitUntil(() -> "该QQ已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(bind.isFinishing());
		assertNull(user.get("qqBind"));
		assertFalse(App.getInstance().getLoginUser().isQqBind());
	}

	// ===================== helpers =====================

	/** Runs steps while the server answers on path with a page that is not JSON, as a proxy's error page. */
	private void unreadable(String path, Runnable steps) {
		// The original route is read out of the private routes map by reflection so that the
		// finally block can put it back, even when steps fails.
		Map<String, Backend.Route> routes = ReflectionHelpers.getField(backend, "routes");
		Backend.Route route = routes.get(path);
		backend.route(path, req -> "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8));
		try {
			steps.run();
		} finally {
			backend.route(path, route);
		}
	}

	/** A gallery whose pictures have a name and a type but no file path column. */
	public static class NoPathProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// query ignores the uri and the projection and always returns one row with a display
			// name and a MIME type, so any lookup on this authority finds no path.
			MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.MIME_TYPE });
			cursor.addRow(new Object[] { "picked.jpg", "image/jpeg" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static <T extends Activity> T clickOn(T activity, int id) {
		// Returning the same activity lets a click be chained straight into Run.next or an
		// assertion.
		activity.findViewById(id).performClick();
		Run.idle();
		return activity;
	}

	/** Opens an edit screen from a row, types the new text and saves it. */
	private static void editText(ActMyCenter center, int row, Class<? extends ActBase> screen, String value) {
		final ActBase edit = Run.next(clickOn(center, row), screen);
		((TextView) edit.findViewById(R.id.txt_function)).setText(value);
		clickOn(edit, R.id.btn_save);
		Run.waitUntil(edit::isFinishing);
	}

	/** Types the phone number and asks for the SMS code; gives the code screen. */
	private static ActInputCode sendSms(ActInputMobile input, String phone) {
		((TextView) input.findViewById(R.id.etxt_mobile)).setText(phone);
		// The send action is the title bar's right button; the code screen it starts is returned.
		input.findViewById(R.id.title_bar).findViewById(R.id.bar_btn_right).performClick();
		return Run.next(input, ActInputCode.class);
	}

	private static ActInputCode sendMail(ActModifyEmail modify, String email) {
		((TextView) modify.findViewById(R.id.etxt_email)).setText(email);
		modify.findViewById(R.id.title_bar).findViewById(R.id.bar_btn_right).performClick();
		return Run.next(modify, ActInputCode.class);
	}

	/** Types the code that went out to the screen's number or address and submits it. */
	private ActSafePrivacy enterCode(ActInputCode code) {
		((TextView) code.findViewById(R.id.etxt_code)).setText(backend.outbox.get(code.getIntent().getStringExtra("mobile")));
		// The code comes from backend.outbox, keyed by the code screen's "mobile" extra; binding
		// returns to the privacy screen.
		return Run.next(clickOn(code, R.id.btn_bind), ActSafePrivacy.class);
	}

	/**
	 * Picks a 60x40 photo through the action sheet (0 camera, 1 gallery) as the system would
	 * answer, crops it in ClipImage and hands the crop back; gives the cropped file.
	 */
	private static File pickPhoto(ActBase screen, int id, int item) throws Exception {
		clickOn(screen, id);
		// The sheet's choices are the children of layout_content, so item picks the child at that
		// index.
		ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_content);
		sheet.getChildAt(item).performClick();
		Intent asked = shadowOf(screen).getNextStartedActivity();
		// For the camera the file goes to the requested output path; for the gallery a file under
		// external storage stands in for the picked one, and its uri is returned as data.
		File photo = item == 0 ? new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: new File(Environment.getExternalStorageDirectory(), "picked.png");
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
		// The camera result carries no data, because the photo already sits at the requested
		// output.
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, item == 0 ? null : new Intent().setData(Uri.fromFile(photo)));
		ClipImage clip = Run.next(screen, ClipImage.class);
		clip.findViewById(R.id.title_bar).findViewById(R.id.bar_btn_right).performClick();
		Intent result = shadowOf(clip).getResultIntent();
		shadowOf(screen).receiveResult(clip.getIntent(), shadowOf(clip).getResultCode(), result);
		Run.idle();
		// The cropped file's path comes back in the crop result's "bitmap" extra.
		return new File(result.getStringExtra("bitmap"));
	}
}
