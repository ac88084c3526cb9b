/*
 * Registers with C2DM under MCamView's sender ID and only logs what it receives: the registration
 * key and any "message" extra.
 */
package com.prirenix.Securelink;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;

public class C2DMReceiver extends C2DMBaseReceiver{
	
	public C2DMReceiver(){
		super(MCamView.sender_ID);
	}

	public void onRegistrered(Context context, String registration) {
		Log.i("GenericNotify", "registered and got key: " + registration);
	}

	@Override
	public void onError(Context context, String errorId) {
		
	}
		
	@Override
	protected void onMessage(Context context, Intent intent) {				
		Log.i("GenericNotifier", "onMessage called");
		// The extra is cast to String, so a value of another type throws ClassCastException; a
		// missing one is null and is not logged.
		String message= (String) intent.getExtras().get("message");
		if(message != null){
			Log.i("GenericNotifier",message);
		}
	}

}
