/*
 * Drives the activity's download mode, which the launch enters when no expansion file is present.
 * launch() creates the downloader service and routes the app's bindService for its intent to that
 * instance's binder. The activity's pause, resume and cellular requests then reach a real service
 * whose flags a test can read. Tests feed the activity downloader-client callbacks,
 * onDownloadStateChanged and onDownloadProgress, then assert on the views they change or click
 * buttons and check the results. Idling the main looper runs posted work before any assert that
 * needs the service's reply, and GameActivityTest.placeObb supplies the main file for the
 * completion and alarm cases.
 */
package com.wb.goog.llotr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.synotra.LEGOgame.GameGLSurfaceView;
import com.synotra.LEGOgame.SampleAlarmReceiver;
import com.synotra.LEGOgame.SampleDownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DownloadModeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced on each launch() and kept so a test can read the download flags that the activity's
     * requests set on it.
     */
    private SampleDownloaderService service;

    /** Launches with no expansion file, the service's binder routed to the app's bindService as Android would. */
    private ActivityController<GameActivity> launch() {
        // Creates the service without starting it, so its binder exists before the activity asks
        // to bind.
        service = Robolectric.buildService(SampleDownloaderService.class).create().get();
        Intent bind = new Intent(app, SampleDownloaderService.class);
        // Robolectric delivers no binder on its own; registering the one from onBind for this
        // intent's component makes the activity's bindService connect to this service instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        // Runs whatever setup() posted to the main looper, so callers see the screen after those
        // tasks have run.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Reads the shown text of the view with that id; buttons work too because Button extends
     * TextView, but any other view type throws ClassCastException.
     */
    private static String text(GameActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void launchWithoutExpansionFileShowsServiceState() {
        GameActivity a = launch().get();

        // The launch with no file starts the downloader service; getNextStartedService removes the
        // first queued start intent, whose class is read here.
        assertEquals(SampleDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The service is refused a licence, so it ends in the unlicensed-failure state and the
        // status line shows that string; the dashboard stays hidden and the button offers resume
        // because nothing is downloading.
        assertEquals(a.getString(R.string.state_failed_unlicensed), text(a, R.id.statusText));
        assertEquals(View.GONE, a.findViewById(R.id.downloaderDashboard).getVisibility());
        assertEquals(a.getString(R.string.text_button_resume), text(a, R.id.pauseButton));
    }

    @Test
    public void progressAndStatesDriveTheScreenAndCompletionStartsTheGame() throws Exception {
        ActivityController<GameActivity> controller = launch();
        GameActivity a = controller.get();

        // States are reported straight to the activity, not through the service, so each state's
        // screen can be checked on its own.
        a.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
        ProgressBar bar = (ProgressBar) a.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, a.findViewById(R.id.downloaderDashboard).getVisibility());
        assertFalse(bar.isIndeterminate());
        assertEquals(a.getString(R.string.text_button_pause), text(a, R.id.pauseButton));
        assertEquals(a.getString(R.string.state_downloading), text(a, R.id.statusText));

        // The arguments are total bytes, bytes done, milliseconds left and speed: 3723000 ms is
        // 3723 s, shown as 1:02:03; 2.5 formats as 2.50 KB/s; 750000 of 1000000 is 75%.
        a.onDownloadProgress(new DownloadProgressInfo(1000000, 750000, 3723000, 2.5f));
        assertEquals("2.50 KB/s", text(a, R.id.progressAverageSpeed));
        assertEquals("Time left: 1:02:03", text(a, R.id.progressTimeRemaining));
        // The bar holds byte counts divided by 256 (1000000 >> 8 = 3906, 750000 >> 8 = 2929), so
        // totals far beyond the int range still fit its int max.
        assertEquals(1000000 >> 8, bar.getMax());
        assertEquals(750000 >> 8, bar.getProgress());
        assertEquals("75%", text(a, R.id.progressAsPercentage));
        // The fraction divides by 1,000,000 per MB with two decimals: 750000 gives 0.75 and
        // 1000000 gives 1.00.
        assertEquals("0.75MB / 1.00MB", text(a, R.id.progressAsFraction));

        // Needing cellular approval hides the progress dashboard, shows the approval panel and
        // turns the button back to resume.
        a.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        assertEquals(View.GONE, a.findViewById(R.id.downloaderDashboard).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.approveCellular).getVisibility());
        assertEquals(a.getString(R.string.text_button_resume), text(a, R.id.pauseButton));

        // A main file is placed before completion is reported, as after a real download; idling
        // then runs any posted work before the content view is read.
        GameActivityTest.placeObb("main", 10, new byte[0]);
        a.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0 of android.R.id.content is the view given to setContentView, which here is
        // expected to be the game's surface view.
        View content = ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof GameGLSurfaceView);
    }

    @Test
    public void controlsReachTheService() {
        GameActivity a = launch().get();
        a.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);

        // The label flips on the click itself, but the status text changes only after idling, once
        // the service's paused state has come back through the looper.
        a.findViewById(R.id.pauseButton).performClick();
        assertEquals(a.getString(R.string.text_button_resume), text(a, R.id.pauseButton));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.state_paused_by_request), text(a, R.id.statusText));
        // A second click resumes, so the label returns to pause.
        a.findViewById(R.id.pauseButton).performClick();
        assertEquals(a.getString(R.string.text_button_pause), text(a, R.id.pauseButton));
        shadowOf(Looper.getMainLooper()).idle();
        // continuing asks the licence server again, which refuses
        assertEquals(a.getString(R.string.state_failed_unlicensed), text(a, R.id.statusText));

        // Approving cellular hides the panel at once and, after idling, leaves the cellular flag
        // set on the bound service; the resumed download meets the licence refusal again.
        a.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        a.findViewById(R.id.resumeOverCellular).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.approveCellular).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR, service.getDownloadFlags());
        assertEquals(a.getString(R.string.state_failed_unlicensed), text(a, R.id.statusText));

        // The Wi-Fi button opens the system Wi-Fi settings screen, which is read from the
        // activity's started-activity queue.
        a.findViewById(R.id.wifiSettingsButton).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void alarmReceiverStartsServiceOnlyWhileFileIsMissing() throws Exception {
        // An empty intent is enough; the receiver starts the service while the main file is
        // missing.
        new SampleAlarmReceiver().onReceive(app, new Intent());
        assertEquals(SampleDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        GameActivityTest.placeObb("main", 10, new byte[0]);
        new SampleAlarmReceiver().onReceive(app, new Intent());
        // The first start was already taken from the queue above, so null here means the second
        // broadcast, made with the file present, started nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
