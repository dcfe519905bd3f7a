/*
 * Wraps one OkHttp WebSocket and forwards its events to a single listener, tracking a three-value
 * state. connect builds the client once and opens a socket unless already Connected. The state
 * becomes Connected only in onOpen, and the closing, closed and failure callbacks reset it to
 * Disconnected. With auto-reconnect on, each failure schedules reconnect on the main looper, and
 * disConnect cancels any pending one. Outgoing data always goes as binary frames.
 */
package com.seldalor.socket;

import android.os.Handler;
import android.os.Looper;

import com.seldalor.common_utils.HmLogUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import java.util.concurrent.TimeUnit;

public class WebSocketWrapper extends WebSocketListener {
    private final static String TAG = WebSocketWrapper.class.getName();

    private final static String SEND_MESSAGE_SUCCESS = "发送消息成功";
    private final static String SEND_MESSAGE_FAIL = "发送消息失败";
    private final static int RECONNECT_DELAY = 5000;

    private ClientState mClientState;
    private OkHttpClient mHttpClient;
    private WebSocket mWebSocket;

    /**
     * Fixed at construction. When true, every onFailure schedules another attempt.
     */
    private boolean mIsReConnect;
    private String mRemoteHost;
    /**
     * Bound to the main looper, so delayed reconnects run on the main thread whatever thread
     * reported the failure.
     */
    private final Handler mReConnectHandler = new Handler(Looper.getMainLooper());

    private SocketWrapperListener mSocketListener;

    /**
     * Package-private constructor that leaves auto-reconnect off.
     */
    WebSocketWrapper(String remoteHost, SocketWrapperListener listener) {
        this(remoteHost, listener, false);
    }

    public WebSocketWrapper(String remoteHost, SocketWrapperListener listener, boolean isAutoReConnect) {
        mRemoteHost = remoteHost;
        mSocketListener = listener;
        mIsReConnect = isAutoReConnect;
        mClientState = ClientState.Disconnected;
    }

    private void init() {
        // One client is kept and reused by every later connect and reconnect. Timeouts are 5 s for
        // reads and writes and 10 s for connecting.
        if (mHttpClient == null) {
            mHttpClient = new OkHttpClient.Builder()
                    .writeTimeout(5, TimeUnit.SECONDS)//设置写的超时时间
                    .readTimeout(5, TimeUnit.SECONDS)//设置读取超时时间
                    .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                    .build();
        }
    }

    public void connect() {
        if (!isConnected()) {
            setClientState(ClientState.Connecting);
            init();
            // mRemoteHost is read on each call, so setRemoteHost takes effect at the next connect.
            mWebSocket = mHttpClient.newWebSocket(new Request.Builder()
                    .url(mRemoteHost).build(), this);
        }
    }

    public void reConnect() {
        // Closes the current socket and drops any queued reconnect before opening a new one.
        disConnect();
        connect();
    }

    public void disConnect() {
        HmLogUtils.d(TAG + "-> disConnect");
        // a reconnect still waiting is dropped too
        mReConnectHandler.removeCallbacksAndMessages(null);
        // After onFailure the state is already Disconnected, so nothing is closed here. The state
        // is set before close so isConnected turns false at once, and onClosing and onClosed later
        // notify the listener.
        if (mClientState != ClientState.Disconnected) {
            if (mWebSocket != null) {
                setClientState(ClientState.Disconnected);
                mWebSocket.close(1000, null);
            }
        }
    }

    public void send(String data) {
        // Text is encoded with the platform default charset and still sent as a binary frame.
        send(data.getBytes());
    }

    public void send(byte[] data) {
        if (!isConnected()) {
            __sendResult(data, false, "socket未连接");
        } else {
            // OkHttp's send only enqueues the frame, so true means it was queued, not that it was
            // delivered. It returns false once the socket is closing or closed.
            if (mWebSocket.send(ByteString.of(data))) {
                __sendResult(data, true, SEND_MESSAGE_SUCCESS);
            } else {
                __sendResult(data, false, SEND_MESSAGE_FAIL);
            }
        }
    }

    public void setRemoteHost(String host) {
        mRemoteHost = host;
    }

    public boolean isConnected() {
        return mClientState == ClientState.Connected;
    }

    /**
     * Synchronized because OkHttp callbacks change the state from its own threads while callers
     * use connect and disConnect elsewhere.
     */
    private synchronized void setClientState(ClientState state) {
        HmLogUtils.d(TAG + "->" + state);
        mClientState = state;
    }

    private void __sendResult(byte[] data, boolean isSuccess, String msg) {
        if (mSocketListener != null) {
            mSocketListener.onSendData(data, isSuccess, msg);
        }
    }

    private void __connected() {
        if (mSocketListener != null) {
            mSocketListener.onConnected();
        }
    }

    private void __connectedFail(Throwable e) {
        if (mSocketListener != null) {
            mSocketListener.onConnectFailed(e);
        }
    }

    private void __disconnect() {
        if (mSocketListener != null) {
            mSocketListener.onDisconnect();
        }
    }

    private void __message(Object message) {
        if (mSocketListener != null) {
            // Only String and byte[] reach the listener. Other types are dropped silently.
            if (message instanceof String) {
                mSocketListener.onMessage((String) message);
            } else if (message instanceof byte[]) {
                mSocketListener.onMessage((byte[]) message);
            }
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        setClientState(ClientState.Connected);
        __connected();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        __message(text);
    }


    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        byte[] data = bytes.toByteArray();
        __message(data);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        HmLogUtils.d(TAG + "-> onClosing");
        setClientState(ClientState.Disconnected);
        __disconnect();
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        HmLogUtils.d(TAG + "-> onClosed");
        // onClosing and onClosed both notify, so one orderly close can deliver onDisconnect twice.
        setClientState(ClientState.Disconnected);
        __disconnect();
    }

    /**
     * Any failure, even after a successful open, is reported as onConnectFailed. With
     * auto-reconnect, reConnect runs RECONNECT_DELAY ms later on the main thread.
     */
    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        HmLogUtils.d(TAG + "-> onFailure");
        if (t != null) {
            t.printStackTrace();
        }
        setClientState(ClientState.Disconnected);
        __connectedFail(t);
        if (mIsReConnect) {
            // If the reconnect fails again, onFailure posts another one, so retries repeat every 5
            // s until a connection opens or disConnect clears the handler.
            mReConnectHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reConnect();
                }
            }, RECONNECT_DELAY);
        }
    }

    private enum ClientState {
        Disconnected,
        Connecting,
        Connected
    }

    /**
     * Send results arrive on the caller's thread. Connection and message events arrive on the
     * threads OkHttp uses for its callbacks.
     */
    public interface SocketWrapperListener {
        void onConnected();

        void onMessage(byte[] data);

        void onMessage(String msg);

        void onSendData(byte[] data, boolean isSuccess, String msg);

        void onConnectFailed(Throwable e);

        void onDisconnect();
    }
}
