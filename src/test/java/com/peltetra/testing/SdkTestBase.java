package com.peltetra.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.peltetra.stub.BackendServer;
import com.soldano.common.GameInfo;
import com.soldano.common.MultiConfigHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    }

    /** `urls`/`urlp` keep the stopped loopback address, so that a late request goes nowhere else. */
    @After
    public void stopBackend() {
        server.stop();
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
}
