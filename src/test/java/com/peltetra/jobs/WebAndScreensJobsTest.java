/*
 * Drives the SDK's JavaScript bridges and its other screens the way a page or the example game
 * reaches them, under Robolectric, and checks what each leaves behind: started intents, dialogs,
 * clipboard text, toasts, log lines and requests recorded by the inherited backend stub. Most
 * tests start the example game and log in through startAndLogin, wait for a dialog with waitShown,
 * find its WebView by resource name and call bridge methods through js. SDK singletons and static
 * lists outlive a test, so resetStatics runs before and after each one. Helpers that act on views
 * idle the main looper so posted work has run before the next assertion.
 */
package com.peltetra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.calleVik.view.RyCustomAlertDialog;
import com.calleVik.view.RyDebugDetailDialog;
import com.calleVik.view.RyDebugDialog;
import com.calleVik.view.RyH5PopDialog;
import com.calleVik.view.RyH5PopWebViewDialog;
import com.calleVik.view.RyQRCodeDialog;
import com.calleVik.view.com.PayWebDialog;
import com.calleVik.view.com.RyAlertPictureDialog;
import com.calleVik.view.com.RyGameTimeLimitDialog;
import com.calleVik.view.com.RyHalfScreenWebDialog;
import com.calleVik.view.com.RyIntroductionContentDialog;
import com.calleVik.view.com.RyPicturePosterDialog;
import com.calleVik.view.com.RyPicturePosterMultiDialog;
import com.calleVik.view.com.RyStopServerDialog;
import com.calleVik.view.com.RyWebPosterDialog;
import com.calleVik.view.com.Ry_TestView;
import com.calleVik.view.com.Ry_WelcomePage;
import com.example.game.GameActivity;
import com.peltetra.core.RequestManager;
import com.peltetra.db.JrttPayBean;
import com.peltetra.db.JrttPayDao;
import com.peltetra.means.ResourceUtil;
import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.msdk.ZSwanCore;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.sdk.ZsPlatform;
import com.peltetra.splash.SplashActivity;
import com.peltetra.stub.BackendServer;
import com.peltetra.testing.SdkTestBase;
import com.rzm.downloadlibrary.utils.Md5Utils;
import com.soldano.common.Constant;
import com.soldano.common.DialogHelper;
import com.soldano.common.GameInfo;
import com.soldano.common.LiveEventBus;
import com.soldano.common.MultiConfigHelper;
import com.soldano.common.qrCode.qrcodereaderview.QRCodeReaderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J24-J33: the web bridges as a page calls them and the SDK's other screens, from their real callers. */
public class WebAndScreensJobsTest extends SdkTestBase {

    /**
     * Runs before every test so no SDK state carries over from an earlier one.
     */
    @Before
    public void freshSdk() throws Exception {
        resetStatics();
        // Robolectric denies permissions until granted, so INTERNET is granted up front for the
        // SDK's network code.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // A sticky broadcast stays registered, so any later registerReceiver for the
        // battery-changed action gets this intent back at once instead of null.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Puts both config flags back to "0" even if a test failed before doing it itself. j32 sets
     * gameTest and j33 sets islandpro, and a leftover value would change which screens the next
     * test sees.
     */
    @After
    public void clearSdk() throws Exception {
        MultiConfigHelper.getMultiFile(app).setProperty("gameTest", "0");
        MultiConfigHelper.getMultiFile(app).setProperty("islandpro", "0");
        resetStatics();
    }

    /** SDK singletons and static lists outlive a test: start each test from a new SDK. */
    static void resetStatics() throws Exception {
        // Fields are reached by name through reflection. If one of these names changes in the SDK,
        // getDeclaredField throws NoSuchFieldException and every test fails in setup.
        setStatic(ZSwanCore.class, "instance", null);
        setStatic(DialogHelper.class, "instance", null);
        setStatic(BaseZHwanCore.class, "testView", null);
        ((Map<?, ?>) field(LiveEventBus.class, "bus").get(LiveEventBus.get())).clear();
        ((List<?>) field(com.soldano.common.ImagePickerHelper.class, "imagePickerListeners").get(null)).clear();
        // j33 asserts on what this static collection holds, so dialogs left in it from earlier
        // tests would distort that check.
        ZsPlatform.dialogs.clear();
        // The empty string is the logged-out value that j25 and j26 compare the token and user
        // info against.
        LoginInfomayi.zhognshangUid = "";
        LoginInfomayi.zhognshangToken = "";
    }

    // ---------- J24 ----------

    @Test
    public void j24_payPageBridgeClosesAndAppLinkIsRecorded() throws Exception {
        // Fresh game with a logged-in player; the pay page needs the uid and token from that
        // login.
        GameActivity game = startAndLogin();
        // Taps the example game's own "Pay" button, so the dialog is opened by its real caller.
        tap(game, "Pay");
        PayWebDialog pay = waitShown(PayWebDialog.class);
        // SDK view ids are looked up by resource name at runtime through ResourceUtil, not through
        // R constants.
        WebView web = pay.findViewById(ResourceUtil.getViewId(app, "zspaywebView"));
        // a web link stays in the page, an app link leaves for the pay app and is recorded
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl + "/next"));
        // Returning true means the WebView does not load the link itself; the app-scheme link must
        // instead leave as an ACTION_VIEW intent, which the next lines check.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startApp?o=1"));
        Intent out = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("alipays", out.getData().getScheme());
        List<JrttPayBean> rows = new JrttPayDao(app).getJrttPayDatas();
        // Exactly one row: the http link checked just before left no record, and the app link left
        // one with the pay type shown.
        assertEquals(1, rows.size());
        assertEquals("支付宝", rows.get(0).getPayType());
        // Calls back_mtch on the page's AndroidFunction bridge, as the pay page would after
        // payment.
        js(web, "AndroidFunction", "back_mtch");
        // Polls until the game has logged a payCallback with first argument 1 and the pay dialog
        // has closed.
        assertTrue(waitFor(() -> gameSaid("payCallback(1,") && !pay.isShowing()));
    }

    // ---------- J25 / J30 ----------

    @Test
    public void j25_webDialogBridgeAsksForScanAndLogsOut() throws Exception {
        GameActivity game = startAndLogin();
        // A tourist login raises the play-time notice, and its confirm button opens this
        // half-screen page.
        RyHalfScreenWebDialog half = openRealNamePage(game);
        WebView web = half.findViewById(ResourceUtil.getViewId(app, "half_screen_web_view"));
        // no camera permission yet: the scan only asks for it
        js(web, "android", "showQRCodeDialog");
        // waitFor is needed because the permission request may be posted rather than made during
        // the bridge call.
        assertTrue(waitFor(() -> shadowOf(game).getLastRequestedPermission() != null));
        // The same code, 10031, is replayed into onRequestPermissionsResult in j29 to let the scan
        // go on.
        assertEquals(10031, shadowOf(game).getLastRequestedPermission().requestCode);
        js(web, "android", "logout");
        assertTrue(waitFor(() -> gameSaid("LoginOutCallback(1,")));
        assertFalse(half.isShowing());
        // Logging out through the bridge clears the stored token as well as closing the page.
        assertEquals("", LoginInfomayi.zhognshangToken);
        // At least one logout request reached the backend stub, so the logout was not only local.
        assertFalse(requests("ApiLogout").isEmpty());
    }

    @Test
    public void j30_imagePickerHandsThePickedPictureToThePage() throws Exception {
        GameActivity game = startAndLogin();
        WebView web = openRealNamePage(game).findViewById(ResourceUtil.getViewId(app, "half_screen_web_view"));
        // The one int argument is boxed to Integer by varargs; Method.invoke unboxes it for an int
        // parameter.
        js(web, "android", "showImageSelectorDialog", 1);
        // Picks the album entry of the chooser dialog by its visible text.
        clickText(waitShown(RyCustomAlertDialog.class), "从手机相册选择");
        // without storage permission the album is not opened, the permission is asked for
        assertEquals(1004, shadowOf(game).getLastRequestedPermission().requestCode);
        assertFalse(Intent.ACTION_PICK.equals(shadowOf(game).getNextStartedActivityForResult().intent.getAction()));
        // the player allows it: the album opens
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Replays the user's answer for request code 1004 with result 0, which is
        // PackageManager.PERMISSION_GRANTED.
        game.onRequestPermissionsResult(1004, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands back a content uri as if the player picked that picture in the album.
        shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/7")));
        // the page gets the picture's uri as a JS string literal
        assertEquals("javascript:ImageSelectorDialogCallback(\"content:\\/\\/media\\/external\\/images\\/7\")",
                shadowOf(web).getLastLoadedUrl());
    }

    // ---------- J26 ----------

    @Test
    public void j26_unionBridgeAnswersThePageAndActsForIt() throws Exception {
        GameActivity game = startAndLogin();
        tap(game, "Role");
        // The "Role" button opens a dialog from a separate package, whose page uses the UnionSDK
        // bridge.
        Dialog vipDialog = waitShown(com.seldalor.vip_unit.dialog.VipDialog.class);
        WebView web = vipDialog.findViewById(ResourceUtil.getViewId(app, "webView"));
        // The uid is read after login, so the info getters are expected to carry this player's id.
        String uid = LoginInfomayi.zhognshangUid;
        assertTrue(((String) js(web, "UnionSDK", "getUserInfo")).contains(uid));
        assertTrue(((String) js(web, "UnionSDK", "getRoleInfo")).contains("r1"));
        assertTrue(((String) js(web, "UnionSDK", "getAddicaionInfo")).contains(uid));
        assertFalse(TextUtils.isEmpty((String) js(web, "UnionSDK", "getDeviceInfo")));
        js(web, "UnionSDK", "copyText", "code-42");
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", clip.getPrimaryClip().getItemAt(0).getText().toString());
        js(web, "UnionSDK", "showToast", "hello");
        // The toast is shown through the main looper, so it is idled before the latest toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        js(web, "UnionSDK", "jumpToBrowser", server.baseUrl + "/news");
        // jumpToBrowser starts an activity whose data is exactly the URL given.
        assertEquals(server.baseUrl + "/news", shadowOf(game).getNextStartedActivity().getDataString());
        js(web, "UnionSDK", "shareGame");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(game).getNextStartedActivity().getAction());
        js(web, "UnionSDK", "setOrientation", 0);
        // Orientation value 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, and the bridge applies
        // it to the activity as given.
        assertEquals(0, game.getRequestedOrientation());
        js(web, "UnionSDK", "invokeMethod", "openShop", "{\"id\":1}");
        // invokeMethod is checked only by its log line, which must contain the method name.
        assertTrue(waitFor(() -> logged("invokeMethod openShop")));
        js(web, "UnionSDK", "logout", "");
        assertTrue(waitFor(() -> gameSaid("LoginOutCallback(1,")));
        // logged out: the page gets no user any more
        assertEquals("", js(web, "UnionSDK", "getUserInfo"));
        js(web, "UnionSDK", "close");
        // close runs inside js, which idles the looper, so the dialog is already closed with no
        // wait.
        assertFalse(vipDialog.isShowing());
    }

    // ---------- J27 ----------

    @Test
    public void j27_postersOnStartOncePerDayAndStopServerNotice() throws Exception {
        // One poster whose frequency is "3" and whose popup way is "activate", so it shows when
        // the game starts.
        server.answers.put("ApiNewGetSdkPictturePosterAll2.php", posters(poster("p1", "1", "3", "1", "activate", 0)));
        // The game is started without logging in; the poster comes from startup alone.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        RyPicturePosterDialog poster = waitShown(RyPicturePosterDialog.class);
        // Waits for a statistics request whose node parameter is "4".
        assertTrue(waitFor(() -> !nodes("4").isEmpty()));
        poster.findViewById(ResourceUtil.getViewId(app, "imgClose")).performClick();
        assertFalse(poster.isShowing());
        // "3": once a day, so a second start the same day shows nothing
        DialogHelper.getInstance().showNewPicturePosterDialog(new RequestManager(game), game, 0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // ShadowDialog keeps every dialog ever shown, dismissed ones included, so a count still at
        // 1 means no second poster was shown.
        assertEquals(1, count(RyPicturePosterDialog.class));
        // a stop-server notice replaces every other poster and cannot be closed
        server.answers.put("ApiNewGetSdkPictturePosterAll2.php", posters(poster("m1", "1", "4", "2", "login", 0),
                poster("s1", "2", "4", "1", "login", 0)));
        DialogHelper.getInstance().showNewPicturePosterDialog(new RequestManager(game), game, 2, true);
        RyStopServerDialog stop = waitShown(RyStopServerDialog.class);
        // The stop-server dialog hides its close button, so the player cannot dismiss it.
        assertEquals(View.GONE, stop.findViewById(ResourceUtil.getViewId(app, "imgClose")).getVisibility());
        // The multi-poster entry in the same answer was not shown next to the stop notice.
        assertEquals(0, count(RyPicturePosterMultiDialog.class));
        // Without the stop entry, the same m1 entry now opens the multi-poster dialog.
        server.answers.put("ApiNewGetSdkPictturePosterAll2.php", posters(poster("m1", "1", "4", "2", "login", 0)));
        DialogHelper.getInstance().showNewPicturePosterDialog(new RequestManager(game), game, 2, true);
        assertTrue(waitShown(RyPicturePosterMultiDialog.class).isShowing());
    }

    // ---------- J28 ----------

    @Test
    public void j28_marketPopupOpensTheTappedGameOnce() throws Exception {
        String gameUrl = server.baseUrl + "/games/g1.html";
        // Canned market answer with one game whose jump_url points at the stub server.
        server.answers.put("ApiGetMarketGame.php", "{\"status\":true,\"info\":[{\"img_url\":\"" + server.baseUrl
                + "/g1.png\",\"jump_url\":\"" + gameUrl + "\"}]}");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        DialogHelper.getInstance().showMarketGameDialog(new RequestManager(game), game, true);
        RyH5PopDialog pop = waitShown(RyH5PopDialog.class);
        // Waits for a statistics request whose node parameter is "16".
        assertTrue(waitFor(() -> !nodes("16").isEmpty()));
        // Tapping the game's picture closes the popup and opens the game's page in a web dialog.
        pop.findViewById(ResourceUtil.getViewId(app, "imgContent")).performClick();
        RyH5PopWebViewDialog page = waitShown(RyH5PopWebViewDialog.class);
        assertFalse(pop.isShowing());
        WebView web = page.findViewById(ResourceUtil.getViewId(app, "webView"));
        assertEquals(gameUrl, shadowOf(web).getLastLoadedUrl());
        js(web, "android", "closeDialog");
        // closeDialog may close the page through a posted step, hence the wait.
        assertTrue(waitFor(() -> !page.isShowing()));
        // once only when asked with jumpTemp
        DialogHelper.getInstance().showMarketGameDialog(new RequestManager(game), game, true);
        // The second call still asks the backend; two market requests in total show it ran.
        assertTrue(waitFor(() -> requests("ApiGetMarketGame").size() == 2));
        shadowOf(Looper.getMainLooper()).idle();
        // Cumulative count still 1, so the second answer opened no popup.
        assertEquals(1, count(RyH5PopDialog.class));
    }

    // ---------- J29 ----------

    @Test
    public void j29_qrScanOpensTheSignedLoginConfirmPage() throws Exception {
        // A static on the scan dialog that outlives tests is reset here, like the fields in
        // resetStatics.
        setStatic(RyQRCodeDialog.class, "lastQrCodeReadTime", 0L);
        GameActivity game = startAndLogin();
        RyHalfScreenWebDialog half = openRealNamePage(game);
        WebView web = half.findViewById(ResourceUtil.getViewId(app, "half_screen_web_view"));
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        js(web, "android", "showQRCodeDialog");
        // Without camera permission the bridge only asks for it, so no scan dialog appears yet.
        assertEquals(0, count(RyQRCodeDialog.class));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Replays the grant for request code 10031, the code asked for by the bridge; the scan
        // dialog then opens.
        game.onRequestPermissionsResult(10031, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        RyQRCodeDialog scan = waitShown(RyQRCodeDialog.class);
        scan.findViewById(ResourceUtil.getViewId(app, "button1")).performClick();
        // button1 starts an activity for result with request code 10011.
        assertEquals(10011, shadowOf(game).getNextStartedActivityForResult().requestCode);
        String qr = server.baseUrl + "/app/ApiQrcodeLogin.php?code=abc";
        ((QRCodeReaderView) scan.findViewById(ResourceUtil.getViewId(app, "qrDecoderView"))).onTextDecoded(qr);
        assertFalse(scan.isShowing());
        RyWebPosterDialog confirm = waitShown(RyWebPosterDialog.class);
        String uid = LoginInfomayi.zhognshangUid, token = LoginInfomayi.zhognshangToken;
        WebView page = confirm.findViewById(ResourceUtil.getViewId(app, "webView"));
        // The confirm URL is the scanned text with uid, token and signV2 appended, where signV2 is
        // the MD5 of game id, uid and token joined. For example, game id "100", uid "5" and token
        // "t" sign the string "1005t".
        assertEquals(qr + "&uid=" + uid + "&token=" + token + "&signV2="
                + Md5Utils.md5(GameInfo.getInstance().getGameId() + uid + token), shadowOf(page).getLastLoadedUrl());
        // the page closes itself once confirmed; the player stays logged in
        assertEquals(View.GONE, confirm.findViewById(ResourceUtil.getViewId(app, "imgClose")).getVisibility());
        js(page, "android", "closeDialog");
        // Closing must not log out: no LoginOutCallback line appears and the token stays.
        assertFalse(confirm.isShowing() || gameSaid("LoginOutCallback("));
        assertEquals(token, LoginInfomayi.zhognshangToken);
        // a code on another host opens without the login; http scripts stay out of the page
        String other = "https://other.example/app/ApiQrcodeLogin.php?code=abc";
        // Posts the decoded text on the event bus directly, which is how a read code reaches the
        // half-screen page.
        LiveEventBus.get().with(Constant.EVENT_QRCODE_ON_READ).postValue(other);
        WebView otherPage = waitShown(RyWebPosterDialog.class).findViewById(ResourceUtil.getViewId(app, "webView"));
        // A host other than the stub server's gets the code as is, with no uid, token or signature
        // appended.
        assertEquals(other, shadowOf(otherPage).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, otherPage.getSettings().getMixedContentMode());
        // a closed page opens nothing more
        half.dismiss();
        // Cumulative count of poster pages before the event, to compare after it.
        int pages = count(RyWebPosterDialog.class);
        LiveEventBus.get().with(Constant.EVENT_QRCODE_ON_READ).postValue(qr);
        shadowOf(Looper.getMainLooper()).idle();
        // After the half-screen page is dismissed, a read code opens no new page.
        assertEquals(pages, count(RyWebPosterDialog.class));
    }

    // ---------- J31 ----------

    @Test
    public void j31_halfScreenCloseRulesAndPosterShare() throws Exception {
        GameActivity game = startAndLogin();
        RyHalfScreenWebDialog half = openRealNamePage(game);
        WebView web = half.findViewById(ResourceUtil.getViewId(app, "half_screen_web_view"));
        // loadUrl on the dialog loads the URL given into its own WebView.
        half.loadUrl(server.baseUrl + "/service.html");
        assertEquals(server.baseUrl + "/service.html", shadowOf(web).getLastLoadedUrl());
        // A one-element array, because a lambda may only capture effectively final locals.
        final boolean[] asked = new boolean[1];
        half.setCloseListener(v -> asked[0] = true);
        js(web, "android", "closeDialog");
        // With a close listener set, closeDialog calls the listener and leaves the page open.
        assertTrue(asked[0] && half.isShowing());
        // a closable page only closes itself
        RyHalfScreenWebDialog other = new RyHalfScreenWebDialog(game, server.baseUrl + "/a.html", new RequestManager(game));
        other.show();
        clickClose(other);
        assertFalse(other.isShowing());
        assertFalse(gameSaid("LoginOutCallback("));
        // a page that must be done closes every dialog and ends the login
        RyHalfScreenWebDialog must = new RyHalfScreenWebDialog(game, server.baseUrl + "/b.html", new RequestManager(game), false);
        must.show();
        clickClose(must);
        assertTrue(waitFor(() -> gameSaid("LoginOutCallback(1,")));
        // Both the new page and the earlier half-screen page are gone, since closing this one
        // closes the other dialogs too.
        assertFalse(must.isShowing() || half.isShowing());

        RyWebPosterDialog poster = new RyWebPosterDialog(game, server.baseUrl + "/qr.html", true, true, 0.9, 9, 16, 4, 3);
        poster.show();
        // The share button sends the poster as an image through a chooser.
        poster.findViewById(ResourceUtil.getViewId(app, "imgShare")).performClick();
        Intent share = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, which carries the image stream.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // ---------- J32 ----------

    @Test
    public void j32_debugPanelTestViewAndBaseInfoCopy() throws Exception {
        // With gameTest at "1", the splash screen adds the test view to its window.
        MultiConfigHelper.getMultiFile(app).setProperty("gameTest", "1");
        ActivityController<SplashActivity> started = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = started.get();
        Ry_TestView onSplash = find((ViewGroup) splash.getWindow().getDecorView(), Ry_TestView.class);
        assertNotNull(onSplash);
        // Two taps on the view's close button remove it from the splash window.
        doubleTap(onSplash);
        assertTrue(find((ViewGroup) splash.getWindow().getDecorView(), Ry_TestView.class) == null);
        MultiConfigHelper.getMultiFile(app).setProperty("gameTest", "0");
        // The splash is taken through its lifecycle to destroyed before the game starts.
        started.pause().stop().destroy();

        GameActivity game = startAndLogin();
        // Clicks go to the first child of the half-screen page's content frame.
        View root = ((ViewGroup) openRealNamePage(game).findViewById(android.R.id.content)).getChildAt(0);
        // Six clicks in a row open the debug panel.
        for (int i = 0; i < 6; i++) {
            root.performClick();
        }
        RyDebugDialog debug = waitShown(RyDebugDialog.class);
        Button baseInfo = debug.findViewById(ResourceUtil.getViewId(app, "btnBaseInfo"));
        baseInfo.performClick();
        // The copied text begins with the button's own label, a colon, a newline, then "version --
        // ".
        assertTrue(clipText().startsWith(baseInfo.getText() + ":\nversion -- "));
        debug.findViewById(ResourceUtil.getViewId(app, "btnSave")).performClick();
        // btnSave reports success through a toast, whose text is compared here.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        debug.findViewById(ResourceUtil.getViewId(app, "btnShowLog")).performClick();
        assertTrue(waitShown(RyDebugDetailDialog.class).isShowing());
        debug.findViewById(ResourceUtil.getViewId(app, "btnOpenDebugView")).performClick();
        Ry_TestView overlay = find((ViewGroup) game.getWindow().getDecorView(), Ry_TestView.class);
        assertNotNull(overlay);
        doubleTap(overlay);

        // the agreement dialog of a combined platform copies the base info on a multi-tap of its title
        String platform = GameInfo.getInstance().getPlatform();
        // Platform "2" is set here; GameInfo is not reset between tests, so the old value is put
        // back in finally.
        GameInfo.getInstance().setPlatform("2");
        try {
            DialogHelper.getInstance().showAgreementGuideLineDialog(game, null);
            // Idles one second of looper time so delayed posts in showing the agreement dialog
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Dialog agreement = ShadowDialog.getLatestDialog();
            View title = agreement.findViewById(ResourceUtil.getViewId(app, "title"));
            title.performClick();
            // One tap is not enough to copy anything.
            assertFalse(clipText().startsWith("version -- "));
            for (int i = 0; i < 5; i++) {
                title.performClick();
            }
            // After six taps in all, the base info is on the clipboard with no label before it.
            assertTrue(clipText().startsWith("version -- "));
        } finally {
            GameInfo.getInstance().setPlatform(platform);
        }
    }

    // ---------- J33 ----------

    @Test
    public void j33_otherDialogsAndPriorityStacking() throws Exception {
        // A plain Activity, so no SDK startup or login runs; the dialogs are built directly.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        RyIntroductionContentDialog intro = new RyIntroductionContentDialog(game, "活动说明", "每日登录领奖励");
        intro.show();
        assertEquals("活动说明", ((TextView) intro.findViewById(ResourceUtil.getViewId(app, "tv_title"))).getText().toString());
        assertEquals("每日登录领奖励", ((TextView) intro.findViewById(ResourceUtil.getViewId(app, "tv_introduction_content"))).getText().toString());
        intro.findViewById(ResourceUtil.getViewId(app, "iv_close")).performClick();
        assertFalse(intro.isShowing());

        Ry_WelcomePage land = new Ry_WelcomePage(game);
        // The default welcome page uses the landscape drawable.
        assertEquals(ResourceUtil.getDrawableId(app, "hxmayi_land"), shadowOf(land.getBackground()).getCreatedFromResId());
        // MotionEvent.obtain with action 0 is ACTION_DOWN; the page consumes it by returning true.
        assertTrue(land.onTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 0, 0, 0)));
        // With islandpro at "1", a new welcome page uses the portrait drawable.
        MultiConfigHelper.getMultiFile(app).setProperty("islandpro", "1");
        assertEquals(ResourceUtil.getDrawableId(app, "hxmayi_port"),
                shadowOf(new Ry_WelcomePage(game).getBackground()).getCreatedFromResId());

        // a normal dialog stays above a popup shown after it
        RyAlertPictureDialog picture = new RyAlertPictureDialog(game, server.baseUrl + "/qr.png");
        picture.show();
        RyPicturePosterDialog poster = new RyPicturePosterDialog(game, new com.soldano.entity.PicturePosterMultiEntity.InfoDTO());
        poster.show();
        assertTrue(picture.isShowing() && poster.isShowing());
        // The picture dialog is still the latest one, though the poster was shown after it.
        assertTrue(ShadowDialog.getLatestDialog() == picture);
        picture.findViewById(ResourceUtil.getViewId(app, "imgClose")).performClick();
        // Closing the picture dialog both dismisses it and removes it from ZsPlatform.dialogs,
        // while the poster stays listed.
        assertFalse(picture.isShowing() || ZsPlatform.dialogs.contains(picture));
        assertTrue(ZsPlatform.dialogs.contains(poster));
    }

    // ---------- helpers ----------

    /** The example game starts, inits, and the player registers the offered account. */
    static GameActivity startAndLogin() throws Exception {
        // setup runs create, start and resume, so the game's startup and SDK init run here.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Submitting the offered account in the register dialog is the login step.
        Dialog register = waitShown(com.calleVik.view.RyRegisterViewDialog.class);
        register.findViewById(ResourceUtil.getViewId(game, "tv_submit")).performClick();
        // Login has finished once the game logs a LoginCallback with first argument 1.
        assertTrue(waitFor(() -> gameSaid("LoginCallback(1,")));
        return game;
    }

    /** A tourist's play-time notice leads to the real-name page in the half-screen panel. */
    RyHalfScreenWebDialog openRealNamePage(GameActivity game) throws Exception {
        // Confirms the play-time notice; its button leads to the real-name page.
        waitShown(RyGameTimeLimitDialog.class).findViewById(ResourceUtil.getViewId(app, "btn_limit_confirm")).performClick();
        return waitShown(RyHalfScreenWebDialog.class);
    }

    /** Calls a bridge method as a page does: only @JavascriptInterface methods are reachable. */
    static Object js(WebView web, String name, String method, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface(name);
        assertNotNull(name, bridge);
        // getMethods lists public methods, inherited ones included. The first method with a
        // matching name and argument count is used, so overloads with the same count are not told
        // apart.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                // A matching method without the annotation fails the test, since a page could not
                // call it.
                assertTrue(method, m.isAnnotationPresent(JavascriptInterface.class));
                m.setAccessible(true);
                Object result = m.invoke(bridge, args);
                // Idles so work the bridge posted to the main thread has run before the caller
                // asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        // No method with that name and arity: fails, naming the bridge and method.
        throw new AssertionError(name + "." + method);
    }

    /**
     * Polls until a showing dialog of the given type exists. ShadowDialog lists dismissed dialogs
     * too, so isShowing filters them out. The last showing match wins, so the newest of that type
     * is returned.
     */
    static <T extends Dialog> T waitShown(Class<T> type) throws Exception {
        final Object[] found = new Object[1];
        assertTrue(type.getSimpleName(), waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (type.isInstance(d) && d.isShowing()) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        }));
        return type.cast(found[0]);
    }

    /**
     * Counts every dialog of the type ever shown, dismissed ones included. Tests compare counts
     * before and after a step, so a count that does not rise means nothing new opened.
     */
    static int count(Class<? extends Dialog> type) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += type.isInstance(d) ? 1 : 0;
        }
        return n;
    }

    /**
     * True when any log line tagged ExampleGame starts with the prefix. Lines are never cleared in
     * a test, so one logged earlier still counts.
     */
    static boolean gameSaid(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ExampleGame")) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches log lines of every tag for the text; a line with a null message is skipped.
     */
    static boolean logged(String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Statistics requests sent to the backend stub whose node parameter equals the string given.
     */
    List<BackendServer.Req> nodes(String node) {
        List<BackendServer.Req> found = new ArrayList<>();
        for (BackendServer.Req r : requests("ApiStatistics")) {
            if (node.equals(r.params.get("node"))) {
                found.add(r);
            }
        }
        return found;
    }

    /**
     * Builds one poster entry as JSON text. For example, poster("p1", "1", "3", "1", "activate",
     * 0) gives
     * {"id":"p1","popup_type":"1","popup_frequency":"3",...,"frequency_data":[{"popup_way":"activate","minute":0}]},
     * with minute unquoted.
     */
    static String poster(String id, String popupType, String frequency, String posterType, String way, int minute) {
        return "{\"id\":\"" + id + "\",\"popup_type\":\"" + popupType + "\",\"popup_frequency\":\"" + frequency
                + "\",\"version\":\"1\",\"poster_type\":\"" + posterType + "\",\"img_url\":\"http://127.0.0.1:9/p.png\","
                + "\"img_urls\":[\"http://127.0.0.1:9/a.png\",\"http://127.0.0.1:9/b.png\"],"
                + "\"frequency_data\":[{\"popup_way\":\"" + way + "\",\"minute\":" + minute + "}]}";
    }

    /**
     * Wraps the entries in a successful answer; with no entries, info is an empty array.
     */
    static String posters(String... items) {
        return "{\"status\":true,\"info\":[" + TextUtils.join(",", items) + "]}";
    }

    /**
     * Every child of the first child in the content frame is cast to Button, so a child of another
     * type throws ClassCastException. Each child with the matching label is clicked.
     */
    static void tap(Activity game, String button) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (button.equals(((Button) layout.getChildAt(i)).getText().toString())) {
                layout.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Clicks the first view showing the text; an IndexOutOfBoundsException if none does.
     */
    static void clickText(Dialog dialog, String text) {
        List<View> views = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText((ArrayList<View>) views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Portrait and landscape layouts each have their own close button; whichever is visible is
     * clicked.
     */
    static void clickClose(RyHalfScreenWebDialog half) {
        for (String id : new String[]{"iv_dialog_dismiss_portrait", "iv_dialog_dismiss_landscape"}) {
            View close = half.findViewById(ResourceUtil.getViewId(half.getContext(), id));
            if (close.getVisibility() == View.VISIBLE) {
                close.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Two down-up pairs are dispatched to the close button at once, with no looper idle between
     * them.
     */
    static void doubleTap(Ry_TestView view) {
        View close = view.findViewById(ResourceUtil.getViewId(view.getContext(), "iv_close"));
        for (int i = 0; i < 2; i++) {
            close.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
            close.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        }
    }

    /**
     * Depth-first search through the children, returning the first view of the type or null. A
     * subtree that holds a match is searched twice, once to test it and once to return it.
     */
    static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup && find((ViewGroup) child, type) != null) {
                return find((ViewGroup) child, type);
            }
        }
        return null;
    }

    String clipText() {
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty string when nothing has been copied yet.
        return clip.hasPrimaryClip() ? clip.getPrimaryClip().getItemAt(0).getText().toString() : "";
    }

    static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField sees only fields declared on this class itself, not inherited ones.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // A null receiver sets the static field.
        field(type, name).set(null, value);
    }
}
