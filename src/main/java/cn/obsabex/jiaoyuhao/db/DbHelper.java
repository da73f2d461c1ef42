/*
 * Opens the app's SQLite database through one shared SQLiteOpenHelper whose file name comes from
 * the logged-in user, so each user has a separate database file. onCreate builds the tables the
 * DAO classes use and takes the addfriendreq and homemsg statements from AddFriendDao and
 * HomeMsgDao; onUpgrade drops all of them and rebuilds them. The DAOs reach the database only
 * through getInstance, and the file name is fixed when the helper is constructed. After the user
 * changes, ReSetDB or closeDB has to clear the singleton before getInstance will open the new
 * user's file.
 */
package cn.obsabex.jiaoyuhao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.obsabex.jiaoyuhao.SystemEnv;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * search_school and push_class get an autoincrement integer primary key, while the tables used
     * by the DAOs have no key at all.
     */
    private static final String SEARCH_SCHOOL_TABLE_CREATE =
            "CREATE TABLE " + " " + "search_school" + " " + " (" +
                    "school_name" + " TEXT, " +
                    "school_id" + " TEXT, " +
                    "school_uuid" + " TEXT, " +
                    "create_time" + " TEXT, " +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT );";

    private static final String PUSH_CLASS_CREATE =
            "CREATE TABLE " + " " + "push_class" + " " + " (" +
                    "uuId" + " TEXT, " +
                    "userUuid" + " TEXT, " +
                    "userId" + " TEXT, " +
                    "classUuid" + " TEXT, " +
                    "className" + " TEXT, " +
                    "schoolName" + " TEXT, " +
                    "showName" + " TEXT, " +
                    "userName" + " TEXT, " +
                    "name" + " TEXT, " +
                    "role" + " TEXT, " +
                    "userRole" + " TEXT, " +
                    "classId" + " TEXT, " +
                    "schoolId" + " TEXT, " +
                    "path" + " TEXT, " +
                    "msgType" + " TEXT, " +
                    "state" + " TEXT, " +
                    "inviteId" + " TEXT, " +
                    "agreeId" + " TEXT, " +
                    "ext1" + " TEXT, " +
                    "ext2" + " TEXT, " +
                    "ext3" + " TEXT, " +
                    "sendTime" + " TEXT, " +
                    "processTime" + " TEXT, " +
                    "processResult" + " TEXT, " +
                    "joinStatus" + " TEXT, " +
                    "outStatus" + " TEXT, " +
                    "historyUuid" + " TEXT, " +
                    "formal" + " TEXT, " +
                    "formalName" + " TEXT, " +
                    "agreeName" + " TEXT, " +
                    "fromId" + " TEXT, " +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT );";

    private static final String PUSH_MAIN_MESSAGE_TABLE_CREATE =
            "CREATE TABLE " + " " + "push_message_main" + " " + " (" +
                    "nick" + " TEXT, " +
                    "avatar" + " TEXT, " +
                    "title" + " TEXT, " +
                    "content" + " TEXT, " +
                    "is_platinfo" + " TEXT, " +
                    "type" + " TEXT, " +
                    "url" + " TEXT, " +
                    "is_read" + " TEXT, " +
                    "msgId" + " TEXT, " +
                    "send_time" + " TEXT, " +
                    "uuid" + " TEXT, " +
                    "username" + " TEXT, " +
                    "id" + " TEXT PRIMARY KEY);";

    /**
     * The database file name is computed once, here, so a later change of user does not affect an
     * instance that already exists.
     */
    private DbHelper(Context context) {
        super(context, getUserDatabaseName(), null, DATABASE_VERSION);
    }

    /**
     * 模型层的单例
     */
    private static DbHelper instance;

    /**
     * Creates the helper on first use. Later calls ignore their context argument and return the
     * same instance until ReSetDB or closeDB clears it.
     */
    public static DbHelper getInstance(Context context) {
        if (instance == null) {
            //注意此处使用的Application的context.
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Closes the current helper's database and drops the reference. The next getInstance then
     * builds a new helper and takes the file name from whichever user is current at that moment.
     */
    public static void ReSetDB() {
        if (instance != null) {
            instance.close();
        }
        instance = null;
    }

    /**
     * onUpgrade runs only when this number is higher than the version stored in an existing file,
     * and it then throws away all table contents.
     */
    private static final int DATABASE_VERSION = 1;


    private static String getUserDatabaseName() {
        // With no user the prefix stays empty and the name is just obsabex.db. A user id "ab-cd"
        // gives "ab_cdobsabex.db".
        String userid = "";
        if (SystemEnv.getUser() != null) {
            userid = SystemEnv.getUser().getId().replace("-", "_");
        }
        return new StringBuilder(userid).append("obsabex.db").toString();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when no database file with this name exists. The imuser column order here must
        // match IMUserDao's positional reads, from id at 0 to friendEduId at 8.
        String ddl = "create table " + "imuserGroup" + " (";
        ddl += "id TEXT,";
        ddl += "name TEXT,";
        ddl += "userId TEXT,";
        ddl += "must TEXT)";
        db.execSQL(ddl);
        ddl = "create table " + "imuser" + " (";
        ddl += "id TEXT, ";
        ddl += "groupId TEXT, ";
        ddl += "friendId TEXT,";
        ddl += "friendName TEXT,";
        ddl += "nickName TEXT,";
        ddl += "signature TEXT,";
        ddl += "profileImageUrl TEXT,";
        ddl += "friendPhone TEXT,";
        ddl += "friendEduId TEXT)";
        db.execSQL(ddl);

        ddl = "create table phonecontact (";
        ddl += "phoneNum TEXT, ";
        ddl += "name TEXT, ";
        ddl += "eduNum TEXT, ";
        ddl += "id TEXT)";
        db.execSQL(ddl);
        // The shared DDL constants keep these two schemas next to the DAOs that read them by
        // position or by name.
        db.execSQL(AddFriendDao.DDL);
        db.execSQL(SEARCH_SCHOOL_TABLE_CREATE);
        db.execSQL(HomeMsgDao.DDL);
        db.execSQL(PUSH_CLASS_CREATE);
        db.execSQL(PUSH_MAIN_MESSAGE_TABLE_CREATE);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change drops each table and recreates it, so all stored data is lost. The
        // order of the drops does not matter because no table references another.
        String ddl = "DROP TABLE IF EXISTS " + "imuserGroup";
        db.execSQL(ddl);
        ddl = "DROP TABLE IF EXISTS " + "imuser";
        db.execSQL(ddl);
        db.execSQL("DROP TABLE IF EXISTS phonecontact");
        db.execSQL(AddFriendDao.DROP);
        db.execSQL("DROP TABLE IF EXISTS search_school");
        db.execSQL(HomeMsgDao.DROP);
        db.execSQL("DROP TABLE IF EXISTS push_class");
        db.execSQL("DROP TABLE IF EXISTS push_message_main");
        ddl = "create table " + "imuserGroup" + " (";
        ddl += "id TEXT,";
        ddl += "name TEXT,";
        ddl += "userId TEXT,";
        ddl += "must TEXT)";
        db.execSQL(ddl);
        ddl = "create table " + "imuser" + " (";
        ddl += "id TEXT, ";
        ddl += "groupId TEXT, ";
        ddl += "friendId TEXT,";
        ddl += "friendName TEXT,";
        ddl += "nickName TEXT,";
        ddl += "signature TEXT,";
        ddl += "profileImageUrl TEXT,";
        ddl += "friendPhone TEXT,";
        ddl += "friendEduId TEXT)";
        db.execSQL(ddl);

        ddl = "create table phonecontact (";
        ddl += "phoneNum TEXT, ";
        ddl += "name TEXT, ";
        ddl += "eduNum TEXT, ";
        ddl += "id TEXT)";
        db.execSQL(ddl);
        db.execSQL(AddFriendDao.DDL);
        db.execSQL(HomeMsgDao.DDL);
        db.execSQL(SEARCH_SCHOOL_TABLE_CREATE);
        db.execSQL(PUSH_CLASS_CREATE);
        db.execSQL(PUSH_MAIN_MESSAGE_TABLE_CREATE);
    }

    /**
     * Closes the singleton's database, which is not necessarily the one this object opened, then
     * clears the singleton so the next getInstance builds a fresh helper. A failure while opening
     * or closing is printed, and the reference is cleared anyway.
     */
    public void closeDB() {
        if (instance != null) {
            try {
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
        }
    }
}
