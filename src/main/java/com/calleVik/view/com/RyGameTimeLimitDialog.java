/*
 * Shows a non-cancelable notice about the player's game-time limit for one uid, then either runs
 * ZSwanCore's zhuxiao or opens a real-name certification page in a RyHalfScreenWebDialog. onCreate
 * inflates the layout. initView then picks the message text from per-uid SharedPreferences and the
 * remaining minutes. After that, initEvent builds the certification URL from GameInfo and login
 * values and wires the confirm button. When no minutes remain, a 10-second Timer takes the same
 * action on its own. Pressing the button cancels that timer first, so only one of the two paths
 * acts.
 */
package com.calleVik.view.com;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldano.common.GameInfo;
import com.peltetra.core.RequestManager;
import com.peltetra.means.OutilInfo;
import com.peltetra.means.OutilString;
import com.peltetra.means.OutilTool;
import com.peltetra.msdk.ZSwanCore;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RyGameTimeLimitDialog extends RyComDialog {
    private Context mContext;
    private View rootView;
    private RequestManager mRequestManager;
    /**
     * When true, both the timer task and the button call zhuxiao instead of opening the
     * certification page.
     */
    private boolean mShouldLogout;

    /**
     * Zero means no time is left. It selects the stored unauthorized message and schedules the
     * automatic action. A positive value is shown in the text and switches the button label.
     */
    private int mRemainingMinutes = 0;
    private String mUid;

    /**
     * Created lazily and shared by the timer task and the button, so this dialog opens at most one
     * web dialog instance.
     */
    private RyHalfScreenWebDialog mRyHalfScreenWebDialog;
    private RyAntiAddictionSystemDialog mRyAntiAddictionSystemDialog;

    private TextView tvLimitContent;
    private Button btnLimitConfirm;

    /**
     * Remaining time is given here and mShouldLogout is false, so both paths open the
     * certification page instead of logging out.
     */
    public RyGameTimeLimitDialog(Context context, RequestManager requestManager, int remainingMinutes, String uid) {
        super(context);
        mContext = context;
        mRequestManager = requestManager;
        this.mShouldLogout = false;
        this.mRemainingMinutes = remainingMinutes;
        this.mUid = uid;
    }

    /**
     * Remaining minutes are forced to 0, so the 10-second timer is always scheduled and
     * shouldLogout alone decides the action.
     */
    public RyGameTimeLimitDialog(Context context, RequestManager requestManager, boolean shouldLogout, String uid) {
        super(context);
        mContext = context;
        mRequestManager = requestManager;
        this.mShouldLogout = shouldLogout;
        this.mUid = uid;
        this.mRemainingMinutes = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog",
                "style", mContext.getPackageName(), mContext));
        rootView = View.inflate(mContext, OutilTool.getIdByName(
                "ry_landport_game_time_limit_dialog", "layout", mContext.getPackageName(), mContext), null);
        setContentView(rootView);
        // The back key cannot close this dialog, so it ends only through the confirm button or the
        // timer task.
        setCancelable(false);
        initView();
        initEvent();
    }

    private void initView() {
        tvLimitContent = rootView.findViewById(
                OutilTool.getIdByName("tv_limit_content", "id", mContext.getPackageName(), mContext));

        btnLimitConfirm = rootView.findViewById(
                OutilTool.getIdByName("btn_limit_confirm", "id", mContext.getPackageName(), mContext));

        // The preferences file name includes the uid, so each account keeps its own messages and
        // certification value.
        SharedPreferences sp_time_data = mContext.getSharedPreferences("game_time_data_" + mUid, Context.MODE_PRIVATE);
        // When the key is missing the default 2 matches neither branch, and the text from the
        // layout stays unchanged.
        int age_certification = sp_time_data.getInt("age_certification", 2);
        if (age_certification == 1) {
            String message = sp_time_data.getString("game_time_limit_alert_message", "游戏时长已超过限制，请合理安排时间。");
            tvLimitContent.setText(message);
            LogUtil.d("未成年游戏时长限制提示：" + message);
        } else if (age_certification == 0) {
            String message;
            // Example: with 0 minutes the stored unauthorized message (or its fallback) is shown;
            // with 15 the built text ends with "15 分钟" and the button reads "前往认证".
            if (mRemainingMinutes == 0) {
                message = sp_time_data.getString("game_time_limit_unauthorized_message", "未实名认证前游戏时长将受到控制，请尽快补全实名信息。");
            } else {
                message = "按照国家新闻出版局实行的网络游戏账号实名注册制度，" +
                        "邀请您进行实名认证，实名认证后将不再受游戏时长限制！" +
                        "\n\n" +
                        "温馨提示：今日剩余游戏时间还有 " + mRemainingMinutes + " 分钟。";
                btnLimitConfirm.setText("前往认证");
            }
            tvLimitContent.setText(message);
            LogUtil.d("未认证游戏时长限制提示：" + message);
        }
    }

    private void initEvent() {
        // Built once and captured by both the timer task and the click listener, so both open the
        // same page with the token held at this moment.
        String url = OutilString.REAL_NAME_CERTIFICATION_H5 +
                "?uid=" + mUid +
                "&token=" + LoginInfomayi.zhognshangToken +
                "&gid=" + GameInfo.getInstance().getGameId() +
                "&pkid=" + GameInfo.getInstance().getPkId() +
                "&pid=" + GameInfo.getInstance().getPlatform() +
                "&appid=" + GameInfo.getInstance().getAppId() +
                "&cid=" + GameInfo.getInstance().getChannel() +
                "&pcid=" + GameInfo.getInstance().getPcId() +
                "&sdkver=" + GameInfo.getInstance().getVersion() +
                "&did=" + OutilInfo.getZsAndroidId() +
                "&server=" + GameInfo.getInstance().getServer() +
                "&roleid=" + GameInfo.getInstance().getRoleId() +
                "&messageApi=" + OutilString.MESSAGE_API +
                "&osid=" + GameInfo.getInstance().getOsid() +
                "&isFirstPage=1";

        /**
         * 剩余时长为0时，限制弹出后10s自动执行操作
         * 点击确认按钮会切断这个倒计时
         */
        Timer timer = new Timer();
        // Timer runs this on its own background thread, so the zhuxiao call and dialog creation
        // are posted to the top activity's UI thread; cancelling inside run ends the timer after
        // its single run.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                dismiss();
                if (mShouldLogout) {
                    Activity activity = OutilTool.getTopActivityInstance();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ZSwanCore.getInstance().zhuxiao(mContext);
                        }
                    });
                } else {
                    Activity activity = OutilTool.getTopActivityInstance();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mRyHalfScreenWebDialog == null) {
                                // Passes cancelable false because this task only runs when no
                                // minutes remain, so the page's close icon then runs zhuxiao.
                                mRyHalfScreenWebDialog = new RyHalfScreenWebDialog(mContext, url, mRequestManager, false);
                            }
                            if (!mRyHalfScreenWebDialog.isShowing()) {
                                mRyHalfScreenWebDialog.show();
                            }
                        }
                    });
                }
            }
        };
        // Only the zero-minute case gets the automatic action, 10000 ms (10 seconds) after
        // initEvent runs.
        if (mRemainingMinutes == 0) {
            timer.schedule(task, 10000);
        }

        btnLimitConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 点击后切断这个倒计时
                 */
                timer.cancel();

                dismiss();
                if (mShouldLogout) {
                    // Click listeners already run on the UI thread, so no runOnUiThread hop is
                    // needed here as it is in the timer task.
                    ZSwanCore.getInstance().zhuxiao(mContext);
                } else {
                    if (mRyHalfScreenWebDialog == null) {
                        //剩余时长为0时不可取消，点击x关闭页面后会注销
                        mRyHalfScreenWebDialog = new RyHalfScreenWebDialog(mContext, url, mRequestManager, mRemainingMinutes != 0);
                    }
                    if (!mRyHalfScreenWebDialog.isShowing()) {
                        mRyHalfScreenWebDialog.show();
                    }
                }
            }
        });
    }

}
