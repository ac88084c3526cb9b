/*
 * Shows one button that opens OtherSettingsnetworkWifiAddAP with the camera and account. Its OK
 * result's SSID and security are sent to the camera as tags 0xC3 and 0xC4 in a set request.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.starvedia.utility.ByteArrayList;

import java.util.Map;

/**
 * The camera's network: adds a Wi-Fi network through OtherSettingsnetworkWifiAddAP and sends it.
 */
public class OtherSettingsnetwork extends CameraSettingsActivity {
	public static Activity other_network;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		other_network = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	void onAdmin() {
		Button add = new Button(this);
		add.setText(R.string.network_wifi_add);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle b = new Bundle();
				// The Wi-Fi screen gets the marker only when this screen was opened from
				// LocalSearch.
				if (bundle.containsKey("Local_search_status"))
					b.putSerializable("Local_search_status", bundle.getSerializable("Local_search_status"));
				openChild(OtherSettingsnetworkWifiAddAP.class, 0, b);
			}
		});
		setContentView(add);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;
		newRequest(GSS_MSG_SET_CAM_INFO, cd.camId, Admin_data);
		ByteArrayList.add(0xC3, data.getStringExtra("wifiaddAP_ssid"));
		// A missing security extra is sent as 0.
		ByteArrayList.add(0xC4, data.getIntExtra("wifiaddAP_security", 0));
		send(new ReplyHandler() {
			public void onReply(Map<Integer, byte[]> tags) {
				showUpdated();
			}
		});
	}
}
