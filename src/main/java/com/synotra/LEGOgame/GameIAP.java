package com.synotra.LEGOgame;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.RemoteException;
import android.util.Log;

import com.synotra.LEGOgame.util.IabHelper;
import com.synotra.LEGOgame.util.IabResult;
import com.synotra.LEGOgame.util.Inventory;
import com.synotra.LEGOgame.util.Purchase;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;

import org.json.JSONException;

// InAppPurchase class, Get callback from JNI and make callbacks to the Java SDK
public class GameIAP 
{
  private static String TAG ="GameIAP";
  
  static final int NUM_IAP_ITEMS = 12;
    
  // Debug tag, for logging
  static final String TAG2 = "IAP";

  // Does the user have the premium upgrade?
  static boolean mIsPremium = false;

  // Does the user have an active subscription to the infinite gas plan?
  static boolean mSubscribedToInfiniteGas = false;

  // (arbitrary) request code for the purchase flow
  static final int RC_REQUEST = 10001;

  // The helper object
  static IabHelper mHelper;

// Character packs
static final String SKU_LEGO_PACK1 = "com.wb.legomarvel.characterpack1";
static final String SKU_LEGO_PACK2 = "com.wb.legomarvel.characterpack2";
static final String SKU_LEGO_PACK3 = "com.wb.legomarvel.characterpack3";
static final String SKU_LEGO_PACK4 = "com.wb.legomarvel.characterpack4";
static final String SKU_LEGO_PACK5 = "com.wb.legomarvel.characterpack5";
static final String SKU_LEGO_PACK6 = "com.wb.legomarvel.characterpack6";
   
// Red brick packs
static final String SKU_LEGO_PACK7 = "com.wb.legomarvel.redbrickpack1";
static final String SKU_LEGO_PACK8 = "com.wb.legomarvel.redbrickpack2";
static final String SKU_LEGO_PACK9 = "com.wb.legomarvel.redbrickpack3";
static final String SKU_LEGO_PACK10 = "com.wb.legomarvel.redbrickpack4";
static final String SKU_LEGO_PACK11 = "com.wb.legomarvel.redbrickpack5";
   
// Unlock Content
static final String SKU_LEGO_PACK12 = "com.wb.legomarvel.unlockallcontent";

  // Map skus to content pack indices
  static private String[] s_allSkus = new String[] {
    SKU_LEGO_PACK1, 
    SKU_LEGO_PACK2, 
    SKU_LEGO_PACK3, 
    SKU_LEGO_PACK4, 
    SKU_LEGO_PACK5, 
    SKU_LEGO_PACK6, 
    SKU_LEGO_PACK7, 
    SKU_LEGO_PACK8, 
    SKU_LEGO_PACK9, 
    SKU_LEGO_PACK10,
    SKU_LEGO_PACK11,
    SKU_LEGO_PACK12    
  };
  
  // Inventory from the last query
  static Inventory mInventory = null;
  static boolean mConnected = false;
  static boolean mforceDebug = true;
  
  static boolean mReturnedFromPurchaseFlow = false;
  static int mLastSuccessfulPurchase = -1;
   
  private static Activity mActivity = null; // java activity
  
  public GameIAP() 
  {
    Log.d(TAG2,"Create object,mActivity="+mActivity);
  }
  
  //java callbacks
  // Initial setup
  public static void init() 
  {
    mConnected = false;
    mLastSuccessfulPurchase =-1;
    Log.d(TAG2,"Setup,mActivity="+mActivity);
    
    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    

    Log.d(TAG, "***********************************************************");
    Log.d(TAG, "*                                                         *");
    Log.d(TAG, "* TTF Test Marvel IAP                                     *");
    Log.d(TAG, "*                                                         *");
    Log.d(TAG, "***********************************************************");
    
    Log.d(TAG2, "Creating IAB helper");
    mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
    Log.d(TAG2, "IAB helper created");

    mHelper.enableDebugLogging(true);

    Log.d(TAG2, "Start asynchronous setup");
    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
    {
      @Override
      public void onIabSetupFinished(IabResult result)
      {
        Log.d(TAG2, "Setup finished.");
        if (!result.isSuccess())
        {
          // Oh noes, there was a problem.
          complain("Problem setting up in-app billing: " + result);
          return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (mHelper == null)
        {
          return;
        }

        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        Log.d(TAG2, "Setup successful. Querying inventory.");
        
        mInventory    = null;
        mHelper.queryInventoryAsync(mGotInventoryListener);
        
      }
    });
  }
  
  // Exit
  public static void exit() 
  {
    if (mHelper != null) 
    {
      mHelper.dispose();
      mHelper = null;
    }
    mLastSuccessfulPurchase =-1;
    mInventory = null;
    mConnected = false;
  }
    
  // Verifies the developer payload of a purchase.
  static boolean verifyDeveloperPayload(Purchase p) 
  {
    String payload = p.getDeveloperPayload();

    /*
     * TODO: verify that the developer payload of the purchase is correct. It will be
     * the same one that you sent when initiating the purchase. WARNING: Locally
     * generating a random string when starting a purchase and verifying it here might
     * seem like a good approach, but this will fail in the case where the user
     * purchases an subscription on one device and then uses your app on a different
     * device, because on the other device you will not have access to the random string
     * you originally generated. So a good developer payload has these characteristics:
     * 1. If two different users purchase an item, the payload is different between
     * them, so that one user's purchase can't be replayed to another user. 2. The
     * payload must be such that you can verify it even when the app wasn't the one who
     * initiated the purchase flow (so that items purchased by the user on one device
     * work on other devices owned by the user). Using your own server to store and
     * verify developer payloads across app installations is recommended.
     */

    return true;
  }

  // Callback for when a purchase is finished
  static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
  {
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
    {
      Log.d(TAG2, "Purchase finished: " + result + ", purchase: " + purchase);

      
      // Have we been disposed of in the meantime? If so, quit.
      if (mHelper == null)
      {
        return;
      }

      if (result.isFailure())
      {
        complain("Error purchasing: " + result);
        setWaitScreen(false);
        return;
      }
      
      if (!verifyDeveloperPayload(purchase))
      {
        complain("Error purchasing. Authenticity verification failed.");
        setWaitScreen(false);
        return;
      }

      Log.d(TAG, "Purchase successful.");
      

      
      for(int itemindex =0;itemindex<NUM_IAP_ITEMS;itemindex++)
      {
        String sku          =s_allSkus[itemindex];
        if (purchase.getSku().equals(sku)) 
        {
          // remember which item was bought; native code picks it up later
          mLastSuccessfulPurchase=itemindex;
          Log.d(TAG, "PURCHASE SUCCESS index=mLastSuccessfulPurchasesku="+sku);
        } 
      }
      
      updateUi();
      setWaitScreen(false);    
    }
  };
  
  // Do not call directly..
  static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
  {
    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) 
    {
      Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

      // if we were disposed of in the meantime, quit.
      if (mHelper == null)
      {
        return;
      }
      
      if (result.isSuccess()) 
      {
        // successfully consumed
        Log.d(TAG, "Consumption successful. Provisioning.");
        Log.d(TAG, "consumption OK.");
      }
      else
      {
        Log.d(TAG, "consumption Failed:." + result);
      }
      
      
      updateUi();
      setWaitScreen(false);
      
      mLastSuccessfulPurchase     =-1;
      Log.d(TAG, "End consumption flow.");
      
      
    }
  };

  // Callback for when the inventory query is finished
  static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
  {
      @Override
      public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
      {
        Log.d(TAG2, "Query inventory finished:" + "inventory=" + inventory + ",helper=" + mHelper);
        
        mInventory    = inventory;
        mConnected    = true;
        
        // Have we been disposed of in the meantime? If so, quit.
        if (mHelper == null)
        {
          return;
        }
  
        // Is it a failure?
        if (result.isFailure())
        {
          complain("Failed to query inventory: " + result);
          return;
        }
        else
        {
          // Success
          Log.d(TAG2, "Query inventory was successful.");
          
          updateUi();
          setWaitScreen(false);
        }
        Log.d(TAG, "Initial inventory query finished; enabling main UI.");
      }
  };
  
  public static void updateUi() 
  {
  }
  
  // Logs the "please wait" state; there is no wait screen to show.
  static void setWaitScreen(boolean set) 
  {
    Log.d(TAG2, "Set waitscreen:" + set);
  }
  
  static void complain(String message) 
  {
    Log.e(TAG2, "**** TrivialDrive Error: " + message);
    Log.e(TAG, "**** TrivialDrive Error: " + message);
    alert("Error: " + message);
  }
  
  static void alert(String message) 
  {
    Log.d(TAG2, "ALERT: " + message);
  }
  
  private static native void nativeInit(EGLConfig config, Activity act); 
  private static native void nativeDone();
  private static native void nativeResume();
  private static native void nativePause();
  private static native void nativeWindowFocusChanged(boolean hasFocus);
  private static native void nativeUpdateMovieInfo(boolean bLetterboxed, int nOrientationNeeded);
  private static native void nativeResize(int w, int h);
  private static native void nativeRender();
  private static native void nativeInitializeAssetManager(AssetManager assetManager);

  //callbacks from JNI to Java  
  public static void FromNative_Init()
  {
    Log.d("GameIAP","FromNative_Init");
    GameIAP.init();    
  }
  public static void FromNative_Exit()
  {
    Log.d("GameIAP","FromNative_Exit");
    GameIAP.exit();    
  }  
  public static void FromNative_Purchase(int _item)
  {
    if(_item>=NUM_IAP_ITEMS)
    {
      Log.d("GameIAP","FromNative_Purchase _item out of range: "+_item);
      return;
    }
    mReturnedFromPurchaseFlow = false;
    String sku        =s_allSkus[_item];
    Log.d("GameIAP","FromNative_Purchase :index "+_item+",SKU="+sku+"mInventory="+GameIAP.mInventory);
    if (mConnected == false) 
    {
      Log.d("GameIAP","FromNative_Purchase not connected, do nothing ");
      return;
    }
    mLastSuccessfulPurchase     =-1;
    setWaitScreen(true);
    String payload = "";
    Log.d("GameIAP","Launching purchase flow for SKU:" + sku);
    mHelper.launchPurchaseFlow(mActivity, sku, RC_REQUEST, mPurchaseFinishedListener, payload);
  }  
  public static boolean FromNative_IsConnected()
  {
    boolean validConnection = false;
    
    if(mHelper !=null && mConnected == true && mInventory!=null)
    {
      validConnection = true;
    }
    return validConnection;
  }  
  public static boolean FromNative_IsItemPurchased(int _item)
  {
    if(_item>=NUM_IAP_ITEMS)
    {
      Log.d("GameIAP","FromNative_item out of range: "+_item);
      return false;
    }
    
    boolean purchased = false;

    String sku        =s_allSkus[_item];
    Log.d("GameIAP","FromNative_isItemPurchased :index "+_item+",SKU="+sku);
    
    if(mInventory ==null)
    {
      Log.d("GameIAP","FromNative_isItemPurchased null inventory");
      return false;
    }

    // Is this item in the inventory?
    Purchase premiumPurchase = mInventory.getPurchase(sku);
    if(premiumPurchase !=null && verifyDeveloperPayload(premiumPurchase))
    {
      Log.d("GameIAP","SKU purchased = "+sku);
      purchased = true;
    }
    else
    {
      Log.d("GameIAP","SKU NOT purchased = "+sku);
      purchased = false;
    }

    return purchased;
  }
  public static String FromNative_GetPrice(int _item)
  {
    if(_item>=NUM_IAP_ITEMS)
    {
      Log.d("GameIAP","FromNativeGetPrice_item out of range: "+_item);
      return "";
    }
    
    String price        ="";

    String sku        =s_allSkus[_item];
    Log.d("GameIAP","FromNativeGetPrice_isItemPurchased :index "+_item+",SKU="+sku);
    
    if(mInventory ==null)
    {
      Log.d("GameIAP","FromNativeGetPrice_isItemPurchased null inventory");
      return "";
    }
    
    // Create Array, all items in Store
    ArrayList<String> skuList = new ArrayList<String> ();
    for(int item =0;item<NUM_IAP_ITEMS;item++)
    {
      String allsku   =s_allSkus[item];
      skuList.add(allsku);
    }

    try {
      price = mHelper.getPricesDev(skuList,sku);
    }
    catch(JSONException e)
    {
      Log.d("GameIAP","FromNativeGetPrice_isItemPurchased JSONException");
      price ="";
    }
    catch(RemoteException e)
    {
      Log.d("GameIAP","FromNativeGetPrice_isItemPurchased RemoteException");
      price ="";
    }
    
    
 
    return price;
  }  

  
  public static void FromNative_Consume()
  {
    Log.d("GameIAP","FromNative_Consume");
    
    if (mConnected == false) 
    {
      Log.d("GameIAP","FromNative_Consume not connected, do nothing ");
      return;
    }    
    if(mInventory ==null)
    {
      Log.d("GameIAP","FromNative_Consume no Inventory , do nothing ");
      return;
    }
    
    setWaitScreen(true);

    final int ITEM = 2;
    
    String sku      =s_allSkus[ITEM];
    Purchase gotPurchase = mInventory.getPurchase(sku);
    if (gotPurchase != null && verifyDeveloperPayload(gotPurchase)) 
    {
      // let the helper know we're consuming
      Log.d(TAG, "We have the ITEM. Consuming it.");
      mHelper.consumeAsync(mInventory.getPurchase(sku), mConsumeFinishedListener);
    }    

  }
  
  // We've Returned from purchase flow
  public static boolean FromNative_NeedToCheckPurchase()
  {
    boolean needToCheck =false;
    if(mReturnedFromPurchaseFlow==true)
    {
      Log.d("GameIAP","mReturnedFromPurchaseFlow TRUE");
      mReturnedFromPurchaseFlow =false;
      needToCheck=true;
    }
    return needToCheck;
  }
  
  // The purchase activity has returned to us
  public static boolean onActivityResult(int requestCode, int resultCode, Intent data) 
  {
    boolean bReturn=true;
    Log.d(TAG, "onActivityResult ");
    if (mHelper == null) 
    {
      bReturn = true;
    }
    else
    {
      // Pass on the activity result to the helper for handling
      if (!mHelper.handleActivityResult(requestCode, resultCode, data))
      {
        // not handled by the helper
        bReturn = false;
        Log.d(TAG, "onActivityResult NOT handled by IABUtil.");
      }
      else
      {
        bReturn = true;
        mReturnedFromPurchaseFlow= true;
        Log.d(TAG, "onActivityResult handled by IABUtil.");
      }
    }
    return bReturn;
  }

  public static void setActivity(Activity _activity) 
  {
    mActivity = _activity;
    Log.d("GameIAP","setActivity = " +mActivity);
  }
  
}
