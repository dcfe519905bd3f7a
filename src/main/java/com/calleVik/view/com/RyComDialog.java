package com.calleVik.view.com;

import android.content.Context;
import android.view.Window;

/**
 * 通用弹窗基类：无标题栏，参与 RYDialog 的优先级管理
 */
public class RyComDialog extends RYDialog {

    public RyComDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
