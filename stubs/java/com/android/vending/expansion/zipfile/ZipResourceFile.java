// Stand-in for Play's APK expansion zip library: lists the entries of the expansion zips with
// the offset of each entry's data in its file, reading the zips with Apache Commons Compress.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;

public class ZipResourceFile {

    public static class ZipEntryRO {
        public final File mFile;
        public final String mFileName;
        public final long mOffset;
        public final long mCompressedLength;
        final boolean mStored;

        ZipEntryRO(File file, ZipArchiveEntry entry) {
            mFile = file;
            mFileName = entry.getName();
            mOffset = entry.getDataOffset();
            mCompressedLength = entry.getCompressedSize();
            mStored = entry.getMethod() == ZipArchiveEntry.STORED;
        }
    }

    // A patch file's entry replaces the main file's entry of the same name
    private final LinkedHashMap<String, ZipEntryRO> mEntries = new LinkedHashMap<String, ZipEntryRO>();

    void addPatchFile(File file) throws IOException {
        try (ZipFile zip = ZipFile.builder().setFile(file).get()) {
            for (ZipArchiveEntry entry : Collections.list(zip.getEntries())) {
                mEntries.put(entry.getName(), new ZipEntryRO(file, entry));
            }
        }
    }

    public ZipEntryRO[] getAllEntries() {
        return mEntries.values().toArray(new ZipEntryRO[mEntries.size()]);
    }

    // Only an entry stored without compression can be read in place
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        ZipEntryRO entry = mEntries.get(assetPath);
        if (entry == null || !entry.mStored) {
            return null;
        }
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(entry.mFile, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, entry.mOffset, entry.mCompressedLength);
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
