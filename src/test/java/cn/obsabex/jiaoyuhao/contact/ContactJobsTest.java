/*
 * Robolectric tests that drive the contact screens from end to end against the server paths
 * reached through Run.call: groups on the contact tab, search by number, friend requests, remarks
 * and reports, the phone book and the people pickers. A test creates accounts with user, links
 * them through the server's friend paths with befriend, and signs one of them in. Where a screen
 * reads the local tables, it first copies the server's groups in with storeGroups. Screens are
 * opened with Run.open or followed with Run.next, and asynchronous answers are awaited with settle
 * before each assertion. The row, shows, click and longPress helpers find and tap rows by their
 * visible text, and the Contacts provider stands in for the phone book under the contacts
 * authority.
 */
package cn.obsabex.jiaoyuhao.contact;

import static cn.obsabex.jiaoyuhao.Run.call;
import static cn.obsabex.jiaoyuhao.Run.popup;
import static cn.obsabex.jiaoyuhao.Run.settle;
import static cn.obsabex.jiaoyuhao.Run.sheetItem;
import static cn.obsabex.jiaoyuhao.Run.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import backend.Backend.Rec;
import cn.obsabex.entity.IMUser;
import cn.obsabex.jiaoyuhao.ActMains;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.Run;
import cn.obsabex.jiaoyuhao.db.IMUserDao;
import cn.obsabex.jiaoyuhao.db.IMUserGroupDao;
import cn.obsabex.util.GsonUtil;

/** J19 to J24: friend groups, finding people, friend requests, remarks, the phone book, picking people. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

	@Test
	public void j19GroupsListedCreatedRenamedDeleted() throws Exception {
		Rec me = user("甲"), friend = user("乙");
		// With no group given, the friend lands in the default group, whose row must be expanded
		// by a click before its children are on screen.
		befriend(me, friend, null);
		final ExpandableListView elv = contacts(me);
		click(elv, row(elv, "我的好友"));
		settle(20, () -> row(elv, "乙") != null);
		// Only the contact tab has run here, with no storeGroups call, so the local friend row
		// must have been written by the tab itself; it carries the friend's server id.
		assertEquals(friend.str("id"), IMUserDao.getAllByMyId().get(0).getFriendId());

		// Adding and renaming both go through the same input dialog, which answerDialog fills and
		// confirms; the rename is reached through a long press and the popup's rename item.
		row(elv, "+ 添加分组").performClick();
		answerDialog("同学");
		settle(20, () -> row(elv, "同学") != null);
		longPress(elv, "同学");
		popup(R.id.txt_rename).performClick();
		answerDialog("老同学");
		settle(20, () -> row(elv, "老同学") != null && row(elv, "同学") == null);
		// The new group is stored after the default group in the local table, so it is read at
		// index 1.
		assertEquals("老同学", IMUserGroupDao.getAll().get(1).getName());

		longPress(elv, "老同学");
		popup(R.id.txt_del).performClick();
		// Deleting asks again on a sheet, and its first item is the one that goes on with the
		// delete here.
		sheetItem(0).performClick();
		settle(20, () -> row(elv, "老同学") == null && IMUserGroupDao.getAll().size() == 1);
		// The delete reaches the server too: only one group, the default, is left in its list.
		assertEquals(1, call("/group/find", me, null).getAsJsonArray("list").size());

		// the row that adds a group is no group: a long press there offers no rename or delete
		longPress(elv, "+ 添加分组");
		assertTrue(!shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void j20FindByNumberAndAmongFriends() throws Exception {
		Rec me = user("甲"), other = user("乙"), friend = user("丙");
		befriend(me, friend, null);
		// Signing in alone gives no local groups; storeGroups fills them, and the detail and local
		// search screens read them.
		Run.signIn(me);
		storeGroups(me);

		// Searching by the other user's eduId leads straight to a detail screen for that user.
		ActSearchByNum search = Run.open(ActSearchByNum.class);
		((TextView) search.findViewById(R.id.etxt_num)).setText(other.str("eduId"));
		search.findViewById(R.id.btn_search).performClick();
		final ActContactFriendDetail found = Run.next(search, ActContactFriendDetail.class);
		// user gives every account the real name "<name>的真名", so this text shows that the detail
		// screen has loaded the other account.
		settle(20, () -> text(found, R.id.txt_name).equals("乙的真名"));
		assertEquals(other.str("eduId"), text(found, R.id.txt_edu_no));
		// The other user is not a friend yet, so the add button shows.
		assertEquals(View.VISIBLE, found.findViewById(R.id.btn_add).getVisibility());

		ActSearchLocalFriend local = Run.open(ActSearchLocalFriend.class);
		((TextView) local.findViewById(R.id.etxt_search)).setText("丙");
		final ListView lv = (ListView) local.findViewById(R.id.lv);
		// The local search matches friends already stored by storeGroups, so the friend's row
		// turns up without a server search.
		settle(20, () -> row(lv, "丙") != null);
		row(lv, "丙").performClick();
		ActContactFriendDetail mine = Run.next(local, ActContactFriendDetail.class);
		assertEquals(friend.str("eduId"), text(mine, R.id.txt_edu_no));
		// For a friend, the detail screen offers a remark and hides the add button.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_remark).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.btn_add).getVisibility());
	}

	@Test
	public void j21RequestSentIntoAGroupAndAcceptedWithARemark() throws Exception {
		Rec a = user("甲"), b = user("乙");
		// The extra group is created on the server before storeGroups, so the group picker on the
		// validation screen can list it.
		call("/group/create", a, "{\"name\":\"同学\"}");
		Run.signIn(a);
		storeGroups(a);
		final ActContactFriendDetail detail = Run.open(ActContactFriendDetail.class, detailOf(b.str("id")));
		// The add button only shows once the detail screen has loaded the user, so the test waits
		// for it before tapping.
		settle(20, () -> detail.findViewById(R.id.btn_add).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.btn_add).performClick();
		ActContactFriendValidation validation = Run.next(detail, ActContactFriendValidation.class);
		// The validation screen starts out with the default group chosen.
		assertEquals("我的好友", text(validation, R.id.txt_group_name));
		((TextView) validation.findViewById(R.id.etxt_msg)).setText("我是甲");
		((TextView) validation.findViewById(R.id.etxt_friendname)).setText("小乙");
		validation.findViewById(R.id.ll_group_select).performClick();
		ActContactFriendGroupSelect select = Run.next(validation, ActContactFriendGroupSelect.class);
		row((ViewGroup) select.findViewById(R.id.lv), "同学").performClick();
		// The group picker finishes with its choice, and returnResult hands that choice back so
		// the validation screen shows the picked group.
		returnResult(validation, select);
		assertEquals("同学", text(validation, R.id.txt_group_name));
		validation.findViewById(R.id.btn_send).performClick();
		// Sending is asynchronous; the toast tells the test that the server has answered.
		settle(20, () -> "请求已发送".equals(ShadowToast.getTextOfLatestToast()));
		ActNewFriend sent = Run.open(ActNewFriend.class);
		// The sender's own request list marks the request as waiting for the other side.
		settle(20, () -> row(sent.findViewById(R.id.lv), "等待验证") != null);

		Run.signIn(b);
		final ActNewFriend received = Run.open(ActNewFriend.class);
		final ListView lv = (ListView) received.findViewById(R.id.lv);
		// On the receiving side, the request row shows the message that a typed on the validation
		// screen.
		settle(20, () -> row(lv, "我是甲") != null);
		click(lv, row(lv, "我是甲"));
		final ActContactFriendDetail request = Run.next(received, ActContactFriendDetail.class);
		settle(20, () -> request.findViewById(R.id.btn_accept).getVisibility() == View.VISIBLE);
		// A remark can be set before accepting: ActRemark2 returns it as a result to the request
		// screen, and nothing is stored at this point.
		request.findViewById(R.id.ll_remark).performClick();
		ActRemark2 remark = Run.next(request, ActRemark2.class);
		((TextView) remark.findViewById(R.id.etxt_class_nick)).setText("老甲");
		remark.findViewById(R.id.bar_btn_right).performClick();
		returnResult(request, remark);
		assertEquals("老甲", text(request, R.id.txt_remark));
		request.findViewById(R.id.btn_accept).performClick();
		// Accepting finishes the request screen once the server has answered.
		settle(20, request::isFinishing);
		assertEquals("已添加", ShadowToast.getTextOfLatestToast());

		// Each side now sees the other under the name set for it: b sees a as the remark typed
		// before accepting, in the default group.
		final ExpandableListView mine = contacts(b);
		click(mine, row(mine, "我的好友"));
		settle(20, () -> row(mine, "老甲") != null);
		// a sees b in the group picked on the validation screen, under the friend name typed
		// there.
		final ExpandableListView theirs = contacts(a);
		click(theirs, row(theirs, "同学"));
		settle(20, () -> row(theirs, "小乙") != null);
	}

	@Test
	public void j21ClosedRequestListLeavesNoViewsBehind() throws Exception {
		Run.signIn(user("甲"));
		// setup runs create, start and resume, so the list's refresh is already requested when the
		// screen is torn down on the next line.
		ActivityController<ActNewFriend> screen = Robolectric.buildActivity(ActNewFriend.class).setup();
		screen.pause().stop().destroy();
		// the list's refresh, asked for on resume, answers after the screen has gone
		settle(20, Run::answered);
		// ActNewFriend holds its list and adapter in static fields; both must be null once the
		// screen has been destroyed and the late answer has arrived, so no views outlive the
		// screen.
		assertNull(ReflectionHelpers.getStaticField(ActNewFriend.class, "lv"));
		assertNull(ReflectionHelpers.getStaticField(ActNewFriend.class, "adapter"));
	}

	@Test
	public void j22RemarkStoredAndAFriendReported() throws Exception {
		Rec me = user("甲"), friend = user("乙");
		befriend(me, friend, null);
		Run.signIn(me);
		storeGroups(me);
		ActContactFriendDetail detail = Run.open(ActContactFriendDetail.class, detailOf(friend.str("id")));
		detail.findViewById(R.id.btn_remark).performClick();
		final ActRemark remark = Run.next(detail, ActRemark.class);
		((TextView) remark.findViewById(R.id.etxt_class_nick)).setText("老乙");
		remark.findViewById(R.id.bar_btn_right).performClick();
		// Saving the remark finishes the remark screen, and the server has answered by then.
		settle(20, remark::isFinishing);
		returnResult(detail, remark);
		assertEquals("老乙", text(detail, R.id.txt_remark));
		// The remark is written both to the local friend row and to the server's copy, which is
		// read back through /group/find.
		assertEquals("老乙", IMUserDao.getIMUser(friend.str("id")).getFriendName());
		JsonObject stored = call("/group/find", me, null).getAsJsonArray("list").get(0).getAsJsonObject()
				.getAsJsonArray("users").get(0).getAsJsonObject();
		assertEquals("老乙", stored.get("friendName").getAsString());

		// On a friend's detail screen, the right bar button opens the report screen.
		detail.findViewById(R.id.bar_btn_right).performClick();
		ActContactFriendReport report = Run.next(detail, ActContactFriendReport.class);
		// Tapping a reason row toggles its checkbox, so both reasons end up checked.
		report.findViewById(R.id.ll_ads).performClick();
		report.findViewById(R.id.ll_scam).performClick();
		assertTrue(((CheckBox) report.findViewById(R.id.cb_ads)).isChecked());
		assertTrue(((CheckBox) report.findViewById(R.id.cb_scam)).isChecked());
		report.findViewById(R.id.btn_submit).performClick();
		assertEquals("提交", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j23PhoneBookMatchedWithAccounts() throws Exception {
		Rec me = user("甲"), other = user("乙"), friend = user("丙");
		befriend(me, friend, null);
		Run.signIn(me);
		storeGroups(me);
		// Registers the Contacts provider under ContactsContract.AUTHORITY, so Phone.CONTENT_URI
		// inserts and queries in this test reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// The regex splits the first seven digits with spaces. For example "13933456789" becomes
		// "139 3345 6789", because the last four digits are too few for a second match; the phone
		// book has to strip the spaces to match the account.
		addContact("乙", other.str("phone").replaceAll("(\\d{3})(\\d{4})", "$1 $2 "));
		// A +86 prefix that the match has to see past.
		addContact("丙", "+86 " + friend.str("phone"));
		// A number that belongs to no account, shown under the text "电话:" with its dashes removed
		// and an invite button.
		addContact("丁", "137-0000-0000");

		final ActPhoneBook book = Run.open(ActPhoneBook.class);
		final ListView lv = (ListView) book.findViewById(R.id.lv);
		// Matched contacts show their account's eduId; the test waits for both matches, since
		// matching is asynchronous.
		settle(20, () -> row(lv, "教育号:" + other.str("eduId")) != null && row(lv, "教育号:" + friend.str("eduId")) != null);
		// The friend's row shows txt_btn, while the other matched row offers txt_add.
		assertEquals(View.VISIBLE, row(lv, "丙").findViewById(R.id.txt_btn).getVisibility());
		assertEquals(View.VISIBLE, row(lv, "电话:13700000000").findViewById(R.id.txt_invite).getVisibility());
		row(lv, "乙").findViewById(R.id.txt_add).performClick();
		final ActContactFriendDetail detail = Run.next(book, ActContactFriendDetail.class);
		// The detail screen opened from the phone book shows the contact name and the plain digits
		// of the number.
		assertEquals("乙  " + other.str("phone"), text(detail, R.id.txt_contact));
		settle(20, () -> text(detail, R.id.txt_name).equals("乙的真名"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_add).getVisibility());

		((TextView) book.findViewById(R.id.et_search)).setText("丁");
		settle(20, () -> lv.getAdapter().getCount() == 1 && row(lv, "丁") != null);
	}

	@Test
	public void j24PeoplePickedAcrossGroups() throws Exception {
		Rec me = user("甲"), b = user("乙"), c = user("丙");
		// The group id is read from the first entry of the create answer's list and is used to put
		// c in that group.
		String group = call("/group/create", me, "{\"name\":\"同学\"}").getAsJsonArray("list").get(0)
				.getAsJsonObject().get("id").getAsString();
		befriend(me, b, null);
		befriend(me, c, group);
		Run.signIn(me);
		storeGroups(me);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActSelectGroup.class).putExtra("authRequest", 1);
		ActSelectGroup pick = Run.open(ActSelectGroup.class, intent);
		final ExpandableListView elv = (ExpandableListView) pick.findViewById(R.id.elv);
		click(elv, row(elv, "我的好友"));
		click(elv, row(elv, "同学"));
		// Both group rows are expanded first, since row only finds children that are on screen.
		settle(20, () -> row(elv, "乙") != null && row(elv, "丙") != null);
		row(elv, "乙").performClick();
		row(elv, "丙").performClick();
		// Checking is applied asynchronously, so the test waits until c's box is checked before
		// confirming.
		settle(20, () -> ((CheckBox) row(elv, "丙").findViewById(R.id.cb)).isChecked());
		pick.findViewById(R.id.bar_btn_right).performClick();
		assertTrue(pick.isFinishing());
		@SuppressWarnings("unchecked")
		List<IMUser> picked = (List<IMUser>) shadowOf(pick).getResultIntent().getSerializableExtra("userList");
		assertEquals(b.str("id"), picked.get(0).getFriendId());
		assertEquals(c.str("id"), picked.get(1).getFriendId());

		final ListView people = (ListView) Run.open(ActSelectPerson.class).findViewById(R.id.lv);
		// Counts data rows only, leaving out header and footer views.
		settle(20, () -> people.getCount() - people.getHeaderViewsCount() - people.getFooterViewsCount() == 20);
	}

	// ===================== rules and error paths =====================

	@Test
	public void groupNamesMustNotBeEmptyAndTheDefaultGroupStays() throws Exception {
		Rec me = user("甲");
		final ExpandableListView elv = contacts(me);
		row(elv, "+ 添加分组").performClick();
		// An empty name for a new group is refused; only the last toast is checked below.
		answerDialog("");
		longPress(elv, "我的好友");
		popup(R.id.txt_rename).performClick();
		// An empty rename is refused as well.
		answerDialog("");
		assertEquals("组名不能为空", ShadowToast.getTextOfLatestToast());
		longPress(elv, "我的好友");
		popup(R.id.txt_del).performClick();
		// The default group cannot be deleted; the sheet's confirm item only brings up a toast.
		sheetItem(0).performClick();
		assertEquals("该分组为默认分组，不可删除", ShadowToast.getTextOfLatestToast());
		// Lets queued work run before the server is asked, so a stray create or delete would have
		// reached it.
		Run.idle();
		JsonArray groups = call("/group/find", me, null).getAsJsonArray("list");
		assertEquals(1, groups.size());
		assertEquals("我的好友", groups.get(0).getAsJsonObject().get("name").getAsString());
	}

	@Test
	public void searchNeedsANumberThatBelongsToSomeoneElse() throws Exception {
		Rec me = user("甲");
		Run.signIn(me);
		ActSearchByNum search = Run.open(ActSearchByNum.class);
		// An empty field is refused with a toast before any request is made.
		search.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入教育号或手机号", ShadowToast.getTextOfLatestToast());
		((TextView) search.findViewById(R.id.etxt_num)).setText("10000000000");
		search.findViewById(R.id.btn_search).performClick();
		settle(20, () -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		// An unknown number shows a toast and opens no screen.
		assertNull(shadowOf(search).getNextStartedActivity());

		((TextView) search.findViewById(R.id.etxt_num)).setText(me.str("phone"));
		search.findViewById(R.id.btn_search).performClick();
		final ActContactFriendDetail self = Run.next(search, ActContactFriendDetail.class);
		settle(20, () -> text(self, R.id.txt_name).equals("甲的真名"));
		assertEquals(View.GONE, self.findViewById(R.id.btn_add).getVisibility());
	}

	@Test
	public void aRefusedRequestShowsRefusedAndCannotBeAnsweredAgain() throws Exception {
		Rec a = user("甲"), b = user("乙");
		// The request is made directly through the server path; b then looks up its id to answer
		// it.
		call("/friend/add", a, "{\"friendId\":\"" + b.str("id") + "\",\"message\":\"hi\"}");
		String reqId = call("/friend/request/list", b, null).getAsJsonArray("list").get(0).getAsJsonObject()
				.get("id").getAsString();
		Run.signIn(b);
		// type "2" together with reqId opens the detail screen as a request to answer, with accept
		// and refuse buttons.
		Intent intent = detailOf(a.str("id")).putExtra("type", "2").putExtra("reqId", reqId);
		final ActContactFriendDetail first = Run.open(ActContactFriendDetail.class, intent);
		settle(20, () -> first.findViewById(R.id.btn_refuse).getVisibility() == View.VISIBLE);
		first.findViewById(R.id.btn_refuse).performClick();
		settle(20, first::isFinishing);
		assertEquals("已拒绝", ShadowToast.getTextOfLatestToast());
		// The same request is opened again: the buttons still show, but the server refuses a
		// second answer and the screen stays open.
		final ActContactFriendDetail again = Run.open(ActContactFriendDetail.class, intent);
		settle(20, () -> again.findViewById(R.id.btn_accept).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.btn_accept).performClick();
		settle(20, () -> "该请求已处理".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!again.isFinishing());

		Run.signIn(a);
		final ListView lv = (ListView) Run.open(ActNewFriend.class).findViewById(R.id.lv);
		// The requester's list marks the request as refused, and no friend was added to a's
		// default group.
		settle(20, () -> row(lv, "已拒绝") != null);
		assertEquals(0, call("/group/find", a, null).getAsJsonArray("list").get(0).getAsJsonObject()
				.getAsJsonArray("users").size());
	}

	@Test
	public void emptyRemarksAndEmptyPicksAreRefused() throws Exception {
		Rec me = user("甲"), friend = user("乙");
		befriend(me, friend, null);
		Run.signIn(me);
		storeGroups(me);
		// ActRemark edits the local friend passed in the user extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActRemark.class)
				.putExtra("user", IMUserDao.getIMUser(friend.str("id")));
		ActRemark remark = Run.open(ActRemark.class, intent);
		remark.findViewById(R.id.bar_btn_right).performClick();
		assertEquals("备注不能为空", ShadowToast.getTextOfLatestToast());
		// ActRemark2 needs no extras; it only returns the text, but an empty text is refused all
		// the same.
		ActRemark2 remark2 = Run.open(ActRemark2.class);
		remark2.findViewById(R.id.bar_btn_right).performClick();
		assertEquals("备注不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(!remark.isFinishing() && !remark2.isFinishing());
		ActSelectGroup pick = Run.open(ActSelectGroup.class,
				new Intent(RuntimeEnvironment.getApplication(), ActSelectGroup.class).putExtra("authRequest", 1));
		// Confirming with nobody picked is refused and the picker stays open.
		pick.findViewById(R.id.bar_btn_right).performClick();
		assertEquals("请选择邀请人员", ShadowToast.getTextOfLatestToast());
		assertTrue(!pick.isFinishing());
	}

	// ===================== helpers =====================

	/** An account as /register and /user/complete leave it, with its own phone number. */
	static Rec user(String name) {
		// nextInt(89999999) gives 0..89999998, so the suffix runs 10000000..99999998 and is always
		// eight digits; for example 23456789 gives "13933456789".
		return Run.user(1, name + "的真名").with("nickName", name).with("phone", "139" + (10000000 + new Random().nextInt(89999999)));
	}

	/** a asks b (into a's group, or the default one) and b accepts, through the server's paths. */
	static void befriend(Rec a, Rec b, String group) throws Exception {
		// With group null, the concatenation writes the literal null, giving "groupId":null in the
		// JSON; otherwise the id is quoted.
		call("/friend/add", a, "{\"friendId\":\"" + b.str("id") + "\",\"groupId\":" + (group == null ? null : "\"" + group + "\"") + "}");
		// Every pending request in b's list that came from a is agreed to, so a repeated befriend
		// also agrees to the earlier requests.
		for (com.google.gson.JsonElement r : call("/friend/request/list", b, null).getAsJsonArray("list")) {
			if (r.getAsJsonObject().get("friendId").getAsString().equals(a.str("id"))) {
				call("/friend/agree", b, "{\"id\":\"" + r.getAsJsonObject().get("id").getAsString() + "\",\"friendId\":\"" + a.str("id") + "\"}");
			}
		}
	}

	/** What ActMains leaves in the local tables after login: the server's groups and friends. */
	static void storeGroups(Rec user) throws Exception {
		ContactFragment.GroupResult result = GsonUtil.deser(call("/group/find", user, null).toString(),
				ContactFragment.GroupResult.class);
		// The table is cleared before inserting, so calling this twice does not leave duplicate
		// groups.
		IMUserGroupDao.deleteAll();
		IMUserGroupDao.insertAll(result.getList());
	}

	/** The contact tab of ActMains, for user logged in. */
	static ExpandableListView contacts(Rec user) {
		Run.signIn(user);
		ActMains mains = Run.open(ActMains.class);
		// The contact tab is only built after its button is tapped; the wait for the default group
		// row shows that its groups have loaded.
		mains.findViewById(R.id.btn_contact).performClick();
		final ExpandableListView elv = (ExpandableListView) mains.findViewById(R.id.elv);
		settle(20, () -> row(elv, "我的好友") != null);
		return elv;
	}

	static Intent detailOf(String key) {
		// The key extra holds the user id that the detail screen loads.
		return new Intent(RuntimeEnvironment.getApplication(), ActContactFriendDetail.class).putExtra("key", key);
	}

	/** The row of a list on screen that shows text, or null. */
	static View row(View list, String text) {
		ViewGroup group = (ViewGroup) list;
		// Only the list's direct children are searched, so rows scrolled off screen or inside
		// collapsed groups are not found.
		for (int i = 0; i < group.getChildCount(); i++) {
			if (shows(group.getChildAt(i), text)) {
				return group.getChildAt(i);
			}
		}
		return null;
	}

	private static boolean shows(View v, String text) {
		// An invisible view hides its whole subtree, so its children are never searched.
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		// The whole text has to match, not a part of it.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A tap on a list row that the list itself handles (a group row, a list item). */
	static void click(AdapterView<?> list, View row) {
		// performItemClick needs the adapter position and id, worked out here from the row view.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		// A condition that holds at once is given, so settle only has to run the follow-up work of
		// the click.
		settle(20, () -> true);
	}

	static void longPress(ExpandableListView elv, String text) {
		View row = row(elv, text);
		int position = elv.getPositionForView(row);
		// The list's long-click listener is called directly with the row's position and id; for
		// the add-group row it shows no popup.
		elv.getOnItemLongClickListener().onItemLongClick(elv, row, position, elv.getItemIdAtPosition(position));
	}

	/** Types text into the dialog's field and presses its confirm button. */
	static void answerDialog(String text) {
		// Takes the latest dialog, so it has to be called right after the tap that opened the
		// dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.etxt_content)).setText(text);
		dialog.findViewById(R.id.btn_pos).performClick();
	}

	/** Hands the result that screen finished with back to the screen that started it. */
	static void returnResult(Activity to, Activity screen) {
		// The screen must have called finish, or there is no result to pass on.
		assertTrue(screen.isFinishing());
		// The screen's own starting intent is passed as the request, so the result reaches the
		// onActivityResult of the screen that started it.
		shadowOf(to).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Run.idle();
	}

	static void addContact(String name, String number) {
		ContentValues values = new ContentValues();
		// Only the display name and number are stored; query returns just these columns, and any
		// other requested column is null.
		values.put(Phone.DISPLAY_NAME, name);
		values.put(Phone.NUMBER, number);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
	}

	/** The phone's contacts as the contacts provider holds them: one phone row per insert. */
	public static class Contacts extends ContentProvider {
		/**
		 * Rows live only in this provider instance and stay in insert order; delete and update
		 * change nothing.
		 */
		private final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The selection, its arguments and the sort order are ignored: every stored row is
			// returned, in insert order.
			MatrixCursor c = new MatrixCursor(projection);
			for (ContentValues row : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// ContentValues.get gives null for a column that was never put, so any column
					// other than name and number comes back null.
					values[i] = row.get(projection[i]);
				}
				c.addRow(values);
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// The returned uri ends in the row's 1-based position, so the first insert gives
			// ".../1".
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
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
