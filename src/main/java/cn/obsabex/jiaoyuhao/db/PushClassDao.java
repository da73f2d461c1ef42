/*
 * Persists class notifications, such as join requests and confirmations between teachers, in the
 * push_class table and reads them back as PushClassMsg objects. An instance must be constructed
 * first, because the constructor fills a static DbHelper that every method on any instance then
 * uses. saveMessage builds a row from the message, leaving out null text fields, and decides
 * between update and insert by looking up historyUuid through findMessageById. getClassList
 * returns every stored notification, newest first by sendTime, and getMessageRows counts them.
 */
package cn.obsabex.jiaoyuhao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.obsabex.entity.PushClassMsg;

import java.util.ArrayList;
import java.util.List;

//班级通知表接口
public class PushClassDao {
	/**
	 * This spaced name is used as is in deleteAll and in saveMessage's update and replace calls.
	 */
	public static final String TABLE_NAME = " push_class ";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_UUID = "uuId";
	public static final String COLUMN_NAME_USERID = "userId";
	public static final String COLUMN_NAME_USER_UUID = "userUuid";// 用户详情id
	public static final String COLUMN_NAME_CLASS_UUID = "classUuid";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_USER_ROLE = "userRole";
	public static final String COLUMN_NAME_ROLE = "role";// 标识角色消息类型--学员或老师
	public static final String COLUMN_NAME_MSG_TYPE = "msgType";// 通知类型----家长或老师申请加入班级
	public static final String COLUMN_NAME_STATE = "state";
	public static final String COLUMN_NAME_CLASSID = "classId";
	public static final String COLUMN_NAME_CLASS_NAME = "className";
	public static final String COLUMN_NAME_SCHOOLID = "schoolId";
	public static final String COLUMN_NAME_SCHOOL_NAME = "schoolName";
	public static final String COLUMN_NAME_SHOW_NAME = "showName";
	public static final String COLUMN_NAME_USERNAME = "userName";
	public static final String COLUMN_NAME_FROMID = "fromId";
	public static final String COLUMN_NAME_INVITEID = "inviteId";
	public static final String COLUMN_NAME_JOIN_STATUS = "joinStatus";// 该条消息是否已经处理-家长使用
	public static final String COLUMN_NAME_OUT_STATUS = "outStatus";
	public static final String COLUMN_NAME_PROCESS_RESULT = "processResult";// 老师对该条消息的处理结果（不需要处理为0）-老师使用
	public static final String COLUMN_NAME_FORMAL = "formal";// 是否转正了（不需要处理为0）-老师使用
	public static final String COLUMN_NAME_FORMAL_NAME = "formalName";// 申请转正老师的名字
	public static final String COLUMN_NAME_AGREE_NAME = "agreeName";// 同意转正老师的名字

	public static final String COLUMN_NAME_SEND_TIME = "sendTime";
	public static final String COLUMN_NAME_PROCESS_TIME = "processTime";
	public static final String COLUMN_NAME_AGREEID = "agreeId";// 审核转正老师的Id
	public static final String COLUMN_NAME_PATH = "path";// 班级图标路径
	public static final String COLUMN_NAME_HISTORY_UUID = "historyUuid";

	public static final String COLUMN_NAME_EXT1 = "ext1";
	public static final String COLUMN_NAME_EXT2 = "ext2";
	public static final String COLUMN_NAME_EXT3 = "ext3";

	/**
	 * The only statement declared here is the drop; no create statement is defined in this class.
	 */
	public static final String DROP = "DROP TABLE IF EXISTS push_class";

	/**
	 * Because the field is static, the latest constructor call decides the helper for all
	 * instances.
	 */
	private static DbHelper dbHelper;

	public PushClassDao(Context context) {
		dbHelper = DbHelper.getInstance(context);
	}

	/**
	 * 查询总条数
	 */
	public int getMessageRows() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The count is aliased "rows" so it can be read by name below; an empty table gives 0.
		Cursor cursor = db.rawQuery("Select count(*) rows from  push_class ", null);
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
	 * 获取班级通知列表
	 */
	public List<PushClassMsg> getClassList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<PushClassMsg> msgList = new ArrayList<PushClassMsg>();
		if (db.isOpen()) {
			PushClassMsg msg;
			// Rows are ordered by SQLite's comparison of the stored sendTime values. Newest-first
			// therefore holds only while the stored format sorts in time order.
			Cursor cursor = db.rawQuery("select * from  push_class  order by sendTime DESC", null);
			// moveToNext from the start position visits each row once and ends the loop at once on
			// an empty table, with no special case.
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
				String uuId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_UUID));
				String userId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USERID));
				String userUuid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_UUID));
				String classUuid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CLASS_UUID));
				String className = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CLASS_NAME));
				String schoolName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SCHOOL_NAME));
				String showName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SHOW_NAME));
				String userName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USERNAME));
				String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
				int role = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ROLE));
				int userRole = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_USER_ROLE));
				String classId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CLASSID));
				String schoolId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SCHOOLID));
				String path = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PATH));
				int msgType = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_MSG_TYPE));
				int state = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATE));
				String inviteId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_INVITEID));
				String agreeId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AGREEID));
				String processTime = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PROCESS_TIME));
				String sendTime = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SEND_TIME));
				int joinStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_JOIN_STATUS));
				int outStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_OUT_STATUS));
				int processResult = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_PROCESS_RESULT));
				int formal = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_FORMAL));
				String formalName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FORMAL_NAME));
				String agreeName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AGREE_NAME));

				// These two columns are looked up by literal names equal to COLUMN_NAME_FROMID and
				// COLUMN_NAME_HISTORY_UUID.
				String fromId = cursor.getString(cursor.getColumnIndex("fromId"));
				String historyUuid = cursor.getString(cursor.getColumnIndex("historyUuid"));

				msg = new PushClassMsg();
				msg.setUuId(uuId);
				msg.setUserUuid(userUuid);
				msg.setUserId(userId);
				msg.setClassId(classId);
				msg.setClassUuid(classUuid);
				msg.setClassName(className);
				msg.setSchoolName(schoolName);
				msg.setSchoolId(schoolId);
				msg.setShowName(showName);
				msg.setName(name);
				msg.setUserName(userName);
				msg.setAgreeId(agreeId);
				msg.setRole(role);
				msg.setUserRole(userRole);
				msg.setMsgType(msgType);
				msg.setState(state);
				msg.setInviteId(inviteId);
				msg.setPath(path);
				msg.setJoinStatus(joinStatus);
				msg.setOutStatus(outStatus);
				msg.setProcessResult(processResult);
				msg.setFormal(formal);
				// Pairs with saveMessage, which writes getFromName into the formalName column, so
				// the value makes a round trip through that column.
				msg.setFromName(formalName);
				msg.setAgreeName(agreeName);
				msg.setProcessTime(processTime);
				msg.setSendTime(sendTime);
				msg.setFromId(fromId);
				msg.setHistoryUuid(historyUuid);

				msgList.add(msg);
			}
			cursor.close();
		}
		return msgList;
	}

	public void deleteAll() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// With no where clause, every notification is removed.
			db.delete(TABLE_NAME, null, null);
		}
	}

	public void saveMessage(PushClassMsg msg) {

		// A null message is logged and nothing is written.
		if (msg == null) {
			System.out.println("msg is null");
			return;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		// Null text fields are left out of values. A new row gets NULL in those columns, and an
		// update keeps the stored value.
		if (msg.getUuId() != null) {
			values.put(COLUMN_NAME_UUID, msg.getUuId());
		}
		if (msg.getUserUuid() != null) {
			values.put(COLUMN_NAME_USER_UUID, msg.getUserUuid());
		}
		if (msg.getClassUuid() != null) {
			values.put(COLUMN_NAME_CLASS_UUID, msg.getClassUuid());
		}
		if (msg.getClassName() != null) {
			values.put(COLUMN_NAME_CLASS_NAME, msg.getClassName());
		}
		if (msg.getSchoolName() != null) {
			values.put(COLUMN_NAME_SCHOOL_NAME, msg.getSchoolName());
		}
		if (msg.getShowName() != null) {
			values.put(COLUMN_NAME_SHOW_NAME, msg.getShowName());
		}
		if (msg.getName() != null) {
			values.put(COLUMN_NAME_NAME, msg.getName());
		}
		if (msg.getUserName() != null) {
			values.put(COLUMN_NAME_USERNAME, msg.getUserName());
		}
		// Int fields are written every time, so an update always overwrites role, userRole, state,
		// msgType and the status fields with whatever the message currently holds.
		values.put(COLUMN_NAME_ROLE, msg.getRole());
		values.put(COLUMN_NAME_USER_ROLE, msg.getUserRole());
		if (msg.getPath() != null) {
			values.put(COLUMN_NAME_PATH, msg.getPath());
		}
		if (msg.getAgreeId() != null) {
			values.put(COLUMN_NAME_AGREEID, msg.getAgreeId());
		}

		values.put(COLUMN_NAME_STATE, msg.getState());

		if (msg.getSchoolId() != null) {
			values.put(COLUMN_NAME_SCHOOLID, msg.getSchoolId());

		}
		if (msg.getInviteId() != null) {
			values.put(COLUMN_NAME_INVITEID, msg.getInviteId());

		}

		values.put(COLUMN_NAME_MSG_TYPE, msg.getMsgType());

		if (msg.getUserId() != null) {
			values.put(COLUMN_NAME_USERID, msg.getUserId());

		}
		if (msg.getClassId() != null) {
			values.put(COLUMN_NAME_CLASSID, msg.getClassId());

		}
		values.put(COLUMN_NAME_JOIN_STATUS, msg.getJoinStatus());
		values.put(COLUMN_NAME_OUT_STATUS, msg.getOutStatus());
		values.put(COLUMN_NAME_FORMAL, msg.getFormal());
		values.put(COLUMN_NAME_PROCESS_RESULT, msg.getProcessResult());

		if (msg.getHistoryUuid() != null) {
			values.put(COLUMN_NAME_HISTORY_UUID, msg.getHistoryUuid());

		}

		if (msg.getSendTime() != null) {
			values.put(COLUMN_NAME_SEND_TIME, msg.getSendTime());

		}
		System.out.println("COLUMN_NAME_SEND_TIME:" + msg.getSendTime());
		if (msg.getProcessTime() != null) {
			values.put(COLUMN_NAME_PROCESS_TIME, msg.getProcessTime());

		}

		if (msg.getFromName() != null) {
			values.put(COLUMN_NAME_FORMAL_NAME, msg.getFromName());
		}
		if (msg.getAgreeName() != null) {
			values.put(COLUMN_NAME_AGREE_NAME, msg.getAgreeName());
		}
		if (msg.getFromId() != null) {
			values.put(COLUMN_NAME_FROMID, msg.getFromId());
		}
		if (db.isOpen()) {
			// Upsert keyed on historyUuid: a match updates every row with that historyUuid.
			// Otherwise replace inserts a row, or replaces one that clashes with a unique
			// constraint of the table. A message with a null historyUuid never matches, so it
			// always takes the insert path.
			if (findMessageById(msg.getHistoryUuid())) {
				db.update(TABLE_NAME, values, "historyUuid=?", new String[] { msg.getHistoryUuid() });
				System.out.println("update success");
			} else {
				db.replace(TABLE_NAME, null, values);
				System.out.println("insert success");
			}
		}
	}

	public boolean findMessageById(String uuid) {
		boolean flag = false;
		System.out.println(uuid + "");
		// A null uuid returns false without running a query.
		if (uuid != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db
					.rawQuery("select * from  push_class where" + " " + COLUMN_NAME_HISTORY_UUID + " = ?", new String[] { uuid });
			// Any row with this historyUuid makes the result true; the query checks only whether a
			// first row exists.
			if (cursor != null && cursor.moveToFirst()) {
				flag = true;
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return flag;
	}

}
