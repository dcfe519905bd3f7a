/*
 * Records which lifecycle and game events fired into a local SQLite table, TEST_LOG, keyed by
 * package type. On a payment it either clears those rows for a release package or uploads them.
 * onResume inserts a row with the init, create, start and resume flags gathered so far.
 * onRegisterEvent and onPayEvent then update rows that match the current package type, so a row
 * has to be inserted first for those updates to change anything. The splash callbacks, onPause,
 * onStop, onDestroy, onRestart and onCustomEvent only log.
 */
package com.soldano.report;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.soldano.common.GameInfo;
import com.soldano.report.db.TestLogDatabaseHelper;
import com.peltetra.core.RequestManager;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.splash.SplashLifecycle;
import com.peltetra.utils.LogUtil;

import java.util.HashMap;

public class RyReport implements Report, SplashLifecycle {

    /**
     * Shared buffer for every insert and update; each writer clears it first so columns from an
     * earlier call are not written again.
     */
    private ContentValues values = new ContentValues();
    /**
     * Each writer reopens this and closes it at its end; it is not held open between calls.
     */
    private SQLiteDatabase db;
    /**
     * Flags are stored as 0 or 1 integers in the TEST_LOG columns.
     */
    private int TRIGGERED = 1;      //被调用过
    private int NOT_TRIGGERED = 0;  //未被调用过
    /**
     * Each flag only moves from 0 to 1 on this instance; nothing resets it.
     */
    private int isOnInit = NOT_TRIGGERED;
    private int isOnCreate = NOT_TRIGGERED;
    private int isOnStart = NOT_TRIGGERED;
    private int isOnResume = NOT_TRIGGERED;
    private int isOnRegister = NOT_TRIGGERED;
    private int isOnPay = NOT_TRIGGERED;

    @Override
    public void onApplication(Context context) {
        LogUtil.d("RyReport application...");
        isOnInit = TRIGGERED;
    }

    @Override
    public void onCreate(Activity activity) {
        LogUtil.d("RyReport onCreate...");
        isOnCreate = TRIGGERED;
    }

    @Override
    public void onStart(Activity activity) {
        LogUtil.d("RyReport onStart...");
        isOnStart = TRIGGERED;
    }

    @Override
    public void onResume(Activity activity) {
        LogUtil.d("RyReport onResume...");
        isOnResume = TRIGGERED;
        //提交测试数据到本地数据库
        db = new TestLogDatabaseHelper(activity, "TEST_LOG.db", null, 1).getWritableDatabase();
        values.clear();
        //配置本地数据库数据
        values.put("PACK_TYPE", GameInfo.getInstance().getPackType());
        // The flags reflect only the callbacks this instance received before this resume;
        // ON_REGISTER and ON_PAY are not set at insert.
        values.put("ON_INIT", isOnInit);
        values.put("ON_CREATE", isOnCreate);
        values.put("ON_START", isOnStart);
        values.put("ON_RESUME", isOnResume);
        LogUtil.d("===zss insert===", values.toString());
        db.insert("TEST_LOG", null, values);
        db.close();
    }

    @Override
    public void onPause(Activity activity) {
        LogUtil.d("RyReport onPause...");
    }

    @Override
    public void onStop(Activity activity) {
        LogUtil.d("RyReport onStop...");

    }

    @Override
    public void onDestroy(Activity activity) {
        LogUtil.d("RyReport onDestroy...");
    }

    @Override
    public void onRestart(Activity activity) {
        LogUtil.d("RyReport onRestart...");
    }

    @Override
    public void onRegisterEvent(Context context, HashMap<String, String> info) {
        // Only the string 1 in isRegisterSuccess counts; a missing key or any other value logs
        // failure and writes nothing.
        if ("1".equals(info.get("isRegisterSuccess"))) {
            LogUtil.d("RyReport onRegisterEvent...");
            isOnRegister = TRIGGERED;
            db = new TestLogDatabaseHelper(context, "TEST_LOG.db", null, 1).getWritableDatabase();
            values.clear();
            //配置本地数据库数据
            values.put("ON_REGISTER", isOnRegister);
            // Matches rows by PACK_TYPE as text; if onResume has not inserted a row yet, nothing
            // changes.
            db.update(
                    "TEST_LOG",
                    values,
                    "PACK_TYPE = ?",
                    new String[]{String.valueOf(GameInfo.getInstance().getPackType())}
            );
            LogUtil.d("RyReport: 注册成功");
            db.close();
        } else {
            LogUtil.d("RyReport: 注册失败");
        }
    }

    @Override
    public void onPayEvent(Context context, HashMap<String, String> info) {
        LogUtil.d("RyReport onPayEvent..." + info.toString());
        isOnPay = TRIGGERED;
        //更新本地数据库数据
        TestLogDatabaseHelper helper = new TestLogDatabaseHelper(context, "TEST_LOG.db", null, 1);
        db = helper.getWritableDatabase();
        values.clear();
        values.put("ON_PAY", isOnPay);  //发起支付
        db.update(
                "TEST_LOG",
                values,
                "PACK_TYPE = ?",
                new String[]{String.valueOf(GameInfo.getInstance().getPackType())}
        );
        db.close();
        //获取本地数据库数据，并上传
        db = helper.getWritableDatabase();
        // Release packages discard their rows; other package types upload the parameters
        // queryTestLogParams builds from the context, package type, game id and package id.
        if(GameInfo.getInstance().getPackType() ==TestLogDatabaseHelper.PACK_TYPE_RELEASE ){
            db.delete(
                    "TEST_LOG",
                    "PACK_TYPE = ?",
                    new String[]{String.valueOf(GameInfo.getInstance().getPackType())}
            );
            LogUtil.d("无需上传，清空埋点数据");
        } else {
            new RequestManager(context).uploadTestLogDataTrack(
                    TestLogDatabaseHelper.queryTestLogParams(
                            context,
                            GameInfo.getInstance().getPackType(),
                            LoginInfomayi.gameId,
                            GameInfo.getInstance().getPkId()
                    )
            );
            LogUtil.d("上传测试埋点……");
        }
        db.close();
    }

    @Override
    public void onCustomEvent(Context context, String event, HashMap<String, String> info) {
        LogUtil.d("RyReport onCustomEvent..." + info.toString());
    }

    @Override
    public void onSplashCreate(Activity activity) {
        LogUtil.d("onSplashCreate");
    }

    @Override
    public void onSplashStart(Activity activity) {
        LogUtil.d("onSplashStart");
    }

    @Override
    public void onSplashResume(Activity activity) {
        LogUtil.d("onSplashResume");
    }

    @Override
    public void onSplashPause(Activity activity) {
        LogUtil.d("onSplashPause");
    }

    @Override
    public void onSplashStop(Activity activity) {
        LogUtil.d("onSplashStop");
    }

    @Override
    public void onSplashDestroy(Activity activity) {
        LogUtil.d("onSplashDestroy");
    }

    @Override
    public void onSplashRestart(Activity activity) {
        LogUtil.i("zss", "onSplashRestart");
    }

    @Override
    public void onSplashInit(Activity activity) {
        LogUtil.i("zss", "onSplashInit");
    }
}
