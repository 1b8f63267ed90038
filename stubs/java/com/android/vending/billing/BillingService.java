// Stand-in for the store's in-app billing service and its buy screen. It answers unpaid: the
// catalogue is empty, nothing is owned and no payment goes through until a test's own call (or a
// run's setup) sets an item in the catalogue, paid or owned.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class BillingService extends Service
{
    static final Map<String, String> catalogue = new HashMap<String, String>(); // sku -> details JSON
    static final Set<String> paid = new HashSet<String>();
    static final Map<String, String> owned = new LinkedHashMap<String, String>(); // token -> purchase JSON
    static int orders = 0;

    public static void clear()
    {
        catalogue.clear();
        paid.clear();
        owned.clear();
    }

    public static void setItem(String sku, String price, String title)
    {
        catalogue.put(sku, json("productId", sku, "price", price, "title", title));
    }

    // The user's payment for sku goes through on the buy screen
    public static void setPaid(String sku)
    {
        paid.add(sku);
    }

    public static void setOwned(String sku)
    {
        own(sku, "");
    }

    static String own(String sku, String payload)
    {
        String token = "token" + (++orders);
        String purchase = json("productId", sku, "purchaseToken", token, "developerPayload", payload);
        owned.put(token, purchase);
        return purchase;
    }

    static String json(String... pairs)
    {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2)
        {
            map.put(pairs[i], pairs[i + 1]);
        }
        return new JSONObject(map).toString();
    }

    static Bundle answer(int code)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        return bundle;
    }

    final IBillingService.Stub mBinder = new IBillingService.Stub()
    {
        @Override
        public int supported(String packageName)
        {
            return 0;
        }

        @Override
        public Bundle details(String packageName, ArrayList<String> skus)
        {
            ArrayList<String> details = new ArrayList<String>();
            for (String sku : skus)
            {
                if (catalogue.containsKey(sku))
                {
                    details.add(catalogue.get(sku));
                }
            }
            Bundle bundle = answer(0);
            bundle.putStringArrayList("details", details);
            return bundle;
        }

        @Override
        public Bundle buyIntent(String packageName, String sku, String payload)
        {
            if (!catalogue.containsKey(sku))
            {
                return answer(4); // item unavailable
            }
            Intent screen = new Intent(BillingService.this, BuyScreen.class).putExtra("sku", sku).putExtra("payload", payload);
            Bundle bundle = answer(0);
            bundle.putParcelable("intent", PendingIntent.getActivity(BillingService.this, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle purchases(String packageName)
        {
            Bundle bundle = answer(0);
            bundle.putStringArrayList("purchases", new ArrayList<String>(owned.values()));
            return bundle;
        }

        @Override
        public int consume(String packageName, String purchaseToken)
        {
            return owned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
        }
    };

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    // The store's buy screen: it sells only an item set paid, which is then owned; else the user backs out.
    public static class BuyScreen extends Activity
    {
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            String sku = getIntent().getStringExtra("sku");
            if (paid.contains(sku))
            {
                setResult(RESULT_OK, new Intent().putExtra("code", 0).putExtra("purchase", own(sku, getIntent().getStringExtra("payload"))));
            }
            else
            {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
