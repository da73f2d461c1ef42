/*
 * Caches the friend list in the imuser table, one row per friend together with the friend's group.
 * Rows are written by insert, insertAll and upDate, and removed by friend, by group or all at
 * once. Updates and single lookups match on friendId, and group queries match on groupId. Every
 * read builds IMUser objects through csr2IMUser, which reads by column position, so the order of
 * the columns in the imuser table that DbHelper creates must stay aligned with it.
 */
package cn.obsabex.jiaoyuhao.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.obsabex.entity.IMUser;
import cn.obsabex.jiaoyuhao.App;

import java.util.ArrayList;
import java.util.List;

public class IMUserDao {

    /**
     * DbHelper creates the imuser table with its own identical statement instead of this one, so
     * both must keep the same column order.
     */
    public static final String DDL = "create table imuser (id TEXT, groupId TEXT, friendId TEXT,friendName TEXT,nickName TEXT,signature TEXT,profileImageUrl TEXT,friendPhone TEXT,friendEduId TEXT)";
    public static final String DROP = "DROP TABLE IF EXISTS imuser";

    /**
     * With no key, inserting a friend who is already stored adds a second row with the same
     * friendId.
     */
    public static void insert(IMUser imUser) {
        ContentValues cv = new ContentValues();
        cv.put("id", imUser.getId());
        cv.put("groupId", imUser.getGroupId());
        cv.put("friendId", imUser.getFriendId());
        cv.put("friendName", imUser.getFriendName());
        cv.put("nickName", imUser.getNickName());
        cv.put("signature", imUser.getSignature());
        cv.put("profileImageUrl", imUser.getProfileImageUrl());
        cv.put("friendPhone", imUser.getFriendPhone());
        cv.put("friendEduId", imUser.getFriendEduId());
        SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
        db.insert("imuser", null, cv);
    }

    public static void insertAll(List<IMUser> userList){
        SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
        // A null or empty list is ignored. insert reuses the singleton's database, so all the rows
        // commit together when the transaction ends.
        if(userList != null && userList.size() > 0){
            db.beginTransaction();
            for (IMUser user : userList){
                insert(user);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    public static void deleteAll() {
        DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().delete("imuser", null, null);
    }

    /**
     * Removes every friend in the given group.
     */
    public static void deleteGroup(String groupId) {
        DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().delete("imuser", "groupId=?", new String[]{groupId});
    }

    /**
     * Removes every row for that friend, duplicates included.
     */
    public static void delete(String friendId) {
        DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().delete("imuser", "friendId=?", new String[]{friendId});
    }

    public static void upDate(IMUser imUser) {
        ContentValues cv = new ContentValues();
        cv.put("id", imUser.getId());
        cv.put("groupId", imUser.getGroupId());
        cv.put("friendId", imUser.getFriendId());
        cv.put("friendName", imUser.getFriendName());
        cv.put("nickName", imUser.getNickName());
        cv.put("signature", imUser.getSignature());
        cv.put("profileImageUrl", imUser.getProfileImageUrl());
        cv.put("friendPhone", imUser.getFriendPhone());
        cv.put("friendEduId", imUser.getFriendEduId());
        // Matches on friendId, not id. Every duplicate row for that friend is overwritten, and a
        // friend with no row is not added.
        DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().update("imuser", cv, "friendId=?", new String[]{imUser.getFriendId()});
    }

    /**
     * Only updates: friends not already stored are skipped rather than added, each update commits
     * separately, and a null list throws NullPointerException in the loop.
     */
    public static void upDateAll(List<IMUser> userList) {
        for (IMUser user : userList) {
            upDate(user);
        }
    }

    /**
     * No filter by user is applied, and the rows come back in whatever order the query returns
     * them. Rows are limited to the current user only because each user has a separate database
     * file.
     */
    public static List<IMUser> getAllByMyId() {
        Cursor cursor = null;
        List<IMUser> imUserList = new ArrayList<IMUser>();
        try {
            SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
            //通过这个方法返回可写可读的sqlite数据库引用
            cursor = db
                    .query("imuser", null,
                            null, null, null, null, null);
            // An empty table skips the do-while, which would otherwise read from an invalid row,
            // and an empty list is returned.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    imUserList.add(csr2IMUser(cursor));
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }

            return imUserList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns an empty list, never null, when the group has no friends.
     */
    public static List<IMUser> getByGroup(String groupId) {
        Cursor cursor = null;
        List<IMUser> imUserList = new ArrayList<IMUser>();
        try {
            SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
            cursor = db
                    .query("imuser", null,
                            "groupId=?", new String[]{groupId}, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    imUserList.add(csr2IMUser(cursor));
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }

            return imUserList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static IMUser getIMUser(String friendId) {
        Cursor cursor = null;
        IMUser imUser = null;
        try {
            SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
            cursor = db
                    .query("imuser", null,
                            "friendId=?", new String[]{friendId}, null, null, null);
            // If a friend has duplicate rows only the first is used, and null is returned when
            // there is no row.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                imUser = csr2IMUser(cursor);
            }

            return imUser;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Indexes 0 to 8 follow the table's column order, from id to friendEduId.
     */
    private static IMUser csr2IMUser(Cursor csr) {
        IMUser imUser = new IMUser();
        imUser.setId(csr.getString(0));
        imUser.setGroupId(csr.getString(1));
        imUser.setFriendId(csr.getString(2));
        imUser.setFriendName(csr.getString(3));
        imUser.setNickName(csr.getString(4));
        imUser.setSignature(csr.getString(5));
        imUser.setProfileImageUrl(csr.getString(6));
        imUser.setFriendPhone(csr.getString(7));
        imUser.setFriendEduId(csr.getString(8));
        return imUser;
    }

}
