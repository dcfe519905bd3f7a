/*
 * Phone dialog that either logs in by SMS code or registers an account with phone, code and
 * password. The SMS button checks the phone and starts the 60-second countdown shared with
 * RyAccountLoginViewDialog. Submit picks SMS login when the password is empty and registration
 * otherwise, both through RyLoginPresenter. Both success callbacks end in onLoginSuccess, which
 * fills missing fields, saves the phone and optional password, removes the password and forwards
 * the Bundle. Navigation buttons dismiss this dialog and open the account login or register dialog
 * with the same listeners and request manager.
 */
package com.calleVik.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.peltetra.core.RequestManager;
import com.peltetra.means.OutilTool;
import com.peltetra.means.SPUtils;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.UserInfoBean;
import com.peltetra.msdk.api.listener.RealNameSingleListener;
import com.peltetra.msdk.api.listener.TgPlatFormListener;
import com.peltetra.utils.KeyboardUtils;
import com.peltetra.utils.ToastUtils;
import com.calleVik.view.com.RyShowActionDialog;
import com.calleVik.view.imview.RyLoginView;
import com.calleVik.view.presenter.RyLoginPresenter;

import java.util.List;

/**
 * 手机号注册 / 短信登录页：手机号 + 短信验证码（60 秒倒计时）。填了密码则用手机号注册账号，
 * 不填密码则验证码登录（新手机号由服务器直接注册）。
 */
public class RyRegisterPhoneViewDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter> implements RyLoginView {

    /**
     * Used for resource lookups and handed, with the listeners and request manager, to the dialogs
     * this one opens.
     */
    private final Context context;
    private final TgPlatFormListener loginListener;
    private final RequestManager rManager;
    private final RealNameSingleListener realNameListener;
    private RyShowActionDialog actionDialog;
    private EditText etPhone, etSmsCode, etPwd;
    private Button btnGetSmsCode;

    public RyRegisterPhoneViewDialog(Context context, int type, TgPlatFormListener loginListener, RequestManager rManager, RealNameSingleListener realNameListener) {
        super(context);
        this.context = context;
        // The caller's type is kept and passed to the register dialog on back; it chooses between
        // callback code 1 and 2.
        this.loginType = type;
        this.loginListener = loginListener;
        this.rManager = rManager;
        this.realNameListener = realNameListener;
    }

    @Override
    protected RyLoginPresenter createPresenter() {
        return new RyLoginPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", context));
        setContentView(View.inflate(context, OutilTool.getIdByName("ry_register_phone_view_dialog", "layout", context), null));
        etPhone = findViewById(id("et_phone"));
        etSmsCode = findViewById(id("et_sms_code"));
        etPwd = findViewById(id("et_pwd"));
        btnGetSmsCode = findViewById(id("btn_get_sms_code"));
        KeyboardUtils.setKeyboardOpen(etPhone);
        KeyboardUtils.setKeyboardOpen(etSmsCode);

        // 默认填入最近登录的手机号
        List<UserInfoBean> phoneList = SPUtils.getPhoneFromList(context);
        // Only the first saved phone entry is used; a null or empty list leaves the field blank.
        if (phoneList != null && phoneList.size() > 0) {
            etPhone.setText(phoneList.get(0).getPhone());
        }

        btnGetSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSmsCode();
            }
        });
        findViewById(id("tv_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        findViewById(id("tv_account_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The account login dialog sets its own loginType to 1, so this dialog's type is
                // not carried there.
                new RyAccountLoginViewDialog(context, loginListener, rManager, realNameListener).show();
            }
        });
        findViewById(id("iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                RyRegisterViewDialog registerDialog = new RyRegisterViewDialog(context, loginListener, rManager, realNameListener);
                registerDialog.loginType = loginType;
                registerDialog.show();
            }
        });
    }

    private int id(String name) {
        return OutilTool.getIdByName(name, "id", context);
    }

    /**
     * Returns the trimmed phone, or null after showing a message when the phone is empty or not 11
     * characters long. For example, a 10-character entry returns null.
     */
    private String checkPhone() {
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showAction("请输入手机号");
            return null;
        }
        if (phone.length() != 11) {
            showAction("输入手机号码有误");
            return null;
        }
        return phone;
    }

    private void getSmsCode() {
        String phone = checkPhone();
        if (phone != null) {
            RyAccountLoginViewDialog.startCountDown(btnGetSmsCode);
            // The countdown starts before the request, and the code is requested for
            // "phone_register" whether it ends up used for SMS login or registration.
            presenter.getSmsCode("phone_register", rManager, phone, context);
        }
    }

    private void submit() {
        String phone = checkPhone();
        if (phone == null) {
            return;
        }
        String smsCode = etSmsCode.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        // A missing code is reported first, then an empty password chooses SMS login, and only a
        // non-empty password is length-checked. For example, code "1234" with password "abc" gets
        // the length message, with "abcdef" it registers, and with no password it logs in.
        if (TextUtils.isEmpty(smsCode)) {
            showAction("请输入验证码");
        } else if (TextUtils.isEmpty(pwd)) {
            presenter.loginAccount(context, rManager, phone, "", 2, smsCode, "", loginListener);
        } else if (pwd.length() < 6 || pwd.length() > 16) {
            showAction("密码长度为 6 到 16 位之间");
        } else {
            // handset_num：手机收到的短信验证码，服务器核对后注册
            presenter.registerAccount(context, rManager, loginListener, phone, pwd, smsCode);
        }
    }

    private void showAction(String msg) {
        // Reused across messages; while one is showing, a new message is dropped.
        if (actionDialog == null) actionDialog = new RyShowActionDialog(context);
        if (!actionDialog.isShowing()) {
            actionDialog.show();
            actionDialog.setActionText(msg);
            actionDialog.setCancelable(false);
        }
    }

    private void onLoginSuccess(Bundle bundle) {
        // Phone and password are read from the fields as they stand now, not from the request.
        String phone = etPhone.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        // If the server Bundle has no "phone", the entered phone is used as both phone and
        // account.
        if (!bundle.containsKey("phone")) {
            bundle.putString("phone", phone);
            bundle.putString("account", phone);
        }
        // The phone and password pair is saved to the account list only when a password was
        // entered; the phone and token are saved every time.
        if (!TextUtils.isEmpty(pwd)) {
            SPUtils.putUserToList(context, phone, pwd, false);
        }
        SPUtils.putPhoneToList(context, phone, bundle.getString("token"));
        // Removing the password keeps it out of the Bundle given to realNameListener; loginType 1
        // reports code 1 and any other value reports 2.
        bundle.remove("password");
        realNameListener.onCallback_sucees(loginType == 1 ? 1 : 2, bundle);
        dismiss();
    }

    @Override
    public void registOnsuccess(TgPlatFormListener listener, Bundle bundle) {
        onLoginSuccess(bundle);
    }

    @Override
    public void loginOnsuccess(TgPlatFormListener listener, Bundle bundle) {
        onLoginSuccess(bundle);
    }

    @Override
    public void setOnfailture(int code, String msg) {
        // Only the sent-code notice and the two failure codes are handled, and other codes are
        // ignored. A failure also resets the shared token to "" and age to -1.
        if (code == RyLoginPresenter.SEND_CODE_SECCUSS) {
            ToastUtils.showToast(context, msg);
        } else if (code == RyLoginPresenter.register_fail || code == RyLoginPresenter.login_fail) {
            showAction(msg);
            LoginInfomayi.zhognshangToken = "";
            LoginInfomayi.age = -1;
        }
    }

    @Override
    public void setAutoAccount(TgPlatFormListener listener, Bundle bundle, String account, String password) {
    }

    @Override
    public void findTempAccountSuccess(Bundle bundle) {
    }
}
