/*
 * Declares the dialog operations that DialogHelper implements: the agreement prompt, market-game
 * popup, image source picker, server-driven picture posters and QR-code scanner. Each takes the
 * Context, Activity or RequestManager it needs from the caller.
 */
package com.soldano.common;

import android.app.Activity;
import android.content.Context;

import com.peltetra.core.RequestManager;
import com.calleVik.view.com.RyAgreementGuidelineDialog;

public interface DialogInterface {
    /**
     * 展示用户协议弹窗
     */
    void showAgreementGuideLineDialog(Context context, final RyAgreementGuidelineDialog.AgreementGuidelineCallback callback);

    void showMarketGameDialog(RequestManager requestManager, final Context context, Boolean jumpTemp);

    void showImageSelectorDialog(Activity mActivity, int maxCount);

    /**
     * 通过新的接口，获取图片弹窗信息，实现弹窗
     */
    void showNewPicturePosterDialog(final RequestManager requestManager, final Context context, final int popupType, boolean jumpTemp);

    /**
     * 唤醒扫一扫页面
     */
    void showQRCodeDialog(Activity activity);
}
