/*
 * Drives the SDK's game-facing calls through the ZSwanCore singleton and checks what comes back:
 * callbacks, dialogs, stored preferences and the requests the backend `server` received. Each test
 * starts with a freshly resumed Activity set as the SDK context. Most tests first run init() or
 * login(), which pass through the real init callback and the first-use register page. The listener
 * records every callback as its name plus status, such as "pay2", into calls and bundles, and the
 * helpers poll those with waitFor. endGame waits for late requests to settle, restores the config
 * keys and pack type the tests change, and calls resetSdkState.
 */
package com.peltetra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calleVik.view.RyExitGamesDialog;
import com.calleVik.view.RyFakePayDialog;
import com.calleVik.view.RyRegisterViewDialog;
import com.calleVik.view.com.PayWebDialog;
import com.calleVik.view.com.RyAgeTipsDialog;
import com.calleVik.view.com.RyAgeTipsFloatDialog;
import com.calleVik.view.com.RyAlertPictureDialog;
import com.calleVik.view.com.RyGameTimeLimitDialog;
import com.calleVik.view.com.RyHalfScreenWebDialog;
import com.calleVik.view.com.RyRedPacketDialog;
import com.calleVik.view.com.RyShowActionDialog;
import com.calleVik.view.com.RyUserInfoRealNameDialog;
import com.calleVik.view.com.dialog.ry_hxmayi_SdkDialog_logout;
import com.calleVik.view.presenter.PayPresenter;
import com.peltetra.core.RequestManager;
import com.peltetra.core.floatview.view.FloatMenuView;
import com.peltetra.means.HeartbeatService;
import com.peltetra.means.ResourceUtil;
import com.peltetra.means.SPUtils;
import com.peltetra.msdk.ZSwanCore;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.listener.FakePayResultListener;
import com.peltetra.msdk.api.listener.TgPlatFormListener;
import com.peltetra.msdk.api.sdk.ZsPlatform;
import com.peltetra.stub.BackendServer;
import com.peltetra.testing.SdkTestBase;
import com.seldalor.dlhm_base.BaseSdkInfo;
import com.soldano.common.GameInfo;
import com.soldano.common.MultiConfigHelper;
import com.soldano.entity.VipFloatEntity;
import com.soldano.report.db.TestLogDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game-facing calls J14-J22 through ZSwanCore, and the platform rules of logout, exit and pay. */
public class GameApiJobsTest extends SdkTestBase {
    /**
     * Rebuilt and resumed for every test in startGame, then passed to each ZSwanCore call that
     * needs an Activity or Context.
     */
    private Activity activity;
    /**
     * Set only by startHeartbeat and null otherwise, which is why endGame checks it before
     * destroying the service.
     */
    private ServiceController<HeartbeatService> heartbeat;
    /**
     * Callback keys in arrival order. A CopyOnWriteArrayList lets waitFor iterate while a listener
     * adds. Duplicates are kept, so a second "Login1" can be counted.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Holds the last Bundle for each callback key; a repeated key replaces the earlier bundle.
     */
    private final Map<String, Bundle> bundles = new ConcurrentHashMap<>();
    /**
     * Experience-pay outcomes in order: true from onSuccess, false from onFailed. fakePay reads
     * the entry at the size it saw before its call.
     */
    private final List<Boolean> fakePays = new CopyOnWriteArrayList<>();

    /**
     * Routes each of the five callbacks to got with a fixed prefix, so LoginCallback with status 1
     * is recorded as "Login1".
     */
    private final TgPlatFormListener listener = new TgPlatFormListener() {
        public void InitCallback(int s, Bundle b) { got("Init", s, b); }
        public void LoginCallback(int s, Bundle b) { got("Login", s, b); }
        public void LoginOutCallback(int s, Bundle b) { got("LoginOut", s, b); }
        public void payCallback(int s, Bundle b) { got("pay", s, b); }
        public void ExitCallback(int s, Bundle b) { got("Exit", s, b); }
    };

    /**
     * The infos map is ignored; only success or failure is kept.
     */
    private final FakePayResultListener fakePayListener = new FakePayResultListener() {
        public void onSuccess(HashMap<String, String> infos) { fakePays.add(true); }
        public void onFailed(HashMap<String, String> infos) { fakePays.add(false); }
    };

    @Before
    public void startGame() {
        // the manifest's install-time permission, which Robolectric does not grant by itself
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // setup() takes the activity through create, start and resume before it becomes the SDK
        // context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZSwanCore.getInstance().setContext(activity);
    }

    @After
    public void endGame() throws Exception {
        // Only tests that called startHeartbeat have a service to destroy.
        if (heartbeat != null) {
            heartbeat.destroy();
        }
        // requests still on their way reach the stand-in before its address is cleared
        for (int i = 0, seen = -1; i < 10 && seen != server.requests.size(); i++, Thread.sleep(300)) {
            seen = server.requests.size();
        }
        // The config Properties are edited in place by the tests, so isexit (j17) and age_tips
        // (j21) are removed here. isReport (j14) is set back to "0" rather than removed.
        Properties config = MultiConfigHelper.getMultiFile(app);
        config.remove("isexit");
        config.remove("age_tips");
        config.setProperty("isReport", "0");
        // roleEntry_testPackUploadsLog switches to the CP pack type; the release type is put back
        // for later tests.
        GameInfo.getInstance().setPackType(TestLogDatabaseHelper.PACK_TYPE_RELEASE);
        resetSdkState();
    }

    /**
     * The key is the name plus the status; for example, ExitCallback(2, b) stores b under "Exit2".
     */
    private void got(String name, int status, Bundle b) {
        calls.add(name + status);
        bundles.put(name + status, b);
    }

    /**
     * True once the key shows up within waitFor's limit. A matching callback already in calls
     * satisfies it at once, which is why some tests clear calls first.
     */
    private boolean called(String call) throws Exception {
        return waitFor(() -> calls.contains(call));
    }

    /**
     * Runs initSuccess with the recording listener and fails the test unless "Init1" arrives.
     */
    private void init() throws Exception {
        ZSwanCore.getInstance().initSuccess(listener);
        assertTrue(called("Init1"));
    }

    /** inits, then registers the offered account on the first-use page, as a new player does */
    private String login() throws Exception {
        init();
        ZSwanCore.getInstance().login(activity);
        // Submitting the first-use page registers the account it offers; the next assertion fails
        // the test if no Login1 follows.
        click(shown(RyRegisterViewDialog.class), "tv_submit");
        assertTrue(called("Login1"));
        // The uid the SDK holds after login. Tests use it to match request parameters, preference
        // files and page URLs.
        return LoginInfomayi.zhognshangUid;
    }

    /** the real-name form as updateCertificationStatus opens it, with an id number of that age */
    private void realName(int age) throws Exception {
        ZSwanCore.getInstance().updateCertificationStatus(activity);
        Dialog form = shown(RyUserInfoRealNameDialog.class);
        type(form, "et_real_name", "张三");
        type(form, "et_id_number", idNumber(age));
        click(form, "btn_real_name_submit");
        // Waits both for the age the SDK takes from the id number and for the form to close, so
        // the next step sees neither a stale age nor the open form.
        assertTrue(waitFor(() -> LoginInfomayi.age == age && !form.isShowing()));
    }

    /**
     * Builds an 18-character id number: the fixed prefix 110101, the current year minus age, the
     * fixed digits 0101123, and a check character. Each of the first 17 digits is multiplied by
     * its weight, and the sum modulo 11 indexes the string "10X98765432".
     */
    private static String idNumber(int age) {
        // 6 + 4 + 7 characters give exactly the 17 digits the loop weighs, assuming a four-digit
        // year.
        String body = "110101" + (Calendar.getInstance().get(Calendar.YEAR) - age) + "0101123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // For example, a weighted sum of 83 leaves 83 % 11 = 6 and picks '6', while a remainder of
        // 2 picks 'X'.
        return body + "10X98765432".charAt(sum % 11);
    }

    /**
     * Operator_Id_CusDefine takes System.nanoTime, so each call yields a distinct game order id;
     * j14 matches it against the gameOrder parameter.
     */
    private static HashMap<String, String> order(String yuan) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Amount_Yuan_CusDefine", yuan);
        map.put("Operator_Id_CusDefine", "g" + System.nanoTime());
        map.put("Goods_Id_CusDefine", "gem");
        map.put("Goods_Msg_CusDefine", "gems");
        return map;
    }

    /**
     * sendInfoAboutGame needs serverAccount: j18 removes it and expects a NullPointerException.
     */
    private static HashMap<String, String> role(String level) {
        HashMap<String, String> map = new HashMap<>();
        map.put("serverAccount", "s1");
        map.put("areaname", "S1");
        map.put("rolename", "Hero");
        map.put("roleId", "r1");
        map.put("roleLevel", level);
        return map;
    }

    /**
     * Confirms the experience-pay page and returns this call's result. before is the list size at
     * entry, so fakePays.get(before) is the first outcome added after the call. The test fails if
     * none arrives.
     */
    private boolean fakePay(String yuan) throws Exception {
        int before = fakePays.size();
        ZSwanCore.getInstance().fakePay(activity, order(yuan), fakePayListener);
        click(shown(RyFakePayDialog.class), "btnConfirm");
        assertTrue(waitFor(() -> fakePays.size() > before));
        return fakePays.get(before);
    }

    /**
     * onResume is called before the service is created; j20 then advances the main looper so the
     * service's timed work runs.
     */
    private void startHeartbeat() {
        ZSwanCore.getInstance().onResume();
        heartbeat = Robolectric.buildService(HeartbeatService.class).create();
    }

    /**
     * getShownDialogs also lists dialogs that were shown and later dismissed, so isShowing is
     * checked as well. An instance of any subclass of type counts.
     */
    private boolean showing(Class<? extends Dialog> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first, pre-order search: the root is tested first, then each child in index order.
     * Returns the first match, or null when the tree has none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String webUrl(Dialog d) {
        // Reads the URL that the dialog's first WebView last loaded, as recorded by Robolectric's
        // WebView shadow.
        return shadowOf(find(d.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    /**
     * Keeps ApiStatistics requests whose type matches. With key null, every request of that type
     * is kept; otherwise params[key] must equal value, so stats("online", "online", "0") finds the
     * reports with online=0. value must be non-null whenever key is given.
     */
    private List<BackendServer.Req> stats(String type, String key, String value) {
        List<BackendServer.Req> found = new ArrayList<>();
        for (BackendServer.Req r : requests("ApiStatistics")) {
            if (type.equals(r.params.get("type")) && (key == null || value.equals(r.params.get(key)))) {
                found.add(r);
            }
        }
        return found;
    }

    /**
     * Substring search over every message ShadowLog has captured; items with a null message are
     * skipped.
     */
    private static boolean logged(String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each uid has its own preferences file, game_time_data_ followed by the uid, holding keys
     * such as remaining_time, online_time and age_certification.
     */
    private SharedPreferences timeData(String uid) {
        return app.getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE);
    }

    @Test
    public void j14_payOpensPayPageAndUnpaidOrderReportsNoPay() throws Exception {
        init();
        // Before login the pay call must fail with status 2 and send no order request.
        ZSwanCore.getInstance().pay(activity, order("6"));
        assertTrue(called("pay2"));
        assertEquals("未登录", bundles.get("pay2").getString("errorMessage"));
        assertTrue(requests("ApiMobileCpOrder").isEmpty());

        String uid = login();
        // isReport is set to 1 for this test only; endGame sets it back to 0.
        MultiConfigHelper.getMultiFile(app).setProperty("isReport", "1");
        HashMap<String, String> order = order("6");
        ZSwanCore.getInstance().pay(activity, order);
        PayWebDialog page = shown(PayWebDialog.class);
        // The first ApiMobileCpOrder request carries the logged-in uid and this order's own id as
        // gameOrder.
        BackendServer.Req sent = requests("ApiMobileCpOrder").get(0);
        assertEquals(uid, sent.params.get("uid"));
        assertEquals(order.get("Operator_Id_CusDefine"), sent.params.get("gameOrder"));
        // The URL itself is the failure message, so a mismatch shows what was actually loaded.
        assertTrue(webUrl(page), webUrl(page).startsWith(server.baseUrl + "/app/main/api/ApiPayPage.php?order=P"));

        // A back key on the pay page ends the flow with status 1 and closes the page.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(called("pay1"));
        assertTrue(waitFor(() -> !page.isShowing()));
        // an unverified player who paid is sent to the certification page
        assertTrue(webUrl(shown(RyHalfScreenWebDialog.class)).contains("isPay=1"));
        assertTrue(timeData(uid).getBoolean("pay_but_not_certification", false));
        // the order stays unpaid: nothing is reported as paid
        assertTrue(waitFor(() -> !requests("ApiCheckPayStatus").isEmpty()));
        // One second of main-looper time lets any delayed follow-up run before checking that no
        // failure postback was sent and no pay event was logged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(requests("ApiGetOrderFailPostBack").isEmpty());
        assertFalse(logged("onPayEvent"));
    }

    @Test
    public void payOrderAnswers_qrPictureRefusalAndExpiredLogin() throws Exception {
        login();
        // server.answers maps an endpoint file to the body it returns. A qrcode_url in the answer
        // makes the SDK show a picture dialog instead of the web pay page.
        server.answers.put("ApiMobileCpOrder.php", "{\"status\":true,\"info\":{\"orderID\":\"Q1\",\"postURL\":\"\",\"qrcode_url\":\""
                + server.baseUrl + "/qr.png\",\"data\":{\"order\":\"Q1\"}}}");
        ZSwanCore.getInstance().pay(activity, order("6"));
        shown(RyAlertPictureDialog.class);
        assertFalse(showing(PayWebDialog.class));

        // With a false status, the info text is the refusal. It appears in the dialog and, after
        // the button is pressed, in the pay2 bundle.
        server.answers.put("ApiMobileCpOrder.php", "{\"status\":false,\"info\":\"该账号今日已达充值上限\"}");
        ZSwanCore.getInstance().pay(activity, order("6"));
        Dialog refusal = shown(ry_hxmayi_SdkDialog_logout.class);
        assertEquals("该账号今日已达充值上限", text(refusal, "tv_message"));
        click(refusal, "btn_positive");
        assertTrue(called("pay2"));
        assertEquals("该账号今日已达充值上限", bundles.get("pay2").getString("errorMessage"));
        // the WeChat order shows the same refusal
        calls.clear();
        // The WeChat order path is driven directly on a PayPresenter with its own RequestManager;
        // the refusal answer set above still applies.
        new PayPresenter(null, activity).singalPay_newweixin(activity, order("6"), listener, new RequestManager(activity));
        click(shown(ry_hxmayi_SdkDialog_logout.class), "btn_positive");
        assertTrue(called("pay2"));

        // The expired-login text turns the dialog's button into a login prompt, and clicking it
        // logs the player out with LoginOut1.
        server.answers.put("ApiMobileCpOrder.php", "{\"status\":false,\"info\":\"登录信息已过期，请重新登录\"}");
        ZSwanCore.getInstance().pay(activity, order("6"));
        Dialog expired = shown(ry_hxmayi_SdkDialog_logout.class);
        assertEquals("去登录", text(expired, "btn_positive"));
        click(expired, "btn_positive");
        assertTrue(called("LoginOut1"));
    }

    @Test
    public void j15_wxMiniProgramPayUnpaid() throws Exception {
        login();
        // An answer whose data.res.data holds an order string; with it, the test expects status 2
        // without any pay page.
        server.answers.put("ApiMobileCpOrder.php", "{\"status\":true,\"info\":{\"orderID\":\"W1\",\"data\":{\"res\":{\"data\":\"mhtOrderNo=W1\"}}}}");
        ZSwanCore.getInstance().pay(activity, order("6"));
        assertTrue(called("pay2"));
        // the mini-program answered unpaid: no pay page, and no parse error of the order answer
        assertFalse(ShadowToast.showedToast("解析异常"));
        assertFalse(showing(PayWebDialog.class));
        assertFalse(calls.contains("pay1"));
    }

    @Test
    public void j16_experiencePayRefusesUnderEightAndKeepsChildLimits() throws Exception {
        login();
        // With no real-name record, even a payment of 6 is refused with the under-8 message.
        assertFalse(fakePay("6"));
        assertEquals("未满8岁，充值失败", ShadowToast.getTextOfLatestToast());
        // At age 10, a single payment of 60 exceeds the per-payment cap and four payments of 50
        // pass. A further 10 on top of the 200 already paid is refused as over the cumulative cap.
        realName(10);
        assertFalse(fakePay("60"));
        assertEquals("超过未成年人单次充值金额，充值失败", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 4; i++) {
            assertTrue(fakePay("50"));
        }
        assertFalse(fakePay("10"));
        assertEquals("超过未成年人累充金额，充值失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void experiencePay_sixteenYearOldLimitsAndAdultsFree() throws Exception {
        login();
        // At 16, a payment of 101 is refused on its own and 4 × 100 = 400 passes, but one more
        // yuan is refused. After realName(18), a single 1000 goes through.
        realName(16);
        assertFalse(fakePay("101"));
        for (int i = 0; i < 4; i++) {
            assertTrue(fakePay("100"));
        }
        assertFalse(fakePay("1"));
        realName(18);
        assertTrue(fakePay("1000"));
        // closing the page is a refusal
        int before = fakePays.size();
        ZSwanCore.getInstance().fakePay(activity, order("6"), fakePayListener);
        click(shown(RyFakePayDialog.class), "btnClose");
        assertEquals(Boolean.FALSE, fakePays.get(before));
    }

    @Test
    public void j17_exitPageContinueThenExit() throws Exception {
        // isexit 1 makes init report isexit true in its bundle and makes exitGame show the exit
        // page; endGame removes the key.
        MultiConfigHelper.getMultiFile(app).setProperty("isexit", "1");
        String uid = login();
        assertTrue(bundles.get("Init1").getBoolean("isexit"));
        ZSwanCore.getInstance().exitGame(activity);
        // Continue cancels with Exit2 and leaves the login in place.
        click(shown(RyExitGamesDialog.class), "tv_continue");
        assertTrue(called("Exit2"));
        assertEquals("退出取消", bundles.get("Exit2").getString("errorMessage"));
        assertEquals(uid, LoginInfomayi.zhognshangUid);

        ZSwanCore.getInstance().exitGame(activity);
        RyExitGamesDialog page = shown(RyExitGamesDialog.class);
        // Exit confirms with Exit1, closes the page, clears uid and token to empty strings and
        // sets age to -1. An online=0 statistic and the ExitApp custom-event log follow.
        click(page, "tv_exit");
        assertTrue(called("Exit1"));
        assertFalse(page.isShowing());
        assertEquals("", LoginInfomayi.zhognshangUid);
        assertEquals("", LoginInfomayi.zhognshangToken);
        assertEquals(-1, LoginInfomayi.age);
        assertFalse(ZsPlatform.isonlienPal);
        assertTrue(waitFor(() -> !stats("online", "online", "0").isEmpty()));
        assertTrue(logged("onCustomEvent ExitApp"));
    }

    @Test
    public void platform_logoutClearsLoginAndIsexitZeroExitsAtOnce() throws Exception {
        login();
        // The token is kept before logout because the ApiLogout request must carry it.
        String token = LoginInfomayi.zhognshangToken;
        assertFalse(bundles.get("Init1").getBoolean("isexit"));
        // Entering the game with type 1 first gives the logout role and game-view state to clear.
        ZSwanCore.getInstance().sendInfoAboutGame("1", role("1"));
        ZSwanCore.getInstance().zhuxiao(activity);
        assertTrue(called("LoginOut1"));
        assertEquals("", LoginInfomayi.zhognshangToken);
        assertEquals("", LoginInfomayi.zhognshangUid);
        assertEquals("0", GameInfo.getInstance().getStatus());
        assertEquals("", GameInfo.getInstance().getRoleId());
        assertFalse(ZsPlatform.is_enter_gameview);
        assertTrue(waitFor(() -> !requests("ApiLogout").isEmpty()));
        assertEquals(token, requests("ApiLogout").get(0).params.get("token"));
        assertTrue(waitFor(() -> !stats("online", "online", "0").isEmpty()));

        calls.clear();
        // Clearing calls makes this wait for the new pay2 instead of an older one.
        ZSwanCore.getInstance().pay(activity, order("6"));
        assertTrue(called("pay2"));
        assertEquals("未登录", bundles.get("pay2").getString("errorMessage"));
        // Without isexit, exitGame skips the exit page and calls Exit1 straight away.
        ZSwanCore.getInstance().exitGame(activity);
        assertTrue(called("Exit1"));
        assertFalse(showing(RyExitGamesDialog.class));
    }

    @Test
    public void j18_roleReportsReachStatisticsBenefitsAndVip() throws Exception {
        String uid = login();
        // Sets answers for the red-packet benefit (id 7, one level with a window), the VIP info
        // and the VIP URL; entering the game fetches these.
        server.answers.put("ApiGetRedPacketBenefits.php", "{\"status\":true,\"info\":{\"id\":\"7\",\"is_join\":0,\"level_data\":"
                + "{\"data\":[{\"status\":1,\"is_window\":1,\"money\":\"1\",\"window_title\":\"t\",\"window_body\":\"b\","
                + "\"window_account\":\"a\",\"aid\":\"7\",\"id\":\"3\"}]}}}");
        server.answers.put("ApiGetVipSdkInfo.php", "{\"status\":true,\"info\":{\"id\":\"v1\"}}");
        server.answers.put("ApiGetVipUrl.php", "{\"status\":true,\"info\":{\"url\":\"" + server.baseUrl + "/vip.html\"}}");
        HashMap<String, String> noServer = role("1");
        noServer.remove("serverAccount");
        // sendInfoAboutGame throws synchronously when serverAccount is missing, with exactly this
        // message.
        NullPointerException e = assertThrows(NullPointerException.class,
                () -> ZSwanCore.getInstance().sendInfoAboutGame("1", noServer));
        assertEquals("游戏 Server 为空，统计功能受到影响", e.getMessage());

        // Type 3 sends one role statistic; waiting for a size of exactly one also catches a
        // duplicate.
        ZSwanCore.getInstance().sendInfoAboutGame("3", role("1"));
        assertTrue(waitFor(() -> stats("role", null, null).size() == 1));
        // Type 1 stores server, role name and role id in GameInfo, and sends the entry, game_view
        // and online=1 statistics once each.
        ZSwanCore.getInstance().sendInfoAboutGame("1", role("1"));
        GameInfo game = GameInfo.getInstance();
        assertEquals("s1", game.getServer());
        assertEquals("Hero", game.getRoleName());
        assertEquals("r1", game.getRoleId());
        assertTrue(waitFor(() -> stats("entry", null, null).size() == 1 && stats("game_view", null, null).size() == 1));
        assertEquals(1, stats("online", "online", "1").size());
        assertTrue(logged("popupType -- 2"));
        // red packet: joined; its dialog waits for the real-name
        assertTrue(waitFor(() -> !stats("node", "node", "17").isEmpty()));
        assertEquals("7", requests("ApiJoinBenefit").get(0).params.get("benefit_id"));
        assertFalse(showing(RyRedPacketDialog.class));
        // The float ball is a view inside the activity's decor view, so it is searched for there.
        View ball = find(activity.getWindow().getDecorView(), FloatMenuView.class);
        assertEquals("红包", ((TextView) ball.findViewById(ResourceUtil.getViewId(app, "tv_float_ball"))).getText().toString());
        // The VIP float entity is saved in preferences under the logged-in uid, and the URL from
        // the VIP answer ends up on ZsPlatform.
        assertTrue(waitFor(() -> SPUtils.get(app, "vip_float_entity", VipFloatEntity.class) != null));
        assertEquals(uid, SPUtils.get(app, "vip_float_entity", VipFloatEntity.class).getUid());
        assertTrue(waitFor(() -> ZsPlatform.openVipUrl));
        assertEquals(server.baseUrl + "/vip.html", ZsPlatform.vipUrl);
        // role data to the VIP module
        assertTrue(waitFor(() -> BaseSdkInfo.getInstance().getSdkRoleInfo() != null
                && BaseSdkInfo.getInstance().getSdkRoleInfo().getAction() == 2));
        assertEquals("Hero", BaseSdkInfo.getInstance().getSdkRoleInfo().getRole_name());
        // In the release pack type, entering the game uploads no test log.
        assertTrue(requests("ApiTestLogDataTrack").isEmpty());

        // Type 2 sends one level statistic and updates the stored role level to 2.
        ZSwanCore.getInstance().sendInfoAboutGame("2", role("2"));
        assertTrue(waitFor(() -> stats("level", null, null).size() == 1));
        assertEquals("2", GameInfo.getInstance().getRoleLevel());
    }

    @Test
    public void roleEntry_testPackUploadsLog() throws Exception {
        login();
        // The CP pack type makes role entry upload the test log, whose packType parameter reads
        // "0".
        GameInfo.getInstance().setPackType(TestLogDatabaseHelper.PACK_TYPE_CP);
        ZSwanCore.getInstance().sendInfoAboutGame("1", role("5"));
        assertTrue(waitFor(() -> !requests("ApiTestLogDataTrack").isEmpty()));
        assertEquals("0", requests("ApiTestLogDataTrack").get(0).params.get("packType"));
    }

    @Test
    public void j19_realNameFormCompletesLoginAndStoresStatus() throws Exception {
        String uid = login();
        // This opens the same form through gameAntiAddiction_realname, whereas realName() uses
        // updateCertificationStatus.
        ZSwanCore.getInstance().gameAntiAddiction_realname();
        Dialog form = shown(RyUserInfoRealNameDialog.class);
        // Submitting the empty form shows a message and sends no ApiRealName request.
        click(form, "btn_real_name_submit");
        Dialog message = shown(RyShowActionDialog.class);
        assertEquals("请输入真实姓名", text(message, "tv_action_text"));
        click(message, "btn_action_confirm");
        assertTrue(requests("ApiRealName").isEmpty());

        type(form, "et_real_name", "张三");
        type(form, "et_id_number", idNumber(30));
        click(form, "btn_real_name_submit");
        // A completed real-name at age 30 repeats the login callback, so Login1 appears twice:
        // once from login() and once here, with the same uid.
        assertTrue(waitFor(() -> Collections.frequency(calls, "Login1") == 2));
        assertEquals(uid, bundles.get("Login1").getString("uid"));
        assertEquals("张三", requests("ApiRealName").get(0).params.get("name"));
        assertEquals(30, LoginInfomayi.age);
        // age_certification reads 2 at age 30 and 1 after the second real-name at 15, which does
        // not call Login1 a third time.
        assertEquals(2, timeData(uid).getInt("age_certification", -1));
        assertTrue(ZSwanCore.getInstance().hasCertified());

        realName(15);
        assertEquals(1, timeData(uid).getInt("age_certification", -1));
        assertEquals(2, Collections.frequency(calls, "Login1"));
    }

    @Test
    public void j20_playTimeLimitAtLoginAndWhenTimeRunsOut() throws Exception {
        String uid = login();
        // An unverified player gets the limit dialog at login with 60 minutes left, also stored as
        // remaining_time.
        Dialog atLogin = shown(RyGameTimeLimitDialog.class);
        assertTrue(text(atLogin, "tv_limit_content").contains("今日剩余游戏时间还有 60 分钟"));
        assertEquals(60, timeData(uid).getInt("remaining_time", -1));
        click(atLogin, "btn_limit_confirm");
        // Confirming the dialog opens the real-name web page for this uid.
        assertTrue(webUrl(shown(RyHalfScreenWebDialog.class)).contains("/realName/realName.html?uid=" + uid));

        realName(12);
        startHeartbeat();
        // At age 12 with the heartbeat running, 59 minutes pass without the dialog. Two more
        // seconds cross the 60-minute mark: online_time reads 60 and the limit dialog returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        assertFalse(showing(RyGameTimeLimitDialog.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog out = shown(RyGameTimeLimitDialog.class);
        assertEquals(60, timeData(uid).getInt("online_time", 0));
        assertEquals("游戏时长已超过限制，请合理安排时间。", text(out, "tv_limit_content"));
        // The limit dialog's confirm button logs the player out and clears the token.
        click(out, "btn_limit_confirm");
        assertTrue(called("LoginOut1"));
        assertEquals("", LoginInfomayi.zhognshangToken);
    }

    @Test
    public void j21_ageBadgeOpensAgeTips() throws Exception {
        // age_tips 8 leaves one floating badge after init; its click opens the tips dialog with
        // the age_tips_8 string.
        MultiConfigHelper.getMultiFile(app).setProperty("age_tips", "8");
        init();
        assertEquals(1, badges().size());
        badges().get(0).performClick();
        Dialog tips = shown(RyAgeTipsDialog.class);
        assertEquals(app.getString(ResourceUtil.getStringId(app, "age_tips_8")), text(tips, "tv_content"));
        click(tips, "iv_close");
        assertFalse(tips.isShowing());
        // only 8, 12 and 16 have a badge
        MultiConfigHelper.getMultiFile(app).setProperty("age_tips", "10");
        // calls is cleared so init() waits for a new Init1; after the second init the badge count
        // is still one.
        calls.clear();
        init();
        assertEquals(1, badges().size());
    }

    /**
     * Collects the views added through the activity's WindowManager, read via its Robolectric
     * shadow, that are RyAgeTipsFloatDialog instances.
     */
    private List<View> badges() {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<View> found = new ArrayList<>();
        for (View v : windows.getViews()) {
            if (v instanceof RyAgeTipsFloatDialog) {
                found.add(v);
            }
        }
        return found;
    }

    @Test
    public void j22_floatBallMenu() throws Exception {
        String uid = login();
        View decor = activity.getWindow().getDecorView();
        FloatMenuView ball = find(decor, FloatMenuView.class);
        assertNotNull(ball);
        assertEquals(View.VISIBLE, ball.getVisibility());
        // hideFolatcent and showFolatcent switch the ball between GONE and VISIBLE while logged
        // in.
        ZSwanCore.getInstance().hideFolatcent();
        assertEquals(View.GONE, ball.getVisibility());
        ZSwanCore.getInstance().showFolatcent();
        assertEquals(View.VISIBLE, ball.getVisibility());

        View tap = ball.findViewById(ResourceUtil.getViewId(app, "tv_float_ball"));
        // A down event and an up event at (5, 5), 50 ms apart, act as a tap that opens the menu.
        long now = SystemClock.uptimeMillis();
        tap.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tap.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.VISIBLE, ball.findViewById(ResourceUtil.getViewId(app, "ll_float_menu")).getVisibility());
        // The user-center item opens the half-screen page for this uid and reports node 15.
        ball.findViewById(ResourceUtil.getViewId(app, "tv_float_user_center")).performClick();
        assertTrue(webUrl(shown(RyHalfScreenWebDialog.class)).contains("/userCenter/userCenter.html?uid=" + uid));
        assertTrue(waitFor(() -> !stats("node", "node", "15").isEmpty()));
        shown(RyHalfScreenWebDialog.class).dismiss();

        // after logout the ball stays hidden
        ZSwanCore.getInstance().zhuxiao(activity);
        ZSwanCore.getInstance().showFolatcent();
        assertEquals(View.GONE, ball.getVisibility());
    }
}
