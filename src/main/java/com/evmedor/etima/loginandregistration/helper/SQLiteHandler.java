/*
 * Stores the logged-in user in a one-table SQLite database. addUser inserts a row from the login
 * response, getUserDetails reads the first row back as a column-to-value map that request code
 * uses for the api key, and deleteUsers empties the table at logout. Column names come from the
 * AppConfig keys, so the map keys match the keys callers look up.
 */
package com.evmedor.etima.loginandregistration.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evmedor.etima.loginandregistration.app.AppConfig;

import java.util.HashMap;

/**
 * Keeps the logged-in user in one SQLite table, so that its api key survives a restart.
 */
public class SQLiteHandler extends SQLiteOpenHelper implements AppConfig {
    private static final String DATABASE_NAME = "etima";
    /**
     * Raising this runs onUpgrade, which drops the table and with it any stored login.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_USER = "user";

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER + "(" + KEY_USER_NAME + " TEXT, " + KEY_USER_EMAIL + " TEXT, "
                + KEY_USER_API_KEY + " TEXT, " + KEY_USER_CREATED_AT + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped and recreated, so no rows carry over.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        onCreate(db);
    }

    public void addUser(String name, String email, String apiKey, String createdAt) {
        ContentValues values = new ContentValues();
        values.put(KEY_USER_NAME, name);
        values.put(KEY_USER_EMAIL, email);
        values.put(KEY_USER_API_KEY, apiKey);
        values.put(KEY_USER_CREATED_AT, createdAt);
        // A plain insert: a second login without deleteUsers adds another row, and getUserDetails
        // reads only the first row.
        getWritableDatabase().insert(TABLE_USER, null, values);
    }

    /**
     * The stored user's columns by name, or an empty map when nobody is stored.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        // Try-with-resources closes the cursor even if reading a column throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE_USER, null, null, null, null, null, null)) {
            if (cursor.moveToFirst()) {
                // Every column is copied as a string keyed by its column name, so the api key is
                // found under the value of KEY_USER_API_KEY.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    user.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
        }
        return user;
    }

    public void deleteUsers() {
        getWritableDatabase().delete(TABLE_USER, null, null);
    }
}
