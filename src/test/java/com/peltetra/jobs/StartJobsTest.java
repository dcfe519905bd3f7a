/*
 * Robolectric tests of app start, splash, the H5 mini-game page and SDK init against the stub
 * backend, plus static helpers that ServiceJobsTest also uses. Tests build activities with
 * Robolectric, answer dialogs by clicking named views, and feed permission answers in through
 * answerPermissions. Outcomes are read from the stub server's recorded requests, SPUtils storage
 * and started-activity intents. The splash activation check rebuilds the request sign from sorted
 * key=value pairs of pdata and gdata, without uid and server, followed by rectime, and compares
 * its MD5. Statics the init reads are reset before and after each test.
 */
package com.peltetra.jobs;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.example.game.GameActivity;
import com.peltetra.means.H5MiniGameActivity;
import com.peltetra.means.ResourceUtil;
import com.peltetra.means.SPUtils;
import com.peltetra.means.ZS_tongji_post_serverExcep;
import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.msdk.ZSwanCore;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.listener.TgPlatFormListener;
import com.peltetra.msdk.api.sdk.ZsPlatform;
import com.peltetra.msdk.api.sdk.ZsPlatformPlugin;
import com.peltetra.splash.SplashActivity;
import com.peltetra.stub.BackendServer;
import com.peltetra.testing.SdkTestBase;
import com.seldalor.common_device.DeviceInfo;
import com.seldalor.dlhm_base.AssembleEnter;
import com.seldalor.dlhm_base.BaseSdkInfo;
import com.seldalor.http_common.BHttpProxy;
import com.seldalor.vip_unit.VipManager;
import com.soldano.common.DialogHelper;
import com.soldano.common.GameInfo;
import com.soldano.common.MultiConfigHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/** J01 app start, J02 splash, J03 H5 mini-game page, J05 init. */
public class StartJobsTest extends SdkTestBase {

    @Before
    public void resetStatics() throws Exception {
        // posters another test cached would skip the init's poster request
        Field posters = DialogHelper.class.getDeclaredField("picturePosterInfoTemp");
        posters.setAccessible(true);
        posters.set(DialogHelper.getInstance(), null);
        // Set when the mini-game page starts the game; cleared so a test's init sends its own
        // activation.
        ZsPlatformPlugin.initBySplash = false;
        // Accepting the agreement sets this flag, so each test starts from the state before the
        // agreement.
        BaseZHwanCore.isAllowPrivacy = false;
    }

    @After
    public void resetConfig() {
        // j02 turns the permission guideline on; it goes back to 0 so other splash starts skip it.
        MultiConfigHelper.getMultiFile(app).setProperty("show_permission_guideline", "0");
        ZsPlatformPlugin.initBySplash = false;
    }

    @Test
    public void j01_appStartInstallsCrashCaptureAndStartsVipModule() throws Exception {
        // The crash capture must be the default handler, and the http, device and vip modules must
        // each be registered under its name.
        assertSame(ZS_tongji_post_serverExcep.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertTrue(AssembleEnter.share().getSystemServiceName("http_assemble") instanceof BHttpProxy);
        assertTrue(AssembleEnter.share().getSystemServiceName("device_assemble") instanceof DeviceInfo);
        assertTrue(AssembleEnter.share().getSystemServiceName("vip_assemble") instanceof VipManager);
        // only the game's activity (meta-data ry.game.activity) reaches the module
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        assertNotSame(other, BaseSdkInfo.getInstance().getContext());
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertSame(game, BaseSdkInfo.getInstance().getContext());
        // a crash is stored for the next start
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // The stored error parameter must hold the crash message.
        assertTrue(SPUtils.getSdkError(app).getUrlParam("error").contains("boom"));
    }

    @Test
    public void j02_splashAgreementRefusedPermissionThenGrantedStartsGame() throws Exception {
        // With the guideline on, the splash shows the agreement dialog first and then the
        // permission hint.
        MultiConfigHelper.getMultiFile(app).setProperty("show_permission_guideline", "1");
        // A fixed ANDROID_ID, so that the stored ry_android_id can be compared with it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(waitDialog("RyAgreementGuidelineDialog"), "btn_agree");
        assertTrue(BaseZHwanCore.isAllowPrivacy);
        click(waitDialog("RyPermissionHintDialog"), "btn_positive");
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1025, asked.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        // With rationale reported as true, denying the request opens RyPermissionDialog; its
        // positive button asks again for READ_PHONE_STATE alone, and no ApiGetIp is sent before
        // the grant.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        // One result is given for each requested name.
        answerPermissions(splash, PERMISSION_DENIED, PERMISSION_DENIED);
        click(waitDialog("RyPermissionDialog"), "btn_positive");
        assertTrue(requests("ApiGetIp").isEmpty());
        asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // After the grant the splash starts GameActivity and finishes; it has asked for mini-game
        // types 1 and then 3, and made exactly one ApiGetIp request.
        answerPermissions(splash, PERMISSION_GRANTED);
        Intent next = waitStarted(splash);
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        List<BackendServer.Req> mini = requests("ApiGetMiniGame");
        assertEquals("1", mini.get(0).params.get("type"));
        assertEquals("3", mini.get(1).params.get("type"));
        assertEquals(1, requests("ApiGetIp").size());
        // The first start is recorded, the ids are stored, and initBySplash stays false because no
        // mini-game page ran.
        assertEquals(false, SPUtils.get(app, "first_open", true));
        assertEquals("a1b2c3d4e5f60708", SPUtils.get(app, "ry_android_id", ""));
        assertFalse(((String) SPUtils.get(app, "ry_oaid", "")).isEmpty());
        assertFalse(ZsPlatformPlugin.initBySplash);
        // a later start with the server out of reach still reaches the game
        MultiConfigHelper.getMultiFile(app).setProperty("urls", "http://127.0.0.1:1");
        SplashActivity offline = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(GameActivity.class.getName(), waitStarted(offline).getComponent().getClassName());
    }

    @Test
    public void j02_splashMiniGamePageSendsSignedActivationAndStartsGame() throws Exception {
        String page = server.baseUrl + "/mini.html";
        // The stub answers with a page URL, so the splash shows the mini-game web view instead of
        // going straight to the game.
        server.answers.put("ApiGetMiniGame.php", "{\"status\":true,\"info\":{\"url\":\"" + page + "\"}}");
        // The agreement flag is stored in advance and the permissions granted, so the splash skips
        // its dialogs.
        SPUtils.put(app, "agree_hint_permission", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(waitFor(() -> !opens().isEmpty()));
        BackendServer.Req open = opens().get(0);
        assertEquals("1", open.params.get("pid"));
        JSONObject gdata = new JSONObject(open.params.get("gdata"));
        // For example, pdata {"a":1,"uid":"9"}, gdata {"b":"x"} and rectime 100 give
        // "a=1&b=x&100", whose MD5 must equal the sign.
        String signed = pairs(new JSONObject(open.params.get("pdata"))) + pairs(gdata) + open.params.get("rectime");
        assertEquals(md5(signed), open.params.get("sign"));
        WebView web = splash.findViewById(ResourceUtil.getViewId(app, "wv_mini_game"));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        // the page's script starts the game; the init then sends no second activation
        call(shadowOf(web).getJavascriptInterface("android"), "launchCpGame");
        assertTrue(ZsPlatformPlugin.initBySplash);
        Intent next = waitStarted(splash);
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        // pdata is cleared so that waiting for it to fill shows GameActivity's init has run; the
        // single type=open line afterwards shows that the init sent no second activation.
        ZsPlatform.pdata = "";
        Robolectric.buildActivity(GameActivity.class, next).setup();
        assertTrue(waitFor(() -> !ZsPlatform.pdata.isEmpty()));
        assertEquals(1, BaseZHwanCore.logList.stream().filter(l -> l.startsWith("http") && l.contains("type=open")).count());
    }

    @Test
    public void j03_miniGamePageGivesUserAndReportsFinishOrBack() throws Exception {
        // These statics are what getUser returns to a page of the loaded site.
        LoginInfomayi.zhognshangUid = "10001";
        LoginInfomayi.zhognshangToken = "tok1";
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> finished = new ArrayList<>();
        String url = server.baseUrl + "/h5game.html";
        H5MiniGameActivity.start(game, url, finished::add);
        H5MiniGameActivity page = Robolectric.buildActivity(H5MiniGameActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(ResourceUtil.getViewId(app, "web_view_mini_game"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Starting the page at the loaded URL is what lets getUser hand out the uid and token.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        Object js = shadowOf(web).getJavascriptInterface("android");
        JSONObject user = new JSONObject((String) call(js, "getUser"));
        assertEquals("10001", user.getString("uid"));
        assertEquals("tok1", user.getString("token"));
        // a page of another site gets no token
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/a.html", null);
        assertFalse(((String) call(js, "getUser")).contains("tok1"));
        // gameFinish(true) passes true to the finish listener and closes the page.
        call(js, "gameFinish", true);
        assertTrue(page.isFinishing());
        // left with back: not finished
        H5MiniGameActivity.start(game, url, finished::add);
        H5MiniGameActivity again = Robolectric.buildActivity(H5MiniGameActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        // The finish listener was called once per page: true after gameFinish, false after back.
        assertEquals(2, finished.size());
        assertTrue(finished.get(0));
        assertFalse(finished.get(1));
    }

    @Test
    public void j05_initWithoutNetworkOffersRetryThenInits() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network means offline; the real one is kept so it can be restored before
        // the retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        final List<Bundle> inits = new ArrayList<>();
        ZSwanCore.getInstance().setContext(game);
        ZSwanCore.getInstance().initSuccess(new Listener() {
            @Override
            public void InitCallback(int status, Bundle data) {
                assertEquals(1, status);
                inits.add(data);
            }
        });
        Dialog offline = waitDialog("RySdkNetworkErrorDialog");
        // Offline, the init callback still comes once, with isexit false, and no ApiGetIp is sent.
        assertEquals(1, inits.size());
        assertFalse(inits.get(0).getBoolean("isexit", true));
        assertTrue(requests("ApiGetIp").isEmpty());
        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, the positive button closes the dialog and the init goes on: an
        // open statistic carrying the wifi IP, and one poster request.
        click(offline, "btn_positive");
        assertFalse(offline.isShowing());
        assertTrue(waitFor(() -> !opens().isEmpty()));
        assertEquals("127.0.0.1", GameInfo.getInstance().getWifiIp());
        assertTrue(opens().get(0).params.get("pdata").contains("127.0.0.1"));
        assertTrue(waitFor(() -> requests("ApiNewGetSdkPictturePosterAll2").size() == 1));
        // The init must also have written a conversion event row with an empty uid and event 1001.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("RY_CONVERSION_EVENT.db").getPath(), null, 0);
             Cursor c = db.rawQuery("SELECT uid, event FROM conversion_event", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("", c.getString(0));
            assertEquals(1001, c.getInt(1));
        }
    }

    /** statistics requests of type open */
    private List<BackendServer.Req> opens() {
        List<BackendServer.Req> found = new ArrayList<>();
        for (BackendServer.Req r : requests("ApiStatistics")) {
            if ("open".equals(r.params.get("type"))) {
                found.add(r);
            }
        }
        return found;
    }

    /**
     * TreeMap sorts the keys in String order and skips uid and server; every pair ends in '&', so
     * an object with only those keys gives "".
     */
    private static String pairs(JSONObject json) {
        TreeMap<String, Object> sorted = new TreeMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!"uid".equals(key) && !"server".equals(key)) {
                sorted.put(key, json.opt(key));
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String key : sorted.keySet()) {
            sb.append(key).append('=').append(sorted.get(key)).append('&');
        }
        return sb.toString();
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        // BigInteger with signum 1 reads the digest as unsigned, and %032x pads to 32 hex digits,
        // so leading zeros are kept.
        return String.format("%032x", new BigInteger(1, d));
    }

    /**
     * Calls the first declared method, private or not, whose name and argument count match;
     * inherited methods are not searched. Primitive parameters such as gameFinish's boolean are
     * unboxed by invoke, and if no method matches, NoSuchMethodException is thrown.
     */
    static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Each poll scans all shown dialogs and keeps the last one that is still showing and has this
     * simple class name; the name is the assertion message, so a failure says which dialog never
     * appeared.
     */
    static Dialog waitDialog(final String simpleName) throws Exception {
        final Dialog[] found = new Dialog[1];
        assertTrue(simpleName, waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.getClass().getSimpleName().equals(simpleName)) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** the system's answer to the last permission request, delivered as the system delivers it */
    static void answerPermissions(Activity activity, int... results) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Builds the extras the framework uses for permission answers and dispatches them under
        // the requestPermissions who-string, so the activity's onRequestPermissionsResult receives
        // them as it would from the system; results pair with requestedPermissions by index.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, data);
    }

    /**
     * Each poll takes the next started intent off the queue and discards any without a component,
     * so only an explicit activity start ends the wait.
     */
    private static Intent waitStarted(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null) {
                started[0] = i;
            }
            return started[0] != null;
        }));
        return started[0];
    }

    /** a game's listener that ignores what a test does not look at */
    static class Listener implements TgPlatFormListener {
        @Override
        public void InitCallback(int status, Bundle data) {
        }

        @Override
        public void LoginCallback(int status, Bundle data) {
        }

        @Override
        public void LoginOutCallback(int status, Bundle data) {
        }

        @Override
        public void payCallback(int status, Bundle data) {
        }

        @Override
        public void ExitCallback(int status, Bundle data) {
        }
    }
}
