package com.calleVik.view.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.peltetra.means.ResourceUtil;
import com.peltetra.means.SPUtils;
import com.soldano.common.Constant;

/**
 * 申请权限前的说明弹窗。同意后记下 agree_hint_permission，闪屏以后不再显示
 */
public class RyPermissionHintDialog extends RYDialog {

    private final Activity activity;
    private final RyPermissionListener listener;

    public RyPermissionHintDialog(Activity activity, RyPermissionListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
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
        ((TextView) findViewById(ResourceUtil.getViewId(getContext(), "tv_title"))).setText("权限说明");
        ((TextView) findViewById(ResourceUtil.getViewId(getContext(), "tv_message"))).setText(
                "为了您能正常使用游戏，我们将申请以下权限：\n"
                        + "1. 读取手机状态和识别码（IMEI）：用于识别设备、保障账号安全；\n"
                        + "2. 存储权限：用于保存账号截图和游戏资源。\n"
                        + "您可以在系统设置中随时关闭。");
        findViewById(ResourceUtil.getViewId(getContext(), "btn_negative")).setVisibility(View.GONE);
        Button confirm = findViewById(ResourceUtil.getViewId(getContext(), "btn_positive"));
        confirm.setText("我知道了");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtils.put(activity, Constant.SP_AGREE_HINT_PERMISSION, true);
                dismiss();
                listener.onClick(v);
            }
        });
    }

    public interface RyPermissionListener {
        void onClick(View view);
    }
}
