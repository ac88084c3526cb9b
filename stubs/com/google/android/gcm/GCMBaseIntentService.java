// Stand-in for the push service's base service.
package com.google.android.gcm;

/**
 * Stand-in for the push service's base service: holds the id that the last registration gave.
 */
public abstract class GCMBaseIntentService {
	public static String now_regID = null;
}
