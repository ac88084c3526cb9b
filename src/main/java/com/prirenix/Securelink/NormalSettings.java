/*
 * Once the admin account is known, builds spinners from R.array.resolutions and
 * R.array.frame_rates. It then sends a get request for the stream's tags 0xC5 and 0xC6 and selects
 * the entries that match the reply. Update sends a set request with the chosen entries for the
 * same stream; stream() is the only thing subclasses change.
 */
package com.prirenix.Securelink;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.starvedia.utility.ByteArrayList;
import com.starvedia.utility.TLV;

import java.util.Arrays;
import java.util.Map;

/**
 * The normal stream's resolution and frame rate, got from the camera and sent back by Update.
 * MobileSettings does the same for the mobile stream.
 */
public class NormalSettings extends CameraSettingsActivity {
	Spinner resolution, frameRate;

	/** The stream as the play request names it (tag 0xd1): 0 normal, 1 mobile. */
	int stream() {
		return 0;
	}

	@Override
	void onAdmin() {
		final String[] resolutions = getResources().getStringArray(R.array.resolutions);
		final String[] frameRates = getResources().getStringArray(R.array.frame_rates);
		resolution = new Spinner(this);
		resolution.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, resolutions));
		frameRate = new Spinner(this);
		frameRate.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, frameRates));
		Button update = new Button(this);
		update.setText(R.string.update);
		update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				newRequest(GSS_MSG_SET_CAM_INFO, cd.camId, Admin_data);
				ByteArrayList.add(0xd1, stream());
				ByteArrayList.add(0xC5, resolutions[resolution.getSelectedItemPosition()]);
				// The frame rate entry is sent as an integer, so each frame_rates string must
				// parse as one.
				ByteArrayList.add(0xC6, Integer.parseInt(frameRates[frameRate.getSelectedItemPosition()]));
				send(new ReplyHandler() {
					public void onReply(Map<Integer, byte[]> tags) {
						showUpdated();
					}
				});
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(resolution);
		layout.addView(frameRate);
		layout.addView(update);
		setContentView(layout);
		newRequest(GSS_MSG_GET_CAM_INFO, cd.camId, Admin_data);
		ByteArrayList.add(0xd1, stream());
		// Zeros fill the tags being asked for, and the reply's values for them are read back.
		ByteArrayList.add(0xC5, 0);
		ByteArrayList.add(0xC6, 0);
		send(new ReplyHandler() {
			public void onReply(Map<Integer, byte[]> tags) {
				// Resolution is matched as text and frame rate through its integer's decimal form,
				// so a reply of 30 selects the entry "30".
				select(resolution, Arrays.asList(resolutions).indexOf(TLV.toString(tags.get(0xC5))));
				select(frameRate, Arrays.asList(frameRates).indexOf(String.valueOf(TLV.toInt(tags.get(0xC6)))));
			}
		});
	}

	/** Shows the camera's value when the list has it. */
	static void select(Spinner spinner, int position) {
		// A position of -1, meaning the list lacks the camera's value, leaves the spinner on its
		// current item.
		if (position >= 0)
			spinner.setSelection(position);
	}
}
