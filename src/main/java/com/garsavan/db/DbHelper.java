/*
 * Opens the app's SQLite database at version 1, whose one table, tabs, holds only an auto-numbered
 * id, and adds rows to it.
 */
package com.garsavan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garsavan.model.HistoryModel;

public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context) {
        super(context, "garsavan.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tabs (id INTEGER PRIMARY KEY AUTOINCREMENT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores a new tab row and returns its row id.
     */
    public long insertUpdateTabs(HistoryModel historyModel) {
        // With no values, the nullColumnHack column id makes SQLite insert a row whose id is NULL,
        // which AUTOINCREMENT replaces with the next number; insert returns that row id, or -1 on
        // failure.
        return getWritableDatabase().insert("tabs", "id", null);
    }
}
