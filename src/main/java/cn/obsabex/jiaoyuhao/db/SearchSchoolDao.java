/*
 * Stores schools the user has searched for in a local SQLite table and reads them back as School
 * objects, newest first. Every method gets its database from the shared DbHelper instance taken in
 * the constructor. saveMessage calls findMessageById before writing, so a school_uuid already in
 * the table is never written a second time.
 */
package cn.obsabex.jiaoyuhao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.obsabex.entity.School;
import cn.obsabex.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchSchoolDao {

	/**
	 * The spaces around the name keep it apart from the neighbouring SQL words when it is joined
	 * into the query strings below.
	 */
	public static final String TABLE_NAME = " search_school ";
	public static final String DROP = "DROP TABLE IF EXISTS search_school";

	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_SCHOOL_UUID = "school_uuid";
	public static final String COLUMN_NAME_SCHOOL_ID = "school_id";
	public static final String COLUMN_NAME_SCHOOL_NAME = "school_name";
	public static final String COLUMN_NAME_CREATETIME = "create_time";
	public static final String COLUMN_NAME_EXT1 = "ext1";
	public static final String COLUMN_NAME_EXT2 = "ext2";
	public static final String COLUMN_NAME_EXT3 = "ext3";

	private DbHelper dbHelper;

	public SearchSchoolDao(Context context) {
		this.dbHelper = DbHelper.getInstance(context);
	}

	/**
	 * 获取表的行数
	 */
	public int getMessageRows() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The count is aliased as rows so the cursor column can be looked up by that name; an
		// empty table gives 0, and 0 is also returned when the cursor has no first row.
		String sql = "Select count(*) rows from  " + TABLE_NAME;
		Cursor cur = db.rawQuery(sql, null);
		try {
			if (cur != null && cur.moveToFirst()) {
				return cur.getInt(cur.getColumnIndexOrThrow("rows"));
			}
			return 0;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}



	/**
	 * 获得学校数据的集合
	 */
	public List<School> getSchoolList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<School> schools = new ArrayList<School>();
		if (db.isOpen()) {
			// create_time holds formatted text, so the descending order is by that text.
			String sql = "select * from  " + TABLE_NAME + " order by " + COLUMN_NAME_CREATETIME + " DESC";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {

				String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SCHOOL_NAME));
				String schoolId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SCHOOL_ID));
				// The School id comes from the school_uuid column, the same value saveMessage
				// stores and findMessageById matches.
				String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SCHOOL_UUID));
				School school = new School();
				school.setId(id);
				school.setSchoolId(schoolId);
				school.setName(name);
				schools.add(school);

			}
			cursor.close();
		}
		return schools;
	}

	/**
	 * 保存学校实体
	 */
	public void saveMessage(School school) {
		if (school != null) {
			System.out.println("----" + school.getId());
			if (!findMessageById(school.getId())) {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				ContentValues contentValues = new ContentValues();
				// create_time is set to the moment of saving, as text formatted by DateUtil.
				contentValues.put(COLUMN_NAME_CREATETIME, DateUtil.format(new Date(), DateUtil.YYYYMMDDHHMMSS));
				// Null fields are left out of the values, so those columns take whatever the table
				// gives when unset.
				if (null != school.getId())
					contentValues.put(COLUMN_NAME_SCHOOL_UUID, school.getId());
				if (null != school.getSchoolId())
					contentValues.put(COLUMN_NAME_SCHOOL_ID, school.getSchoolId());
				if (null != school.getName())
					contentValues.put(COLUMN_NAME_SCHOOL_NAME, school.getName());
				if (db.isOpen()) {
					db.replace(TABLE_NAME, null, contentValues);
					System.out.println("insert success");
				}
			}
		}
	}

	/**
	 * 检查学校是否已存在DB
	 */
	public boolean findMessageById(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select * from  " + TABLE_NAME + " where " + COLUMN_NAME_SCHOOL_UUID + " = " + "?";
		Cursor cursor = db.rawQuery(sql, new String[] { id });
		// Any matching row, however many, answers true; no row or a null cursor answers false.
		try {
			if (cursor != null && cursor.moveToFirst()) {
				return true;
			}
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
