package com.calleVik.view.com.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calleVik.view.com.RYDialog;
import com.peltetra.means.ResourceUtil;

/**
 * 没有网络时的提示：重试交给调用方，另可前往系统设置打开网络。不可取消
 */
public class RySdkNetworkErrorDialog extends RYDialog {

    private final View.OnClickListener retryListener;

    public RySdkNetworkErrorDialog(Context context, View.OnClickListener retryListener) {
        super(context);
        this.retryListener = retryListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(ResourceUtil.getStyleId(getContext(), "ry_style_dialog"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(View.inflate(getContext(), ResourceUtil.getLayoutId(getContext(), "ry_message_dialog"), null));
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        ((TextView) findViewById(ResourceUtil.getViewId(getContext(), "tv_title"))).setText("网络异常");
        ((TextView) findViewById(ResourceUtil.getViewId(getContext(), "tv_message"))).setText("当前网络不可用，请检查网络设置后重试");
        Button setting = findViewById(ResourceUtil.getViewId(getContext(), "btn_negative"));
        setting.setText("设置网络");
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });
        Button retry = findViewById(ResourceUtil.getViewId(getContext(), "btn_positive"));
        retry.setText("重试");
        retry.setOnClickListener(retryListener);
    }
}
