/*
 * Drives the activity's game mode, which it enters when a main expansion file is present. placeObb
 * writes a file at the path the downloader's Helpers give for a name such as
 * main.10.com.wb.goog.llotr.obb, and launchGame places one and runs the activity through setup;
 * DownloadModeTest reuses placeObb. Calls into the engine appear as lines printed to System.out,
 * so engineOutput points that stream at a buffer the tests search. restoreOut puts the console
 * back after each test. Analytics calls are checked through their log tags with ShadowLog.
 */
package com.wb.goog.llotr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.vending.expansion.downloader.Helpers;
import com.synotra.LEGOgame.GameGLSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Captured when the class loads, before any test redirects output, so restoreOut can always
     * return to the console.
     */
    private static final PrintStream STDOUT = System.out;

    /** Puts an expansion file where the store delivers it, in the folder GameActivity checks. */
    public static File placeObb(String type, int version, byte[] bytes) throws Exception {
        // Example: type main and version 10 give main.10.com.wb.goog.llotr.obb, which
        // Helpers.generateSaveFileName resolves to a path in the app's expansion folder.
        File file = new File(Helpers.generateSaveFileName(RuntimeEnvironment.getApplication(),
                type + "." + version + ".com.wb.goog.llotr.obb"));
        // The folder may not exist yet in a fresh sandbox; the result of mkdirs is ignored because
        // it is false when the folder already exists.
        file.getParentFile().mkdirs();
        // Files.write creates or truncates the file, so placing the same type and version again
        // replaces the bytes; an empty array gives an empty file.
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Collects what the engine stand-in prints from here on. */
    public static ByteArrayOutputStream engineOutput() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes each println land in the buffer at once; a later call swaps in a new
        // stream, so an earlier buffer stops growing.
        System.setOut(new PrintStream(out, true));
        return out;
    }

    /** Launches in game mode; a main file of one byte is no zip, so no entries are registered. */
    public static ActivityController<GameActivity> launchGame(Intent intent, byte[] main) throws Exception {
        placeObb("main", 10, main);
        // setup() runs create, start, postCreate, resume and visible, so the game view and the
        // engine startup exist on return.
        return Robolectric.buildActivity(GameActivity.class, intent).setup();
    }

    @After
    public void restoreOut() {
        System.setOut(STDOUT);
    }

    @Test
    public void gameModeHandsPathsCommandLineAndDeviceToEngine() throws Exception {
        // Output is redirected before launching because the paths, command line and device strings
        // reach the engine during startup.
        ByteArrayOutputStream out = engineOutput();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("level", 3).putExtra("lang", "en");
        GameActivity activity = launchGame(intent, new byte[] { 1 }).get();

        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof GameGLSurfaceView);
        // The game view asks for fullscreen through its system UI flags.
        assertTrue((content.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        String engine = out.toString();
        assertTrue(engine.contains("nativeSetWritePath(" + activity.getExternalFilesDir(null)));
        assertTrue(engine.contains("nativeSetSavePath(" + activity.getFilesDir()));
        assertTrue(engine.contains("nativeSetCachePath(" + activity.getCacheDir()));
        assertTrue(engine.contains("nativeInitializeAssetManager(AssetManager)"));
        // Each extra becomes -key value with a trailing space; the regex accepts either order
        // because the intent's extras need not keep insertion order, and (?s) lets .* cross the
        // printed newlines.
        assertTrue(engine.matches("(?s).*nativeSetCommandLine\\((-level 3 -lang en |-lang en -level 3 )\\).*"));
        assertTrue(engine.contains("nativeSetDeviceStrings manufacturer(" + android.os.Build.MANUFACTURER + ")"));
        // Startup opens an analytics session with both libraries, as seen under their log tags.
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").toString().contains("onStartSession"));
        assertTrue(ShadowLog.getLogsForTag("Kontagent").toString().contains("sendDeviceInformation"));
    }

    @Test
    public void lifecycleReachesViewAndEngine() throws Exception {
        ActivityController<GameActivity> controller = launchGame(new Intent(), new byte[] { 1 });
        // Output is redirected after launch, so only the lifecycle calls below are captured.
        ByteArrayOutputStream out = engineOutput();
        // The steps are pause and stop, a focus gain, then restart and resume; the asserts check
        // that each engine and analytics call appears, not which step made it.
        controller.pause().stop();
        controller.get().onWindowFocusChanged(true);
        controller.restart().resume();
        String engine = out.toString();
        assertTrue(engine.contains("nativePause()"));
        assertTrue(engine.contains("nativeWindowFocusChanged(true)"));
        assertTrue(engine.contains("nativeResume()"));
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").toString().contains("onEndSession"));
        assertTrue(ShadowLog.getLogsForTag("Kontagent").toString().contains("stopSession"));
    }

    @Test
    public void backLetsEngineDecideAndTellsVideoPlayer() throws Exception {
        GameActivity activity = launchGame(new Intent(), new byte[] { 1 }).get();
        ByteArrayOutputStream out = engineOutput();
        // The engine's answer that it may exit is printed and the activity finishes; the video
        // player is told through the view, under that view's log tag.
        activity.onBackPressed();
        assertTrue(out.toString().contains("nativeBackButtonPressed() -> may exit"));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("GameGLSurfaceView").toString().contains("GameVideoPlayer backButtonPressed"));
    }

    @Test
    public void openBrowserAndNetworkState() throws Exception {
        GameActivity activity = launchGame(new Intent(), new byte[] { 1 }).get();
        GameActivity.openBrowser("example.com");
        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com", browser.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK, browser.getFlags());
        GameActivity.openBrowser("https://a.b");
        assertEquals("https://a.b", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network and a connected mobile network both count as a connection, and
        // having no active network gives false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(activity.hasNetworkConnection());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(activity.hasNetworkConnection());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(activity.hasNetworkConnection());
    }
}
