/*
 * Robolectric tests that drive the SDK's heartbeat service and lifecycle forwarding against the
 * stub backend from SdkTestBase. Results are checked through the requests the stub recorded and
 * through the lines in BaseZHwanCore.logList. Each test builds a game activity and registers a
 * listener with initGame, and often logs in a new player through the register dialog. It then
 * creates HeartbeatService with startService and moves the paused main looper forward with idle,
 * so the service's timed polls run. After each test the service is destroyed and the statics the
 * service and core read are put back, so no poll or flag carries over into the next test.
 */
package com.peltetra.jobs;

import static com.peltetra.jobs.StartJobsTest.waitDialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.peltetra.core.RequestCallBack;
import com.peltetra.core.RequestManager;
import com.peltetra.means.HeartbeatService;
import com.peltetra.means.OutilTool;
import com.peltetra.means.ResourceUtil;
import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.msdk.ZSwanCore;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.RunTask;
import com.peltetra.msdk.api.sdk.ZsPlatform;
import com.peltetra.stub.BackendServer;
import com.peltetra.testing.SdkTestBase;
import com.soldano.common.Constant;
import com.soldano.common.GameInfo;
import com.soldano.common.GlobalVar;
import com.soldano.common.ImagePickerHelper;
import com.soldano.common.ImagePickerListener;
import com.soldano.common.MultiConfigHelper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** J04 heartbeat service and its tasks, J23 lifecycle forwarding (online report pairing, results, permissions, release). */
public class ServiceJobsTest extends SdkTestBase {
    /**
     * Built by initGame; the core's context, and the window in which the message toast is looked
     * up.
     */
    private Activity game;
    /**
     * Set by startService and destroyed in stopService; stays null when a test never starts the
     * service.
     */
    private ServiceController<HeartbeatService> service;
    /**
     * Bundles given to LoginCallback, in arrival order; loginNewPlayer waits for this list to
     * become non-empty.
     */
    private final List<Bundle> logins = new ArrayList<>();
    /**
     * Bundles from LoginOutCallback; j04 waits on this list to know that the forced logout has
     * happened.
     */
    private final List<Bundle> logouts = new ArrayList<>();

    @Before
    public void resetStatics() {
        // j04 asserts that a forced logout clears this flag, so each test starts from true.
        GlobalVar.needFillAccount = true;
    }

    @After
    public void stopService() {
        // Destroying the service ends its looper-scheduled polls, so none of them can fire during
        // the next test.
        if (service != null) {
            service.destroy();
        }
        ZsPlatform.is_service = false;
        // The real-name test drops the cycle to 1; 300 is put back so later tests poll on the
        // longer cycle.
        ZsPlatform.Cycletime = 300;
        BaseZHwanCore.isReport = "";
        BaseZHwanCore.isShowFloatView = false;
        GameInfo.clearRoleInfo();
    }

    @Test
    public void j04_heartbeatReportsOnlineAndLogsOutWhenAccountIsUsedElsewhere() throws Exception {
        String[] player = loginNewPlayer();
        ZSwanCore.getInstance().onResume();
        // onResume must have asked the app to start the heartbeat service; that same intent is
        // passed to startService so the service sees its extras.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HeartbeatService.class.getName(), started.getComponent().getClassName());
        // Two seconds of looper time is enough for the first round: one heartbeat, one token check
        // and one ban check.
        startService(started, Duration.ofSeconds(2));
        assertTrue(waitFor(() -> heartbeats().size() == 1 && requests("ApiCheckToken").size() == 1
                && requests("ApiCheckBanOff").size() == 1));
        assertEquals(LoginInfomayi.zhognshangUid, heartbeats().get(0).params.get("uid"));
        // the same account signs in on another device: the token held here is no longer valid
        final String[] answer = new String[1];
        LoginInfomayi other = new LoginInfomayi();
        other.putUserName(player[0]);
        other.putpwWord(OutilTool.encryptByPublic(player[1]));
        // A second login with the same account, from a fresh RequestManager, replaces the token on
        // the server; Answer keeps the raw response so its status can be checked.
        new RequestManager(app).loginRequst(other, 1, "", "", new Answer(answer), false);
        assertTrue(waitFor(() -> answer[0] != null));
        assertTrue(answer[0].contains("\"status\":true"));
        // Five minutes of looper time lets the service's next cycle run, and its token check now
        // fails.
        idle(Duration.ofMinutes(5));
        assertTrue(waitFor(() -> !logouts.isEmpty()));
        // The second token check is the one that failed and led to the logout, the cleared token
        // and the toast; the same cycle still sends the second heartbeat.
        assertEquals(2, requests("ApiCheckToken").size());
        assertEquals("", LoginInfomayi.zhognshangToken);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("其他地方登录"));
        assertFalse(GlobalVar.needFillAccount);
        assertTrue(waitFor(() -> heartbeats().size() == 2));
    }

    @Test
    public void j23_lifecyclePairsOnlineReportsAndReleaseStopsService() throws Exception {
        loginNewPlayer();
        ZSwanCore core = ZSwanCore.getInstance();
        core.onResume();
        // Before any role info has been sent, resuming sends no online report.
        assertTrue(onlines().isEmpty());
        HashMap<String, String> role = new HashMap<>();
        role.put("serverAccount", "s1");
        role.put("areaname", "S1");
        role.put("rolename", "Hero");
        role.put("roleId", "r1");
        role.put("roleLevel", "3");
        core.sendInfoAboutGame("1", role);
        core.onPause();
        core.onStop();
        core.onStop();
        core.onResume();
        core.onResume();
        // The three reports go 1, 0, 1: the second onStop and the second onResume add no report,
        // so online and offline reports alternate.
        List<String> sent = onlines();
        assertEquals(3, sent.size());
        assertTrue(sent.get(0).contains("online=1"));
        assertTrue(sent.get(1).contains("online=0"));
        assertTrue(sent.get(2).contains("online=1"));
        // Each of the three logged online reports must also reach the stub server as an
        // ApiStatistics request of type online.
        assertTrue(waitFor(() -> requests("ApiStatistics").stream().filter(r -> "online".equals(r.params.get("type"))).count() == 3));
        int before = BaseZHwanCore.logList.size();
        // Called with an empty map and a null listener, this must add nothing to logList.
        core.tgpla_qq_members(new HashMap<>(), null);
        assertEquals(before, BaseZHwanCore.logList.size());
        // Releasing resources must stop the heartbeat service, seen as the next stopped-service
        // intent.
        core.tgreleaseResource(game);
        assertEquals(HeartbeatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void activityResultsReachOneKeyLoginImagePickAndQrAlbum() throws Exception {
        initGame();
        ZSwanCore core = ZSwanCore.getInstance();
        Intent oneKey = new Intent().putExtra("uid", "10009").putExtra("account", "13800000000").putExtra("token", "t9")
                .putExtra("phone", "13800000000").putExtra("realNameLimitData", "{}");
        core.onActivityResult(Constant.AR_REQUEST_ONE_CLICK_LOGIN, Activity.RESULT_CANCELED, oneKey);
        // A cancelled result must not reach the login callback; the same intent with RESULT_OK
        // gives exactly one login, whose "name" is the account extra.
        assertTrue(logins.isEmpty());
        core.onActivityResult(Constant.AR_REQUEST_ONE_CLICK_LOGIN, Activity.RESULT_OK, oneKey);
        assertEquals(1, logins.size());
        assertEquals("10009", logins.get(0).getString("uid"));
        assertEquals("13800000000", logins.get(0).getString("name"));
        final List<String> picked = new ArrayList<>();
        ImagePickerListener pick = picked::add;
        ImagePickerHelper.addImagePickerListener(pick);
        try {
            core.onActivityResult(Constant.AR_REQUEST_CHOOSE_PHOTO, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        } finally {
            // The listener list is static, so the listener is removed by reflection in finally;
            // that keeps it out of later tests even if the call throws.
            Field f = ImagePickerHelper.class.getDeclaredField("imagePickerListeners");
            f.setAccessible(true);
            ((List<?>) f.get(null)).remove(pick);
        }
        assertEquals(1, picked.size());
        // The picked value is wrapped in brackets and parsed as a JSON array, so the listener must
        // receive a quoted JSON string holding the uri.
        assertEquals("content://media/1", new JSONArray("[" + picked.get(0) + "]").getString(0));
        core.onActivityResult(Constant.AR_REQUEST_CHOOSE_PHOTO_QRCODE, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(app.getFileStreamPath("none.png"))));
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraPermissionAnswerOpensQrScanOnlyWhenGranted() throws Exception {
        initGame();
        String[] camera = {Manifest.permission.CAMERA};
        // A denied camera answer opens no dialog; once the permission is granted in the shadow
        // app, the granted answer opens the QR scan dialog.
        ZSwanCore.getInstance().onRequestPermissionsResult(Constant.PERMISSION_REQUEST_CAMERA_QRCODE, camera, new int[]{PackageManager.PERMISSION_DENIED});
        idle(Duration.ZERO);
        assertTrue(ZsPlatform.dialogs.isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ZSwanCore.getInstance().onRequestPermissionsResult(Constant.PERMISSION_REQUEST_CAMERA_QRCODE, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        waitDialog("RyQRCodeDialog");
    }

    @Test
    public void banCheckAnsweredZeroClosesTheGame() throws Exception {
        server.answers.put("ApiCheckBanOff.php", "0");
        GameInfo.getInstance().setRoleLevel("30级");
        // no activity on top yet: nothing to close, and the check goes on
        startService(null, Duration.ofMillis(1500));
        // The first ban check is answered while no game is on top, so nothing is finished yet.
        assertTrue(waitFor(() -> answered("ApiCheckBanOff") == 1));
        initGame();
        // Ten minutes of looper time lets a later cycle run the ban check again, now with the game
        // on top, and that answer of 0 must finish the activity.
        idle(Duration.ofMinutes(10));
        assertTrue(waitFor(() -> game.isFinishing()));
    }

    @Test
    public void realNamePollOpensTheFormForAnUncertifiedPlayer() throws Exception {
        loginNewPlayer();
        // is_service and a one-second cycle let the real-name poll run within one second of looper
        // time; stopService puts both back.
        ZsPlatform.is_service = true;
        ZsPlatform.Cycletime = 1;
        startService(null, Duration.ofSeconds(1));
        waitDialog("RyUserInfoRealNameDialog");
        // The poll carries the logged-in uid.
        assertEquals(LoginInfomayi.zhognshangUid, requests("ApiRealOnline").get(0).params.get("uid"));
    }

    @Test
    public void redPacketPollJoinsTheBenefitAndPollsAgainAfterItsTime() throws Exception {
        initGame();
        GameInfo.getInstance().setRoleLevel("3");
        // An answer with is_join 0 makes the service join benefit 7; its time of 60 sets when the
        // benefit is polled again.
        server.answers.put("ApiGetRedPacketBenefits.php", "{\"status\":true,\"info\":{\"id\":\"7\",\"is_join\":0,\"time\":60,\"level_data\":{\"data\":[]}}}");
        // Forty seconds covers only the first poll and the join; the 60 seconds of idle after it
        // reach the second poll.
        startService(null, Duration.ofSeconds(40));
        assertTrue(waitFor(() -> requests("ApiJoinBenefit").size() == 1));
        assertEquals("7", requests("ApiJoinBenefit").get(0).params.get("benefit_id"));
        idle(Duration.ofSeconds(60));
        assertTrue(waitFor(() -> requests("ApiGetRedPacketBenefits").size() == 2));
    }

    @Test
    public void newUnreadMessageShowsOneFloatToastThatOpensMessageCenter() throws Exception {
        initGame();
        // The message toast is checked with this flag set; stopService clears it again.
        BaseZHwanCore.isShowFloatView = true;
        server.answers.put("ApiGetMessageList.php", "{\"status\":true,\"info\":[{\"create_time\":1700000000,\"read\":0,"
                + "\"title\":\"维护公告\",\"content\":\"今晚维护\"}]}");
        startService(null, Duration.ofSeconds(1));
        final int titleId = ResourceUtil.getViewId(app, "tv_message_toast_title");
        // The toast is added to the game's decor view and is found by its title view id, looked up
        // through ResourceUtil.
        assertTrue(waitFor(() -> game.getWindow().getDecorView().findViewById(titleId) != null));
        TextView title = game.getWindow().getDecorView().findViewById(titleId);
        assertEquals("维护公告", title.getText().toString());
        ((android.view.View) title.getParent()).performClick();
        waitDialog("RyHalfScreenWebDialog");
        assertEquals(0, BaseZHwanCore.unreadCount);
        // the same message on the next poll shows no second toast
        idle(Duration.ofMinutes(5));
        assertTrue(waitFor(() -> answered("ApiGetMessageList") == 2));
        assertNull(game.getWindow().getDecorView().findViewById(titleId));
    }

    @Test
    public void failedStatisticsAreResentFiveARun() throws Exception {
        int dead;
        // Port 0 takes a free port, and the socket closes at the end of the block, so requests
        // sent there are refused and fail.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            dead = s.getLocalPort();
        }
        MultiConfigHelper.getMultiFile(app).setProperty("urls", "http://127.0.0.1:" + dead);
        RequestManager rm = new RequestManager(app);
        // Each of the six node statistics fails and is queued as a RunTask.
        for (int node = 1; node <= 6; node++) {
            rm.statisticsNode(node);
        }
        assertTrue(waitFor(() -> BaseZHwanCore.runTasks.size() == 6));
        MultiConfigHelper.getMultiFile(app).setProperty("urls", server.baseUrl);
        // the re-sends fail again: a task younger than 10 minutes goes back in the queue
        server.answers.put("ApiStatistics.php", "500");
        // The first run re-sends five of the six; the stub's 500 answer fails them again and they
        // are queued once more, so the count stays 6.
        startService(null, Duration.ofSeconds(1));
        assertTrue(waitFor(() -> answered("type=node") == 5));
        assertEquals(6, BaseZHwanCore.runTasks.size());
        // once older than 10 minutes, the five sent in the next run are dropped
        Field created = RunTask.class.getDeclaredField("creatTime");
        created.setAccessible(true);
        for (RunTask task : BaseZHwanCore.runTasks) {
            // 600001 ms is one past ten minutes (600000 ms), so every task now counts as older
            // than ten minutes; the next run sends five more (10 in all) and drops them, which
            // leaves 1.
            created.setLong(task, task.getCreatTime() - 600001);
        }
        idle(Duration.ofMinutes(5));
        assertTrue(waitFor(() -> answered("type=node") == 10));
        assertEquals(1, BaseZHwanCore.runTasks.size());
    }

    private void initGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ZSwanCore.getInstance().setContext(game);
        // The listener asserts that every login reports status 1 and keeps the bundles that the
        // tests read.
        ZSwanCore.getInstance().initSuccess(new StartJobsTest.Listener() {
            @Override
            public void LoginCallback(int status, Bundle data) {
                assertEquals(1, status);
                logins.add(data);
            }

            @Override
            public void LoginOutCallback(int status, Bundle data) {
                logouts.add(data);
            }
        });
    }

    /** a first-time player takes the register page as filled in; returns account and password */
    private String[] loginNewPlayer() throws Exception {
        initGame();
        ZSwanCore.getInstance().login(game);
        Dialog register = waitDialog("RyRegisterViewDialog");
        // The register dialog opens already filled in; its account and password are read before
        // submitting so that j04 can log in with them a second time.
        String[] player = {text(register, "et_account"), text(register, "et_pwd")};
        click(register, "tv_submit");
        assertTrue(waitFor(() -> !logins.isEmpty()));
        return player;
    }

    private void startService(Intent intent, Duration run) {
        // A null intent is allowed; create runs only onCreate, and idle then runs what the service
        // posted to the main looper within the given time.
        service = Robolectric.buildService(HeartbeatService.class, intent).create();
        idle(run);
    }

    private static void idle(Duration d) {
        // idleFor moves the paused looper's clock forward and runs the tasks that fall due;
        // Duration.ZERO runs only those that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private List<BackendServer.Req> heartbeats() {
        List<BackendServer.Req> found = new ArrayList<>();
        for (BackendServer.Req r : requests("ApiStatistics")) {
            if ("1".equals(r.params.get("heartbeat"))) {
                found.add(r);
            }
        }
        return found;
    }

    /** answers the SDK has handled from the given path */
    private static long answered(String path) {
        // Counts log lines that start with the SDK's result prefix and contain the given text
        // anywhere, so a query text such as "type=node" matches too.
        return BaseZHwanCore.logList.stream().filter(l -> l.startsWith("返回结果") && l.contains(path)).count();
    }

    /** online reports (not heartbeats) in the order the SDK sent them */
    private static List<String> onlines() {
        List<String> found = new ArrayList<>();
        for (String line : BaseZHwanCore.logList) {
            // Online reports are logged as URL lines; heartbeats carry type=online as well and are
            // kept out by the "heartbeat" check.
            if (line.startsWith("http") && line.contains("type=online") && !line.contains("heartbeat")) {
                found.add(line);
            }
        }
        return found;
    }

    /**
     * Writes the response, or "error" or "timeout", into slot 0 of a shared array, so the test
     * thread can poll it with waitFor.
     */
    private static class Answer implements RequestCallBack {
        private final String[] into;

        Answer(String[] into) {
            this.into = into;
        }

        @Override
        public void onRequestSuccess(String response) {
            into[0] = response;
        }

        @Override
        public void onRequestError(String response) {
            into[0] = "error";
        }

        @Override
        public void onRequestTimeout(String response) {
            into[0] = "timeout";
        }
    }
}
