/*
 * Adds nothing to RyComDialog: a title-free dialog with no content set here.
 */
package com.calleVik.view.com;

import android.content.Context;

/**
 * 防沉迷系统提示弹窗
 */
public class RyAntiAddictionSystemDialog extends RyComDialog {

    public RyAntiAddictionSystemDialog(Context context) {
        super(context);
    }
}
