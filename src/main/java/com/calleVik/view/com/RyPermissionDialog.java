package com.calleVik.view.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.peltetra.means.ResourceUtil;

/**
 * 权限被拒后的提示：不可取消，确认后关闭并交给调用方再次申请或前往设置
 */
public class RyPermissionDialog extends RYDialog {

    private final String message;
    private final RyPermissionListener listener;

    public RyPermissionDialog(Activity activity, String message, RyPermissionListener listener) {
        super(activity);
        this.message = message;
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
        ((TextView) findViewById(ResourceUtil.getViewId(getContext(), "tv_title"))).setText("权限申请");
        ((TextView) findViewById(ResourceUtil.getViewId(getContext(), "tv_message"))).setText(message);
        findViewById(ResourceUtil.getViewId(getContext(), "btn_negative")).setVisibility(View.GONE);
        Button confirm = findViewById(ResourceUtil.getViewId(getContext(), "btn_positive"));
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(v);
            }
        });
    }

    public interface RyPermissionListener {
        void onClick(View view);
    }
}
