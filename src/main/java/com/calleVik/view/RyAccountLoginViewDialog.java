/*
 * Account-and-password login dialog, with a second panel in the same layout for resetting the
 * password by phone, SMS code and new password. Input is checked locally and then passed to
 * RyLoginPresenter, which reports back through the RyLoginView methods. Success goes to
 * onLoginSuccess, which saves credentials, strips the password and forwards the Bundle to
 * realNameListener. setOnfailture handles both error codes and the sent-code and password-changed
 * notices. The two panels toggle by visibility, the back key leaves the reset panel first, and the
 * constructor arguments are handed on when switching dialogs.
 */
package com.calleVik.view;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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
 * 账号密码登录页（注册页的"账号登录"），带找回密码（手机号 + 短信验证码 + 新密码）。
 */
public class RyAccountLoginViewDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter> implements RyLoginView {

    /**
     * Kept apart from getContext() and used for every resource lookup and for building the sibling
     * dialogs.
     */
    private final Context context;
    private final TgPlatFormListener loginListener;
    private final RequestManager rManager;
    private final RealNameSingleListener realNameListener;
    /**
     * Created on first use and reused for every later message.
     */
    private RyShowActionDialog actionDialog;

    private LinearLayout llLogin, llFindPwd;
    private EditText etAccount, etPassword, etFindPhone, etFindCode, etFindNewPwd;
    private Button btnFindGetCode;

    public RyAccountLoginViewDialog(Context context, TgPlatFormListener loginListener, RequestManager rManager, RealNameSingleListener realNameListener) {
        super(context);
        this.context = context;
        this.loginListener = loginListener;
        this.rManager = rManager;
        this.realNameListener = realNameListener;
        // Always 1 here, so a successful login reports code 1 to realNameListener. The register
        // and phone dialogs opened from here receive this value.
        this.loginType = 1;
    }

    @Override
    protected RyLoginPresenter createPresenter() {
        return new RyLoginPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style, layout and view ids are all resolved by name through OutilTool at run time, not
        // through generated R fields.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", context));
        setContentView(View.inflate(context, OutilTool.getIdByName("ry_account_login_view_dialog", "layout", context), null));
        llLogin = findViewById(id("ll_login"));
        llFindPwd = findViewById(id("ll_find_pwd"));
        etAccount = findViewById(id("et_account"));
        etPassword = findViewById(id("et_password"));
        etFindPhone = findViewById(id("et_find_phone"));
        etFindCode = findViewById(id("et_find_code"));
        etFindNewPwd = findViewById(id("et_find_new_pwd"));
        btnFindGetCode = findViewById(id("btn_find_get_code"));
        KeyboardUtils.setKeyboardOpen(etAccount);
        KeyboardUtils.setKeyboardOpen(etPassword);

        // 默认填入最近登录的账号
        List<UserInfoBean> accountList = SPUtils.getUserToList(context);
        // Only the first saved entry is used, for both account and password. A null or empty list
        // leaves both fields blank.
        if (accountList != null && accountList.size() > 0) {
            etAccount.setText(accountList.get(0).getAccount());
            etPassword.setText(accountList.get(0).getUpwd());
        }

        findViewById(id("tv_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountLogin();
            }
        });
        findViewById(id("tv_forget_pwd")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFindPwd(true);
            }
        });
        findViewById(id("tv_find_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFindPwd(false);
            }
        });
        btnFindGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFindPwdCode();
            }
        });
        findViewById(id("tv_find_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findPwd();
            }
        });
        findViewById(id("tv_register")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss comes before the next dialog is shown, so only one login dialog is up at
                // a time.
                dismiss();
                RyRegisterViewDialog registerDialog = new RyRegisterViewDialog(context, loginListener, rManager, realNameListener);
                registerDialog.loginType = loginType;
                registerDialog.show();
            }
        });
        findViewById(id("tv_phone_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                new RyRegisterPhoneViewDialog(context, loginType, loginListener, rManager, realNameListener).show();
            }
        });
    }

    private int id(String name) {
        return OutilTool.getIdByName(name, "id", context);
    }

    /**
     * The panels are exclusive: one is VISIBLE and the other GONE.
     */
    private void showFindPwd(boolean show) {
        llLogin.setVisibility(show ? View.GONE : View.VISIBLE);
        llFindPwd.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Checks run in order and stop at the first failure: empty account, empty password, account
     * length, then password length, each bound being 6 to 16 characters after trimming. For
     * example, a 5-character account with a filled password gets the account-length message and no
     * request is sent.
     */
    private void accountLogin() {
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showAction("请输入账号");
        } else if (TextUtils.isEmpty(password)) {
            showAction("请输入密码");
        } else if (account.length() < 6 || account.length() > 16) {
            showAction("账号需在 6 位到 16 位之间！");
        } else if (password.length() < 6 || password.length() > 16) {
            showAction("密码长度为 6 到 16 位之间");
        } else {
            // Type 1 with empty extra strings is the account login. The phone dialog calls the
            // same method with type 2 and its SMS code in the first of these slots.
            presenter.loginAccount(context, rManager, account, password, 1, "", "", loginListener);
        }
    }

    /**
     * Only an 11-character trimmed number passes. The countdown starts before the request is sent
     * and runs its full 60 seconds whatever the request's outcome.
     */
    private void getFindPwdCode() {
        String phone = etFindPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showAction("请输入手机号");
            return;
        }
        if (phone.length() != 11) {
            showAction("输入手机号码有误");
            return;
        }
        startCountDown(btnFindGetCode);
        presenter.getSmsCode("find_pwd", rManager, phone, context);
    }

    /**
     * Validation order is phone present, phone 11 characters, code present, then a new password of
     * 6 to 16 characters. The request is sent only when all of them pass.
     */
    private void findPwd() {
        String phone = etFindPhone.getText().toString().trim();
        String code = etFindCode.getText().toString().trim();
        String pwd = etFindNewPwd.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showAction("请输入手机号");
        } else if (phone.length() != 11) {
            showAction("输入手机号码有误");
        } else if (TextUtils.isEmpty(code)) {
            showAction("请输入验证码");
        } else if (pwd.length() < 6 || pwd.length() > 16) {
            showAction("密码长度为 6 到 16 位之间");
        } else {
            presenter.findPWD(context, rManager, loginListener, phone, pwd, code);
        }
    }

    /**
     * 60 秒倒计时，期间按钮不可点
     */
    static void startCountDown(final Button button) {
        // Ticks about once a second for 60000 ms, and the label shows whole seconds left; for
        // example, 59400 ms left shows 59. The button is disabled on each tick and enabled again
        // in onFinish. The method is static so RyRegisterPhoneViewDialog shares it.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setEnabled(false);
                button.setText("重新获取(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);
                button.setText("重新获取");
            }
        }.start();
    }

    private void showAction(String msg) {
        // While a message is showing, a new message is not shown and its text is dropped.
        // setCancelable(false) stops the back key from cancelling it.
        if (actionDialog == null) actionDialog = new RyShowActionDialog(context);
        if (!actionDialog.isShowing()) {
            actionDialog.show();
            actionDialog.setActionText(msg);
            actionDialog.setCancelable(false);
        }
    }

    private void onLoginSuccess(Bundle bundle) {
        // A missing or empty password selects the phone list, saving phone and token. Otherwise,
        // account and password are saved to the account list.
        String password = bundle.getString("password");
        if (TextUtils.isEmpty(password)) {
            SPUtils.putPhoneToList(context, bundle.getString("phone"), bundle.getString("token"));
        } else {
            SPUtils.putUserToList(context, bundle.getString("account"), password, false);
        }
        // The password is removed only after saving, so the Bundle passed to realNameListener no
        // longer carries it.
        bundle.remove("password");
        // With loginType 1 the listener gets code 1; any other value, for example 3, gets 2.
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
        // The presenter reports some successes through this method too: a sent SMS code only shows
        // a toast.
        if (code == RyLoginPresenter.SEND_CODE_SECCUSS) {
            ToastUtils.showToast(context, msg);
        } else if (code == RyLoginPresenter.CHANGE_PWD_SECCUSS) {
            // 密码已重置：回到登录页并填入手机号
            ToastUtils.showToast(context, msg);
            // After a reset, the phone number becomes the account and the password field is
            // cleared for the new password.
            etAccount.setText(etFindPhone.getText().toString().trim());
            etPassword.setText("");
            showFindPwd(false);
        } else if (code == RyLoginPresenter.register_fail || code == RyLoginPresenter.login_fail) {
            showAction(msg);
            // On a register or login failure, the message is shown and the shared token and age in
            // LoginInfomayi are reset to "" and -1. Any other code is ignored.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the reset panel returns to the login panel and consumes the key. The null check
        // covers a key press before onCreate has bound the views.
        if (keyCode == KeyEvent.KEYCODE_BACK && llFindPwd != null && llFindPwd.getVisibility() == View.VISIBLE) {
            showFindPwd(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
