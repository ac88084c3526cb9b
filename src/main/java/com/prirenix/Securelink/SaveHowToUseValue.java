/*
 * Stores and reads one string under the key HOWTOUSE in the app's private preferences file;
 * getHowToUse gives an empty string when nothing was saved.
 */
package com.prirenix.Securelink;

import android.content.Context;
import android.content.SharedPreferences;

public final class SaveHowToUseValue {
	private static final String TAG = "SaveHowToUseValue";
	private static final String PREFERENCES = "com.prirenix.mBabyLink";

	public static String getHowToUse(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);

		return settings.getString("HOWTOUSE", "");
	}

	public static String setHowToUse(Context context, String howToUse) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("HOWTOUSE", howToUse);
		// commit writes synchronously before the value is handed back to the caller.
		editor.commit();

		return howToUse;
	}

}
