/*
 * Acts as a single process-wide default uncaught-exception handler. init installs it and remembers
 * the handler it replaced. On a crash it saves the thread name, time and stack trace as
 * RequestParams through SPUtils.putSdkError, then passes the exception to that earlier handler.
 */
package com.peltetra.means;

import android.content.Context;

import com.peltetra.msdk.http.RequestParams;
import com.soldano.common.Constant;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：把崩溃信息保存为 SDK 错误日志（下次启动由 RequestManager.sendErrorLog 上报），
 * 再交给原来的处理器
 */
public class ZS_tongji_post_serverExcep implements Thread.UncaughtExceptionHandler {

    private static final ZS_tongji_post_serverExcep INSTANCE = new ZS_tongji_post_serverExcep();

    /**
     * The context set by init and used to write the error log.
     */
    private Context mContext;
    /**
     * The handler that was installed before this one; null if there was none.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private ZS_tongji_post_serverExcep() {
    }

    public static ZS_tongji_post_serverExcep getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // 重复 init 时不能把自己当作原处理器
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while building or saving the log is caught, so the earlier handler still
        // runs.
        try {
            StringWriter writer = new StringWriter();
            ex.printStackTrace(new PrintWriter(writer));
            RequestParams params = new RequestParams();
            params.put("type", Constant.STATISTICS_SDK_ERROR);
            params.put("rectime", System.currentTimeMillis());
            params.put("thread", thread.getName());
            params.put("error", writer.toString());
            SPUtils.putSdkError(mContext, params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (mDefaultHandler != null) {
            // Passing the exception on lets the system or another reporter finish handling it,
            // which normally ends the process.
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
