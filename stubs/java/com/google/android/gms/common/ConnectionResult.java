// Stand-in for Play services' ConnectionResult: a status code and an optional resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int mCode;
    private final PendingIntent mResolution;

    public ConnectionResult(int code, PendingIntent resolution) {
        mCode = code;
        mResolution = resolution;
    }

    public boolean hasResolution() {
        // Ignores the code, unlike Play services, whose hasResolution also needs a nonzero code.
        return mResolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0, 0, 0);
    }

    @Override
    public String toString() {
        return "ConnectionResult(code=" + mCode + ", resolution=" + mResolution + ")";
    }
}
