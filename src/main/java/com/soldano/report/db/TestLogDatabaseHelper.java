/*
 * Reads lifecycle counters stored in a local SQLite table and packages them, together with device
 * and app identifiers, into request parameters. The helper creates the TEST_LOG table the first
 * time the database is opened. queryTestLogParams opens its own helper on "TEST_LOG.db" at version
 * 1 and reads the rows for one pack type. It closes the cursor and the database before building
 * and returning the RequestParams.
 */
package com.soldano.report.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldano.common.GameInfo;
import com.peltetra.means.OutilInfo;
import com.peltetra.means.OutilTool;
import com.peltetra.msdk.http.RequestParams;
import com.peltetra.utils.LogUtil;

public class TestLogDatabaseHelper extends SQLiteOpenHelper {

    /**
     * These are the values matched against the PACK_TYPE column. The column default of 0 equals
     * PACK_TYPE_CP, so a row inserted without a pack type matches CP queries. Both fields are
     * public and non-final, so other code can reassign them.
     */
    public static int PACK_TYPE_CP = 0;
    public static int PACK_TYPE_RELEASE = -1;

    /**
     * Every counter column defaults to 0, so an inserted row only needs to set the counters it
     * tracks.
     */
    private static final String CREATE_TABLE = "CREATE TABLE TEST_LOG (" +
            "PACK_TYPE INTEGER DEFAULT 0, " +
            "ON_INIT INTEGER DEFAULT 0, " +
            "ON_CREATE INTEGER DEFAULT 0, " +
            "ON_START INTEGER DEFAULT 0, " +
            "ON_RESUME INTEGER DEFAULT 0, " +
            "ON_REGISTER INTEGER DEFAULT 0, " +
            "ON_PAY INTERGER DEFAULT 0, " +
            "ON_THIRD_LOGIN INTERGER DEFAULT 0)";

    public TestLogDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Rows are filtered by PACK_TYPE. If several rows match, each loop pass overwrites the locals,
     * so the last row wins; if none match, every counter stays 0. Example: packType -1 with no
     * stored rows yields onInit through onPay all 0, alongside gid, pkid and the device fields.
     */
    public static RequestParams queryTestLogParams(Context context, int packType, String gid, String pkid) {
        TestLogDatabaseHelper databaseHelper = new TestLogDatabaseHelper(context, "TEST_LOG.db", null, 1);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        Cursor cursor = database.query("TEST_LOG", null, "PACK_TYPE = ?", new String[]{String.valueOf(packType)}, null, null, null);
        int onInit = 0;
        int onCreate = 0;
        int onStart = 0;
        int onResume = 0;
        int onRegister = 0;
        int onPay = 0;
        int onThirdLogin = 0;
        if (cursor.moveToFirst()) {
            do {
                onInit = cursor.getInt(cursor.getColumnIndex("ON_INIT"));
                onCreate = cursor.getInt(cursor.getColumnIndex("ON_CREATE"));
                onStart = cursor.getInt(cursor.getColumnIndex("ON_START"));
                onResume = cursor.getInt(cursor.getColumnIndex("ON_RESUME"));
                onRegister = cursor.getInt(cursor.getColumnIndex("ON_REGISTER"));
                onPay = cursor.getInt(cursor.getColumnIndex("ON_PAY"));
                onThirdLogin = cursor.getInt(cursor.getColumnIndex("ON_THIRD_LOGIN"));
            } while (cursor.moveToNext());
        }
        // Both the cursor and the database are closed before the params are built, so the returned
        // object holds plain int and string values only.
        cursor.close();
        database.close();

        RequestParams params = new RequestParams();
        params.put("packType", packType);
        params.put("onInit", onInit);
        params.put("onCreate", onCreate);
        params.put("onStart", onStart);
        params.put("onResume", onResume);
        params.put("onThirdLogin", onThirdLogin);
        params.put("onRegister", onRegister);
        params.put("onPay", onPay);
        params.put("gid", gid);
        params.put("pkid", pkid);
        params.put("did", OutilInfo.getZsAndroidId());
        params.put("idfa", GameInfo.getInstance().getIdfa());
        params.put("appName", OutilTool.getAppName(context));
        params.put("targetSdkVersion", context.getApplicationInfo().targetSdkVersion);

        LogUtil.d(params.toString());
        return params;
    }
}
