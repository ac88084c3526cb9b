/*
 * Reads the camera's time zone (tag 0xC1) and DST rung (tag 0xC2) with a get request and shows
 * them. A tap hands osadtd to CitiesActivity. Its OK result replaces osadtd and is sent back in a
 * set request, and the text is refreshed only after that reply succeeds.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.starvedia.utility.ByteArrayList;
import com.starvedia.utility.OtherSettingsAdminDateTimeData;
import com.starvedia.utility.TLV;

import java.util.Map;

/**
 * The camera's time zone and DST end. Tapping them picks new ones (CitiesActivity, then
 * EndTime2Activity), which are sent to the camera.
 */
public class OtherSettingsadminTimeInfo extends CameraSettingsActivity {
	public static Activity other_time_info;
	OtherSettingsAdminDateTimeData osadtd = new OtherSettingsAdminDateTimeData();
	TextView info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		other_time_info = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	void onAdmin() {
		info = new TextView(this);
		info.setTextSize(18);
		info.setPadding(16, 16, 16, 16);
		info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putSerializable("osadtd", osadtd);
				openChild(CitiesActivity.class, 0, b);
			}
		});
		setContentView(info);
		newRequest(GSS_MSG_GET_CAM_INFO, cd.camId, Admin_data);
		ByteArrayList.add(0xC1, 0);
		ByteArrayList.add(0xC2, 0);
		send(new ReplyHandler() {
			public void onReply(Map<Integer, byte[]> tags) {
				osadtd.time_zone = TLV.toString(tags.get(0xC1));
				osadtd.dst_rung = TLV.toString(tags.get(0xC2));
				show();
			}
		});
	}

	void show() {
		// Fields 3 to 5 of the rung are the end month, week and weekday, and the month is shown
		// plus one; for example, a rung ending 9-2-0 reads month 10, week 2, day 0.
		String[] dst = osadtd.dst_rung.split("-");
		info.setText(getString(R.string.time_zone_label) + " : " + osadtd.time_zone + "\n"
				+ getString(R.string.admin_date_endtime) + " : " + getString(R.string.dst_end_format,
						Integer.parseInt(dst[3]) + 1, Integer.parseInt(dst[4]), Integer.parseInt(dst[5])));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;
		// osadtd is replaced before the camera answers; a failed set other than reason 26 closes
		// the screen through send's error path.
		osadtd = (OtherSettingsAdminDateTimeData) data.getExtras().getSerializable("osadtd");
		newRequest(GSS_MSG_SET_CAM_INFO, cd.camId, Admin_data);
		ByteArrayList.add(0xC1, osadtd.time_zone);
		ByteArrayList.add(0xC2, osadtd.dst_rung);
		send(new ReplyHandler() {
			public void onReply(Map<Integer, byte[]> tags) {
				show();
				showUpdated();
			}
		});
	}
}
