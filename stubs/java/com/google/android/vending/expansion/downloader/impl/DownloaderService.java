// Stand-in for Play's expansion downloader service. It needs the store's licence answer (the file
// addresses) before any transfer; the licence server stand-in refuses, so nothing is fetched.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * The licence is checked on create and on each continue request, and each refusal sets state 11,
 * STATE_FAILED_UNLICENSED; a client sees states only after it registers, when the last state is
 * sent again.
 */
public abstract class DownloaderService extends Service {
    private int mState;
    private int mFlags;
    private Messenger mClient;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_PAUSE:
                    setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                    break;
                case DownloaderServiceMarshaller.MSG_CONTINUE:
                    checkLicence();
                    break;
                case DownloaderServiceMarshaller.MSG_SET_FLAGS:
                    mFlags = msg.arg1;
                    break;
                case DownloaderServiceMarshaller.MSG_CLIENT_UPDATED:
                    mClient = msg.replyTo;
                    setState(mState);
                    break;
            }
        }
    });

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    // IDownloaderService.FLAGS_* set by the client.
    public int getDownloadFlags() {
        return mFlags;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        checkLicence();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    private void checkLicence() {
        if (!LicenceServer.allows(this, getPublicKey(), getSALT())) {
            setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        }
    }

    private void setState(int state) {
        mState = state;
        if (mClient != null) {
            try {
                mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_STATE_CHANGED, state, 0));
            } catch (RemoteException e) {
                Log.e("DownloaderService", "client gone", e);
            }
        }
    }
}
