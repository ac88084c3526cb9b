/*
 * Launches MCamView and closes itself at once. startNativeGSSc runs NativeGSSc.entryPoint on a
 * thread of its own, and NativeGSSc_is_running is true while that call runs, so other code can
 * tell when the daemon has returned.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.starvedia.GSSc.NativeGSSc;

/**
 * The launcher: opens MCamView and closes.
 */
public class SplashScreen extends Activity {
	/**
	 * True while NativeGSSc.entryPoint() runs.
	 */
	public static boolean NativeGSSc_is_running = false;

	/**
	 * Starts the daemon when it is not running, as MCamView does, for a push that arrives or a
	 * notification that is tapped while the app is closed. Gives it a moment to open its port
	 * before the caller's first request.
	 */
	static void startNativeGSSc() {
		if (NativeGSSc_is_running)
			return;
		new Thread() {
			public void run() {
				NativeGSSc_is_running = true;
				NativeGSSc.entryPoint();
				NativeGSSc_is_running = false;
			}
		}.start();
		// Blocks the calling thread for 300 ms; the flag is set by the new thread, not here.
		SystemClock.sleep(300);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MCamView.class));
		finish();
	}
}
