/*
 * Robolectric tests of dialog rules: poster frequency and delay, the route to app settings after a
 * permission is denied for good, and how a red-packet claim shows the server's answer. Each test
 * starts and ends with WebAndScreensJobsTest.resetStatics, so SDK singletons carry no state from
 * one test into the next. Canned server answers are keyed by endpoint file name.
 */
package com.peltetra.jobs;

import static com.peltetra.jobs.WebAndScreensJobsTest.count;
import static com.peltetra.jobs.WebAndScreensJobsTest.poster;
import static com.peltetra.jobs.WebAndScreensJobsTest.posters;
import static com.peltetra.jobs.WebAndScreensJobsTest.startAndLogin;
import static com.peltetra.jobs.WebAndScreensJobsTest.tap;
import static com.peltetra.jobs.WebAndScreensJobsTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.calleVik.view.com.RyPermissionDialog;
import com.calleVik.view.com.RyPermissionHintDialog;
import com.calleVik.view.com.RyPicturePosterDialog;
import com.calleVik.view.com.RyRedPacketDialog;
import com.example.game.GameActivity;
import com.peltetra.core.RequestManager;
import com.peltetra.means.ResourceUtil;
import com.peltetra.means.SPUtils;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.splash.SplashActivity;
import com.peltetra.testing.SdkTestBase;
import com.soldano.common.DialogHelper;
import com.soldano.entity.PopupFrequencyMultiEntity;
import com.soldano.entity.PopupFrequencyMultiEntity.PopupFrequencyEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

/** Issue 7: poster frequency, permission re-ask, red-packet claim answer, the pay refusal's two buttons. */
public class DialogRulesTest extends SdkTestBase {

    @Before
    public void freshSdk() throws Exception {
        WebAndScreensJobsTest.resetStatics();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void clearSdk() throws Exception {
        WebAndScreensJobsTest.resetStatics();
    }

    @Test
    public void posterFrequencyOnceEverSameDayOncePerDayAndDelay() throws Exception {
        // 24 * 3600 * 1000 = 86,400,000 ms, one day back from now.
        long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
        HashMap<String, PopupFrequencyEntity> seen = new HashMap<>();
        // The history is seeded before the dialog is requested: p1 has one show stamped now, while
        // p2 and p3 are stamped yesterday with zero and one show.
        seen.put("p1", new PopupFrequencyEntity("p1", System.currentTimeMillis(), 1, "1", "1"));
        seen.put("p2", new PopupFrequencyEntity("p2", yesterday, 0, "2", "1"));
        seen.put("p3", new PopupFrequencyEntity("p3", yesterday, 1, "3", "1"));
        // Stored under the preference key that the poster records use, so the helper reads this
        // history instead of an empty one.
        SPUtils.put(app, "popup_frequency_time_temp", new PopupFrequencyMultiEntity(seen));
        server.answers.put("ApiNewGetSdkPictturePosterAll2.php", posters(poster("p1", "1", "1", "1", "login", 0),
                poster("p2", "1", "2", "1", "login", 0), poster("p3", "1", "3", "1", "login", 0),
                poster("p5", "1", "5", "1", "login", 2), poster("p6", "1", "4", "1", "register", 0)));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DialogHelper.getInstance().showNewPicturePosterDialog(new RequestManager(game), game, 2, true);
        // p1 was shown once already, p2 was first seen yesterday, p6 waits for a register: only p3 now
        waitShown(RyPicturePosterDialog.class);
        assertEquals(1, count(RyPicturePosterDialog.class));
        // Read back from preferences rather than from the seeded map, so the assertion checks that
        // the new show count was saved.
        PopupFrequencyEntity p3 = SPUtils.get(app, "popup_frequency_time_temp", PopupFrequencyMultiEntity.class, null)
                .getDetailEntityMap().get("p3");
        assertEquals(2, p3.getPopupTimes());
        // p5 comes after its two minutes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(110));
        assertEquals(1, count(RyPicturePosterDialog.class));
        // Together with the earlier 110 s this reaches 120 s. A count of 1 at 110 s and 2 at 120 s
        // places the delayed poster in the last ten seconds before two minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, count(RyPicturePosterDialog.class));
    }

    @Test
    public void permissionDeniedForGoodSendsToSettings() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Tapping the hint's positive button makes the splash request its permissions, as in
        // PlayerStartTest.
        waitShown(RyPermissionHintDialog.class).findViewById(ResourceUtil.getViewId(app, "btn_positive")).performClick();
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        // denied for good: the player is sent to the app's settings
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(phone[0], false);
        // Rationale set to false before a denial is how Android marks a permission refused with
        // don't-ask-again, so this denied result counts as permanent.
        splash.onRequestPermissionsResult(1025, phone, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog settings = waitShown(RyPermissionDialog.class);
        settings.findViewById(ResourceUtil.getViewId(app, "btn_positive")).performClick();
        Intent out = shadowOf(splash).getNextStartedActivity();
        // The settings intent must point at this app: action APPLICATION_DETAILS_SETTINGS with
        // data "package:" plus the package name.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, out.getAction());
        assertEquals("package:" + app.getPackageName(), out.getDataString());
    }

    @Test
    public void redPacketClaimShowsTheServersAnswer() throws Exception {
        // Canned benefits answer with one level item, money 8.8 and item id 9, while aid and the
        // outer info id are both 5.
        server.answers.put("ApiGetRedPacketBenefits.php", "{\"status\":true,\"info\":{\"id\":\"5\",\"is_join\":1,"
                + "\"level_data\":{\"data\":[{\"status\":1,\"is_window\":1,\"money\":\"8.8\",\"window_title\":\"等级红包\","
                + "\"window_body\":\"10级可领\",\"window_account\":\"game_pub\",\"aid\":\"5\",\"id\":\"9\"}]}}}");
        // The claim endpoint first refuses with status false and a message in info.
        server.answers.put("ApiReceiveBenefit.php", "{\"status\":false,\"info\":\"今日已领取\"}");
        GameActivity game = startAndLogin();
        // the real-name step done
        app.getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid, Context.MODE_PRIVATE)
                .edit().putInt("age_certification", 1).commit();
        // commit writes synchronously, so the age_certification flag is stored before this tap.
        tap(game, "Role");
        RyRedPacketDialog packet = waitShown(RyRedPacketDialog.class);
        // The money text is shown with 元 appended, so "8.8" appears as "8.8元".
        assertEquals("8.8元", ((TextView) packet.findViewById(ResourceUtil.getViewId(app, "tv_money"))).getText().toString());
        packet.findViewById(ResourceUtil.getViewId(app, "btn_receive")).performClick();
        assertTrue(waitFor(() -> "今日已领取".equals(ShadowToast.getTextOfLatestToast())));
        // A refusal keeps the dialog open and shows the server's info text as a toast.
        assertTrue(packet.isShowing());
        // item_id carries the level item's id 9, not the 5 used for aid and the outer id.
        assertEquals("9", requests("ApiReceiveBenefit").get(0).params.get("item_id"));
        // With the canned refusal removed, the second claim must give the success toast and close
        // the dialog.
        server.answers.remove("ApiReceiveBenefit.php");
        packet.findViewById(ResourceUtil.getViewId(app, "btn_receive")).performClick();
        assertTrue(waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()) && !packet.isShowing()));
    }
}
