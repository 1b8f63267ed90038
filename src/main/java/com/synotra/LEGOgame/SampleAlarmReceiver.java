/*
 * Handles a broadcast by letting the expansion downloader library start SampleDownloaderService if
 * it finds a download is still required. A NameNotFoundException from its package lookup is
 * printed and otherwise ignored.
 */
package com.synotra.LEGOgame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class SampleAlarmReceiver extends BroadcastReceiver
{
  // Restarts the download service when the expansion file is still missing
  @Override
  public void onReceive(Context context, Intent intent)
  {
    try
    {
      DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, SampleDownloaderService.class);
    }
    catch (NameNotFoundException e)
    {
      e.printStackTrace();
    }
  }
}
