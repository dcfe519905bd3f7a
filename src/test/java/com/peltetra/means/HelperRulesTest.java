package com.peltetra.means;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import com.peltetra.msdk.api.UserInfoBean;
import com.peltetra.msdk.api.sdk.ToutiaoRequestManager;
import com.peltetra.testing.SdkTestBase;
import com.soldano.common.Constant;
import com.soldano.common.GameInfo;
import com.soldano.common.MultiConfigHelper;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/** Issue 3 helper rules the jobs rest on. */
public class HelperRulesTest extends SdkTestBase {

    @Test
    public void pdataCarriesIpVersionAndTheSignedDeviceFields() throws Exception {
        GameInfo.initGameInfo(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        OutilInfo.setZsAndroidId(app);
        try {
            JSONObject pdata = new JSONObject(OutilTool.addcommantinfo(app, "10.0.0.8", "3.0.1.1"));
            TreeSet<String> keys = new TreeSet<>();
            for (Iterator<String> it = pdata.keys(); it.hasNext(); ) keys.add(it.next());
            assertEquals(new TreeSet<>(Arrays.asList("os", "ip", "appver", "screen", "osid", "osver", "mno", "devtype",
                    "dev", "sdkver", "did", "nm", "idfa")), keys);
            assertEquals("10.0.0.8", pdata.getString("ip"));
            assertEquals("3.0.1.1", pdata.getString("sdkver"));
            assertEquals("a1b2c3d4", pdata.getString("did"));
            assertEquals(GameInfo.getInstance().getIdfa(), pdata.getString("idfa"));
            assertEquals("android", pdata.getString("os"));
            assertEquals("", new JSONObject(OutilTool.addcommantinfo(app, null, "3.0.1.1")).getString("ip"));
        } finally {
            OutilInfo.setZsAndroidId("");
        }
    }

    @Test
    public void savedUsersAndPhonesAreNewestFirstOnceEachAndLastUserKept() {
        SPUtils.putUserToList(app, "alice01", "pw1111", false);
        SPUtils.putUserToList(app, "bob0002", "pw2222", true);
        SPUtils.putUserToList(app, "alice01", "pw3333", false);
        List<UserInfoBean> users = SPUtils.getUserToList(app);
        assertEquals(2, users.size());
        assertEquals("alice01", users.get(0).getAccount());
        assertEquals("pw3333", users.get(0).getUpwd());
        assertTrue(users.get(1).isIstemp());
        SPUtils.removeUserFromList(app, "alice01");
        assertEquals("bob0002", SPUtils.getUserToList(app).get(0).getAccount());
        assertEquals(1, SPUtils.getUserToList(app).size());

        SPUtils.putPhoneToList(app, "13800000001", "t1");
        SPUtils.putPhoneToList(app, "13800000002", "t2");
        SPUtils.putPhoneToList(app, "13800000001", "t3");
        List<UserInfoBean> phones = SPUtils.getPhoneFromList(app);
        assertEquals(2, phones.size());
        assertEquals("13800000001", phones.get(0).getPhone());
        assertEquals("t3", phones.get(0).getToken());
        SPUtils.clearPhoneList(app);
        assertTrue(SPUtils.getPhoneFromList(app).isEmpty());

        SPUtils.putLastUser(app, 2, "13800000002");
        assertEquals("13800000002", SPUtils.get(app, Constant.SP_LAST_USER, ""));
        assertEquals(2, SPUtils.get(app, Constant.SP_LAST_LOGIN_TYPE, 0));
    }

    @Test
    public void getIdByNameFindsALayoutAndItsView() {
        int layout = OutilTool.getIdByName("ry_activity_splash", "layout", app.getPackageName(), app);
        int bar = OutilTool.getIdByName("pb_splash_loading", "id", app);
        assertTrue(layout != 0 && bar != 0);
        View root = LayoutInflater.from(app).inflate(layout, null);
        assertNotNull(root.findViewById(bar));
        assertEquals(0, OutilTool.getIdByName("ry_no_such_layout", "layout", app));
    }

    @Test
    public void multiConfigIsReadOnceAsUtf8AndUrlsReplaceTheBackendHosts() {
        Properties config = MultiConfigHelper.getMultiFile(app);
        assertSame(config, MultiConfigHelper.getMultiFile(null));
        assertEquals("研发母包", config.getProperty("channel_type"));
        assertEquals("0", config.getProperty("isReport"));

        String base = server.baseUrl;
        assertEquals(base + "/app/main/api/ApiLogin.php", OutilString.resolve("https://user.game-sdk.example/app/main/api/ApiLogin.php"));
        assertEquals(base + "/app/main/api/ApiStatistics.php", OutilString.resolve("http://api.stats.example/app/main/api/ApiStatistics.php"));
        assertEquals(base + "/androidAdopenplatformLogInput.php", OutilString.resolve(ToutiaoRequestManager.SEND_PLATFORM_LOG_URL));
        assertEquals(base + "/x?a=1", OutilString.resolve("https://manage.game-sdk.example:8443/x?a=1"));
        String outside = "https://cdn.example.org/a.png";
        assertEquals(outside, OutilString.resolve(outside));

        config.setProperty("urlp", "http://127.0.0.1:9/");
        assertEquals("http://127.0.0.1:9/app/main/api/ApiCheckPayStatus.php",
                OutilString.resolve("https://pay.game-sdk.example/app/main/api/ApiCheckPayStatus.php"));
        config.setProperty("urls", "");
        assertEquals("https://user.game-sdk.example/x", OutilString.resolve("https://user.game-sdk.example/x"));
    }
}
