/*
 * Bottom menu dialog. Callers add label-and-listener pairs with addItem, and onCreate turns them
 * into full-width 48 dp rows, in insertion order, above a cancel row. Tapping a row closes the
 * dialog and then runs its listener; tapping cancel or outside only closes it.
 */
package com.calleVik.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calleVik.view.com.RYDialog;
import com.peltetra.means.ResourceUtil;
import com.peltetra.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部选项菜单：按添加顺序列出选项，点选后关闭并回调；最后一行取消
 */
public class RyCustomAlertDialog extends RYDialog {

    /**
     * Parallel lists kept in step by addItem, so index i of each belongs to the same row.
     */
    private final List<String> labels = new ArrayList<>();
    private final List<onSeparateItemClickListener> listeners = new ArrayList<>();

    public RyCustomAlertDialog(Activity activity) {
        super(activity);
    }

    /**
     * Rows are built once in onCreate, so items added after the dialog is first created do not
     * appear.
     */
    public void addItem(String label, onSeparateItemClickListener listener) {
        labels.add(label);
        listeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(ResourceUtil.getStyleId(getContext(), "ry_style_dialog"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(View.inflate(getContext(), ResourceUtil.getLayoutId(getContext(), "ry_custom_alert_dialog"), null));
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // Gravity BOTTOM with MATCH_PARENT width pins the dialog to the bottom edge across the
            // full window width.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        LinearLayout llItems = findViewById(ResourceUtil.getViewId(getContext(), "ll_items"));
        // 48 dp converted to pixels for this display, used as every row's height.
        int height = DisplayUtils.dp2px(getContext(), 48);
        for (int i = 0; i < labels.size(); i++) {
            // Copied to a final local so each row's click handler keeps its own listener.
            final onSeparateItemClickListener listener = listeners.get(i);
            TextView item = new TextView(getContext());
            item.setText(labels.get(i));
            item.setGravity(Gravity.CENTER);
            item.setTextSize(16);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss is called before the listener runs, so anything the listener opens
                    // comes after this dialog's close request.
                    dismiss();
                    listener.onClick();
                }
            });
            llItems.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        findViewById(ResourceUtil.getViewId(getContext(), "tv_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface onSeparateItemClickListener {
        void onClick();
    }
}
