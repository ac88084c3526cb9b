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
		ListView list = new ListView(this);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				VideoSettingsControl.statusLED));
		list.setItemChecked(vsd.ledMode, true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("StatusLED", position));
				finish();
			}
		});
		setContentView(list);
	}
}
