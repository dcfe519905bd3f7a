/*
 * Builds a debug dialog whose buttons copy diagnostic text to the clipboard, enable an interface
 * debug view, show the log in a detail dialog, or save a combined report to a file. onCreate calls
 * initView, which inflates the layout and wires every button. Each copy button passes its own
 * caption and a text source to clipMessage, so the caption becomes both the heading of the copied
 * text and part of the toast. saveDebugInfo writes the larger debugInfo report through FileUtils.
 * show pins the window's system UI flags to one value each time the dialog is shown.
 */
package com.calleVik.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.soldano.common.Constant;
import com.soldano.common.DebugUtils;
import com.soldano.common.FileUtils;
import com.soldano.common.GameInfo;
import com.soldano.common.MultiConfigHelper;
import com.peltetra.means.OutilTool;
import com.peltetra.means.ResourceUtil;
import com.peltetra.means.SPUtils;
import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.utils.ToastUtils;
import com.calleVik.view.com.RYDialog;

/***
 *  RyDebugDialog.java==DEBUG弹窗
 */

public class RyDebugDialog extends RYDialog {

    public RyDebugDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs after super.onCreate because it configures the window and sets the content
        // view, which needs the base dialog set up first.
        initView();
    }


    private void initView() {
        // The theme and the no-title feature are applied before setContentView, since Android
        // rejects requestWindowFeature once content has been added.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", getContext().getPackageName(), getContext()));
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(View.inflate(getContext(), ResourceUtil.getLayoutId(getContext(), "ry_debug_dialog"), null));
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Just opening this dialog stores "flavor_debug" as true through SPUtils, and nothing in
        // this class sets it back.
        SPUtils.put(getContext(), "flavor_debug", true);

        TextView tvVersion  = findViewById(ResourceUtil.getViewId(getContext(), "tvVersion"));
        // The label reads the game version, then "--", then the hotfix_version property from the
        // multi config file, falling back to "0" when that property is absent; for example,
        // version 1.2.0 with no hotfix entry shows "1.2.0--0".
        tvVersion.setText(GameInfo.getInstance().getVersion() + "--" + MultiConfigHelper.getMultiFile(getContext()).getProperty("hotfix_version", "0"));

        Button btnBaseInfo = findViewById(ResourceUtil.getViewId(getContext(), "btnBaseInfo"));
        btnBaseInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button caption is reused as the heading of the copied text, so renaming the
                // caption in the layout changes what lands on the clipboard.
                clipMessage(btnBaseInfo.getText(), baseInfo());
            }
        });

        Button btnChannelMsg = findViewById(ResourceUtil.getViewId(getContext(), "btnChannelMsg"));
        btnChannelMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the static channelPartStrings field from BaseZHwanCore exactly as it
                // stands when the button is tapped.
                clipMessage(btnChannelMsg.getText(), BaseZHwanCore.channelPartStrings);
            }
        });

        Button btnStatisticsInfo = findViewById(ResourceUtil.getViewId(getContext(), "btnStatisticsInfo"));
        btnStatisticsInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clipMessage(btnStatisticsInfo.getText(), DebugUtils.getStatisticsInfo());
            }
        });

        Button btnPayUrl = findViewById(ResourceUtil.getViewId(getContext(), "btnPayUrl"));
        btnPayUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clipMessage(btnPayUrl.getText(), Constant.payUrl);
            }
        });

        Button btnOpenDebugView = findViewById(ResourceUtil.getViewId(getContext(), "btnOpenDebugView"));
        btnOpenDebugView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other buttons, this one copies nothing; it calls a static toggle on
                // BaseZHwanCore and then confirms with a toast.
                BaseZHwanCore.setTestViewVisible();
                ToastUtils.showToast(getContext(), "已开启接口Debug弹窗");
            }
        });

        Button btnRzsInfo = findViewById(ResourceUtil.getViewId(getContext(), "btnRzsInfo"));
        btnRzsInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clipMessage(btnRzsInfo.getText(), DebugUtils.getRZSinfoContent(getContext()));
            }
        });

        Button btnRzsMultil = findViewById(ResourceUtil.getViewId(getContext(), "btnRzsMultil"));
        btnRzsMultil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clipMessage(btnRzsMultil.getText(), DebugUtils.getRZSmultilContent(getContext()));
            }
        });

        Button btnSave = findViewById(ResourceUtil.getViewId(getContext(), "btnSave"));
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving writes the full debugInfo report, not only the base section.
                saveDebugInfo();
            }
        });

        Button btnShowLog = findViewById(ResourceUtil.getViewId(getContext(), "btnShowLog"));
        btnShowLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The log is shown in a separate RyDebugDetailDialog under a fixed title instead
                // of being copied to the clipboard.
                showDetailDialog("日志", DebugUtils.getLogString());
            }
        });

    }

    /**
     * Copies the text to the clipboard as "title:\nmsg" and shows a toast naming the title. A null
     * msg is joined by string concatenation and therefore appears as "null".
     */
    private void clipMessage(CharSequence title, CharSequence msg) {
        // getSystemService can return null, which is why the copy below is guarded.
        ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        //创建一个新的文本clip对象
        ClipData clip = ClipData.newPlainText("text", title + ":\n" + msg);
        //把clip对象放在剪贴板中
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
        ToastUtils.showToast(getContext(), title + "已复制到粘贴板");
    }

    /**
     * Repeats baseInfo's five opening sections word for word, then appends the pay URL,
     * statistics, RZS info, RZS multil and the log. Each section is separated by a blank line and
     * a header line, so a change to baseInfo's headers has to be copied here by hand.
     */
    private String debugInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("version -- " + GameInfo.getInstance().getVersion() + "--" + MultiConfigHelper.getMultiFile(getContext()).getProperty("hotfix_version", "0"));
        sb.append("\n\n游戏包体信息:\n" + GameInfo.getInstance().toString());
        sb.append("\n\n用户中心:\n" + Constant.getUserCenterUrl(getContext()));
        sb.append("\n\n用户协议:\n" + Constant.getUserAgreementUrl(getContext()));
        sb.append("\n\n隐私协议:\n" + Constant.getGuidelineUrl(getContext())
                + "\n" + Constant.getPrivacyPolicyUrl(getContext()));
        sb.append("\n\n支付链接:\n" + Constant.payUrl);
        sb.append("\n\n统计上报信息:\n" + DebugUtils.getStatisticsInfo());
        sb.append("\n\nRZSinfo:\n" + DebugUtils.getRZSinfoContent(getContext()));
        sb.append("\n\nRZSMultil:\n" + DebugUtils.getRZSmultilContent(getContext()));
        sb.append("\n\nLog日志:\n" + DebugUtils.getLogString());
        return sb.toString();
    }

    /**
     * This is the subset copied by btnBaseInfo: version, game package info, and the user centre,
     * agreement and privacy URLs.
     */
    private String baseInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("version -- " + GameInfo.getInstance().getVersion() + "--" + MultiConfigHelper.getMultiFile(getContext()).getProperty("hotfix_version", "0"));
        sb.append("\n\n游戏包体信息:\n" + GameInfo.getInstance().toString());
        sb.append("\n\n用户中心:\n" + Constant.getUserCenterUrl(getContext()));
        sb.append("\n\n用户协议:\n" + Constant.getUserAgreementUrl(getContext()));
        sb.append("\n\n隐私协议:\n" + Constant.getGuidelineUrl(getContext())
                + "\n" + Constant.getPrivacyPolicyUrl(getContext()));
        return sb.toString();
    }

    /**
     * Each call creates and shows a new detail dialog; earlier ones are not reused.
     */
    private void showDetailDialog(CharSequence title, CharSequence msg) {
        RyDebugDetailDialog detailDialog = new RyDebugDetailDialog(getContext(), title, msg);
        detailDialog.show();
    }

    /**
     * FileUtils.writeFile reports success as a boolean, and that result alone decides which toast
     * the user sees.
     */
    private void saveDebugInfo() {
        boolean success = FileUtils.writeFile(getContext(), debugInfo());
        if (success) {
            ToastUtils.showToast(getContext(), "保存成功");
        } else {
            ToastUtils.showToast(getContext(), "保存失败");
        }
    }

    @Override
    public void show() {
        super.show();
        // The window is read only after super.show(), once the dialog has been displayed.
        final Window window = getWindow();
        // 隐藏状态栏与导航栏的全屏沉浸标志
        window.getDecorView().setSystemUiVisibility(5646);
        // Whenever the system UI visibility changes, the listener reapplies the same flag value
        // set above, so the dialog returns to that state after the user reveals the bars.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int arg) {
                window.getDecorView().setSystemUiVisibility(5646);
            }
        });
    }

}
