/*
 * Drives the com.seldalor module through the SDK as the test Application starts it. It covers
 * service lookup on AssembleEnter, lifecycle events to SdkObserverManager observers, login and
 * role data in BaseSdkInfo, the device data map, and BHttpUtil's signed posts with their failure
 * codes. It also covers the VIP socket, page and page bridge against the VipServer that
 * TestApplication started. JUnit runs SdkTestBase's @Before ahead of startVip and stopVip ahead of
 * stopBackend, so the backend and config exist before each test and the player is logged out
 * before the servers stop. Callbacks report into the shared results list, which the tests poll
 * with waitFor.
 */
package com.seldalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calleVik.view.RyRegisterViewDialog;
import com.example.game.GameActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peltetra.means.ResourceUtil;
import com.peltetra.msdk.ZSwanCore;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.vip.VipHelper;
import com.peltetra.testing.SdkTestBase;
import com.peltetra.testing.TestApplication;
import com.seldalor.common_device.DeviceInfo;
import com.seldalor.dlhm_base.AssembleEnter;
import com.seldalor.dlhm_base.BaseSdkInfo;
import com.seldalor.dlhm_base.event.ISdkObserver;
import com.seldalor.dlhm_base.event.SdkEventMessage;
import com.seldalor.dlhm_base.event.SdkObserverManager;
import com.seldalor.http_common.BHttpProxy;
import com.seldalor.http_common.BHttpUtil;
import com.seldalor.http_common.callback.PicCallback;
import com.seldalor.http_common.callback.SdkCallback;
import com.seldalor.socket.WebSocketWrapper;
import com.seldalor.vip_unit.VipManager;
import com.seldalor.vip_unit.dialog.VipDialog;
import com.seldalor.vipserver.VipServer;
import com.soldano.common.GameInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The com.seldalor module as ZsAplication starts it: loader, device data, signed HTTP, VIP socket and page, events. */
public class ModuleJobsTest extends SdkTestBase {
    /**
     * The VIP server the socket talks to; a test that restarts it on the same port replaces this
     * field, so stopVip stops the instance actually running.
     */
    private VipServer vip;
    /** a whole role at a level-up (action 3): the module keeps it, the VIP socket binds only at create or enter */
    private static final String LEVEL_UP = "{\"roleID\":\"r34\",\"roleName\":\"Hero\",\"roleLevel\":\"3\","
            + "\"serverID\":\"s1\",\"serverName\":\"S1\",\"action\":\"3\"}";
    /**
     * Filled by record() callbacks and by the socket listener proxy, possibly from threads other
     * than the test thread, hence synchronized; entries read "ok <msg>" or "<code> <msg>".
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startVip() throws Exception {
        // BaseSdkInfo is a singleton that resetSdkState does not touch, so a login left over from
        // an earlier test is ended here before this test begins.
        if (BaseSdkInfo.getInstance().isLogin()) {
            AssembleEnter.share().onLogout();
        }
        vip = TestApplication.vip;
        // a device always has the sticky battery state
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_PLUGGED, 1));
    }

    /** logs the player out and stops the VIP stand-in, also when a test started it again */
    @After
    public void stopVip() throws Exception {
        // A token in LoginInfomayi means a full login through the register page, which zhuxiao
        // ends; a login made only through VipHelper.onLoginRsp, as in j34, leaves that token empty
        // and is ended on the module side instead.
        if (!LoginInfomayi.zhognshangToken.isEmpty()) {
            ZSwanCore.getInstance().zhuxiao(app);
        } else if (BaseSdkInfo.getInstance().isLogin()) {
            VipHelper.getInstance().onLogout();
        }
        // The observer manager is shared by all tests; without this, lambdas such as events::add
        // would keep collecting later tests' events.
        SdkObserverManager.getInstance().removeObservers();
        vip.stop();
    }

    /**
     * setup() takes the activity through create, start and resume, after which the module holds it
     * as its context, as j34 checks.
     */
    private GameActivity startGame() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** First start: the register page comes with a made-up account; the player taps register. */
    private String registerAndLogin() throws Exception {
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof RyRegisterViewDialog));
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getViewId(app, "tv_submit")).performClick();
        assertTrue(waitFor(() -> BaseSdkInfo.getInstance().isLogin()));
        return LoginInfomayi.zhognshangUid;
    }

    /**
     * BigInteger(1, ...) reads the digest as a positive number and %032x restores the leading
     * zeros it drops: a digest starting with byte 0x0f prints as "0f…", not "f…".
     */
    private static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    /**
     * Turns each outcome into one line, e.g. body {"ret":1,"msg":"done"} gives "ok done" and
     * onFail(0, "refused") gives "0 refused".
     */
    private SdkCallback record() {
        return new SdkCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                results.add("ok " + result.optString("msg"));
            }

            @Override
            public void onFail(int code, String msg) {
                results.add(code + " " + msg);
            }
        };
    }

    @Test
    public void j34_assetModulesHearLifecycleResultsLoginAndRoles() throws Exception {
        AssembleEnter enter = AssembleEnter.share();
        // Each assemble is reached through its short key and is the same singleton used elsewhere
        // in the module.
        assertSame(BaseSdkInfo.getInstance(), enter.getSystemServiceName("base_assemble"));
        assertSame(DeviceInfo.getInstance(), enter.getSystemServiceName("device_assemble"));
        assertTrue(enter.getSystemServiceName("http_assemble") instanceof BHttpProxy);
        assertSame(VipManager.getInstance(), enter.getSystemServiceName("vip_assemble"));
        // A class name is not one of the keys, so that lookup yields null rather than throwing.
        assertNull(enter.getSystemServiceName(BaseSdkInfo.class.getName()));
        assertSame(app, BHttpProxy.sGlobalContext);

        GameActivity game = startGame();
        assertSame(game, BaseSdkInfo.getInstance().getContext());
        final List<SdkEventMessage> events = new ArrayList<>();
        // Registered after startGame so only the two calls below count: one activity result and
        // one permission result, one event each.
        SdkObserverManager.getInstance().registerObserver(events::add);
        ZSwanCore.getInstance().onActivityResult(7, Activity.RESULT_CANCELED, null);
        enter.onRequestPermissionsResult(9, new String[]{"p"}, new int[]{0});
        assertEquals(2, events.size());

        // This reply wraps the user in status and info; the 1001 app id also appears as game_id in
        // j36's signed body.
        VipHelper.getInstance().onLoginRsp("{\"status\":true,\"info\":{\"uid\":\"u34\",\"token\":\"t34\",\"account\":\"a34\"}}");
        assertEquals("u34", BaseSdkInfo.getInstance().getSdkUserInfo().getUnion_user_id());
        assertEquals("1001", BaseSdkInfo.getInstance().getSdkUserInfo().getUnion_app_id());
        // Login alone makes the socket ask the VIP server for its key.
        assertTrue(waitFor(() -> vip.commands.contains("get_key")));

        // An action 4 report is not kept, so the module still has no role; the level-up (action 3)
        // is stored whole.
        enter.uploadUserData(new JSONObject("{\"roleID\":\"r4\",\"action\":\"4\"}"));
        assertNull(BaseSdkInfo.getInstance().getSdkRoleInfo());
        enter.uploadUserData(new JSONObject(LEVEL_UP));
        assertEquals("r34", BaseSdkInfo.getInstance().getSdkRoleInfo().getRole_id());
        assertEquals(3, BaseSdkInfo.getInstance().getSdkRoleInfo().getAction());

        // Logout clears the role along with the login.
        VipHelper.getInstance().onLogout();
        assertFalse(BaseSdkInfo.getInstance().isLogin());
        assertNull(BaseSdkInfo.getInstance().getSdkRoleInfo());
        // a role entering its server with no VIP socket key yet is only kept
        enter.uploadUserData(new JSONObject(LEVEL_UP.replace("\"action\":\"3\"", "\"action\":\"2\"")));
        assertEquals(2, BaseSdkInfo.getInstance().getSdkRoleInfo().getAction());
        // Ends the module login here so stopVip finds nothing left to log out.
        enter.onLogout();
    }

    @Test
    public void j35_deviceDataHasStaticAndDynamicInfo() throws Exception {
        // The accelerometer is added before the game starts so the device module finds it when it
        // begins listening; the event below carries the values it reports.
        SensorManager sensors = (SensorManager) app.getSystemService(SensorManager.class);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(gravity);
        startGame();
        // Values are joined with slashes in float form: 1, 2 and 9.5 become "1.0/2.0/9.5".
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{1f, 2f, 9.5f}).build());
        // A later battery level of 0 does not change the reported level, which stays at the 57
        // sent in startVip.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 0));
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, Object> data = DeviceInfo.getInstance().getCommonDeviceData();
        assertEquals("57", data.get("battery_level"));
        assertEquals("1.0/2.0/9.5", data.get("gravity_sensor"));
        assertEquals(1, data.get("is_light_sensor"));
        // sdk_ver equals GameInfo's version because resetSdkState cleared the cached mSdkVersion,
        // so the device data reads it again.
        assertEquals(GameInfo.getInstance().getVersion(), data.get("sdk_ver"));
        assertEquals(app.getPackageName(), data.get("package_name"));
        assertEquals("android", data.get("os_type"));
        // oaid comes through MdidSdkHelper's listener, which derives it from ANDROID_ID and the
        // package name.
        assertFalse(((String) data.get("oaid")).isEmpty());
        assertFalse(((String) data.get("user_agent")).isEmpty());
        // A second read gives the same device_id, so the id holds across calls.
        assertEquals(data.get("device_id"), DeviceInfo.getInstance().getCommonDeviceData().get("device_id"));
        // no phone permission granted: no IMEI or IMSI is read
        assertEquals("", data.get("android_imei"));
        assertEquals("", data.get("imsi"));
    }

    @Test
    public void j36_signedPostFailsOverToTheNextDomain() throws Exception {
        startGame();
        // Responses are served in order: the first request gets HTTP 500, the retry gets the
        // success body.
        MockWebServer web = new MockWebServer();
        web.enqueue(new MockResponse().setResponseCode(500));
        web.enqueue(new MockResponse().setBody("{\"ret\":1,\"msg\":\"done\"}"));
        web.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            String origin = "http://localhost:" + web.getPort();
            BHttpProxy.registerAssemble(new JSONObject().put("api", new org.json.JSONArray().put("{\"url\":\"http://127.0.0.1\",\"host\":\"\"}")),
                    new JSONObject().put("api", origin));
            Map<String, Object> params = new HashMap<>();
            params.put("user_id", "u36");
            // The 500 from localhost makes the post try the next domain, so the callback sees only
            // the retry's success.
            BHttpUtil.post(origin + "/api/order", params, record());
            assertTrue(waitFor(() -> !results.isEmpty()));
            assertEquals("ok done", results.get(0));

            RecordedRequest first = web.takeRequest(5, TimeUnit.SECONDS);
            RecordedRequest retry = web.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("localhost:" + web.getPort(), first.getHeader("Host"));
            assertEquals("127.0.0.1:" + web.getPort(), retry.getHeader("Host"));
            assertEquals("/api/order", retry.getPath());
            String body = first.getBody().readUtf8();
            // The retry sends the very same body, sign included, to the same path.
            assertEquals(body, retry.getBody().readUtf8());

            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            assertEquals("u36", json.getAsJsonObject("verify").get("user_id").getAsString());
            assertEquals("1001", json.getAsJsonObject("game").get("game_id").getAsString());
            assertTrue(json.getAsJsonObject("device").has("device_id"));
            // No role was reported in this test, so the body carries no role section.
            assertTrue(json.getAsJsonObject("other").has("client_ts"));
            assertFalse(json.has("role"));
            // Rebuilds the sign: every section but sign becomes compact JSON text without HTML
            // escaping, keys in alphabetical TreeMap order (device before game before other before
            // verify), all wrapped in one JSON object string, the key string appended, then MD5.
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            Map<String, Object> signed = new TreeMap<>();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (!e.getKey().equals("sign")) {
                    signed.put(e.getKey(), gson.toJson(e.getValue()));
                }
            }
            assertEquals(md5(new JSONObject(signed).toString() + "YOUR_APP_SIGN_KEY"), json.get("sign").getAsString());

            results.clear();
            // An empty URL fails at once, before any request, so the result is checked without
            // waiting.
            BHttpUtil.post("", params, record());
            assertEquals("4098 java.io.IOException: url is null", results.get(0));
        } finally {
            // Clears the domain list so later tests do not fail over to this server after it shuts
            // down.
            BHttpProxy.registerAssemble(new JSONObject(), new JSONObject());
            web.shutdown();
        }
    }

    @Test
    public void bHttpRetCodesTransportFailureAndImageGet() throws Exception {
        startGame();
        MockWebServer web = new MockWebServer();
        // Four responses for four requests in order: ret 0, a non-JSON body, a 404 and a 3×2 PNG.
        web.enqueue(new MockResponse().setBody("{\"ret\":0,\"msg\":\"refused\"}"));
        web.enqueue(new MockResponse().setBody("not json"));
        web.enqueue(new MockResponse().setResponseCode(404));
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        web.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        web.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            String url = "http://127.0.0.1:" + web.getPort() + "/api";
            // Each post waits for its own result before the next is sent, so results keeps the
            // order of the queued responses.
            for (int i = 1; i <= 3; i++) {
                final int n = i;
                BHttpUtil.post(url, new HashMap<String, Object>(), record());
                assertTrue(waitFor(() -> results.size() == n));
            }
            // ret 0 goes to onFail with code 0 and the server's msg; an unparsable body gives
            // 4096; an HTTP error status gives 4098, the same code as the empty URL in j36.
            assertEquals("0 refused", results.get(0));
            assertTrue(results.get(1).startsWith("4096 "));
            assertTrue(results.get(2).startsWith("4098 "));

            final Bitmap[] picture = new Bitmap[1];
            // getForImage decodes the PNG bytes, and the width of 3 shows the image came through
            // whole.
            BHttpUtil.getForImage(url + "/pic.png", new PicCallback() {
                @Override
                public void onPicture(Bitmap bitmap) {
                    picture[0] = bitmap;
                    results.add("pic");
                }
            });
            assertTrue(waitFor(() -> results.size() == 4));
            assertEquals(3, picture[0].getWidth());
        } finally {
            web.shutdown();
        }
        // After shutdown nothing listens on the port, and the refused connection gives 4097.
        BHttpUtil.post("http://127.0.0.1:" + web.getPort() + "/gone", null, record());
        assertTrue(waitFor(() -> results.size() == 5));
        assertTrue(results.get(4).startsWith("4097 "));
    }

    @Test
    public void j37_loginAndRoleBindTheVipSocketWhosePushOpensTheVipPage() throws Exception {
        GameActivity game = startGame();
        String uid = registerAndLogin();
        // The socket sends get_key before any heartbeat.
        assertTrue(waitFor(() -> vip.commands.contains("report_heart")));
        assertEquals("get_key", vip.commands.get(0));
        // the game reports its role: the module binds the user, the server pushes the VIP page
        tapRole(game);
        // The role report sends a bind to the VIP server, whose push opens the VipDialog; the last
        // bind carries the player, plat_id 1 and role r1.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof VipDialog));
        JsonObject bind = JsonParser.parseString(vip.binds.get(vip.binds.size() - 1)).getAsJsonObject();
        assertEquals(uid, bind.getAsJsonObject("verify").get("user_id").getAsString());
        assertEquals("1", bind.getAsJsonObject("verify").get("plat_id").getAsString());
        assertEquals("r1", bind.getAsJsonObject("role").get("role_id").getAsString());

        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        WebView web = page.findViewById(ResourceUtil.getViewId(app, "webView"));
        // The page loads the VIP server's /vip path with the player's user_id and isFloat=0.
        assertEquals(vip.baseUrl() + "/vip?user_id=" + uid + "&isFloat=0", shadowOf(web).getLastLoadedUrl());
        // Opening again while the page is showing reuses it instead of stacking another dialog.
        VipManager.getInstance().openVip(false);
        assertSame(page, ShadowDialog.getLatestDialog());

        // The page reaches the SDK through the UnionSDK JavaScript interface; the test calls its
        // methods directly.
        Object unionSdk = shadowOf(web).getJavascriptInterface("UnionSDK");
        File picture = new File(game.getCacheDir(), "vip_pic.png");
        // capturePicture writes vip_pic.png into the activity's cache directory.
        call(unionSdk, "capturePicture");
        assertTrue(picture.length() > 0);
        // only the first capture of this player and role is saved
        assertTrue(picture.delete());
        // After the file is deleted, a second capture for the same player and role writes nothing.
        call(unionSdk, "capturePicture");
        assertFalse(picture.exists());
        // cannotShowVip(true) records the opt-out; close then hides the page.
        call(unionSdk, "cannotShowVip", true);
        call(unionSdk, "close");
        assertFalse(page.isShowing());
        // Runs the work posted by the dismissal before the page is opened again.
        shadowOf(Looper.getMainLooper()).idle();

        // "don't show again": a push no longer opens the page; the float ball still does
        VipManager.getInstance().openVip(false);
        // With the opt-out set, a push open leaves the old dialog as the latest, while the
        // float-ball open, openVip(true), shows a new one.
        assertSame(page, ShadowDialog.getLatestDialog());
        VipManager.getInstance().openVip(true);
        assertTrue(ShadowDialog.getLatestDialog() != page && ShadowDialog.getLatestDialog().isShowing());

        // an auto-reconnecting socket whose server refuses (nothing listens on port 1) waits before the next try
        new WebSocketWrapper("ws://127.0.0.1:1/ws", (WebSocketWrapper.SocketWrapperListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebSocketWrapper.SocketWrapperListener.class}, (p, m, a) -> results.add(m.getName())), true).connect();
        // One second is shorter than the 5 s retry delay seen in the reconnect test, so exactly
        // one failure is recorded; nothing else adds to results in this test.
        Thread.sleep(1000);
        assertEquals(Collections.singletonList("onConnectFailed"), results);
    }

    /** What the page calls on its UnionSDK bridge. */
    private static void call(Object bridge, String name, Object... args) throws Exception {
        // Only bridge methods with no parameter or with one boolean are looked up; invoke unboxes
        // the Boolean argument, and setAccessible lets the call through when the bridge's class is
        // not public.
        Method m = bridge.getClass().getMethod(name, args.length == 0 ? new Class<?>[0] : new Class<?>[]{boolean.class});
        m.setAccessible(true);
        m.invoke(bridge, args);
    }

    @Test
    public void vipSocketReconnectsBeatsAndForgetsThePlayerAtLogout() throws Exception {
        int port = Integer.parseInt(vip.baseUrl().replaceAll(".*:", ""));
        // With the server stopped, the socket's first connect after login is refused.
        vip.stop();
        startGame();
        registerAndLogin();
        // Gives the first connect time to fail before the server returns, so what follows is a
        // retry.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        vip = VipServer.start(port);
        // Nothing has reached the new server yet.
        assertTrue(vip.commands.isEmpty());
        // the refused socket is tried again 5 s later
        assertTrue(waitFor(() -> {
            // Advances the main looper's clock one second per poll, so the 5 s retry delay passes
            // without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return vip.commands.contains("report_heart");
        }));
        assertEquals("get_key", vip.commands.get(0));
        // 40 s of looper time is enough for a second heartbeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertTrue(waitFor(() -> Collections.frequency(vip.commands, "report_heart") == 2));
        // A role is reported before logout, so there is one the next login must not reuse; zhuxiao
        // then ends the module login.
        AssembleEnter.share().uploadUserData(new JSONObject(LEVEL_UP));
        ZSwanCore.getInstance().zhuxiao(app);
        assertFalse(BaseSdkInfo.getInstance().isLogin());
        final int sent = vip.commands.size();
        // 30 s of looper time after logout, with real pauses for the socket thread: no heartbeat
        // or reconnect is sent.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        }
        assertEquals(sent, vip.commands.size());
        // the next player is not bound with the last player's role
        VipHelper.getInstance().onLoginRsp("{\"uid\":\"u2\",\"token\":\"t2\",\"account\":\"a2\"}");
        // This reply has no status/info wrapper and still logs in; the new player's socket sends
        // only get_key and report_heart, with no bind from the earlier role.
        assertTrue(waitFor(() -> vip.commands.size() == sent + 2));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("get_key", "report_heart"), vip.commands.subList(sent, vip.commands.size()));
    }

    private static void tapRole(GameActivity game) {
        // The game's layout is the first child of the content view; its first child is the button
        // that reports the role.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(0).performClick();
    }

    @Test
    public void j38_observersGetResultsAndOnceEventsOnlyOnce() throws Exception {
        startGame();
        final List<Object> seen = new ArrayList<>();
        final SdkEventMessage first = new SdkEventMessage("first", null);
        final SdkEventMessage nested = new SdkEventMessage("nested", null);
        // Notifies again from inside update: the nested event arrives only after the current
        // update returns, as the expected order shows.
        ISdkObserver observer = new ISdkObserver() {
            @Override
            public void update(SdkEventMessage message) {
                seen.add(message);
                if (message == first) {
                    SdkObserverManager.getInstance().notifyObservers(nested);
                    seen.add("after nested");
                }
            }
        };
        SdkObserverManager manager = SdkObserverManager.getInstance();
        // with no observer yet, a once event is not used up
        manager.notifyObserversOnce("vip_once", new SdkEventMessage("early", null));
        // Registering the same observer twice still delivers each event once.
        manager.registerObserver(observer);
        manager.registerObserver(observer);
        // The activity result is the only event heard so far: the early once event went to no one
        // and did not use up its key.
        ZSwanCore.getInstance().onActivityResult(3, Activity.RESULT_OK, new Intent());
        assertEquals(1, seen.size());

        seen.clear();
        manager.notifyObservers(first);
        assertEquals(java.util.Arrays.asList(first, "after nested", nested), seen);

        seen.clear();
        SdkEventMessage once = new SdkEventMessage("once", null);
        // The first once event under a key reaches observers; a second with the same key is
        // dropped.
        manager.notifyObserversOnce("vip_once", once);
        manager.notifyObserversOnce("vip_once", new SdkEventMessage("once", null));
        assertEquals(Collections.singletonList(once), seen);

        // After removal the observer hears nothing.
        manager.removeObserver(observer);
        manager.notifyObservers(new SdkEventMessage("gone", null));
        assertEquals(1, seen.size());
        // an observer registered during a notification hears the next one
        ISdkObserver late = seen::add;
        // This observer registers late on every notification: late misses the notification that
        // registered it, hears the next one once, and the repeat registration is ignored as a
        // duplicate.
        manager.registerObserver(message -> manager.registerObserver(late));
        manager.notifyObservers(new SdkEventMessage("late", null));
        manager.notifyObservers(new SdkEventMessage("later", null));
        assertEquals(2, seen.size());
        try {
            // A null observer is refused with a NullPointerException that carries a message.
            manager.registerObserver(null);
            throw new AssertionError("null observer accepted");
        } catch (NullPointerException expected) {
            assertNotNull(expected.getMessage());
        }
    }
}
