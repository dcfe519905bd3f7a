/*
 * Shows a one-key login authorization page as a non-cancelable, immersive full-screen dialog.
 * Clicks on the auth button, the switch-login text, the customer-service icon and the contract
 * checkbox all go to one OnClickActionListener, which must tell them apart by the View it
 * receives. The caller fills the phone number, contract text and checkbox image through the
 * setters. These only work once onCreate has looked up the views.
 */
package com.calleVik.view.com;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltetra.means.OutilTool;
import com.peltetra.means.ResourceUtil;
import com.calleVik.view.com.click.OnLimitClickListener;

/**
 * @description: 一键登录授权页面
 */
public class RyHotKeyLoginAuthPageDialog extends RYDialog {

    TextView tvPhoneNum;
    TextView tvContract;
    ImageView ivContractCheckBox;
    /**
     * Receives every click from the page; a null listener fails on the first click.
     */
    OnClickActionListener mOnClickActionListener;

    public RyHotKeyLoginAuthPageDialog(Context context, OnClickActionListener onClickActionListener) {
        super(context);
        this.mOnClickActionListener = onClickActionListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // Must run before setContentView, because a window feature can no longer be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(View.inflate(getContext(),
                ResourceUtil.getLayoutId(getContext(), "ry_hot_key_login_auth_page"),
                null));
        setCancelable(false);
        tvPhoneNum = findViewById(OutilTool.getIdByName("tv_auth_phone_num", "id", getContext())
        );
        findViewById(OutilTool.getIdByName("btn_auth", "id", getContext()))
                .setOnClickListener(new OnLimitClickListener() {
                    @Override
                    public void onLimitClick(View v) {
                        mOnClickActionListener.clickAction(v);
                    }
                });
        findViewById(OutilTool.getIdByName("tv_switch_login_type", "id", getContext()))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnClickActionListener.clickAction(v);
                    }
                });
        findViewById(OutilTool.getIdByName("iv_customer_service", "id", getContext())).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnClickActionListener.clickAction(v);
                    }
                });
        ivContractCheckBox = findViewById(OutilTool.getIdByName("iv_contract_check_box", "id", getContext()));
        ivContractCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickActionListener.clickAction(v);
            }
        });
        tvContract = findViewById(OutilTool.getIdByName("tv_contract", "id", getContext()));
        // Lets clickable spans in the contract text respond to taps, so setContract should get
        // spanned text for links to work.
        tvContract.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void show() {
        super.show();
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Reapplies the same flags whenever system UI visibility changes, so revealed bars get
        // hidden again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * The checked state is not stored here, so the caller must track it and pass the state to
     * show.
     */
    public void setContractCheckBox(boolean checked) {
        ivContractCheckBox.setImageResource(
                OutilTool.getIdByName(checked ? "ry_ic_checked" : "ry_ic_unchecked", "drawable", getContext()));
    }

    /**
     * tvPhoneNum is assigned in onCreate, so calling this before the dialog is created fails.
     */
    public void setPhoneNum(CharSequence phoneNum) {
        tvPhoneNum.setText(phoneNum);
    }

    public void setContract(CharSequence contract) {
        tvContract.setText(contract);
    }

    public interface OnClickActionListener {
        void clickAction(View v);
    }
}
