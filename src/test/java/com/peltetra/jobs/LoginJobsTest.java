/*
 * Runs the SDK's login screens end to end. Each test inits ZSwanCore with a recording listener and
 * calls login. It then fills in and taps the real dialogs by view id, and checks the callbacks,
 * the saved account and phone lists, and the requests the backend `server` received. openLogin
 * uses the first-use preference to decide whether the register page or the login dialog opens.
 * config() edits the shared config while remembering each key's first value. endGame logs out any
 * player still holding a token, restores those values and calls resetSdkState.
 */
package com.peltetra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calleVik.view.RyAccountLoginViewDialog;
import com.calleVik.view.RyConversionLoginDialog;
import com.calleVik.view.RyLoginDialog;
import com.calleVik.view.RyRegisterAgreementViewDialog;
import com.calleVik.view.RyRegisterPhoneViewDialog;
import com.calleVik.view.RyRegisterViewDialog;
import com.calleVik.view.com.RyAccountWindow;
import com.calleVik.view.com.RyHalfScreenWebDialog;
import com.calleVik.view.com.RyHotKeyLoginAuthPageDialog;
import com.calleVik.view.com.RyLoginWelcomeDialog;
import com.calleVik.view.com.RyPhoneWindow;
import com.calleVik.view.com.RyShowActionDialog;
import com.calleVik.view.presenter.RyLoginPresenter;
import com.mobile.auth.gatewayauth.LoginAuthActivity;
import com.peltetra.means.OutilString;
import com.peltetra.means.OutilTool;
import com.peltetra.means.ResourceUtil;
import com.peltetra.means.SPUtils;
import com.peltetra.msdk.ZSwanCore;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.listener.TgPlatFormListener;
import com.peltetra.msdk.api.sdk.ZsPlatform;
import com.peltetra.testing.SdkTestBase;
import com.soldano.common.Constant;
import com.soldano.common.GameInfo;
import com.soldano.common.GlobalVar;
import com.soldano.common.MultiConfigHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The login jobs J06-J13 from ZSwanCore.login through the real dialogs, and the rules of their screens. */
public class LoginJobsTest extends SdkTestBase {
    /**
     * Recreated for every test and set as the SDK context before any call.
     */
    private Activity activity;
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final Map<String, Bundle> bundles = new ConcurrentHashMap<>();
    /**
     * The first value seen for each key that config() changed. endGame writes these back, so a key
     * that had no value returns as an empty string.
     */
    private final Map<String, String> changedConfig = new HashMap<>();

    /**
     * Records each callback as its name plus status, for example "Login1" or "Login2".
     */
    private final TgPlatFormListener listener = new TgPlatFormListener() {
        public void InitCallback(int s, Bundle b) { got("Init", s, b); }
        public void LoginCallback(int s, Bundle b) { got("Login", s, b); }
        public void LoginOutCallback(int s, Bundle b) { got("LoginOut", s, b); }
        public void payCallback(int s, Bundle b) { got("pay", s, b); }
        public void ExitCallback(int s, Bundle b) { got("Exit", s, b); }
    };

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZSwanCore.getInstance().setContext(activity);
    }

    @After
    public void endGame() {
        // A test that ended logged in is logged out through zhuxiao, so the next test starts
        // without a token; zhognshangToken must not be null here.
        if (!LoginInfomayi.zhognshangToken.isEmpty()) {
            ZSwanCore.getInstance().zhuxiao(activity);
        }
        Properties config = MultiConfigHelper.getMultiFile(app);
        for (Map.Entry<String, String> e : changedConfig.entrySet()) {
            config.setProperty(e.getKey(), e.getValue());
        }
        resetSdkState();
    }

    private void got(String name, int status, Bundle b) {
        calls.add(name + status);
        bundles.put(name + status, b);
    }

    /**
     * Counts exact matches, so two "Login1" entries give 2.
     */
    private int count(String call) {
        int n = 0;
        for (String c : calls) {
            n += c.equals(call) ? 1 : 0;
        }
        return n;
    }

    /**
     * Checks for at least times entries, not exactly: called("Login1", 1) still passes after two
     * logins.
     */
    private boolean called(String call, int times) throws Exception {
        return waitFor(() -> count(call) >= times);
    }

    private void config(String key, String value) {
        Properties config = MultiConfigHelper.getMultiFile(app);
        // putIfAbsent keeps the value from before the first change, so changing a key twice still
        // restores the original.
        changedConfig.putIfAbsent(key, config.getProperty(key, ""));
        config.setProperty(key, value);
    }

    /** init, then login as the game does; firstUse keeps the fresh-install flag that opens the register page */
    private void openLogin(boolean firstUse) throws Exception {
        // Setting the first-use flag to false sends login to the login dialog instead of the
        // register page.
        if (!firstUse) {
            SPUtils.put(app, Constant.SP_IS_FIRST_RY_USER, false);
        }
        ZSwanCore.getInstance().initSuccess(listener);
        assertTrue(called("Init1", 1));
        ZSwanCore.getInstance().login(activity);
    }

    /** an account the stand-in already holds, made over its register endpoint */
    private void serverAccount(String account, String pwd) throws Exception {
        // Registers over plain HTTP at the server's base URL, with the password encrypted by
        // OutilTool.encryptByPublic and URL-encoded as the form value.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl + "/ApiRegister.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("account=" + account + "&pwd=" + URLEncoder.encode(OutilTool.encryptByPublic(pwd), "UTF-8")).getBytes("UTF-8"));
        }
        // Reads the whole body, since the \A delimiter yields a single token, and requires a true
        // status. The record is then cleared, so later counts, such as the two ApiLogin requests
        // in j06, include only the test's own calls.
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"status\":true"));
        server.requests.clear();
    }

    /** account + password on the login dialog's account tab, agreement ticked */
    private void accountLogin(RyLoginDialog d, String account, String pwd, int times) throws Exception {
        click(d, "tab_account_login");
        type(d, "et_account", account);
        type(d, "et_password", pwd);
        click(d, "iv_contract_check_box");
        click(d, "btn_account_login");
        // times is cumulative, so the second login in j13 waits for a count of 2.
        assertTrue(called("Login1", times));
    }

    /** the message on screen, closed with its button */
    private String action() throws Exception {
        // Returns the message text after closing its dialog, so the next step starts with no
        // message on screen.
        RyShowActionDialog d = shown(RyShowActionDialog.class);
        String text = text(d, "tv_action_text");
        click(d, "btn_action_confirm");
        return text;
    }

    private int drawable(Dialog d, String id) {
        // Gives the resource id the ImageView's drawable was created from, so checked and
        // unchecked icons can be compared by id.
        return shadowOf(((ImageView) view(d, id)).getDrawable()).getCreatedFromResId();
    }

    /** a row of a saved-list popup, tapped */
    private void tapRow(PopupWindow pop, int row, String id) {
        // listaccuont is the list id in both the account popup and the phone popup.
        ListView lv = pop.getContentView().findViewById(ResourceUtil.getViewId(app, "listaccuont"));
        // getView with a null convertView builds a new row for that position. Clicking it, or its
        // child with the given id, fires that row's click handling.
        View item = lv.getAdapter().getView(row, null, lv);
        (id == null ? item : item.findViewById(ResourceUtil.getViewId(app, id))).performClick();
        // Idling the main looper lets work posted by the click run before the caller checks the
        // fields.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that tests the root first and returns the first WebView found, or null if
     * there is none.
     */
    private static WebView webView(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String webUrl(Dialog d) {
        return shadowOf(webView(d.getWindow().getDecorView())).getLastLoadedUrl();
    }

    @Test
    public void j06_accountLoginWelcomesRemembersAndShowsServerRefusal() throws Exception {
        serverAccount("player06", "secret06");
        openLogin(false);
        RyLoginDialog d = shown(RyLoginDialog.class);
        click(d, "tab_account_login");
        type(d, "et_account", "player06");
        type(d, "et_password", "wrong006");
        click(d, "iv_contract_check_box");
        click(d, "btn_account_login");
        // A wrong password shows the server's message and leaves the player logged out with the
        // dialog still open.
        assertEquals("密码错误", action());
        assertEquals("", LoginInfomayi.zhognshangToken);
        assertTrue(d.isShowing());

        type(d, "et_password", "secret06");
        click(d, "btn_account_login");
        // The success bundle carries the account, uid and a non-empty token, but no password.
        assertTrue(called("Login1", 1));
        Bundle b = bundles.get("Login1");
        assertEquals("player06", b.getString("account"));
        assertEquals(LoginInfomayi.zhognshangUid, b.getString("uid"));
        assertEquals(LoginInfomayi.zhognshangToken, b.getString("token"));
        assertFalse(b.getString("token").isEmpty());
        assertFalse(b.containsKey("password"));
        assertFalse(d.isShowing());
        assertEquals("欢迎回来，player06", text(shown(RyLoginWelcomeDialog.class), "tv_welcome_name"));
        // The saved list's first entry is the account just used, with its password.
        assertEquals("player06", SPUtils.getUserToList(app).get(0).getAccount());
        assertEquals("secret06", SPUtils.getUserToList(app).get(0).getUpwd());
        // Two ApiLogin requests were made: the refused one and the accepted one.
        assertEquals(2, requests("ApiLogin").size());
        // a combined platform's login that the server never answers ends in an error
        GameInfo.getInstance().setPlatform("2");
        // Port 0 picks a free loopback port. With a backlog of 5 the connection is queued, but
        // nothing ever reads or answers it, so the request can only time out. The socket closes
        // when the block ends.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // urls is pointed at the silent socket; endGame restores its earlier value.
            config("urls", "http://127.0.0.1:" + silent.getLocalPort());
            ZSwanCore.getInstance().login(activity);
            // the read timeout (15 s) outlasts one wait (10 s)
            assertTrue(called("Login2", 1) || called("Login2", 1));
        }
        assertEquals("网络请求超时，请稍候再试", bundles.get("Login2").getString("errorMessage"));
    }

    @Test
    public void loginScreenRules_emptyShortLongAgreementAndDigitsSendNothing() throws Exception {
        // With RM_CONVERSION_TIME set to 1, login opens RyConversionLoginDialog.
        config(Constant.RM_CONVERSION_TIME, "1");
        SPUtils.putPhoneToList(app, "13900000009", "tok-secret-9");
        openLogin(false);
        RyConversionLoginDialog d = shown(RyConversionLoginDialog.class);
        // a saved phone picked from the list fills the field; its login token stays out of the log
        click(d, "iv_select_phone");
        tapRow(shadowOf(app).getLatestPopupWindow(), 0, null);
        assertEquals("13900000009", text(d, "et_phone"));
        // Every captured log message is checked for the saved token, and the message itself is
        // used as the failure text.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, String.valueOf(item.msg).contains("tok-secret-9"));
        }
        // nothing saved yet: a generated account is offered for registration
        assertEquals("注册", text(d, "btn_account_login"));
        // With nothing saved, the dialog offers a 15-character account.
        assertEquals(15, text(d, "et_account").length());
        // Each row is account, password and expected message, all checked with the agreement still
        // unticked. So the agreement message appears only once both fields pass their checks.
        String[][] cases = {{"", "abc123", "请输入账号"}, {"abc123", "", "请输入密码"},
                {"abc12", "abc123", "账号需在 6 位到 16 位之间！"}, {"abc123", "abc12", "密码长度为 6 到 16 位之间"},
                {"abc123", "abc123", "请阅读并同意用户协议"}};
        for (String[] c : cases) {
            type(d, "et_account", c[0]);
            type(d, "et_password", c[1]);
            click(d, "btn_account_login");
            // The failure text names the pair, for example "abc12/abc123".
            assertEquals(c[0] + "/" + c[1], c[2], action());
        }
        // 17 characters are typed and 16 kept, because the field caps its length.
        type(d, "et_account", "abcdefghij1234567");
        assertEquals(16, text(d, "et_account").length());
        click(d, "iv_contract_check_box");
        type(d, "et_account", "13800138000");
        // With the agreement ticked, an 11-digit all-number account is refused.
        click(d, "btn_account_login");
        assertEquals("账号不能为纯数字", action());

        click(d, "tab_phone_login");
        type(d, "et_phone", "");
        click(d, "btn_get_sms_code");
        assertEquals("请输入手机号", action());
        // Ten digits are refused as a wrong number, and the code button stays enabled, so no
        // countdown started.
        type(d, "et_phone", "1380013800");
        click(d, "btn_get_sms_code");
        assertEquals("输入手机号码有误", action());
        assertTrue(view(d, "btn_get_sms_code").isEnabled());
        type(d, "et_phone", "13800138000");
        // A valid number without a code is refused at login.
        click(d, "btn_phone_login");
        assertEquals("请输入验证码", action());

        // registration from the login dialog goes through once the fields are right
        click(d, "tab_account_login");
        click(d, "tv_switch_account_login_type");
        assertEquals("注册", text(d, "btn_account_login"));
        type(d, "et_account", "newplayer1");
        type(d, "et_password", "abc12345");
        // Once the fields pass, register mode registers and logs in as a new player, with is_new
        // 1.
        click(d, "btn_account_login");
        assertTrue(called("Login1", 1));
        assertEquals(1, bundles.get("Login1").getInt("is_new"));
        // One register request and no login or SMS requests show that none of the refused attempts
        // above sent anything.
        assertEquals(1, requests("ApiRegister").size());
        assertTrue(requests("ApiLogin").isEmpty());
        assertTrue(requests("ApiSendSmsCode").isEmpty());
    }

    @Test
    public void j07_phoneSmsLoginWithCountdown() throws Exception {
        String phone = "13800138007";
        openLogin(false);
        RyLoginDialog d = shown(RyLoginDialog.class);
        click(d, "tab_phone_login");
        type(d, "et_phone", phone);
        // Right after the tap the code button is disabled, and its label counts down from a number
        // starting with 5.
        click(d, "btn_get_sms_code");
        View button = view(d, "btn_get_sms_code");
        assertFalse(button.isEnabled());
        assertTrue(text(d, "btn_get_sms_code"), text(d, "btn_get_sms_code").startsWith("重新获取(5"));
        // The code is read from server.smsCodes once it is stored there.
        assertTrue(waitFor(() -> server.smsCodes.containsKey(phone)));
        assertEquals("phone_login", requests("ApiSendSmsCode").get(0).params.get("sms_type"));
        String code = server.smsCodes.get(phone);

        click(d, "iv_contract_check_box");
        // The wrong code is chosen to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(d, "et_sms_code", "000000".equals(code) ? "111111" : "000000");
        click(d, "btn_phone_login");
        assertEquals("验证码错误", action());
        type(d, "et_sms_code", code);
        click(d, "btn_phone_login");
        assertTrue(called("Login1", 1));
        assertEquals(phone, bundles.get("Login1").getString("phone"));
        // The saved phone list's first entry is this phone with the session token.
        assertEquals(phone, SPUtils.getPhoneFromList(app).get(0).getPhone());
        assertEquals(LoginInfomayi.zhognshangToken, SPUtils.getPhoneFromList(app).get(0).getToken());

        // The countdown continues past the login. After 60 more seconds of main-looper time the
        // button is enabled again with the plain retry label.
        assertFalse(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(button.isEnabled());
        assertEquals("重新获取", text(d, "btn_get_sms_code"));
    }

    @Test
    public void j08_registerPageAgreementThenGeneratedAccountAndItsPicture() throws Exception {
        openLogin(true);
        RyRegisterViewDialog d = shown(RyRegisterViewDialog.class);
        // Opening the register page sets the first-use flag to false.
        assertFalse((boolean) SPUtils.get(app, Constant.SP_IS_FIRST_RY_USER, true));
        String account = text(d, "et_account");
        // The offered account has 10 characters.
        assertEquals(10, account.length());
        int unchecked = ResourceUtil.getDrawableId(app, "ry_ic_unchecked");
        // The box starts ticked, so one click unticks it.
        click(d, "iv_checked");
        assertEquals(unchecked, drawable(d, "iv_checked"));

        click(d, "tv_protocol");
        RyRegisterAgreementViewDialog page = shown(RyRegisterAgreementViewDialog.class);
        // The agreement page URL ends with agreement_type=2. Going back closes it and leaves the
        // box unticked, while its agree button ticks the box.
        assertTrue(webUrl(page), webUrl(page).endsWith("&agreement_type=2"));
        click(page, "iv_back");
        assertFalse(page.isShowing());
        assertEquals(unchecked, drawable(d, "iv_checked"));
        click(d, "tv_protocol");
        click(shown(RyRegisterAgreementViewDialog.class), "btn_register_agreemment");
        assertEquals(ResourceUtil.getDrawableId(app, "ry_ic_checked"), drawable(d, "iv_checked"));

        click(d, "tv_submit");
        assertTrue(called("Login1", 1));
        assertEquals(account, bundles.get("Login1").getString("account"));
        assertEquals(1, bundles.get("Login1").getInt("is_new"));
        // is_system is 1 for the offered account.
        assertEquals("1", requests("ApiRegister").get(0).params.get("is_system"));
        assertEquals(account, SPUtils.getUserToList(app).get(0).getAccount());
        // without storage permission the game is asked for it (code 999); granted, the account picture is saved
        ShadowActivity.PermissionsRequest[] asked = new ShadowActivity.PermissionsRequest[1];
        // The one-element array carries the request out of the lambda, which can capture only
        // effectively final locals.
        assertTrue(waitFor(() -> (asked[0] = shadowOf(activity).getLastRequestedPermission()) != null));
        assertEquals(Constant.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE, asked[0].requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0].requestedPermissions[0]);
        // The picture is expected at DCIM/Camera/ry_ plus the account plus .png in external
        // storage, and is absent until permission is granted.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/ry_" + account + ".png");
        assertFalse(picture.exists());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The picture is written only after the game forwards the permission result to the SDK.
        ZSwanCore.getInstance().onRequestPermissionsResult(asked[0].requestCode, asked[0].requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(picture.length() > 0);
    }

    @Test
    public void registerPage_registersOfferedAccountAfterThirtyIdleSeconds() throws Exception {
        openLogin(true);
        String account = text(shown(RyRegisterViewDialog.class), "et_account");
        // 29 seconds send nothing; two more, 31 in all, pass the 30-second mark and register the
        // offered account.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(requests("ApiRegister").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(called("Login1", 1));
        assertEquals(account, bundles.get("Login1").getString("account"));
        assertEquals(1, requests("ApiRegister").size());
    }

    @Test
    public void j09_phoneRegistrationThenPasswordReset() throws Exception {
        String phone = "13800138009";
        openLogin(true);
        // rl_login_phone leaves the register page for phone registration.
        click(shown(RyRegisterViewDialog.class), "rl_login_phone");
        RyRegisterPhoneViewDialog reg = shown(RyRegisterPhoneViewDialog.class);
        type(reg, "et_phone", phone);
        click(reg, "btn_get_sms_code");
        assertFalse(view(reg, "btn_get_sms_code").isEnabled());
        assertTrue(waitFor(() -> server.smsCodes.containsKey(phone)));
        // The sms_type here is phone_register; the later reset sends find_pwd as the second SMS
        // request.
        assertEquals("phone_register", requests("ApiSendSmsCode").get(0).params.get("sms_type"));
        type(reg, "et_sms_code", server.smsCodes.get(phone));
        // A five-character password is refused; the eight-character one passes.
        type(reg, "et_pwd", "12345");
        click(reg, "tv_submit");
        assertEquals("密码长度为 6 到 16 位之间", action());
        type(reg, "et_pwd", "first123");
        click(reg, "tv_submit");
        assertTrue(called("Login1", 1));
        assertEquals(phone, bundles.get("Login1").getString("account"));
        assertEquals(1, requests("ApiPhoneRegister").size());

        // Setting the first-use flag back to true makes changeAccount open the register page
        // again.
        SPUtils.put(app, Constant.SP_IS_FIRST_RY_USER, true);
        ZSwanCore.getInstance().changeAccount(activity);
        click(shown(RyRegisterViewDialog.class), "rl_login_account");
        RyAccountLoginViewDialog login = shown(RyAccountLoginViewDialog.class);
        // The account login dialog comes prefilled with the phone and its password.
        assertEquals(phone, text(login, "et_account"));
        assertEquals("first123", text(login, "et_password"));
        click(login, "tv_forget_pwd");
        assertEquals(View.VISIBLE, view(login, "ll_find_pwd").getVisibility());
        type(login, "et_find_phone", phone);
        click(login, "btn_find_get_code");
        assertTrue(waitFor(() -> server.smsCodes.containsKey(phone)));
        type(login, "et_find_code", server.smsCodes.get(phone));
        type(login, "et_find_new_pwd", "second12");
        // The reset returns to the login panel with the phone kept, and the new password logs in a
        // second time.
        click(login, "tv_find_submit");
        assertTrue(waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, view(login, "ll_login").getVisibility());
        assertEquals(phone, text(login, "et_account"));
        type(login, "et_password", "second12");
        click(login, "tv_login");
        assertTrue(called("Login1", 2));
        assertEquals("find_pwd", requests("ApiSendSmsCode").get(1).params.get("sms_type"));
    }

    @Test
    public void j10_oneKeyLoginThroughAuthPageReachesTheGame() throws Exception {
        // With RM_PHONE_AUTH_PACKAGE set to this app's own package, the one-key switch is visible.
        config(Constant.RM_PHONE_AUTH_PACKAGE, app.getPackageName());
        openLogin(false);
        RyLoginDialog d = shown(RyLoginDialog.class);
        assertEquals(View.VISIBLE, view(d, "tv_switch_login_type").getVisibility());
        // The switch closes the dialog and starts an activity for result with
        // AR_REQUEST_ONE_CLICK_LOGIN.
        click(d, "tv_switch_login_type");
        assertFalse(d.isShowing());
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue(waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null));
        assertEquals(Constant.AR_REQUEST_ONE_CLICK_LOGIN, started[0].requestCode);
        // The auth activity is built from the started intent and shows the auth page with the
        // number masked as 138, four asterisks and four digits.
        LoginAuthActivity auth = Robolectric.buildActivity(LoginAuthActivity.class, started[0].intent).setup().get();
        RyHotKeyLoginAuthPageDialog page = shown(RyHotKeyLoginAuthPageDialog.class);
        assertTrue(text(page, "tv_auth_phone_num").matches("138\\*{4}\\d{4}"));
        click(page, "btn_auth");
        assertEquals("请阅读并同意用户协议", action());
        click(page, "iv_contract_check_box");
        Thread.sleep(1000); // the auth button ignores a second tap within a second
        click(page, "btn_auth");
        assertTrue(waitFor(auth::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        // The phone is the auth_token parameter with its phone_auth_ prefix removed.
        String phone = requests("ApiPhoneAuthLogin").get(0).params.get("auth_token").substring("phone_auth_".length());
        // the game forwards its onActivityResult to the SDK
        ZSwanCore.getInstance().onActivityResult(started[0].requestCode, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
        assertTrue(called("Login1", 1));
        assertEquals(phone, bundles.get("Login1").getString("phone"));
        assertEquals(LoginInfomayi.zhognshangToken, bundles.get("Login1").getString("token"));
        assertEquals(phone, SPUtils.getPhoneFromList(app).get(0).getPhone());
    }

    @Test
    public void oneKeyLogin_savedPhoneTriesItsTokenFirstAndFallsBackOnce() throws Exception {
        config(Constant.RM_PHONE_AUTH_PACKAGE, app.getPackageName());
        openLogin(false);
        click(shown(RyLoginDialog.class), "tv_switch_login_type");
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue(waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null));
        LoginAuthActivity auth = Robolectric.buildActivity(LoginAuthActivity.class, started[0].intent).setup().get();
        RyHotKeyLoginAuthPageDialog page = shown(RyHotKeyLoginAuthPageDialog.class);
        String masked = text(page, "tv_auth_phone_num");
        // The saved number ends in the same four digits as the masked one and holds a stale token;
        // for example, 138****1234 gives 13900001234.
        SPUtils.putPhoneToList(app, "1390000" + masked.substring(7), "stale-token");
        click(page, "iv_contract_check_box");
        click(page, "btn_auth");
        assertTrue(waitFor(auth::isFinishing));
        // The saved token is tried first, as login_type 3 with id_token; after that, exactly one
        // auth login follows.
        assertEquals("3", requests("ApiLogin").get(0).params.get("login_type"));
        assertEquals("stale-token", requests("ApiLogin").get(0).params.get("id_token"));
        assertEquals(1, requests("ApiPhoneAuthLogin").size());
        // isOnceLoginByToken ends false, and the list keeps a single entry whose token has been
        // replaced.
        assertFalse(GlobalVar.isOnceLoginByToken);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertEquals(1, SPUtils.getPhoneFromList(app).size());
        assertNotEquals("stale-token", SPUtils.getPhoneFromList(app).get(0).getToken());
    }

    @Test
    public void j11_thirdPartyChoiceAndWeChatLogin() throws Exception {
        // isThirdLogin 3 shows both the QQ and WeChat entries. qq_app_id 0 makes the QQ tap fail
        // with a message while the page stays open.
        config("isThirdLogin", "3");
        config("qq_app_id", "0");
        config("wx_app_id", "wx0001");
        openLogin(true);
        RyRegisterViewDialog d = shown(RyRegisterViewDialog.class);
        assertEquals(View.VISIBLE, view(d, "rl_login_qq").getVisibility());
        assertEquals(View.VISIBLE, view(d, "rl_login_wx").getVisibility());
        click(d, "rl_login_qq");
        assertEquals("参数错误", action());
        assertTrue(d.isShowing());
        click(d, "rl_login_wx");
        // The WeChat tap closes the register page.
        assertFalse(d.isShowing());

        // the WeChat answer goes through loginWx on the login dialog
        ZSwanCore.getInstance().login(activity);
        RyLoginDialog login = shown(RyLoginDialog.class);
        // A presenter built on the new login dialog is handed the WeChat answer directly.
        RyLoginPresenter presenter = new RyLoginPresenter(login);
        presenter.loginWx(activity, ZsPlatform.requestManager, "微信玩家", "", listener);
        // An empty openid fails with a message.
        assertEquals("授权失败", action());
        presenter.loginWx(activity, ZsPlatform.requestManager, "微信玩家", "openid-11", listener);
        assertTrue(called("Login1", 1));
        // The account is the openid with a wx_ prefix, and the openid travels in the second
        // ApiThirdLogin request.
        assertEquals("wx_openid-11", bundles.get("Login1").getString("account"));
        assertEquals("openid-11", requests("ApiThirdLogin").get(1).params.get("openid"));
        assertFalse(login.isShowing());
    }

    @Test
    public void j12_savedAccountsAndPhonesFillInputsAndLinksOpen() throws Exception {
        // Entries are saved older first, then newer; the dialog fills in the later entry of each
        // list.
        SPUtils.putUserToList(app, "older012", "pass0001", false);
        SPUtils.putUserToList(app, "newer012", "pass0002", false);
        SPUtils.putPhoneToList(app, "13900000001", "t1");
        SPUtils.putPhoneToList(app, "13900000002", "t2");
        openLogin(false);
        RyLoginDialog d = shown(RyLoginDialog.class);
        assertEquals("13900000002", text(d, "et_phone"));
        click(d, "tab_account_login");
        assertEquals("newer012", text(d, "et_account"));
        assertEquals("pass0002", text(d, "et_password"));

        click(d, "iv_select_account");
        PopupWindow accounts = shadowOf(app).getLatestPopupWindow();
        assertTrue(accounts instanceof RyAccountWindow && accounts.isShowing());
        // Row 1 is the older account; tapping its tv_account_item fills both fields and closes the
        // popup.
        tapRow(accounts, 1, "tv_account_item");
        assertEquals("older012", text(d, "et_account"));
        assertEquals("pass0001", text(d, "et_password"));
        assertFalse(accounts.isShowing());
        // a list set to close on a tap of its own view closes
        RyAccountWindow list = new RyAccountWindow(activity, SPUtils.getUserToList(app));
        list.setClickDismiss();
        list.showAsDropDown(view(d, "et_account"));
        list.getView().performClick();
        assertFalse(list.isShowing());

        click(d, "iv_select_phone");
        PopupWindow phones = shadowOf(app).getLatestPopupWindow();
        assertTrue(phones instanceof RyPhoneWindow && phones.isShowing());
        tapRow(phones, 1, null);
        assertEquals("13900000001", text(d, "et_phone"));

        // Customer service opens the half-screen page, whose URL carries the gid, pkid and pid
        // values.
        click(d, "iv_customer_service");
        String service = webUrl(shown(RyHalfScreenWebDialog.class));
        assertTrue(service, service.contains("/service/service.html?gid=1001&pkid=1001&pid=1"));
        TextView contract = (TextView) view(d, "tv_contract");
        // The agreement text holds ClickableSpans: the first opens the user agreement, the second
        // the privacy policy as an ACTION_VIEW intent.
        ClickableSpan[] links = ((Spanned) contract.getText()).getSpans(0, contract.length(), ClickableSpan.class);
        links[0].onClick(contract);
        assertEquals(OutilString.getUserAgreement(), shadowOf(activity).getNextStartedActivity().getDataString());
        links[1].onClick(contract);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(OutilString.getPrivacyPolicy(), privacy.getDataString());
    }

    @Test
    public void j13_switchReopensLoginAndCloseAccountEndsIt() throws Exception {
        serverAccount("player13", "secret13");
        openLogin(false);
        RyLoginDialog first = shown(RyLoginDialog.class);
        accountLogin(first, "player13", "secret13", 1);
        String token = LoginInfomayi.zhognshangToken;
        HashMap<String, String> role = new HashMap<>();
        role.put("serverAccount", "s1");
        role.put("rolename", "Hero");
        // Only serverAccount and rolename are given; type 1 is enough to mark the player online.
        ZSwanCore.getInstance().sendInfoAboutGame("1", role);
        assertTrue(ZsPlatform.isonlienPal);

        // changeAccount logs out with the old token, clears the login and status, reports online=0
        // and opens a new login dialog.
        ZSwanCore.getInstance().changeAccount(activity);
        assertTrue(called("LoginOut1", 1));
        assertEquals("", LoginInfomayi.zhognshangToken);
        assertEquals("", LoginInfomayi.zhognshangUid);
        assertEquals("0", GameInfo.getInstance().getStatus());
        assertFalse(ZsPlatform.isonlienPal);
        assertTrue(waitFor(() -> requests("ApiLogout").size() == 1));
        assertEquals(token, requests("ApiLogout").get(0).params.get("token"));
        assertTrue(waitFor(() -> {
            for (com.peltetra.stub.BackendServer.Req r : requests("ApiStatistics")) {
                if ("online".equals(r.params.get("type")) && "0".equals(r.params.get("online"))) {
                    return true;
                }
            }
            return false;
        }));
        RyLoginDialog again = shown(RyLoginDialog.class);
        assertNotEquals(first, again);
        // Logging in again yields a token different from the first.
        accountLogin(again, "player13", "secret13", 2);
        String token2 = LoginInfomayi.zhognshangToken;
        assertNotEquals(token, token2);

        // Closing the account logs out a second time, using the second token.
        ZSwanCore.getInstance().closeAccountWithUserInfo(activity, new HashMap<>());
        assertTrue(called("LoginOut1", 2));
        assertEquals("", LoginInfomayi.zhognshangToken);
        assertTrue(waitFor(() -> requests("ApiLogout").size() == 2));
        assertEquals(token2, requests("ApiLogout").get(1).params.get("token"));
        // The main looper is idled before checking that no login dialog is left showing.
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof RyLoginDialog && dialog.isShowing());
        }
    }
}
