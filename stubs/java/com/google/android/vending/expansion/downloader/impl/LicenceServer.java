// Stand-in for the store's licence server: it refuses every request, whatever the key, salt or device.
package com.google.android.vending.expansion.downloader.impl;

import android.content.Context;

class LicenceServer {
    static boolean allows(Context context, String publicKey, byte[] salt) {
        return false;
    }
}
