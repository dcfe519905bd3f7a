/*
 * Appends conversion events to the conversion_event table in a local SQLite file. All instances
 * share one static DbHelper built on the application context, and SQLiteOpenHelper creates the
 * table through onCreate the first time the file is opened.
 */
package com.peltetra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 转化事件本地存储
 */
public class ConversionEventDao {

    private static final String TABLE = "conversion_event";
    private static DbHelper helper;
    private final DbHelper dbHelper;

    public ConversionEventDao(Context context) {
        // A class-wide lock, so concurrent constructors can't each build a helper.
        synchronized (ConversionEventDao.class) {
            // 进程内共用一个连接（应用 Context 变化时重建）
            Context app = context.getApplicationContext();
            // Rebuilt only when the application context differs from the one the helper was made
            // with.
            if (helper == null || helper.context != app) {
                helper = new DbHelper(app);
            }
            dbHelper = helper;
        }
    }

    public void insertEventData(ConversionEventBean bean) {
        ContentValues values = new ContentValues();
        values.put("uid", bean.getUid());
        values.put("event", bean.getEvent());
        values.put("time", bean.getTime());
        // Opens the database on first use, running onCreate if the file is new; SQLite assigns the
        // id column.
        dbHelper.getWritableDatabase().insert(TABLE, null, values);
    }

    private static class DbHelper extends SQLiteOpenHelper {

        final Context context;

        DbHelper(Context context) {
            // Version 1: onUpgrade runs only if this number is raised later.
            super(context, "RY_CONVERSION_EVENT.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, event INTEGER, time TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
