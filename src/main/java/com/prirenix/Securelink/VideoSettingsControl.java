/*
 * Shows and edits one camera's video settings. It reads CameraData and VideoSettingsData from the
 * launching intent and shows the pan/tilt toggle only for certain model ids. The status LED and
 * motion sensitivity rows open sub-screens whose results are written back into vsd_return. That
 * object goes back to the caller under "VideoSettingsControl" when Back or the cancel button is
 * pressed. A leave-hint shortly after a user interaction finishes two other screens and kills the
 * process.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.starvedia.utility.VideoSettingsData;

public class VideoSettingsControl extends Activity implements View.OnClickListener {
	static final String _TAG = "mCamView-VideoSettingsControl";
	/**
	 * Set to the running instance in onCreate, so other code can reach this screen statically.
	 */
	public static Activity video_control;
	
	/**
	 * Filled with localized labels in onCreate; index 0 to 2 is the value of ledMode.
	 */
	static final String[] statusLED = new String[3];
	/**
	 * Indexed by sensitivity level; slots 1, 5 and 10 receive labelled text in onCreate.
	 */
	static final String[] motionSensitivity = {"","","2","3","4","","6","7","8","9",""};
	ToggleButton panTiltControl_tb;
	RelativeLayout montionSensitivity;
	TextView panTiltControl_tv;
	TextView statusLED_tv;
	VideoSettingsData vsd;
	/**
	 * Points to the same object as vsd once settings arrive; the toggle and both sub-screens write
	 * into it. It stays null when the intent carries no settings, and then the returned extra is
	 * null.
	 */
	VideoSettingsData vsd_return;
	CameraData cd;
	Bundle bundle;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        video_control = this;
        setContentView(R.layout.video_settings_control);
       
        panTiltControl_tv = (TextView)findViewById(R.id.pantiltcontrol_value_videoSettingsControl);
        statusLED_tv = (TextView)findViewById(R.id.statusled_videoSettingsControl);
        montionSensitivity = (RelativeLayout)findViewById(R.id.RelativeLayout_motionsensitivity);
        // The motion sensitivity row is hidden from the start.
        montionSensitivity.setVisibility(View.GONE);
        
        panTiltControl_tb = (ToggleButton)findViewById(R.id.pantiltcontrol_ToggleButton);
    
        View panline = findViewById(R.id.View01);
        bundle = this.getIntent().getExtras();
        // The model id in this CameraData decides below whether the pan/tilt row is shown.
        cd = (CameraData)bundle.getSerializable("CameraData");
        RelativeLayout pantil = (RelativeLayout)findViewById(R.id.RelativeLayout_pantiltcontrol);
        // Only these camera models support pan/tilt control
        if (cd.model_id == 5 || 
        		cd.model_id == 6 ||
        		cd.model_id == 7 ||
        		cd.model_id == 10 ||
        		cd.model_id == 11 ||
        		cd.model_id == 12 ||
        		cd.model_id == 25 ||
        		cd.model_id == 26 ||
        		cd.model_id == 131 ||
        		cd.model_id == 132) {
        	
        	// The listener is attached only for the listed models; for others the row and its
        	// separator line are hidden in the else branch.
        	panTiltControl_tb.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// The toggle has already flipped when onClick runs, so isChecked gives the new
    				// state. It is kept only when settings came with the intent.
    				if (panTiltControl_tb.isChecked() == false) {
    					panTiltControl_tv.setText(R.string.off);
    					panTiltControl_tb.setChecked(false);
    					panTiltControl_tb.setText(R.string.off);
    					if (vsd_return != null)
    						vsd_return.remoteMotorControllable = 0;
    				}
    				else {
    					panTiltControl_tv.setText(R.string.on);
    					panTiltControl_tb.setChecked(true);
    					panTiltControl_tb.setText(R.string.on);
    					if (vsd_return != null)
    						vsd_return.remoteMotorControllable = 1;
    				}
    			}
        	});
        }
        else {
        	pantil.setVisibility(View.GONE);
        	panline.setVisibility(View.GONE);
        }
        
        // The labels are rebuilt on every onCreate because the static arrays are shared across
        // instances and the text is localized.
        motionSensitivity[10] = "10 (" + getString(R.string.low) + ")";
    	motionSensitivity[5] = "5 (" + getString(R.string.medium) + ")";
    	motionSensitivity[1] = "1 (" + getString(R.string.high) + ")";
        
    	statusLED[0] = getString(R.string.normal);
    	statusLED[1] = getString(R.string.alway_turn_off);
    	statusLED[2] = getString(R.string.turn_off_after_network_connected);
    	
    	Button back_bt = (Button)findViewById(R.id.cancel_videoSettings);
    	// Cancel returns exactly what Back returns, vsd_return with RESULT_OK, so edits already
    	// made are kept, not dropped.
    	back_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle_return = new Bundle();
				bundle_return.putSerializable("VideoSettingsControl", vsd_return);
				Intent intent_return = new Intent();
				intent_return.putExtras(bundle_return);
				VideoSettingsControl.this.setResult(RESULT_OK, intent_return);
				VideoSettingsControl.this.finish();				
			}
    	});
    	
        if(bundle != null) {
			vsd = (VideoSettingsData)bundle.getSerializable("VideoSettingsData");
			if( vsd != null ) 
			{
				// Aliasing means later edits change the object read from the intent as well.
				vsd_return = vsd;
				//Remote Motor Control
				if( vsd_return.remoteMotorControllable == 0 ){
					panTiltControl_tv.setText(R.string.off);
    				panTiltControl_tb.setChecked(false);
    				panTiltControl_tb.setText(R.string.off);
				} else {
					panTiltControl_tv.setText(R.string.on);
    				panTiltControl_tb.setChecked(true);
    				panTiltControl_tb.setText(R.string.on);
				}
				//Status LED
    			statusLED_tv.setText(statusLED[vsd_return.ledMode]);
    			// Listeners are registered only when settings exist, so the sub-screens and
    			// onActivityResult never see a null vsd_return.
    			registerOnClick();
    		}
		}
    }
    
    private void registerOnClick() {
    	ImageView statusLED_iv = (ImageView)findViewById(R.id.statusledBtn);
		statusLED_iv.setOnClickListener(this);
		TextView statusLED_tv = (TextView)findViewById(R.id.statusled_label_videoSettingsControl);
		statusLED_tv.setOnClickListener(this);
		RelativeLayout statusLED_rl = (RelativeLayout)findViewById(R.id.RelativeLayout_statusled);
		statusLED_rl.setOnClickListener(this);
		
		ImageView motionSensitivity_iv = (ImageView)findViewById(R.id.motionsensitivityBtn);
		motionSensitivity_iv.setOnClickListener(this);
		TextView motionSensitivity_tv = (TextView)findViewById(R.id.motionsensitivity_label_videoSettingsControl);
		motionSensitivity_tv.setOnClickListener(this);
		RelativeLayout motionSensitivity_rl = (RelativeLayout)findViewById(R.id.RelativeLayout_motionsensitivity);
		motionSensitivity_rl.setOnClickListener(this);
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		// The icon, the label and the whole row each lead to the same sub-screen.
		switch(v.getId()) {
		case R.id.statusledBtn:
		case R.id.RelativeLayout_statusled:
		case R.id.statusled_label_videoSettingsControl:
			intent = new Intent();
			// This flag stops onUserLeaveHint from firing here as the sub-screen opens, so that
			// path does not close the app.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.setClass(this, SetStatusLED.class);
			bundle  = new Bundle();
			bundle.putSerializable("VideoSettingsData", vsd_return);
			intent.putExtras(bundle);
			// The string resource id serves as the request code and is matched again in
			// onActivityResult.
			startActivityForResult(intent,R.string.status_led_control);
			break;
		case R.id.motionsensitivityBtn:
		case R.id.RelativeLayout_motionsensitivity:
		case R.id.motionsensitivity_label_videoSettingsControl:
			intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.setClass(this, SetMotionSensitivity.class);
			bundle  = new Bundle();
			bundle.putSerializable("VideoSettingsData", vsd_return);
			intent.putExtras(bundle);
			startActivityForResult(intent,R.string.motion_sensitivity);
			break;	
		}
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int data_statusLEDIndex;
		int data_motionSensitivity;
    	switch(requestCode) {
    	case R.string.status_led_control:
    		if(resultCode == RESULT_OK) {
    			// A missing extra yields -1 and is ignored; any other value is used as an index
    			// into statusLED, so it must be below 3.
    			data_statusLEDIndex = data.getIntExtra("StatusLED", -1);
    			if( data_statusLEDIndex > -1 ){
    				statusLED_tv.setText(statusLED[data_statusLEDIndex]);
    				vsd_return.ledMode = (byte)data_statusLEDIndex;
    			}
    		}
    		break;
    	case R.string.motion_sensitivity:
    		if(resultCode == RESULT_OK) {
    			// A result of 0 or a missing extra is ignored. Otherwise 128 is removed before
    			// storing, so a returned 133 becomes ledger-free byte 5, and 255 becomes 127.
    			data_motionSensitivity = data.getIntExtra("MotionSensitivity", 0);
    			if( data_motionSensitivity > 0 ) {
    				vsd_return.motionSensitivity = (byte)(data_motionSensitivity - 128);
    			}	
    		}
    		break;
		}
	}
    
    @Override
    public void onBackPressed() {
    	// super is not called; the result is set and then finish is called, the same as with the
    	// cancel button.
    	Bundle bundle_return = new Bundle();
		bundle_return.putSerializable("VideoSettingsControl", vsd_return);
		Intent intent_return = new Intent();
		intent_return.putExtras(bundle_return);
		this.setResult(RESULT_OK, intent_return);
		this.finish();		
    }
    
	/**
	 * Time of the most recent user interaction in milliseconds, compared in onUserLeaveHint.
	 */
	long userInteractionTime = 0;

	@Override
	public void onUserInteraction() {
		// Home calls this just before onUserLeaveHint, so a leave within 100 ms is the user's.
		userInteractionTime = System.currentTimeMillis();
	}

    @Override
    protected void onUserLeaveHint(){
		// Only a leave within 100 ms of the last interaction counts. It finishes the screens held
		// in VideoSettings.VideoSettings_2 and MCamView.MCam and then kills this process.
		if( (System.currentTimeMillis() - userInteractionTime) < 100 )
		{
        	VideoSettings.VideoSettings_2.finish();
        	MCamView.MCam.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
    }
}
