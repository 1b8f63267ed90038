// Stand-in for Play's APK expansion zip library: opens the expansion files that are present.
package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        // With no file present this returns an empty zip, whereas the library returns null.
        ZipResourceFile zip = new ZipResourceFile();
        int[] versions = { mainVersion, patchVersion };
        for (int i = 0; i < versions.length; i++) {
            File file = new File(Helpers.generateSaveFileName(ctx, Helpers.getExpansionAPKFileName(ctx, i == 0, versions[i])));
            if (file.exists()) {
                zip.addPatchFile(file);
            }
        }
        return zip;
    }
}
