/*
 * Provides the add-or-edit form for one camera's name, ID, password, streaming type, icon-update
 * flag and saved admin account. When a CameraData extra arrives, the form is prefilled and runs in
 * edit mode. Without one, it is an add form with account saving on. OK checks the fields, builds a
 * new CameraData, keeps a per-camera directory in the app's private file storage, and returns the
 * object on the launching intent with RESULT_OK. Cancel returns RESULT_CANCELED, and pressing Home
 * closes the whole app.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.starvedia.utility.Directory;
import com.starvedia.utility.MsgDialog;
import com.starvedia.utility.OtherSettingsAdminLogData;

import java.io.File;

public class IdPasswordSettings extends Activity{
    private static final String _TAG = "mCamView-IdPasswordSettings"; 
    /**
     * Set true only when a CameraData extra was received. On OK it decides whether model_id is
     * carried over and whether the old camera directory is replaced.
     */
    boolean edit_entry = false;
    /**
     * The camera ID from when editing began. It is compared with the entered ID to detect that the
     * ID changed.
     */
    String old_camid = null;
    CameraData cd; 
    Intent intent;
    Bundle bundle;   
    String c2dm_registerid ;
    OtherSettingsAdminLogData osald;
    /**
     * Stays -1 in add mode. Otherwise it is copied from the received camera and written unchanged
     * into the result.
     */
    int suport_SD = -1;
    String cam_save_account;
    String cam_save_pw;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MCamView.skip_check_network = true;
		setContentView(R.layout.id_password_settings);
		
		EditText nameET = (EditText)findViewById(R.id.cameraName_editText);
        nameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Once the name field gains focus, the soft keyboard is kept visible. The
				// requestFocus call below triggers this as soon as the form opens.
				if(hasFocus){
				IdPasswordSettings.this.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
				);
				}
				
		}
		});
        nameET.requestFocus();
        intent = getIntent();
        bundle = intent.getExtras();
        ToggleButton save_account_tb = (ToggleButton) findViewById( R.id.sava_admin_account_tb );
        TextView stream = (TextView) findViewById( R.id.streamingType_idPasswd);
        stream.setSelected(true);
        TextView sava_admin_account = (TextView) findViewById( R.id.sava_admin_account);
        sava_admin_account.setSelected(true);
		// The presence of extras selects edit mode. In add mode only the save-account toggle is
		// set, and it starts checked.
		if(bundle != null){
			cd = (CameraData)bundle.getSerializable("CameraData");
			suport_SD = cd.support_sdCard;
			cam_save_account=cd.save_account;
			cam_save_pw=cd.save_password;
			Log.i(_TAG,"get save account ==="+cd.save_account);
		if(null != cd){			
			TextView title = (TextView)findViewById(R.id.textView1);
			title.setText(R.string.conmenu_edit_camid_password);
			nameET.setText(cd.name);
			EditText ed = (EditText)findViewById(R.id.camId_editText);
			old_camid = cd.camId;
			ed.setText(old_camid);
			ed = (EditText)findViewById(R.id.password_editText);
			ed.setText(cd.password);
			ToggleButton tb = ((ToggleButton)findViewById(R.id.streamingTypeBtn_idPasswd));
			Log.d( "ippassword == ", "ippassword ==%d " + cd.model_id );
			// These models have no streaming type choice
			if(cd.model_id == 101||
					cd.model_id == 102||
					cd.model_id == 26||
					cd.model_id == 26||
					cd.model_id == 25|| 
					cd.model_id == 24 ||
					cd.model_id == 23 ||
					cd.model_id == 132 ||
					cd.model_id == 131 ||
					cd.model_id == 142 ||
					cd.model_id == 141  || 
					cd.model_id == 111	)
			{
				tb.setVisibility( View.GONE);
				stream.setVisibility(View.GONE);
				((ToggleButton)findViewById(R.id.dynamicIconUpdateBtn_idPasswd)).setChecked(1 == cd.updateIcon);
			}
			else
			{				
				// A checked toggle stands for streamingType 0 and unchecked for 1, the same
				// mapping used when OK builds the result.
				tb.setChecked(cd.streamingType == 0 ? true : false);
				tb = ((ToggleButton)findViewById(R.id.dynamicIconUpdateBtn_idPasswd));
				
				tb.setChecked(1 == cd.updateIcon ? true : false);
				tb.setVisibility(View.VISIBLE);
			}
		
			// Only the value 1 checks the toggle; any other value leaves it unchecked.
			if (1 == cd.save_admin){				
				save_account_tb.setChecked( true ); 
			}
			else {		
				save_account_tb.setChecked( false ); 
			}
				edit_entry = true;			
			}
		}
		else { 			
			save_account_tb.setChecked( true ); 
		}
		Button ok_btn = (Button)findViewById(R.id.ok_idPasswd);
		ok_btn.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				EditText camName_et = (EditText)findViewById(R.id.cameraName_editText);
				// The checks run in order: name, then ID, then password. The first failure shows a
				// dialog and returns nothing, so the form stays open for correction.
				if(0 >= camName_et.getText().length()){
					MsgDialog md = new MsgDialog(IdPasswordSettings.this, R.string.cameraName_cannot_be_null);
					md.Show();
							
				}
				else{
				EditText camID_et = (EditText)findViewById(R.id.camId_editText);
				// Only the length is tested. Exactly 9 characters passes, while 8 or 10 show the
				// dialog.
				if(9 != camID_et.getText().length()){
					MsgDialog md = new MsgDialog(IdPasswordSettings.this, R.string.camId_must_be_9_digits_long_numeric_value);
					md.Show();
							
				}
				else {
				EditText camPasswd_et = (EditText) findViewById(R.id.password_editText);
				if(0 >= camPasswd_et.getText().length()){
					MsgDialog md = new MsgDialog(IdPasswordSettings.this, R.string.password_cannot_be_null);
					md.Show();
							
				}
				else{
				
				
				ToggleButton streamingType_btn = (ToggleButton)findViewById(R.id.streamingTypeBtn_idPasswd);
				ToggleButton dynamicIconUpdate_btn = (ToggleButton)findViewById(R.id.dynamicIconUpdateBtn_idPasswd);
				// A fresh object is built rather than the received one, so any field not set here
				// keeps its default. An edited camera keeps its model for the check below.
				CameraData cd = new CameraData();
				if (edit_entry)
					cd.model_id = IdPasswordSettings.this.cd.model_id;
				cd.name = camName_et.getText().toString();
				cd.camId = camID_et.getText().toString();
				cd.password = camPasswd_et.getText().toString();
				// The registration ID is read from the static MCamView field at click time. When
				// it is null, registerId keeps its default.
				c2dm_registerid = MCamView.registrationId;
				if(c2dm_registerid !=null){
					cd.registerId = c2dm_registerid; 
					Log.i(_TAG,"id add_ c2dm_registerid =="+c2dm_registerid);
				}
				else Log.i(_TAG,"registerid is null");
				// These models have no streaming type choice
				if(cd.model_id == 101||
					cd.model_id == 102||
					cd.model_id == 26||
					cd.model_id == 26||	
					cd.model_id == 25|| 
					cd.model_id == 24 ||
					cd.model_id == 23 ||
					cd.model_id == 132 ||
					cd.model_id == 131 ||
					cd.model_id == 142 ||
					cd.model_id == 141||
					cd.model_id == 111	)
					cd.streamingType = 0;	
				else
				{
					cd.streamingType = streamingType_btn.isChecked() ? 0 : 1;
				}
				
				// A checked icon toggle gives 1 and unchecked gives 0.
				cd.updateIcon = dynamicIconUpdate_btn.isChecked() ? 1 : 0;				
				cd.support_sdCard = suport_SD;
				// With saving on, the stored admin account and password mirror the camera ID and
				// password just entered. With saving off, both are cleared to null.
				if( save_account_tb.isChecked() ){
					cd.save_admin = 1;
					cd.save_account = cd.camId;
					cd.save_password = cd.password;
					Log.i(_TAG,"cd.save_admin === "+cd.save_admin);
					Log.i(_TAG,"cd.save_account === "+cd.save_account);
				}
				
				else {
					cd.save_admin = 0;
					cd.save_account = null;
					cd.save_password = null;
				}
				// Example: editing a camera from ID 123456789 to 987654321 removes the old
				// directory and creates a new one. Keeping the same ID touches no directory, and
				// add mode always creates one.
				boolean create_newdir = false;
				if ( true == edit_entry ) {
					if ( false == old_camid.equals(cd.camId) ) {
						Directory.remove( getFileStreamPath( old_camid ) );
						create_newdir = true;
					}
				}
				else {
					create_newdir = true;
				}
				if ( true == create_newdir ) {
					// The directory takes the camera ID as its name inside the app's private files
					// area. Its path is stored in the result for the caller.
					File  dir = IdPasswordSettings.this.getFileStreamPath( cd.camId );
					cd.path = dir.toString();
					dir.mkdir();
				}
				// The result goes back on the same intent that started the activity, under the
				// "CameraData" key that onCreate reads.
				bundle = new Bundle();
				bundle.putSerializable("CameraData", cd);
				intent.putExtras(bundle);                        						
				setResult(RESULT_OK, intent);
				finish();
				
			}
			}
		}
		}
		});
		Button cancel_btn = (Button)findViewById(R.id.cancel_idPasswd);
		cancel_btn.setSelected(true);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The incoming intent is handed back unchanged, marked as cancelled.
				setResult(RESULT_CANCELED, intent);
				finish();
				
			}
		});
	}
	 @Override  
	    public void onConfigurationChanged(Configuration newConfig)   
	    {   
	        super.onConfigurationChanged(newConfig);   
	        // The button row is made visible in both orientations, so rotating never hides OK and
	        // Cancel.
	        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
	    		LinearLayout buttonlayout = (LinearLayout)findViewById(R.id.buttonlayout);
	    		buttonlayout.setVisibility(View.VISIBLE);
	    	}
	    	else{
	    		LinearLayout buttonlayout = (LinearLayout)findViewById(R.id.buttonlayout);
	    		buttonlayout.setVisibility(View.VISIBLE);
	    	}
	    }
	/**
	 * The time of the last touch or key event in milliseconds. It is 0 until the first
	 * interaction.
	 */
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
	 		{	
	 			// Example: an interaction at t=1000 and a leave hint at t=1050 differ by 50 ms,
	 			// which is under 100, so the main activity is finished through its static
	 			// reference and the process is killed. A leave hint at t=1200 does nothing.
	 			MCamView.MCam.finish();	
	 			android.os.Process.killProcess(android.os.Process.myPid());   
	 		}
	 	}
}
