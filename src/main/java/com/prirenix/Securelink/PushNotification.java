/*
 * Lets the user view and change a camera's push alarm settings by exchanging UDP datagrams with a
 * service on the loopback address, port 6037. Each request is a byte buffer that starts with the
 * 0xAB 0xCD magic, a two-byte length, format version 1 and an opcode. Tag-length-value records
 * follow, and a closing 0xFE ends the buffer; each task's own parseReply checks the reply in the
 * same way. Three AsyncTasks share the activity's Admin_data credentials and the CameraData cd:
 * the fetch task fills psi, showSupportType copies psi into fields and widgets, and the update
 * click hands off to the register task, whose success starts the set task. The register task sends
 * the static push_trigger bitmask, while the set task sends the spinner, bound and unit fields.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gcm.GCMBaseIntentService;
import com.starvedia.utility.MsgDialog;
import com.starvedia.utility.PushSettingsInfo;
import com.starvedia.utility.Utility;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.util.EncodingUtils;

/**
 * Reads a camera's push alarm settings, shows them for editing and writes them back. It expects a
 * serializable CameraData extra under "CameraData". The requests run in order:
 * GetPushSettingsinfoTask, then, on update, RegisterPushTask, whose success starts
 * SetPushSettingsTask.
 */
public class PushNotification extends Activity {
    final static String _TAG = "mCamView-PushNotification";
    /**
     * Bitmask of the enabled push triggers: motion 1, DI 2, sound 4, PIR 8, temperature 16. The
     * toggle listeners add or subtract their own bit, so the value stays correct only if it starts
     * equal to the checked toggles; showSupportType sets it from push_event after restoring them.
     * Because it is static, it outlives this activity instance and is shared with any other
     * instance.
     */
    public static int push_trigger;
    EditText camName_et;
    
    ToggleButton p_motion_tb;
    ToggleButton p_sound_tb;
    ToggleButton p_pir_tb;
    ToggleButton p_temp_tb;
    ToggleButton p_di_tb;
    
    RadioButton p_temp_unit_c;
    RadioButton p_temp_unit_f;
    
    EditText higher;
    EditText lower;
    
    /**
     * Settings parsed from a successful fetch reply; it is null until GetPushSettingsinfoTask
     * succeeds, and showSupportType reads it, so that method must not run before psi is set.
     */
    PushSettingsInfo psi;
    /**
     * Stored motion and sound levels read from psi, used only to preselect the two spinners; level
     * n selects position n-1.
     */
    int motion_sensitivity;
    int sound_alarm;
    /**
     * The levels SetPushSettingsTask actually sends. Only the spinner listeners assign them,
     * mapping positions 0..9 to levels 1..10, and they keep their default of 0 until a selection
     * event fires.
     */
    int new_motion_sensitivity;
    int new_sound_alarm;
    int current_temperature;
    /**
     * Alarm bounds are loaded from psi for display, then overwritten from the two text fields on
     * each update click before SetPushSettingsTask sends them.
     */
    int high_temperature;
    int low_temperature;
    /**
     * di_current, pir_status and temperature_alarm are only compared with -1, which hides the
     * matching row in showSupportType.
     */
    int di_current;
    int pir_status;
    /**
     * 0 for the p_c unit and 1 for p_f; it starts from psi, the radio buttons change it, and
     * SetPushSettingsTask sends it as four bytes.
     */
    int temperature_type;
    int temperature_alarm;
    /**
     * Trigger mask as stored in cd when the screen opened; showSupportType checks one toggle per
     * set bit and then copies the mask into push_trigger.
     */
    int push_event;
    String admin_account;
    String admin_pw;
    /**
     * Reused for both the incoming extras and each outgoing result; every result path first
     * replaces it with a new Bundle.
     */
    Bundle bundle;
    Bundle bundle_return;
    CameraData cd;
    
    int push_camera_name_len;
    String push_camera_name;
    /**
     * Static flag returned as the set_gmail_account extra when the user agrees to set up an
     * account; this code only ever sets it to 1.
     */
    public static int set_account = 0;
    
    /** This Account data for change setting !!! **/
    String[] Admin_data = new String[2];
    
    /**
     * Id of the managed credentials dialog, passed to showDialog and matched in onCreateDialog.
     */
    private static final int Authentication_dialog =0;

    
    
    /**
     * Chooses one of three starts. If cd has no registration id and GCMBaseIntentService has none
     * either, it only asks whether to set up an account. Otherwise it loads the saved credentials
     * from cd: with no saved account it opens the credentials dialog, and with one it starts the
     * settings fetch at once. No layout is set here; showSupportType sets it only after a fetch
     * succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static flag in MCamView, set on every start of this screen whichever branch follows.
        MCamView.skip_check_network = true;
        
        bundle = getIntent().getExtras();
        // cd is dereferenced a few lines below with no check, so the caller must supply this
        // extra.
        cd=(CameraData)bundle.getSerializable("CameraData");
        
        //++++++++++++++Check that user set google account ??++++++++++++++//
        String registrationId = GCMBaseIntentService.now_regID;
        // Both sources must be empty for the prompt. An empty cd.registerId with a non-null
        // now_regID goes to the else branch, which fills cd.registerId from
        // MCamView.registrationId instead.
        if( cd.registerId.equals("") && registrationId == null ){
            
            AlertDialog.Builder ab = new AlertDialog.Builder(this); 
            ab.setMessage(R.string.notification_false);
            ab.setCancelable(false);

            // Agreeing returns RESULT_OK carrying only the set_gmail_account flag and finishes,
            // leaving the account setup to the caller; no settings request is made on this path.
            ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    try{
                        set_account =1;
                        bundle = new Bundle();
                        bundle.putInt("set_gmail_account", set_account);
                        Intent pn_intent = new Intent(); 
                        // bundle all config data to this intent, and return to MCamView 
                        /* Put the extras data into this intent. */
                        pn_intent.putExtras(bundle);
                        /* Return a result. */
                        setResult(RESULT_OK,pn_intent);
                        finish();
                        Log.i(_TAG, "set google account!!!");
                    }catch(Exception e){
                        Log.e(_TAG,e.toString());
                    }
                }
            });
        
            // Declining finishes without calling setResult, so the caller receives
            // RESULT_CANCELED.
            ab.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
        
            AlertDialog alert = ab.create();
            alert.setIcon(R.drawable.alert_dialog_icon);
            alert.setTitle(R.string.warning);
            alert.show();
            /** End of AlertDialog **/
            
        }else{
            
            // Admin_data holds the credentials every task writes into its packet: index 0 is the
            // account and index 1 the password. They start from the values saved in cd and are
            // replaced by whatever the credentials dialog collects.
            Admin_data[0] = cd.save_account;
            Admin_data[1] = cd.save_password;
            
            // The register task later sends cd.registerId, so an empty one is filled here from
            // MCamView before any request starts.
            if( cd.registerId.equals("") ){
                cd.registerId = MCamView.registrationId;
            }
            
            // Kept apart from push_trigger: showSupportType first uses it to check the toggles,
            // then copies it into push_trigger.
            push_event = cd.push_event;
            
            Log.i(_TAG, "save admin account === " + Admin_data[0]);
            Log.i(_TAG, "push_event === " + push_event);
            Log.i(_TAG, "push_registerID === " + cd.registerId);
            
            //++++++++++++ Check and decide show authentication dialog or not ++++++++++++++// 
            if ( Admin_data[0] == null ) {
                
                // No saved account: the soft keyboard is forced open for the credentials dialog,
                // and the fetch starts later from that dialog's OK button.
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                                        InputMethodManager.HIDE_IMPLICIT_ONLY);
                /** call the authentication dialog **/
                showDialog(Authentication_dialog);
                
            }else {
                //+++++++++++++ use account Send udp to get Push_settings_info +++++++++++// 
                new GetPushSettingsinfoTask().execute(cd.camId);
                // With a saved account the fetch runs at once; its onPostExecute either builds the
                // screen or shows an error.
                Log.i(_TAG, "Admin_data[0] not null ");
            }
        }
    }
    
    /**
     * Builds the editing screen from psi and wires the controls to the fields the tasks send. The
     * order matters: layout first, then the listeners, then the initial values. As a result, the
     * setChecked calls near the end fire the toggle listeners, and the final assignment of
     * push_trigger discards the counts they added. It runs once per successful fetch, from
     * GetPushSettingsinfoTask.onPostExecute.
     */
    public void showSupportType(){
        setContentView(R.layout.push_notification);
        
        /* get value from pushsetting info */
        motion_sensitivity = psi.motionSensitivity;
        // This snapshot from psi only fills the widgets. The set request sends temperature_type
        // directly and the bounds as re-read from their text fields, while the levels it sends
        // come from the spinner listeners.
        sound_alarm = psi.sound_alarm;
        current_temperature = psi.current_temperature;
        high_temperature =  psi.high_temperature;
        low_temperature = psi.low_temperature;
        di_current = psi.di_current;
        pir_status = psi.pir_startus;
        temperature_type = psi.temperature_type;
        temperature_alarm = psi.temperature_alarm;
        Log.i(_TAG,"motion_sensitivity = "+motion_sensitivity);
        Log.i(_TAG,"sound_alarm = "+sound_alarm);
        Log.i(_TAG,"current_temperature = "+current_temperature);
        Log.i(_TAG,"di_current = "+di_current);
        Log.i(_TAG,"pir_status = "+pir_status);
        
               
        /****+++++ Back to MCam View Button +++++****/
        final Button back_bt = (Button)findViewById(R.id.push_settings_back);
        // Back only finishes; no result is set on this path, so the caller gets whatever result an
        // earlier update click left, if any.
        back_bt.setSelected(true);
        back_bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
            
        /** Send data to update push notification **/
        Button push_update_bt = (Button)findViewById(R.id.push_update);
        // Each click sets RESULT_OK with cd before validating, so even a rejected click leaves a
        // result in place; validation then decides whether the register request starts.
        push_update_bt.setSelected(true);
        push_update_bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putSerializable("CameraData", cd);
                Intent pn_intent = new Intent();
                // bundle all config data to this intent, and return to MCamView 
                        
                /* Put the extras data into this intent. */
                pn_intent.putExtras(bundle);
                /* Return a result. */
                PushNotification.this.setResult(RESULT_OK,pn_intent);
                // Inside this branch cd.push_event takes push_trigger before the bounds are
                // checked, so it changes even when the bounds are then rejected.
                if(cd!=null)    //if Cameradata is NULL, abort this request
                {
                    //assign the Configuration to cd 
                    cd.push_event = push_trigger;
                        
                    // Both bound fields must hold whole-number text; on empty or other text a
                    // message is shown and nothing is sent. These values are what
                    // SetPushSettingsTask sends.
                    try {
                        // Parsing stops at the first bad field. With "20" and "x",
                        // high_temperature is already 20 when the message appears, and
                        // low_temperature keeps its previous value.
                        high_temperature = Integer.valueOf(higher.getText().toString());
                        low_temperature = Integer.valueOf(lower.getText().toString());
                    } catch (NumberFormatException e) {
                        new MsgDialog(PushNotification.this, R.string.boundValueMustBeAWholeNumber).Show();
                        return;
                    }
                    
                    // Equal bounds pass. For example, 30 and 30 goes on to the request, while a
                    // high of 10 and a low of 20 only shows the message.
                    if(high_temperature < low_temperature){
                    				
                        MsgDialog md = new MsgDialog(PushNotification.this, R.string.higherBoundValueCannotLessThanLowerBoundValue);
                        md.Show();
			    		
                    }else{
                        
                        // The register request, and the set request that follows its success,
                        // start only when MCamView.device_push_status is null; otherwise this
                        // click sends nothing.
                        if ( MCamView.device_push_status == null ) {
                            new RegisterPushTask().execute(cd.camId);
                        }
                        Log.i(_TAG,"push save trigger == " + cd.push_event);
                    }
		                        
                }else
                    Log.e(_TAG,"Error - CameraData is NULL");
                
            }
        });
        
        /****+++++ Choose the temperature unit ++++++****/
        p_temp_unit_c = (RadioButton)findViewById(R.id.p_c);
        // The radio buttons only change the field sent later; their initial check is set near the
        // end of this method from temperature_type.
        p_temp_unit_c.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                temperature_type = 0;
            }
        });
        
        p_temp_unit_f = (RadioButton)findViewById(R.id.p_f);
        p_temp_unit_f.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                temperature_type = 1;
            }
        });
        
        /****+++++ Set the Push trigger ItemList ++++++****/
        p_motion_tb = (ToggleButton)findViewById(R.id.push_motion_tb);
        // Each toggle adds its bit when checked and subtracts it when cleared. CompoundButton
        // calls the listener only on a real state change, so the sum tracks the mask as long as it
        // starts in step. Example: from 0, checking motion and sound gives 5, and clearing sound
        // then gives 1.
        p_motion_tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    push_trigger++;
                }else{
                    push_trigger--;
                }
                
            }
        });
        
        p_di_tb = (ToggleButton)findViewById(R.id.push_di_tb);
        // Bit 0x02, matched by the DI check near the end of this method.
        p_di_tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    push_trigger+=2;
                }else{
                    push_trigger-=2;
                }
                
            }
        });
        
        p_sound_tb = (ToggleButton)findViewById(R.id.push_sound_tb);
        // Bit 0x04, matched by the sound check near the end of this method.
        p_sound_tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    push_trigger+=4;
                }else{
                    push_trigger-=4;
                }
            
            }
        });
        
        
        p_pir_tb = (ToggleButton)findViewById(R.id.push_pir_tb);
        // Bit 0x08, matched by the PIR check near the end of this method.
        p_pir_tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    push_trigger+=8;
                }else{
                    push_trigger-=8;
                }
                
            }
        });
        
        p_temp_tb = (ToggleButton)findViewById(R.id.push_temp_tb);
        // Bit 0x10, matched by the temperature check near the end of this method.
        p_temp_tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    push_trigger+=16;
                }else{
                    push_trigger-=16;
                }
                
            }
        });
        
        /****+++++ Set Motion Sensitive Spinner  ++++++****/
        Spinner motionsen = (Spinner) findViewById(R.id.montion_Spinner);
        // Both spinners use the same sensitivity array, so its order must match the levels 1..10
        // that the listeners assign by position.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.sensitivity, android.R.layout.simple_spinner_item);  
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        motionsen.setAdapter(adapter);
        // A stored level of n selects position n-1; level 3, for example, selects the third entry.
        motionsen.setSelection(motion_sensitivity-1);
        motionsen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(AdapterView<?> parent,
                    View view, int position, long id) {
               
                // Position p becomes level p+1; a position past 9 leaves the previous value in
                // place.
                switch(position){
                case 0:
                    new_motion_sensitivity = 1;
                    break;
                    
                case 1:
                    new_motion_sensitivity = 2;
                    break;
                    
                case 2:
                    new_motion_sensitivity = 3;
                    break;
                    
                case 3:
                    new_motion_sensitivity = 4;
                    break;
                    
                case 4:
                    new_motion_sensitivity = 5;
                    break;
                    
                case 5:
                    new_motion_sensitivity = 6;
                    break;
                    
                case 6:
                    new_motion_sensitivity = 7;
                    break;
                    
                case 7:
                    new_motion_sensitivity = 8;
                    break;
                    
                case 8:
                    new_motion_sensitivity = 9;
                    break;
                    
                case 9:
                    new_motion_sensitivity = 10;
                    break;
                    
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
            
        });
        
        /****+++++ Set Sound Alarm Spinner  ++++++****/
        Spinner soundsen = (Spinner) findViewById(R.id.push_sound_sp);
        ArrayAdapter<CharSequence> sound_adapter = ArrayAdapter.createFromResource(
                this, R.array.sensitivity, android.R.layout.simple_spinner_item);  
        sound_adapter.setDropDownViewResource(R.layout.spinner_layout);
        soundsen.setAdapter(sound_adapter);
        // Preselects the sound spinner the same way: a stored level of n selects position n-1.
        soundsen.setSelection(sound_alarm-1);
        soundsen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(AdapterView<?> parent,
                    View view, int position, long id) {
               
                // Same mapping as the motion spinner: position 4 sends level 5.
                switch(position){
                case 0:
                    new_sound_alarm = 1;
                    break;
                    
                case 1:
                    new_sound_alarm = 2;
                    break;
                    
                case 2:
                    new_sound_alarm = 3;
                    break;
                    
                case 3:
                    new_sound_alarm = 4;
                    break;
                    
                case 4:
                    new_sound_alarm = 5;
                    break;
                    
                case 5:
                    new_sound_alarm = 6;
                    break;
                    
                case 6:
                    new_sound_alarm = 7;
                    break;
                    
                case 7:
                    new_sound_alarm = 8;
                    break;
                    
                case 8:
                    new_sound_alarm = 9;
                    break;
                    
                case 9:
                    new_sound_alarm = 10;
                    break;
                    
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
            
        });
        
        /****+++++++Hide the camera name row ++++++++**/
        TextView current_t = (TextView)findViewById(R.id.push_current_temp);
        // The camera name row is hidden on this screen whatever the settings hold.
        RelativeLayout cam_name_r = (RelativeLayout) findViewById(R.id.cam_name_rl);
        cam_name_r.setVisibility(android.view.View.GONE);
        
        /****+++++++Set Higher alarm temperature ++++++++**/
        higher = (EditText)findViewById(R.id.push_higher_bound);
        // The bound fields show the stored values as decimal text; the update click parses them
        // back into high_temperature and low_temperature.
        higher.setText(String.valueOf(high_temperature));
        
        /****+++++++Set Lower alarm temperature ++++++++**/
        lower = (EditText)findViewById(R.id.push_lower_bound);
        lower.setText(String.valueOf(low_temperature));
        
        /****+++++++For update Show /Hide ++++++++**/
        RelativeLayout temp_r = (RelativeLayout) findViewById(R.id.temp_rl);
        // A value of -1 hides a row: temperature_alarm controls the temperature row, pir_status
        // the PIR row and di_current the DI row. The toggles inside hidden rows are still restored
        // from the mask below.
        if(-1 == temperature_alarm){
            temp_r.setVisibility(android.view.View.GONE);
        }
        
        RelativeLayout pir_r = (RelativeLayout) findViewById(R.id.pir_rl);
        if(-1 == pir_status){
            pir_r.setVisibility(android.view.View.GONE);
        }
        
        RelativeLayout di_r = (RelativeLayout) findViewById(R.id.di_rl);
        if(-1 == di_current){
            di_r.setVisibility(android.view.View.GONE);
        }
        
        /****+++++++ Temperature Value +++++++++++**/
        if(temperature_type == 0){
            // The unit radio button and the suffix of the current reading both follow
            // temperature_type; any value other than 0 is treated as the second unit.
            p_temp_unit_c.setChecked(true);
            current_t.setText(current_temperature + "\u569d\u00b0c");
        }else{
            p_temp_unit_f.setChecked(true);
            current_t.setText(current_temperature + "\u569d\u00b0f");
        }
        
        /****+++++++++ For update push_trigger +++++++++**/
        if((push_event&1)>0){      // motion
            // On a toggle that was unchecked, setChecked(true) fires its listener and adds the bit
            // to push_trigger. The assignment after these checks overwrites that sum with
            // push_event, so it must stay after them.
            p_motion_tb.setChecked(true);
        }
        if((push_event&2)>0){      // DI
            p_di_tb.setChecked(true);
        }
        if((push_event&4)>0){      // sound
            p_sound_tb.setChecked(true);
        }
        if((push_event&8)>0){      // PIR
            p_pir_tb.setChecked(true);
        }
        if((push_event&0x10)>0){   // temperature
            p_temp_tb.setChecked(true);
        }
        
        // Example: a push_event of 0x14 checks sound and temperature, push_trigger becomes 20, and
        // later toggle flips adjust it from there.
        push_trigger = push_event;  //change the event
        Log.i(_TAG, "new_sound_alarm = " + new_sound_alarm);
        
    }
    
    
    /**
     * Builds the credentials dialog for Authentication_dialog and returns null for any other id.
     * Activity's managed dialogs call this once per id and reuse the result, so when showDialog
     * reopens it after an error the fields still hold what was typed.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        
	    AlertDialog dialog=null;
	        switch (id) {
	            case Authentication_dialog:
	                LayoutInflater factory = LayoutInflater.from(this);
	                final View textEntryView = factory.inflate(R.layout.authentication_dialog, null);
	                final EditText admin_account = (EditText) textEntryView.findViewById(R.id.username_edit);
	                final EditText admin_pw = (EditText) textEntryView.findViewById(R.id.password_edit);

	                dialog = new AlertDialog.Builder(this)
	                .setTitle(R.string.authentication)
	                .setView(textEntryView)
	                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                        // OK copies both fields into Admin_data before any check, so the
	                        // previous pair is replaced even if the account turns out to be empty.
	                        Admin_data[0] = admin_account.getText().toString();
	                        Admin_data[1] = admin_pw.getText().toString();
	                        if (cd != null){    //if Cameradata is NULL, abort this request
	                            // getText().toString() gives a non-null string, so only the empty
	                            // check matters here. An empty account shows an error whose OK
	                            // reopens this dialog, and an empty password is accepted.
	                            if (Admin_data[0]!=null && !Admin_data[0].equals("")) {
	                                new GetPushSettingsinfoTask().execute(cd.camId);
	                            }else{
	                                MsgDialog md = new MsgDialog(PushNotification.this, R.string.error ,R.string.authnotnull, false, R.string.ok, new DialogInterface.OnClickListener() {
	                                    
	                                    @Override
	                                    public void onClick(DialogInterface dialog, int id) {
	                                        showDialog(Authentication_dialog);
	                                    }
	                                });
	                                md.Show();
	                            }
	                        }else{
	                            Log.e(_TAG,"Error - CameraData is NULL");
	                        }
	                        
	                        // The keyboard forced open in onCreate is hidden on every OK click,
	                        // whichever branch ran.
	                        InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	                        mgr.hideSoftInputFromWindow(admin_account.getWindowToken(), 0);
	                        }
	                })
	                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                        
	                        // Cancel returns RESULT_OK with cd and finishes without sending any
	                        // request.
	                        bundle = new Bundle();
	                        bundle.putSerializable("CameraData", cd);
	                        Intent OS_intent = new Intent();
	                        //bundle all config data to this intent, and return to MCamView
	                            
	                        /* Put the extras data into this intent. */
	                        OS_intent.putExtras(bundle);
	                        /* Return a result. */
	                        PushNotification.this.setResult(RESULT_OK,OS_intent);
	                        finish();
	                        }
	                })
	                .create();
	                break;
	            default:
	                break;
		    }
		    return dialog;
        }
    
    
    /**
     * Only logs the key before the default handling, which finishes the activity.
     */
    public void onBackPressed(){
        Log.e(_TAG, "PushNotification-onBackPressed, get BACK key!!!");
        super.onBackPressed();
    }
    
    /* convert int to big. end form */
    public byte[] toByteArray(int number) {
        // Writes the int big-endian into four bytes, filling from the last index and shifting
        // right by 8 at each step. Example: 300 gives {0x00, 0x00, 0x01, 0x2C}, and -5 gives
        // {0xFF, 0xFF, 0xFF, 0xFB} because the shift keeps the sign.
        int temp = number;
        byte[] ba = new byte[4]; //creating the byte array

        for (int i = ba.length - 1; i > -1; i--) {
            ba[i] = (byte) (temp & 0xff);
            temp = temp >> 8;
        }

        return ba;
    }
	/**
	 * Time of the last user interaction in milliseconds; while it is 0, a leave hint is always far
	 * outside the 100 ms window.
	 */
	long userInteractionTime = 0;

	@Override
	public void onUserInteraction() {
		// Home calls this just before onUserLeaveHint, so a leave within 100 ms is the user's.
		userInteractionTime = System.currentTimeMillis();
	}

        /**
         * When the leave follows an interaction within 100 ms, MCamView.MCam is finished and the
         * process is killed, so the whole app stops instead of going to the background; a later
         * leave does nothing here.
         */
        @Override
        protected void onUserLeaveHint(){
            if(System.currentTimeMillis() - userInteractionTime < 100L){
                    MCamView.MCam.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
            }
    }
    /**
     * Fetches the current push alarm settings for the camera id passed to execute. It sends opcode
     * 0x8A with the credentials and ten zero-valued one-byte records, then waits up to 10 seconds
     * for a reply. Back on the UI thread it either shows an error or parses the reply into psi and
     * builds the screen.
     */
    private class GetPushSettingsinfoTask extends AsyncTask<String, Void, byte[]>{
        
        /**
         * Created with the task, so each execution gets its own progress dialog; onPostExecute
         * also uses whether it is still showing to decide whether to act.
         */
        private final ProgressDialog dialog = new ProgressDialog(PushNotification.this);
	 
        /**
         * Set only by the back key. A cancelled task still completes its network call, but
         * onPostExecute then ignores the reply.
         */
        boolean cancelled = false;
        
        @Override
        protected void onPreExecute() {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(getString(R.string.get_settings));
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the first back press counts (repeat count 0): it dismisses the progress
                    // dialog and finishes the activity, and the task's reply is later dropped.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        cancelled = true;
                        dialog.dismiss();
                        finish();
                        return true;
                    }
                    return false;
                }
            });                
            dialog.show();
        }
        
        /**
         * Returns the whole 1514-byte receive buffer when a reply arrives, with bytes past the
         * datagram left as zero, or null on a timeout or any socket error. camid must have at
         * least nine ASCII characters, since exactly nine are copied.
         */
        @Override
        protected byte[] doInBackground(String... args) {
        
            String camid = args[0];
		
            int offset = 0;
            int serverPort = 6037;
            DatagramSocket sock = null;
            try{
                sock = new DatagramSocket();
                // receive blocks for at most 10 seconds; a timeout surfaces as a
                // SocketTimeoutException, which is an InterruptedIOException and is turned into a
                // null result below.
                sock.setSoTimeout(10000);
                			
                byte[] camid_array 	= EncodingUtils.getAsciiBytes(camid);
                byte[] account_array = EncodingUtils.getAsciiBytes(Admin_data[0]);
                byte[] password_array = EncodingUtils.getAsciiBytes(Admin_data[1]);
                					
                // Worked size for account "admin" and password "1234": 58 + 9 = 67 bytes, so the
                // length byte written below is 63.
                int account_and_password_len = account_array.length + password_array.length;
                // The 58 fixed bytes are: 6 header bytes, 3 for record 0x01, 12 for the camera id
                // record, 3 around each of the account and password values, 30 for ten three-byte
                // records, and the final 0xFE.
                int pkt_len = 58 + account_and_password_len;
                byte[] msg = new byte[pkt_len];
                				
                // Header: magic 0xAB 0xCD, then a big-endian length in bytes 2 and 3 counting
                // everything after the first four bytes, with the high byte written as 0. Format
                // version 1 and opcode 0x8A follow.
                msg[offset++]=(byte) 0xAB;
                msg[offset++]=(byte) 0xCD;
                msg[offset++]=(byte) 0x00;
                msg[offset++]=(byte) (pkt_len - 4);
                msg[offset++]=(byte) 0x01;
                msg[offset++]=(byte) 0x8A;

                /* ---socket append the TLV ---- */
                msg[offset++]=(byte) 0x01;	//Tag
                msg[offset++]=(byte) 0x01;	//length	
                msg[offset++]=(byte) 0x01;	//value
                msg[offset++]=(byte) 0x02;	//Tag
                msg[offset++]=(byte) 0x0A;	//length
                // Record 0x02 has length 10: nine id characters followed by the 0x00 written after
                // them.
                msg[offset++]=camid_array[0];
                msg[offset++]=camid_array[1];
                msg[offset++]=camid_array[2];
                msg[offset++]=camid_array[3];
                msg[offset++]=camid_array[4];
                msg[offset++]=camid_array[5];
                msg[offset++]=camid_array[6];
                msg[offset++]=camid_array[7];
                msg[offset++]=camid_array[8];			
                msg[offset++]=(byte) 0x00;
                // Record 0x0E holds the account plus a terminating zero, hence the length
                // account+1. The loop copies the bytes at offset without moving it, so offset is
                // advanced after the loop.
                msg[offset++]=(byte) 0x0E; //14
                msg[offset++]=(byte) (account_array.length + 1); 
                for( int i = 0; i < account_array.length; i++ ){
                    msg[i + offset ]=account_array[i];
                }
                
                offset += (account_array.length);
                // This zero ends the account value; the same zero-after-value pattern closes
                // record 0x0F after the password.
                msg[offset++] = (byte) 0x00;
                msg[offset++] = (byte) 0x0F;
                msg[offset++] = (byte) (password_array.length + 1); // length

                for( int j = 0; j < password_array.length; j++ ){
                    msg[j + offset ]=password_array[j];
                }
                offset += (password_array.length);
                
                /* ---socket append GET settings command ---- */
                msg[offset++]=(byte) 0x00;   //end of password
                // Ten one-byte records follow, each made of a tag, a length of 1 and a value of 0.
                msg[offset++]=(byte) 0x86;   //Tag
                msg[offset++]=(byte) 0x01;   //length
                msg[offset++]=(byte) 0x00;    
                
                msg[offset++]=(byte) 0x90;   //Tag
                msg[offset++]=(byte) 0x01;   //length
                msg[offset++]=(byte) 0x00;   
                
                msg[offset++]=(byte) 0xA8;   //Tag
                msg[offset++]=(byte) 0x01;   //length
                msg[offset++]=(byte) 0x00;
                
                msg[offset++]=(byte) 0xA9;   //Tag
                msg[offset++]=(byte) 0x01;   //length
                msg[offset++]=(byte) 0x00;
                
                msg[offset++]=(byte) 0xAA;   //Tag
                msg[offset++]=(byte) 0x01;   //length
                msg[offset++]=(byte) 0x00;
                
                msg[offset++]=(byte) 0xAB;   //Tag
                msg[offset++]=(byte) 0x01;   //length
                msg[offset++]=(byte) 0x00;
                
                msg[offset++]=(byte) 0xAC;   //Tag
                msg[offset++]=(byte) 0x01;   //length
                msg[offset++]=(byte) 0x00;
                
                msg[offset++]=(byte) 0xAD;   //Tag
                msg[offset++]=(byte) 0x01;   //length
                msg[offset++]=(byte) 0x00;
                
                msg[offset++]=(byte) 0xAE;   //Tag
                msg[offset++]=(byte) 0x01;   //length
                msg[offset++]=(byte) 0x00;
                
                msg[offset++]=(byte) 0xB0;   //Tag
                msg[offset++]=(byte) 0x01;   //length
                msg[offset++]=(byte) 0x00;
                
                msg[offset++]=(byte) 0xFE; //end of terminated
                							
                // The request goes only to the loopback address on port 6037, so the receiving
                // service must run on the same device.
                InetAddress local = InetAddress.getByName("127.0.0.1");
                DatagramPacket packet = new DatagramPacket(msg, pkt_len, local, serverPort);
			 	   		
                try {
                    sock.send(packet);
                    
                    //Receive a packet
                    byte[] recvBuf = new byte[1514];//FIXME MAX buffer size
                    // One datagram is read; a reply longer than the buffer is cut to 1514 bytes.
                    DatagramPacket recvPkt = new DatagramPacket(recvBuf, recvBuf.length);
                    sock.receive(recvPkt);
                    sock.close();
                    return recvBuf;
                    
                }catch(InterruptedIOException ste) {
                    // Timeouts and other I/O failures return null, which onPostExecute reports as
                    // a failed fetch.
                    Log.i(_TAG, "sock.receive timeout!!!");
                    return null;
                }catch(IOException ie) {
                    Log.e(_TAG, "IOException, ie = " + ie.toString());
                    return null;
                }
               
            }catch(UnknownHostException uhe) {
                // Address and socket setup errors fall through to the final null return; the
                // finally block closes the socket on every path.
                Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
                
            }catch (SocketException se) {
                Log.e(_TAG, "SocketException = " + se.toString());
                
            }finally {
                if( sock != null ) {
                    sock.close();
                }
            }
            
            
            return null;
        }
        
        /**
         * Acts only if the user has not cancelled and the progress dialog is still up. A null
         * reply shows a failure message that finishes the activity, and a nonzero parseReply code
         * shows a mapped message. A code of 0 parses the reply into psi and builds the screen.
         */
        @Override
        protected void onPostExecute(byte[] rxMsg) {
            if ( !cancelled && dialog.isShowing() ) {
                dialog.dismiss();
                if (rxMsg == null){
                    MsgDialog md = new MsgDialog(PushNotification.this, R.string.error, R.string.get_settings_failed, false, R.string.ok, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
                    md.Show();
                }else{
                    // Negative codes from parseReply (-1 magic, -2 version, -3 opcode) and any
                    // reason not listed all reach the default message.
                    int failedReason = parseReply(rxMsg);
                    if (failedReason != 0) {
                        int errId;
                        switch (failedReason) {
                        case 1:                     // login failed : PASSWORD ERROR
                            errId = R.string.lvideo_password_error;
                            break;
                        case 2:                     // login failed : USER FULL
                            errId = R.string.lvideo_user_full;
                            break;
                        case 3:                     // login failed : CAMERA OFFLINE
                            errId = R.string.lvideo_camera_offline;
                            break;
                        case 15:                    // login failed : ACCESS DENIED
                            errId = R.string.lvideo_access_denied;
                            break;
                        case 7:                     // login failed : REJECT
                            errId = R.string.lvideo_reject;
                            break;
                        case 26:               // login error
                            errId = R.string.usernameerror;
                            break;
                        case 8:                     // login failed : INTERNAL FAILURE
                            errId = R.string.error;
                            break;
                        case 4:
                            errId = R.string.settings_updated_failed;
                            break;
                        case 5:
                            errId = R.string.get_settings_failed;
                            break;
                        default:
                            errId = R.string.getsettings_get_Other_settings_failed;
                        }
                        Log.e(_TAG, "Faield reason = " + failedReason + ". errId = " + errId);
                        // Only code 26 lets the user retry: its OK reopens the credentials dialog
                        // instead of finishing.
                        if (failedReason == 26) { // authenticate failed
                            MsgDialog md = new MsgDialog(PushNotification.this, R.string.error, errId, false, R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    showDialog(Authentication_dialog);
                                }
                            });
                            md.Show();
                        } else {
                            MsgDialog md = new MsgDialog(PushNotification.this, R.string.error, errId, false, R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });
                            md.Show();
                        }
                        return; // nothing to show from a failed reply
                    }

                    // psi is replaced only after a successful reply, and showSupportType must
                    // follow Parse because it reads psi.
                    psi = new PushSettingsInfo();
                    psi.Parse(rxMsg);
                    showSupportType();
                }
            }
        }
        
        /**
         * Returns 0 on success, -1 if the magic is wrong, -2 if byte 4 is not version 1, -3 if the
         * opcode is not 139 (0x8B), and otherwise the failure reason. Records are walked from byte
         * 6 as tag, length and value, and only the first value byte of each is read.
         */
        int parseReply(byte[] pkt) {
            int failedReason = 0;
            if (pkt[0] == (byte)0xAB && pkt[1] == (byte)0xCD) {
                /* valid packet, parse it */
                if (1 != pkt[4]) {    // message format version
                    failedReason = -2;
                    Log.e( _TAG, String.format("message format version %d incorrect", pkt[4]) );
                } else {
                    // The opcode is read unsigned; as a signed byte 139 would be -117 and could
                    // never match.
                    int rep_op = Utility.toUnsigned( pkt[5] );
                    if( 139 == rep_op ){    // GSS_MSG_GET_PUSH_ALARM_SETTINGS_REP
                        
                        // With reason 1 and response 1 as defaults, a reply with no response-code
                        // record counts as a failure with reason 1.
                        failedReason = 1;
                        int modelID = 0;
                        byte resp = 1;
                        // Example: 0x00 0x20 in bytes 2 and 3 gives 32; the walk stops once i
                        // reaches that length or when a value byte would lie past the buffer.
                        int total_len = ((pkt[2] & 0xFF) << 8) + (pkt[3] & 0xFF);
                        // i advances by the record's unsigned length plus 2, so a record 09 01 00
                        // at i=6 moves i to 9.
                        for( int i = 6; i < total_len && i + 2 < pkt.length; i += ((pkt[i+1] & 0xFF) + 2)){
                            
                            // pkt[i] is a signed byte, so tags from 0x80 up never match these
                            // cases and are simply skipped by their length.
                            switch( pkt[i] ) {
                                    case 9:     // response code
                                        resp = pkt[i + 2];
                                        break;
                                    case 10:    // failed reason
                                        failedReason = pkt[i + 2];
                                        break;
                                    case 40:    // model ID
                                        modelID = pkt[i + 2];
                                        break;

                            }
                            
                        }
                        
                        Log.d(_TAG, "Parse done!");
                        // Success needs response code 0, which clears any failure reason seen.
                        // When cd.save_admin is 1, the credentials that worked are copied into cd
                        // for the caller.
                        if (resp == 0){
                            if (1 == cd.save_admin) {
                                cd.save_account = Admin_data[0];
                                cd.save_password = Admin_data[1];
                            }
                            Log.i(_TAG, String.format("Play success! modelID = %d", modelID));
                            failedReason = 0;
                        } else {
                            Log.e( _TAG, String.format("responseCode = %d, failedReason = %d", resp, failedReason) );
                        }
                    } else{
                        failedReason = -3;
                        Log.e( _TAG, String.format("message type %d isn't GSS_MSG_GET_PUSH_ALARM_SETTINGS_REP(%d)",
                                pkt[5], 139 ) );
                    }
                }
            } else { /* magic id mismatch, the packet is dropped */
                failedReason = -1;
                Log.e( _TAG, String.format("magic id incorrect, pkt[0] = 0x%x, pkt[1] = 0x%x", pkt[0], pkt[1]) );
            }    
            return failedReason;
        }
    
    }
    
    
    /**
     * Sends opcode 0x88 with the camera id, the credentials, this device's push registration id,
     * its device id and the low two bytes of push_trigger, then waits up to 10 seconds for the
     * reply. Success starts SetPushSettingsTask; any failure shows one message and finishes.
     */
    private class RegisterPushTask extends AsyncTask<String, Void, byte[]>{
        
        private final ProgressDialog dialog = new ProgressDialog(PushNotification.this);
        
        boolean cancelled = false;
        /**
         * Both ids are read when the task is constructed on the UI thread, not when it runs;
         * onCreate filled cd.registerId if it was empty.
         */
        String push_register = cd.registerId;
        String deviced_ID = MCamView.deviceId;
        
        @Override
        protected void onPreExecute() {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(getString(R.string.get_settings));
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Same back handling as the fetch task: the progress dialog closes, the
                    // activity finishes, and the reply is dropped.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        cancelled = true;
                        dialog.dismiss();
                        finish();
                        return true;
                    }
                    return false;
                }
            });                
            dialog.show();
        }
        
        @Override
        protected byte[] doInBackground(String... args) {
        
            String camid = args[0];
            int offset = 0;
            int serverPort = 6037;
            DatagramSocket sock = null;
            
            Log.i(_TAG, "push_register =====" + push_register);
            Log.i(_TAG, "push_deviced =====" + deviced_ID);
            
            try{
                sock = new DatagramSocket();
                sock.setSoTimeout(10000);
                            
                // As in the fetch task, camid must have at least nine ASCII characters.
                byte[] camid_array      = EncodingUtils.getAsciiBytes(camid);
                byte[] account_array    = EncodingUtils.getAsciiBytes(Admin_data[0]);
                byte[] password_array   = EncodingUtils.getAsciiBytes(Admin_data[1]);
                byte[] push_register_id_array = EncodingUtils.getAsciiBytes(push_register);
                byte[] push_deviced_id_array = EncodingUtils.getAsciiBytes(deviced_ID);
                                    
                int account_array_len = account_array.length;
                int password_array_len = password_array.length;
                int push_register_id_len = push_register_id_array.length;
                int push_deviced_id_len = push_deviced_id_array.length;
                int account_plus_password_len = account_array_len + password_array_len;
                int account_plus_pw_push_len = account_plus_password_len + push_register_id_len;
                // The 35 fixed bytes are: 6 header bytes, 12 for the camera id record, 3 around
                // each of the account, password, registration id and device id values, 4 for the
                // trigger record, and 1 for the final 0xFE.
                int tlv_len = 35;
                int tlv_andt_array_len = account_plus_pw_push_len + push_deviced_id_len;
                // Example: an account of 5, a password of 4, a registration id of 20 and a device
                // id of 16 characters give 35 + 45 = 80 bytes, with a length byte of 76.
                int pkt_len = tlv_len + tlv_andt_array_len;
                
                byte[] msg = new byte[pkt_len];
                                            
                msg[offset++]=(byte) 0xAB;
                msg[offset++]=(byte) 0xCD;
                msg[offset++]=(byte) 0x00;
                msg[offset++]=(byte) (pkt_len - 4);
                msg[offset++]=(byte) 0x01;
                msg[offset++]=(byte) 0x88;
                            
                /** socket append the TLV **/
                msg[offset++]=(byte) 0x02;		//Tag
                // Unlike the fetch and set packets, there is no 0x01 record here; the camera id
                // record starts right after the header.
                msg[offset++]=(byte) 0x0A;		//length
                msg[offset++]=camid_array[0];
                msg[offset++]=camid_array[1];
                msg[offset++]=camid_array[2];
                msg[offset++]=camid_array[3];
                msg[offset++]=camid_array[4];
                msg[offset++]=camid_array[5];
                msg[offset++]=camid_array[6];
                msg[offset++]=camid_array[7];
                msg[offset++]=camid_array[8];
                msg[offset++]=(byte) 0x00;      // value = nul 
                msg[offset++]=(byte) 0x0E;      //Tag (14)	
                                            
                msg[offset++]=(byte) (account_array_len+1); 
                for( int i = 0; i < account_array_len; i++ ){
                    msg[i + offset ]=account_array[i];
                }
                                            
                offset += (account_array_len);
                msg[offset++] = (byte) 0x00; //value = nul 
                msg[offset++] = (byte) 0x0F;  //Tag  (15)
                msg[offset++] = (byte) (password_array_len + 1);// length as TLV

                for( int j = 0; j < password_array_len; j++ ){
                    msg[j + offset ]=password_array[j];
                }
                offset += (password_array_len);
                
                /** TLV -> Device Push registration ID setting **/
                msg[offset++]=(byte) 0x00;   // value = 0x00
                // The registration id and device id records use the account layout: tag, a length
                // of value+1, the bytes, then the zero written before the next tag.
                msg[offset++]=(byte) 0xA5;   // Tag
                msg[offset++]=(byte) (push_register_id_len + 1);   //length
                
                for( int a = 0; a < push_register_id_len; a++ ){
                    msg[a + offset ]=push_register_id_array[a];
                }
                offset += (push_register_id_len);
                /** TLV -> Device Push deviced ID setting **/
                msg[offset++]=(byte) 0x00;   // value = 0x00
                msg[offset++]=(byte) 0xD2;   // Tag => for deviced ID
                msg[offset++]=(byte) (push_deviced_id_len + 1);   //length
                
                for( int b = 0; b < push_deviced_id_len; b++ ){
                    msg[b + offset ]=push_deviced_id_array[b];
                }
                offset += (push_deviced_id_len);
                
                /****************** push trigger as two low bytes *******************/
                msg[offset++]=(byte) 0x00;   // value = 0x00
                // The trigger record carries two bytes. For a push_trigger of 21 (motion, sound,
                // temperature) they are 0x00 0x15; higher bits of the int are not sent.
                msg[offset++]=(byte) 0xA6;   // Tag => for push trigger
                msg[offset++]=(byte) 0x02;   //length now use 16 bit
                
                // Only indices 2 and 3 of the big-endian array are used, which are the low 16
                // bits.
                byte[] push_trigger_value = toByteArray(push_trigger);
                msg[offset++]=push_trigger_value[2];  //vaule (>1 byte) 
                msg[offset++]=push_trigger_value[3];
                Log.i(_TAG, String.format("push_trigger_value[0] = %d ,push_trigger_value[1] = %d ," +
                        "push_trigger_value[2] =%d ,push_trigger_value[3] = %d", push_trigger_value[0],push_trigger_value[1],
                        push_trigger_value[2],push_trigger_value[3] ));
                                            
                msg[offset++]=(byte) 0xFE; //end of terminated
                                                    
                InetAddress local = InetAddress.getByName("127.0.0.1");
                DatagramPacket packet = new DatagramPacket(msg, pkt_len, local, serverPort);
                                            
                try {
                    sock.send(packet);
                    
                    //Receive a packet
                    byte[] recvBuf = new byte[1514];//FIXME MAX buffer size
                    DatagramPacket recvPkt = new DatagramPacket(recvBuf, recvBuf.length);
                    sock.receive(recvPkt);
                    sock.close();
                    return recvBuf;
                    
                }catch(InterruptedIOException ste) {
                    Log.i(_TAG, "sock.receive timeout!!!");
                    return null;
                }catch(IOException ie) {
                    Log.e(_TAG, "IOException, ie = " + ie.toString());
                    return null;
                }
               
            }catch(UnknownHostException uhe) {
                Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
                
            }catch (SocketException se) {
                Log.e(_TAG, "SocketException = " + se.toString());
                
            }finally {
                if( sock != null ) {
                    sock.close();
                }
            }
            
            
            return null;
        }
        
        /**
         * Same cancel guard as the fetch task. A null reply or a nonzero code shows an error and
         * finishes. A code of 0 dismisses this progress dialog and starts SetPushSettingsTask with
         * the same camera id, and that task shows its own dialog.
         */
        @Override
        protected void onPostExecute(byte[] rxMsg) {
            if ( !cancelled && dialog.isShowing() ) {
                dialog.dismiss();
                if (rxMsg == null){
                    MsgDialog md = new MsgDialog(PushNotification.this, R.string.error, R.string.settings_updated_failed, false, R.string.ok, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
                    md.Show();
                }else{
                    // Any nonzero code, including the negative parse codes, maps to the same
                    // message.
                    int failedReason = parseReply(rxMsg);
                    if (failedReason == 0) {
                        new SetPushSettingsTask().execute(cd.camId);
                    }else{
                        int errId;
                        errId = R.string.setsettings_set_video_settings_failed;
                        Log.e(_TAG, "Faield reason = " + failedReason + ". errId = " + errId);
                        MsgDialog md = new MsgDialog(PushNotification.this, R.string.error, errId, false, R.string.ok, new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                        md.Show();
                    }
                }
            }
        }
        
        /**
         * Same checks and record walk as the fetch parser, but it expects opcode 136 (0x88) and
         * saves no credentials to cd. Tag 1 is skipped silently, and other unknown tags are
         * logged.
         */
        int parseReply(byte[] pkt) {
            int failedReason = 0;
            if (pkt[0] == (byte)0xAB && pkt[1] == (byte)0xCD) {
                /* valid packet, parse it */
                if (1 != pkt[4]) {    // message format version
                    failedReason = -2;
                    Log.e( _TAG, String.format("message format version %d incorrect", pkt[4]) );
                } else {
                    int rep_op = Utility.toUnsigned( pkt[5] );
                    if( 136 == rep_op ){    // GSS_MSG_REGISTER_TOKEN_WITH_CAMID
                        
                        failedReason = 1;
                        int modelID = 0;
                        byte resp = 1;
                        int total_len = ((pkt[2] & 0xFF) << 8) + (pkt[3] & 0xFF);
                        for( int i = 6; i < total_len && i + 2 < pkt.length; i += ((pkt[i+1] & 0xFF) + 2)){
                            
                            switch( pkt[i] ) {
                                    case 9:     // response code
                                        resp = pkt[i + 2];
                                        break;
                                    case 10:    // failed reason
                                        failedReason = pkt[i + 2];
                                        break;
                                    case 40:    // model ID
                                    	modelID = pkt[i + 2];
                                    	break;
                                    case 1:
                                        break;
                                    default:
                                        Log.e( _TAG, String.format("unknown variable 0x%x", pkt[i]));
                                        break;
                            }
                            
                        }
                        
                        Log.d(_TAG, "Parse done!");
                        if (resp == 0){
                        	Log.i(_TAG, String.format("Play success! modelID = %d", modelID));
                            failedReason = 0;
                        } else {
                            Log.e( _TAG, String.format("responseCode = %d, failedReason = %d", resp, failedReason) );
                        }
                    } else{
                        failedReason = -3;
                        Log.e( _TAG, String.format("message type %d isn't GSS_MSG_REGISTER_TOKEN_WITH_CAMID(%d)",
                                pkt[5], 136 ) );
                    }
                }
            } else { /* magic id mismatch, the packet is dropped */
                failedReason = -1;
                Log.e( _TAG, String.format("magic id incorrect, pkt[0] = 0x%x, pkt[1] = 0x%x", pkt[0], pkt[1]) );
            }    
            return failedReason;
        }
    
    }
    
    /**
     * Sends opcode 0x8C with the credentials and five four-byte records: motion level, sound
     * level, high bound, low bound and temperature unit. It then waits up to 20 seconds for the
     * reply. It is started only after a successful register reply.
     */
    private class SetPushSettingsTask extends AsyncTask<String, Void, byte[]>{
        
        boolean cancelled = false;
        private final ProgressDialog dialog = new ProgressDialog(PushNotification.this);
     
        @Override
        protected void onPreExecute() {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(getString(R.string.settings_updated));
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // As in the other tasks, the first back press cancels: the dialog closes, the
                    // activity finishes, and the reply is dropped.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        Log.d("xxxx", "recvd keycode_back, ignore it!");
                        cancelled = true;
                        dialog.dismiss();
                        finish();
                        return true;
                    }
                    return false;
                }
            });                
            dialog.show();
        }
        
        @Override
        protected byte[] doInBackground(String... args) {
            String camid = args[0];
        
            int offset = 0;
            int serverPort = 6037;
            DatagramSocket sock = null;
            try{
                sock = new DatagramSocket();
                // receive blocks for up to 20 seconds here, twice the other tasks' wait.
                sock.setSoTimeout(20000); // receive packet timeout
            
                byte[] camid_array = EncodingUtils.getAsciiBytes(camid);    // TLV -> Device serial ID
                byte[] account_array = EncodingUtils.getAsciiBytes(Admin_data[0]);  // TLV -> Device Account
                byte[] password_array = EncodingUtils.getAsciiBytes(Admin_data[1]); // TLV -> Device  Password
                
                int account_array_len = account_array.length;
                int password_array_len = password_array.length;
                int account_plus_password_len = account_array_len + password_array_len;
                // The 58 fixed bytes are: 6 header bytes, 3 for record 0x01, 12 for the camera id,
                // 3 around each credential, five six-byte records, and the final 0xFE.
                int pkt_len = 58 + account_plus_password_len;
                byte[] msg = new byte[pkt_len];
                
                msg[offset++]=(byte) 0xAB;
                msg[offset++]=(byte) 0xCD;
                msg[offset++]=(byte) 0x00;
                msg[offset++]=(byte) (pkt_len - 4);
                msg[offset++]=(byte) 0x01;
                msg[offset++]=(byte) 0x8C;

                /** ---socket append the TLV ---- **/
                msg[offset++]=(byte) 0x01;	//Tag
                msg[offset++]=(byte) 0x01;	//length	
                msg[offset++]=(byte) 0x01;	//value
                msg[offset++]=(byte) 0x02;	//Tag
                msg[offset++]=(byte) 0x0A;	//length
                msg[offset++]=camid_array[0];
                msg[offset++]=camid_array[1];
                msg[offset++]=camid_array[2];
                msg[offset++]=camid_array[3];
                msg[offset++]=camid_array[4];
                msg[offset++]=camid_array[5];
                msg[offset++]=camid_array[6];
                msg[offset++]=camid_array[7];
                msg[offset++]=camid_array[8];			
                msg[offset++]=(byte) 0x00;
                msg[offset++]=(byte) 0x0E; //14
                msg[offset++]=(byte) (account_array_len + 1); 
                for( int i = 0; i < account_array_len; i++ ){
                    msg[i + offset ]=account_array[i];
                }
                
                offset += (account_array_len);
                msg[offset++] = (byte) 0x00;
                msg[offset++] = (byte) 0x0F;
                msg[offset++] = (byte) (password_array_len + 1); // length
            
                for( int j = 0; j < password_array_len; j++ ){
                    msg[j + offset ]=password_array[j];
                }
                offset += (password_array_len);
               
                /***** send to socket of setting command *****/
                msg[offset++]=(byte) 0x00;   //end of password
                msg[offset++]=(byte) 0x86;   //Tag
                msg[offset++]=(byte) 0x04;   //length
                
                // Each value is sent as four big-endian bytes from toByteArray; level 7, for
                // example, becomes 00 00 00 07.
                byte[] motion_level = toByteArray(new_motion_sensitivity);
                msg[offset++]=motion_level[0];
                msg[offset++]=motion_level[1];
                msg[offset++]=motion_level[2];  //motion sensitive
                msg[offset++]=motion_level[3];
                
                msg[offset++]=(byte) 0xA8;   // Tag
                msg[offset++]=(byte) 0x04;   //length
               
                byte[] sound_level = toByteArray(new_sound_alarm);
                msg[offset++]=sound_level[0];
                msg[offset++]=sound_level[1];
                msg[offset++]=sound_level[2];  //sound alarm easy sensitive
                msg[offset++]=sound_level[3];
                
                // Bounds are signed: a low bound of -10 is sent as FF FF FF F6.
                msg[offset++]=(byte) 0xAB;   // Tag
                msg[offset++]=(byte) 0x04;   //length             
                
                byte[] high_temp_value = toByteArray(high_temperature);
                msg[offset++]=high_temp_value[0];
                msg[offset++]=high_temp_value[1];
                msg[offset++]=high_temp_value[2];
                msg[offset++]=high_temp_value[3];
                
                msg[offset++]=(byte) 0xAC;   // Tag
                msg[offset++]=(byte) 0x04;   //length
                
                byte[] low_temp_value = toByteArray(low_temperature);
                msg[offset++]=low_temp_value[0];
                msg[offset++]=low_temp_value[1];
                msg[offset++]=low_temp_value[2];
                msg[offset++]=low_temp_value[3];
                
                // Either 0 or 1, from the unit radio buttons or from the fetched settings.
                msg[offset++]=(byte) 0xAD;   // Tag
                msg[offset++]=(byte) 0x04;   //length
                
                byte[] temp_type = toByteArray(temperature_type);
                msg[offset++]=temp_type[0];
                msg[offset++]=temp_type[1];
                msg[offset++]=temp_type[2];
                msg[offset++]=temp_type[3];
                
                msg[offset++]=(byte) 0xFE; //end of terminated
           
                InetAddress local = InetAddress.getByName("127.0.0.1");
                DatagramPacket packet = new DatagramPacket(msg, pkt_len, local, serverPort);
                
                try {
                    sock.send(packet);
                
                    //Receive a packet
                    byte[] recvBuf = new byte[1514];//FIXME MAX buffer size
                    DatagramPacket recvPkt = new DatagramPacket(recvBuf, recvBuf.length);
                    sock.receive(recvPkt);
                    sock.close();
                    return recvBuf;
                
                }catch(InterruptedIOException ste) {
                    Log.i(_TAG, "sock.receive timeout!!!");
                    return null;
                }catch(IOException ie) {
                    Log.e(_TAG, "IOException, ie = " + ie.toString());
                    return null;
                }
            }catch(UnknownHostException uhe) {
                Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
            
            }catch (SocketException se) {
                Log.e(_TAG, "SocketException = " + se.toString());
            
            }finally {
                if( sock != null ) {
                    sock.close();
                }
            }
                
                
            return null;
        }
            
        /**
         * On success the progress dialog stays up with nothing else shown, and the delayed
         * runnable closes it and finishes the activity after 5 seconds. Every failure path removes
         * that runnable first, so the activity stays open until the user acknowledges the error.
         * After a back-key cancel nothing is posted at all.
         */
        @Override
        protected void onPostExecute(byte[] rxMsg) {
            if ( !cancelled && dialog.isShowing() ) {
            	//Dismiss loading dialog after 5 seconds.
                Handler handler =  new Handler();
                // The Handler is created here on the UI thread, so the runnable runs there. The
                // removeCallbacksAndMessages(null) calls below remove it, since it is the only
                // thing posted to this handler.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                    	dialog.dismiss();
                        finish();
                    }
                } ,5000 );
                
                if (rxMsg == null){
                    handler.removeCallbacksAndMessages(null);
                    dialog.dismiss();
                    MsgDialog md = new MsgDialog(PushNotification.this, R.string.error, R.string.settings_updated_failed, false, R.string.ok, new DialogInterface.OnClickListener() { 
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
                    md.Show();
                }else{
                    int failedReason = parseReply(rxMsg);
                    // Success shows nothing; the delayed runnable above closes the screen. A
                    // failure cancels it and leaves the screen to its dialog.
                    if (failedReason == 0) {
                    } else {
                        handler.removeCallbacksAndMessages(null);
                        dialog.dismiss();
                        int errId;
                        // Unlike the fetch task, code 26 gets no special handling and falls to the
                        // default message, and every error's OK finishes the activity.
                        switch (failedReason) {
                        case 1:                     // login failed : PASSWORD ERROR
                            errId = R.string.lvideo_password_error;
                            break;
                        case 2:                     // login failed : USER FULL
                            errId = R.string.lvideo_user_full;
                            break;
                        case 3:                     // login failed : CAMERA OFFLINE
                            errId = R.string.lvideo_camera_offline;
                            break;
                        case 15:                    // login failed : ACCESS DENIED
                            errId = R.string.lvideo_access_denied;
                            break;
                        case 7:                     // login failed : REJECT
                            errId = R.string.lvideo_reject;
                            break;
                        case 8:                     // login failed : INTERNAL FAILURE
                            errId = R.string.error;
                            break;
                        case 4:
                            errId = R.string.settings_updated_failed;
                            break;
                        case 5:
                            errId = R.string.get_settings_failed;
                            break;
                        default:
                            errId = R.string.setsettings_set_video_settings_failed;
                        }
                        Log.e(_TAG, "Faield reason = " + failedReason + ". errId = " + errId);
                        MsgDialog md = new MsgDialog(PushNotification.this, R.string.error, errId, false, R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                        md.Show();
                    }
                }
            }
        }
        
        /**
         * Same checks and record walk as the other parsers, expecting opcode 141 (0x8D); a
         * response code of 0 clears any reason and returns 0.
         */
        int parseReply(byte[] pkt) {
            int failedReason = 0;
            if (pkt[0] == (byte)0xAB && pkt[1] == (byte)0xCD) {
                /* valid packet, parse it */
                if (1 != pkt[4]) {    // message format version
                    failedReason = -2;
                    Log.e( _TAG, String.format("message format version %d incorrect", pkt[4]) );
                } else {
                    int rep_op = Utility.toUnsigned( pkt[5] );
                    if( 141 == rep_op ){    // GSS_MSG_SET_PUSH_ALARM_SETTINGS_REP
                        
                        // Same defaults as the fetch parser: without a response-code record the
                        // result is reason 1.
                        failedReason = 1;
                        int modelID = 0;
                        byte resp = 1;
                        int total_len = ((pkt[2] & 0xFF) << 8) + (pkt[3] & 0xFF);
                        for( int i = 6; i < total_len && i + 2 < pkt.length; i += ((pkt[i+1] & 0xFF) + 2)){
                            
                            switch( pkt[i] ) {
                                    case 1:
                                        break;
                                    case 9:     // response code
                                        resp = pkt[i + 2];
                                        break;
                                    case 10:    // failed reason
                                        failedReason = pkt[i + 2];
                                        break;
                                    case 40:    // model ID
                                        modelID = pkt[i + 2];
                                        break;
                                    default:
                                        Log.e( _TAG, String.format("unknown variable 0x%x", pkt[i]));
                                        break;
                            }
                        }
                        
                        Log.d(_TAG, "Parse done!");
                        if (resp == 0){
                            Log.i(_TAG, String.format("Play success! modelID = %d", modelID));
                            failedReason = 0;
                        } else {
                            Log.e( _TAG, String.format("responseCode = %d, failedReason = %d", resp, failedReason) );
                        }
                    } else{
                        failedReason = -3;
                        Log.e( _TAG, String.format("message type %d isn't GSS_MSG_SET_PUSH_ALARM_SETTINGS_REP(%d)",
                                pkt[5], 141 ) );
                    }
                }
            } else { /* magic id mismatch, the packet is dropped */
                failedReason = -1;
                Log.e( _TAG, String.format("magic id incorrect, pkt[0] = 0x%x, pkt[1] = 0x%x", pkt[0], pkt[1]) );
            }    
            return failedReason;
        }
    
    }

    
    
}
