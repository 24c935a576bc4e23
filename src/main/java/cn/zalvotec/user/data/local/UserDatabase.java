/*
 * Keeps the accounts that have logged in on this device in one SQLite table, users, keyed by
 * account, so they can be listed with the most recent first. insertUser stamps each save with the
 * current time and getUsers sorts on that stamp. Both go through the single helper handed out by
 * getInstance.
 */
package cn.zalvotec.user.data.local;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.zalvotec.user.data.local.entiry.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录过的账号，最近登录的在前
 */
public class UserDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "user.db";
    private static final int DB_VERSION = 1;
    private static UserDatabase sInstance;

    /**
     * Returns one helper per application context. Passing an Activity still yields the same
     * instance, because only its application context is kept and compared.
     */
    public static synchronized UserDatabase getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new UserDatabase(appContext);
        }
        return sInstance;
    }

    private final Context mContext;

    private UserDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // account is the primary key, so each account has at most one row.
        db.execSQL("CREATE TABLE users (account TEXT PRIMARY KEY, password TEXT, user_id TEXT,"
                + " account_type INTEGER, login_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertUser(UserBean user) {
        // INSERT OR REPLACE overwrites the row for the same account and refreshes its login_time,
        // which moves that account to the front of getUsers.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO users (account, password, user_id, account_type, login_time)"
                        + " VALUES (?, ?, ?, ?, ?)",
                new Object[]{user.account, user.password, user.userId, user.accountType, System.currentTimeMillis()});
    }

    public List<UserBean> getUsers() {
        List<UserBean> users = new ArrayList<>();
        // Returns an empty list when no account has been saved; login_time is used only for
        // sorting and is not read back.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT account, password, user_id, account_type FROM users ORDER BY login_time DESC", null);
        try {
            while (cursor.moveToNext()) {
                users.add(new UserBean(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return users;
    }
}
