/*
 * Runs the account registration dialog of a game login flow. On each show it fills the fields with
 * a generated account and password when no user info is stored, and it checks the input on submit
 * before handing registration to RyLoginPresenter. The presenter reports back through
 * registOnsuccess or setOnfailture. Buttons switch to phone registration, account login or
 * QQ/WeChat third-party login, and a multi-channel config property decides which of these entries
 * are visible. After a generated account registers, the dialog fetches contact numbers, draws a QR
 * code and the credentials into a layout, and saves a capture of it to the album. On first app
 * use, a 30-second timer registers the prefilled account unless the static BaseZHwanCore.isOnClick
 * flag, which every handler here sets, shows the user did something.
 */
package com.calleVik.view;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldano.common.GameInfo;
import com.soldano.common.MultiConfigHelper;
import com.peltetra.core.RequestCallBack;
import com.peltetra.core.RequestManager;
import com.peltetra.means.OutilString;
import com.peltetra.means.OutilTool;
import com.peltetra.means.SPUtils;
import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.listener.RealNameSingleListener;
import com.peltetra.msdk.api.listener.TgPlatFormListener;
import com.peltetra.msdk.api.listener.ZSResultListener;
import com.peltetra.utils.BitmapUtil;
import com.peltetra.utils.KeyboardUtils;
import com.peltetra.utils.LogUtil;
import com.peltetra.utils.QRCodeUtil.QRCodeUtil;
import com.calleVik.view.com.RyLoginWelcomeDialog;
import com.calleVik.view.com.RyShowActionDialog;
import com.calleVik.view.imview.RyLoginView;
import com.calleVik.view.presenter.RyLoginPresenter;

import java.sql.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the RyLoginView callbacks, only registOnsuccess and setOnfailture do anything here. The
 * login, temp-account and auto-account callbacks are empty.
 */
public class RyRegisterViewDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter>
        implements RyLoginView {

    /**
     * Dismissed at the start of registOnsuccess when it is set.
     */
    private RyLoginWelcomeDialog sdkDialog;
    /**
     * Created lazily by the back key. The buttons use loginVIew instead, so the back key and the
     * buttons can each show a different login dialog instance.
     */
    private RyAccountLoginViewDialog loginViewDialog;
    private RyAccountLoginViewDialog loginVIew;
    private RyRegisterPhoneViewDialog registerPhoneView;
    private RyRegisterAgreementViewDialog registerAgreementView;
    private Context context;

    private ImageView ivLogo, ivChecked, ivClose, ivBack;
    private EditText etAccount, etPwd;
    private TextView tvRandomAccount, tvSubmit, tvProtocol, tvAccount, tvPWD, tvQQ, tvWX, tvQQGroup;
    private RelativeLayout ryPhone, ryAccount, ryPhoneMin, ryAccountMin;
    private RelativeLayout rlQQLoginBtn;    // QQ登陆
    private RelativeLayout rlWXLoginBtn;    //微信登陆
    /**
     * Public flag that is set back to true whenever the agreement dialog is dismissed.
     */
    public boolean tg_is_show = true;
    /**
     * Starts checked. ivChecked toggles it, accepting in the agreement dialog forces it to true,
     * and register refuses to continue while it is false.
     */
    private boolean isCheckedProtocol = true;    // 用户协议 默认勾选
    /**
     * True while the fields hold generated credentials. It is passed to the presenter, and it
     * decides whether registOnsuccess takes the account name from the response and builds the
     * credentials image.
     */
    private boolean isSystemAccount = true;    // 用于区分是用户还是系统账号
    /**
     * Records that the generated password was already cleared once, so the password focus handler
     * does not wipe it again.
     */
    private boolean isChangePwd = false;    // 是否改变密码
    private RelativeLayout rl, rlTitle;
    private LinearLayout llRegister;
    private ImageView ivQr;
    /**
     * Capture of the rl layout taken in setSHInfo. saveImg writes the same bitmap, and it stays
     * null until setSHInfo has run.
     */
    private Bitmap bitmap = null;

    /**
     * Filled by initAccount with generated values, by register with the trimmed input, and by
     * registOnsuccess with the account returned by the server.
     */
    private String account;
    private String pwd;
    private RequestManager rManager;
    private TgPlatFormListener loginListener;
    private RealNameSingleListener realNameListener;

    private RyShowActionDialog tgShowActionDialog;

    /**
     * Fallback contact values. setSHInfo replaces each one only when the server sends a non-empty
     * number for it.
     */
    private String qq = "10000001";
    private String qqGroup = "10000002";
    private String wxPublic = "example_official";

    /***防止重复点击 */
    private long mLastClickTime = 0;
    /**
     * Submit clicks must be more than 2000 ms apart. For example, a click at 10000 is accepted,
     * one at 11500 (1500 ms later) shows the "too frequent" message, and one at 12001 is accepted.
     */
    private final long TIME_INTERVAL = 2000L;    //  重复点击时间间隔
    private CountDownTimer countDownTimer;
    private View rootView;

    @Override
    protected RyLoginPresenter createPresenter() {
        // Stores the presenter in the base-class field as well as returning it, so userRegister
        // can call it directly.
        presenter = new RyLoginPresenter(this);
        return presenter;
    }

    public RyRegisterViewDialog(Context context,
                                TgPlatFormListener listener,
                                RequestManager requestManager,
                                final RealNameSingleListener realNameSingleListener) {
        super(context);
        this.context = context;
        loginListener = listener;
        rManager = requestManager;
        realNameListener = realNameSingleListener;

        // On first use of the app, the stored "isFristRyUser" preference is cleared to false. The
        // log line then reads it back with true as the default.
        if (BaseZHwanCore.isFirstUserApp) {
            SPUtils.put(context, "isFristRyUser", false);
        }
        LogUtil.d("RyRegisterViewDialog：RyRegisterViewDialog()" + (boolean) SPUtils.get(context, "isFristRyUser", true));

    }


    private void setSHInfo() {
        // Uses a new RequestManager rather than the rManager passed in. Errors and timeouts are
        // ignored, so in those cases nothing is filled in or saved.
        RequestManager requestManager = new RequestManager(context);
        requestManager.getRegisterPictureInfo(GameInfo.getInstance().getGameId(), new RequestCallBack() {
            @Override
            public void onRequestError(String result) {
            }

            @Override
            public void onRequestTimeout(String result) {
            }

            @Override
            public void onRequestSuccess(String result) {
                // Expects a boolean status and an info.data array. Each item's sort value picks
                // the field: 1 for service QQ, 3 for the WeChat account, 5 for the QQ group. Any
                // other sort value is skipped.
                try {
                    JSONObject object = new JSONObject(result);    //结构
                    boolean status = object.optBoolean("status");
                    if (status) {
                        JSONArray array = object.optJSONObject("info").optJSONArray("data");    //数组
                        for (int i = 0; i < array.length(); i++) {
                            int id = array.optJSONObject(i).optInt("sort");
                            String num = array.optJSONObject(i).optString("number");
                            switch (id) {
                                case 1:    // 客服QQ
                                    // An empty number keeps the current default rather than
                                    // blanking it.
                                    if (num != null && !num.equals("")) {
                                        qq = num;
                                        LogUtil.d("客服QQ：" + qq);
                                    }
                                    break;
                                case 3:    //官方微信号
                                    if (num != null && !num.equals("")) {
                                        wxPublic = num;
                                        LogUtil.d("官方微信公众号：" + wxPublic);
                                    }
                                    break;
                                case 5:    // 官方QQ群
                                    // This text is written again after the loop from qqGroup, so
                                    // an empty number ends up showing the default group.
                                    tvQQGroup.setText("官方玩家QQ群：" + num);
                                    if (num != null && !num.equals("")) {
                                        qqGroup = num;
                                        LogUtil.d("官方玩家QQ群：" + qqGroup);
                                    }
                                    break;
                            }
                        }
                    }

                    // 账号页面二维码
                    ivQr.setImageBitmap(QRCodeUtil.createQRCodeBitmap(
                            OutilString.ApiGetPage +
                                    "?gid=" + GameInfo.getInstance().getGameId() + "&pkid=" + GameInfo.getInstance().getPkId(),
                            400));

                    // 账号、密码、qq、qq群、wx
                    tvAccount.setText(account);
                    // All texts are set before the layout is captured, so the saved image contains
                    // the QR code, the account, the password and the contacts.
                    tvPWD.setText(pwd);
                    tvQQ.setText("客服QQ：" + qq);
                    tvQQGroup.setText("官方玩家QQ群：" + qqGroup);

                    // 微信公众号显示
                    if (MultiConfigHelper.getMultiFile(context).getProperty("registerType", "2").equals("2")) {
                        tvWX.setText("官方微信公众号：“" + wxPublic + "”每日更新游戏咨询，开服时间表，还有更多微信礼包回复即送！快来领取吧");
                    } else {
                        tvWX.setText("");
                    }

                    // 保存二维码
                    bitmap = BitmapUtil.getBitmap(rl);
                    // On API 23 and later without WRITE_EXTERNAL_STORAGE, saving is handed to the
                    // listener as code 999. It receives a DCIM/Camera path named ry_<account>.png
                    // and this dialog, whose saveImg writes the captured bitmap as <account>.png.
                    int permissionCheck = ContextCompat.checkSelfPermission(context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        Bundle b = new Bundle();
                        String path = Environment.getExternalStorageDirectory() + "/DCIM/Camera/ry_" + account + ".png";
                        b.putString("path", path);
                        realNameListener.onCallbackThirdLogin(999, b, RyRegisterViewDialog.this);
                    } else {
                        // Below API 23, or when the permission is already granted, the capture is
                        // saved to the album straight away.
                        BitmapUtil.saveImageToAlbum(context, account + ".png", bitmap);
                        LogUtil.d("保存账号截图……");
                    }

                } catch (JSONException e) {
                    // A parse failure only prints the stack trace. Fields set before the failure
                    // keep their new values.
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme, layout and every view id are looked up by name at runtime through
        // OutilTool.getIdByName, not through generated R constants.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", context));
        rootView = View.inflate(context, OutilTool.getIdByName("ry_landport_register_dialog", "layout", context), null);
        setContentView(rootView);
        // Must run after setContentView, because findViewById only finds views once the content
        // view is set.
        initView();
        LogUtil.d("RyRegisterViewDialog：onCreate()");
    }

    private void initView() {
        ivLogo = findViewById(OutilTool.getIdByName("iv_logo", "id", context));
        ivChecked = findViewById(OutilTool.getIdByName("iv_checked", "id", context));
        ivClose = findViewById(OutilTool.getIdByName("iv_close", "id", context));
        ivBack = findViewById(OutilTool.getIdByName("iv_back", "id", context));
        etAccount = findViewById(OutilTool.getIdByName("et_account", "id", context));
        etPwd = findViewById(OutilTool.getIdByName("et_pwd", "id", context));
        ryPhone = findViewById(OutilTool.getIdByName("rl_login_phone", "id", context));
        ryAccount = findViewById(OutilTool.getIdByName("rl_login_account", "id", context));
        tvRandomAccount = findViewById(OutilTool.getIdByName("tv_generate_random_account", "id", context));
        // The random-account entry stays invisible, and its click handler does nothing.
        tvRandomAccount.setVisibility(View.INVISIBLE);    // 不显示随机账号

        ryPhoneMin = findViewById(OutilTool.getIdByName("rl_login_phone_min", "id", context));
        ryAccountMin = findViewById(OutilTool.getIdByName("rl_login", "id", context));

        tvSubmit = findViewById(OutilTool.getIdByName("tv_submit", "id", context));
        tvProtocol = findViewById(OutilTool.getIdByName("tv_protocol", "id", context));

        rlQQLoginBtn = findViewById(OutilTool.getIdByName("rl_login_qq", "id", context));
        rlWXLoginBtn = findViewById(OutilTool.getIdByName("rl_login_wx", "id", context));

        rl = findViewById(OutilTool.getIdByName("rl", "id", context));
        rlTitle = findViewById(OutilTool.getIdByName("rl_title", "id", context));
        llRegister = findViewById(OutilTool.getIdByName("ll_register", "id", context));
        ivQr = findViewById(OutilTool.getIdByName("iv_sacn_qr", "id", context));
        tvAccount = findViewById(OutilTool.getIdByName("tvAccount", "id", context));
        tvPWD = findViewById(OutilTool.getIdByName("tvPWD", "id", context));
        tvQQ = findViewById(OutilTool.getIdByName("tv_client_service_qq", "id", context));
        tvQQGroup = findViewById(OutilTool.getIdByName("tv_qq_group", "id", context));
        tvWX = findViewById(OutilTool.getIdByName("tv_login_desc", "id", context));

        // 自动打开软键盘
        KeyboardUtils.setKeyboardOpen(etPwd);
        KeyboardUtils.setKeyboardOpen(etAccount);

        //协议勾选
        ivChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isOnClick stops the first-use auto-registration when the 30-second timer
                // ends.
                BaseZHwanCore.isOnClick = true;
                isCheckedProtocol = !isCheckedProtocol;

                ivChecked.setImageResource(OutilTool.getIdByName(isCheckedProtocol ?
                        "ry_ic_checked" : "ry_ic_unchecked", "drawable", context));
            }
        });

        //关闭注册页面
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        //打开用户协议页面
        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                // A new agreement dialog is built on each tap. Its success callback marks the
                // agreement as accepted and updates the checkbox image.
                registerAgreementView = new RyRegisterAgreementViewDialog(context, new ZSResultListener() {
                    @Override
                    public void onSuccess(Bundle data) {
                        isCheckedProtocol = true;
                        ivChecked.setImageResource(OutilTool.getIdByName(isCheckedProtocol ? "ry_ic_checked" : "ry_ic_unchecked", "drawable", context));
                    }

                    @Override
                    public void onFailure(String message) {
                    }
                });
                registerAgreementView.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        tg_is_show = true;
                    }
                });
                if (registerAgreementView != null && !registerAgreementView.isShowing()) {
                    registerAgreementView.show();
                }
            }
        });

        // 注册
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                // The click time is updated only when the click is accepted, so rejected clicks do
                // not push the 2000 ms window further out.
                if (currentTime - mLastClickTime > TIME_INTERVAL) {
                    BaseZHwanCore.isOnClick = true;
                    register();
                    mLastClickTime = currentTime;
                } else {
                    // The message dialog is created once and reused by every validation and error
                    // message in this class.
                    if (tgShowActionDialog == null) {
                        tgShowActionDialog = new RyShowActionDialog(context);
                    }

                    if (!tgShowActionDialog.isShowing()) {
                        tgShowActionDialog.show();
                        tgShowActionDialog.setActionText("操作过于频繁");
                        tgShowActionDialog.setCancelable(false);
                    }
                }
            }
        });

        // 切换的时候清除密码
        etAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                BaseZHwanCore.isOnClick = true;
                // The first time the account field gets focus while it holds generated
                // credentials, both fields are cleared and the dialog switches to a user-chosen
                // account. Nothing here sets isSystemAccount back to true, so this runs only once.
                if (isSystemAccount && hasFocus) {
                    etAccount.setText("");
                    etPwd.setText("");
                    isChangePwd = true;
                    isSystemAccount = false;
                }
            }
        });

        // 切换时清空密码框
        etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                BaseZHwanCore.isOnClick = true;
                // If the password field gets focus first, only the generated password is cleared
                // and the generated account stays. For example, focusing the password and then the
                // account clears the password, then clears both and switches to a user account.
                if (isSystemAccount && hasFocus && !isChangePwd) {
                    isChangePwd = true;
                    etPwd.setText("");
                }
            }
        });

        // 短信登陆
        ryPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;

                // The phone dialog is created once, with 1 as its second argument. This dialog is
                // dismissed before the other one is shown, so only one of them is on screen.
                if (registerPhoneView == null) {
                    registerPhoneView = new RyRegisterPhoneViewDialog(context, 1, loginListener, rManager, realNameListener);
                }

                if (registerPhoneView != null && !registerPhoneView.isShowing()) {
                    dismiss();
                    registerPhoneView.show();
                }
            }
        });

        // 跳转账号登陆
        ryAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;

                if (loginVIew == null) {
                    loginVIew = new RyAccountLoginViewDialog(context, loginListener, rManager, realNameListener);
                }

                if (loginVIew != null && !loginVIew.isShowing()) {
                    dismiss();
                    loginVIew.show();
                }
            }
        });

        // The small phone entry behaves the same as the large one. checkLoinType decides which of
        // the two is visible.
        ryPhoneMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;

                if (registerPhoneView == null) {
                    registerPhoneView = new RyRegisterPhoneViewDialog(context, 1, loginListener, rManager, realNameListener);
                }

                if (registerPhoneView != null && !registerPhoneView.isShowing()) {
                    dismiss();
                    registerPhoneView.show();
                }
            }
        });

        // The small account entry opens the same account-login dialog as the large one.
        ryAccountMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;

                if (loginVIew == null) {
                    loginVIew = new RyAccountLoginViewDialog(context, loginListener, rManager, realNameListener);
                }

                if (loginVIew != null && !loginVIew.isShowing()) {
                    dismiss();
                    loginVIew.show();
                }
            }
        });

        // The back arrow also switches to the account-login dialog held in loginVIew.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                if (loginVIew == null) {
                    loginVIew = new RyAccountLoginViewDialog(context, loginListener, rManager, realNameListener);
                }
                if (loginVIew != null && !loginVIew.isShowing()) {
                    dismiss();
                    loginVIew.show();
                }
            }
        });

        // QQ 第三方登陆
        rlQQLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                // The loginType codes match checkLoinType: "2" is the config value that shows only
                // QQ, and "1" below is the value that shows only WeChat.
                checkedThirdLogin("qq_app_id", "2");
            }
        });

        // WX 第三方登陆
        rlWXLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                checkedThirdLogin("wx_app_id", "1");
            }
        });

        // 随机账号
        tvRandomAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Runs after all views are bound, because it changes their visibility.
        checkLoinType();
    }


    /**
     * 加载多渠道配置中登陆方式的显示
     */
    private void checkLoinType() {
        // isThirdLogin defaults to "0". When isSwitch is set, or the value is empty or "0", the
        // third-party buttons and the small entries are hidden. "1" shows WeChat only, "2" shows
        // QQ only, "3" shows both, and those three values also hide the large phone and account
        // entries. Any other value leaves the layout's own visibility unchanged.
        String mLogin_type = MultiConfigHelper.getMultiFile(context).getProperty("isThirdLogin", "0");
        if (BaseZHwanCore.isSwitch || TextUtils.isEmpty(mLogin_type) || "0".equals(mLogin_type)) {
            rlQQLoginBtn.setVisibility(View.GONE);
            rlWXLoginBtn.setVisibility(View.GONE);
            ryAccountMin.setVisibility(View.GONE);
            ryPhoneMin.setVisibility(View.GONE);
        } else if (mLogin_type.equals("2")) {
            rlQQLoginBtn.setVisibility(View.VISIBLE);
            rlWXLoginBtn.setVisibility(View.GONE);
            ryAccount.setVisibility(View.GONE);
            ryPhone.setVisibility(View.GONE);
        } else if (mLogin_type.equals("1")) {
            rlQQLoginBtn.setVisibility(View.GONE);
            rlWXLoginBtn.setVisibility(View.VISIBLE);
            ryAccount.setVisibility(View.GONE);
            ryPhone.setVisibility(View.GONE);
        } else if (mLogin_type.equals("3")) {
            rlQQLoginBtn.setVisibility(View.VISIBLE);
            rlWXLoginBtn.setVisibility(View.VISIBLE);
            ryAccount.setVisibility(View.GONE);
            ryPhone.setVisibility(View.GONE);
        }
    }


    /**
     * 第三方登陆
     */
    private void checkedThirdLogin(String thirdType, String loginType) {
        // A missing app id, or one equal to "0", shows "参数错误" and keeps this dialog open.
        // Otherwise the app id and loginType are sent to the listener with code 1, and this dialog
        // closes.
        String appId = MultiConfigHelper.getMultiFile(context).getProperty(thirdType, "0");
        if (TextUtils.isEmpty(appId) || "0".equals(appId)) {
            if (tgShowActionDialog == null) {
                tgShowActionDialog = new RyShowActionDialog(context);
            }

            if (!tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText("参数错误");
                tgShowActionDialog.setCancelable(false);
            }
        } else {
            Bundle b = new Bundle();
            b.putString("appId", appId);
            b.putString("loginType", loginType);
            realNameListener.onCallbackThirdLogin(1, b, this);
            dismiss();
        }
    }


    /**
     * 注册
     */
    private void register() {
        // The checks run in this order: empty account, empty password, account length, 11-digit
        // account, password length, agreement. Each shows its message and stops before the request
        // is sent.
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(context);
        }

        account = etAccount.getText().toString().trim();
        pwd = etPwd.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText("请输入账号");
                tgShowActionDialog.setCancelable(false);
                return;
            }
        }

        if (TextUtils.isEmpty(pwd)) {
            if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText("请输入密码");
                tgShowActionDialog.setCancelable(false);
                return;
            }
        }

        // Length is counted after trimming, so "  abc12  " counts as 5 characters and is rejected.
        if (account.length() < 6 || account.length() > 16) {
            if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText("账号需在6位到16位之间！");
                tgShowActionDialog.setCancelable(false);
                return;
            }
        }

        // Only 11-character all-digit accounts are rejected, and the field is cleared. For
        // example, "13800000000" is refused, while the 7-digit "1234567" passes this check.
        if (account.length() == 11 && account.matches("[0-9]+")) {
            if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText("账号不能为纯数字");
                tgShowActionDialog.setCancelable(false);
                etAccount.setText("");
                return;
            }
        }

        if (pwd.length() < 6 || pwd.length() > 16) {
            if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText("密码长度为6到16位之间");
                tgShowActionDialog.setCancelable(false);
                return;
            }
        }

        if (!isCheckedProtocol) {
            if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText("请先阅读并同意用户注册协议");
                tgShowActionDialog.setCancelable(false);
                return;
            }
        }

        userRegister(account, pwd);

        //保存时间
        Date date = new Date(System.currentTimeMillis());
        // The login time and memory reading are recorded as soon as the request is issued, before
        // any result comes back. java.sql.Date keeps the same milliseconds, so getTime returns the
        // current time.
        GameInfo.getInstance().setLogintime1(date.getTime());
        GameInfo.getInstance().setLoginmemory1(OutilTool.getMemory(context));
    }


    /**
     * 初始化账号
     */
    private void initAccount() {

        // Generated credentials are used only when no user info is stored. Otherwise both fields
        // start empty. show calls this every time, so reopening the dialog replaces whatever had
        // been typed.
        if (OutilTool.getUserInfo(context) == null) {
            //自动生成一个账号密码
            account = OutilTool.getSystemAccount();
            pwd = OutilTool.getSystemPwd();
        } else {
            account = "";
            pwd = "";
        }

        etAccount.setText(account);
        etPwd.setText(pwd);
    }

    /**
     * 调用注册请求数据
     */
    private void userRegister(final String account, final String password) {
        // Sends the current isSystemAccount flag, so an account typed without ever focusing the
        // account field is still sent as a generated one.
        presenter.registerAccount(context, rManager, loginListener, account, password, isSystemAccount);
    }

    @Override
    public void registOnsuccess(TgPlatFormListener loginListener, Bundle data) {
        if (sdkDialog != null) {
            sdkDialog.dismiss();
        }

        // For a generated account, the name is taken from the response's "account" key and
        // setSHInfo starts the image flow. That request finishes after the dismiss below.
        if (isSystemAccount) {
            account = (String) data.get("account");
            etAccount.setText(account);
            etPwd.setText(pwd);
            setSHInfo();
        }

        dismiss();
        // 保存账号
        SPUtils.putUserToList(context, account, pwd, false);
        SPUtils.put(context, "isFristRyUser", false);

        // 不暴露密码
        data.remove("password");

        // loginType comes from the base class. 1 reports success code 1, and every other value
        // reports code 2.
        if (loginType == 1) {
            realNameListener.onCallback_sucees(1, data);
        } else {
            realNameListener.onCallback_sucees(2, data);
        }
    }

    public void saveImg() {
        // Called back after the storage permission is granted. It writes the last capture under
        // the current account name.
        BitmapUtil.saveImageToAlbum(context, account + ".png", bitmap);
    }

    @Override
    public void loginOnsuccess(TgPlatFormListener loginListener, Bundle data) {
    }

    @Override
    public void findTempAccountSuccess(Bundle data) {
    }

    @Override
    public void setAutoAccount(TgPlatFormListener loginListener, Bundle data, String phone, String pwd) {
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first show, so the views exist before initAccount fills
        // them.
        super.show();
        initAccount();
        // The timer is started only on first app use and only if nothing has been clicked yet. It
        // lasts 30000 ms and ticks every 1000 ms, and the ticks do nothing.
        if (BaseZHwanCore.isFirstUserApp) {
            if (!BaseZHwanCore.isOnClick) {
                countDownTimer = new CountDownTimer(1000 * 30, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // Registration is re-checked when the timer fires. For example, after 30 s
                        // with no stored user, no click, and non-empty generated account and
                        // password fields, it registers those values. It uses the account and pwd
                        // fields, not the current text in the inputs.
                        boolean isStart = true;
                        if (OutilTool.getUserInfo(context) != null) {
                            isStart = false;
                        }
                        if (BaseZHwanCore.isOnClick) {
                            isStart = false;
                        }
                        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
                            isStart = false;
                        }
                        if (isStart) {
                            userRegister(account, pwd);
                            LogUtil.d("30秒没有执行任何操作，自动注册开始");
                        }
                    }
                }.start();
            }
        }

        // loginType 3 shows the title bar in place of the logo. Every other value shows the logo.
        if (loginType == 3) {
            ivLogo.setVisibility(View.INVISIBLE);
            rlTitle.setVisibility(View.VISIBLE);
        } else {
            ivLogo.setVisibility(View.VISIBLE);
            rlTitle.setVisibility(View.GONE);
        }
        BaseZHwanCore.count = 2;

    }

    @Override
    public void setOnfailture(int code, String message) {

        //是否展示成人类型
        if (RyLoginPresenter.register_fail == code) {
            if (tgShowActionDialog == null) {
                tgShowActionDialog = new RyShowActionDialog(context);
            }

            if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText(message);
                tgShowActionDialog.setCancelable(false);
            }

            LoginInfomayi.zhognshangToken = "";
            LoginInfomayi.age = -1;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press counts as user activity and cancels the pending auto-registration.
        BaseZHwanCore.isOnClick = true;
        // A first back press without repeat uses the default handling on first app use. Otherwise
        // it switches to the account-login dialog and consumes the event.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (BaseZHwanCore.isFirstUserApp) {
                return super.onKeyDown(keyCode, event);
            } else {
                dismiss();
                if (loginViewDialog == null) {
                    loginViewDialog = new RyAccountLoginViewDialog(context, loginListener, rManager, realNameListener);
                }
                if (loginViewDialog != null && !loginViewDialog.isShowing()) {
                    loginViewDialog.show();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
