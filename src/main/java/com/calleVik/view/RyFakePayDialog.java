/*
 * Simulates a payment. The dialog shows the item name and amount from the info map. Confirm
 * fetches an integer from the server, checks the user's age against a per-charge cap and a
 * combined cap, then records the amount through a second request before reporting success. Each
 * outcome reaches FakePayResultListener as onFailed or onSuccess with the same info map, and Close
 * reports failure. The dialog is dismissed as soon as the age checks finish, so it can close
 * before the recording request answers.
 */
package com.calleVik.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltetra.core.RequestCallBack;
import com.peltetra.core.RequestManager;
import com.peltetra.means.OutilTool;
import com.peltetra.msdk.ZSwanCore;
import com.peltetra.msdk.api.listener.FakePayResultListener;
import com.peltetra.utils.LogUtil;
import com.peltetra.utils.ToastUtils;
import com.calleVik.view.com.RYDialog;
import com.calleVik.view.com.click.OnLimitClickListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/***
 *  RyFakePayDialog.java==模拟支付弹窗.
 */
public class RyFakePayDialog extends RYDialog {

    private Context mContext;
    /**
     * Read by key: "money" for the amount and "goodName" for the title.
     */
    private HashMap<String, String> mInfos;
    private FakePayResultListener mFakePayResultListener;

    public RyFakePayDialog(Context context, HashMap<String, String> infos, FakePayResultListener listener) {
        super(context);
        mContext = context;
        mInfos = infos;
        mFakePayResultListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside does not dismiss the dialog, so the only way out is Close or a
        // completed confirm.
        this.setCanceledOnTouchOutside(false);
        getContext().setTheme(OutilTool.getIdByName("ry_PAYDialog", "style", mContext));
        setContentView(OutilTool.getIdByName("ry_fake_pay_dialog", "layout",  mContext));

        Button btnClose = findViewById(OutilTool.getIdByName("btnClose", "id",  mContext));
        Button btnConfirm = findViewById(OutilTool.getIdByName("btnConfirm", "id",  mContext));
        TextView tvTitle = findViewById(OutilTool.getIdByName("tvTitle", "id",  mContext));
        TextView tvMoney = findViewById(OutilTool.getIdByName("tvMoney", "id",  mContext));

        // The amount is kept as a string for display and parsed only after the server answers.
        final String money = mInfos.get("money");
        tvTitle.setText("充值" + mInfos.get("goodName"));
        tvMoney.setText(money);

        btnClose.setOnClickListener(new OnLimitClickListener() {
            @Override
            public void onLimitClick(View v) {
                // The isShowing guard means taps after dismissal do not report failure a second
                // time.
                if (isShowing()) {
                    dismiss();
                    mFakePayResultListener.onFailed(mInfos);
                }
            }
        });

        btnConfirm.setOnClickListener(new OnLimitClickListener() {
            @Override
            public void onLimitClick(View v) {
                RequestManager manager = new RequestManager(mContext);
                manager.getBanshufuData(new RequestCallBack() {
                    @Override
                    public void onRequestSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // optInt returns 0 when "info" is missing or not an integer; this
                            // value is added to the current amount for the combined cap.
                            int todayMoney =
                                    jsonObject.optInt("info", 0);
                            int age = ZSwanCore.getInstance().getUserAge();
                            // Users under 8 are rejected whatever the amount.
                            if (age < 8) {
                                ToastUtils.showToast(mContext, "未满8岁，充值失败");
                                mFakePayResultListener.onFailed(mInfos);
                            } else {
                                double amount;
                                // A missing "money" entry is treated as an amount of 0, which
                                // passes every cap.
                                if (money == null) {
                                    amount = 0;
                                } else {
                                    amount = Double.parseDouble(money);
                                }
                                // Ages 8 to 15 check the combined cap of 200 before the single cap
                                // of 50. For example, info 100 and amount 60 give 160, which
                                // passes the combined cap, but 60 > 50 fails the single cap.
                                if (age < 16) {
                                    if (amount + todayMoney > 200) {
                                        ToastUtils.showToast(mContext, "超过未成年人累充金额，充值失败");
                                        mFakePayResultListener.onFailed(mInfos);
                                    } else if (amount > 50) {
                                        ToastUtils.showToast(mContext, "超过未成年人单次充值金额，充值失败");
                                        mFakePayResultListener.onFailed(mInfos);
                                    } else {
                                        paySuccess();
                                    }
                                } else if (age < 18) {
                                    if (amount + todayMoney > 400) {
                                        ToastUtils.showToast(mContext, "超过未成年人累充金额，充值失败");
                                        mFakePayResultListener.onFailed(mInfos);
                                    } else if (amount > 100) {
                                        ToastUtils.showToast(mContext, "超过未成年人单次充值金额，充值失败");
                                        mFakePayResultListener.onFailed(mInfos);
                                    } else {
                                        paySuccess();
                                    }
                                } else {
                                    // Users aged 18 or over skip both caps.
                                    paySuccess();
                                }
                            }
                            // Dismissal follows every age branch, including while paySuccess's
                            // request is still pending.
                            if (isShowing()) {
                                dismiss();
                            }
                        } catch (JSONException e) {
                            ToastUtils.showToast(mContext, "支付发生错误，请稍后再试");
                            LogUtil.e(e.toString());
                        }
                    }
                    @Override
                    public void onRequestError(String message) {
                        ToastUtils.showToast(mContext, message);
                    }

                    @Override
                    public void onRequestTimeout(String message) {
                        ToastUtils.showToast(mContext, message);
                    }
                });
            }
        });
    }

    private void paySuccess() {
        // The amount is parsed again from the map using the same rule, where null becomes 0.
        final String money = mInfos.get("money");
        double amount;
        if (money == null) {
            amount = 0;
        } else {
            amount = Double.parseDouble(money);
        }
        RequestManager manager = new RequestManager(mContext);
        // onSuccess is reported only after the server accepts the recorded amount; an error or a
        // timeout reports onFailed instead.
        manager.setBanshufuData(amount, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                mFakePayResultListener.onSuccess(mInfos);
            }

            @Override
            public void onRequestError(String message) {
                ToastUtils.showToast(mContext, message);
                mFakePayResultListener.onFailed(mInfos);
            }

            @Override
            public void onRequestTimeout(String message) {
                ToastUtils.showToast(mContext, message);
                mFakePayResultListener.onFailed(mInfos);
            }
        });
    }
}
