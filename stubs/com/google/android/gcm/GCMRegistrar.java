// Stand-in for the push service's registration client.
package com.google.android.gcm;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push service's registration client. Registering keeps a local id, given only
 * when the device has a Google account, as the real service needs one.
 */
public final class GCMRegistrar {
	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * Empty here; the library throws when the device cannot use the service.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * Throws IllegalStateException when the app has no receiver for pushes.
	 */
	public static void checkManifest(Context context) {
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName());
		if (context.getPackageManager().queryBroadcastReceivers(receive, 0).isEmpty())
			throw new IllegalStateException("No receiver for com.google.android.c2dm.intent.RECEIVE");
	}

	/**
	 * The stored id, or "" when the device is not registered.
	 */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Saves a random id at once; the library's id comes later, through the receiver.
	 */
	public static void register(Context context, String... senderIds) {
		if (AccountManager.get(context).getAccountsByType("com.google").length == 0)
			return;
		String id = UUID.randomUUID().toString();
		prefs(context).edit().putString(PROPERTY_REG_ID, id).commit();
		GCMBaseIntentService.now_regID = id;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
