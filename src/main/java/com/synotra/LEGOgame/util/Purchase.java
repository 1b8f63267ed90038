/*
 * Parses one purchase JSON string once, when the object is built. It keeps the raw text for
 * toString and the SKU, token and payload for callers; Inventory keys purchases by SKU and
 * IabHelper consumes them by token.
 */
package com.synotra.LEGOgame.util;

import org.json.JSONException;
import org.json.JSONObject;

// One owned item, read from the store's purchase JSON
public class Purchase
{
    String mJson;
    String mSku;
    String mToken;
    String mPayload;

    Purchase(String json) throws JSONException
    {
        mJson = json;
        JSONObject o = new JSONObject(json);
        mSku = o.getString("productId");
        mToken = o.getString("purchaseToken");
        // optString gives an empty string when developerPayload is absent, whereas a missing
        // productId or purchaseToken throws JSONException.
        mPayload = o.optString("developerPayload");
    }

    public String getSku()
    {
        return mSku;
    }

    String getToken()
    {
        return mToken;
    }

    public String getDeveloperPayload()
    {
        return mPayload;
    }

    @Override
    public String toString()
    {
        return "Purchase:" + mJson;
    }
}
