/*
 * Builds a small floating age-rating badge that is added straight to the WindowManager rather than
 * shown as a dialog, with its image picked by type. show() adds the view near the bottom end
 * corner and dismiss() removes it. containDialog records whether the view is attached, so repeated
 * calls neither add it twice nor remove a view that is not there. Tapping the badge opens a
 * RyAgeTipsDialog of the same type.
 */
package com.calleVik.view.com;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltetra.means.OutilTool;
import com.peltetra.means.ResourceUtil;
import com.peltetra.utils.DisplayUtils;
import com.peltetra.utils.LogUtil;

/**
 * 防沉迷
 */
public class RyAgeTipsFloatDialog extends LinearLayout {
    /**
     * Type values shared with RyAgeTipsDialog, which switches on them to pick its text.
     */
    public static final int TYPE_8 = 8;
    public static final int TYPE_12 = 12;
    public static final int TYPE_16 = 16;

    private Context mContext;
    private View mRootView;
    private WindowManager windowManager;
    /**
     * True from show() until the next dismiss(); it guards both addView and removeViewImmediate.
     */
    private boolean containDialog = false;

    public RyAgeTipsFloatDialog(final Context context, final int type) {
        super(context);
        mContext = context;
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Because a non-null root is passed, the layout is attached to this LinearLayout and
        // inflate returns this, so mRootView is this view itself.
        mRootView = inflater.inflate(OutilTool.getIdByName("ry_float_age_tips", "layout", mContext), this);
        ImageView imageView = mRootView.findViewById(ResourceUtil.getViewId(context, "iv_float_menu"));
        switch (type) {
            case TYPE_8:
                imageView.setImageResource(ResourceUtil.getDrawableId(getContext(), "ry_age_tips_8"));
                break;
            case TYPE_12:
                imageView.setImageResource(ResourceUtil.getDrawableId(getContext(), "ry_age_tips_12"));
                break;
            case TYPE_16:
                imageView.setImageResource(ResourceUtil.getDrawableId(getContext(), "ry_age_tips_16"));
                break;
            default:
                break;
        }
        // Each tap builds and shows a fresh RyAgeTipsDialog with the type given to this
        // constructor.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RyAgeTipsDialog dialog = new RyAgeTipsDialog(context, type);
                dialog.show();
            }
        });
    }

    //显示弹窗
    public void show() {
        int viewWidth = DisplayUtils.dp2px(mContext, 52);
        int viewHeight = DisplayUtils.dp2px(mContext, 65);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        //设置参数
        LogUtil.d("显示ageTipsFloatDialog");
        LogUtil.d("zss", "show: viewWidth--" + viewWidth + ",viewHeight--" + viewHeight);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With bottom and end gravity, x and y of 10 are pixel offsets in from the end and bottom
        // edges of the screen.
        params.gravity = Gravity.BOTTOM | Gravity.END;
        params.x = 10;
        params.y = 10;
        // Not-touch-modal lets touches outside the badge pass to the windows behind it, and
        // not-focusable keeps key input with the app's own window.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        if (!containDialog) {
            windowManager.addView(mRootView, params);
        }
        containDialog = true;
    }

    public void dismiss() {
        if (windowManager != null && mRootView != null) {
            LogUtil.d("关闭ageTipsFloatDialog");
            if (containDialog) {
                windowManager.removeViewImmediate(mRootView);
            }
            containDialog = false;
        }
    }
}
