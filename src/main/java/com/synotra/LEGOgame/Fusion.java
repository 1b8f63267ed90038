package com.synotra.LEGOgame;

import android.content.res.AssetManager;

// Bridge to the native engine, loaded by GameActivity's static block
public class Fusion
{
  // One file entry of an expansion zip: its name and where its bytes lie in the zip
  public static class APKZipFileEntry
  {
    public String fileName;
    public long offset;
    public long length;

    public APKZipFileEntry(String fileName, long offset, long length)
    {
      this.fileName = fileName;
      this.offset = offset;
      this.length = length;
    }
  }

  public static native void nativeSetWritePath(String path);
  public static native void nativeSetSavePath(String path);
  public static native void nativeSetCachePath(String path);
  public static native void nativeInitializeAssetManager(AssetManager assetManager);
  public static native void nativeSetCommandLine(String commandLine);
  public static native void nativeSetDeviceStrings(String model, String product, String manufacturer, String hardware);
  public static native boolean nativeBackButtonPressed();
  public static native void addAPKEntry(String apkPath, String assetPath, long length, long offset);
  public static native void addOBBEntriesToFusion(String file, APKZipFileEntry[] entries);
}
