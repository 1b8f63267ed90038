package com.synotra.LEGOgame.util;

import java.util.HashMap;
import java.util.Map;

// The items the user owns, by SKU, as the store listed them
public class Inventory
{
    Map<String, Purchase> mOwned = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku)
    {
        return mOwned.get(sku);
    }

    void addPurchase(Purchase purchase)
    {
        mOwned.put(purchase.getSku(), purchase);
    }

    @Override
    public String toString()
    {
        return "Inventory:" + mOwned.keySet();
    }
}
