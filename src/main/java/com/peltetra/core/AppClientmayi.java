/*
 * Sends one form-encoded POST per call on a new daemon thread and reports back through the
 * caller's Handler. The message starts as failure (-1). It becomes 1, with the body text in obj,
 * on HTTP 200, or TIMEOUT on a socket timeout; every other outcome stays -1. RequestManager passes
 * a main-looper Handler, so the reply is handled on the UI thread.
 */
package com.peltetra.core;

import android.os.Handler;
import android.os.Message;

import com.peltetra.means.OutilString;
import com.peltetra.msdk.http.RequestParams;
import com.peltetra.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求：在后台线程以表单 POST，结果发给 handler：
 * what 1 成功（obj 为返回内容），-1 失败，TIMEOUT 超时
 */
public class AppClientmayi {
    public static final int TIMEOUT = -2;

    public static void postAbsoluterUrl(final String absoluteUrl, final RequestParams params, final Handler handler) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Defaulting to -1 means any path that does not set what is reported as a failure.
                Message msg = handler.obtainMessage(-1);
                HttpURLConnection conn = null;
                try {
                    StringBuilder body = new StringBuilder();
                    // With null params the body is empty, but the POST still goes out.
                    if (params != null) {
                        for (Map.Entry<String, String> entry : params.getUrlParams().entrySet()) {
                            if (body.length() > 0) {
                                body.append('&');
                            }
                            // Keys and values are URL-encoded as UTF-8 and joined as k=v pairs
                            // with &, e.g. a=1&b=x%26y.
                            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                        }
                    }
                    conn = (HttpURLConnection) new URL(OutilString.resolve(absoluteUrl)).openConnection();
                    // Connecting may take up to 10 s and each read up to 15 s; going past either
                    // throws SocketTimeoutException, which maps to TIMEOUT.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    int code = conn.getResponseCode();
                    // Only 200 counts as success; any other code is logged and left as -1.
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            bytes.write(buffer, 0, n);
                        }
                        in.close();
                        msg.what = 1;
                        // The body is decoded as UTF-8 whatever charset the response declares.
                        msg.obj = bytes.toString("UTF-8");
                    } else {
                        LogUtil.e("AppClientmayi", absoluteUrl + " http " + code);
                    }
                } catch (SocketTimeoutException e) {
                    msg.what = TIMEOUT;
                    LogUtil.e("AppClientmayi", absoluteUrl + " timeout");
                } catch (Exception e) {
                    LogUtil.e("AppClientmayi", absoluteUrl, e);
                } finally {
                    // Disconnect runs on every path, before the message is sent.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Sent after the try block, so the handler gets exactly one message per call,
                // whatever happened.
                handler.sendMessage(msg);
            }
        });
        // A daemon thread does not keep the JVM alive while a request is pending.
        thread.setDaemon(true);
        thread.start();
    }
}
