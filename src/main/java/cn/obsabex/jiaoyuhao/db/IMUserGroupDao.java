/*
 * Stores class groups in the imuserGroup table through static methods, each of which gets the
 * writable database from the DbHelper singleton via the App context. Group members live in a
 * separate table handled by IMUserDao, so bulk insert, delete and deleteAll each touch both
 * tables: groups first, then their members. Reads turn each row back into an IMUserGroup through
 * one cursor mapper, which depends on the column order declared in DDL. The must flag is kept as
 * text, "0" for true and "1" for false, and getMustGroup uses it to find the flagged group.
 */
package cn.obsabex.jiaoyuhao.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.obsabex.entity.IMUser;
import cn.obsabex.entity.IMUserGroup;
import cn.obsabex.jiaoyuhao.App;

import java.util.ArrayList;
import java.util.List;

//班级基本信息表接口
public class IMUserGroupDao {

	/**
	 * csr2IMUserGroup reads these columns by index in this order, so new columns belong at the
	 * end.
	 */
	public static final String DDL = "create table imuserGroup (id TEXT,name TEXT,"
			+ "userId TEXT,must TEXT)";
	public static final String DROP = "DROP TABLE IF EXISTS imuserGroup";

	public static void insert(IMUserGroup g) {
		ContentValues cv = new ContentValues();
		cv.put("id", g.getId());
		cv.put("name", g.getName());
		cv.put("userId", g.getUserId());
		// The encoding is inverted: a group with isMust true is stored as "0". This matches the
		// "must=?" lookup with "0" in getMustGroup and the equals("0") test when reading back.
		cv.put("must", g.isMust() ? "0" : "1");
		SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
		db.insert("imuserGroup", null, cv);
	}

	public static void insertAll(List<IMUserGroup> list) {
		// Null or empty input returns before any write, so no members are saved either.
		if (list == null || list.size() <= 0)
			return;
		SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
		db.beginTransaction();
		for (IMUserGroup g : list) {
			IMUserGroupDao.insert(g);
		}
		db.setTransactionSuccessful();
		db.endTransaction();

		// Members are gathered from every group after the group rows are committed, skipping
		// groups whose user list is null. They are then handed to IMUserDao in one call.
		List<IMUser> users = new ArrayList<IMUser>();
		for (IMUserGroup g : list) {
			if (g.getUsers() != null)
				users.addAll(g.getUsers());
		}
		IMUserDao.insertAll(users);
	}

	public static void deleteAll() {
		SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
		db.delete("imuserGroup", null, null);
		// Clearing the groups also clears every stored member.
		IMUserDao.deleteAll();
	}

	public static void delete(String id) {
		SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
		db.delete("imuserGroup", "id=?", new String[] { id });
		// Removes the group row, then asks IMUserDao to remove the members stored under the same
		// id.
		IMUserDao.deleteGroup(id);
	}

	public static List<IMUserGroup> getAll() {
		List<IMUserGroup> list = new ArrayList<IMUserGroup>();
		SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
		Cursor groupC = null;
		try {
			groupC = db.query("imuserGroup", null, null, null, null, null, null);
			// Checking getCount first keeps moveToFirst and the do-while from reading a row that
			// does not exist, so an empty table yields an empty list.
			if (groupC.getCount() > 0) {
				groupC.moveToFirst();
				do {
					list.add(csr2IMUserGroup(groupC));
					groupC.moveToNext();
				} while (!groupC.isAfterLast());
			}
		} finally {
			if (groupC != null) {
				groupC.close();
			}
		}
		return list;
	}

	public static IMUserGroup getMustGroup() {
		SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
		IMUserGroup group = null;
		Cursor groupC = null;
		try {
			groupC = db
					.query("imuserGroup", null, "must=?", new String[] { "0" }, null, null, null);
			// Only the first flagged row is returned, or null when no group is flagged.
			if (groupC.getCount() > 0) {
				groupC.moveToFirst();
				group = csr2IMUserGroup(groupC);
			}
		} finally {
			if (groupC != null) {
				groupC.close();
			}
		}
		return group;
	}

	public static IMUserGroup getGroup(String id) {
		SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
		IMUserGroup group = null;
		Cursor groupC = null;
		try {
			groupC = db.query("imuserGroup", null, "id=?", new String[] { id }, null, null, null);
			if (groupC.getCount() > 0) {
				groupC.moveToFirst();
				group = csr2IMUserGroup(groupC);
			}
		} finally {
			if (groupC != null) {
				groupC.close();
			}
		}
		return group;
	}

	private static IMUserGroup csr2IMUserGroup(Cursor groupC) {
		IMUserGroup group = new IMUserGroup();
		group.setId(groupC.getString(0));
		group.setName(groupC.getString(1));
		group.setUserId(groupC.getString(2));
		// Example: a stored "0" gives setMust(true), and a stored "1" gives false.
		group.setMust(groupC.getString(3).equals("0"));
		return group;
	}

	/**
	 * Runs the same lookup as getGroup: the first row whose id matches, or null.
	 */
	public static IMUserGroup getIMUser(String id) {
		IMUserGroup group = null;
		SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
		Cursor groupC = null;
		try {
			groupC = db.query("imuserGroup", null, "id=?", new String[] { id }, null, null, null);
			if (groupC.getCount() > 0) {
				groupC.moveToFirst();
				group = csr2IMUserGroup(groupC);
			}
		} finally {
			if (groupC != null) {
				groupC.close();
			}
		}
		return group;
	}
}
