/*
 * Text-only variant of the privacy-guideline dialog. Instead of a WebView it shows a fixed notice
 * in which the trailing 《用户协议》 and 《隐私政策》 titles are tappable links, each opening a
 * RyHalfScreenWebDialog on the matching URL from Constant. The agree and disagree buttons report
 * through the same AgreementGuidelineCallback as RyAgreementGuidelineDialog. They call it while
 * this dialog is still showing and dismiss the dialog afterwards.
 */
package com.calleVik.view.com;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldano.common.Constant;
import com.peltetra.core.RequestManager;
import com.peltetra.means.OutilTool;
import com.peltetra.means.ResourceUtil;
import com.peltetra.msdk.BaseZHwanCore;

public class RyAgreementGuidelineTextDialog extends RYDialog {

    /**
     * Must be non-null, because both button listeners call it directly.
     */
    RyAgreementGuidelineDialog.AgreementGuidelineCallback mCallback;

    public RyAgreementGuidelineTextDialog(Context context, RyAgreementGuidelineDialog.AgreementGuidelineCallback callback) {
        super(context);
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", getContext().getPackageName(), getContext()));
        setContentView(View.inflate(getContext(), OutilTool.getIdByName("ry_agreement_guideline_dialog2", "layout", getContext().getPackageName(), getContext()), null));
        setCancelable(false);
        TextView tvContent = findViewById(OutilTool.getIdByName("tv_content", "id", getContext()));
        TextView title = findViewById(OutilTool.getIdByName("title", "id", getContext()));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.copyBaseInfoByMultiClick(getContext());
            }
        });

        // The link offsets below count back from the end of this string, so its ending must stay
        // exactly 《用户协议》、《隐私政策》; changing that tail moves the links onto the wrong characters.
        // Only this final pair of titles becomes links, while the pair earlier in the sentence
        // stays plain text.
        String str = "欢迎使用我们的游戏,我们将依据《用户协议》《隐私政策》来帮您了解我们在收集、使用、存储和共享您个人信息的情况以及您享有的有关权利。请您点击下方链接查看并仔细阅读以了解相关信息。\n\n点击同意或注册、使用我们的游戏均视为您已仔细阅读并同意《用户协议》、《隐私政策》";
        SpannableStringBuilder span = new SpannableStringBuilder(str);
        // Covers length-13 up to length-7: the six characters of the final 《用户协议》, stopping before
        // the 、 that sits at index length-7.
        span.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getContext().getResources().getColor(ResourceUtil.getColorId(getContext(), "ry_primary_color")));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                // A new RequestManager and a new half-screen web dialog are created on each tap.
                new RyHalfScreenWebDialog(getContext(), Constant.getUserAgreementUrl(getContext()), new RequestManager(getContext())).show();
            }
        }, span.length() - 13, span.length() - 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Covers the last six characters, the closing 《隐私政策》, and opens the same guideline URL
        // that RyAgreementGuidelineDialog loads.
        span.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getContext().getResources().getColor(ResourceUtil.getColorId(getContext(), "ry_primary_color")));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                new RyHalfScreenWebDialog(getContext(), Constant.getGuidelineUrl(getContext()), new RequestManager(getContext())).show();
            }
        }, span.length() - 6, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what routes taps on the TextView to the ClickableSpan onClick
        // methods; without it the spans are drawn coloured but do not respond.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(span);

        Button agreeBtn = findViewById(ResourceUtil.getViewId(getContext(), "btn_agree"));
        Button disagreeBtn = findViewById(ResourceUtil.getViewId(getContext(), "btn_disagree"));

        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onAgree();
                dismiss();
            }
        });
        disagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onCancel();
                dismiss();
            }
        });
    }
}
