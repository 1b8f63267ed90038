/*
 * A thin static bridge to Flurry analytics that logs events by name, with or without one key-value
 * parameter. setActivity stores the Activity that init checks for, and the logging methods call
 * FlurryAgent without using it.
 */
package com.synotra.LEGOgame;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class GameFlurry {
	
	private static String TAG = "Flurry";
	
	private static Activity 		mActivity = null;
	 
	static boolean mforceDebug = false;
	
	public GameFlurry()
	{
		Log.d(TAG,"Create, mActivity="+mActivity);   	
	}
	
	public static void init()
	{
		Log.d(TAG,"init(), mActivity="+mActivity);   	
		if( mActivity == null )
		{
			Log.d(TAG,"init(), mActivity is null, can't init flurry");   
			return;
		}
	}
	
	public static void exit()
	{
	}
	
	public static void setActivity( Activity activity ) {
        mActivity = activity;
        Log.d( TAG, "setActivity()" + " = " + mActivity );         
    }
	
	public static void Flurry_LogEvent(String event)
	{
		Log.d(TAG,"LogEvent "+event);
		
		FlurryAgent.logEvent( event );
	}
      
	
	/**
	 * Builds a one-entry map with key as the parameter name and param1 as its value. For example,
	 * ("LevelStart", "3", "level") sends LevelStart with level=3.
	 */
	public static void Flurry_LogEventParam1(String event, String param1, String key)
	{
		Log.d(TAG,"LogEventParam1 "+event+" "+param1+" "+key);
		
        Map<String, String> events = new HashMap<String, String>();
        events.put(key, param1);

		FlurryAgent.logEvent( event, events );	
	}
}
