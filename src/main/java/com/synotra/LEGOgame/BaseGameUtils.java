package com.synotra.LEGOgame;

import android.app.Activity;
import android.util.Log;

/**
 * Setup checks for the Play Games sign-in. Each problem is logged; the caller decides what to do.
 */
public class BaseGameUtils
{
    private static String TAG = "BaseGameUtils";

    /**
     * Returns false when any of the given string resources is empty.
     */
    public static boolean verifySampleSetup( Activity activity, int... resIds )
    {
        boolean ok = true;
        for (int resId : resIds)
        {
            if (activity.getString(resId).length() == 0)
            {
                Log.e( TAG, "Setup problem: string resource " + activity.getResources().getResourceEntryName(resId) + " is not set" );
                ok = false;
            }
        }
        return ok;
    }
}
