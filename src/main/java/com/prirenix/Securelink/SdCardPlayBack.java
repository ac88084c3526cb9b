/*
 * With get_time_to_play in the extras, as MessageReceivedActivity sends it, opens
 * SdCardPlayVideoActivity at once, passes push_status along and finishes. Otherwise date and time
 * pickers build the moment, which is sent as epoch seconds.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Picks the moment to play from the camera's SD card and opens SdCardPlayVideoActivity at it. Given
 * a time from a push, it opens the player at once and closes.
 */
public class SdCardPlayBack extends Activity {
	public static Activity sdCard;
	CameraData cd;
	DatePicker date;
	TimePicker time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdCard = this;
		MCamView.skip_check_network = true;
		final Bundle bundle = getIntent().getExtras();
		cd = (CameraData) bundle.getSerializable("CameraData");
		if (bundle.getString("get_time_to_play") != null) {
			play(bundle.getString("get_time_to_play"), bundle.getString("push_status"));
			finish();
			return;
		}
		date = new DatePicker(this);
		time = new TimePicker(this);
		time.setIs24HourView(true);
		Button playButton = new Button(this);
		playButton.setText(R.string.play);
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// Calendar and DatePicker both count months from 0, so the month passes through
				// unchanged. Seconds are set to 0, and the division drops the milliseconds left
				// over from getInstance, so 12,345,678 ms becomes "12345".
				c.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getCurrentHour(),
						time.getCurrentMinute(), 0);
				play(String.valueOf(c.getTimeInMillis() / 1000), null);
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(date);
		layout.addView(time);
		layout.addView(playButton);
		setContentView(layout);
	}

	void play(String epochSeconds, String pushStatus) {
		Bundle b = new Bundle();
		b.putSerializable("CameraData", cd);
		b.putString("get_time_to_play", epochSeconds);
		// push_status is added only for a pushed start, so manual picks carry none.
		if (pushStatus != null)
			b.putSerializable("push_status", pushStatus);
		startActivity(new Intent(this, SdCardPlayVideoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
				.putExtras(b));
	}

	@Override
	public void onBackPressed() {
		// Back returns RESULT_OK with the camera's data, as the settings screens do.
		Bundle b = new Bundle();
		b.putSerializable("CameraData", cd);
		setResult(RESULT_OK, new Intent().putExtras(b));
		finish();
	}
}
