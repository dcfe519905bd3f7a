/*
 * Lets the web page in an SDK dialog trigger four native actions and replays each one on the UI
 * thread through a single main-looper Handler. The dialog passed in, together with the cancelable
 * flag, decides what closing does. Image picking and scanning open on the activity OutilTool
 * reports as on top, not on the dialog, and their results reach the page by other routes rather
 * than as return values.
 */
package com.calleVik.view.com;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.peltetra.core.RequestManager;
import com.peltetra.means.OutilTool;
import com.peltetra.msdk.ZSwanCore;
import com.peltetra.utils.LogUtil;
import com.soldano.common.DialogHelper;

/**
 * SDK 网页弹窗的 JS 桥(window.android)：关闭弹窗、注销、选择图片、扫一扫。
 * 页面调用在 JavaBridge 线程，统一转到主线程执行
 */
public class RyWebScriptInterface {

    private final RYDialog dialog;
    private final boolean cancelable;
    /**
     * Created once per instance and bound to the main looper, so posts made from the bridge thread
     * run in order on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RyWebScriptInterface(RYDialog dialog, RequestManager requestManager, boolean cancelable) {
        this.dialog = dialog;
        this.cancelable = cancelable;
    }

    /**
     * 关闭所在弹窗：半屏页走它自己的关闭按钮逻辑；可取消时只关闭本弹窗，否则关闭全部弹窗并注销
     */
    @JavascriptInterface
    public void closeDialog() {
        LogUtil.d("RyWebScriptInterface", "closeDialog cancelable: " + cancelable);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The half-screen type is checked first, so the cancelable flag never applies to
                // it; its onClick receives a null view.
                if (dialog instanceof RyHalfScreenWebDialog) {
                    ((RyHalfScreenWebDialog) dialog).onClick(null);
                } else if (cancelable) {
                    dialog.dismiss();
                } else {
                    // The dialog is closed before zhuxiao runs, and zhuxiao still receives the
                    // dialog's context.
                    dialog.close();
                    ZSwanCore.getInstance().zhuxiao(dialog.getContext());
                }
            }
        });
    }

    /**
     * 页面内注销(切换账号)
     */
    @JavascriptInterface
    public void logout() {
        LogUtil.d("RyWebScriptInterface", "logout");
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.close();
                ZSwanCore.getInstance().zhuxiao(dialog.getContext());
            }
        });
    }

    /**
     * 拍照或相册选图，结果经 javascript:ImageSelectorDialogCallback(path) 回到页面
     */
    @JavascriptInterface
    public void showImageSelectorDialog(final int maxCount) {
        LogUtil.d("RyWebScriptInterface", "showImageSelectorDialog " + maxCount);
        handler.post(new Runnable() {
            @Override
            public void run() {
                DialogHelper.getInstance().showImageSelectorDialog(OutilTool.getTopActivityInstance(), maxCount);
            }
        });
    }

    /**
     * 扫一扫，结果经 LiveEventBus "EVENT_QRCODE_ON_READ" 送出
     */
    @JavascriptInterface
    public void showQRCodeDialog() {
        LogUtil.d("RyWebScriptInterface", "showQRCodeDialog");
        handler.post(new Runnable() {
            @Override
            public void run() {
                DialogHelper.getInstance().showQRCodeDialog(OutilTool.getTopActivityInstance());
            }
        });
    }
}
