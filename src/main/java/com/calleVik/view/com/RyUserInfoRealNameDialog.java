/*
 * A real-name form: the user enters a name and an ID number, and submit sends them through
 * RequestManager.realNameSubmit once both are non-empty. A successful reply stores the returned
 * age in LoginInfomayi and in per-uid SharedPreferences, dismisses the form and, if
 * setNeedCallback asked for it, reports the age. Rejected or broken replies and network failures
 * are shown in a reused RyShowActionDialog. setNeedCallback must be called before the first show,
 * because onCreate reads realNameLimit to decide whether the close icon is visible. Both the icon
 * and, when realNameLimit is 0, the back key go through cancel(), which reports the failure
 * callback.
 */
package com.calleVik.view.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.peltetra.core.RequestCallBack;
import com.peltetra.core.RequestManager;
import com.peltetra.means.OutilTool;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.listener.RealNameSingleListener;
import com.peltetra.utils.LogUtil;

import org.json.JSONObject;

/**
 * 实名认证弹窗：填写姓名和身份证号提交服务器。认证成功后保存实名状态到 "game_time_data_"+uid，
 * 需要回调时以 type 回调 onCallback_sucees。realNameLimit 非 0 时必须认证（不能关闭），为 0 时可关闭（回调 onCallback_fail）。
 */
public class RyUserInfoRealNameDialog extends RYDialog {

    private final Context context;
    private final RequestManager requestManager;
    private final RealNameSingleListener listener;
    /**
     * False by default, so the listener is never called unless setNeedCallback turns this on. type
     * is passed back unchanged in both callbacks.
     */
    private boolean needCallback = false;
    private int type;
    /**
     * A value of 0 allows closing by the icon and by the back key. Any other value hides the icon
     * and leaves the back key to default handling, which does nothing on a non-cancelable dialog.
     */
    private int realNameLimit;
    private EditText etName, etIdNumber;
    /**
     * Created on the first message and then reused.
     */
    private RyShowActionDialog actionDialog;

    public RyUserInfoRealNameDialog(Context context, RequestManager requestManager, RealNameSingleListener listener) {
        super(context);
        this.context = context;
        this.requestManager = requestManager;
        this.listener = listener;
    }

    public void setNeedCallback(boolean needCallback, int type, int realNameLimit) {
        this.needCallback = needCallback;
        this.type = type;
        this.realNameLimit = realNameLimit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(View.inflate(context, OutilTool.getIdByName("ry_user_info_real_name_dialog", "layout", context), null));
        setCancelable(false);
        etName = findViewById(OutilTool.getIdByName("et_real_name", "id", context));
        etIdNumber = findViewById(OutilTool.getIdByName("et_id_number", "id", context));
        findViewById(OutilTool.getIdByName("btn_real_name_submit", "id", context)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        View ivClose = findViewById(OutilTool.getIdByName("iv_close", "id", context));
        // Read only here, so a later change to realNameLimit leaves the icon as it is. onKeyDown
        // reads it on every key press, so the back key does follow such a change.
        ivClose.setVisibility(realNameLimit != 0 ? View.GONE : View.VISIBLE);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so the failure callback fires.
                cancel();
            }
        });
    }

    private void submit() {
        // The inputs are trimmed, so whitespace alone counts as empty; no format check is made
        // here.
        String name = etName.getText().toString().trim();
        String idNumber = etIdNumber.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showMessage("请输入真实姓名");
            return;
        }
        if (TextUtils.isEmpty(idNumber)) {
            showMessage("请输入身份证号码");
            return;
        }
        requestManager.realNameSubmit(name, idNumber, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    // getBoolean throws when status is missing, and the catch below then shows
                    // 实名认证失败. Example: {"status":true,"info":{"age":20}} saves status 2 and
                    // remaining_time -1, dismisses the form and reports age 20.
                    if (json.getBoolean("status")) {
                        // On success info must be an object that holds age, while on failure info
                        // is read as a string message.
                        int age = json.getJSONObject("info").getInt("age");
                        // The status is saved before dismiss and before the callback, so the
                        // listener sees the stored values.
                        saveStatus(age);
                        dismiss();
                        if (needCallback) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("age", age);
                            listener.onCallback_sucees(type, bundle);
                        }
                    } else {
                        showMessage(json.getString("info"));
                    }
                } catch (Exception e) {
                    LogUtil.e("RyUserInfoRealNameDialog", "", e);
                    showMessage("实名认证失败");
                }
            }

            @Override
            public void onRequestError(String s) {
                showMessage("网络错误");
            }

            @Override
            public void onRequestTimeout(String s) {
                showMessage("网络超时");
            }
        }, true);
    }

    // 实名状态：成年 2（不受限），未成年 1
    private void saveStatus(int age) {
        LoginInfomayi.age = age;
        // The file name is built from the current uid; for example, uid 1001 gives
        // game_time_data_1001.
        SharedPreferences.Editor editor = context.getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid, Context.MODE_PRIVATE).edit();
        // An age of 18 stores 2 and an age of 17 stores 1.
        editor.putInt("age_certification", age >= 18 ? 2 : 1);
        if (age >= 18) {
            // -1 is written only for adults; for minors the stored remaining_time is left
            // unchanged.
            editor.putInt("remaining_time", -1);
        }
        editor.apply();
        LogUtil.d("实名认证成功，年龄：" + age);
    }

    private void showMessage(String msg) {
        if (actionDialog == null) {
            actionDialog = new RyShowActionDialog(context);
        }
        // A message that arrives while the notice is showing is dropped, and the earlier text
        // stays.
        if (!actionDialog.isShowing()) {
            // Showing before setting the text works either way, because setActionText buffers the
            // text or updates the view that exists.
            actionDialog.show();
            actionDialog.setActionText(msg);
            // The notice then ignores the back key and closes only through its confirm button.
            actionDialog.setCancelable(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handled here only when realNameLimit is 0: the form is cancelled and the event is
        // consumed. Otherwise default handling applies, which cannot close a non-cancelable
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && realNameLimit == 0) {
            cancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void cancel() {
        // The dialog closes first, and the failure callback then reports errorMessage. This also
        // happens when other code calls cancel().
        super.cancel();
        if (needCallback) {
            Bundle bundle = new Bundle();
            bundle.putString("errorMessage", "取消实名认证");
            listener.onCallback_fail(type, bundle);
        }
    }
}
