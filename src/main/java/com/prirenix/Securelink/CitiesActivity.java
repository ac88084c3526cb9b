/*
 * Lists every time zone id that TimeZone knows. A tap remembers the zone and opens
 * EndTime2Activity with this screen's extras. That screen's OK result updates the DST end in
 * osadtd's dst_rung, and osadtd, with the new time_zone, is returned to the caller.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.starvedia.utility.OtherSettingsAdminDateTimeData;

import java.util.TimeZone;

/**
 * The time zones the platform knows. Picking one asks EndTime2Activity for the DST end, and both
 * return to the caller in "osadtd".
 */
public class CitiesActivity extends Activity {
	public static Activity city;
	OtherSettingsAdminDateTimeData osadtd;
	String zone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		city = this;
		final Bundle bundle = getIntent().getExtras();
		osadtd = (OtherSettingsAdminDateTimeData) bundle.getSerializable("osadtd");
		final String[] zones = TimeZone.getAvailableIDs();
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, zones));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				zone = zones[position];
				Intent intent = new Intent(CitiesActivity.this, EndTime2Activity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION).putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
		setContentView(list);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled end-time pick leaves this screen open so another zone can be chosen.
		if (resultCode != RESULT_OK)
			return;
		// Fields 3, 4 and 5 of the dash-separated rung are replaced with the end month, week and
		// weekday, defaulting to 0, 1 and 0, and the other fields are kept. For example,
		// 0-0-0-9-2-6 with month 2, week 5 and weekday 0 becomes 0-0-0-2-5-0.
		String[] dst = osadtd.dst_rung.split("-");
		dst[3] = String.valueOf(data.getIntExtra("dstEndMon_v", 0));
		dst[4] = String.valueOf(data.getIntExtra("dstEndWeek_v", 1));
		dst[5] = String.valueOf(data.getIntExtra("dstEndWDay_v", 0));
		osadtd.dst_rung = String.join("-", dst);
		osadtd.time_zone = zone;
		Bundle b = new Bundle();
		b.putSerializable("osadtd", osadtd);
		setResult(RESULT_OK, new Intent().putExtras(b));
		finish();
	}
}
