/*
 * Opens the APK expansion zip for the given main and patch versions, keeps it in a static field,
 * and hands the name, offset and compressed length of every entry to Fusion, with one call per
 * backing file. prepareExpansionFileForFusion must run first, because getAssetFileDescriptor reads
 * the same static field and has nothing to read until a prepare call has opened the zip.
 */
package com.synotra.LEGOgame;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpansionFile {

	private static ZipResourceFile expansionFile;
	
	/**
	 * Copies only the name, offset and compressed length. The backing file is kept as the map key
	 * in the caller instead.
	 */
	private static Fusion.APKZipFileEntry createFusionZipEntryFromEntry(ZipResourceFile.ZipEntryRO entry) {
		return new Fusion.APKZipFileEntry(entry.mFileName, entry.mOffset, entry.mCompressedLength);
	}
	
	public static AssetFileDescriptor getAssetFileDescriptor(String path) {
		return expansionFile.getAssetFileDescriptor(path);
	}
	
	public static void prepareExpansionFileForFusion(Context context, int mainFileVersion, int patchFileVersion) {
		
		try {
			// If this throws IOException, the field keeps whatever it held before and no entries
			// are registered.
			expansionFile = APKExpansionSupport.getAPKExpansionZipFile(context, mainFileVersion, patchFileVersion);
			Log.i("ExpansionFile", "mainFileVersion=" + mainFileVersion + ", patchFileVersion=" + patchFileVersion);			
			ZipResourceFile.ZipEntryRO[] entries = expansionFile.getAllEntries();
			// Group the zip entries by the file that contains them
			HashMap<File, List<Fusion.APKZipFileEntry>> fileToEntryList = new HashMap<File, List<Fusion.APKZipFileEntry>>();
			for(ZipResourceFile.ZipEntryRO entry : entries) {
				// The first entry seen for a file creates its list, and later entries from the
				// same file append to it.
				if(fileToEntryList.get(entry.mFile) == null) {
					fileToEntryList.put(entry.mFile, new ArrayList<Fusion.APKZipFileEntry>());
				}
				List<Fusion.APKZipFileEntry> entryList = fileToEntryList.get(entry.mFile);
				entryList.add(createFusionZipEntryFromEntry(entry));
			}
			// HashMap iteration order is unspecified, so the order in which files are registered
			// is not fixed.
			for(Map.Entry<File, List<Fusion.APKZipFileEntry>> fileEntries : fileToEntryList.entrySet()) {
				File file = fileEntries.getKey();
				List<Fusion.APKZipFileEntry> zipEntries = fileEntries.getValue();
				Log.i("ExpansionFile", "File: " + file);
				for(Fusion.APKZipFileEntry entry : zipEntries) {
					Log.i("ExpansionFile", "zipFile: " + entry.fileName + ", offset = " + entry.offset + ", length = " + entry.length);
				}
				Fusion.APKZipFileEntry[] entryArray = zipEntries.toArray(new Fusion.APKZipFileEntry[zipEntries.size()]);
				// A failure for one file is logged and the loop moves on, so the remaining files
				// are still registered.
				try {
					Fusion.addOBBEntriesToFusion(file.toString(), entryArray);
				} catch(Exception e) {
					Log.i("ExpansionFile", "Failed to add entries, exception: " + e.getMessage());
				}			
			}
		} catch(IOException e) {
			Log.i("ExpansionFile", "Exception: " + e);
		}	
	}	
}
