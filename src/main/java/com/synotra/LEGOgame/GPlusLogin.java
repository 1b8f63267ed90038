/*
 * Wraps a single Google Play Games sign-in client, with Plus and Games access, behind static
 * methods the rest of the game calls. The constructor builds the client, stores it in a static
 * field and registers this instance for connection callbacks, so it must run before any static
 * method. setActivity and setPopUpView supply the Activity and View those methods later use.
 * onStart connects, onStop disconnects, onUnlock and onShow act only while connected, and
 * onActivityResult forces a disconnect for one result code. When a failed connection has a
 * resolution, the resolution UI is launched on the stored Activity.
 */
package com.synotra.LEGOgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.wb.goog.llotr.R;

public class GPlusLogin implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
        // Client used to interact with Google APIs.
    static GoogleApiClient       mGoogleApiClient;
    /**
     * Overwritten on every failure, whether or not the failure has a resolution.
     */
    private static  ConnectionResult    mConnectionResult;                          // Stores the last connection result.
    /**
     * Stays null until setActivity is called. onStart, onShow and onConnectionFailed all pass it
     * on, so it must be set before any of them runs.
     */
    private static Activity             mActivity  = null;
    private static Context              mContext ;                                  
    private static String                       TAG = "GameGPS";

    /**
     * Passed to Games.setViewForPopups before each unlock, and null until setPopUpView is called.
     */
    private static View                         mPopupView   = null;               // View used for Games pop-ups.
    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;                       // Request code to use when launching the resolution activity
    /**
     * Request code for the achievements screen. onActivityResult checks it together with the
     * result code to decide whether to force a disconnect.
     */
    public static final int RC_UNUSED =9002;    

    /**
     * Each construction replaces the static client, so a client built by an earlier instance can
     * no longer be reached through these methods.
     */
    public GPlusLogin( Context context )
    {
           Log.d(TAG, "GplusLogin = "+context); 
   
            // Create the Google API Client with access to Plus and Games
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .addApi(Games.API)
                    .addScope(Games.SCOPE_GAMES)
                    .build();

        Log.d(TAG, "GplusLogin = DONE!"+context);   
    }


    public static void setActivity( Activity activity ) {
        mActivity = activity;
        Log.d( TAG, "setActivity = " + mActivity );
    }
     /**
     * Sets the view used to show Games pop-ups.
     * @param popupView
     */
    public static void setPopUpView( View popupView ) {
        mPopupView = popupView;
        Log.d( TAG, " popupView = " + mPopupView );
    }    

    /**
     * The setup check only logs a warning, and the connection is attempted either way. The outcome
     * arrives later through onConnected or onConnectionFailed.
     */
    public static void onStart () {
        Log.d( TAG,"onStart()" );

        // Check for valid setup.
        if (!BaseGameUtils.verifySampleSetup(mActivity, R.string.app_name, R.string.victory))
        {
            Log.w(TAG, "*** Warning: setup problems detected. Sign in may not work!");
        }

        // Start the login to Google Play
        Log.d( TAG, "Sign-in button clicked" );
        mGoogleApiClient.connect();
    }


    /**
     * Unlock the supplied achievement. For this to work, we must be connected to Google Play.
     * @param achievementInd
     */
    public static void onUnlock ( int achievementInd ) {

        String achievementIDString = null;
    
        // A position in this array is the index callers pass. Index 0 maps to the first ID, and
        // with 28 entries, 27 is the last valid index.
        String[] allAchievementStringIDs = {
        "CgkIgbqtlIodEAIQAA",
        "CgkIgbqtlIodEAIQAQ",
        "CgkIgbqtlIodEAIQAg",
        "CgkI6Nq3-eYYEAIQAA",
        "CgkI6Nq3-eYYEAIQAQ",
        "CgkI6Nq3-eYYEAIQAg",
        "CgkIgbqtlIodEAIQBw",
        "CgkIgbqtlIodEAIQCA",
        "CgkI6Nq3-eYYEAIQAw",
        "CgkI6Nq3-eYYEAIQBA",
        "CgkI6Nq3-eYYEAIQBQ",
        "CgkI6Nq3-eYYEAIQBg",
        "CgkI6Nq3-eYYEAIQBw",
        "CgkIgbqtlIodEAIQDg",
        "CgkI6Nq3-eYYEAIQCA",
        "CgkI6Nq3-eYYEAIQCQ",
        "CgkI6Nq3-eYYEAIQCg",
        "CgkI6Nq3-eYYEAIQCw",
        "CgkI6Nq3-eYYEAIQDA",
        "CgkI6Nq3-eYYEAIQDQ",
        "CgkI6Nq3-eYYEAIQDg",
        "CgkI6Nq3-eYYEAIQDw",
        "CgkIgbqtlIodEAIQFw",
        "CgkIgbqtlIodEAIQGA",
        "CgkI6Nq3-eYYEAIQEA",
        "CgkI6Nq3-eYYEAIQEQ",
        "CgkI6Nq3-eYYEAIQEg",
        "CgkI6Nq3-eYYEAIQEw" };
  
        // Only indices past the end of the array are rejected, so callers must pass a
        // non-negative index.
        int trophyCount = allAchievementStringIDs.length;
        // With 28 IDs, an index of 28 or more is logged as an error and nothing is unlocked.
        if (achievementInd >= trophyCount )
        {
            Log.e( TAG,"Achievement out of range"+achievementInd );
        }
        else
        {
            achievementIDString = allAchievementStringIDs[achievementInd];
            
            Log.d( TAG, "unlockAchievement"+" index="+achievementInd+",ID="+achievementIDString );
            // When not connected, the unlock is dropped with only a warning logged and is not kept
            // for later.
            if (mGoogleApiClient.isConnected()) 
            {
                try
                {
                  Log.d( TAG,"onUnlock()...setting View for pop-up.." );
                  // The popup view is set again before each unlock. An exception from either call
                  // is logged and swallowed rather than passed to the caller.
                  Games.setViewForPopups(mGoogleApiClient, mPopupView);               
                  Log.d( TAG,"onUnlock()...unlocking achievement.."+achievementIDString );
                  Games.Achievements.unlock(mGoogleApiClient, achievementIDString);
                } 
                catch (Exception e)
                {
                    Log.d( TAG, "onUnlock() setViewForPopups() exception has occured :- " + e.getMessage() );
                }
             }
            else 
            { 
                Log.w( TAG, "Cant unlock achievement:"+achievementInd+",not connected");
            }
        }  
    }

 
    public static void onShow () {
        Log.d( TAG, "onShow" );
        
        // Nothing happens when not connected, not even a log line past the first.
        if (mGoogleApiClient.isConnected()) {
            Log.d( TAG,"onShow()..." );
            try
            {                        
                mGoogleApiClient.connect();                
                // Using RC_UNUSED lets onActivityResult recognise the result coming back from this
                // screen.
                mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient),RC_UNUSED);
                
            } 
            catch (Exception ep)
            {
              Log.d( TAG, "onShow() exception has occured :- " + ep.getMessage() );  
            }
        }
        
    }


    /**
     * Disconnects only when connected, so repeated calls do nothing further.
     */
    public static void onStop () {
        Log.d( TAG,"onStop()" );

        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }


    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        Log.d( TAG, "onActivityResult " );
        boolean result = false;  
        // 10001: the Games client must reconnect
        if (resultCode == 10001 && requestCode == RC_UNUSED) 
        {
            // Inconsistent GPS state - force disconnect client
           Log.d( TAG, "Inconsistent GPS state - force disconnect client" );
            onStop();
            result = true;
        }
        // True tells the caller the result was handled here, and every other combination of codes
        // returns false.
        return result;
    }  
 
   // Google API call back methods


    @Override
    public void onConnected(Bundle connectionHint) {

        Log.d( TAG, "onConnected" );
 
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        Log.d( TAG, "onConnectionFailed:" + result );
        
        // Without a resolution, the failure is only logged and saved, and no retry follows.
        if (result.hasResolution()) {
            Log.d( TAG, "onConnectionFailed 1:" );            
            try {
                Log.d( TAG, "onConnectionFailed 2:" );                
                // Needs mActivity to be set. The resolution activity reports back under request
                // code 9000.
                result.startResolutionForResult(mActivity, REQUEST_CODE_RESOLVE_ERR);
            } catch (IntentSender.SendIntentException e) {
                Log.d( TAG, "onConnectionFailed 3:" + e);
                // There was an error with the resolution intent. Try again.
                mGoogleApiClient.connect();
            }
        }

        // Save the result.
        mConnectionResult = result;
    }

	@Override
	public void onConnectionSuspended(int cause) {
        Log.d( TAG, "onConnectionSuspended " );
		
	}



    public static void FromNative_OnStart    () 
    { 
        Log.d( TAG, "FromNative_ONStart" );
    };
    public static void FromNative_OnStop     () 
    { 
        Log.d( TAG, "FromNative_ONStop" );
    };
    public static void FromNative_OnUnlock   ( int achievementInd ) 
    {
        Log.d( TAG, "FromNative_OnUnlock" );
    };


    public static void FromNative_OnShow     () 
    { 
        Log.d( TAG, "FromNative_ONShow" );
    };


    public static boolean FromNative_IsGPlusConnected   () 
    { 
       Log.d( TAG, "Not FromNative_IsGPlusConnected" );
       
       boolean                          result          = false; 

       return result; 
    };

}
