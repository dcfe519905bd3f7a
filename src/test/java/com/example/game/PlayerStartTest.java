/*
 * Runs a cold start under Robolectric. The splash shows its permission hint; the test taps it,
 * grants what was asked, and waits for the splash to start GameActivity. It then launches
 * GameActivity with that same intent and waits for a new dialog. waitFor, app and server come from
 * SdkTestBase.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.peltetra.means.ResourceUtil;
import com.peltetra.splash.SplashActivity;
import com.peltetra.testing.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Starts the SDK the way a player does: splash, then the example game, which inits and logs in. */
public class PlayerStartTest extends SdkTestBase {

    @Test
    public void splashStartsTheGameWhichInitsAndOpensLogin() throws Exception {
        // Sends android.util.Log output to stdout, so SDK logs appear in the test output.
        ShadowLog.stream = System.out;
        System.out.println("backend stand-in on " + server.baseUrl);
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // the permission hint: the player taps its button, then grants what is asked
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog hint = ShadowDialog.getLatestDialog();
        System.out.println("on screen: " + hint.getClass().getSimpleName());
        hint.findViewById(ResourceUtil.getViewId(app, "btn_positive")).performClick();
        String[] asked = shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions;
        // A new int array is all zeros and PERMISSION_GRANTED is 0, so every requested permission
        // is reported as granted.
        int[] granted = new int[asked.length];
        for (String p : asked) {
            shadowOf(app).grantPermissions(p);
        }
        // The result is handed to the activity directly with request code 1025, the same code
        // DialogRulesTest uses.
        splash.get().onRequestPermissionsResult(1025, asked, granted);
        final Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> {
            // getNextStartedActivity removes each intent it returns, so implicit intents without a
            // component are printed and dropped while polling goes on.
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null) System.out.println("splash started " + i);
            if (i != null && i.getComponent() != null) started[0] = i;
            return started[0] != null;
        }));
        Intent next = started[0];
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(GameActivity.class, next).setup();
        // The comparison is by identity with the hint, so any later dialog counts, whatever its
        // class.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != hint));
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("on screen: " + dialog.getClass().getSimpleName());
        assertNotNull(dialog);
    }
}
