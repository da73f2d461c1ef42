/*
 * Keeps home-screen message entries in the homemsg table, where rows are found either by uuid or
 * by an integer type. insert and insertAll add rows, upDateById and upDateByType rewrite the
 * matching rows, and delete, deleteType and deleteAll remove them. Reads go through getAll, get or
 * getByType, and csr2HomeMsg rebuilds each HomeMsg by looking columns up by name. The column order
 * in DDL can therefore change, but the names must match the put calls.
 */
package cn.obsabex.jiaoyuhao.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.obsabex.entity.HomeMsg;
import cn.obsabex.jiaoyuhao.App;

import java.util.ArrayList;
import java.util.List;

public class HomeMsgDao {

    /**
     * Every column is TEXT and none is a key, so several rows may share a uuid or a type. Integer
     * values such as type and newNum are stored as text.
     */
    public static final String DDL = "create table homemsg (uuid TEXT,msg TEXT, pic TEXT, url TEXT,title TEXT,type TEXT,sendTime TEXT,newNum TEXT)";
    public static final String DROP = "DROP TABLE IF EXISTS homemsg";

    public static void insert(HomeMsg item) {
        ContentValues cv = new ContentValues();
        cv.put("uuid", item.getUuid());
        cv.put("msg", item.getMsg());
        cv.put("pic", item.getPic());
        cv.put("url", item.getUrl());
        cv.put("title", item.getTitle());
        cv.put("type",item.getType());
        cv.put("sendTime",item.getSendTime());
        cv.put("newNum", item.getNewNum());
        SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
        db.insert("homemsg", null, cv);
    }

    public static void insertAll(List<HomeMsg> list){
        SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
        // A null or empty list is ignored. The inserts reuse the singleton's database, so they
        // commit together when the transaction ends.
        if(list != null && list.size() > 0){
            db.beginTransaction();
            for (HomeMsg item : list){
                insert(item);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    public static void deleteAll(){
        DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().delete("homemsg", null, null);
    }


    /**
     * type is compared as text, so the caller passes its string form, for example "3" for type 3.
     */
    public static void deleteType(String type) {
        DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().delete("homemsg", "type=?", new String[]{type});
    }

    public static void delete(String uuid) {
        DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().delete("homemsg", "uuid=?", new String[]{uuid});
    }

    public static void upDateById(HomeMsg item) {
        ContentValues cv = new ContentValues();
        cv.put("uuid", item.getUuid());
        cv.put("msg", item.getMsg());
        cv.put("pic", item.getPic());
        cv.put("url", item.getUrl());
        cv.put("title", item.getTitle());
        cv.put("type",item.getType());
        cv.put("sendTime",item.getSendTime());
        cv.put("newNum",item.getNewNum());
        // Appending "" turns a null uuid into the text "null", which then matches only rows whose
        // uuid is literally that string.
        DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().update("homemsg", cv, "uuid=?", new String[]{item.getUuid() + ""});
    }

    /**
     * uuid is not among the values, so matching rows keep their own uuid, while every row of that
     * type receives the same content.
     */
    public static void upDateByType(HomeMsg item) {
        ContentValues cv = new ContentValues();
        cv.put("msg", item.getMsg());
        cv.put("pic", item.getPic());
        cv.put("url", item.getUrl());
        cv.put("title", item.getTitle());
        cv.put("type",item.getType());
        cv.put("sendTime",item.getSendTime());
        cv.put("newNum",item.getNewNum());
        DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().update("homemsg", cv, "type=?", new String[]{item.getType() + ""});
    }

    public static List<HomeMsg> getAll() {
        Cursor cursor = null;
        List<HomeMsg> items = new ArrayList<HomeMsg>();
        try {
            SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
            //通过这个方法返回可写可读的sqlite数据库引用
            cursor = db
                    .query("homemsg", null,
                            null, null, null, null, "sendTime desc");
            // sendTime is TEXT, so the rows are ordered by string comparison, not by number. An
            // empty result skips the loop and returns an empty list.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    items.add(csr2HomeMsg(cursor));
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


    /**
     * Returns the first row with that uuid, or null if there is none.
     */
    public static HomeMsg get(String uuid) {
        Cursor cursor = null;
        HomeMsg item = null;
        try {
            SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
            cursor = db
                    .query("homemsg", null,
                            "uuid=?", new String[]{uuid}, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                item = csr2HomeMsg(cursor);
            }

            return item;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The int becomes its decimal string so it can match the TEXT column; type 2, for example,
     * queries type = '2'. Only the first matching row is returned, or null if none matches.
     */
    public static HomeMsg getByType(int type) {
        Cursor cursor = null;
        HomeMsg item = null;
        try {
            SQLiteDatabase db = DbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
            cursor = db
                    .query("homemsg", null,
                            "type=?", new String[]{type + ""}, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                item = csr2HomeMsg(cursor);
            }
            return item;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Columns are found by name, so their position in the table does not matter here. type and
     * newNum are read with getInt, which turns the stored text back into numbers.
     */
    private static HomeMsg csr2HomeMsg(Cursor csr) {
        HomeMsg item = new HomeMsg();
        item.setUuid(csr.getString(csr.getColumnIndex("uuid")));
        item.setMsg(csr.getString(csr.getColumnIndex("msg")));
        item.setPic(csr.getString(csr.getColumnIndex("pic")));
        item.setUrl(csr.getString(csr.getColumnIndex("url")));
        item.setTitle(csr.getString(csr.getColumnIndex("title")));
        item.setType(csr.getInt(csr.getColumnIndex("type")));
        item.setSendTime(csr.getString(csr.getColumnIndex("sendTime")));
        item.setNewNum(csr.getInt(csr.getColumnIndex("newNum")));
        return item;
    }

}
