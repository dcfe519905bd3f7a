/*
 * Robolectric tests launch a game activity and check what the SDK's reporting paths send to the
 * recording backend, leave in its retry queue, or write to its local databases. Each test changes
 * shared static state (the multi-config Properties, BaseZHwanCore's report flag and task queue,
 * GameInfo, login fields), and resetStatics puts it back so one test cannot satisfy another's
 * waits. The helpers filter recorded requests by endpoint and parameter, find queued retry tasks
 * by type, and start the heartbeat service from the intent the platform itself issued.
 */
package com.peltetra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.calleVik.view.RyConversionLoginDialog;
import com.calleVik.view.RyRegisterViewDialog;
import com.example.game.GameActivity;
import com.peltetra.core.RequestManager;
import com.peltetra.db.JrttPayBean;
import com.peltetra.db.JrttPayDao;
import com.peltetra.means.HeartbeatService;
import com.peltetra.means.ResourceUtil;
import com.peltetra.means.SPUtils;
import com.peltetra.means.ZS_tongji_post_serverExcep;
import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.RunTask;
import com.peltetra.msdk.api.sdk.ZsPlatformPlugin;
import com.peltetra.msdk.http.RequestParams;
import com.peltetra.stub.BackendServer;
import com.peltetra.testing.SdkTestBase;
import com.soldano.common.Constant;
import com.soldano.common.DebugUtils;
import com.soldano.common.GameInfo;
import com.soldano.common.MultiConfigHelper;
import com.soldano.report.ReportData;
import com.soldano.report.ZsReport;
import com.soldano.report.db.TestLogDatabaseHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/** J39-J42: reporters, statistics, conversion and pay records, error log. */
public class ReportingJobsTest extends SdkTestBase {
    /**
     * Entries set here steer the code under test; resetStatics restores isReport and the
     * conversion time after every test.
     */
    private Properties config;
    /**
     * Only runOnlineService assigns this, so it stays null in tests that never start the service;
     * that is why teardown checks it before destroying.
     */
    private ServiceController<HeartbeatService> online;

    @Before
    public void setUpGame() {
        config = MultiConfigHelper.getMultiFile(app);
        GameInfo.initGameInfo(app);
        // Clearing the static queue before each test keeps tasks queued by an earlier test from
        // being found by queued().
        ZsPlatformPlugin.initBySplash = false;
        BaseZHwanCore.runTasks.clear();
    }

    @After
    public void resetStatics() {
        // Destroying the service stops rounds it scheduled from running into the next test.
        if (online != null) {
            online.destroy();
        }
        config.setProperty("isReport", "0");
        config.remove(Constant.RM_CONVERSION_TIME);
        BaseZHwanCore.isReport = "";
        BaseZHwanCore.runTasks.clear();
        GameInfo.getInstance().setSendPlatformLog(false);
        GameInfo.initGameInfo(app);
        LoginInfomayi.zhognshangUid = "";
        LoginInfomayi.zhognshangToken = "";
        LoginInfomayi.zhognshangAccount = "";
    }

    /**
     * setup() drives create, start and resume, which j39 relies on when it expects each lifecycle
     * counter to read exactly 1.
     */
    private Activity startGame() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** platform logs of ToutiaoReport on the stand-in carrying the given function key */
    private List<String> platformLogs(String funcName) {
        // Values are the raw parameter strings, JSON in the tests that parse them, in arrival
        // order; requests without the key are skipped, so the list is empty when none match.
        List<String> found = new ArrayList<>();
        for (BackendServer.Req r : requests("androidAdopenplatformLogInput.php")) {
            if (r.params.containsKey(funcName)) {
                found.add(r.params.get(funcName));
            }
        }
        return found;
    }

    /**
     * type.equals(...) is called on the argument, so a recorded request with no type parameter is
     * simply skipped.
     */
    private List<Map<String, String>> statistics(String type) {
        List<Map<String, String>> found = new ArrayList<>();
        for (BackendServer.Req r : requests("ApiStatistics.php")) {
            if (type.equals(r.params.get("type"))) {
                found.add(r.params);
            }
        }
        return found;
    }

    /**
     * Returns the first match or null; j40 treats null as proof that the re-sent task left the
     * queue.
     */
    private static RunTask queued(String type) {
        for (RunTask task : BaseZHwanCore.runTasks) {
            if (type.equals(task.getParams().getUrlParam("type"))) {
                return task;
            }
        }
        return null;
    }

    /** the online service as the platform started it, run through its first round */
    private void runOnlineService() {
        Intent intent;
        // Started-service intents are consumed in order, skipping any other service; if the list
        // runs out, intent ends as null and the assertion below fails.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !HeartbeatService.class.getName().equals(intent.getComponent().getClassName()));
        assertNotNull("platform starts the online service", intent);
        // Only create() is called, with the platform's own intent; idling the main looper for one
        // second then lets the first scheduled round run.
        online = Robolectric.buildService(HeartbeatService.class, intent).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Only the price varies between callers; the key "peyType" is spelled as it stands.
     */
    private static HashMap<String, String> payEvent(String price) {
        HashMap<String, String> map = new HashMap<>();
        map.put("goodDesc", "gems");
        map.put("goodName", "60 gems");
        map.put("goodID", "gem60");
        map.put("goodNum", "1");
        map.put("peyType", "支付宝");
        map.put("currency", "RMB");
        map.put("goodPrice", price);
        map.put("gameOrder", "g1");
        return map;
    }

    @Test
    public void j39_reportersRecordLifecycleRegisterAndPay() throws Exception {
        // isReport 1 together with the CP pack type turns on both the data-track upload and the
        // platform logs, the opposite of the next test.
        config.setProperty("isReport", "1");
        GameInfo.getInstance().setVersion("3.2.2.9");
        GameInfo.getInstance().setSendPlatformLog(true);
        GameInfo.getInstance().setPackType(TestLogDatabaseHelper.PACK_TYPE_CP);
        Activity game = startGame();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof RyRegisterViewDialog));
        assertTrue("ToutiaoReport set up on create", waitFor(() -> platformLogs("init").size() == 1));
        // Submitting the register dialog must produce a register log whose registerType is mobile.
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getViewId(app, "tv_submit")).performClick();
        assertTrue(waitFor(() -> platformLogs("onEventRegister").size() == 1));
        JSONObject register = new JSONObject(platformLogs("onEventRegister").get(0));
        assertEquals("true", register.getString("isRegisterSuccess"));
        assertEquals("mobile", register.getString("registerType"));

        ZsReport.getInstance().onPayEvent(game, payEvent("6"));
        // Waiting for both at once ensures the track upload includes the pay counter before its
        // parameters are read.
        assertTrue(waitFor(() -> requests("ApiTestLogDataTrack").size() == 1 && platformLogs("onEventPurchase").size() == 1));
        Map<String, String> track = requests("ApiTestLogDataTrack").get(0).params;
        // One launch, one register and one pay should leave every counter at exactly 1.
        for (String counter : new String[]{"onInit", "onCreate", "onStart", "onResume", "onRegister", "onPay"}) {
            assertEquals(counter, "1", track.get(counter));
        }
        assertEquals("0", track.get("packType"));
        assertEquals("1001", track.get("gid"));
        assertEquals("6", new JSONObject(platformLogs("onEventPurchase").get(0)).getString("goodPrice"));
        // All onEventV3 payloads are joined by toString and searched for the purchase event
        // fragment.
        assertTrue("AppLog events pass on", waitFor(() -> platformLogs("onEventV3").toString().contains("\"event\":\"purchase\"")));
    }

    @Test
    public void reporterRules_releasePackDropsRowsAndToutiaoNeedsIsReport() throws Exception {
        // Without setting isReport or a pack type, the pack type stays the release value asserted
        // below.
        GameInfo.getInstance().setVersion("3.2.2.9");
        GameInfo.getInstance().setSendPlatformLog(true);
        Activity game = startGame();
        int release = TestLogDatabaseHelper.PACK_TYPE_RELEASE;
        assertEquals(release, GameInfo.getInstance().getPackType());
        // After launch the release-pack row has onResume 1, and after the pay event the same query
        // reads 0.
        assertEquals("1", TestLogDatabaseHelper.queryTestLogParams(app, release, "1001", "1001").getUrlParam("onResume"));
        ZsReport.getInstance().onPayEvent(game, payEvent("6"));
        assertEquals("0", TestLogDatabaseHelper.queryTestLogParams(app, release, "1001", "1001").getUrlParam("onResume"));
        // The open statistic is still sent, while neither the track upload nor platform logs
        // appear.
        assertTrue(waitFor(() -> statistics("open").size() == 1));
        assertTrue(requests("ApiTestLogDataTrack").isEmpty());
        assertTrue(requests("androidAdopenplatformLogInput").isEmpty());
    }

    @Test
    public void j40_statisticsRecordedQueuedAndResent() throws Exception {
        // Starting on port 0 and stopping at once yields a base URL with nothing listening, so the
        // open report fails and is queued.
        BackendServer down = BackendServer.start(0);
        down.stop();
        config.setProperty("urls", down.baseUrl);
        // Taking the size first limits the scan below to log lines added by this launch.
        int logs = BaseZHwanCore.logList.size();
        startGame();
        assertTrue("a failed report is queued", waitFor(() -> queued(Constant.STATISTICS_OPEN) != null));
        RequestParams sent = queued(Constant.STATISTICS_OPEN).getParams();
        String rectime = sent.getUrlParam("rectime");
        // The status text must carry the same rectime the queued request holds, formatted with
        // DebugUtils.normalFormat.
        assertEquals("最后上报时间:" + DebugUtils.normalFormat.format(Long.parseLong(rectime)),
                DebugUtils.getStatisticsStatus(Constant.STATISTICS_OPEN));
        boolean logged = false;
        for (String line : BaseZHwanCore.logList.subList(logs, BaseZHwanCore.logList.size())) {
            logged |= line.contains("ApiStatistics.php?") && line.contains("type=open") && line.contains("rectime=" + rectime);
        }
        assertTrue("shown in the log view", logged);

        // Pointing urls back at the live server before the service runs lets the retry succeed.
        config.setProperty("urls", server.baseUrl);
        runOnlineService();
        assertTrue("re-sent by the online service", waitFor(() -> {
            for (Map<String, String> p : statistics(Constant.STATISTICS_OPEN)) {
                if (rectime.equals(p.get("rectime"))) return true;
            }
            return false;
        }));
        assertNull(queued(Constant.STATISTICS_OPEN));
        Map<String, String> open = statistics(Constant.STATISTICS_OPEN).get(0);
        assertEquals("1001", new JSONObject(open.get("gdata")).getString("game"));
        assertEquals("0.0.0.0", new JSONObject(open.get("pdata")).getString("ip"));
        StringBuilder signed = new StringBuilder();
        JSONObject pdata = new JSONObject(open.get("pdata"));
        // JSONObject key order is not defined, so a TreeSet fixes the alphabetical order the check
        // needs.
        TreeSet<String> keys = new TreeSet<>();
        for (Iterator<String> it = pdata.keys(); it.hasNext(); ) keys.add(it.next());
        for (String k : keys) signed.append(k).append('=').append(pdata.opt(k)).append('&');
        JSONObject gdata = new JSONObject(open.get("gdata"));
        for (String k : new String[]{"adtype", "aid", "areaId", "cid", "game", "pid"}) {
            signed.append(k).append('=').append(gdata.opt(k)).append('&');
        }
        assertEquals(RequestManager.getMd5(signed + rectime), open.get("sign"));
    }

    @Test
    public void j41_conversionFunnelAndPayRecords() throws Exception {
        // A conversion time of 1 with the first-user flag false is expected to bring up the
        // conversion login dialog rather than the register dialog.
        config.setProperty(Constant.RM_CONVERSION_TIME, "1");
        SPUtils.put(app, Constant.SP_IS_FIRST_RY_USER, false);
        startGame();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof RyConversionLoginDialog));
        Dialog login = ShadowDialog.getLatestDialog();
        // The three clicks run in this order, and each is expected to add one conversion row.
        for (String tab : new String[]{"tab_phone_login", "tab_account_login", "tv_switch_account_login_type"}) {
            login.findViewById(ResourceUtil.getViewId(app, tab)).performClick();
        }
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("RY_CONVERSION_EVENT.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // Rows are read in insertion order; the uid before each colon is empty because no one has
        // logged in.
        Cursor c = db.rawQuery("SELECT uid, event FROM conversion_event ORDER BY id", null);
        while (c.moveToNext()) {
            rows.add(c.getString(0) + ":" + c.getInt(1));
        }
        c.close();
        db.close();
        assertEquals("[:1001, :1002, :1005, :1004, :1003]", rows.toString());

        HashMap<String, String> pay = new HashMap<>();
        pay.put("goods", "gems");
        pay.put("goodsName", "60 gems");
        pay.put("goodsId", "gem60");
        pay.put("order", "o1");
        pay.put("money", "6.00");
        // The first save lacks goodsNum and is expected to store nothing; the second adds it under
        // game order g1.
        ReportData.saveReportData(app, pay, "支付宝", "g2");
        pay.put("goodsNum", "1");
        ReportData.saveReportData(app, pay, "支付宝", "g1");
        JrttPayDao dao = new JrttPayDao(app);
        List<JrttPayBean> saved = dao.getJrttPayDatas();
        assertEquals("without goodsNum nothing is saved", 1, saved.size());
        assertEquals("g1", saved.get(0).getOrderId());
        // The money string "6.00" reads back as the integer 6.
        assertEquals(6, saved.get(0).getMomey());
        assertEquals("o1", saved.get(0).getOrder());

        JrttPayBean stale = new JrttPayBean();
        stale.setOrderId("g0");
        stale.setOrder("o0");
        stale.setPayType("支付宝");
        // Created 21 minutes ago, one minute past the 20-minute limit named in the assertion
        // below.
        stale.setCreateTime(System.currentTimeMillis() - 21 * 60 * 1000L);
        dao.saveJrttPayData(stale);
        // The static flag is set directly because the service's round reads
        // BaseZHwanCore.isReport.
        BaseZHwanCore.isReport = "1";
        runOnlineService();
        assertTrue("unpaid record past 20 minutes is dropped", waitFor(() -> dao.getJrttPayDatas().size() == 1));
        assertEquals("g1", dao.getJrttPayDatas().get(0).getOrderId());
        // Exactly one status check is sent, for the stale g0 record, while the fresh g1 record is
        // kept.
        assertEquals(1, requests("ApiCheckPayStatus").size());
        assertEquals("g0", requests("ApiCheckPayStatus").get(0).params.get("game_order"));
    }

    @Test
    public void j42_crashIsStoredSentAtNextInitAndCleared() throws Exception {
        // The SDK's handler must already be the default one, or the crash below would not be
        // stored.
        assertSame(ZS_tongji_post_serverExcep.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("j42 crash");
        }, "j42-thread");
        // join() waits until the handler has run, so the error exists before the next launch.
        crash.start();
        crash.join();
        startGame();
        assertTrue(waitFor(() -> statistics(Constant.STATISTICS_SDK_ERROR).size() == 1));
        Map<String, String> error = statistics(Constant.STATISTICS_SDK_ERROR).get(0);
        assertTrue(error.get("error").contains("IllegalStateException: j42 crash"));
        assertEquals("j42-thread", error.get("thread"));
        assertEquals("1001", error.get("gid"));
        assertEquals("1", error.get("pid"));
        // Once the error is sent, the stored copy is removed.
        assertNull("cleared once sent", SPUtils.getSdkError(app));

        // A second launch sends a second open statistic but no further error, because the stored
        // one was cleared.
        startGame();
        assertTrue(waitFor(() -> statistics(Constant.STATISTICS_OPEN).size() == 2));
        assertEquals(1, statistics(Constant.STATISTICS_SDK_ERROR).size());
    }
}
