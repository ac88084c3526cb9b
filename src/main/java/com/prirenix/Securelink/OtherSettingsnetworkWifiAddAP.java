/*
 * Lets the user enter a Wi-Fi SSID and choose a security type, then hands them back to the calling
 * activity. Pressing the add button calls setap to read the form into ssid_value and
 * wifi_security. When CameraData was passed in, the screen then returns them as "wifiaddAP_ssid"
 * and "wifiaddAP_security" with RESULT_OK and closes, while Back closes it without a result.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

public class OtherSettingsnetworkWifiAddAP extends Activity{
	private static final String _TAG = "mCamView-OtherSettingsnetworkWifiAddAP";
	
	Bundle bundle, bundle_return;
	CameraData cd;
	String ssid_value, skip;
	int wifi_security;
	EditText wifi_ssid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_settings_network_add_wifi);
		MCamView.skip_check_network = true;
		bundle = this.getIntent().getExtras();
		cd = (CameraData)bundle.getSerializable("CameraData");
		// Local_search_status decides which parent screens onUserLeaveHint closes.
		skip = (String)bundle.getSerializable("Local_search_status");
		//Title bar
		Button back_bt = (Button) findViewById(R.id.other_settings_back);
		back_bt.setSelected(true);
		back_bt.setText(R.string.network_wifiSecurity);
		back_bt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				OtherSettingsnetworkWifiAddAP.this.finish();
			}
		});
		
		Button update_bt = (Button) findViewById(R.id.network_wifi_add_bt);
		update_bt.setSelected(true);
		update_bt.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				setap();
				// The camera data is only checked here, not returned; when it is null the screen
				// stays open and nothing is returned.
				if (cd != null) {
					Bundle add_wifi_ap_bundle_return = new Bundle();
					add_wifi_ap_bundle_return.putString("wifiaddAP_ssid", ssid_value);
					add_wifi_ap_bundle_return.putInt("wifiaddAP_security", wifi_security);
					Intent add_wifi_ap_intent_return = new Intent();
					add_wifi_ap_intent_return.putExtras(add_wifi_ap_bundle_return);
					OtherSettingsnetworkWifiAddAP.this.setResult(android.app.Activity.RESULT_OK, add_wifi_ap_intent_return);
					OtherSettingsnetworkWifiAddAP.this.finish();
				} else {
					Log.e(_TAG, "Error - CameraData is NULL");
				}	
			 }
		});
	}
	
	/**
	 * Security is 0 for none, 1 for WEP and 2 for WPA. The checks run in that order, so when no
	 * button is checked the previous value, 0 at start, stays.
	 */
	public void setap( ) {
		EditText ssid_set = (EditText) findViewById(R.id.network_wifi_ssid_et);
		ssid_value = ssid_set.getText().toString();
		RadioButton none = (RadioButton) findViewById(R.id.network_wifi_none_rb);
		RadioButton wep = (RadioButton) findViewById(R.id.network_wifi_wep_rb);
		RadioButton wpa = (RadioButton) findViewById(R.id.network_wifi_wpa_rb);
		if(none.isChecked()) wifi_security = 0;
		if(wep.isChecked()) wifi_security = 1;
		if(wpa.isChecked()) wifi_security = 2;
	}
	
	long userInteractionTime = 0;

	@Override
	public void onUserInteraction() {
		// Home calls this just before onUserLeaveHint, so a leave within 100 ms is the user's.
		userInteractionTime = System.currentTimeMillis();
	}

	@Override
	protected void onUserLeaveHint(){
		if (System.currentTimeMillis() - userInteractionTime < 100 )
		{
			// With skip equal to the R.string.skip text, the network and LocalSearch screens
			// close; with no skip, the network and OtherSettings screens close; any other skip
			// value closes neither before MCamView is finished and the process is killed.
			if(skip != null){
				if(skip.equals(getString(R.string.skip))){
					OtherSettingsnetwork.other_network.finish();
					LocalSearch.Local.finish();
				}
			}else{
				OtherSettingsnetwork.other_network.finish();
				OtherSettings.otherSettings.finish();
			}
			MCamView.MCam.finish();
		    android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
