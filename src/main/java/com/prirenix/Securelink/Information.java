/*
 * Shows the app version with the current push status, a linkified text label, and a row that opens
 * HowToUse. The version name is read once from PackageManager and cached in a static field shared
 * by later instances. Pressing Back asks the hosting MCamView parent to free its resources before
 * the normal back handling, and pressing Home closes the whole app, as in the other screens.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Information extends Activity {

	static final String _TAG = "mCamView-Information";
	/**
	 * The cache is null until the first lookup succeeds. A failed lookup leaves it null, so the
	 * next creation tries again.
	 */
	static String versionNumber = null;
	RelativeLayout how_to_use_layout;
	/**
	 * Holds the most recently created instance for access from other code.
	 */
	public static Activity info ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info=this;
		setContentView(R.layout.information);;
		if(versionNumber == null){
			versionNumber = getSoftwareVersion();
		}
		TextView tv_version = (TextView)findViewById( R.id.version_number);
		TextView tv_info = (TextView)findViewById( R.id.version_label);
		String push_status = "";
		// A null push status is shown as an empty string.
		if(MCamView.device_push_status == null)
			push_status = "";
		else
			push_status = MCamView.device_push_status;
		tv_version.setText("\n"+ getString(R.string.version_label) + " : " + versionNumber + "\n"+ push_status);
		tv_info.setText("\n\n\n\n\n\nSecureLink is a brand name of Example Vendor AS see more at www.vendor.example");
		// Web addresses in the label text become clickable links.
		Linkify.addLinks(tv_info, Linkify.WEB_URLS);
		
		how_to_use_layout=(RelativeLayout)findViewById(R.id.how_to_use_layout);
		how_to_use_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent _intent=new Intent();
				// This flag suppresses onUserLeaveHint on this screen when HowToUse opens, so the
				// Home check below does not close the app.
				_intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				_intent.setClass(Information.this, HowToUse.class);
				startActivity(_intent);
			}
		});  
	}

	@Override
	public void onBackPressed() {
		Log.e(_TAG, "Information-onBackPressed, get BACK key!!!");
		// Release the parent activity's resources
		((MCamView)getParent()).FreeResource();
		super.onBackPressed();
	}
	
	private String getSoftwareVersion(){
		String version = null;
		PackageInfo packageInfo;
		try{
			// Flags of 0 request only the basic package info. If the package is not found, the
			// error is logged and null is returned.
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        	version = packageInfo.versionName;
		}catch (PackageManager.NameNotFoundException e){
            Log.e(_TAG, "Package name not found", e);
        }
        return version;
	}
	
	
	long userInteractionTime = 0;

	@Override
	public void onUserInteraction() {
		// Home calls this just before onUserLeaveHint, so a leave within 100 ms is the user's.
		userInteractionTime = System.currentTimeMillis();
	}

	@Override
	protected void onUserLeaveHint()
	{
		// Pressing Home closes the app
		if((System.currentTimeMillis() - userInteractionTime)<100)
		{	MCamView.MCam.finish();	
			// The same rule applies as on the ID and password screen: a leave hint within 100 ms
			// of the last interaction finishes the main activity and kills the process.
			android.os.Process.killProcess(android.os.Process.myPid());   
		}
	}
}
