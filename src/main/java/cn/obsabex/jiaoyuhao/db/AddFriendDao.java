/*
 * Stores friend-request records in the addfriendreq table of the per-user database that DbHelper
 * opens, with one TEXT column for each AddFriendMsg field. Writes go through insert and upDate;
 * insertAll wraps many inserts in one transaction, and upDateAll looks each record up with getItem
 * to decide between update and insert. Reads go through getAll or getItem, and csr2Msg rebuilds
 * the objects by column position. DbHelper runs DDL when it creates the database and DROP before
 * recreating the table on upgrade.
 */
package cn.obsabex.jiaoyuhao.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.obsabex.entity.AddFriendMsg;
import cn.obsabex.jiaoyuhao.App;

import java.util.ArrayList;
import java.util.List;

public class AddFriendDao {

    /**
     * Column order here fixes the positions csr2Msg reads, from id at 0 to status at 10. No column
     * is a key or unique, so inserting the same id twice adds a second row.
     */
    public static final String DDL = "create table addfriendreq (id TEXT, createTime TEXT, friendId TEXT,friendName TEXT,fromMe TEXT,groupId TEXT,nickName TEXT,profileImageUrl TEXT,signature TEXT,message TEXT,status TEXT)";
    public static final String DROP = "DROP TABLE IF EXISTS addfriendreq";

    public static void insert(AddFriendMsg item) {
        ContentValues cv = new ContentValues();
        cv.put("id", item.getId());
        cv.put("createTime", item.getCreateTime());
        cv.put("friendId", item.getFriendId());
        cv.put("friendName", item.getFriendName());
        // true is stored as "0" and false as "1", and csr2Msg reads "0" back as true, so the two
        // sides must change together.
        cv.put("fromMe", item.isFromMe() ? "0" : "1");
        cv.put("groupId", item.getGroupId());
        cv.put("nickName", item.getNickName());
        cv.put("profileImageUrl", item.getProfileImageUrl());
        cv.put("signature", item.getSignature());
        cv.put("message", item.getMessage());
        // The entity's agree value is kept in the status column, which csr2Msg reads back into
        // setAgree.
        cv.put("status", item.getAgree());
        SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
        db.insert("addfriendreq", null, cv);
    }

    public static void insertAll(List<AddFriendMsg> items) {
        SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
        // A null or empty list does nothing and opens no transaction. Each insert fetches the
        // helper again, but the singleton hands back the same database, so the rows join this
        // transaction and commit together at endTransaction.
        if (items != null && items.size() > 0) {
            db.beginTransaction();
            for (AddFriendMsg item : items) {
                insert(item);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    public static void deleteAll() {
        DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().delete("addfriendreq", null, null);
    }

    /**
     * Rows are matched on the id column, and every row with that id is removed.
     */
    public static void deleteGroup(String id) {
        DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().delete("addfriendreq", "id=?", new String[]{id});
    }

    public static void upDate(AddFriendMsg item) {
        ContentValues cv = new ContentValues();
        cv.put("id", item.getId());
        cv.put("createTime", item.getCreateTime());
        cv.put("friendId", item.getFriendId());
        cv.put("friendName", item.getFriendName());
        cv.put("fromMe", item.isFromMe() ? "0" : "1");
        cv.put("groupId", item.getGroupId());
        cv.put("nickName", item.getNickName());
        cv.put("profileImageUrl", item.getProfileImageUrl());
        cv.put("signature", item.getSignature());
        cv.put("message", item.getMessage());
        cv.put("status", item.getAgree());
        // All columns, id included, are rewritten for every row whose id equals the item's id. If
        // no row matches, nothing is written.
        DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().update("addfriendreq", cv, "id=?", new String[]{item.getId()});
    }

    public static void upDateAll(List<AddFriendMsg> items) {
        if (items != null && items.size() > 0) {
            for (AddFriendMsg item : items) {
                // Upsert by id, with one lookup query per item followed by an update or an insert.
                // These writes run outside any transaction, so each one commits on its own.
                if (getItem(item.getId()) != null) {
                    upDate(item);
                } else {
                    insert(item);
                }
            }
        }
    }

    public static List<AddFriendMsg> getAll() {
        Cursor cursor = null;
        List<AddFriendMsg> items = new ArrayList<AddFriendMsg>();
        try {
            SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
            //通过这个方法返回可写可读的sqlite数据库引用
            cursor = db
                    .query("addfriendreq", null,
                            null, null, null, null, "createTime desc");
            // createTime is TEXT, so the descending sort uses string comparison; for example "9"
            // comes before "10". An empty result skips the do-while, which would otherwise read
            // from an invalid row, and an empty list is returned.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    items.add(csr2Msg(cursor));
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }

            return items;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static AddFriendMsg getItem(String id) {
        Cursor cursor = null;
        AddFriendMsg item = null;
        try {
            SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
            cursor = db
                    .query("addfriendreq", null,
                            "id=?", new String[]{id}, null, null, null);

            // If an id has duplicate rows, only the first row returned is used. No match gives
            // null.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                item = csr2Msg(cursor);
            }
            return item;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads by index, because a query with null columns returns every column in the order given by
     * DDL.
     */
    private static AddFriendMsg csr2Msg(Cursor csr) {
        AddFriendMsg item = new AddFriendMsg();
        item.setId(csr.getString(0));
        item.setCreateTime(csr.getString(1));
        item.setFriendId(csr.getString(2));
        item.setFriendName(csr.getString(3));
        item.setFromMe("0".equals(csr.getString(4)));
        item.setGroupId(csr.getString(5));
        item.setNickName(csr.getString(6));
        item.setProfileImageUrl(csr.getString(7));
        item.setSignature(csr.getString(8));
        item.setMessage(csr.getString(9));
        item.setAgree(csr.getString(10));
        return item;
    }
}
