/*
 * Byte and storage helpers.
 */
package com.starvedia.utility;

import android.os.Environment;

public final class Utility {

	private Utility() {
	}

	/**
	 * Reads a byte as a value from 0 to 255.
	 */
	public static int toUnsigned(byte b) {
		// For example, (byte) 0xC0, which is -64, gives 192.
		return b & 0xFF;
	}

	public static boolean isExternalStorageAvailable() {
		// A read-only mount counts as unavailable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
