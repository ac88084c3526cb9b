package com.prirenix.Securelink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens MCamView and closes.
 */
public class SplashScreen extends Activity {
	/**
	 * True while NativeGSSc.entryPoint() runs.
	 */
	public static boolean NativeGSSc_is_running = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MCamView.class));
		finish();
	}
}
