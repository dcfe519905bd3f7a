/*
 * Shows a given title and content text in a themed dialog that a close icon dismisses. Layout, ids
 * and theme are looked up by name at runtime through OutilTool.getIdByName. Touches outside the
 * dialog do not close it.
 */
package com.calleVik.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltetra.means.OutilTool;

public class RyIntroductionContentDialog extends RyComDialog {
    private Context mContext;
    private View rootView;
    private String mContent;
    private String mTitle;

    private ImageView ivClose;
    private TextView tvTitle;
    private TextView tvIntroductionContent;


    public RyIntroductionContentDialog(Context context, String title, String content) {
        super(context);
        mContext = context;
        mContent = content;
        mTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is resolved by name from the context's package before the layout is inflated
        // with that context.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog",
                "style", mContext.getPackageName(), mContext));
        rootView = View.inflate(mContext, OutilTool.getIdByName(
                "ry_introduction_content_dialog", "layout", mContext.getPackageName(), mContext), null);
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        initView();
        initEvent();
    }

    private void initView() {
        ivClose = rootView.findViewById(
                OutilTool.getIdByName("iv_close", "id", mContext.getPackageName(), mContext));
        tvTitle = rootView.findViewById(
                OutilTool.getIdByName("tv_title", "id", mContext.getPackageName(), mContext));
        // Unlike the other two lookups, this one uses the overload without an explicit package
        // name.
        tvIntroductionContent = rootView.findViewById(
                OutilTool.getIdByName("tv_introduction_content", "id", mContext));
    }

    private void initEvent() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The text is set once when the dialog is created, so changing the title or content
        // afterwards requires a new dialog.
        tvTitle.setText(mTitle);
        tvIntroductionContent.setText(mContent);
    }
}
