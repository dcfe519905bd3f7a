/*
 * Holds SDK-wide static flags, log buffers and debug tools. sendLog sends each message to Logcat
 * and to in-memory logs, and the buffer depends on whether a tag is given. Five rapid clicks open
 * a debug dialog or copy build information to the clipboard through ContinuityClickUtils.
 * setTestViewVisible adds the request-log overlay to the top Activity's window.
 */
package com.peltetra.msdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.calleVik.view.RyDebugDialog;
import com.calleVik.view.com.Ry_TestView;
import com.peltetra.means.OutilTool;
import com.peltetra.msdk.api.RunTask;
import com.peltetra.msdk.api.listener.ZSResultListener;
import com.peltetra.utils.LogUtil;
import com.peltetra.utils.ToastUtils;
import com.seldalor.common_utils.ContinuityClickUtils;
import com.soldano.common.GameInfo;
import com.soldano.common.MultiConfigHelper;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SDK 全局开关、日志和调试工具（均为静态，可在任意线程使用）
 */
public class BaseZHwanCore {
    /**
     * "1" 时在线服务补报渠道支付
     */
    public static String isReport = "";
    /**
     * 平台 "9" 按平台 "1" 处理（消息、悬浮球），并隐藏第三方登录
     */
    public static boolean isSwitch = false;
    public static boolean isShowFloatView = false;
    public static boolean isShowPayView = false;
    public static int unreadCount = 0;
    /**
     * 上报失败待补发的请求，在线服务每次最多补发5条
     */
    public static final Queue<RunTask> runTasks = new ConcurrentLinkedQueue<>();
    public static boolean isAllowPrivacy = false;
    /**
     * 登录弹窗协议勾选框的初始状态
     */
    public static boolean isContractChecked = false;
    public static boolean isFirstUserApp = false;
    public static boolean isOnClick = false;
    public static int count = 0;
    /**
     * 接口测试浮窗（Ry_TestView）显示的请求日志
     */
    public static final List<String> bottomPartStrings = new CopyOnWriteArrayList<>();
    /**
     * 渠道上报日志（带标签的 sendLog）
     */
    public static final StringBuffer channelPartStrings = new StringBuffer();
    /**
     * Receives both tagged and untagged messages.
     */
    public static final List<String> logList = new CopyOnWriteArrayList<>();

    /**
     * Non-null while the overlay is shown, which blocks a second one.
     */
    private static Ry_TestView testView;
    /**
     * The context from the latest copy request, read by the copy callback.
     */
    private static Context copyContext;

    /**
     * Built with a count of 5. Its callback opens the debug dialog on the top Activity and does
     * nothing when there is none.
     */
    private static final ContinuityClickUtils debugClick = new ContinuityClickUtils(5, new ContinuityClickUtils.OnContinutyClickListener() {
        @Override
        public void OnContinuityClick() {
            Activity activity = OutilTool.getTopActivityInstance();
            if (activity != null) {
                new RyDebugDialog(activity).show();
            }
        }
    });

    private static final ContinuityClickUtils copyClick = new ContinuityClickUtils(5, new ContinuityClickUtils.OnContinutyClickListener() {
        @Override
        public void OnContinuityClick() {
            // Joins the SDK version, the hotfix_version setting (default "0") and GameInfo's text.
            String info = "version -- " + GameInfo.getInstance().getVersion() + "--"
                    + MultiConfigHelper.getMultiFile(copyContext).getProperty("hotfix_version", "0")
                    + "\n\n游戏包体信息:\n" + GameInfo.getInstance().toString();
            ClipboardManager clipboard = (ClipboardManager) copyContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // Without a clipboard service nothing is copied, but the toast is still shown.
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("text", info));
            }
            ToastUtils.showToast(copyContext, "基础信息已复制到粘贴板");
        }
    });

    public static void sendLog(String msg) {
        LogUtil.d(msg);
        // String.valueOf stores a null message as "null" instead of adding a null element.
        logList.add(String.valueOf(msg));
        // Untagged messages go to the test overlay list, and tagged ones go to the channel buffer.
        bottomPartStrings.add(String.valueOf(msg));
    }

    public static void sendLog(String tag, String msg) {
        LogUtil.d(tag, msg);
        String line = tag + ": " + msg;
        logList.add(line);
        // Lines are separated by newlines in the channel buffer.
        channelPartStrings.append(line).append("\n");
    }

    /**
     * 在当前页面打开接口测试浮窗，双击关闭
     */
    public static void setTestViewVisible() {
        Activity activity = OutilTool.getTopActivityInstance();
        // Returns without action when there is no visible Activity or an overlay is already open.
        if (activity == null || testView != null) {
            return;
        }
        // Adds a view, so this must run on the main thread. The decor view is the window's root,
        // so the overlay sits above the page content.
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        testView = new Ry_TestView(activity, new ZSResultListener() {
            @Override
            public void onSuccess(Bundle data) {
                // The overlay's onSuccess serves as its close signal. Clearing the field lets a
                // later call open it again.
                decorView.removeView(testView);
                testView = null;
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        decorView.addView(testView);
    }

    /**
     * 连续快速点击打开调试弹窗
     */
    public static void showDebugDialogByMultiClick() {
        // No view is needed by the click counter, so null is passed.
        debugClick.onClick(null);
    }

    /**
     * 连续快速点击复制基础信息
     */
    public static void copyBaseInfoByMultiClick(Context context) {
        // Stored before the click is counted so the callback uses this context.
        copyContext = context;
        copyClick.onClick(null);
    }
}
