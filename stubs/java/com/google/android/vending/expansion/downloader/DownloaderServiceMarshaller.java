// Stand-in for Play's expansion downloader library: sends a client's requests to the service's Messenger.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Each request becomes one Message to the service, with flags carried in arg1 and the client's
 * Messenger in replyTo, and a failed send is only logged.
 */
public class DownloaderServiceMarshaller {
    public static final int MSG_PAUSE = 1;
    public static final int MSG_CONTINUE = 2;
    public static final int MSG_SET_FLAGS = 3;
    public static final int MSG_CLIENT_UPDATED = 4;

    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            private void send(int what, int arg, Messenger replyTo) {
                Message msg = Message.obtain(null, what, arg, 0);
                msg.replyTo = replyTo;
                try {
                    service.send(msg);
                } catch (RemoteException e) {
                    Log.e("DownloaderService", "request " + what + " not sent", e);
                }
            }

            public void requestPauseDownload() {
                send(MSG_PAUSE, 0, null);
            }

            public void requestContinueDownload() {
                send(MSG_CONTINUE, 0, null);
            }

            public void setDownloadFlags(int flags) {
                send(MSG_SET_FLAGS, flags, null);
            }

            public void onClientUpdated(Messenger clientMessenger) {
                send(MSG_CLIENT_UPDATED, 0, clientMessenger);
            }
        };
    }
}
