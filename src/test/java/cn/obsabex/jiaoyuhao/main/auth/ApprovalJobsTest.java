/*
 * Robolectric tests that drive the approval screens: one user fills in and submits an application,
 * and an approver decides on it through the opinion screen. Each test then checks both what the
 * screens show and what the backend recorded. Setup can skip the UI, because the static helpers
 * post JSON as a chosen user through Run.call to befriend users, load contacts into the local
 * group table and file applications. Screens are chained with Run.open and Run.next, sub-screen
 * results are passed back by hand with receiveResult, and Run.waitUntil holds each assertion until
 * the asynchronous replies have landed.
 */
package cn.obsabex.jiaoyuhao.main.auth;

import static cn.obsabex.jiaoyuhao.Run.call;
import static cn.obsabex.jiaoyuhao.Run.pickTime;
import static cn.obsabex.jiaoyuhao.Run.sheetItem;
import static cn.obsabex.jiaoyuhao.Run.text;
import static cn.obsabex.jiaoyuhao.Run.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import backend.Backend;
import backend.Backend.Rec;
import cn.obsabex.entity.IMUserGroup;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.Run;
import cn.obsabex.jiaoyuhao.contact.ActSelectGroup;
import cn.obsabex.jiaoyuhao.db.IMUserGroupDao;
import cn.obsabex.util.GsonUtil;

/** J35 apply and J36 decide, each from its own screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalJobsTest {

	/**
	 * Read-side handle on the server records; the tests assert on its stored applications, not
	 * only on what the screens show.
	 */
	private final Backend backend = Run.backend();

	@Test
	public void j35ApplicationWithApproversTimesTextAndAnUploadedFile() throws Exception {
		// The friendships must exist before loadContacts runs, because loadContacts copies
		// whatever /group/find returns at that moment into the local table that the approver
		// picker draws from.
		Rec me = user(2, "申请人"), li = user(2, "李老师"), wang = user(2, "王老师");
		befriend(me, li);
		befriend(me, wang);
		Run.signIn(me);
		loadContacts();
		// External storage has to report as mounted, and the file has to exist under Documents,
		// before ActAttachments opens, since the test later browses into that folder by row name.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File docs = new File(Environment.getExternalStorageDirectory(), "Documents");
		docs.mkdirs();
		Files.write(new File(docs, "请假条.txt").toPath(), "因病请假一天".getBytes(StandardCharsets.UTF_8));

		ActApplication form = Run.open(ActApplication.class);
		assertEquals("申请人", text(form, R.id.txt_send_name));
		pickPeople(form, R.id.ll_approval, "李老师", "王老师");
		// Every picked name is followed by a semicolon, the last one included, in the order the
		// names were ticked.
		assertEquals("李老师;王老师;", text(form, R.id.txt_approval));
		form.findViewById(R.id.ll_choose_type).performClick();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		// getView builds a fresh view for position 2 of the type dialog's list, and clicking that
		// view is what chooses the type; the id sent for it is checked later on the stored record.
		types.getAdapter().getView(2, null, types).performClick();
		assertEquals("请假+通行", text(form, R.id.txt_choose_type));
		// pickTime takes a zero-based month as Calendar does, so month 0, day 15 appears as
		// 2030-01-15 09:05 and is sent as 20300115T090500.
		pickTime(form, R.id.ll_start_time, 2030, 0, 15, 9, 5);
		pickTime(form, R.id.ll_stop_time, 2030, 0, 16, 18, 30);
		assertEquals("2030-01-15 09:05", text(form, R.id.txt_start_time));
		((TextView) form.findViewById(R.id.et_description)).setText("发烧，去医院");
		assertEquals("394", text(form, R.id.tv_num));

		form.findViewById(R.id.ib_attachment).performClick();
		form.findViewById(R.id.ib_txt_add).performClick();
		ActAttachments files = Run.next(form, ActAttachments.class);
		// The folder row has to be clicked first, because row looks a name up in the adapter's
		// current contents, and the file only shows up once Documents is open.
		row((ListView) files.findViewById(R.id.lv), "Documents").performClick();
		row((ListView) files.findViewById(R.id.lv), "请假条.txt").performClick();
		files.findViewById(R.id.txt_ok).performClick();
		// The result is not delivered automatically under Robolectric, so the picker's result code
		// and intent are fed back into the form by hand.
		shadowOf(form).receiveResult(files.getIntent(), shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		// row throws an AssertionError when no row has this name, so this call on its own checks
		// that the attachment is listed on the form.
		row((ListView) form.findViewById(R.id.lv), "请假条.txt");

		form.findViewById(R.id.appli_apply).performClick();
		// The backend is read only after the form finishes, so the submitted application is
		// already stored when it is checked.
		Run.waitUntil(form::isFinishing);
		List<Rec> sent = backend.applications(me.str("id"));
		assertEquals(1, sent.size());
		Rec a = sent.get(0);
		assertEquals("5", a.str("type"));
		assertEquals("发烧，去医院", a.str("description"));
		assertEquals("20300115T090500", a.str("startTime"));
		assertEquals("20300116T183000", a.str("endTime"));
		// The expected string is the stored approver maps printed in picking order; before any
		// decision each map holds isAgree 3 and a null suggestion.
		assertEquals("[{receiveId=" + li.str("id") + ", isAgree=3, suggestion=null}, {receiveId=" + wang.str("id")
				+ ", isAgree=3, suggestion=null}]", a.get("approvers").toString());
		// The stored file id is fetched back over HTTP, and the bytes it returns must match the
		// text written to the file before the upload.
		String fileId = ((List<?>) a.get("fileIds")).get(0).toString();
		try (InputStream in = new java.net.URL("http://www.school-app.example:81/file/" + fileId).openStream()) {
			assertEquals("因病请假一天", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// Seen from an approver, the process detail must list the attachment under its original
		// file name.
		JsonObject detail = call("/approval/detail?processId=" + a.str("processId"), li, null).getAsJsonArray("list")
				.get(0).getAsJsonObject();
		assertEquals("请假条.txt", detail.getAsJsonArray("fileList").get(0).getAsJsonObject().get("fileName").getAsString());
	}

	@Test
	public void j36ApproverDecidesWithAnOpinionAndTheApplicantSeesTheOutcome() throws Exception {
		Rec zhang = user(2, "张同学"), li = user(2, "李老师"), wang = user(2, "王老师");
		// apply files the application directly, so this test starts on the approver's side with
		// one pending application.
		String processId = apply(zhang, "1", "看病", li, wang);
		Run.signIn(li);
		ActAuthCenter center = Run.open(ActAuthCenter.class);
		View row = onlyRow((ListView) center.findViewById(R.id.lv));
		assertEquals("张同学", text(row, R.id.txt_name));
		assertEquals("请假", text(row, R.id.txt_apply_type));
		assertEquals("1", text(row, R.id.txt_matter_no));
		row.performClick();
		ActAuthPersonList list = Run.next(center, ActAuthPersonList.class);
		row = onlyRow((ListView) list.findViewById(R.id.lv));
		assertEquals("未处理", text(row, R.id.txt_state));
		// The row's time range is built from the fixed times that apply sends, 20300115T090000 and
		// 20300116T180000, shown as month, day and hour:minute.
		assertEquals("01月15日 09:00 - 01月16日 18:00", text(row, R.id.txt_time));
		row.performClick();
		ActAppliOpinion opinion = Run.next(list, ActAppliOpinion.class);
		// The opinion screen fills its fields after a reply arrives, so the test waits until the
		// sender name is shown.
		Run.waitUntil(() -> "张同学".equals(text(opinion, R.id.txt_send_name)));
		assertEquals("李老师;王老师", text(opinion, R.id.txt_approval_person));
		// The reason is shown with two full-width spaces in front of it; the opinion list rows
		// further down use the same prefix.
		assertEquals("　　看病", text(opinion, R.id.txt_apply_reason));
		((TextView) opinion.findViewById(R.id.et_opinion)).setText("同意，早日康复");
		opinion.findViewById(R.id.appli_btn_finish).performClick();
		// Sheet item 0 is the agree choice; the stored isAgree for this approver becomes "1" and
		// keeps the typed suggestion.
		sheetItem(0).performClick();
		Run.waitUntil(opinion::isFinishing);
		assertEquals("审批成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", approver(zhang, processId, li).str("isAgree"));
		assertEquals("同意，早日康复", approver(zhang, processId, li).str("suggestion"));
		// Reopening with the same intent checks that once this approver has decided, the finish
		// button is gone, although the second approver has not decided yet.
		ActAppliOpinion decided = Run.open(ActAppliOpinion.class, opinion.getIntent()); // li has decided, wang not yet
		Run.waitUntil(() -> "张同学".equals(text(decided, R.id.txt_send_name)));
		assertEquals(View.GONE, decided.findViewById(R.id.appli_btn_finish).getVisibility());
		// The second approver refuses directly through the API, which gives the applicant a mixed
		// outcome to view.
		call("/approval/decide", wang, "{\"isAgree\":\"0\",\"suggestion\":\"时间太长\",\"processId\":\"" + processId
				+ "\",\"receiveId\":\"" + wang.str("id") + "\"}");

		Run.signIn(zhang);
		center = Run.open(ActAuthCenter.class);
		row = onlyRow((ListView) center.findViewById(R.id.lv));
		// On the applicant's own row, fl_num is INVISIBLE and so keeps its layout space, unlike a
		// GONE view.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.fl_num).getVisibility());
		row.performClick();
		list = Run.next(center, ActAuthPersonList.class);
		row = onlyRow((ListView) list.findViewById(R.id.lv));
		// The application's state, as listed for the applicant, reads as refused once one approver
		// has refused, even though the other approver agreed.
		assertEquals("不同意", text(row, R.id.txt_state));
		row.performClick();
		ActAppliOpinion shown = Run.next(list, ActAppliOpinion.class);
		Run.waitUntil(() -> "李老师".equals(text(shown, R.id.txt_approval_name)));
		assertEquals(View.GONE, shown.findViewById(R.id.appli_btn_finish).getVisibility());
		shown.findViewById(R.id.txt_more).performClick();
		ActAppliOpinionList opinions = Run.next(shown, ActAppliOpinionList.class);
		ListView lv = (ListView) opinions.findViewById(R.id.lv);
		// Opinion rows come in approver order: row 0 holds the first approver's suggestion and row
		// 1 the second's name and suggestion.
		assertEquals("　　同意，早日康复", text(lv.getAdapter().getView(0, null, lv), R.id.txt_opinion));
		assertEquals("王老师", text(lv.getAdapter().getView(1, null, lv), R.id.txt_name));
		assertEquals("　　时间太长", text(lv.getAdapter().getView(1, null, lv), R.id.txt_opinion));
	}

	@Test
	public void formRefusesMissingFieldsTooManyApproversTheApplicantAsApproverAndEndBeforeStart() throws Exception {
		Rec me = user(2, "赵老师");
		// Six friends, so that picking all of them at once goes over the number of approvers the
		// form accepts.
		String[] names = new String[6];
		for (int i = 0; i < 6; i++) {
			Rec friend = user(2, "朋友" + i);
			names[i] = friend.str("realName");
			befriend(me, friend);
		}
		Run.signIn(me);
		loadContacts();
		ActApplication form = Run.open(ActApplication.class);
		// Submitting an empty form reports the missing approver as the field's hint, not as a
		// toast.
		form.findViewById(R.id.appli_apply).performClick();
		assertEquals("审批人不能为空", ((TextView) form.findViewById(R.id.txt_approval)).getHint().toString());
		pickPeople(form, R.id.ll_approval, names);
		assertEquals("审批人不能超过5人", ShadowToast.getTextOfLatestToast());
		// The over-limit pick is discarded as a whole, which leaves the approver text empty.
		assertEquals("", text(form, R.id.txt_approval));
		pickPeople(form, R.id.ll_approval, "朋友0");
		// Picking the current approver as the applicant is refused, so the applicant stays the
		// signed-in user.
		pickPeople(form, R.id.ll_send, "朋友0");
		assertEquals("审批人不能为申请人", ShadowToast.getTextOfLatestToast());
		assertEquals("赵老师", text(form, R.id.txt_send_name));
		form.findViewById(R.id.appli_apply).performClick();
		assertEquals("申请类别不能为空", ((TextView) form.findViewById(R.id.txt_choose_type)).getHint().toString());
		form.findViewById(R.id.ll_choose_type).performClick();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		types.getAdapter().getView(0, null, types).performClick();
		// The end time is set one day before the start time, which the submit refuses.
		pickTime(form, R.id.ll_start_time, 2030, 0, 16, 10, 0);
		pickTime(form, R.id.ll_stop_time, 2030, 0, 15, 10, 0);
		form.findViewById(R.id.appli_apply).performClick();
		assertEquals("截止时间不能小于生效时间", ShadowToast.getTextOfLatestToast());
		// After a refusal the submit button is still clickable and the form stays open; the idle
		// below lets any queued work run before checking that nothing reached the server.
		assertTrue(form.findViewById(R.id.appli_apply).isClickable());
		Run.idle();
		assertFalse(form.isFinishing());
		assertTrue(backend.applications(me.str("id")).isEmpty());
	}

	@Test
	public void approversPickedInTurnAreAllSentAndAPickHoldingTheApplicantIsTakenBack() throws Exception {
		Rec me = user(2, "陈老师"), li = user(2, "李老师"), wang = user(2, "王老师"), zhou = user(2, "周老师");
		befriend(me, li);
		befriend(me, wang);
		befriend(me, zhou);
		Run.signIn(me);
		loadContacts();
		ActApplication form = Run.open(ActApplication.class);
		// The applicant is set to a friend first, so picking that same friend as an approver is
		// refused.
		pickPeople(form, R.id.ll_send, "周老师");
		pickPeople(form, R.id.ll_approval, "李老师");
		pickPeople(form, R.id.ll_approval, "周老师");
		assertEquals("申请人不能为审批人", ShadowToast.getTextOfLatestToast());
		pickPeople(form, R.id.ll_approval, "王老师");
		// The refused pick leaves no trace; the next valid pick is added after the first approver.
		assertEquals("李老师;王老师;", text(form, R.id.txt_approval));
		form.findViewById(R.id.ll_choose_type).performClick();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		types.getAdapter().getView(1, null, types).performClick();
		pickTime(form, R.id.ll_start_time, 2030, 0, 15, 9, 0);
		pickTime(form, R.id.ll_stop_time, 2030, 0, 15, 17, 0);
		form.findViewById(R.id.appli_apply).performClick();
		Run.waitUntil(Run::answered);
		assertTrue(form.isFinishing());
		// The application is stored under the chosen applicant's id, not under the signed-in
		// user's.
		List<Rec> sent = backend.applications(zhou.str("id"));
		assertEquals("[{receiveId=" + li.str("id") + ", isAgree=3, suggestion=null}, {receiveId=" + wang.str("id")
				+ ", isAgree=3, suggestion=null}]", sent.get(0).get("approvers").toString());
	}

	@Test
	public void aTickedFileStaysTickedWhenItsRowIsDrawnAgainAndCanBeUnticked() throws Exception {
		Run.signIn(user(2, "许老师"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File docs = new File(Environment.getExternalStorageDirectory(), "Documents");
		docs.mkdirs();
		Files.write(new File(docs, "课表.txt").toPath(), "语文".getBytes(StandardCharsets.UTF_8));
		ActAttachments files = Run.open(ActAttachments.class);
		ListView lv = (ListView) files.findViewById(R.id.lv);
		// The ticked file's row is rebuilt by a fresh getView each time row is called, so the
		// checked box shows that the selection lives outside the row view.
		row(lv, "Documents").performClick();
		row(lv, "课表.txt").performClick();
		assertTrue(((CheckBox) row(lv, "课表.txt").findViewById(R.id.cb_select)).isChecked());
		row(lv, "课表.txt").performClick();
		files.findViewById(R.id.txt_ok).performClick();
		// Clicking the row a second time unticks it, and confirming then hands back an empty path
		// array.
		assertEquals(0, shadowOf(files).getResultIntent().getStringArrayExtra("allFilePath").length);
	}

	@Test
	public void theApprovalListsLetGoOfTheirRowsWhenLeftBeforeTheyLoad() {
		Run.signIn(user(2, "吕老师"));
		// Run.leaveBeforeTheRowsLoad checks both list screens, taking each class in turn.
		Run.leaveBeforeTheRowsLoad(ActAuthCenter.class, ActAuthPersonList.class);
	}

	@Test
	public void unhandledCountFallsAndADecisionMadeMeanwhileIsRefused() throws Exception {
		Rec zhang = user(2, "张同学"), li = user(2, "李老师"), wang = user(2, "王老师");
		// The first approver is on both applications, so the unhandled count on their centre row
		// starts at 2.
		String first = apply(zhang, "2", "出校", li, wang);
		String second = apply(zhang, "4", "借书", li);
		Run.signIn(li);
		ActAuthCenter center = Run.open(ActAuthCenter.class);
		assertEquals("2", text(onlyRow((ListView) center.findViewById(R.id.lv)), R.id.txt_matter_no));
		// A no-op meanwhile with sheet item 0 agrees to the first application; on reopening, the
		// centre count has dropped to 1.
		decide(first, 0, () -> null);
		assertEquals("1", approver(zhang, first, li).str("isAgree"));
		ActAuthCenter again = Run.open(ActAuthCenter.class);
		assertEquals("1", text(onlyRow((ListView) again.findViewById(R.id.lv)), R.id.txt_matter_no));

		// decided on another device while this screen was open: the second decision is refused
		ActAppliOpinion twice = decide(second, 1, () -> call("/approval/decide", li, "{\"isAgree\":\"1\",\"processId\":\""
				+ second + "\",\"receiveId\":\"" + li.str("id") + "\"}"));
		assertEquals("审批失败", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.showedToast("您已审批过该申请"));
		assertFalse(twice.isFinishing());
		// The stored value is the one from the direct call; the refused attempt changed nothing.
		assertEquals("1", approver(zhang, second, li).str("isAgree"));
	}

	/**
	 * Opens the application's opinion screen, calls meanwhile once it offers the decision, presses
	 * finish and picks sheet item which (0 agree, 1 refuse).
	 */
	static ActAppliOpinion decide(String processId, int which, java.util.concurrent.Callable<?> meanwhile) throws Exception {
		// The screen is opened straight on the process through the approveId extra, without
		// passing through the centre and person lists.
		ActAppliOpinion opinion = Run.open(ActAppliOpinion.class, new android.content.Intent(
				org.robolectric.RuntimeEnvironment.getApplication(), ActAppliOpinion.class).putExtra("approveId", processId));
		// meanwhile runs only once the finish button is visible, that is, after the screen has
		// shown that it offers a decision.
		Run.waitUntil(() -> opinion.findViewById(R.id.appli_btn_finish).getVisibility() == View.VISIBLE);
		meanwhile.call();
		opinion.findViewById(R.id.appli_btn_finish).performClick();
		// The toast count is taken before the sheet click; the wait ends when the screen finishes
		// or when at least two more toasts appear, as on the refused path, which shows two.
		int toasts = ShadowToast.shownToastCount();
		sheetItem(which).performClick();
		Run.waitUntil(() -> opinion.isFinishing() || ShadowToast.shownToastCount() > toasts + 1);
		return opinion;
	}

	// ===================== shared with the rule tests =====================

	/** a asks b to be friends (ContactApi's /friend/add) and b agrees. */
	static void befriend(Rec a, Rec b) throws Exception {
		call("/friend/add", a, "{\"friendId\":\"" + b.str("id") + "\",\"message\":\"你好\"}");
		// b's request list is scanned for a pending request from a (agree "0"); each match is
		// accepted, and if there is none nothing is accepted and no error is raised.
		for (JsonElement r : call("/friend/request/list", b, null).getAsJsonArray("list")) {
			JsonObject o = r.getAsJsonObject();
			if (o.get("friendId").getAsString().equals(a.str("id")) && "0".equals(o.get("agree").getAsString())) {
				call("/friend/agree", b, "{\"id\":\"" + o.get("id").getAsString() + "\",\"friendId\":\"" + a.str("id") + "\"}");
			}
		}
	}

	/**
	 * A concrete subclass hands Gson a non-generic class to read the ResultVo of groups into,
	 * since a generic class literal carries no type argument.
	 */
	static class Groups extends ResultVo<IMUserGroup> {
		private static final long serialVersionUID = 1L;
	}

	/** The signed-in user's groups and friends from /group/find into the local tables, as ContactFragment keeps them. */
	static void loadContacts() throws Exception {
		String me = cn.obsabex.jiaoyuhao.SystemEnv.getUser().getId();
		Groups groups = GsonUtil.deser(call("/group/find", Run.backend().user(me), null).toString(), Groups.class);
		// The local table is cleared before the insert, so it holds exactly the groups from this
		// reply.
		IMUserGroupDao.deleteAll();
		IMUserGroupDao.insertAll(groups.getList());
	}

	/** Opens ActSelectGroup from the row, ticks the named friends, confirms and hands the result back. */
	static void pickPeople(Activity form, int rowId, String... names) {
		form.findViewById(rowId).performClick();
		ActSelectGroup select = Run.next(form, ActSelectGroup.class);
		ExpandableListView elv = (ExpandableListView) select.findViewById(R.id.elv);
		ExpandableListAdapter ad = elv.getExpandableListAdapter();
		// For each name, every child of every group is compared; a name found in several groups
		// gets clicked once per group, and a name not found is passed over silently.
		for (String name : names) {
			for (int g = 0; g < ad.getGroupCount(); g++) {
				for (int c = 0; c < ad.getChildrenCount(g); c++) {
					View child = ad.getChildView(g, c, false, null, elv);
					if (name.equals(text(child, R.id.txt_name))) {
						child.performClick();
					}
				}
			}
		}
		select.findViewById(R.id.bar_btn_right).performClick();
		// The selector's result is delivered to the form by hand, as with the attachment picker.
		shadowOf(form).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	/** An application through /approval/apply, as ActApplication sends it; its processId. */
	static String apply(Rec from, String type, String text, Rec... approvers) throws Exception {
		StringBuilder ids = new StringBuilder();
		for (Rec a : approvers) {
			// The ids are joined with ";" and nothing in front of the first, so ids 11 and 12 give
			// "11;12".
			ids.append(ids.length() == 0 ? "" : ";").append(a.str("id"));
		}
		// type is put into the JSON without quotes and fileIds is empty; both times are fixed,
		// which the row time assertions rely on.
		call("/approval/apply", from, "{\"userId\":\"" + from.str("id") + "\",\"description\":\"" + text
				+ "\",\"approveUserIds\":\"" + ids + "\",\"startTime\":\"20300115T090000\",\"endTime\":\"20300116T180000\","
				+ "\"type\":" + type + ",\"fileIds\":\"\"}");
		List<Rec> sent = Run.backend().applications(from.str("id"));
		// The last stored application of the applicant is taken as the one just filed.
		return sent.get(sent.size() - 1).str("processId");
	}

	/** What the server holds for approver on from's application processId. */
	@SuppressWarnings("unchecked")
	static Rec approver(Rec from, String processId, Rec approver) {
		// The approver's record is returned from the matching process; null is returned when no
		// process or approver matches.
		for (Rec a : Run.backend().applications(from.str("id"))) {
			for (Rec ap : (List<Rec>) a.get("approvers")) {
				if (a.str("processId").equals(processId) && ap.str("receiveId").equals(approver.str("id"))) {
					return ap;
				}
			}
		}
		return null;
	}

	/** Lets a list's delayed pull refresh run and every answer arrive; the one row it then shows. */
	static View onlyRow(final ListView lv) {
		// Time moves on first so the list's delayed refresh runs; then the test waits for every
		// reply before counting rows.
		Run.later(600);
		Run.waitUntil(Run::answered); // a reply still on its way to an earlier screen lands first
		// Header and footer views are left out of the count, and the returned row is the first
		// data position, just after the headers.
		Run.waitUntil(() -> lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 1);
		return lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
	}

	/** The row of a list whose txt_name reads name. */
	static View row(ListView lv, String name) {
		// The adapter's current items are scanned through fresh views; a missing name ends in an
		// AssertionError that carries the name.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (name.equals(text(v, R.id.txt_name))) {
				return v;
			}
		}
		throw new AssertionError("no row " + name);
	}
}
