// Stand-in for the Kontagent analytics library: logs what it would send, sends nothing.
package com.kontagent;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * startSession prints the API key and mode to the log as given.
 */
public final class Kontagent {
    private static final String TAG = "Kontagent";

    public static void enableDebug() {
        Log.i(TAG, "enableDebug");
    }

    public static void startSession(String apiKey, Context context, String mode) {
        Log.i(TAG, "startSession " + apiKey + " " + mode);
    }

    public static void sendDeviceInformation(Map<String, String> info) {
        Log.i(TAG, "sendDeviceInformation " + info);
    }

    public static void stopSession() {
        Log.i(TAG, "stopSession");
    }

    public static void customEvent(String event, Map<String, String> params) {
        Log.i(TAG, "customEvent " + event + " " + params);
    }
}
