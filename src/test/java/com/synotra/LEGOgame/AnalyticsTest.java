/*
 * Robolectric tests of three analytics wrappers, checked through the messages they log or the
 * activities they start. The newest message under a tag stands for the last call, so each
 * assertion has to follow the call it checks. The PlayHaven test launches the game activity with a
 * one-byte expansion file, then steps through uninitialised, initialised and offline states.
 */
package com.synotra.LEGOgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.playhaven.android.view.FullScreen;
import com.wb.goog.llotr.GameActivity;
import com.wb.goog.llotr.GameActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Returns the last message logged under the tag; it throws IndexOutOfBoundsException if
     * nothing was logged there.
     */
    private static String sent(String tag) {
        return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
    }

    @Test
    public void flurryEventsAreSent() {
        GameFlurry.Flurry_LogEvent("e");
        assertEquals("logEvent e", sent("FlurryAgent"));
        // The expected text shows the third argument as the key and the second as the value.
        GameFlurry.Flurry_LogEventParam1("e", "v", "k");
        assertEquals("logEvent e {k=v}", sent("FlurryAgent"));
    }

    @Test
    public void kontagentEventCarriesOnlyGivenParams() {
        // The empty and null string params and the zero value are left out of the event, while 42
        // appears as a quoted string inside data. The second call shows that a nonzero value, 5,
        // is sent as v=5.
        GameKontagent.Kontagent_SendEvent("ev", "id", "", null, 0, 42);
        String event = sent("Kontagent");
        assertTrue(event.startsWith("customEvent ev {"));
        assertTrue(event.contains("st1=id"));
        assertTrue(event.contains("data={\"sc\": \"42\"}"));
        assertFalse(event.contains("st2") || event.contains("st3") || event.contains("v="));
        GameKontagent.Kontagent_SendEvent("ev", "id", "", null, 5, 42);
        assertTrue(sent("Kontagent").contains("v=5"));
    }

    @Test
    public void playHavenShowsPlacementOnlyWhenInitialisedAndOnline() throws Exception {
        GameActivity activity = GameActivityTest.launchGame(new Intent(), new byte[] { 1 }).get();
        GamePlayHaven.setActivity(activity);
        GamePlayHaven.setAppContext(activity.getApplicationContext());
        GamePlayHaven.PlayHaven_ShowPlacement("p");
        // Before init, showing a placement starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        GamePlayHaven.init();
        GamePlayHaven.PlayHaven_ShowPlacement("p");
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreen.class.getName(), shown.getComponent().getClassName());
        assertEquals("p", shown.getStringExtra("placement"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, after which the placement again
        // starts nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        GamePlayHaven.PlayHaven_ShowPlacement("p");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
