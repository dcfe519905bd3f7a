/*
 * Shows a red-packet reward described by a Bundle and lets the user claim it. The claim button
 * calls RequestManager.receiveBenefit with the bundle's benefit_id and item_id. The JSON reply's
 * status chooses between a success toast with dismiss and a failure toast that leaves the dialog
 * open. Network errors and timeouts only show a toast. The dialog is not cancelable, so from its
 * own views it closes only through the close icon or a successful claim.
 */
package com.calleVik.view.com;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.peltetra.core.RequestCallBack;
import com.peltetra.core.RequestManager;
import com.peltetra.means.ResourceUtil;
import com.peltetra.utils.LogUtil;
import com.peltetra.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包福利领取弹窗：展示金额、说明和公众号，点击领取向服务端提交 benefit_id/item_id
 */
public class RyRedPacketDialog extends RYDialog {

    /**
     * Keys read: the strings money, detail_title, detail_content and official_account, and the
     * ints benefit_id and item_id. A missing string shows as "null" where it is concatenated, such
     * as "null元", and a missing int is sent as 0.
     */
    private final Bundle data;
    private final RequestManager requestManager;

    public RyRedPacketDialog(Context context, Bundle data, RequestManager requestManager) {
        super(context);
        this.data = data;
        this.requestManager = requestManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set on the context before inflation so the layout picks it up.
        getContext().setTheme(ResourceUtil.getStyleId(getContext(), "ry_style_dialog"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(View.inflate(getContext(), ResourceUtil.getLayoutId(getContext(), "ry_red_packet_dialog"), null));
        // The back key and outside taps cannot close the reward.
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        ((TextView) findViewById(ResourceUtil.getViewId(getContext(), "tv_money"))).setText(data.getString("money") + "元");
        ((TextView) findViewById(ResourceUtil.getViewId(getContext(), "tv_title"))).setText(data.getString("detail_title"));
        ((TextView) findViewById(ResourceUtil.getViewId(getContext(), "tv_content"))).setText(data.getString("detail_content"));
        ((TextView) findViewById(ResourceUtil.getViewId(getContext(), "tv_account"))).setText("公众号：" + data.getString("official_account"));
        findViewById(ResourceUtil.getViewId(getContext(), "iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(ResourceUtil.getViewId(getContext(), "btn_receive")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receive();
            }
        });
    }

    private void receive() {
        requestManager.receiveBenefit(data.getInt("benefit_id"), data.getInt("item_id"), new RequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    // The reply is expected as {"status": boolean, "info": string}. For example,
                    // {"status":true} toasts 领取成功 and closes, and {"status":false,"info":"x"}
                    // toasts x and stays open.
                    JSONObject object = new JSONObject(result);
                    // optString returns "" when info is missing, and the TextUtils.isEmpty checks
                    // below then choose the default text.
                    String info = object.optString("info");
                    // optBoolean gives false when status is missing, so such a reply counts as a
                    // failure.
                    if (object.optBoolean("status")) {
                        ToastUtils.showToast(getContext(), TextUtils.isEmpty(info) ? "领取成功" : info);
                        dismiss();
                    } else {
                        ToastUtils.showToast(getContext(), TextUtils.isEmpty(info) ? "领取失败" : info);
                    }
                } catch (JSONException e) {
                    LogUtil.e("RyRedPacketDialog", "receive", e);
                    ToastUtils.showToast(getContext(), "领取失败");
                }
            }

            @Override
            public void onRequestError(String error) {
                // Errors and timeouts show the same message and leave the dialog open, so the
                // button can be tapped again.
                ToastUtils.showToast(getContext(), "网络异常，请稍后再试");
            }

            @Override
            public void onRequestTimeout(String timeout) {
                ToastUtils.showToast(getContext(), "网络异常，请稍后再试");
            }
        });
    }
}
