/*
 * Shows a login and registration dialog with two tabs: a phone tab that uses an SMS code and an
 * account tab that uses a password. It checks the typed input and then passes it to
 * RyLoginPresenter. initView looks up every widget by resource name. initViewListener wires the
 * clicks and prefills both tabs from lists saved through SPUtils. show() rebuilds the saved-phone
 * and saved-account drop-down windows each time the dialog appears. The presenter answers through
 * the RyLoginView callbacks, and on success the credentials are saved, the password is removed
 * from the bundle, and the bundle goes to realNameSingleListener with a code of 1 or 2 taken from
 * loginType.
 */
package com.calleVik.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.AliAuthLoginUtil;
import com.soldano.common.GameInfo;
import com.soldano.common.MultiConfigHelper;
import com.peltetra.core.RequestManager;
import com.peltetra.means.OutilString;
import com.peltetra.means.OutilTool;
import com.peltetra.means.SPUtils;
import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.msdk.api.ConversionMonitor;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.UserInfoBean;
import com.peltetra.msdk.api.listener.RealNameSingleListener;
import com.peltetra.msdk.api.listener.TgPlatFormListener;
import com.peltetra.msdk.api.sdk.ZsPlatform;
import com.peltetra.utils.KeyboardUtils;
import com.peltetra.utils.LogUtil;
import com.calleVik.view.com.RyAccountWindow;
import com.calleVik.view.com.RyHalfScreenWebDialog;
import com.calleVik.view.com.RyPhoneWindow;
import com.calleVik.view.com.RyShowActionDialog;
import com.calleVik.view.imview.RyLoginView;
import com.calleVik.view.presenter.RyLoginPresenter;

import java.security.SecureRandom;
import java.sql.Date;
import java.util.List;
import java.util.Random;

/**
 * The dialog is its own RyLoginView, so the presenter it builds in createPresenter calls back into
 * setOnfailture, registOnsuccess and loginOnsuccess on this instance.
 */
public class RyConversionLoginDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter> implements RyLoginView{

    /**
     * This is the context passed to the constructor. Every resource id, style, layout and drawable
     * is resolved by name against this context's package.
     */
    private Context context;

    private Button tabPhoneLogin;
    private Button tabAccountLogin;
    private LinearLayout llInputPhoneLogin;
    private LinearLayout llInputAccountLogin;
    private EditText etPhone;
    private EditText etSmsCode;
    private EditText etAccount;
    private EditText etPassword;
    private TextView tvSwitchLoginType;
    private Button btnGetSmsCode;
    private Button btnPhoneLogin;
    private Button btnAccountLogin;
    private TextView tvSwitchAccountLoginType;
    private ImageView ivSelectPhone;
    private ImageView ivSelectAccount;
    private LinearLayout llPhoneEdit;
    private LinearLayout llAccountEdit;
    private ImageView ivShowPwdCleartext;
    private ImageView ivCustomerService;
    private ImageView ivContractCheckBox;
    private TextView tvContract;
    private CountDownTimer countDownTimer;
    /**
     * Set to true on each countdown tick and back to false when the 60-second SMS countdown
     * finishes.
     */
    private boolean isTimerCounting = false;

    /**
     * Saved accounts from SPUtils, read in initViewListener and read again in show(). Entry 0 is
     * the one used to prefill the account and password fields.
     */
    private List<UserInfoBean> accountList;
    /**
     * Saved phone numbers from SPUtils, reloaded in show(). Entry 0 prefills the phone field.
     */
    private List<UserInfoBean> phoneList;
    private RyPhoneWindow phonePopWindow;
    private RyAccountWindow accountPopWindow;
    private RyShowActionDialog actionDialog;

    private TgPlatFormListener loginListener;
    private RequestManager rManager;
    /**
     * Tracks whether the password field shows plain text. Each tab or mode switch resets it to
     * false so the password starts masked.
     */
    private boolean showPwdCleartext = false;
    /**
     * True while the password field holds a saved password rather than a typed one. The first
     * focus on the account field clears that password and drops the flag.
     */
    private boolean isPwdAutoFillIn = false;

    /**
     * Fully transparent, so an unselected tab shows no background colour.
     */
    final int TAB_UNSELECTED_COLOR = Color.parseColor("#00000000");
    final int TAB_SELECTED_COLOR = Color.parseColor("#EFD499");
    /**
     * These are the two modes of the account tab, kept in accountLoginType. accountSubmit sends a
     * login request in ACCOUNT_LOGIN and a registration request in ACCOUNT_REGISTER.
     */
    final int ACCOUNT_LOGIN = 111;
    final int ACCOUNT_REGISTER = 112;
    /**
     * Starts in register mode. initViewListener switches it to login mode when at least one saved
     * account exists.
     */
    int accountLoginType = ACCOUNT_REGISTER;
    private ZsPlatform zsPlatform;
    private RealNameSingleListener realNameSingleListener;
    /**
     * Copies the static flag once, when the instance is built. Toggling the checkbox changes only
     * this copy, and both submit paths refuse to continue while it is false.
     */
    boolean isContractChecked = BaseZHwanCore.isContractChecked;
    private boolean allowPhoneAuthLogin;

    /**
     * Only stores the collaborators. No view is touched until onCreate runs, so the widget fields
     * stay null until then.
     */
    public RyConversionLoginDialog(Context context, TgPlatFormListener loginListener,RequestManager rManager,int loginType,ZsPlatform zsPlatform
            , boolean allowPhoneAuthLogin,RealNameSingleListener realNameSingleListener){
        super(context);
        this.context = context;
        this.loginListener = loginListener;
        this.rManager = rManager;
        this.realNameSingleListener = realNameSingleListener;
        this.zsPlatform = zsPlatform;
        this.allowPhoneAuthLogin = allowPhoneAuthLogin;
        this.loginType = loginType;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is applied to the dialog's context before the layout is inflated, so the
        // inflated views use that theme.
        int style = OutilTool.getIdByName("ry_style_dialog", "style", context.getPackageName(), context);
        getContext().setTheme(style);
        // The layout is found by name at runtime. A missing resource in the host package shows up
        // here, not at build time.
        int layout = OutilTool.getIdByName("ry_landport_login2_conversion_dialog", "layout", context.getPackageName(), context);
        View view = View.inflate(context, layout, null);
        setContentView(view);
        // initView must run before initViewListener, because the listener setup uses every widget
        // field it assigns.
        initView();
        initViewListener();
    }

    @Override
    protected RyLoginPresenter createPresenter() {
        // The presenter is given this dialog as its view, and the same instance is kept in the
        // inherited field that the submit methods call.
        presenter = new RyLoginPresenter(this);
        return presenter;
    }


    /**
     * Handles only the login_fail and register_fail codes, and both get the same treatment. Any
     * other code is ignored.
     */
    @Override
    public void setOnfailture(int code, String msg) {
        if (RyLoginPresenter.login_fail == code) {
            if (actionDialog == null) {
                actionDialog = new RyShowActionDialog(context);
            }
            // If an alert is already on screen, the new message is not shown, but the static token
            // and age below are still reset.
            if (!actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText(msg);
                actionDialog.setCancelable(false);
            }
            // Clears the stored session values after a failed attempt: the token becomes empty and
            // age becomes -1.
            LoginInfomayi.zhognshangToken = "";
            LoginInfomayi.age = -1;

        } else if (RyLoginPresenter.register_fail == code) {
            if (actionDialog == null) {
                actionDialog = new RyShowActionDialog(context);
            }
            if (!actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText(msg);
                actionDialog.setCancelable(false);
            }
            LoginInfomayi.zhognshangToken = "";
            LoginInfomayi.age = -1;

        }
    }

    @Override
    public void findTempAccountSuccess(Bundle bundle) {

    }

    /**
     * Runs after a successful registration. An empty password means the phone path was used,
     * because phoneLogin sends "", so the phone number and token are saved. Otherwise the account
     * and password are saved.
     */
    @Override
    public void registOnsuccess(TgPlatFormListener listener, Bundle bundle) {
        LogUtil.e("zss", "注册成功");
        String upwd = bundle.getString("password");
        if (TextUtils.isEmpty(upwd)){
            SPUtils.putPhoneToList(context,bundle.getString("phone"),bundle.getString("token"));
        }else {
            SPUtils.putUserToList(context,bundle.getString("account"), bundle.getString("password"),false);
        }
        // The password is removed only after it has been saved locally, so the bundle passed on to
        // the listener no longer carries it.
        bundle.remove("password");
        // A loginType of 1 is reported as 1. Every other value, for example 0 or 2, is reported as
        // 2.
        if (loginType == 1){
            realNameSingleListener.onCallback_sucees(1,bundle);
        }else {
            realNameSingleListener.onCallback_sucees(2,bundle);
        }
        // Closes the dialog only after the listener has been called.
        dismiss();
    }

    /**
     * Handles a successful login exactly as registOnsuccess handles a registration: it saves the
     * credentials, removes the password and reports through realNameSingleListener.
     */
    @Override
    public void loginOnsuccess(TgPlatFormListener loginListener, Bundle bundle) {
        LogUtil.e("zss", "登录成功");
        LogUtil.d("登录成功");
        String upwd = bundle.getString("password");
        if (TextUtils.isEmpty(upwd)){
            SPUtils.putPhoneToList(context,bundle.getString("phone"),bundle.getString("token"));
        }else {
            SPUtils.putUserToList(context,bundle.getString("account"), bundle.getString("password"),false);
        }
        bundle.remove("password");
        if (loginType == 1){
            realNameSingleListener.onCallback_sucees(1,bundle);
        }else {
            realNameSingleListener.onCallback_sucees(2,bundle);
        }
        dismiss();
    }

    @Override
    public void setAutoAccount(TgPlatFormListener loginListener, Bundle bundle, String account, String password) {

    }

    /**
     * Binds each widget through OutilTool.getIdByName instead of R constants, so these view id
     * names must exist in the inflated layout.
     */
    private void initView(){
        tabPhoneLogin = findViewById(OutilTool.getIdByName("tab_phone_login", "id", context.getPackageName(), context));
        tabAccountLogin = findViewById(OutilTool.getIdByName("tab_account_login", "id", context.getPackageName(), context));
        llInputPhoneLogin = findViewById(OutilTool.getIdByName("ll_input_phone_login", "id", context.getPackageName(), context));
        llInputAccountLogin = findViewById(OutilTool.getIdByName("ll_input_account_login", "id", context.getPackageName(), context));
        etPhone = findViewById(OutilTool.getIdByName("et_phone", "id", context.getPackageName(), context));
        etSmsCode = findViewById(OutilTool.getIdByName("et_sms_code", "id", context.getPackageName(), context));
        etAccount = findViewById(OutilTool.getIdByName("et_account", "id", context.getPackageName(), context));
        etPassword = findViewById(OutilTool.getIdByName("et_password", "id", context.getPackageName(), context));
        tvSwitchLoginType = findViewById(OutilTool.getIdByName("tv_switch_login_type", "id", context.getPackageName(), context));
        btnGetSmsCode = findViewById(OutilTool.getIdByName("btn_get_sms_code", "id", context.getPackageName(), context));
        btnPhoneLogin = findViewById(OutilTool.getIdByName("btn_phone_login", "id", context.getPackageName(), context));
        btnAccountLogin = findViewById(OutilTool.getIdByName("btn_account_login", "id", context.getPackageName(), context));
        tvSwitchAccountLoginType = findViewById(OutilTool.getIdByName("tv_switch_account_login_type", "id", context.getPackageName(), context));
        ivSelectPhone = findViewById(OutilTool.getIdByName("iv_select_phone", "id", context.getPackageName(), context));
        ivSelectAccount = findViewById(OutilTool.getIdByName("iv_select_account", "id", context.getPackageName(), context));
        llPhoneEdit = findViewById(OutilTool.getIdByName("ll_phone_edit", "id", context.getPackageName(), context));
        llAccountEdit = findViewById(OutilTool.getIdByName("ll_account_edit", "id", context.getPackageName(), context));
        ivShowPwdCleartext = findViewById(OutilTool.getIdByName("iv_show_pwd_cleartext", "id", context.getPackageName(), context));
        ivCustomerService = findViewById(OutilTool.getIdByName("iv_customer_service", "id", context.getPackageName(), context));
        ivContractCheckBox = findViewById(OutilTool.getIdByName("iv_contract_check_box", "id", context.getPackageName(), context));
        tvContract = findViewById(OutilTool.getIdByName("tv_contract", "id", context.getPackageName(), context));

        // Applied to all four input fields, the phone, SMS code, account and password fields.
        KeyboardUtils.setKeyboardOpen(etPhone);
        KeyboardUtils.setKeyboardOpen(etSmsCode);
        KeyboardUtils.setKeyboardOpen(etAccount);
        KeyboardUtils.setKeyboardOpen(etPassword);
    }


    void initViewListener(){
        // Records event 1002 once, when the listeners are wired up, before any tab is pressed.
        ConversionMonitor.INSTANCE.recordEvent(getContext(), "", 1002);

        tabPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabPhoneLogin.setBackgroundColor(TAB_SELECTED_COLOR);
                tabAccountLogin.setBackgroundColor(TAB_UNSELECTED_COLOR);
                // Selecting the phone tab makes the account tab clickable again. The account tab's
                // own handler turns that off.
                tabAccountLogin.setClickable(true);
                llInputPhoneLogin.setVisibility(View.VISIBLE);
                llInputAccountLogin.setVisibility(View.GONE);
                ConversionMonitor.INSTANCE.recordEvent(getContext(), "", 1005);
            }
        });

        // Loaded here so the account tab handler and the initial prefill below can read it. show()
        // later replaces it with a fresh list.
        accountList = SPUtils.getUserToList(context);

        tabAccountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabPhoneLogin.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabAccountLogin.setBackgroundColor(TAB_SELECTED_COLOR);
                // The account tab stops accepting clicks while it is selected. A second tap would
                // otherwise refill the fields and reset the mode.
                tabAccountLogin.setClickable(false);
                llInputPhoneLogin.setVisibility(View.GONE);
                llInputAccountLogin.setVisibility(View.VISIBLE);

                // With saved accounts, the tab fills in the first one and forces login mode. With
                // none, it clears both fields but still switches to login mode.
                if (accountList != null && accountList.size() > 0){
                    UserInfoBean userInfoBean = accountList.get(0);
                    etAccount.setText(userInfoBean.getAccount());
                    etPassword.setText(userInfoBean.getUpwd());
                    isPwdAutoFillIn = true;
                    LogUtil.e("zss",userInfoBean.toString());
                }else {
                    etAccount.setText("");
                    etPassword.setText("");
                    isPwdAutoFillIn = false;
                }
                accountLoginType = ACCOUNT_LOGIN;
                tvSwitchAccountLoginType.setText("账号注册 ▶");
                btnAccountLogin.setText("登录");
                ivSelectAccount.setVisibility(View.VISIBLE);
                // Returns the password field to the masked state and the closed-eye icon, whatever
                // it was before.
                showPwdCleartext = false;
                etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                ivShowPwdCleartext.setImageResource(OutilTool.getIdByName("ry_ry_ic_eye_colse", "drawable", context.getPackageName(), context));
                ConversionMonitor.INSTANCE.recordEvent(getContext(), "", 1004);

            }
        });

        // When phoneAuth login is not allowed, the link is hidden, but its click handler below is
        // still attached.
        if (!allowPhoneAuthLogin){
            tvSwitchLoginType.setVisibility(View.GONE);
        }

        tvSwitchLoginType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this dialog first and then hands the same listener, request manager,
                // loginType and platform to AliAuthLoginUtil.
                dismiss();
                AliAuthLoginUtil.INSTANCE.doAliAuthLogin(context, loginListener, rManager, loginType, zsPlatform, true);
            }
        });

        etAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This fires only once per autofill. For example, tapping into a prefilled account
                // field clears the saved password, so a changed account name is never sent with
                // another account's password.
                if (isPwdAutoFillIn && hasFocus){
                    isPwdAutoFillIn = false;
                    etPassword.setText("");
                }
            }
        });

        btnGetSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSmsCode();
            }
        });

        btnPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneLogin();
            }
        });

        // Sets the starting state. With a saved account, the account and password are filled in
        // and the mode is login. Otherwise, a random 15-character account and a 6-character
        // password are generated in register mode. Both lengths pass the 6 to 16 check in
        // accountSubmit.
        if (accountList != null && accountList.size() > 0){
            UserInfoBean userInfoBean = accountList.get(0);
            etAccount.setText(userInfoBean.getAccount());
            etPassword.setText(userInfoBean.getUpwd());
            isPwdAutoFillIn = true;
            accountLoginType = ACCOUNT_LOGIN;
            tvSwitchAccountLoginType.setText("账号注册 ▶");
            btnAccountLogin.setText("登录");
            ivSelectAccount.setVisibility(View.VISIBLE);
        }else {
            etAccount.setText(randomAlphanumeric(15));
            etPassword.setText(randomAlphanumeric(6));
            accountLoginType = ACCOUNT_REGISTER;
            tvSwitchAccountLoginType.setText("◀ 账号登录");
            btnAccountLogin.setText("注册");
            ivSelectAccount.setVisibility(View.INVISIBLE);
        }

        tvSwitchAccountLoginType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the two modes and records event 1003 for register and 1004 for
                // login. Both branches then clear the fields and mask the password.
                if(accountLoginType == ACCOUNT_LOGIN){
                    accountLoginType = ACCOUNT_REGISTER;
                    tvSwitchAccountLoginType.setText("◀ 账号登录");
                    btnAccountLogin.setText("注册");
                    ivSelectAccount.setVisibility(View.INVISIBLE);
                    ConversionMonitor.INSTANCE.recordEvent(getContext(), "", 1003);
                }else if(accountLoginType == ACCOUNT_REGISTER){
                    accountLoginType = ACCOUNT_LOGIN;
                    tvSwitchAccountLoginType.setText("账号注册 ▶");
                    btnAccountLogin.setText("登录");
                    ivSelectAccount.setVisibility(View.VISIBLE);
                    ConversionMonitor.INSTANCE.recordEvent(getContext(), "", 1004);
                }
                etAccount.setText("");
                etPassword.setText("");
                showPwdCleartext = false;
                etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                ivShowPwdCleartext.setImageResource(OutilTool.getIdByName("ry_ry_ic_eye_colse", "drawable", context.getPackageName(), context));
            }
        });

        phoneList = SPUtils.getPhoneFromList(context);

        // The first saved phone number is used as the default. isPwdAutoFillIn is cleared in both
        // branches, which also cancels any account autofill flag set above.
        if (phoneList != null && phoneList.size() > 0){
            UserInfoBean userInfoBean = phoneList.get(0);
            etPhone.setText(userInfoBean.getPhone());
            isPwdAutoFillIn = false;
            LogUtil.e("zss",userInfoBean.toString());
        }else {
            etPhone.setText("");
            isPwdAutoFillIn = false;
        }

        ivSelectPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the drop-down only if saved phones exist. phonePopWindow is created in
                // show(), which runs before the user can tap this icon.
                if (phoneList != null && phoneList.size() > 0){
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard so it does not cover the drop-down.
                    imm.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
                    phonePopWindow.clickOutSideClose(true);
                    phonePopWindow.setWidth(llPhoneEdit.getWidth());
                    // The -30 vertical offset pulls the window up so it overlaps the bottom edge
                    // of the phone input row. The width is matched to that row.
                    phonePopWindow.showAsDropDown(llPhoneEdit, 0, -30);
                }
            }
        });

        ivSelectAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same drop-down behaviour as the phone selector, using the saved
                // accounts and accountPopWindow.
                if (accountList != null && accountList.size() > 0){
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etAccount.getWindowToken(), 0);
                    accountPopWindow.clickOutSideClose(true);
                    accountPopWindow.setWidth(llAccountEdit.getWidth());
                    accountPopWindow.showAsDropDown(llAccountEdit, 0, -30);
                }
            }
        });

        btnAccountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountSubmit();
            }
        });

        ivShowPwdCleartext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPwdShowingState();
            }
        });

        ivCustomerService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the customer-service page address by appending game, package, platform,
                // app, channel, SDK version and OS identifiers from GameInfo as query parameters.
                // The values are appended as they are.
                String url = OutilString.MANUAL_SERVICE_H5
                        + "?gid=" + GameInfo.getInstance().getGameId()
                        + "&pkid=" + GameInfo.getInstance().getPkId()
                        + "&pid=" + GameInfo.getInstance().getPlatform()
                        + "&appid=" + GameInfo.getInstance().getAppId()
                        + "&cid=" + GameInfo.getInstance().getChannel()
                        + "&pcid=" + GameInfo.getInstance().getPcId()
                        + "&sdkver=" + GameInfo.getInstance().getVersion()
                        + "&messageApi=" + OutilString.MESSAGE_API
                        + "&osid=" + GameInfo.getInstance().getOsid();
                RyHalfScreenWebDialog ryHalfScreenWebDialog = new RyHalfScreenWebDialog(context, url, rManager);
                ryHalfScreenWebDialog.show();
            }
        });

        // The checkbox icon starts from the copied flag. After that, each tap inverts the flag and
        // redraws the icon.
        setContractCheckBox(isContractChecked);
        ivContractCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetContractCheckBox();
            }
        });

        // The span offsets count characters in this sentence. Offsets 14 to 18 cover the four
        // characters inside the first pair of title brackets, and 21 to 25 cover the four inside
        // the second pair, so the brackets themselves are not clickable.
        SpannableStringBuilder ssb = new SpannableStringBuilder("点击登录/注册代表您已同意《用户协议》和《隐私政策》。");
        ssb.setSpan(userAgreementSpan, 14, 18, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(privacyPolicySpan, 21, 25, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans, so
        // the two titles would not respond.
        tvContract.setMovementMethod(LinkMovementMethod.getInstance());
        tvContract.setText(ssb);
    }

    /**
     * Opens the user agreement address in whatever app handles ACTION_VIEW for it. This starts
     * from the dialog's context.
     */
    ClickableSpan userAgreementSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            Uri uri = Uri.parse(OutilString.getUserAgreement());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);
        }
    };

    /**
     * Opens the privacy policy address with ACTION_VIEW, in the same way as the user agreement
     * span.
     */
    ClickableSpan privacyPolicySpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            Uri uri = Uri.parse(OutilString.getPrivacyPolicy());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);
        }
    };

    /**
     * Inverts the flag and then sets the icon and input type to match. Callers that want the
     * password masked set the flag to true first, so this toggle leaves it false.
     */
    private void switchPwdShowingState() {
        showPwdCleartext = !showPwdCleartext;
        ivShowPwdCleartext.setImageResource(OutilTool.getIdByName(showPwdCleartext?"ry_ry_ic_eye_open":"ry_ry_ic_eye_colse", "drawable", context.getPackageName(), context));
        if (showPwdCleartext) {
            // The visible-password variation shows plain text.
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Checks, in this order, that the phone number is not empty and that it has exactly 11
     * characters. Only the length is checked, not whether every character is a digit. Then it
     * starts the countdown and asks the presenter to send a code.
     */
    private void getSmsCode(){
        String phone = etPhone.getText().toString().trim();

        if (actionDialog == null){
            actionDialog = new RyShowActionDialog(context);
        }

        // Each check shows its alert and returns only while no alert is already visible.
        if (TextUtils.isEmpty(phone) && actionDialog != null && !actionDialog.isShowing()){
            actionDialog.show();
            actionDialog.setActionText("请输入手机号");
            actionDialog.setCancelable(false);
            return;
        }

        if (phone.length() != 11 && actionDialog != null && !actionDialog.isShowing()){
            actionDialog.show();
            actionDialog.setActionText("输入手机号码有误");
            actionDialog.setCancelable(false);
            return;
        }

        // Runs for 60,000 ms with a tick every 1,000 ms. The button is disabled and shows the
        // whole seconds left; for example, 42,500 ms gives 42. When the timer finishes, the button
        // is enabled again.
        countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                //去除点击事件
                btnGetSmsCode.setClickable(false);
                btnGetSmsCode.setEnabled(false);
                isTimerCounting = true;

                btnGetSmsCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");

            }
            @Override
            public void onFinish() {
                btnGetSmsCode.setEnabled(true);
                btnGetSmsCode.setClickable(true);
                btnGetSmsCode.setText("重新获取");
                isTimerCounting = false;

            }
        }.start();

        // The request uses the "phone_login" purpose and is sent right after the countdown starts,
        // so the button is already locked when the request goes out.
        presenter.getSmsCode("phone_login", rManager, phone, context);

    }

    /**
     * Checks, in order, that the phone number is not empty, that the SMS code is not empty, that
     * the number has 11 characters, and that the agreement is accepted. Then it logs in with type
     * 2.
     */
    private void phoneLogin(){

        if (actionDialog == null){
            actionDialog = new RyShowActionDialog(context);
        }

        String phone = etPhone.getText().toString().trim();
        String smsCode = etSmsCode.getText().toString().trim();

        if (TextUtils.isEmpty(phone) && actionDialog != null && !actionDialog.isShowing()){
            actionDialog.show();
            actionDialog.setActionText("请输入手机号");
            actionDialog.setCancelable(false);
            return;
        }

        if (TextUtils.isEmpty(smsCode) && actionDialog != null && !actionDialog.isShowing()){
            actionDialog.show();
            actionDialog.setActionText("请输入验证码");
            actionDialog.setCancelable(false);
            return;
        }

        if (phone.length() != 11 && actionDialog != null && !actionDialog.isShowing()){
            actionDialog.show();
            actionDialog.setActionText("输入手机号码有误");
            actionDialog.setCancelable(false);
            // A phone number of the wrong length is also cleared from the field.
            etPhone.setText("");
            return;
        }

        // The agreement check comes after the input checks, so an empty field is reported before a
        // missing agreement.
        if (!isContractChecked){
            if (actionDialog != null && !actionDialog.isShowing()){
                actionDialog.show();
                actionDialog.setActionText("请阅读并同意用户协议");
                actionDialog.setCancelable(false);
            }
            return;
        }

        // For type 2 the phone number is passed in the account slot, the password is "", and the
        // SMS code is passed. That empty password is what later makes the success callbacks save
        // the phone number.
        presenter.loginAccount(context, rManager, phone, "", 2, smsCode, "", loginListener);

    }


    /**
     * Checks, in order, that the account and password are not empty, that each has 6 to 16
     * characters, and that the agreement is accepted. It then logs in or registers depending on
     * accountLoginType.
     */
    private void accountSubmit(){

        if (actionDialog == null){
            actionDialog = new RyShowActionDialog(context);
        }

        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        if (TextUtils.isEmpty(account) && actionDialog != null && !actionDialog.isShowing()){
            actionDialog.show();
            actionDialog.setActionText("请输入账号");
            actionDialog.setCancelable(false);
            return;
        }

        if (TextUtils.isEmpty(password) && actionDialog != null && !actionDialog.isShowing()){
            actionDialog.show();
            actionDialog.setActionText("请输入密码");
            actionDialog.setCancelable(false);
            return;
        }

        // Lengths are counted after trim. For example, "abc12" with 5 characters is rejected, and
        // "abc123" with 6 is accepted.
        if((account.length() < 6 || account.length() > 16) && actionDialog != null && !actionDialog.isShowing()){
            actionDialog.show();
            actionDialog.setActionText("账号需在 6 位到 16 位之间！");
            actionDialog.setCancelable(false);
            return;
        }

        if((password.length() < 6 || password.length() > 16) && actionDialog != null && !actionDialog.isShowing()){
            actionDialog.show();
            actionDialog.setActionText("密码长度为 6 到 16 位之间");
            actionDialog.setCancelable(false);
            return;
        }

        if (!isContractChecked){
            if (actionDialog != null && !actionDialog.isShowing()){
                actionDialog.show();
                actionDialog.setActionText("请阅读并同意用户协议");
                actionDialog.setCancelable(false);
            }
            return;
        }

        // A login in account mode uses type 1 with the password and no SMS code.
        if(accountLoginType == ACCOUNT_LOGIN){
            presenter.loginAccount(context, rManager, account, password, 1, "", "", loginListener);
        }else if(accountLoginType == ACCOUNT_REGISTER){
            // In register mode, an account of exactly 11 digits, such as 12345678901, is refused
            // and cleared. An account of 10 or 12 digits is allowed.
            if (account.length() == 11 && account.matches("[0-9]+")){
                if(actionDialog != null && !actionDialog.isShowing()){
                    actionDialog.show();
                    actionDialog.setActionText("账号不能为纯数字");
                    actionDialog.setCancelable(false);
                    etAccount.setText("");
                    return;
                }
            }
            presenter.registerAccount(context, rManager, loginListener, account, password, false);
            // After the registration request is sent, the current time in milliseconds and the
            // result of OutilTool.getMemory are stored on GameInfo.
            Date date=new Date(System.currentTimeMillis());
            GameInfo.getInstance().setLogintime1(date.getTime());
            GameInfo.getInstance().setLoginmemory1(OutilTool.getMemory(context));
        }

    }


    /**
     * super.show() runs onCreate on the first show, so the views exist before the drop-downs are
     * built here. Both lists are read again from SPUtils every time the dialog is shown.
     */
    @Override
    public void show() {
        super.show();
        phoneList = SPUtils.getPhoneFromList(context);
        phonePopWindow = new RyPhoneWindow(context, phoneList);
        phonePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The isFullscreen property defaults to "0" when it is missing. In that case,
                // closing the drop-down reapplies the immersive, hide-navigation and fullscreen
                // flags to the dialog window.
                if ("0".equals(MultiConfigHelper.getMultiFile(context).getProperty("isFullscreen", "0"))){
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }
        });
        phonePopWindow.setOnPopListener(new RyPhoneWindow.OnPopListener() {
            @Override
            public void onSuccess(String phone, String token, boolean checkedPassword) {
                LogUtil.e("Zss", "onSuccess");
                // Picking a saved phone only fills the phone field. The token and checkedPassword
                // values are not used here.
                etPhone.setText(phone);
            }

            @Override
            public void onFailure() {
                LogUtil.e("zss", "onFailure");
                // If the drop-down reports a failure, the phone field is cleared.
                etPhone.setText("");
            }
        });

        accountList = SPUtils.getUserToList(context);
        accountPopWindow = new RyAccountWindow(context,accountList);
        accountPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if ("0".equals(MultiConfigHelper.getMultiFile(context).getProperty("isFullscreen", "0"))){
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }
        });
        accountPopWindow.setOnChageListListener(new RyAccountWindow.onPopListener() {
            @Override
            public void onSucess(String account, String password, boolean istemp) {
                // Picking a saved account fills in both fields and marks the password as
                // autofilled. showPwdCleartext is set to true first so that switchPwdShowingState
                // flips it to false and masks the password.
                etAccount.setText(account);
                etPassword.setText(password);
                isPwdAutoFillIn = true;
                showPwdCleartext = true;
                switchPwdShowingState();
            }

            @Override
            public void onFailed() {
                // If the account drop-down reports a failure, both fields are cleared and the
                // autofill flag is dropped.
                etAccount.setText("");
                etPassword.setText("");
                isPwdAutoFillIn = false;
            }
        });
    }

    private void resetContractCheckBox() {
        // The assignment inside the call inverts isContractChecked first and then passes the new
        // value on to redraw the icon.
        setContractCheckBox(isContractChecked = !isContractChecked);
    }

    private void setContractCheckBox(boolean isChecked) {
        // The drawable is looked up with the three-argument getIdByName overload, choosing between
        // the checked and unchecked icon names.
        ivContractCheckBox.setImageResource(OutilTool.getIdByName(isChecked ? "ry_ic_checked" : "ry_ic_unchecked", "drawable", context));
    }


    /**
     * Builds a string of count characters. For each position it first picks a class, each with a
     * one-in-three chance: uppercase letter, lowercase letter or digit. A count of 0 returns an
     * empty string.
     */
    private String randomAlphanumeric(int count){
        // 用来随机生成字母或数字
        Random ran = new SecureRandom();
        int i = 0;
        StringBuilder buffer = new StringBuilder();
        for (int j = 0; j< count; j++) {
            i = ran.nextInt(3);
            switch (i) {
                case 0:
                    // Adding 65 to a value from 0 to 25 gives the letters 'A' to 'Z'. The
                    // lowercase case adds 97 to give 'a' to 'z'.
                    buffer.append((char) (ran.nextInt(26) + 65));
                    break;
                case 1:
                    buffer.append((char) (ran.nextInt(26) + 97));
                    break;
                case 2:
                    // The int from 0 to 9 is appended as its single decimal digit, not as a char
                    // code.
                    buffer.append(ran.nextInt(10));
                    break;
            }
        }

        return buffer.toString();

    }
}
