/*
 * Receives push intents. For a C2DM RECEIVE action it copies the camera ID, message, trigger
 * events, camera name, timestamp and playback extras into public static fields and sets push_open.
 * It then opens check_db with those values in its extras. The static fields persist between calls,
 * so other classes can read the last push. A call with any other action still launches check_db
 * with whatever the fields last held.
 */
package com.prirenix.Securelink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class C2DMMessageReceiver extends BroadcastReceiver {

	static final String _TAG = "mCamView-C2DMMessageReceiver";

	/**
	 * Only ever set to true here, on a received message; nothing in this class clears it.
	 */
	public static boolean push_open = false;
	public static String push_camID;
	public static String camName;
	public static String msg;
	public static String timestamp;
	public static String show_msg;
	public static String triggerEvents;
	public static String playback;
	
	CameraData push_cd ;
	
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
        Log.w("C2DM", "Message Receiver called === " + action);

        if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
        	Log.w("C2DM", "Received message");
      
            push_camID = intent.getStringExtra("camID");
            Log.d("C2DM", "dmControl: camID = " + push_camID);

			msg = intent.getStringExtra("msg");
			Log.d("C2DM", "dmControl: msg = " + msg);
			
			triggerEvents = intent.getStringExtra("triggerEvents");
			Log.d("C2DM", "dmControl: triggerEvents = " + triggerEvents);
			
			camName = intent.getStringExtra("camName");
			Log.d("C2DM", "dmControl: camName = " + camName);
			

			timestamp = intent.getStringExtra("timestamp");
			Log.d("C2DM", "dmControl: timestamp = " + timestamp);
			
			playback = intent.getStringExtra("playback");
			Log.d("C2DM", "dmControl: playback = " + playback);
			
			push_open = true;
        
        }
        
        Intent i = new Intent(context, check_db.class);
        Bundle i_bundle = new Bundle();
        // Each value is stored as a Serializable String; an extra missing from the push is stored
        // as null.
        i_bundle.putSerializable("msg", msg);
        i_bundle.putSerializable("push_camID", push_camID);
        i_bundle.putSerializable("trigger_string", triggerEvents);
        i_bundle.putSerializable("camName", camName);
        i_bundle.putSerializable("get_playback_time", playback);
        i_bundle.putSerializable("timestamp", timestamp);
        i.putExtras(i_bundle);
        // The Context given to a BroadcastReceiver is not an Activity, so Android requires
        // FLAG_ACTIVITY_NEW_TASK for startActivity to succeed here.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                Intent.FLAG_ACTIVITY_NO_ANIMATION|
                Intent.FLAG_FROM_BACKGROUND);
     
        context.startActivity(i);
	}
	
}
