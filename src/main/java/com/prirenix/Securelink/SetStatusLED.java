/*
 * Shows the LED modes in VideoSettingsControl.statusLED as a single-choice list through
 * showChoices, which SetMotionSensitivity also uses.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.starvedia.utility.VideoSettingsData;

/**
 * The three status LED modes, the current one marked. A choice returns "StatusLED" = its index.
 */
public class SetStatusLED extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoSettingsData vsd = (VideoSettingsData) getIntent().getExtras().getSerializable("VideoSettingsData");
		// ledMode is used directly as the list position, so mode n is row n and its result is n.
		showChoices(this, VideoSettingsControl.statusLED, vsd.ledMode, "StatusLED", 0);
	}

	/** Lists the choices with the current one marked; a choice returns resultKey = its index + offset. */
	static void showChoices(final Activity activity, String[] choices, int current, final String resultKey,
			final int offset) {
		ListView list = new ListView(activity);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, choices));
		// Marking the current row doesn't fire the click listener, so nothing is returned until a
		// tap.
		list.setItemChecked(current, true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap ends the screen with RESULT_OK at once; Back leaves the default
				// RESULT_CANCELED with no extra.
				activity.setResult(RESULT_OK, new Intent().putExtra(resultKey, position + offset));
				activity.finish();
			}
		});
		activity.setContentView(list);
	}
}
