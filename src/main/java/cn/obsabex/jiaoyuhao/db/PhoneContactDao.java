/*
 * Keeps phone contacts in the phonecontact table, one text row per PhoneContact holding the phone
 * number, name, eduNum and id, using the DbHelper singleton reached through App. The phone number
 * is the lookup key for update and single fetch. The table declares no key, so insert can add a
 * second row for the same number. Both reads share one mapper that reads columns by position in
 * DDL order.
 */
package cn.obsabex.jiaoyuhao.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.obsabex.entity.PhoneContact;
import cn.obsabex.jiaoyuhao.App;

import java.util.ArrayList;
import java.util.List;

//手机通讯录表接口
public class PhoneContactDao {

	/**
	 * csr2PhoneContact reads these four columns by index 0 to 3, so the two must stay in step.
	 */
	public static final String DDL = "create table phonecontact (phoneNum TEXT, name TEXT"
			+ ", eduNum TEXT, id TEXT)";
	public static final String DROP = "DROP TABLE IF EXISTS phonecontact";

	/**
	 * Always adds a new row; it does not check whether the phone number is already stored.
	 */
	public static void insert(PhoneContact item) {
		ContentValues cv = new ContentValues();
		cv.put("phoneNum", item.getPhoneNum());
		cv.put("name", item.getName());
		cv.put("eduNum", item.getEduNum());
		cv.put("id", item.getId());
		SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
		db.insert("phonecontact", null, cv);
	}

	public static void upDate(PhoneContact item) {
		ContentValues cv = new ContentValues();
		cv.put("phoneNum", item.getPhoneNum());
		cv.put("name", item.getName());
		cv.put("eduNum", item.getEduNum());
		cv.put("id", item.getId());
		SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
		// Rewrites all four columns on every row whose phoneNum equals the item's. If no row
		// matches, nothing is written, because no insert follows.
		db.update("phonecontact", cv, "phoneNum=?", new String[] { item.getPhoneNum() });

	}

	public static List<PhoneContact> getAll() {
		List<PhoneContact> list = new ArrayList<PhoneContact>();
		SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("phonecontact", null, null, null, null, null, null);
			// An empty table returns an empty list without moving the cursor.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					list.add(csr2PhoneContact(cursor));
					cursor.moveToNext();
				} while (!cursor.isAfterLast());
			}
		} finally {
			if (cursor != null) {
				cursor.close();

			}
		}
		return list;
	}

	public static PhoneContact getItem(String phoneNum) {
		SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
		PhoneContact contact = null;
		Cursor cursor = null;
		try {
			cursor = db.query("phonecontact", null, "phoneNum=?", new String[] { phoneNum }, null, null, null);
			// When several rows share the number, only the first one returned is used; null means
			// no match.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				contact = csr2PhoneContact(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contact;
	}

	private static PhoneContact csr2PhoneContact(Cursor cursor) {
		PhoneContact contact = new PhoneContact();
		contact.setPhoneNum(cursor.getString(0));
		contact.setName(cursor.getString(1));
		contact.setEduNum(cursor.getString(2));
		contact.setId(cursor.getString(3));
		return contact;
	}

}
