/*
 * Tests the Play Games sign-in wrapper, GPlusLogin, whose client, activity and connection result
 * are static and shared across calls. Each test builds the wrapper through login() on a plain
 * activity and starts a connection with onStart. It then runs the main looper's queued work with
 * idle() before checking the client or the log. Outcomes are counted as log messages under the
 * GameGPS and Games tags, so counts add up within a test. The cases cover the error dialog without
 * Play services, unlocking and showing achievements while connected, sign-out through an activity
 * result, and resolving failed connections.
 */
package com.synotra.LEGOgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.wb.goog.llotr.GameActivityTest;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GPlusLoginTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts every message so far under the tag that contains the text.
     */
    private static long logs(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
    }

    private GPlusLogin login() {
        GPlusLogin login = new GPlusLogin(activity);
        GPlusLogin.setActivity(activity);
        GPlusLogin.setPopUpView(new View(activity));
        return login;
    }

    @Test
    public void gameModeWithoutPlayServicesShowsErrorDialog() throws Exception {
        GameActivityTest.launchGame(new Intent(), new byte[] { 1 });
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
    }

    @Test
    public void signedInUnlocksShowsAndStops() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Installing a package under the Play services name lets the client connect in this test;
        // the third test leaves it out and its connection fails.
        shadowOf(activity.getPackageManager()).installPackage(gms);
        login();
        GPlusLogin.onStart();
        idle();
        assertTrue(GPlusLogin.mGoogleApiClient.isConnected());
        assertEquals(1, logs("GameGPS", "onConnected"));

        // Unlocking 3 while connected logs one Games message with its achievement ID; 28 lies
        // outside the wrapper's table and is only logged as out of range.
        GPlusLogin.onUnlock(3);
        assertEquals(1, logs("Games", "CgkI6Nq3-eYYEAIQAA"));
        GPlusLogin.onUnlock(28);
        assertEquals(1, logs("GameGPS", "out of range28"));

        GPlusLogin.onShow();
        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GPlusLogin.RC_UNUSED, shown.requestCode);
        assertTrue(shown.intent.filterEquals(Games.Achievements.getAchievementsIntent(GPlusLogin.mGoogleApiClient)));

        // RC_UNUSED with RESULT_OK, and request 9000 with 10001, both return false and leave the
        // client connected. Only RC_UNUSED together with 10001 returns true and disconnects.
        assertFalse(GPlusLogin.onActivityResult(GPlusLogin.RC_UNUSED, Activity.RESULT_OK, null));
        assertFalse(GPlusLogin.onActivityResult(9000, 10001, null));
        assertTrue(GPlusLogin.mGoogleApiClient.isConnected());
        assertTrue(GPlusLogin.onActivityResult(GPlusLogin.RC_UNUSED, 10001, null));
        assertFalse(GPlusLogin.mGoogleApiClient.isConnected());

        // While disconnected, the wrapper logs that it cannot unlock achievement 3.
        GPlusLogin.onUnlock(3);
        assertEquals(1, logs("Games", "unlock"));
        assertEquals(1, logs("GameGPS", "Cant unlock achievement:3"));

        GPlusLogin.onStart();
        idle();
        assertTrue(GPlusLogin.mGoogleApiClient.isConnected());
        GPlusLogin.onStop();
        assertFalse(GPlusLogin.mGoogleApiClient.isConnected());
    }

    @Test
    public void withoutPlayServicesResolvesOnlyWhenResultHasResolution() throws Exception {
        GPlusLogin login = login();
        GPlusLogin.onStart();
        idle();
        // Without the Play services package the connection fails once; that failure has no
        // resolution, so no intent sender is started.
        assertEquals(1, logs("GameGPS", "onConnectionFailed:"));
        assertNull(shadowOf(activity).getLastIntentSenderRequest());

        PendingIntent fix = PendingIntent.getActivity(activity, 0, new Intent("fix"), PendingIntent.FLAG_IMMUTABLE);
        ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING, fix);
        login.onConnectionFailed(result);
        // A result with a resolution is started with request code 9000, and the result itself is
        // kept in the static mConnectionResult, which is read here through reflection.
        assertEquals(9000, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        Field kept = GPlusLogin.class.getDeclaredField("mConnectionResult");
        kept.setAccessible(true);
        assertSame(result, kept.get(null));

        // A resolution that cannot start makes it connect again, which fails again here.
        shadowOf(activity).setThrowIntentSenderException(true);
        login.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, fix));
        idle();
        // The count reaches 4: the failure from onStart, the two direct calls, and the failed
        // reconnect.
        assertEquals(4, logs("GameGPS", "onConnectionFailed:"));
    }
}
