/*
 * Stores and reads per-account login records in the login_history table. Each call opens its own
 * database through ManageDatabase and closes it in a finally block, so no connection outlives a
 * call. saveLoginHistory upserts by account inside a transaction, and updatePwd rewrites only the
 * password column. getAll returns rows with the most recent login first. Both writers match rows
 * on account = ?, so in practice the account acts as the row key.
 */
package com.daldara.game.sdk.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldara.game.sdk.data.bean.LoginHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录历史（login_history 表）：按帐号保存，密码为加密后的密码。每次调用后关闭数据库。
 */
public class LoginHistoryService {
    private static final String TABLE = "login_history";
    private final ManageDatabase mManageDatabase;

    public LoginHistoryService(Context context) {
        mManageDatabase = new ManageDatabase(context);
    }

    /**
     * @return 全部记录，最近登录的在前
     */
    public List<LoginHistory> getAll() {
        List<LoginHistory> histories = new ArrayList<>();
        SQLiteDatabase db = mManageDatabase.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, new String[]{"uid", "account", "password", "last_login_time"},
                    null, null, null, null, "CAST(last_login_time AS INTEGER) DESC, id DESC");
            while (cursor.moveToNext()) {
                LoginHistory history = new LoginHistory();
                history.setUid(cursor.getString(0));
                history.setAccount(cursor.getString(1));
                history.setPassword(cursor.getString(2));
                history.setLastLoginTime(cursor.getString(3));
                histories.add(history);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return histories;
    }

    public void updatePwd(String account, String pwd) {
        // Returns early on a null account. An account that has no row leaves the table unchanged,
        // because update simply affects zero rows.
        if (account == null) {
            return;
        }
        SQLiteDatabase db = mManageDatabase.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("password", pwd);
            db.update(TABLE, values, "account = ?", new String[]{account});
        } finally {
            db.close();
        }
    }

    /**
     * 登录成功后保存：帐号已有记录则更新，否则新增；last_login_time 为当前毫秒数
     */
    public void saveLoginHistory(String uid, String account, String encodedPwd) {
        if (account == null) {
            return;
        }
        SQLiteDatabase db = mManageDatabase.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("uid", uid);
            values.put("account", account);
            values.put("password", encodedPwd);
            // The current epoch time in milliseconds is written as a decimal string, which getAll
            // casts back to an integer for sorting.
            values.put("last_login_time", String.valueOf(System.currentTimeMillis()));
            db.beginTransaction();
            try {
                // Updates first and inserts only when no row matched, so each account keeps a
                // single row whose uid, password and time are overwritten. The transaction keeps
                // the check and the insert together.
                if (db.update(TABLE, values, "account = ?", new String[]{account}) == 0) {
                    db.insert(TABLE, null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            db.close();
        }
    }
}
