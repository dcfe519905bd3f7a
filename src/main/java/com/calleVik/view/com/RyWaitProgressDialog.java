/*
 * A waiting indicator. onCreate removes the title, clears the window background and inflates
 * ry_wait_progress_dialog. Outside taps never close it, but the back key still cancels it unless
 * the caller calls setCancelable(false).
 */
package com.calleVik.view.com;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.peltetra.means.OutilTool;

/**
 * 请求进行中的等待框。
 */
public class RyWaitProgressDialog extends Dialog {

    public RyWaitProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as window features must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(View.inflate(getContext(), OutilTool.getIdByName("ry_wait_progress_dialog", "layout", getContext()), null));
        setCanceledOnTouchOutside(false);
    }
}
