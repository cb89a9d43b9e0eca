/*
 * Saves each account signed in on this device as a new row of one SQLite table, opened through an
 * SQLiteOpenHelper. hasAccount and queryAccounts ask the helper for a readable database on every
 * call. removeAccountBy and saveAccount use the database field instead, which open() sets and
 * close() sets back to null.
 */
package com.norlavex.platform.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlavex.platform.model.AccountInfo;

/**
 * The accounts signed in on this device, newest first. Reads open the database themselves;
 * writes go between open() and close().
 */
public class AccountDatabase {

    private static final String NAME = "egls_accounts.db";
    private static final String TABLE = "accounts";
    private static final int VERSION = 1;

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public AccountDatabase(Context context) {
        helper = new SQLiteOpenHelper(context, NAME, null, VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The nickname goes into extra_3 and the channel session into extra_4 (see
                // saveAccount); AUTOINCREMENT gives each newer row a higher _id, which
                // queryAccounts sorts on.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, login_type TEXT, user_account TEXT, egls_account TEXT, user_password TEXT, egls_uid TEXT, channel_uid TEXT, egls_token TEXT, channel_token TEXT, extra_3 TEXT, extra_4 TEXT)");
            }

            // Left empty, so raising VERSION leaves the existing table and its columns as they
            // are.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        database = helper.getWritableDatabase();
    }

    public void close() {
        // Closing the helper closes whatever database it handed out, readable ones too; with
        // database null, a write before the next open() throws NullPointerException.
        helper.close();
        database = null;
    }

    public boolean hasAccount() {
        // Counts every row of the whole table; the finally block closes the cursor even when
        // getCount throws.
        Cursor cursor = queryAccounts();
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /** Every saved account, the last used first. */
    public Cursor queryAccounts() {
        // The caller owns the returned cursor and must close it.
        return helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "_id DESC");
    }

    public void removeAccount(String eglsAccount) {
        removeAccountBy("egls_account", eglsAccount);
    }

    public void removeAccountBy(String column, String value) {
        // The column name is pasted into the where clause and the value is bound as an argument; a
        // null value is matched as "", so rows whose column is SQL NULL are never deleted.
        database.delete(TABLE, column + " = ?", new String[] {value == null ? "" : value});
    }

    public void saveAccount(AccountInfo info) {
        ContentValues values = new ContentValues();
        values.put("account_type", info.getAccountType());
        values.put("login_type", info.getLoginType());
        values.put("user_account", info.getUserAccount());
        values.put("egls_account", info.getEglsAccount());
        values.put("user_password", info.getUserPassword());
        values.put("egls_uid", info.getEglsUid());
        values.put("channel_uid", info.getChannelUid());
        values.put("egls_token", info.getEglsToken());
        values.put("channel_token", info.getChannelToken());
        values.put("extra_3", info.getNickname());
        values.put("extra_4", info.getChannelSession());
        // Always inserts and never updates, so saving the same account twice leaves two rows
        // unless one is removed first.
        database.insert(TABLE, null, values);
    }
}
