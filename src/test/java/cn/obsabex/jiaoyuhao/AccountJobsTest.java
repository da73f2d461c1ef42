package cn.obsabex.jiaoyuhao;

import static cn.obsabex.jiaoyuhao.Run.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;
import cn.obsabex.entity.User;
import cn.obsabex.jiaoyuhao.me.ActFindPwd;
import cn.obsabex.jiaoyuhao.me.ActFindPwdInputCode;
import cn.obsabex.jiaoyuhao.me.ActFindPwdInputEmail;
import cn.obsabex.jiaoyuhao.me.ActFindPwdInputPhone;
import cn.obsabex.jiaoyuhao.me.ActModifyPwd;
import cn.obsabex.jiaoyuhao.me.ActResetPwd;
import cn.obsabex.jiaoyuhao.me.ActSetting;
import cn.obsabex.jiaoyuhao.updateversion.DownloadService;
import cn.obsabex.jiaoyuhao.web.ActWeb;
import cn.obsabex.util.FileUtil;

import cn.sharesdk.tencent.qq.QQ;



import com.igexin.sdk.PushManager;

/** J2 to J9: start, account and sign-in against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

	private final Backend backend = Run.backend();

	@Test
	public void j2RegisterWithSmsCodeGoesOnToCompleteTheProfile() {
		String phone = phone();
		ActRegist regist = Run.open(ActRegist.class);
		clickTermsLink(regist);
		ActWeb web = Run.next(regist, ActWeb.class);
		assertEquals("http://www.app-site.example/security.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		type(regist, R.id.etxt_phonenum, phone);
		regist.findViewById(R.id.btn_send_msg).performClick();
		Run.waitUntil(() -> !regist.findViewById(R.id.btn_send_msg).isEnabled());
		type(regist, R.id.etxt_verify, backend.outbox.get(phone));
		type(regist, R.id.etxt_pwd, "secret1");
		regist.findViewById(R.id.cb).performClick();
		regist.findViewById(R.id.btn_regist).performClick();
		Run.next(regist, ActCompleteInfo.class);

		Backend.Rec user = backend.userBy("phone", phone);
		assertEquals("secret1", user.str("password"));
		assertEquals(user.str("id"), App.getInstance().getLoginUser().getId());
		assertEquals(phone, SystemEnv.getRememberUserName());
		assertEquals("secret1", SystemEnv.getRememberUserPassword());
	}

	@Test
	public void j3LogInOpensTheFourTabsAndIsRemembered() {
		Backend.Rec user = account("secret1");
		PushManager.getInstance().initialize(RuntimeEnvironment.getApplication());
		ActLogin login = Run.open(ActLogin.class);
		logIn(login, user.str("eduId"), "secret1");
		ActMains mains = Run.next(login, ActMains.class);
		assertEquals(user.str("id"), SystemEnv.getUser().getId());
		// the log-in binds the push alias by a request of its own, not awaited before the main screen
		Run.waitUntil(() -> backend.pushBinding(user.str("id")) != null);
		Backend.Rec push = backend.pushBinding(user.str("id"));
		assertEquals(user.str("id").replace("-", ""), push.str("push_alias"));
		assertEquals(SystemEnv.getCID(), push.str("push_cid"));

		for (int tab : new int[] { R.id.btn_contact, R.id.btn_find, R.id.btn_me, R.id.btn_main }) {
			mains.findViewById(tab).performClick();
			Run.idle();
			assertTrue(mains.findViewById(tab).isSelected());
		}
		mains.findViewById(R.id.btn_me).performClick();
		Run.idle();
		assertEquals("教育号：" + user.str("eduId"), text(mains, R.id.tv_edu_no));
		assertEquals("王老师", text(mains, R.id.tv_nickname));

		ActLogin later = Run.open(ActLogin.class);
		assertEquals(user.str("eduId"), text(later, R.id.etxt_username));
		assertEquals("secret1", text(later, R.id.etxt_pwd));
	}

	@Test
	public void j4FirstQqLoginMakesAnAccountToComplete() {
		String openId = "qq" + phone();
		QQ.setAccount(openId, "token-" + openId, "小明", "m");
		ActLogin login = Run.open(ActLogin.class);
		login.findViewById(R.id.ibtn_login_qq).performClick();
		Run.next(login, ActCompleteInfo.class);

		Backend.Rec user = backend.userBy("openId", openId);
		assertEquals("小明", user.str("nickName"));
		assertEquals("M", user.str("gender"));
		assertEquals(user.str("id"), App.getInstance().getLoginUser().getId());
		assertEquals("2", SystemEnv.getLoginType());
	}

	@Test
	public void j5CompleteTheProfileAfterTheFirstLogin() {
		Backend.Rec user = backend.newUser().with("phone", phone()).with("phoneBind", true).with("password", "secret1");
		ActLogin login = Run.open(ActLogin.class);
		logIn(login, user.str("phone"), "secret1");
		ActCompleteInfo complete = Run.next(login, ActCompleteInfo.class);

		((Spinner) complete.findViewById(R.id.sp_usertype)).setSelection(1);
		((Spinner) complete.findViewById(R.id.sp_sex)).setSelection(1);
		type(complete, R.id.etxt_name, "李老师");
		complete.findViewById(R.id.btn_submit).performClick();
		ActMains mains = Run.next(complete, ActMains.class);

		assertEquals("李老师", user.str("realName"));
		assertEquals("2", user.str("userType"));
		assertEquals("F", user.str("gender"));
		assertEquals("李老师", SystemEnv.getUser().getRealName());
		mains.findViewById(R.id.btn_me).performClick();
		Run.idle();
		assertEquals("李老师", text(mains, R.id.tv_nickname));
	}

	@Test
	public void j6FindThePasswordByEmailCodeAndLogInWithTheNewOne() {
		Backend.Rec user = account("old-secret").with("email", phone() + "@mail.example").with("emailBind", true);
		ActLogin login = Run.open(ActLogin.class);
		login.findViewById(R.id.txt_re_pwd).performClick();
		ActFindPwd find = Run.next(login, ActFindPwd.class);
		type(find, R.id.etxt_account, user.str("eduId"));
		find.findViewById(R.id.bar_btn_right).performClick();
		ActFindPwdInputCode input = Run.next(find, ActFindPwdInputCode.class);

		((Spinner) input.findViewById(R.id.sp_account)).setSelection(1);
		Run.idle();
		input.findViewById(R.id.btn_send_msg).performClick();
		Run.waitUntil(() -> !input.findViewById(R.id.btn_send_msg).isEnabled());
		type(input, R.id.etxt_code, backend.outbox.get(user.str("email")));
		input.findViewById(R.id.btn_bind).performClick();
		ActResetPwd reset = Run.next(input, ActResetPwd.class);
		type(reset, R.id.etxt_new, "new-secret");
		type(reset, R.id.etxt_confirm, "new-secret");
		reset.findViewById(R.id.bar_btn_right).performClick();
		Run.waitUntil(() -> reset.isFinishing());
		assertTrue(find.isFinishing() && input.isFinishing());

		logIn(login, user.str("eduId"), "new-secret");
		Run.next(login, ActMains.class);
	}

	@Test
	public void findPasswordFromThePhoneAndEmailScreensResetsItAndKeepsTheBindings() {
		Backend.Rec user = account("old-secret").with("email", phone() + "@mail.example").with("emailBind", true);
		Intent of = new Intent().putExtra("userId", user.str("id"));
		ActFindPwdInputPhone byPhone = Run.open(ActFindPwdInputPhone.class, of);
		type(byPhone, R.id.etxt_mobile, user.str("phone"));
		byPhone.findViewById(R.id.bar_btn_right).performClick();
		ActFindPwdInputCode input = Run.next(byPhone, ActFindPwdInputCode.class);
		input.findViewById(R.id.btn_send_msg).performClick();
		Run.waitUntil(() -> !input.findViewById(R.id.btn_send_msg).isEnabled());
		type(input, R.id.etxt_code, backend.outbox.get(user.str("phone")));
		input.findViewById(R.id.btn_bind).performClick();
		assertEquals(user.str("id"), Run.next(input, ActResetPwd.class).getIntent().getStringExtra("userId"));

		ActFindPwdInputEmail byEmail = Run.open(ActFindPwdInputEmail.class, of);
		type(byEmail, R.id.etxt_email, user.str("email"));
		byEmail.findViewById(R.id.bar_btn_right).performClick();
		ActFindPwdInputCode mailed = Run.next(byEmail, ActFindPwdInputCode.class);
		type(mailed, R.id.etxt_code, backend.outbox.get(user.str("email")));
		mailed.findViewById(R.id.btn_bind).performClick();
		ActResetPwd reset = Run.next(mailed, ActResetPwd.class);
		type(reset, R.id.etxt_new, "new-secret");
		type(reset, R.id.etxt_confirm, "new-secret");
		reset.findViewById(R.id.bar_btn_right).performClick();
		Run.waitUntil(() -> reset.isFinishing());
		assertEquals("new-secret", user.str("password"));
		assertEquals(true, user.get("phoneBind"));
		assertEquals(true, user.get("emailBind"));
	}

	@Test
	public void aConflictSentToTheOpenMainScreenSignsOutToLogin() {
		Run.signIn(account("secret1"));
		ActMains mains = Run.open(ActMains.class);
		mains.onNewIntent(new Intent(mains, ActMains.class).putExtra("conflict", true));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog != null && dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Run.next(mains, ActLogin.class);
	}

	@Test
	public void j6FindThePasswordOfAnEmailWithAPlus() {
		Backend.Rec user = account("old-secret").with("email", "li+" + phone() + "@mail.example").with("emailBind", true);
		ActFindPwd find = Run.open(ActFindPwd.class);
		type(find, R.id.etxt_account, user.str("email"));
		find.findViewById(R.id.bar_btn_right).performClick();
		Run.next(find, ActFindPwdInputCode.class);
	}

	@Test
	public void j7ChangeThePassword() {
		Backend.Rec user = account("old-secret");
		Run.signIn(user);
		ActModifyPwd modify = Run.open(ActModifyPwd.class);
		type(modify, R.id.etxt_old_pwd_function, "old-secret");
		type(modify, R.id.etxt_new_pwd_function, "new-secret");
		type(modify, R.id.etxt_confire_pwd_function, "new-secret");
		modify.findViewById(R.id.btn_save).performClick();
		Run.waitUntil(() -> modify.isFinishing());
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("new-secret", user.str("password"));
	}

	@Test
	public void j8LogOutFromTheSettingsReturnsToLogin() {
		Backend.Rec user = account("secret1");
		ActLogin login = Run.open(ActLogin.class);
		logIn(login, user.str("eduId"), "secret1");
		ActMains mains = Run.next(login, ActMains.class);
		mains.findViewById(R.id.btn_me).performClick();
		Run.idle();
		mains.findViewById(R.id.txt_setting).performClick();
		ActSetting setting = Run.next(mains, ActSetting.class);

		setting.findViewById(R.id.txt_logoff).performClick();
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_content);
		items.getChildAt(0).performClick();
		Run.next(setting, ActLogin.class);
		assertTrue(mains.isFinishing() && setting.isFinishing());
		assertNull(App.getInstance().getLoginUser());
		Run.waitUntil(() -> backend.pushBinding(user.str("id")) == null && user.get("token") == null);
	}

	@Test
	public void j9NewVersionIsOfferedAndDownloaded() throws Exception {
		byte[] apk = "a newer apk".getBytes("UTF-8");
		backend.addVersion(SystemEnv.getVersionCode() + 1, apk);
		try {
			offerAndDownload(apk);
		} finally {
			// other tests open ActMains too: the server's newest version is the app's own again
			backend.addVersion(SystemEnv.getVersionCode(), new byte[0]);
		}
	}

	private void offerAndDownload(byte[] apk) throws Exception {
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class), service.onBind(null));
		Run.signIn(account("secret1"));
		ActMains mains = Run.open(ActMains.class);
		Run.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("发现新版本，请及时更新", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();

		File file = new File(FileUtil.getSDDownloadPath() + "jiaoyuhao.apk");
		Intent[] install = new Intent[1];
		Run.waitUntil(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals(file.getAbsolutePath(), install[0].getData().getPath());
		assertTrue(Arrays.equals(apk, Files.readAllBytes(file.toPath())));
		App.downloadApkUrl += "-gone"; // an address that answers 404
		((DownloadService.DownloadBinder) service.onBind(null)).start();
		Run.waitUntil(() -> "新版本下载失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	// ===================== rules and error paths =====================

	@Test
	public void loginRefusesEmptyFieldsWrongPasswordUnknownAccountAndCancelledQq() {
		Backend.Rec user = account("secret1");
		ActLogin login = Run.open(ActLogin.class);
		assertEquals("用户名不能为空!", toastAfter(() -> logIn(login, "", "secret1")));
		assertEquals("密码不能为空!", toastAfter(() -> logIn(login, user.str("eduId"), "")));
		assertEquals("密码错误", toastAfter(() -> logIn(login, user.str("eduId"), "wrong")));
		assertEquals("用户不存在", toastAfter(() -> logIn(login, "nobody-" + phone(), "secret1")));
		QQ.setAccount(null, null, null, null);
		assertEquals("授权取消", toastAfter(() -> login.findViewById(R.id.ibtn_login_qq).performClick()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(SystemEnv.getUser());
	}

	@Test
	public void laterStartLogsInWithTheRememberedAccountUntilLogout() {
		Backend.Rec user = account("secret1");
		ActLogin login = Run.open(ActLogin.class);
		logIn(login, user.str("phone"), "secret1");
		Run.next(login, ActMains.class);

		Intent start = new Intent(RuntimeEnvironment.getApplication(), ActLogin.class).putExtra("isFromStart", true);
		ActLogin later = Run.open(ActLogin.class, start);
		Run.next(later, ActMains.class);
		assertEquals(user.str("id"), App.getInstance().getLoginUser().getId());

		SystemEnv.saveUser(new User());
		ActLogin afterLogout = Run.open(ActLogin.class, start);
		Run.idle();
		assertNull(shadowOf(afterLogout).getNextStartedActivity());
	}

	@Test
	public void registerRefusesMissingCodeWrongCodeUncheckedTermsWeakPasswordAndTakenPhone() {
		String taken = account("secret1").str("phone");
		ActRegist regist = Run.open(ActRegist.class);
		type(regist, R.id.etxt_phonenum, taken);
		type(regist, R.id.etxt_pwd, "123");
		assertEquals("请输入验证码", toastAfter(() -> regist.findViewById(R.id.btn_regist).performClick()));
		regist.findViewById(R.id.btn_send_msg).performClick();
		Run.waitUntil(() -> !regist.findViewById(R.id.btn_send_msg).isEnabled());
		String code = backend.outbox.get(taken);
		type(regist, R.id.etxt_verify, code);
		assertEquals("请先同意使用条款和隐私政策", toastAfter(() -> regist.findViewById(R.id.btn_regist).performClick()));
		regist.findViewById(R.id.cb).performClick();
		type(regist, R.id.etxt_verify, code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", toastAfter(() -> regist.findViewById(R.id.btn_regist).performClick()));
		type(regist, R.id.etxt_verify, code);
		assertEquals("密码强度过低，请重新输入", toastAfter(() -> regist.findViewById(R.id.btn_regist_other).performClick()));
		assertEquals("该手机号已注册", toastAfter(() -> regist.findViewById(R.id.btn_regist).performClick()));
		assertNull(shadowOf(regist).getNextStartedActivity());
	}

	@Test
	public void findPasswordRefusesUnknownAccountWrongCodesAndUnequalPasswords() {
		Backend.Rec user = account("old-secret").with("email", phone() + "@mail.example").with("emailBind", true);
		ActFindPwd find = Run.open(ActFindPwd.class);
		type(find, R.id.etxt_account, "nobody-" + phone());
		assertEquals("用户不存在", toastAfter(() -> find.findViewById(R.id.bar_btn_right).performClick()));
		type(find, R.id.etxt_account, user.str("phone"));
		find.findViewById(R.id.bar_btn_right).performClick();
		ActFindPwdInputCode input = Run.next(find, ActFindPwdInputCode.class);

		Spinner ways = (Spinner) input.findViewById(R.id.sp_account);
		ways.setSelection(1);
		Run.idle();
		input.findViewById(R.id.btn_send_msg).performClick();
		Run.waitUntil(() -> !input.findViewById(R.id.btn_send_msg).isEnabled());
		type(input, R.id.etxt_code, "x" + backend.outbox.get(user.str("email")));
		assertEquals("验证码错误", toastAfter(() -> input.findViewById(R.id.btn_bind).performClick()));

		ways.setSelection(0);
		Run.idle();
		input.findViewById(R.id.btn_send_msg).performClick();
		Run.waitUntil(() -> !input.findViewById(R.id.btn_send_msg).isEnabled());
		type(input, R.id.etxt_code, "x" + backend.outbox.get(user.str("phone")));
		assertEquals("验证码错误", toastAfter(() -> input.findViewById(R.id.btn_bind).performClick()));
		type(input, R.id.etxt_code, backend.outbox.get(user.str("phone")));
		input.findViewById(R.id.btn_bind).performClick();
		ActResetPwd reset = Run.next(input, ActResetPwd.class);
		type(reset, R.id.etxt_new, "new-secret");
		type(reset, R.id.etxt_confirm, "new-secreT");
		assertEquals("两次输入的密码不一致", toastAfter(() -> reset.findViewById(R.id.bar_btn_right).performClick()));
		assertEquals("old-secret", user.str("password"));
	}

	@Test
	public void modifyPasswordRefusesUnequalNewPasswordsAndWrongOldOne() {
		Backend.Rec user = account("old-secret");
		Run.signIn(user);
		ActModifyPwd modify = Run.open(ActModifyPwd.class);
		type(modify, R.id.etxt_old_pwd_function, "wrong");
		type(modify, R.id.etxt_new_pwd_function, "new-secret");
		type(modify, R.id.etxt_confire_pwd_function, "new-secreT");
		assertEquals("新密码和确认密码不一致", toastAfter(() -> modify.findViewById(R.id.btn_save).performClick()));
		type(modify, R.id.etxt_confire_pwd_function, "new-secret");
		assertEquals("旧密码输入错误,请重新输入!", toastAfter(() -> modify.findViewById(R.id.btn_save).performClick()));
		assertEquals("", text(modify, R.id.etxt_old_pwd_function) + text(modify, R.id.etxt_new_pwd_function));
		assertEquals("old-secret", user.str("password"));
	}

	@Test
	public void completeInfoRefusesAnEmptyName() {
		Run.signIn(backend.newUser().with("phone", phone()).with("password", "secret1"));
		ActCompleteInfo complete = Run.open(ActCompleteInfo.class);
		assertEquals("名字不能为空", toastAfter(() -> complete.findViewById(R.id.btn_submit).performClick()));
		assertNull(shadowOf(complete).getNextStartedActivity());
	}

	// ===================== helpers =====================

	/** The text of the next toast shown after the action. */
	private static String toastAfter(Runnable action) {
		int shown = ShadowToast.shownToastCount();
		action.run();
		Run.waitUntil(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String phone() {
		return "137" + String.format("%08d", PHONES.incrementAndGet());
	}

	/** A user with a completed profile, as /register and /user/complete leave one. */
	private Backend.Rec account(String password) {
		return backend.newUser().with("phone", phone()).with("phoneBind", true).with("password", password)
				.with("realName", "王老师").with("userType", 2).with("gender", "M");
	}

	private static void logIn(ActLogin login, String name, String password) {
		type(login, R.id.etxt_username, name);
		type(login, R.id.etxt_pwd, password);
		login.findViewById(R.id.btn_login).performClick();
	}

	private static void clickTermsLink(ActRegist regist) {
		TextView agreement = (TextView) regist.findViewById(R.id.txt_agreement);
		Spanned text = (Spanned) agreement.getText();
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(agreement);
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}
}
