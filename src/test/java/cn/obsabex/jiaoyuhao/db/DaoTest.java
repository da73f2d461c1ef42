/*
 * Robolectric tests of the DAOs behind the local SQLite store. Each test signs in its own id,
 * writes entities filled field by field by filled, and reads them back. Whole entities are
 * compared through their Gson form with assertSameData, so a value stored in the wrong column
 * fails the test. Together they check that each user's data is kept apart, that deleting a group
 * deletes its friends, the upserts keyed by id, uuid, type, phone number or message, and the
 * newest-first order.
 */
package cn.obsabex.jiaoyuhao.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import cn.obsabex.entity.AddFriendMsg;
import cn.obsabex.entity.HomeMsg;
import cn.obsabex.entity.IMUser;
import cn.obsabex.entity.IMUserGroup;
import cn.obsabex.entity.PhoneContact;
import cn.obsabex.entity.PushClassMsg;
import cn.obsabex.entity.PushMainMessage;
import cn.obsabex.entity.School;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.Run;
import cn.obsabex.util.GsonUtil;

/** The local store's rules as the screens and PushReceiver use them, on Robolectric's SQLite. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	private static void signIn(String id) {
		// Only the id is set on the account; the DAOs read it to pick the signed-in user's data.
		Run.signIn(new Backend.Rec().with("id", id));
	}

	/** An entity whose text fields hold their own names + tag and whose int fields 1, 2, 3..., so a swapped column shows. */
	private static <T> T filled(Class<T> type, String tag) throws Exception {
		// Needs a public no-argument constructor.
		T o = type.newInstance();
		int n = 1;
		for (Field f : type.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			f.setAccessible(true);
			// Only String and int fields are filled; other field types keep their defaults.
			if (f.getType() == String.class) {
				// For example, with tag "1" a field named name holds "name1".
				f.set(o, f.getName() + tag);
			} else if (f.getType() == int.class) {
				// Numbers are given out in the order getDeclaredFields returns the fields,
				// skipping fields that are not int.
				f.setInt(o, n++);
			}
		}
		return o;
	}

	private static void assertSameData(Object expected, Object actual) {
		// Comparing the serialized forms checks every field at once without the entity needing
		// equals.
		assertEquals(GsonUtil.ser(expected), GsonUtil.ser(actual));
	}

	@Test
	public void eachUserHasHisOwnDatabase() throws Exception {
		signIn("user-a");
		IMUserDao.insert(filled(IMUser.class, "1"));
		signIn("user-b");
		// The second user's store starts out empty, and the first user's friend is still there
		// after switching back.
		assertTrue(IMUserDao.getAllByMyId().isEmpty());
		signIn("user-a");
		assertEquals(1, IMUserDao.getAllByMyId().size());
	}

	@Test
	public void friendsAreKeptWithTheirGroups() throws Exception {
		signIn("friends");
		IMUser f1 = filled(IMUser.class, "1"), f2 = filled(IMUser.class, "2"), f3 = filled(IMUser.class, "3");
		f1.setGroupId("g1");
		f2.setGroupId("g1");
		f3.setGroupId("g2");
		IMUserGroup g1 = filled(IMUserGroup.class, "1"), g2 = filled(IMUserGroup.class, "2");
		g1.setId("g1");
		g1.setMust(true);
		g1.setUsers(Arrays.asList(f1, f2));
		g2.setId("g2");
		g2.setUsers(Arrays.asList(f3));
		// The groups' users lists are written to the friend table as well, so getByGroup reads
		// back f1 and f2.
		IMUserGroupDao.insertAll(Arrays.asList(g1, g2));

		assertEquals(2, IMUserGroupDao.getAll().size());
		IMUserGroup must = IMUserGroupDao.getMustGroup();
		assertEquals("g1", must.getId());
		// filled's values show that name and userId come back from their own columns.
		assertEquals("name1", must.getName());
		assertEquals("userId1", must.getUserId());
		assertSameData(Arrays.asList(f1, f2), IMUserDao.getByGroup("g1"));

		// a remark (ActRemark) rewrites the friend found by friendId
		f3.setFriendName("remark");
		// upDate finds the row by friendId, and the friend name is the field that changes.
		IMUserDao.upDate(f3);
		assertSameData(f3, IMUserDao.getIMUser(f3.getFriendId()));

		// deleting a group takes its friends along
		IMUserGroupDao.delete("g1");
		// The group, its two friends and its must flag are all gone; only f3 in g2 is left.
		assertNull(IMUserDao.getIMUser(f1.getFriendId()));
		assertNull(IMUserGroupDao.getMustGroup());
		assertEquals(1, IMUserDao.getAllByMyId().size());

		IMUserGroupDao.deleteAll();
		assertTrue(IMUserGroupDao.getAll().isEmpty());
		// Clearing the groups clears the friend table too.
		assertTrue(IMUserDao.getAllByMyId().isEmpty());
	}

	@Test
	public void friendRequestsAreUpsertedByIdNewestFirst() throws Exception {
		signIn("requests");
		AddFriendMsg older = filled(AddFriendMsg.class, "1"), newer = filled(AddFriendMsg.class, "2");
		older.setCreateTime("20150101T100000");
		older.setFromMe(true);
		older.setAgree("0");
		newer.setCreateTime("20150102T100000");
		// older and newer get different ids from their tags; upserting older again with agree "1"
		// replaces its row instead of adding a third one.
		AddFriendDao.upDateAll(Arrays.asList(older, newer));
		older.setAgree("1");
		AddFriendDao.upDateAll(Arrays.asList(older));

		List<AddFriendMsg> all = AddFriendDao.getAll();
		assertEquals(2, all.size());
		// Sorted by createTime descending, so the 0102 request comes before the 0101 one.
		assertSameData(newer, all.get(0));
		assertSameData(older, all.get(1));
	}

	@Test
	public void homeMessagesAreKeptOncePerUuidOrClassTypeNewestFirst() throws Exception {
		signIn("home");
		HomeMsg a = filled(HomeMsg.class, "a"), b = filled(HomeMsg.class, "b");
		a.setSendTime("20150101T100000");
		b.setSendTime("20150103T100000");
		HomeMsgDao.insert(a);
		HomeMsgDao.insert(b);
		// read: the same uuid is rewritten
		a.setNewNum(0);
		a.setMsg("read");
		HomeMsgDao.upDateById(a);
		// upDateById rewrites the whole row found by uuid, including newNum and msg.
		assertSameData(a, HomeMsgDao.get(a.getUuid()));

		// class pushes share one row per type
		HomeMsg push = filled(HomeMsg.class, "c");
		push.setType(5101);
		push.setSendTime("20150102T100000");
		HomeMsgDao.insert(push);
		HomeMsg later = filled(HomeMsg.class, "d");
		later.setType(5101);
		later.setSendTime("20150104T100000");
		// upDateByType replaces the one 5101 row, so push's row now holds later's text and send
		// time.
		HomeMsgDao.upDateByType(later);
		// "msgd" is filled's value for msg with tag "d", which shows that later's data is in the
		// row.
		assertEquals("msgd", HomeMsgDao.getByType(5101).getMsg());

		// Sorted by sendTime descending: the 5101 row (now 0104) comes first, then b (0103), then
		// a (0101); the row keeps push's uuid.
		List<HomeMsg> all = HomeMsgDao.getAll();
		assertEquals(3, all.size());
		assertEquals(push.getUuid(), all.get(0).getUuid());
		assertEquals(b.getUuid(), all.get(1).getUuid());
		assertEquals(a.getUuid(), all.get(2).getUuid());
	}

	@Test
	public void classMessagesAreUpsertedByHistoryUuidNewestFirst() throws Exception {
		signIn("classes");
		PushClassDao dao = new PushClassDao(App.getInstance());
		PushClassMsg join = filled(PushClassMsg.class, "1"), exit = filled(PushClassMsg.class, "2");
		join.setSendTime("2015-01-01 10:00:00");
		exit.setSendTime("2015-01-02 10:00:00");
		dao.saveMessage(join);
		dao.saveMessage(exit);
		join.setJoinStatus(1);
		join.setProcessTime("2015-01-03 10:00:00");
		// Saving join again with the same history uuid updates its row, so there are still two
		// rows.
		dao.saveMessage(join);

		List<PushClassMsg> all = dao.getClassList();
		assertEquals(2, dao.getMessageRows());
		// exit comes first, although join's processTime is the latest, so the order follows
		// sendTime.
		assertSameData(exit, all.get(0));
		assertSameData(join, all.get(1));
		dao.deleteAll();
		assertEquals(0, dao.getMessageRows());
	}

	@Test
	public void pushedMessagesAreKeptOncePerMsgIdWithTheirUuid() throws Exception {
		signIn("pushed");
		PushMainMessageDao dao = new PushMainMessageDao(App.getInstance());
		PushMainMessage msg = filled(PushMainMessage.class, "1");
		// username is set to the signed-in id so that getMessageList returns the message for this
		// user.
		msg.setUsername(App.getInstance().getLoginIMUserId());
		dao.saveMessage(msg);
		// A second save of the same message adds no row.
		dao.saveMessage(msg);
		assertEquals(1, dao.getMessageRows());
		assertSameData(msg, dao.getMessageList(1, 20).get(0));
	}

	@Test
	public void phoneContactsAreFoundAndUpdatedByNumber() throws Exception {
		signIn("phones");
		PhoneContact c = filled(PhoneContact.class, "1");
		PhoneContactDao.insert(c);
		PhoneContactDao.insert(filled(PhoneContact.class, "2"));
		c.setId("u9");
		c.setEduNum("100009");
		// upDate finds the contact by phone number; the id and eduNum it gets are then read back
		// through getItem.
		PhoneContactDao.upDate(c);
		assertSameData(c, PhoneContactDao.getItem(c.getPhoneNum()));
		assertEquals(2, PhoneContactDao.getAll().size());
	}

	@Test
	public void aChosenSchoolIsKeptOnce() throws Exception {
		signIn("schools");
		SearchSchoolDao dao = new SearchSchoolDao(App.getInstance());
		School s = filled(School.class, "1");
		dao.saveMessage(s);
		// Saving the same school twice keeps one row.
		dao.saveMessage(s);
		assertEquals(1, dao.getMessageRows());
		assertSameData(s, dao.getSchoolList().get(0));
	}
}
