/*
 * Base for the login dialogs: it builds the presenter in the constructor, removes the title, makes
 * the window background transparent and reports the login dialog priority from Constant.
 */
package com.calleVik.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.soldano.common.Constant;
import com.calleVik.view.com.RYDialog;
import com.calleVik.view.presenter.RyBasePresenter;

/**
 * 登录类弹窗基类：构造时创建 presenter，loginType 由创建者或子类设置（1 = 登录回调 code 1，其余为 2）。
 */
public abstract class RyBaseDialog<V, P extends RyBasePresenter<V>> extends RYDialog {

    protected P presenter;
    public int loginType;

    public RyBaseDialog(Context context) {
        super(context);
        // createPresenter runs inside this constructor, before subclass fields are assigned, so it
        // must not read them; the subclasses only pass this.
        presenter = createPresenter();
    }

    protected abstract P createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public int getPriority() {
        return Constant.DIALOG_PRIORITY_LOGIN;
    }
}
