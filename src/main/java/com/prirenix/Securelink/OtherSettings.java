/*
 * Once the admin account is known, shows three rows. A tap opens the matching class in rows
 * through openChild and uses the row position as the request code, so the labels and rows must
 * stay in the same order.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The camera settings menu: Information, Network, and Date and time.
 */
public class OtherSettings extends CameraSettingsActivity {
	public static Activity otherSettings;
	static final Class<?>[] rows = { OtherSettingsinformation.class, OtherSettingsnetwork.class,
			OtherSettingsadminTimeInfo.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so it is already set when that call shows the login
		// dialog or runs onAdmin.
		otherSettings = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	void onAdmin() {
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[] {
				getString(R.string.information_label), getString(R.string.network_label),
				getString(R.string.date_time_label) }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openChild(rows[position], position, new Bundle());
			}
		});
		setContentView(list);
	}
}
