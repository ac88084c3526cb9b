// Stand-in for the push service's base receiver.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push service's base receiver: hands a push or a registration result to the
 * app's subclass.
 */
public abstract class C2DMBaseReceiver extends IntentService {
	protected final String senderId;

	public C2DMBaseReceiver(String senderId) {
		super(senderId);
		this.senderId = senderId;
	}

	protected abstract void onMessage(Context context, Intent intent);

	public abstract void onError(Context context, String errorId);

	public void onRegistrered(Context context, String registrationId) {
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			onMessage(this, intent);
		} else if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			String error = intent.getStringExtra("error");
			if (error != null)
				onError(this, error);
			else
				onRegistrered(this, intent.getStringExtra("registration_id"));
		}
	}
}
