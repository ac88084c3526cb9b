/*
 * Reports whether there is a connected active network and shows a long toast when there is not, so
 * callers only need to check the result.
 */
package com.starvedia.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Tells the user when the phone has no network connection.
 */
public class CheckNetwork {
	private final Context context;

	public CheckNetwork(Context context) {
		this.context = context;
	}

	public boolean IsAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as unavailable.
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		boolean available = ni != null && ni.isConnected();
		if (!available)
			Toast.makeText(context, "No network connection", Toast.LENGTH_LONG).show();
		return available;
	}
}
