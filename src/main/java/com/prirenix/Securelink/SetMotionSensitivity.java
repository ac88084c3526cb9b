/*
 * Reuses SetStatusLED.showChoices for the motion sensitivity levels.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.os.Bundle;

import com.starvedia.utility.VideoSettingsData;

import java.util.Arrays;

/**
 * Motion sensitivity levels 1 to 10, the current one marked. A choice returns
 * "MotionSensitivity" = level + 128.
 */
public class SetMotionSensitivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoSettingsData vsd = (VideoSettingsData) getIntent().getExtras().getSerializable("VideoSettingsData");
		// Entries 1 to 10 of the array fill the list, so level n sits at position n - 1; tapping
		// position 0 returns 129 and position 9 returns 138.
		SetStatusLED.showChoices(this, Arrays.copyOfRange(VideoSettingsControl.motionSensitivity, 1, 11),
				vsd.motionSensitivity - 1, "MotionSensitivity", 1 + 128);
	}
}
