/*
 * Keeps channel payment reports in a local SQLite table, one row per game order id. The
 * constructor picks up a helper shared by the whole process. saveJrttPayData inserts a row or
 * overwrites the row with the same order id. getJrttPayDatas returns every row, oldest create_time
 * first. deleteJrttPayData removes one order's row.
 */
package com.peltetra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 渠道支付上报的本地记录，以游戏订单号 order_id 为主键（同一订单重复保存时覆盖）
 */
public class JrttPayDao {

    private static final String TABLE = "jrtt_pay";
    /**
     * Process-wide helper shared by every DAO instance. It is read and replaced only inside the
     * class-level lock in the constructor.
     */
    private static DbHelper helper;
    /**
     * Holds the helper that was current when this instance was built, so a later rebuild does not
     * change this instance.
     */
    private final DbHelper dbHelper;

    public JrttPayDao(Context context) {
        synchronized (JrttPayDao.class) {
            // 进程内共用一个连接（应用 Context 变化时重建）
            Context app = context.getApplicationContext();
            // Checks the context by reference. A different application context object builds a new
            // helper, while older DAO instances keep the old one.
            if (helper == null || helper.context != app) {
                helper = new DbHelper(app);
            }
            dbHelper = helper;
        }
    }

    public void saveJrttPayData(JrttPayBean bean) {
        ContentValues values = new ContentValues();
        values.put("order_id", bean.getOrderId());
        values.put("good_des", bean.getGoodDes());
        values.put("good_name", bean.getGoodName());
        values.put("good_id", bean.getGoodId());
        values.put("good_num", bean.getGoodNum());
        values.put("pay_type", bean.getPayType());
        values.put("pay_order", bean.getOrder());
        values.put("momey", bean.getMomey());
        values.put("create_time", bean.getCreateTime());
        // With CONFLICT_REPLACE, saving order A twice leaves one row holding only the second
        // bean's values. Any field that was null in the second bean becomes NULL.
        dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<JrttPayBean> getJrttPayDatas() {
        List<JrttPayBean> list = new ArrayList<>();
        // The orderBy "create_time" has no direction, so SQLite sorts ascending and the earliest
        // record comes first.
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, null, null, null, null, null, "create_time");
        while (cursor.moveToNext()) {
            JrttPayBean bean = new JrttPayBean();
            bean.setOrderId(cursor.getString(cursor.getColumnIndex("order_id")));
            bean.setGoodDes(cursor.getString(cursor.getColumnIndex("good_des")));
            bean.setGoodName(cursor.getString(cursor.getColumnIndex("good_name")));
            bean.setGoodId(cursor.getString(cursor.getColumnIndex("good_id")));
            bean.setGoodNum(cursor.getInt(cursor.getColumnIndex("good_num")));
            bean.setPayType(cursor.getString(cursor.getColumnIndex("pay_type")));
            bean.setOrder(cursor.getString(cursor.getColumnIndex("pay_order")));
            bean.setMomey(cursor.getInt(cursor.getColumnIndex("momey")));
            bean.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    public void deleteJrttPayData(String orderId) {
        // Binds the id as a query argument, so quotes in an order id cannot change the SQL.
        dbHelper.getWritableDatabase().delete(TABLE, "order_id = ?", new String[]{String.valueOf(orderId)});
    }

    private static class DbHelper extends SQLiteOpenHelper {

        final Context context;

        DbHelper(Context context) {
            super(context, "RY_JRTT_PAY.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The PRIMARY KEY on order_id is the uniqueness that makes the replace-on-conflict
            // save overwrite by order.
            db.execSQL("CREATE TABLE " + TABLE + " (order_id TEXT PRIMARY KEY, good_des TEXT, good_name TEXT, good_id TEXT,"
                    + " good_num INTEGER, pay_type TEXT, pay_order TEXT, momey INTEGER, create_time INTEGER)");
        }

        /**
         * Runs only when the version passed to the constructor is higher than the stored one. At
         * version 1 it is never reached.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
