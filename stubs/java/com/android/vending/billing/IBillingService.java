// Stand-in for the store's in-app billing service interface. In-process only: asInterface hands back
// the service's own Stub, so there is no cross-process proxy.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IBillingService extends IInterface
{
    // Answers 0 when billing works for the app
    int supported(String packageName) throws RemoteException;

    // "code", "details": JSON strings (productId, price, title) of the catalogue's items among skus
    Bundle details(String packageName, ArrayList<String> skus) throws RemoteException;

    // "code", "intent": a PendingIntent to the store's buy screen
    Bundle buyIntent(String packageName, String sku, String payload) throws RemoteException;

    // "code", "purchases": JSON strings (productId, purchaseToken, developerPayload) of owned items
    Bundle purchases(String packageName) throws RemoteException;

    int consume(String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IBillingService
    {
        static final String DESCRIPTOR = "com.android.vending.billing.IBillingService";

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBillingService asInterface(IBinder binder)
        {
            return binder == null ? null : (IBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
