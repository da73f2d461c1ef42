/*
 * Robolectric tests that drive the class screens against the test backend and check the rules the
 * class jobs keep. Each test builds its users, schools and classes through the helpers and direct
 * `call` requests, signs a user in, then opens an activity and clicks its views. It waits with
 * `settle` for toasts or list counts and confirms the outcome on the server through
 * `/class/status`. The value from `tag()` is appended to school and class names, so each test's
 * records carry their own suffix. `signIn` always comes before the screens that test opens for
 * that user.
 */
package cn.obsabex.jiaoyuhao.contact;

import static cn.obsabex.jiaoyuhao.Run.call;
import static cn.obsabex.jiaoyuhao.Run.popup;
import static cn.obsabex.jiaoyuhao.Run.settle;
import static cn.obsabex.jiaoyuhao.Run.text;
import static cn.obsabex.jiaoyuhao.Run.toast;
import static cn.obsabex.jiaoyuhao.contact.ClassJobsTest.classIntent;
import static cn.obsabex.jiaoyuhao.contact.ClassJobsTest.confirm;
import static cn.obsabex.jiaoyuhao.contact.ClassJobsTest.join;
import static cn.obsabex.jiaoyuhao.contact.ClassJobsTest.newClass;
import static cn.obsabex.jiaoyuhao.contact.ClassJobsTest.rows;
import static cn.obsabex.jiaoyuhao.contact.ClassJobsTest.school;
import static cn.obsabex.jiaoyuhao.contact.ClassJobsTest.swipeMenu;
import static cn.obsabex.jiaoyuhao.contact.ClassJobsTest.tag;
import static cn.obsabex.jiaoyuhao.contact.ClassJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zxing.camera.MipcaActivityCapture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend.Rec;
import cn.obsabex.entity.PushClassMsg;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.Run;
import cn.obsabex.widget.ClearEditText;

/** The rules the class jobs rest on: empty fields, duplicates, unknown classes, handled requests, roles, missing names. */
@RunWith(RobolectricTestRunner.class)
public class ClassRulesTest {

	@Test
	public void createFormsRefuseEmptyFieldsAndADuplicateSchool() throws Exception {
		String tag = tag();
		Rec owner = user(2, "秦老师");
		school(owner, "育才中学" + tag);
		Run.signIn(owner);
		ActCreateClass create = Run.open(ActCreateClass.class);
		// The empty-name toast is asserted with no `settle`, so this check finishes within the
		// click, before any request.
		create.findViewById(R.id.btn_submit).performClick();
		assertEquals("班级名称不能为空", toast());
		((ClearEditText) create.findViewById(R.id.etxt_class_name)).setText("一班");
		create.findViewById(R.id.btn_submit).performClick();
		assertEquals("学校不能为空", toast());
		// Neither refused submit may create a class, so the owner's class list is still empty.
		assertEquals(0, call("/class/list", owner, null).getAsJsonArray("list").size());

		final ActCreateSchool newSchool = Run.open(ActCreateSchool.class);
		newSchool.findViewById(R.id.bar_btn_right).performClick();
		assertEquals("学校名称不能为空", toast());
		((ClearEditText) newSchool.findViewById(R.id.etxt_name)).setText("育才中学" + tag);
		newSchool.findViewById(R.id.bar_btn_right).performClick();
		assertEquals("学校地址不能为空", toast());
		((ClearEditText) newSchool.findViewById(R.id.etxt_address)).setText("建设路1号");
		newSchool.findViewById(R.id.bar_btn_right).performClick();
		// The duplicate name is only refused by the server reply, so this waits with `settle`; the
		// school was already made under this exact name.
		settle(() -> "学校已存在".equals(toast()));
		// A refused school keeps the form open for correction.
		assertFalse(newSchool.isFinishing());
	}

	@Test
	public void searchAndScanTellAClassFromNone() throws Exception {
		String tag = tag();
		Rec owner = user(2, "尤老师");
		Rec member = user(1, "许同学");
		JsonObject made = newClass(owner, school(owner, "光明小学" + tag), "二年级" + tag);
		String uuid = made.get("classUuid").getAsString();
		join(owner, member, uuid);
		Run.signIn(member);

		ActClassSearch search = Run.open(ActClassSearch.class);
		search.findViewById(R.id.btn_search).performClick();
		// An empty search is refused within the click, like the create form.
		assertEquals("请输入班号或班级名称", toast());
		((ClearEditText) search.findViewById(R.id.etxt_search)).setText("没有这个班" + tag);
		search.findViewById(R.id.btn_search).performClick();
		settle(() -> "没有找到班级".equals(toast()));
		((ClearEditText) search.findViewById(R.id.etxt_search)).setText(made.get("schoolId").getAsString() + made.get("classId").getAsString());
		search.findViewById(R.id.btn_search).performClick();
		final ListView found = (ListView) search.findViewById(R.id.lv);
		settle(() -> found.getAdapter().getCount() == 1);
		// Tapping the single result must open the class data screen for that same class uuid.
		found.getAdapter().getView(0, null, found).performClick();
		ActClassData data = Run.next(search, ActClassData.class);
		assertEquals(uuid, data.getIntent().getStringExtra("classUuid"));

		ActClassList list = Run.open(ActClassList.class);
		// The scan text is set before the menu is opened, so the scanner screen returns it as its
		// result.
		MipcaActivityCapture.setScanText("no-such-class-" + tag);
		list.findViewById(R.id.iv_menu).performClick();
		popup(R.id.txt_orcode).performClick();
		MipcaActivityCapture scan = Run.next(list, MipcaActivityCapture.class);
		// The scanner's result code and intent are handed back to the list by hand, in the way
		// `onActivityResult` would get them.
		shadowOf(list).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		settle(() -> "班级不存在".equals(toast()));
		// For an unknown class, only the toast appears and no screen is started.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void aRequestIsAnsweredOnceAndAMemberCannotAskAgain() throws Exception {
		String tag = tag();
		Rec owner = user(2, "何老师");
		Rec asker = user(1, "吕同学");
		String uuid = newClass(owner, school(owner, "新华中学" + tag), "三班" + tag).get("classUuid").getAsString();
		// The join request is sent straight to the server as the asker, so the owner's list has
		// one pending request.
		call("/class/join/request", asker, "{\"classUuid\":\"" + uuid + "\"}");

		Run.signIn(owner);
		ActClassRequestList requests = Run.open(ActClassRequestList.class);
		final ListView lv = (ListView) requests.findViewById(R.id.lv);
		settle(() -> rows(lv) == 1);
		// Position 1 is clicked as the single request row that `rows` counted.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
		ActDealClassRequest deal = Run.next(requests, ActDealClassRequest.class);
		deal.findViewById(R.id.btn_refuse).performClick();
		settle(deal::isFinishing);
		// Reopening with the same intent replays a request that is already refused, and accepting
		// it must fail and leave the screen open.
		ActDealClassRequest again = Run.open(ActDealClassRequest.class, deal.getIntent());
		again.findViewById(R.id.btn_accept).performClick();
		settle(() -> "申请不存在或已处理".equals(toast()));
		assertFalse(again.isFinishing());
		// The refused asker reads resultCode 1, the same code the removed member gets later, while
		// members read 0.
		assertEquals(1, call("/class/status?classUuid=" + uuid, asker, null).get("resultCode").getAsInt());

		Run.signIn(asker);
		ActClassRequestList answers = Run.open(ActClassRequestList.class);
		final ListView mine = (ListView) answers.findViewById(R.id.lv);
		settle(() -> rows(mine) == 1);
		View refused = mine.getAdapter().getView(1, null, mine);
		assertEquals("拒绝了您的加入", ((TextView) refused.findViewById(R.id.txt_msg)).getText().toString());
		// The answer row names the person who refused the request, by that person's nickname.
		assertEquals("处理人：" + owner.str("nickName"), ((TextView) refused.findViewById(R.id.txt_deal_person)).getText().toString());

		Run.signIn(owner);
		final ActClassInfo info = Run.open(ActClassInfo.class, classIntent(ActClassInfo.class, uuid));
		// This waits until the count shows one person, so the class is loaded before join is
		// tapped; the owner is already in the class.
		settle(() -> text(info, R.id.txt_person_count).equals("1人"));
		info.findViewById(R.id.btn_join).performClick();
		settle(() -> "您已在该班级中".equals(toast()));
	}

	@Test
	public void theHeadTeacherCannotLeaveAndAManagerRemovesPlainMembersOnly() throws Exception {
		String tag = tag();
		Rec owner = user(2, "施老师");
		Rec manager = user(2, "张老师");
		Rec member = user(1, "孔同学");
		String uuid = newClass(owner, school(owner, "向阳中学" + tag), "四班" + tag).get("classUuid").getAsString();
		join(owner, manager, uuid);
		join(owner, member, uuid);
		// The manager role is given through the API, so the manager's screens see role 2.
		call("/class/user/role", owner, "{\"role\":2,\"classUuid\":\"" + uuid + "\",\"userUuid\":\"" + manager.str("id") + "\"}");

		Run.signIn(owner);
		final ActClassData head = Run.open(ActClassData.class, classIntent(ActClassData.class, uuid));
		settle(() -> text(head, R.id.txt_person_count).equals("3人"));
		head.findViewById(R.id.btn_exit).performClick();
		// The head teacher is stopped within the click, with no dialog.
		assertEquals("您还没有设置其他人为班主任，不能退出班级哦！", toast());

		Run.signIn(manager);
		final ActClassData data = Run.open(ActClassData.class, classIntent(ActClassData.class, uuid));
		settle(() -> text(data, R.id.txt_person_count).equals("3人"));
		data.findViewById(R.id.layout_look_all).performClick();
		ActPersonList people = Run.next(data, ActPersonList.class);
		final ListView lv = (ListView) people.findViewById(R.id.lv);
		// This waits until all three rows are both in the adapter and laid out as children, before
		// any swipe menu is used.
		settle(() -> lv.getAdapter().getCount() == 3 && lv.getChildCount() == 3);
		swipeMenu(lv, 0).performClick();
		confirm();
		// The delete on the first row is refused for lack of rights.
		assertEquals("您没有权限", toast());
		swipeMenu(lv, 2).performClick();
		confirm();
		// The delete on the third row succeeds and the list drops to two rows.
		settle(() -> "删除成功".equals(toast()) && lv.getAdapter().getCount() == 2);
		assertEquals(1, call("/class/status?classUuid=" + uuid, member, null).get("resultCode").getAsInt());
		// The removal is per user: the owner still reads 0.
		assertEquals(0, call("/class/status?classUuid=" + uuid, owner, null).get("resultCode").getAsInt());
	}

	@Test
	public void aHeadTeacherWithNoNicknameAnswersAndAMemberWithNoShowNameLeaves() throws Exception {
		String tag = tag();
		// The owner is built with only a real name and no nickname, unlike the users from
		// `user()`.
		Rec owner = Run.backend().newUser().with("userType", 2).with("realName", "严老师");
		Rec first = user(1, "华同学");
		Rec second = user(1, "金同学");
		String uuid = newClass(owner, school(owner, "实验中学" + tag), "五班" + tag).get("classUuid").getAsString();
		call("/class/join/request", first, "{\"classUuid\":\"" + uuid + "\"}");
		call("/class/join/request", second, "{\"classUuid\":\"" + uuid + "\"}");

		Run.signIn(owner);
		ActClassRequestList requests = Run.open(ActClassRequestList.class);
		final ListView lv = (ListView) requests.findViewById(R.id.lv);
		settle(() -> rows(lv) == 2);
		// The first request is accepted from its row button, and the second through the deal
		// screen, so both paths are covered.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.btn_accept).performClick();
		settle(() -> "处理成功".equals(toast()));
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 0);
		ActDealClassRequest deal = Run.next(requests, ActDealClassRequest.class);
		deal.findViewById(R.id.btn_accept).performClick();
		settle(deal::isFinishing);
		assertEquals(0, call("/class/status?classUuid=" + uuid, first, null).get("resultCode").getAsInt());
		assertEquals(0, call("/class/status?classUuid=" + uuid, second, null).get("resultCode").getAsInt());

		// the managers list as the class screen opens it for a record with no show name
		call("/class/user/role", owner, "{\"role\":2,\"classUuid\":\"" + uuid + "\",\"userUuid\":\"" + second.str("id") + "\"}");
		Intent managerList = classIntent(ActManagerList.class, uuid).putExtra("role", 2).putExtra("userRole", 3);
		ActManagerList managers = Run.open(ActManagerList.class, managerList);
		final ListView mlv = (ListView) managers.findViewById(R.id.lv);
		// This waits for both managers to be laid out before the first one's menu is swiped.
		settle(() -> mlv.getChildCount() == 2 && mlv.getAdapter().getCount() == 2);
		swipeMenu(mlv, 0).performClick();
		confirm();
		// Cancelling one manager leaves one row.
		settle(() -> "取消成功".equals(toast()) && mlv.getAdapter().getCount() == 1);

		Run.signIn(first);
		final ActClassData data = Run.open(ActClassData.class, classIntent(ActClassData.class, uuid));
		// `Run.answered()` is awaited as well, so `classList` holds the server record before its
		// field is overwritten.
		settle(() -> text(data, R.id.txt_person_count).equals("3人") && Run.answered());
		// the record as a server gives it for a member who has set no show name
		ReflectionHelpers.setField(ReflectionHelpers.getField(data, "classList"), "showName", null);
		data.findViewById(R.id.btn_exit).performClick();
		confirm();
		// Leaving only sends a request, so the member stays in the class until it is accepted.
		settle(() -> "退班申请已发送，请等待处理".equals(toast()));
		call("/class/exit/request", second, "{\"classUuid\":\"" + uuid + "\"}");

		Run.signIn(owner);
		ActClassRequestList exits = Run.open(ActClassRequestList.class);
		final ListView elv = (ListView) exits.findViewById(R.id.lv);
		// Four rows: the two handled join requests plus the two exit requests.
		settle(() -> rows(elv) == 4);
		// This scans forward from position 1 to the first item of message type 5401.
		int at = 1;
		while (((PushClassMsg) elv.getAdapter().getItem(at)).getMsgType() != 5401) {
			at++;
		}
		elv.getAdapter().getView(at, null, elv).findViewById(R.id.btn_accept).performClick();
		settle(() -> "处理成功".equals(toast()));
		// The next position is taken as the second exit request and opened in its own deal screen.
		elv.performItemClick(elv.getAdapter().getView(at + 1, null, elv), at + 1, 0);
		ActDealExitClassRequest exit = Run.next(exits, ActDealExitClassRequest.class);
		exit.findViewById(R.id.btn_accept).performClick();
		settle(exit::isFinishing);
		assertEquals(1, call("/class/status?classUuid=" + uuid, first, null).get("resultCode").getAsInt());
		// Both accepted exits leave their members out of the class.
		assertEquals(1, call("/class/status?classUuid=" + uuid, second, null).get("resultCode").getAsInt());
	}
}
