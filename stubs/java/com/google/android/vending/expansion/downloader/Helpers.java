// Stand-in for Play's expansion downloader library: expansion file names and the texts of the download screen.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;

/**
 * Expansion files are named from main or patch, the version code and the package inside the shared
 * obb folder; display texts come from plain arithmetic, so 3725000 ms reads 1:02:05 and 1500000
 * bytes reads 1.50MB.
 */
public class Helpers {
    // Indexed by state - 1 (see IDownloaderClient).
    private static final int[] STATE_TEXT = {
        R.string.state_idle, R.string.state_fetching_url, R.string.state_connecting,
        R.string.state_downloading, R.string.state_completed, R.string.state_paused_by_request,
        R.string.state_paused_wifi_disabled, R.string.state_paused_need_cellular,
        R.string.state_paused_roaming, R.string.state_paused_sdcard_unavailable,
        R.string.state_failed_unlicensed, R.string.state_failed_fetching_url,
        R.string.state_failed_canceled, R.string.state_failed,
    };

    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    // The shared obb folder: getObbDir() is not relied on, the folder is found from the external
    // files dir, as GameActivity finds it.
    public static String generateSaveFileName(Context c, String fileName) {
        String path = c.getExternalFilesDir(null).getAbsolutePath();
        return path.substring(0, path.indexOf("Android/")) + "Android/obb/" + c.getPackageName() + "/" + fileName;
    }

    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(c, fileName));
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }

    public static int getDownloaderStringResourceIDFromState(int state) {
        return STATE_TEXT[state - 1];
    }

    public static String getSpeedString(float bytesPerMillisecond) {
        return String.format("%.2f", bytesPerMillisecond);
    }

    public static String getTimeRemaining(long millis) {
        long s = millis / 1000;
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        return String.format("%.2fMB / %.2fMB", overallProgress / 1e6, overallTotal / 1e6);
    }
}
