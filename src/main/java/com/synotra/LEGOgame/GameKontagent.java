/*
 * Sends a game event to the Kontagent analytics library as a custom event. It maps the caller's
 * arguments onto short keys and leaves out null or empty strings and non-positive values.
 */
package com.synotra.LEGOgame;

import android.util.Log;

import com.kontagent.Kontagent;

import java.util.HashMap;
import java.util.Map;

// Kontagent analytics, called from JNI
public class GameKontagent 
{
  private static String TAG ="Kontagent";
  
  public GameKontagent()
  {
    Log.d(TAG,"Created");
  }

  public static void Kontagent_SendEvent(String eventname, String evt_id, String data, String group, int value,int studcount)
  {
    Map<String,String> eventParams = new HashMap<String,String>();

    if(evt_id !=null && !evt_id.isEmpty())
      eventParams.put("st1", evt_id);

    if(data !=null && !data.isEmpty())
      eventParams.put("st2", data);

    if(group !=null && !group.isEmpty())
      eventParams.put("st3", group);

    if(value >0)
      eventParams.put("v", Integer.toString(value));
    
    
    // This key is always sent, even when the count is zero; a studcount of 250 becomes {"sc":
    // "250"}, with the number quoted as a string.
    eventParams.put("data", String.format("{\"sc\": \"%d\"}", studcount));
    

    Kontagent.customEvent(eventname, eventParams);
  
  }
}
