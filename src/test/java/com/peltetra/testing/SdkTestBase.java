package com.peltetra.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peltetra.core.floatview.view.FloatMenuView;
import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.msdk.api.GameTimeStatisticUtil;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.sdk.ZsPlatform;
import com.peltetra.means.ResourceUtil;

import com.peltetra.stub.BackendServer;
import com.seldalor.common_device.DeviceInfo;
import com.seldalor.vip_unit.dialog.VipDialog;
import com.seldalor.vip_unit.socket.VipSocketManager;
import com.soldano.common.GameInfo;
import com.soldano.common.GlobalVar;
import com.soldano.common.MultiConfigHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

/** Starts the backend stand-in on a free loopback port and points the SDK's `urls`/`urlp` at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected BackendServer server;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        server = BackendServer.start(0);
        Properties config = MultiConfigHelper.getMultiFile(app);
        config.setProperty("urls", server.baseUrl);
        config.setProperty("urlp", server.baseUrl);
        // the H5 hosts too, so that no fixed address the code names is ever called
        GameInfo.getInstance().setBaseUrlList(new ArrayList<>(Collections.singletonList(server.baseUrl)));
        GameInfo.initGameInfo(app);
        resetSdkState();
    }

    /** SDK statics outlive a test: each test starts logged out, with no open dialog and empty queues. */
    protected static void resetSdkState() {
        LoginInfomayi.zhognshangUid = "";
        LoginInfomayi.zhognshangToken = "";
        LoginInfomayi.zhognshangAccount = "";
        LoginInfomayi.zhognshangPhone = "";
        LoginInfomayi.age = -1;
        ZsPlatform.dialogs.clear();
        ZsPlatform.isonlienPal = false;
        ZsPlatform.is_enter_gameview = false;
        ZsPlatform.realNameLimit = 0;
        ZsPlatform.openVipUrl = false;
        ZsPlatform.vipUrl = null;
        BaseZHwanCore.isShowFloatView = false;
        BaseZHwanCore.isOnClick = false;
        BaseZHwanCore.isFirstUserApp = false;
        BaseZHwanCore.runTasks.clear();
        BaseZHwanCore.logList.clear();
        GlobalVar.isOnceLoginByToken = false;
        FloatMenuView.isRedPacketIcon = false;
        GameTimeStatisticUtil.antiAddictionPayType = 0;
        GameInfo.clearRoleInfo();
        // the device data reads the SDK version again, not one a test set before
        DeviceInfo.getInstance().mSdkVersion = "";
    }

    /**
     * Lets the requests still in flight finish inside this test (3 s at most), so that their answers
     * reach no later test. `urls`/`urlp`/`urlv` keep the stopped loopback addresses: a late request goes nowhere else.
     */
    @After
    public void stopBackend() throws Exception {
        long end = System.currentTimeMillis() + 3000;
        int seen;
        do {
            seen = server.requests.size();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        } while (seen != server.requests.size() && System.currentTimeMillis() < end);
        // this test's VIP socket and page end with it
        VipSocketManager.getInstance().disConnect();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof VipDialog) {
                d.dismiss();
            }
        }
        server.stop();
        TestApplication.vip.stop();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The requests the stand-in got on paths containing the given part. */
    protected List<BackendServer.Req> requests(String pathPart) {
        List<BackendServer.Req> found = new ArrayList<>();
        for (BackendServer.Req r : server.requests) {
            if (r.path.contains(pathPart)) {
                found.add(r);
            }
        }
        return found;
    }

    /** The dialog of that type on screen (waits for it). */
    protected static <T extends Dialog> T shown(Class<T> type) throws Exception {
        Dialog[] found = new Dialog[1];
        assertTrue(type.getSimpleName() + " not shown", waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (type.isInstance(d) && d.isShowing()) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        }));
        return type.cast(found[0]);
    }

    protected static View view(Dialog d, String id) {
        return d.findViewById(ResourceUtil.getViewId(d.getContext(), id));
    }

    protected static void click(Dialog d, String id) {
        view(d, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Dialog d, String id, String text) {
        ((EditText) view(d, id)).setText(text);
    }

    protected static String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }
}
