/*
 * Stores pushed messages in push_message_main and pages through them for the logged-in IM user.
 * saveMessage drops a message whose msgId is already present, checked through findMessageById, so
 * each msgId is kept once; setIsRead later sets its read flag to "1". getMessageList filters the
 * username column by App's login IM user id, sorts by send_time newest first and returns one page.
 * Each instance keeps the DbHelper singleton and does all its work through it.
 */
package cn.obsabex.jiaoyuhao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.obsabex.entity.PushMainMessage;
import cn.obsabex.jiaoyuhao.App;

import java.util.ArrayList;
import java.util.List;

//推送消息表接口
public class PushMainMessageDao {

	/**
	 * The padding spaces let findMessageById join "select * from" + TABLE_NAME + "where" into
	 * valid SQL.
	 */
	public static final String TABLE_NAME = " push_message_main ";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_MSGID = "msgId";
	public static final String COLUMN_NAME_TITLE = "title";
	public static final String COLUMN_NAME_CONTENT = "content";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_URL = "url";
	public static final String COLUMN_NAME_AVATAR = "avatar";
	public static final String COLUMN_NAME_ISPLATINFO = "is_platinfo";
	public static final String COLUMN_NAME_ISREAD = "is_read";
	public static final String COLUMN_NAME_SENDTIME = "send_time";
	public static final String COLUMN_NAME_TYPE = "type";
	public static final String COLUMN_NAME_USERNAME = "username";
	public static final String COLUMN_NAME_UUID = "uuid";

	public static final String COLUMN_NAME_EXT1 = "ext1";
	public static final String COLUMN_NAME_EXT2 = "ext2";
	public static final String COLUMN_NAME_EXT3 = "ext3";

	private DbHelper dbHelper;

	public PushMainMessageDao(Context context) {
		dbHelper = DbHelper.getInstance(context);
	}

	/**
	 * 查询总条数
	 */
	public int getMessageRows() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The alias "rows" is read by name. Unlike getMessageList, this counts the messages of
		// every user.
		Cursor cursor = db.rawQuery("Select count(*) rows from  push_message_main ", null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(cursor.getColumnIndexOrThrow("rows"));
			}
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 
	 * 获取消息列表根据分页信息
	 */
	public List<PushMainMessage> getMessageList(int currentPage, int pageSize) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<PushMainMessage> msgList = new ArrayList<PushMainMessage>();
		if (db.isOpen()) {
			PushMainMessage msg;
			// Pages are 1-based: currentPage 3 with pageSize 20 binds offset (3-1)*20 = 40 and
			// limit 20, giving rows 41 to 60 of the sorted list. The offset and size are bound as
			// strings.
			Cursor cursor = db.rawQuery("select * from  push_message_main where username =?" + " order by "
					+ COLUMN_NAME_SENDTIME + " DESC" + "  limit ?,?",
					new String[] { App.getInstance().getLoginIMUserId(),
							(currentPage - 1) * pageSize + "", pageSize + "" });
			// A page past the end yields an empty list.
			while (cursor.moveToNext()) {
				String msgId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MSGID));
				String title = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TITLE));
				String content = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENT));
				String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USERNAME));
				String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
				String url = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_URL));
				String isPlatInfo = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ISPLATINFO));
				String isRead = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ISREAD));
				String sendTime = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SENDTIME));
				String type = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE));
				String uuid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_UUID));

				msg = new PushMainMessage();
				msg.setMsgId(msgId);
				msg.setTitle(title);
				msg.setContent(content);
				msg.setNick(nick);
				msg.setIsPlatinfo(isPlatInfo);
				msg.setSendTime(sendTime);
				msg.setUrl(url);
				msg.setType(type);
				msg.setUuid(uuid);
				msg.setUsername(username);
				msg.setIsRead(isRead);

				msgList.add(msg);
			}
			cursor.close();
		}
		return msgList;
	}

	public void saveMessage(PushMainMessage msg) {

		if (msg == null) {
			return;
		}

		// On a duplicate msgId the new message is ignored and the stored copy is not refreshed.
		if (findMessageById(msg.getMsgId()))
			return;

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		// Null fields are left out, so the new row holds NULL in those columns.
		if (msg.getMsgId() != null) {
			values.put(COLUMN_NAME_MSGID, msg.getMsgId());
		}
		if (msg.getNick() != null) {
			values.put(COLUMN_NAME_NICK, msg.getNick());
		}
		if (msg.getIsPlatinfo() != null) {
			values.put(COLUMN_NAME_ISPLATINFO, msg.getIsPlatinfo());
		}
		if (msg.getSendTime() != null) {
			values.put(COLUMN_NAME_SENDTIME, msg.getSendTime());
		}

		if (msg.getType() != null) {
			values.put(COLUMN_NAME_TYPE, msg.getType());
		}
		if (msg.getUrl() != null) {
			values.put(COLUMN_NAME_URL, msg.getUrl());
		}

		if (msg.getUsername() != null) {
			values.put(COLUMN_NAME_USERNAME, msg.getUsername());
		}

		if (msg.getTitle() != null) {
			values.put(COLUMN_NAME_TITLE, msg.getTitle());
		}
		if (msg.getContent() != null) {
			values.put(COLUMN_NAME_CONTENT, msg.getContent());
		}
		if (msg.getIsRead() != null) {
			values.put(COLUMN_NAME_ISREAD, msg.getIsRead());
		}
		if (msg.getUuid() != null) {
			values.put(COLUMN_NAME_UUID, msg.getUuid());
		}
		if (db.isOpen()) {
			// Replace inserts a row, or replaces a row that clashes with any unique constraint on
			// the table.
			db.replace(TABLE_NAME, null, values);
			System.out.println("insert success");
		}
	}

	public boolean findMessageById(String msgId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from" + TABLE_NAME + "where" + " " + COLUMN_NAME_MSGID + " = ?", new String[] { msgId });
		// Returns true only when at least one row has this msgId.
		try {
			return cursor != null && cursor.moveToFirst();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public boolean setIsRead(String msgId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// "1" marks a message as read; getMessageList reads is_read back as a string.
		values.put(COLUMN_NAME_ISREAD, "1");
		// Applies to every row with this msgId, and returns false when no row was updated.
		return db.update(TABLE_NAME, values, "msgId=?", new String[] { msgId }) > 0;
	}
}
