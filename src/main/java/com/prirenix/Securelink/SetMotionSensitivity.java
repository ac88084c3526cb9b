package com.prirenix.Securelink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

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
		ListView list = new ListView(this);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				Arrays.copyOfRange(VideoSettingsControl.motionSensitivity, 1, 11)));
		list.setItemChecked(vsd.motionSensitivity - 1, true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("MotionSensitivity", position + 1 + 128));
				finish();
			}
		});
		setContentView(list);
	}
}
