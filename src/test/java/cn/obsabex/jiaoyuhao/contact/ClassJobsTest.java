/*
 * Drives the class screens as signed-in users against the HTTP backend. Covered are listing and
 * paging, search, scanning, creating a class and school, join requests and invitations, details,
 * editing and managers. Data a test needs is made straight through Run.call on the server's paths.
 * Results are checked again through /class/info, /class/list and /class/status. Each test makes
 * its own accounts and a random tag for names, so tests on the same backend never pick up each
 * other's classes.
 */
package cn.obsabex.jiaoyuhao.contact;

import static cn.obsabex.jiaoyuhao.Run.call;
import static cn.obsabex.jiaoyuhao.Run.popup;
import static cn.obsabex.jiaoyuhao.Run.settle;
import static cn.obsabex.jiaoyuhao.Run.text;
import static cn.obsabex.jiaoyuhao.Run.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zxing.camera.MipcaActivityCapture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;

import backend.Backend.Rec;
import cn.obsabex.entity.ClassList;
import cn.obsabex.entity.ClassUser;
import cn.obsabex.entity.IMUser;
import cn.obsabex.entity.IMUserGroup;
import cn.obsabex.entity.PushClassMsg;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.Run;
import cn.obsabex.jiaoyuhao.db.IMUserGroupDao;
import cn.obsabex.jiaoyuhao.me.ClipImage;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.widget.ClearEditText;

/** J25 to J30: the class jobs, each driven from its own screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest {

	@Test
	public void classListPagesSearchFindsAndScanOpensTheClass() throws Exception {
		String tag = tag();
		Rec owner = user(2, "王老师");
		String school = school(owner, "一中" + tag);
		// Eleven classes is one more than the first page of ten rows, so a second page holding one
		// row is needed.
		for (int i = 1; i <= 11; i++) {
			newClass(owner, school, "班" + i + "-" + tag);
		}
		// This class belongs to another teacher, so it is missing from the owner's list of 10 and
		// 11 rows and is reached only through search.
		String other = newClass(user(2, "李老师"), school, "英语角" + tag).get("classUuid").getAsString();
		Run.signIn(owner);
		ActClassList list = Run.open(ActClassList.class);
		final ListView lv = (ListView) list.findViewById(R.id.lv);
		// the screen loads page 1 on create and again on resume: both answers are in before the fling
		settle(() -> rows(lv) == 10 && Run.answered());
		// Flinging to the end makes the list ask for page 2; the footer then shows its all-loaded
		// text.
		scrollToEnd(lv);
		settle(() -> rows(lv) == 11);
		assertEquals("已加载全部", text(list, R.id.txt_refresh_foot));

		list.findViewById(R.id.iv_menu).performClick();
		popup(R.id.txt_search).performClick();
		ActClassSearch search = Run.next(list, ActClassSearch.class);
		((ClearEditText) search.findViewById(R.id.etxt_search)).setText("英语角" + tag);
		search.findViewById(R.id.btn_search).performClick();
		final ListView found = (ListView) search.findViewById(R.id.lv);
		settle(() -> found.getAdapter().getCount() == 1);
		View row = found.getAdapter().getView(0, null, found);
		assertEquals("英语角" + tag, ((TextView) row.findViewById(R.id.txt_class_name)).getText().toString());
		// The owner is not in this class, so tapping it opens ActClassInfo with the class uuid as
		// an extra.
		row.performClick();
		final ActClassInfo info = Run.next(search, ActClassInfo.class);
		assertEquals(other, info.getIntent().getStringExtra("classUuid"));
		settle(() -> text(info, R.id.txt_class_name).equals("英语角" + tag));

		String mine = newClass(owner, school, "扫码班" + tag).get("classUuid").getAsString();
		// setScanText makes the capture screen return this uuid; since the owner is in this class,
		// the list opens ActClassData rather than ActClassInfo.
		MipcaActivityCapture.setScanText(mine);
		list.findViewById(R.id.iv_menu).performClick();
		popup(R.id.txt_orcode).performClick();
		MipcaActivityCapture scan = Run.next(list, MipcaActivityCapture.class);
		// Robolectric does not pass a finished screen's result to its caller, so the scan's result
		// is handed to the list here.
		shadowOf(list).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		final ActClassData data = Run.next(list, ActClassData.class);
		settle(() -> text(data, R.id.txt_class_name).equals("扫码班" + tag));
	}

	@Test
	public void createClassWithANewSchoolAndAnImage() throws Exception {
		String tag = tag();
		Rec owner = user(2, "赵老师");
		Run.signIn(owner);
		ActCreateClass create = Run.open(ActCreateClass.class);
		create.findViewById(R.id.layout_upload).performClick();
		pickImage(create);
		// a photo started and then cancelled keeps the picture chosen before
		create.findViewById(R.id.layout_upload).performClick();
		sheet("拍照");
		Intent camera = shadowOf(create).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(create).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertTrue(new File((String) ReflectionHelpers.getField(create, "filePath")).exists());

		((ClearEditText) create.findViewById(R.id.etxt_class_name)).setText("三年二班" + tag);
		((ClearEditText) create.findViewById(R.id.etxt_signture)).setText("团结进取");
		create.findViewById(R.id.layout_select_school).performClick();
		ActSelectSchool select = Run.next(create, ActSelectSchool.class);
		ListView schools = (ListView) select.findViewById(R.id.lv);
		// Row 0 of the school picker is the new-school entry, which opens ActCreateSchool.
		schools.performItemClick(schools.getAdapter().getView(0, null, schools), 0, 0);
		ActCreateSchool newSchool = Run.next(select, ActCreateSchool.class);
		((ClearEditText) newSchool.findViewById(R.id.etxt_name)).setText("实验小学" + tag);
		((ClearEditText) newSchool.findViewById(R.id.etxt_address)).setText("人民路8号");
		newSchool.findViewById(R.id.bar_btn_right).performClick();
		// Results go back innermost first: the new school to the picker, then the picker's choice
		// to the create screen.
		answer(select, newSchool);
		answer(create, select);
		assertEquals("实验小学" + tag, text(create, R.id.txt_school));

		create.findViewById(R.id.btn_submit).performClick();
		// layout_init turns visible only after the create request is answered, so the class can
		// then be read back.
		settle(() -> create.findViewById(R.id.layout_init).getVisibility() == View.VISIBLE);
		// Index 0 is taken as the new class, as this fresh account owns only this one.
		JsonObject made = call("/class/list", owner, null).getAsJsonArray("list").get(0).getAsJsonObject();
		assertEquals("三年二班" + tag, made.get("className").getAsString());
		assertEquals("实验小学" + tag, made.get("schoolName").getAsString());
		assertEquals(3, made.get("role").getAsInt());
		assertTrue(made.get("path").getAsString().contains("/file/"));
		// The class number shown is the school id followed by the class id, both taken from the
		// server's record.
		assertEquals("班号：" + made.get("schoolId").getAsString() + made.get("classId").getAsString(), text(create, R.id.txt_class_no));
		assertEquals("团结进取", text(create, R.id.txt_signture));
	}

	@Test
	public void joinRequestAndInvitationAreAnsweredInTheRequestList() throws Exception {
		String tag = tag();
		Rec owner = Run.backend().newUser(); // her profile completed as ActCompleteInfo sends it, with no nickname
		// No nickName is sent here, so the invitation later shows this real name after its label.
		call("/user/complete", owner, "{\"id\":\"" + owner.str("id") + "\",\"userType\":2,\"realName\":\"钱老师\"}");
		Rec asker = user(1, "孙同学");
		Rec friend = user(1, "周同学");
		String uuid = newClass(owner, school(owner, "二中" + tag), "初一一班" + tag).get("classUuid").getAsString();

		Run.signIn(asker);
		final ActClassInfo info = Run.open(ActClassInfo.class, classIntent(ActClassInfo.class, uuid));
		settle(() -> text(info, R.id.txt_class_name).equals("初一一班" + tag));
		info.findViewById(R.id.btn_join).performClick();
		settle(() -> "班级申请已发送，请等待处理".equals(toast()));

		Run.signIn(owner);
		ActClassRequestList requests = Run.open(ActClassRequestList.class);
		final ListView lv = (ListView) requests.findViewById(R.id.lv);
		settle(() -> rows(lv) == 1);
		// Adapter index 0 is the header view, so index 1 is the first request row.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("申请加入初一一班" + tag, ((TextView) row.findViewById(R.id.txt_msg)).getText().toString());
		lv.performItemClick(row, 1, 0);
		ActDealClassRequest deal = Run.next(requests, ActDealClassRequest.class);
		deal.findViewById(R.id.btn_accept).performClick();
		settle(deal::isFinishing);
		// The asker now gets resultCode 0, the value that turns to 1 for the members removed in a
		// later test.
		assertEquals(0, call("/class/status?classUuid=" + uuid, asker, null).get("resultCode").getAsInt());

		// The friend is written straight into the local contact database as one group with one
		// member, so ActSelectGroup has someone to invite.
		IMUser mate = new IMUser();
		mate.setId("1");
		mate.setGroupId("g1");
		mate.setFriendId(friend.str("id"));
		mate.setNickName(friend.str("nickName"));
		IMUserGroup group = new IMUserGroup();
		group.setId("g1");
		group.setName("同学");
		group.setUsers(Collections.singletonList(mate));
		IMUserGroupDao.insertAll(Collections.singletonList(group));
		Intent invite = new Intent(RuntimeEnvironment.getApplication(), ActSelectGroup.class);
		// The screen gets the class as a ClassList read from /class/info.
		invite.putExtra("classList", classList(owner, uuid));
		ActSelectGroup pick = Run.open(ActSelectGroup.class, invite);
		ExpandableListView elv = (ExpandableListView) pick.findViewById(R.id.elv);
		elv.expandGroup(0);
		elv.getExpandableListAdapter().getChildView(0, 0, true, null, elv).performClick();
		pick.findViewById(R.id.bar_btn_right).performClick();
		settle(pick::isFinishing);

		Run.signIn(friend);
		ActClassRequestList invited = Run.open(ActClassRequestList.class);
		final ListView lv2 = (ListView) invited.findViewById(R.id.lv);
		settle(() -> rows(lv2) == 1);
		View invitation = lv2.getAdapter().getView(1, null, lv2);
		assertEquals("邀请人：" + "钱老师", ((TextView) invitation.findViewById(R.id.txt_deal_person)).getText().toString());
		invitation.findViewById(R.id.btn_accept).performClick();
		// the answer asks for a pull refresh 500 ms on: wait for it, then let that timer run
		Run.waitUntil(Run::answered);
		settle(() -> "已同意".equals(((TextView) lv2.getAdapter().getView(1, null, lv2).findViewById(R.id.txt_btn)).getText().toString()));
		assertEquals(0, call("/class/status?classUuid=" + uuid, friend, null).get("resultCode").getAsInt());
	}

	@Test
	public void classDetailsNicknameQrCodeRemovalAndExit() throws Exception {
		String tag = tag();
		Rec owner = user(2, "吴老师");
		Rec member = user(1, "郑同学");
		Rec other = user(1, "冯同学");
		// join works through the server's paths, so both students are members before any screen
		// opens.
		final String uuid = newClass(owner, school(owner, "三中" + tag), "初二三班" + tag).get("classUuid").getAsString();
		join(owner, member, uuid);
		join(owner, other, uuid);

		Run.signIn(member);
		final ActClassData data = Run.open(ActClassData.class, classIntent(ActClassData.class, uuid));
		// the screen loads on create and again on resume: both answers are in before the setting
		settle(() -> text(data, R.id.txt_person_count).equals("3人") && Run.answered());
		// One photo view per member: the owner and the two who joined.
		assertEquals(3, ((ViewGroup) data.findViewById(R.id.layout_photo)).getChildCount());
		data.findViewById(R.id.layout_msg_setting).performClick();
		sheet("屏蔽消息");
		settle(() -> text(data, R.id.txt_msg_setting).equals("屏蔽消息"));
		// The choice is kept on the server, where the member's class setting then reads 3.
		assertEquals(3, classList(member, uuid).getClazzmesconf());

		data.findViewById(R.id.layout_qcode).performClick();
		ActORCode qr = Run.next(data, ActORCode.class);
		// The code image is read back with ZXing's QR reader and must decode to the class uuid.
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_orcode)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		assertEquals(uuid, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
		// a media store that can't take the picture: the save is told as failed
		Robolectric.setupContentProvider(FullMediaStore.class, MediaStore.AUTHORITY);
		qr.findViewById(R.id.layout_save_qcode).performClick();
		sheet("保存到手机");
		assertEquals("保存失败", toast());

		data.findViewById(R.id.layout_change_name).performClick();
		ActChangeClassNick nick = Run.next(data, ActChangeClassNick.class);
		((ClearEditText) nick.findViewById(R.id.etxt_class_nick)).setText("小郑");
		nick.findViewById(R.id.bar_btn_right).performClick();
		answer(data, nick);
		settle(() -> text(data, R.id.txt_name).equals("小郑"));

		data.findViewById(R.id.btn_exit).performClick();
		// The exit is only a request; the owner accepts it at the end of this test.
		confirm();
		settle(() -> "退班申请已发送，请等待处理".equals(toast()));

		Run.signIn(owner);
		final ActClassData mine = Run.open(ActClassData.class, classIntent(ActClassData.class, uuid));
		settle(() -> text(mine, R.id.txt_person_count).equals("3人"));
		mine.findViewById(R.id.layout_look_all).performClick();
		ActPersonList people = Run.next(mine, ActPersonList.class);
		final ListView lv = (ListView) people.findViewById(R.id.lv);
		// Waiting on getChildCount as well makes sure the rows are laid out, since getChildAt is
		// read next.
		settle(() -> lv.getAdapter().getCount() == 3 && lv.getChildCount() == 3);
		assertEquals("班主任", ((TextView) lv.getChildAt(0).findViewById(R.id.txt_role)).getText().toString());
		// The third laid-out row is the student other, whose status reads 1 afterwards.
		swipeMenu(lv, 2).performClick();
		confirm();
		settle(() -> "删除成功".equals(toast()) && lv.getAdapter().getCount() == 2);
		assertEquals(1, call("/class/status?classUuid=" + uuid, other, null).get("resultCode").getAsInt());

		ActClassRequestList requests = Run.open(ActClassRequestList.class);
		final ListView asks = (ListView) requests.findViewById(R.id.lv);
		settle(() -> rows(asks) == 3);
		// Starting at 1 skips the header; the loop has no end check, so a missing row ends in an
		// exception rather than an assertion.
		int at = 1;
		while (!((PushClassMsg) asks.getAdapter().getItem(at)).getFromId().equals(member.str("id"))
				|| ((PushClassMsg) asks.getAdapter().getItem(at)).getMsgType() != 5401) {
			at++;
		}
		View exit = asks.getAdapter().getView(at, null, asks);
		assertEquals("申请退出初二三班" + tag, ((TextView) exit.findViewById(R.id.txt_msg)).getText().toString());
		asks.performItemClick(exit, at, 0);
		ActDealExitClassRequest deal = Run.next(requests, ActDealExitClassRequest.class);
		deal.findViewById(R.id.btn_accept).performClick();
		settle(deal::isFinishing);
		assertEquals(1, call("/class/status?classUuid=" + uuid, member, null).get("resultCode").getAsInt());
	}

	@Test
	public void editClassImageNameSchoolAndDate() throws Exception {
		String tag = tag();
		Rec owner = user(2, "陈老师");
		String uuid = newClass(owner, school(owner, "四中" + tag), "初三一班" + tag).get("classUuid").getAsString();
		// A second school, so the picker has a school to find by search.
		school(owner, "外国语学校" + tag);
		Run.signIn(owner);
		final ActClassData data = Run.open(ActClassData.class, classIntent(ActClassData.class, uuid));
		settle(() -> data.findViewById(R.id.layout_edit_class).getVisibility() == View.VISIBLE);

		data.findViewById(R.id.layout_edit_class).performClick();
		ActEditClass photo = Run.next(data, ActEditClass.class);
		// This first visit changes only the picture; the screen finishes after the upload, and the
		// saved path then points into /file/.
		photo.findViewById(R.id.layout_photo).performClick();
		pickImage(photo);
		settle(photo::isFinishing);
		assertTrue(classList(owner, uuid).getPath().contains("/file/"));

		data.findViewById(R.id.layout_edit_class).performClick();
		final ActEditClass edit = Run.next(data, ActEditClass.class);
		assertEquals("初三一班" + tag, text(edit, R.id.etxt_name));
		((ClearEditText) edit.findViewById(R.id.etxt_name)).setText("初三二班" + tag);
		((ClearEditText) edit.findViewById(R.id.etxt_signture)).setText("勤学");
		edit.findViewById(R.id.layout_school).performClick();
		final ActSelectSchool select = Run.next(edit, ActSelectSchool.class);
		final ListView schools = (ListView) select.findViewById(R.id.lv);
		// the answer to a search typed and then cleared at once leaves only the new-school entry
		((ClearEditText) select.findViewById(R.id.etxt_school)).setText("国语学校" + tag);
		((ClearEditText) select.findViewById(R.id.etxt_school)).setText("");
		settle(Run::answered);
		assertEquals(1, schools.getAdapter().getCount());
		((ClearEditText) select.findViewById(R.id.etxt_school)).setText("国语学校" + tag);
		// The part name matches the second school, so the list holds the new-school entry and that
		// school.
		settle(() -> schools.getAdapter().getCount() == 2);
		schools.performItemClick(schools.getAdapter().getView(1, null, schools), 1, 0);
		answer(edit, select);
		assertEquals("外国语学校" + tag, text(edit, R.id.txt_school));
		edit.findViewById(R.id.layout_graduation_time).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		int year = Calendar.getInstance().get(Calendar.YEAR) + 3;
		// Calendar months start at 0, so 6 is July: shown as 07 and saved as 0701.
		date.updateDate(year, 6, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Run.idle();
		assertEquals(year + "年07月01日", text(edit, R.id.txt_graduation_time));
		edit.findViewById(R.id.txt_submit).performClick();
		settle(edit::isFinishing);

		ClassList saved = classList(owner, uuid);
		assertEquals("初三二班" + tag, saved.getClassName());
		assertEquals("勤学", saved.getDeclaretion());
		assertEquals("外国语学校" + tag, saved.getSchoolName());
		// The date is stored as yyyyMMdd followed by T000000, for example 20280701T000000 when
		// year is 2028.
		assertEquals(year + "0701T000000", saved.getGraduationTime());
	}

	@Test
	public void managersAreSetRevokedAndTheHeadTeacherHandedOver() throws Exception {
		String tag = tag();
		Rec owner = user(2, "褚老师");
		Rec first = user(2, "卫老师");
		Rec second = user(2, "蒋老师");
		String uuid = newClass(owner, school(owner, "五中" + tag), "高一一班" + tag).get("classUuid").getAsString();
		join(owner, first, uuid);
		join(owner, second, uuid);
		Run.signIn(owner);
		final ActClassData data = Run.open(ActClassData.class, classIntent(ActClassData.class, uuid));
		settle(() -> data.findViewById(R.id.layout_creater).getVisibility() == View.VISIBLE);

		data.findViewById(R.id.layout_set_manager).performClick();
		ActManagerList managers = Run.next(data, ActManagerList.class);
		final ListView lv = (ListView) managers.findViewById(R.id.lv);
		// Each pass adds one manager through the last row of the manager list, which opens
		// ActSetManager.
		for (Rec next : new Rec[] { first, second }) {
			// Before each tap the list must have laid-out rows and a non-null last item.
			settle(() -> lv.getChildCount() > 0 && lv.getAdapter().getItem(lv.getCount() - 1) != null);
			lv.performItemClick(lv.getChildAt(lv.getCount() - 1), lv.getCount() - 1, 0);
			ActSetManager set = Run.next(managers, ActSetManager.class);
			final ListView members = (ListView) set.findViewById(R.id.lv);
			settle(() -> rows(members) >= 1);
			int at = 1;
			// Members are found by real name rather than by position; starting at 1 skips the
			// header.
			while (!next.str("realName").equals(((ClassUser) members.getAdapter().getItem(at)).getName())) {
				at++;
			}
			members.performItemClick(members.getAdapter().getView(at, null, members), at, 0);
			confirm();
			answer(managers, set);
		}
		settle(() -> lv.getAdapter().getCount() == 3 && lv.getChildCount() == 3);
		assertEquals("管理员", ((TextView) lv.getChildAt(0).findViewById(R.id.txt_role)).getText().toString());
		// Revoking the first row's manager returns first's role to 1 on the server.
		swipeMenu(lv, 0).performClick();
		confirm();
		settle(() -> "取消成功".equals(toast()) && lv.getAdapter().getCount() == 2);
		assertEquals(1, classList(first, uuid).getRole());

		data.findViewById(R.id.layout_set_teacher).performClick();
		ActSetManager teacher = Run.next(data, ActSetManager.class);
		final ListView candidates = (ListView) teacher.findViewById(R.id.lv);
		// A single candidate row is offered, and it turns out to be second.
		settle(() -> rows(candidates) == 1);
		candidates.performItemClick(candidates.getAdapter().getView(1, null, candidates), 1, 0);
		confirm();
		answer(data, teacher);
		// After the handover the creator layout is hidden for owner, and the server gives second 3
		// and owner 2.
		settle(() -> data.findViewById(R.id.layout_creater).getVisibility() == View.GONE);
		assertEquals(3, classList(second, uuid).getRole());
		assertEquals(2, classList(owner, uuid).getRole());
	}

	// ===================== shared with the rule tests =====================

	static String tag() {
		// A random UUID starts with eight hex digits, so the tag is six hex characters.
		return UUID.randomUUID().toString().substring(0, 6);
	}

	/** An account of the stand-in as /register and /user/complete leave it. */
	static Rec user(int userType, String realName) {
		// The nickname differs from the real name, so a screen showing one can be told from one
		// showing the other.
		return Run.user(userType, realName).with("nickName", realName + "的昵称");
	}

	static String school(Rec as, String name) throws Exception {
		// The new school's id is the first list entry of the create answer.
		return call("/school/create", as, "{\"name\":\"" + name + "\",\"address\":\"路1号\"}").getAsJsonArray("list")
				.get(0).getAsJsonObject().get("id").getAsString();
	}

	static JsonObject newClass(Rec as, String school, String name) throws Exception {
		return call("/class/create", as, "{\"className\":\"" + name + "\",\"schoolUuid\":\"" + school + "\"}")
				.getAsJsonArray("list").get(0).getAsJsonObject();
	}

	/** The gallery answers the sheet's pick with a picture; ClipImage crops it for the screen. */
	static void pickImage(Activity screen) throws Exception {
		// The gallery's answer is a file Uri to a copy of the app's logo in the cache; the result
		// is handed over by hand, as with the scan.
		sheet("从相册中选择");
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File png = new File(screen.getCacheDir(), "pick.png");
		Files.copy(Paths.get("src/main/res/drawable/logo.png"), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file://" + png.getPath())));
		ClipImage clip = Run.next(screen, ClipImage.class);
		// The right bar button finishes ClipImage, and answer then hands its crop to the screen.
		clip.findViewById(R.id.bar_btn_right).performClick();
		answer(screen, clip);
	}

	/** member joins the class: asked by member, accepted by owner, through the server's paths. */
	static void join(Rec owner, Rec member, String uuid) throws Exception {
		call("/class/join/request", member, "{\"classUuid\":\"" + uuid + "\"}");
		// Only this member's rows with processResult 0 are accepted, so rows already handled are
		// skipped.
		for (JsonElement e : call("/class/request/list", owner, null).getAsJsonArray("list")) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("fromId").getAsString().equals(member.str("id")) && m.get("processResult").getAsInt() == 0) {
				call("/class/join", owner, "{\"historyUuid\":\"" + m.get("historyUuid").getAsString() + "\",\"joinStatus\":1}");
			}
		}
	}

	/** The first button of the swipe menu of a row (the menu a swipe to the left shows). */
	static View swipeMenu(ListView lv, int row) {
		// Child 1 of the row is taken as the menu layout and its child 0 as the first button, so
		// the row's view tree must keep that shape.
		return ((ViewGroup) ((ViewGroup) lv.getChildAt(row)).getChildAt(1)).getChildAt(0);
	}

	/** Hands the result of the finished child back to the screen that started it. */
	static void answer(Activity parent, final Activity child) {
		// The child is finishing only after it has set its result, so the code and intent read
		// next are final; idle then runs the parent's result work.
		settle(child::isFinishing);
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		Run.idle();
	}

	static Intent classIntent(Class<?> screen, String uuid) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("classUuid", uuid);
	}

	/** The class as /class/info gives it to user as. */
	static ClassList classList(Rec as, String uuid) throws Exception {
		// The class is the first entry of the /class/info list, turned into a ClassList through
		// its JSON text.
		return GsonUtil.deser(call("/class/info?classUuid=" + uuid, as, null).getAsJsonArray("list").get(0).toString(), ClassList.class);
	}

	/** Taps the item of the action sheet that shows text. */
	static void sheet(String text) {
		// The sheet's items are the TextView children of layout_content; a missing text fails with
		// an AssertionError.
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_content);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (text.equals(((TextView) items.getChildAt(i)).getText().toString())) {
				items.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no sheet item " + text);
	}

	/** Presses the confirm button of the dialog shown last. */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
	}

	static int rows(ListView lv) {
		// The list's count includes header and footer views, so both are taken off: 12 entries
		// with one of each leave 10 rows.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The user's fling to the end of a list: it comes to rest on the last row. */
	static void scrollToEnd(final ListView lv) {
		// Selecting the last data row scrolls there; once the footer is the last visible entry,
		// state 0 (SCROLL_STATE_IDLE) is passed to the list, which is its own scroll listener.
		lv.setSelection(lv.getCount() - lv.getFooterViewsCount() - 1);
		settle(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		((android.widget.AbsListView.OnScrollListener) lv).onScrollStateChanged(lv, 0);
	}

	/** The media store of a phone whose storage is full: a new picture gets a row but its file can't be written. */
	public static class FullMediaStore extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// insert hands back a row Uri, so the save gets as far as opening the file.
			return Uri.withAppendedPath(uri, "1");
		}

		@Override
		public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Every open fails, which the QR screen reports with its save-failed toast.
			throw new FileNotFoundException("no space left on the device");
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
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
}
