/*
 * Shows a usage guide with a "do not show next time" toggle. When a CameraData arrives in the
 * extras, it also shows a button that opens LiveVideoActivity for that camera. The toggle is read
 * from SaveHowToUseValue on create, flips on each tap, and is written back when the user leaves by
 * the back button, the Back key or the camera button. LiveVideoActivity's result is passed on as
 * this activity's own result before it finishes. The static info field holds the running instance
 * and serves as the Context for saving.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class HowToUse extends Activity {

	final static String _TAG = "mCamView-HowToUse";
	public static Activity info;
	/**
	 * null means nothing has been saved yet; it is shown and toggled like "uncheck".
	 */
	public static String how_to_use_check = null;
	CameraData cd;
	String back_value;
	Bundle bundle;
	ImageView do_not_show_next_time;
	ImageView go_to_camera;
	RelativeLayout how_to_background;
	Button back_info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MCamView.skip_check_network = true;
		info = this;
		how_to_use_check = SaveHowToUseValue.getHowToUse(this);
		this.setContentView(R.layout.how_to_use);
		
		do_not_show_next_time = (ImageView)this.findViewById(R.id.show_next_time);
		go_to_camera = (ImageView)this.findViewById(R.id.go_to_camera);
		how_to_background = (RelativeLayout) this.findViewById(R.id.howtolayout);
		back_info = (Button) this.findViewById(R.id.back_info);
		
		bundle = this.getIntent().getExtras();
		// The back button gets the camera list label only when extras are present. Without a
		// CameraData, the background without the camera button is used and go_to_camera is hidden.
		if(bundle!=null){
			cd = (CameraData)bundle.getSerializable("CameraData");	
			back_value = (String)bundle.getSerializable("play");
			back_info.setText(R.string.cameraList_label);
			if(cd!=null){
				go_to_camera.setVisibility(View.VISIBLE);
			}else{
				how_to_background.setBackgroundDrawable(getResources().getDrawable(R.drawable.how_to_screen_no_button));
				go_to_camera.setVisibility(View.INVISIBLE);
				
			}
		}else{
			how_to_background.setBackgroundDrawable(getResources().getDrawable(R.drawable.how_to_screen_no_button));
			go_to_camera.setVisibility(View.INVISIBLE);
		}
		
		
		

 		if(how_to_use_check!=null){
 		    if(how_to_use_check.equals("check"))
 		    {
 		    	do_not_show_next_time.setImageDrawable(getResources().getDrawable(R.drawable.how_to_use_not_show));        	    	
 		    }else{
 		    	
 		    	do_not_show_next_time.setImageDrawable(getResources().getDrawable(R.drawable.how_to_use_uncheck));        	    			    	
 		    	
 		    }
 		   
 	      }
 		   	else{
 		   		do_not_show_next_time.setImageDrawable(getResources().getDrawable(R.drawable.how_to_use_uncheck));
 		   		
 		   	}
 		do_not_show_next_time.setOnClickListener(new View.OnClickListener() {
  							
  							@Override
  							public void onClick(View v) {
  								
  								// A tap turns "check" into "uncheck"; from "uncheck", any other
  								// value or null it gives "check".
  								if(how_to_use_check != null){
  									if(how_to_use_check.equals("check")){
  										how_to_use_check = "uncheck";
  										do_not_show_next_time.setImageDrawable(getResources().getDrawable(R.drawable.how_to_use_uncheck));
  									}else{ 
  										how_to_use_check = "check";
  										do_not_show_next_time.setImageDrawable(getResources().getDrawable(R.drawable.how_to_use_not_show));
  									}

  								}else{ 
  									how_to_use_check = "check";
 									do_not_show_next_time.setImageDrawable(getResources().getDrawable(R.drawable.how_to_use_not_show));
  								}
  								
  							}
  						});
 	
 		go_to_camera.setOnClickListener(new View.OnClickListener() {
  							
 							public void onClick(View v) {
 								SaveHowToUseValue.setHowToUse(info,how_to_use_check);
 								Intent _intent = new Intent();
 								Bundle _bundle = new Bundle();
 								_bundle.putSerializable("CameraData", cd);
 								_intent.putExtras(_bundle);
 								// FLAG_ACTIVITY_NO_USER_ACTION stops Android from calling
 								// onUserLeaveHint for this launch. The tap has just set
 								// userInteractionTime, so without the flag the 100 ms check could
 								// end the app.
 								_intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
 								_intent.setClass(HowToUse.this, LiveVideoActivity.class);
 								// Request code 2 is the only one that onActivityResult handles.
 								HowToUse.this.startActivityForResult(_intent, 2);
 								
 							}
 						});
 		
 		back_info.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Log.i(_TAG, "how_to_use_check ="+how_to_use_check);
				SaveHowToUseValue.setHowToUse(info,how_to_use_check);
				finish();
			}
		});
 		
	}

	
	
	
	@Override
	public void onBackPressed() {
		
		Log.e(_TAG, "Information-onBackPressed, get BACK key!!!");
		SaveHowToUseValue.setHowToUse(info,how_to_use_check);
		super.onBackPressed();
	
	}




	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch(requestCode)
		{
			case 2:
			{
				// Expects CameraData, width and height extras. The local bundle and cd shadow the
				// fields, which keep their onCreate values. resultCode is passed through
				// unchanged, so this activity's caller gets LiveVideoActivity's outcome.
				Bundle bundle = data.getExtras();
				CameraData cd = 
				(CameraData) bundle.getSerializable("CameraData");
				
				// The Integer values are unboxed, so a missing width or height throws
				// NullPointerException.
				int src_width = (Integer) bundle.getSerializable("width");
				int src_height = (Integer) bundle.getSerializable("height");
				

				Bundle bundle_ = new Bundle();
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				bundle_.putSerializable("CameraData", cd);
				bundle_.putSerializable("width", src_width);
				bundle_.putSerializable("height", src_height);

				intent.putExtras(bundle_);
				HowToUse.this.setResult(resultCode, intent);
				Log.i(_TAG,"back to camera ="+cd.camId);
				HowToUse.this.finish();
				
				break;
			}	
			default:
				break;
		}	
	}
	/**
	 * Time of the last touch or key event, read by onUserLeaveHint.
	 */
	long userInteractionTime = 0;

	@Override
	public void onUserInteraction() {
		// Home calls this just before onUserLeaveHint, so a leave within 100 ms is the user's.
		userInteractionTime = System.currentTimeMillis();
	}

	protected void onUserLeaveHint(){
		
		
		if(System.currentTimeMillis()- userInteractionTime < 100){
			// Information.info is finished only when this screen was opened without extras.
			if(this.bundle ==null){
				Information.info.finish();
			}
			MCamView.MCam.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
}
