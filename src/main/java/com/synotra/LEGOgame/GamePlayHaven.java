/*
 * Opens PlayHaven full-screen content placements when native code asks for them. The activity and
 * the application context come in through the two setters, and init() marks the module ready. Each
 * JNI entry point calls isValid() before it acts, so a call made before setup, while disabled or
 * while offline does nothing.
 */
package com.synotra.LEGOgame;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.playhaven.android.view.FullScreen;
import com.wb.goog.llotr.GameActivity;

// PlayHaven placements, called from JNI
public class GamePlayHaven 
{
  private static String TAG ="PlayHaven";
  
  private static GameActivity mActivity   = null; // java activity
  private static Context      mAppContext =null;
  // Initialised
  private static boolean    mInitialised  =false;  
  private static boolean    mDisabled     =false;  

  
  static boolean mforceDebug = false;
  
  public GamePlayHaven() 
  {
    Log.d(TAG,"Create, mActivity="+mActivity);
  }
  
  //java callbacks
  // Initial setup
  public static void init() 
  {
    Log.d(TAG,"init(), mActivity="+mActivity);
    mInitialised=true;
  }
  public static void exit() 
  {
   
  }
  
  /**
   * Returns true only when five checks pass: the module is not disabled, init() has run, the
   * activity and context are both set, and the activity reports a network connection.
   */
  public static boolean isValid()
  {
    if(mDisabled) return false;
    
    if(mInitialised == false) return false;
    if(mActivity ==null) return false;
    if(mAppContext ==null) return false;
    if(mActivity.hasNetworkConnection() ==false) return false;
    
    return true;
  }
  
  public static void setActivity(GameActivity _activity) 
  {
    mActivity = _activity;
    Log.d(TAG,"setActivity() = " +mActivity);
  }
  public static void setAppContext(Context ctx) 
  {
    mAppContext = ctx;
    Log.d(TAG,"setAppContext() = " +mAppContext );
  }        
   
  //callbacks from JNI to Java  
  public static void PlayHaven_ShowPlacement(final String event)
  {
    Log.d(TAG,"ShowPlacement "+event);    
    if(!isValid()) return;
    
    // The intent is built from the application context and the placement name, but it is started
    // from the activity.
    Intent contentIntent = FullScreen.createIntent(mAppContext, event);
     
    mActivity.startActivity(contentIntent);

  }  
  public static void PlayHaven_IAPPurchased(final String item)
  {
    Log.d(TAG,"IAPPurchased "+item);    
    if(!isValid()) return;
    
  }
  
};
