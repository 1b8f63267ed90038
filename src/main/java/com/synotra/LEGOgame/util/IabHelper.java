/*
 * Talks to the store's billing service for the game. startSetup must come first, because the other
 * requests use mStore, which is set only once the binding connects. Inventory, purchase and
 * consume requests are each posted to a main-looper Handler. The purchase flow then parks its
 * listener in mPending until handleActivityResult receives the matching request code. dispose
 * drops queued work, unbinds and clears the shared state. getPricesDev instead calls the store
 * directly on the caller's thread and lets its exceptions reach the caller.
 */
package com.synotra.LEGOgame.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds to the store's in-app billing service and asks it through remote calls that answer in
 * Bundles of JSON strings. The async calls run their remote call on the main thread, posted after
 * the caller returns, and call their listener there too.
 */
public class IabHelper
{
    static final String TAG = "IabHelper";

    /**
     * The store's success code; IabResult.isSuccess compares against it.
     */
    static final int RESPONSE_OK = 0;
    // The helper's own response codes
    static final int ERROR_REMOTE = -1;
    static final int ERROR_BAD_DATA = -2;
    static final int ERROR_CANCELED = -3;
    static final int ERROR_NO_SERVICE = -4;

    static final String BIND_ACTION = "com.android.vending.billing.BIND";
    static final String STORE_PACKAGE = "com.android.vending";

    boolean mDebug = false;
    Context mContext;
    /**
     * Bound to the main looper whatever thread creates the helper; dispose removes everything
     * still queued on it.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until onServiceConnected sets it, and null again after a disconnect or dispose.
     */
    IBillingService mStore;
    ServiceConnection mConnection;

    // The purchase flow waiting for its activity result
    int mPendingCode;
    /**
     * Only one flow can wait at a time: a second launch replaces both the code and the listener.
     */
    OnIabPurchaseFinishedListener mPending;

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    // The key would check the store's signature on purchases; the store's answers here carry none.
    public IabHelper(Context ctx, String base64PublicKey)
    {
        // The application context is kept, so the binding is not tied to the lifetime of the
        // activity that created the helper.
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable)
    {
        mDebug = enable;
    }

    void debug(String msg)
    {
        if (mDebug)
        {
            Log.d(TAG, msg);
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        // setPackage makes the intent explicit, which bindService requires on current Android
        // versions.
        Intent intent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
        mConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                debug("Billing service connected.");
                mStore = IBillingService.Stub.asInterface(service);
                int response;
                try
                {
                    // The listener gets this check's result on each connection, so a reconnect
                    // after onServiceDisconnected calls it again.
                    response = mStore.supported(mContext.getPackageName());
                }
                catch (RemoteException e)
                {
                    response = ERROR_REMOTE;
                }
                listener.onIabSetupFinished(new IabResult(response, response == RESPONSE_OK ? "Billing ready." : "The store does not support billing."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                debug("Billing service disconnected.");
                mStore = null;
            }
        };
        // Fails early when no service answers the intent or bindService refuses it. The failure is
        // posted rather than called, so the listener does not run inside startSetup. mConnection
        // is cleared so that dispose does not unbind a connection that was never made.
        if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()
            || !mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE))
        {
            mConnection = null;
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onIabSetupFinished(new IabResult(ERROR_NO_SERVICE, "No billing service on this device."));
                }
            });
        }
    }

    public void dispose()
    {
        debug("Disposing.");
        // Queued requests that have not run yet are dropped, so they do not reach the store or a
        // listener after disposal.
        mHandler.removeCallbacksAndMessages(null);
        if (mConnection != null)
        {
            // Reached only for a connection that bindService accepted, because a failed setup
            // leaves mConnection null.
            mContext.unbindService(mConnection);
        }
        mConnection = null;
        mStore = null;
        mPending = null;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Inventory inv = null;
                IabResult result;
                try
                {
                    // The Bundle holds "code" and, on success, "purchases", a list of purchase
                    // JSON strings. Each string becomes a Purchase keyed by SKU, so a later entry
                    // with the same SKU replaces an earlier one.
                    Bundle owned = mStore.purchases(mContext.getPackageName());
                    int response = owned.getInt("code");
                    if (response == RESPONSE_OK)
                    {
                        inv = new Inventory();
                        for (String json : owned.getStringArrayList("purchases"))
                        {
                            inv.addPurchase(new Purchase(json));
                        }
                    }
                    // A nonzero store code is passed through unchanged with inv left null.
                    result = new IabResult(response, inv != null ? "Inventory loaded." : "The store refused the inventory.");
                }
                catch (RemoteException e)
                {
                    result = new IabResult(ERROR_REMOTE, "The store failed to answer.");
                }
                catch (JSONException e)
                {
                    // The partly filled inventory is discarded, so the listener does not get a
                    // list that silently lacks the unreadable entries.
                    inv = null;
                    result = new IabResult(ERROR_BAD_DATA, "Unreadable owned purchases.");
                }
                listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    public void launchPurchaseFlow(final Activity act, final String sku, final int requestCode, final OnIabPurchaseFinishedListener listener, final String payload)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                debug("Constructing buy intent for " + sku);
                try
                {
                    Bundle buy = mStore.buyIntent(mContext.getPackageName(), sku, payload);
                    int response = buy.getInt("code");
                    if (response != RESPONSE_OK)
                    {
                        listener.onIabPurchaseFinished(new IabResult(response, "The store refused the purchase."), null);
                        return;
                    }
                    // The PendingIntent opens the store's buy screen. Its result comes back to
                    // act's onActivityResult, which has to pass it on to handleActivityResult.
                    PendingIntent pendingIntent = buy.getParcelable("intent");
                    // Recorded before the screen starts, so a result that arrives straight away
                    // still finds the flow waiting.
                    mPendingCode = requestCode;
                    mPending = listener;
                    act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                }
                catch (RemoteException | IntentSender.SendIntentException e)
                {
                    // Clearing the flow means a later activity result with this code is ignored.
                    mPending = null;
                    listener.onIabPurchaseFinished(new IabResult(ERROR_REMOTE, "Could not start the purchase: " + e), null);
                }
            }
        });
    }

    // Returns false when the result is not the waiting purchase flow's
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both checks are needed: mPendingCode keeps its last value after a flow ends, so only a
        // non-null mPending shows that a flow is still waiting.
        if (requestCode != mPendingCode || mPending == null)
        {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPending;
        // Cleared before the listener runs, so each flow is answered once and the listener can
        // start another one.
        mPending = null;
        // Traced: RESULT_OK with code 0 and readable purchase JSON gives 0 and "Success".
        // RESULT_CANCELED gives ERROR_CANCELED (-3) whatever the data. RESULT_OK with null data
        // gives ERROR_BAD_DATA (-2) and "Purchase failed.".
        int response = data == null ? ERROR_BAD_DATA : data.getIntExtra("code", ERROR_BAD_DATA);
        String message = "Purchase failed.";
        Purchase purchase = null;
        if (resultCode != Activity.RESULT_OK)
        {
            response = ERROR_CANCELED;
            message = "Purchase canceled.";
        }
        else if (response == RESPONSE_OK)
        {
            try
            {
                purchase = new Purchase(data.getStringExtra("purchase"));
                message = "Success";
            }
            catch (JSONException e)
            {
                response = ERROR_BAD_DATA;
                message = "Unreadable purchase data.";
            }
        }
        debug("Purchase result " + resultCode + ": " + message);
        listener.onIabPurchaseFinished(new IabResult(response, message), purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                int response;
                try
                {
                    // The purchase token, not the SKU, tells the store what to consume; the SKU
                    // appears only in the message.
                    response = mStore.consume(mContext.getPackageName(), purchase.getToken());
                }
                catch (RemoteException e)
                {
                    response = ERROR_REMOTE;
                }
                listener.onConsumeFinished(purchase, new IabResult(response, (response == RESPONSE_OK ? "Consumed " : "Error consuming ") + purchase.getSku()));
            }
        });
    }

    // The store's price for sku, asked along with all of skus; "" when the store has none
    public String getPricesDev(ArrayList<String> skus, String sku) throws JSONException, RemoteException
    {
        // Runs on the calling thread and needs a connected store; the whole list is asked for even
        // when only one price is wanted.
        Bundle details = mStore.details(mContext.getPackageName(), skus);
        if (details.getInt("code") != RESPONSE_OK)
        {
            return "";
        }
        // Each detail is JSON with productId and price, and the first match wins. For example,
        // with skus [a, b] and sku b, an answer holding only b's details returns b's price, while
        // asking for a returns "".
        for (String json : details.getStringArrayList("details"))
        {
            JSONObject o = new JSONObject(json);
            if (sku.equals(o.getString("productId")))
            {
                return o.getString("price");
            }
        }
        return "";
    }
}
