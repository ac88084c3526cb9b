/*
 * Shows the saved cameras as a list and keeps three copies of each camera in step: a row in a
 * local SQLite table, an entry in the shared MCamView.camDataArray, and the list rows drawn by
 * EfficientAdapter. onCreate must run first, because it opens the database, fills the shared array
 * and only then builds the adapter. Tapping a row opens live video or a how-to screen. A long
 * press or the arrow opens a menu dialog whose items start settings screens, each under its own
 * request code, and onActivityResult writes the CameraData each screen returns back to the table
 * and the array. Small UDP datagrams to a local service on port 6037 carry a camera id, and for
 * the push tasks also a register id and a device id. The push tasks run on AsyncTask background
 * threads and parse the tag-length-value reply on the UI thread.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.starvedia.GSSc.NativeGSSc;
import com.starvedia.mCamView.CameraListLayout;
import com.starvedia.utility.CheckNetwork;
import com.starvedia.utility.MsgDialog;
import com.starvedia.utility.Snapshot;
import com.starvedia.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

/**
 * Implements AdapterView.OnItemClickListener, but row taps are handled by click listeners the
 * adapter puts on each row and its children; onItemClick here only logs.
 */
public class CameraList extends Activity implements AdapterView.OnItemClickListener{

	final static String _TAG = "mCamView-CameraList";

	/**
	 * Ids for showDialog and removeDialog; onCreateDialog builds a different dialog for each one,
	 * and the Activity caches it under that id until it is removed.
	 */
	private final static int TITLE_MESSAGE = 0;
	private final static int DIALOG_YES_NO_MESSAGE = 1;
	private final static int DELETE_ONE_MESSAGE = 2;

	/**
	 * Set to 1 in onCreate and back to 0 when the screen is left through Back or through the
	 * add-account step of request 7.
	 */
	public static int view_forward=0;
    
    /**
     * Schema version handed to MySQLiteOpenHelper together with the table, field-name and
     * field-type arrays below.
     */
    private final int version = 3;
	static final String DATABASE_FILE_NAME = "mCamView.db"; // SQLite
		
	/**
	 * The list holds one table, and every query in this class uses tables[0].
	 */
	private final String[] tables = {
		"camList"	// store data of each camera
	};
		
	/**
	 * Parallel to tables: row k holds the column names of tables[k]. camEntryFieldsInDB is static,
	 * so it is already set when this instance array is built.
	 */
	private final String[][] fieldNames = {
		camEntryFieldsInDB	// field names of table camList
	};
		
	/**
	 * One type per column, in the same order as camEntryFieldsInDB, and both hold 13 entries.
	 * f_camId is the primary key, so inserting an id that already exists throws in addCamera2DB.
	 */
	private final String[][] fieldTypes = {
		{"text PRIMARY KEY", "text", "text", "integer default 0", "integer default 1", "integer default 0", "text", "text",
		"text", "integer" , "integer", "integer", "integer default 0"}	// field types of table camList
	};

	/**
	 * A value of -1 means not measured yet. The first row click reads the top of the window's
	 * visible display frame and stores it here for every later click.
	 */
	public static int statusBarHeight = -1;
	public static ArrayList<CameraData> camDataArray = null;
	/**
	 * Set to 1 when a row is tapped, and back to 0 when the video screen returns result code 1 for
	 * request 2.
	 */
	public static int playvideo=0;
	/**
	 * Set true on Back, on pause, on a row click and before SD-card playback; nothing in this
	 * class sets it back to false.
	 */
	static boolean end_6038_thread= false;
	
	/**
	 * This column order is also the order of the value arrays in addCamera2DB and updateCamera2DB
	 * and of the cursor indexes in loadCamListFromDB2Array, so these four must change together.
	 */
	public static final String[] camEntryFieldsInDB = {
		"f_camId", "f_camName", "f_password", "f_streamingType", "f_updateIcon", "f_saveAdmin", "f_savaAccount", "f_savaPassword",
		"f_registrationId", "f_push_trigger", "f_support_sdCard", "f_support_speaker", "f_stop_button_status"
        };

	/**
	 * Column lists of older schemas: v1 has ten columns, v2 has nine (v1 without
	 * f_registrationId), and v3 has five.
	 */
	public static String[][] v1_fieldNames = {
		{"f_camId", "f_camName", "f_password", "f_streamingType", "f_updateIcon", "f_saveAdmin", "f_savaAccount", "f_savaPassword", "f_registrationId", "f_push_trigger"}
	};

	public static String[][] v2_fieldNames = {
		{"f_camId", "f_camName", "f_password", "f_streamingType", "f_updateIcon", "f_saveAdmin", "f_savaAccount", "f_savaPassword", "f_push_trigger"}
	};

	public static String[][] v3_fieldNames = {
		{"f_camId", "f_camName", "f_password", "f_streamingType", "f_updateIcon"}
	};
	
	ListView cameraListView = null;
	/**
	 * The camera whose menu is open. onCreateContextMenu sets it, and the menu dialogs and the
	 * results for request codes 1 and 4 to 8 read it.
	 */
	CameraData selectedCD = null;
	/**
	 * The camera last returned by the add screen. RegisterPushTask reads its id, register id and
	 * push_event from its background thread.
	 */
	CameraData push_cd = null;
	int return_volume=-1;
	int support_sd_card=-1;
	/**
	 * Activity-private preferences and their editor, both opened in onCreate.
	 */
	static SharedPreferences sp=null;
	static SharedPreferences.Editor sp_editor=null;
	static int static_int_var = 0;
	/**
	 * Created in onCreate. It must exist before onResume or any result or dialog handler calls
	 * notifyDataSetChanged.
	 */
	EfficientAdapter eadapter=null;
	Handler handler = null;
	CheckNetwork cn = new CheckNetwork(this);
	String[] Admin_data = new String[2];
	Handler mHandler = null;
	/**
	 * Two consecutive message codes, starting at 1.
	 */
	static final int HNDMSG_PLAY_LIVE_VIDEO = 1, 
				                   HNDMSG_GET_VIDEO_SETTINGS = HNDMSG_PLAY_LIVE_VIDEO+1;
	
	
	
	/**
	 * Tears down before the default Back handling: it raises the thread flag, frees the parent's
	 * resources and closes the database. The parent must be an MCamView, or the cast throws
	 * ClassCastException.
	 */
	@Override
    public void onBackPressed() {   
		Log.e(_TAG, "CameraList-onBackPressed, get BACK key!!!");
    	end_6038_thread= true;
    	((MCamView)getParent()).FreeResource();
    	dbHelper.close();
    	view_forward=0;
		super.onBackPressed();
    }
	/**
	 * Inflates the add-camera and delete-all items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.camera_list_menu, menu);
        return true;        
	}

	/**
	 * Returns true for every item, whether or not its id matched one of the two cases.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    	case R.id.menu_addCamera:
	    	{
				Intent intent = new Intent();
				// FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from being called for this
				// launch, so opening a child screen does not reach the process-kill branch in
				// onUserLeaveHint. Every child screen here is started with this flag.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(CameraList.this, IdPasswordSettings.class);
				startActivityForResult(intent, 0);	    		
	        	break;
	    	}
	    	case R.id.menu_delAllCameras:
	    	{
	        	// Confirmation for removing every camera. Nothing is deleted unless OK is pressed,
	        	// and the dialog cannot be dismissed by touching outside it.
	        	AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setMessage(R.string.delcam_are_you_sure_you_want_to_delete_all_cameras_qm);
				ab.setCancelable(false);
				ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int id) {
				        try {
				        	// For each camera, an unregister task is started only when
				        	// MCamView.device_push_status is null. Each task receives the camera's
				        	// id and register id as strings and runs on its own thread, so it may
				        	// still be sending after the rows below are gone.
				        	for(int cam_count=0; MCamView.camDataArray.size() >cam_count; cam_count++){
				        		if(MCamView.device_push_status==null)
				        		{
				        		  	UnregisterPushTask unregister_task = new UnregisterPushTask();
				        		  	unregister_task.execute(MCamView.camDataArray.get(cam_count).camId,
				        		  			MCamView.camDataArray.get(cam_count).registerId);
				        		}
				        		Log.i(_TAG, "unregister camID = " + MCamView.camDataArray.get(cam_count).camId);
				        	}
				        	// The table is emptied first. Then actionOnCameraDataByCamID is called
				        	// with a null id and mode 2, and the list is redrawn.
				        	deleteAllCamerasFromDB();
			            	MCamView.actionOnCameraDataByCamID(null, 2);
			            	eadapter.notifyDataSetChanged();
				        } catch (Exception e) {
							Log.e(_TAG, e.toString());
				        }
				      }
				});
				ab.setNegativeButton(R.string.no, null);
				AlertDialog alert = ab.create();
				alert.setTitle(R.string.delcam_delete_all_cameras);
	    		alert.show();
	    		break;
	    	}

		}
  	return true;
	}
	
	/**
	 * Handles results by the request code each child screen was started with: 0 add, 1 edit id and
	 * password, 2 live video or how-to, 4 camera settings, 5 video settings, 6 stream settings, 7
	 * push notification, 8 SD-card playback. Each case reads the returned camera from the
	 * "CameraData" extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean ret;
		switch(requestCode)
		{
			case 0:
				if (Activity.RESULT_OK == resultCode) {
					Bundle bundle = data.getExtras();
					CameraData cd = (CameraData)bundle.getSerializable("CameraData");
					push_cd = cd;
					Log.i(_TAG, "push cd camID = " +push_cd.camId);
					// The online-status request goes out before the insert. The camera joins the
					// shared array only when addCamera2DB reports success, so a duplicate id
					// leaves the list unchanged.
					if (cd != null) {
						sendCheckOneCamIDsOnlineStatusRequst(cd.camId);
						ret = addCamera2DB(cd);
						if (ret) {
							MCamView.camDataArray.add(cd);
							eadapter.notifyDataSetChanged();
						}
					} else {
						Log.e(_TAG, "onActivityResult, CameraData is NULL!");
						Toast.makeText(this, "onActivityResult, CameraData is NULL!", Toast.LENGTH_SHORT).show();
					}
				}
				break;
	
			case 1:
				if (Activity.RESULT_OK == resultCode) {
					CameraData cd = (CameraData)data.getExtras().getSerializable("CameraData");
					if (cd != null && selectedCD != null) {
						// The row is found by the old id held in selectedCD, so an edited camera
						// id replaces that row's key. On success updateCamera2DB has already
						// copied the new values into the matching in-memory entry.
						ret = updateCamera2DB(selectedCD.camId, cd);
						if (ret) {
							// path is rebuilt from the new id. getFileStreamPath maps the id to a
							// file of that name in the app's private files directory, which is
							// where the row icon is read from.
							selectedCD.path = getFileStreamPath(cd.camId).toString();
							Toast.makeText(this, R.string.editcam_update_camera_success, Toast.LENGTH_SHORT).show();
							eadapter.notifyDataSetChanged();
							Log.i(_TAG,"selectedCD.save_account ===" + cd.save_account);
						}
					} else {
						Log.e(_TAG, "onActivityResult - EDIT_CAMERA, CameraData is NULL!");
						Toast.makeText(this, "onActivityResult - EDIT_CAMERA, CameraData is NULL!", Toast.LENGTH_SHORT).show();
					}
				}
				break;
				
			case 2:
				// The video and how-to screens signal a result with code 1, not RESULT_OK. Any
				// other result code leaves the table and the list as they were.
				if(1==resultCode){
					return_volume=1;
					playvideo=0;
					Bundle bundle = data.getExtras();
					CameraData cd = (CameraData)bundle.getSerializable("CameraData");
					// When updateIcon is 1, the native layer saves the last frame as raw RGB565 in
					// the camera's directory. It is then converted to a 348 by 261 PNG,
					// camIcon.png, which getView shows as the row picture.
					if(1 == cd.updateIcon)
					{
						String picPath = cd.path + "/pic.rgb565";
						int rgb565_pic_size = NativeGSSc.saveRGB565ToDisk(picPath);
						// The source frame size comes from the width and height extras. Both must
						// be present, since each is unboxed to int.
						int src_width = (Integer)bundle.getSerializable("width");
						int src_height = (Integer)bundle.getSerializable("height");
						// A saved size of zero or less means no frame was written, so no PNG is
						// made and the previous icon stays.
						if(rgb565_pic_size > 0)
							Snapshot.RGB565ToImage(picPath, src_width, src_height, rgb565_pic_size, 
									cd.path + "/camIcon.png", 348, 261, Bitmap.CompressFormat.PNG, 100);
						else
							Log.e(_TAG, "rgb565_pic_size < 0 !");
					}
					Log.i(_TAG, "cd stop_button_status =" + cd.stop_button_status);
					// After a successful update, the returned object replaces every array entry
					// with the same id. Later reads therefore see this fresh copy, not the entry
					// that updateCamera2DB edited.
					ret = updateCamera2DB(cd.camId,cd);
					if(ret) 
					{
						cd.path = getFileStreamPath(cd.camId).toString();
						int m_count=MCamView.camDataArray.size();
						for(int m=0; m<m_count; m++)
						{
							if(cd.camId.equals(MCamView.camDataArray.get(m).camId))
							{
								MCamView.camDataArray.set(m, cd);
							}
						}
					}
					eadapter.notifyDataSetChanged();
				}
				break;
				
			case 4:
				if (Activity.RESULT_OK == resultCode) {
					CameraData cd = (CameraData)data.getExtras().getSerializable("CameraData");
					// The result is written back only when the returned camera's save_admin is 1;
					// otherwise changes from the camera settings screen are not stored here.
					if(1 == cd.save_admin)
					{
						if (cd != null && selectedCD != null) {
							ret = updateCamera2DB(selectedCD.camId, cd);
							if (ret) {
								selectedCD.path = getFileStreamPath(cd.camId).toString();
								eadapter.notifyDataSetChanged();
								Log.i(_TAG,"selectedCD.save_account ===" + selectedCD.save_account);
							}
						} else {
							Log.e(_TAG, "onActivityResult - EDIT_CAMERA, CameraData is NULL!");
						}
					}
				}
				break;
	
			case 5:
				if (Activity.RESULT_OK == resultCode) {
					CameraData cd = (CameraData)data.getExtras().getSerializable("CameraData");
					// Same save_admin rule as request 4, applied to the video settings screen.
					if(1 == cd.save_admin)
					{
						if (cd != null && selectedCD != null) {
							ret = updateCamera2DB(selectedCD.camId, cd);
							if (ret) {
								selectedCD.path = getFileStreamPath(cd.camId).toString();
								eadapter.notifyDataSetChanged();
								Log.i(_TAG,"selectedCD.save_account ===" + selectedCD.save_account);
							}
						} else {
							Log.e(_TAG, "onActivityResult - EDIT_CAMERA, CameraData is NULL!");
						}
					}
				}
				break;
	
			case 6:
				if (Activity.RESULT_OK == resultCode) {
					CameraData cd = (CameraData)data.getExtras().getSerializable("CameraData");
					// Same save_admin rule again, for the stream settings screen, which is
					// NormalSettings or MobileSettings depending on streamingType.
					if(1 == cd.save_admin)
					{
						if (cd != null && selectedCD != null) {
							ret = updateCamera2DB(selectedCD.camId, cd);
							if (ret) {
								selectedCD.path = getFileStreamPath(cd.camId).toString();
								eadapter.notifyDataSetChanged();
								Log.i(_TAG,"selectedCD.save_account ===" + selectedCD.save_account);
							}
						} else {
							Log.e(_TAG, "onActivityResult - EDIT_CAMERA, CameraData is NULL!");
						}
					}
				}
				break;
			case 7:
				if (Activity.RESULT_OK == resultCode) {
					Bundle bundle = data.getExtras();
					CameraData cd = (CameraData)bundle.getSerializable("CameraData");
		            // When the returned flag is 1, the screen tears down as it does on Back, opens
		            // the system add-account settings and finishes, and the returned camera is not
		            // saved.
		            int set_gmail_acc= bundle.getInt("set_gmail_account");
					if(set_gmail_acc==1)
					{
				    	((MCamView)getParent()).FreeResource();
				    	dbHelper.close();
				    	view_forward=0;
					 	startActivity(new Intent(Settings.ACTION_ADD_ACCOUNT).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
						finish();
					}else
					{
						Log.i(_TAG, "set_gmail_acc = " +set_gmail_acc);
	
						if (cd != null && selectedCD != null) {
							ret = updateCamera2DB(selectedCD.camId, cd);
							if (ret) {
								selectedCD.path = getFileStreamPath(cd.camId).toString();
								eadapter.notifyDataSetChanged();
								Log.i(_TAG,"selectedCD.PUSH_EVENT ===" + selectedCD.push_event);
							}
							Log.i(_TAG,"selectedCD.PUSH_EVENT ===" + selectedCD.push_event);
						} else {
							Log.e(_TAG, "onActivityResult - EDIT_CAMERA, CameraData is NULL!");
						}
					}
				}
				break;
			case 8:
				if (Activity.RESULT_OK == resultCode) {
					// Unlike requests 4 to 6, there is no save_admin check here: any OK result
					// from SD-card playback is written back.
					CameraData cd = (CameraData)data.getExtras().getSerializable("CameraData");
					{
						if (cd != null && selectedCD != null) {
							ret = updateCamera2DB(selectedCD.camId, cd);
							if (ret) {
								selectedCD.path = getFileStreamPath(cd.camId).toString();
								eadapter.notifyDataSetChanged();
								Log.i(_TAG,"selectedCD.PUSH_EVENT ===" + selectedCD.push_event);
							}
							Log.i(_TAG,"selectedCD.PUSH_EVENT ===" + selectedCD.push_event);
						} else {
							Log.e(_TAG, "onActivityResult - EDIT_CAMERA, CameraData is NULL!");
						}
					}
				}
				break;
		}
	}
	
	/**
	 * Opened in onCreate and closed on Back or in the add-account step. Every database method in
	 * this class expects it to be open.
	 */
	private MySQLiteOpenHelper dbHelper = null;
	
	/**
	 * Reads every table row into a new CameraData by column index, in camEntryFieldsInDB order,
	 * and appends it to MCamView.camDataArray unless LocalSearch.local_open is true. If the helper
	 * or the shared array is null, it only logs.
	 */
	private void loadCamListFromDB2Array() {
		if (dbHelper != null && MCamView.camDataArray != null) {
			
			String f[] = {"*"};
			Cursor c = dbHelper.select(tables[0], f, null, null, null, null, null);
			Log.i(_TAG, "Alex-initCamList db count =" + c.getCount());
			while (c.moveToNext()) {
				CameraData cd = new CameraData();
				cd.camId = c.getString(0);		// f_camId
				cd.name = c.getString(1);		// f_camName
				cd.password = c.getString(2);	// f_password
				cd.streamingType = c.getInt(3);// f_streamingType
				cd.updateIcon = c.getInt(4);	// 	f_updateIcon
				cd.save_admin = c.getInt(5);    //   f_save_admin
				cd.save_account = c.getString(6); 	//f_savaAccount
				cd.save_password = c.getString(7);	//f_savaPassword
					
				// Register id rule: a null column becomes empty, a value equal to
				// MCamView.registrationId is kept, and any other value is replaced by
				// MCamView.registrationId; an empty result is then replaced the same way. Example:
				// stored "A" with current "B" gives "B", and stored null gives "" and then "B".
				if(c.getString(8) == null)
					cd.registerId = "";								//f_registrationId
				else if(c.getString(8).equals(MCamView.registrationId))
				{
					cd.registerId = c.getString(8);						//f_registrationId
				} else
					cd.registerId = MCamView.registrationId;

				if(cd.registerId != null && cd.registerId.equals(""))
					cd.registerId = MCamView.registrationId;
				
				cd.push_event = c.getInt(9);				//f_push_trigger
				cd.support_sdCard = c.getInt(10);			//f_support_sdCard
				cd.support_speaker = c.getInt(11);
				cd.stop_button_status=c.getInt(12);
				Log.i(_TAG, " add cam ??"+LocalSearch.local_open);
				// With local_open true, the row is still read and may still be written back below,
				// but it is not added to the shared list.
				if(LocalSearch.local_open == false)
				{
					MCamView.camDataArray.add(cd);
				}
	

				// The icon directory is derived from the id each time the list loads, so it is not
				// stored as a column.
				cd.path = getFileStreamPath(cd.camId).toString();
				Log.d(_TAG, "save_admin = "+cd.save_admin);
				// Write-back happens only when the register id is still empty after the rule
				// above, which happens only if MCamView.registrationId is itself empty.
				if(cd.registerId!=null)
					if(cd.registerId.equals("") )
					{
						updateCamera2DB(cd.camId,cd);
					}

				
				
	
				Log.i(_TAG, "+++++ cd.camId" +cd.camId);
				Log.i(_TAG, "+++++ cd.save_account" +cd.save_account);
				Log.i(_TAG, "+++++ cd.push_event" +cd.push_event);
				Log.i(_TAG, "+++++ cd.registerId" +cd.registerId);
				Log.i(_TAG, "+++++ cd.support_sdCard" +cd.support_sdCard);
				Log.i(_TAG, "+++++ cd.support_speaker" +cd.support_speaker);
				
			}
			c.close();
		} else
			Log.e(_TAG, "initCamList, error. either dbHelper or camDataArray is null");
	}
	
	// return true if success
	private boolean deleteAllCamerasFromDB() {
	
		// The where clause "1" matches every row. One or more deleted rows returns true with a
		// success toast. An SQLException leaves row_affected at -1 and returns false with a
		// failure toast. An empty table gives 0, which also returns false, with a separate
		// message.
		boolean ret = true;
		int row_affected = -1; 
		
		try {
			row_affected = dbHelper.delete(tables[0], "1", null);
		} catch (SQLException se) {
			Log.e(_TAG, se.toString());
		}

		if (1 <= row_affected)
		{
			Toast.makeText(this, R.string.delcam_delete_camera_success, Toast.LENGTH_SHORT).show();
		} else {
			if (0 > row_affected) {
				ret = false;
				Toast.makeText(this, R.string.delcam_delete_camera_failed, Toast.LENGTH_SHORT).show();
			} else {
				ret = false;
				Log.e(_TAG, "What? No row has been deleted!");
				Toast.makeText(this, "What? No row has been deleted!", Toast.LENGTH_SHORT).show();
			}
		}
		
		return ret;
	}
	
	
	// return true if success
	private boolean deleteCameraFromDB(String camId) {
		
		// Uses the same result rules as deleteAllCamerasFromDB, limited by f_camId=? to one id.
		// Since f_camId is the primary key, at most one row can match.
		boolean ret = true;
		String[] whereValue = {camId};
		int row_affected = -1;
		
		try {
			row_affected = dbHelper.delete(tables[0], "f_camId=?", whereValue);
		} catch (SQLException se) {
			Log.e(_TAG, se.toString());
		}
		
		if (1 <= row_affected)
		{
			Toast.makeText(this, R.string.delcam_delete_camera_success, Toast.LENGTH_SHORT).show();
		} else {
			if (0 > row_affected) {
				ret = false;
				Toast.makeText(this, R.string.delcam_delete_camera_failed, Toast.LENGTH_SHORT).show();
			} else {
				ret = false;
				Log.e(_TAG, "What? No row has been deleted!");
				Toast.makeText(this, "What? No row has been deleted!", Toast.LENGTH_SHORT).show();
			}
		}
		
		return ret;
	}
	
	// return true if it's updated successfully
	private boolean updateCamera2DB(String oldCamId, CameraData newCD) {
		// Writes all 13 columns of newCD into the row whose f_camId equals oldCamId, then copies
		// the values into the in-memory entry found by oldCamId. Returns false only when the
		// update throws or returns a negative count; zero matched rows still count as success.
		boolean ret = true;
		
		// Values go in camEntryFieldsInDB order, with integers stored as decimal strings.
		String[] v = {
				newCD.camId,
				newCD.name,
				newCD.password,
				Integer.toString(newCD.streamingType),
				Integer.toString(newCD.updateIcon),
				Integer.toString(newCD.save_admin),
				newCD.save_account,
				newCD.save_password,
				newCD.registerId,
				Integer.toString(newCD.push_event),
				Integer.toString(newCD. support_sdCard),
				Integer.toString(newCD. support_speaker),
				Integer.toString(newCD. stop_button_status)
		};
		
		long rowid = -1;
		String[] whereValue = {oldCamId};
		
		try {
			rowid = dbHelper.update(tables[0], camEntryFieldsInDB, v, "f_camId=?", whereValue);
		} catch (SQLException sex) {
			// Every SQLException is shown as the id-already-exists error, since changing f_camId
			// to an id another row holds violates the primary key. The in-memory entry is then
			// left untouched.
			ret = false;
			Log.e(_TAG, "Exception, " + sex.toString());
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setMessage(R.string.addcam_camid_already_exists);
			ab.setCancelable(false);
			ab.setPositiveButton(R.string.ok, null);
			AlertDialog alert = ab.create();
			alert.setTitle(R.string.error);
			alert.show();
			return ret;
		}
		
		if (0L > rowid)
		{
			ret = false;
			Log.e(_TAG, "addCamera2DB, insert failed");
		} else {
			
			// update MCamView.camdataArray as well
			CameraData cd = null;
			// The in-memory entry is looked up with mode 0 of actionOnCameraDataByCamID. An
			// exception there leaves cd null, which is only logged.
			try {
				cd = MCamView.actionOnCameraDataByCamID(oldCamId, 0);
			} catch (Exception e) {
				Log.e(_TAG, e.toString());
			}
			
			if (cd != null) {
				cd.name = newCD.name;
				cd.camId = newCD.camId;
				cd.password = newCD.password;
				
				cd.streamingType = newCD.streamingType;
				cd.updateIcon = newCD.updateIcon;
				cd.save_admin= newCD.save_admin;
				cd.save_account=newCD.save_account;
				cd.save_password=newCD.save_password;
				cd.registerId=newCD.registerId;
				cd.support_sdCard=newCD.support_sdCard;
				cd.support_speaker=newCD.support_speaker;
				
				// Unlike the table row, the in-memory copy never keeps a null or empty register
				// id; it takes MCamView.registrationId instead.
				if(cd.registerId == null)
				{
					cd.registerId = MCamView.registrationId;
				} else if(cd.registerId.equals("")){
					cd.registerId = MCamView.registrationId;
				}
				// A nonzero PushNotification.push_trigger overrides push_event in the in-memory
				// copy only. Example: push_trigger 3 with newCD.push_event 1 stores 1 in the row
				// and 3 in memory.
				if(PushNotification.push_trigger!=0)
					cd.push_event=PushNotification.push_trigger;
				else
					cd.push_event=newCD.push_event;
				
				
				cd.stop_button_status = newCD.stop_button_status;
				
			} else
				Log.e(_TAG, "updateCamera2DB, findCameraDataByCamID failed! cd = null");
		}
		return ret;
	}

	// return true if it's added successfully
	private boolean addCamera2DB(CameraData cd )
	{
		// Inserts a new row with all 13 columns. Returns true only when insertOrThrow gives a
		// non-negative row id. On a thrown insert it returns false and shows which saved camera
		// already holds the id.
		boolean ret = true;		
		String[] v = new String[13];
		v[0] = cd.camId;
		v[1] = cd.name;
		v[2] = cd.password;
		v[3] = Integer.toString(cd.streamingType);
		v[4] = Integer.toString(cd.updateIcon);
		v[5] = Integer.toString(cd.save_admin);
		v[6] = cd.save_account;
		v[7] = cd.save_password;
		v[8] = cd.registerId;
		v[9] = Integer.toString(cd.push_event);
		v[10] = Integer.toString(cd.support_sdCard);
		v[11] = Integer.toString(cd.support_speaker);
		v[12] = Integer.toString(cd.stop_button_status);
		String f[] = {"*"}; 
		// The cursor is opened before the insert so that the name lookup after a failure can use
		// it. It is closed on both the failure path and the normal path.
		Cursor c = dbHelper.select(tables[0], f, null, null, null, null, null);
		
		
		//check register id
		if(cd.registerId != null)
		{
			// Logs the register id only when it is set; a null register id is still inserted as a
			// null column.
			Log.i(_TAG,"add_ c2dm_registerid ==" + cd.registerId);
		}
		
		long rowid = -1;
		try
		{
			rowid = dbHelper.insertOrThrow(tables[0], camEntryFieldsInDB, v);
		} catch (SQLException sex) {
			// insertOrThrow throws on a constraint violation. With f_camId as primary key, that
			// includes adding an id that is already saved.
			ret = false;
			Log.e(_TAG, "Exception, " + sex.toString());
			
			
			String select_camID = null;
			String select_camName = null;
			String dbcamid = cd.camId;
			String add_camid_already_exists_name = null;
			// Each stored id is compared with the new one, and the matching row's name goes into
			// the message. If no row matches, the message shows null.
			while (c.moveToNext()) {
				select_camID = c.getString(0);
				select_camName = c.getString(1);//f_camName
				if(dbcamid.equals(select_camID))
				{
					add_camid_already_exists_name =select_camName;
				}
				Log.i(_TAG,"select_camID ==" +select_camID);				
			}
			c.close();
			
			
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setMessage(getText(R.string.addcam_camid_already_exists) + "(" + add_camid_already_exists_name + ")");
			ab.setCancelable(false);
			ab.setPositiveButton(R.string.ok, null);
			AlertDialog alert = ab.create();
			alert.show();
			return ret;
		}
		c.close();
		// Exception checking 
		if (0L > rowid)
		{
			// A negative row id without an exception also counts as a failure and shows the
			// add-failed toast.
			ret = false;
			Log.e(_TAG, "addCamera2DB, insert failed");
			Toast.makeText(this, R.string.addcam_add_camera_failed, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.addcam_add_camera_success, Toast.LENGTH_SHORT).show();
		}

		return ret;
	}
	
	/**
	 * Order matters: the database is opened and the shared array filled before the layout and
	 * adapter exist, so the first getView already sees the loaded cameras.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(_TAG, "onCreate");

        dbHelper = new MySQLiteOpenHelper(this, DATABASE_FILE_NAME, null, version, tables, fieldNames, fieldTypes);
		loadCamListFromDB2Array();
		
		view_forward=1;
	    setContentView(R.layout.camera_list_tab);
	    sp = getPreferences(Context.MODE_PRIVATE);
	    sp_editor=sp.edit();
	    cameraListView = (ListView) findViewById(R.id.cameraListView);

	    eadapter = new EfficientAdapter(this);
        cameraListView.setAdapter(eadapter);
        
		// Same action as the add-camera menu item: request code 0, handled by the first case of
		// onActivityResult.
		Button add_camera = (Button) findViewById(R.id.add_button);
		add_camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(CameraList.this, IdPasswordSettings.class);
				startActivityForResult(intent, 0);
			}
		});
        

        	
	}
	

	/**
	 * Sends one 22-byte UDP datagram with a 9-character camera id to the local service on port
	 * 6037 and does not wait for a reply. Returns -1 when the id is null or not exactly 9
	 * characters, and 0 otherwise, including when socket creation, lookup or send fails, which is
	 * only logged.
	 */
	public static int sendCheckOneCamIDsOnlineStatusRequst(String camid)
	{		
		DatagramSocket sock = null;

		try {
			if (null == camid || 9 != camid.length()){
				Log.e(_TAG, "sendCheckOneCamIDsOnlineStatusRequst - camid is either null or len isn't 9");
				return -1;
			}
			
			
			try {
				sock = new DatagramSocket();
				// Byte layout: 2 magic bytes, a 2-byte length whose low byte is 0x12 (18, the 22
				// bytes less the first 4), version, operation, five fixed bytes, the 9-byte id and
				// 2 closing bytes, so 2+2+1+1+5+9+2 = 22.
				int pkt_len = 22;
				byte msg[] = new byte[pkt_len];
				int i = 0;
				msg[i++] = (byte) 0xab;											// magic id
				msg[i++] = (byte) 0xcd;
				msg[i++] = 0;													// length of value part
				msg[i++] = (byte)0x12;	
				msg[i++] = (byte) 1;											// version
				msg[i++] = (byte) 0x13;									// operation type
				
				msg[i++] = 1;
				msg[i++] = 1;
				msg[i++] = 1;
				msg[i++] = 2;
				msg[i++] = 10;
				
				// Copies the first 9 bytes of the id's platform-default encoding.
				System.arraycopy(camid.getBytes(), 0, msg, i, 9);
				i += 9;

				msg[i++] = 0x00;
				msg[i++] = (byte) 0xfe;
				
	    		try {
	    			InetAddress local=InetAddress.getByName("127.0.0.1");
	    			int serverPort = 6037;
	    			DatagramPacket p = new DatagramPacket(msg, msg.length, local, serverPort);
	    			try {
		    			sock.send(p);
		    			// The socket is closed and set to null after a successful send, so the
		    			// finally block does not close it again. After any failure the finally
		    			// block closes it.
		    			sock.close();
		    			sock = null;
	    				
	    				Log.i(_TAG, String.format("Get CamID %s online status request sent!", camid));
	    			}
	    			catch(IOException ie)
	    			{
	    				Log.e(_TAG, "IOException, ie = " + ie.toString());
	    			}
	    		}
	    		catch(UnknownHostException uhe) {
	    			Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
	    		}    		    		
			}
			catch (SocketException e) {
				Log.e(_TAG, "SocketException = " + e.toString());
			}
			
		}
		finally {
			if (sock != null)
				sock.close();
		}
		return 0;
	}

	/**
	 * Tag kept on each row view: the row's widgets plus the CameraData it currently shows, which
	 * the click handler and the context menu read back.
	 */
	static class ViewHolder {
		TextView camName;
		TextView streamingType;
		ImageView camPic;
		CameraData cd;
		ImageView forward_arrow;
	}

	/**
	 * Adapter over MCamView.camDataArray, where positions are array indexes. getItem returns the
	 * position itself, not the CameraData.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private Bitmap mIcon1;
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {

			mInflater = LayoutInflater.from(context);
			// Default picture for a camera that has no saved camIcon.png yet.
			mIcon1 = BitmapFactory.decodeResource(context.getResources(),R.drawable.default_cam_img);
		}

		public int getCount() {
			return (MCamView.camDataArray == null ? 0 : MCamView.camDataArray.size());
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through ViewHolder. A new row gets context-menu registration and one
		 * click listener on itself and on each child. A reused row is reset to white with the
		 * normal arrow, which undoes the highlight set by a click. The content is then refreshed
		 * from the array at this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			int camDataArray_count = MCamView.camDataArray.size();

				// With an empty array, or a position past its end, convertView is returned as it
				// was received, without being filled.
				if (camDataArray_count > 0) {
					if (position >= camDataArray_count) {
						Log.e(_TAG, "getView, position = " + position + ", camDataArray_count = " + camDataArray_count);
					} else {
						if (convertView == null) {
						
							convertView = mInflater.inflate(R.layout.camera_list_layout, null);
							// Registering the row makes a long press call onCreateContextMenu with
							// this row, which is cast to CameraListLayout there and its ViewHolder
							// read from the tag.
							CameraList.this.registerForContextMenu(convertView);
							convertView.setClickable(true);
							holder = new ViewHolder();
							holder.camName = (TextView) convertView.findViewById(R.id.camName);
							holder.camName.setSelected(true);
							registerForContextMenu(holder.camName);
							holder.streamingType = (TextView) convertView.findViewById(R.id.streamingType);
							registerForContextMenu(holder.streamingType);
							holder.camPic = (ImageView) convertView.findViewById(R.id.camPic);
							registerForContextMenu(holder.camPic);
							holder.forward_arrow = (ImageView) convertView.findViewById(R.id.forwardArrow);
							registerForContextMenu(holder.forward_arrow);
							
							// So far, holder.camName, holder.streamingType and holder.camPic
							// always have a same camera data, so it seems that it's ok to use one OnItemClickListener which
							// is passed an index of the current camera data.

							// TODO OnItemClickListener always creates a new listener object, this
							// definitely isn't a good practice
							CameraList.EfficientAdapter.OnItemClickListener oitc = new CameraList.EfficientAdapter.OnItemClickListener(position);
							
							// The same listener object serves the name, the type text, the
							// picture, the arrow and the row. The view passed to onClick tells
							// them apart.
							holder.camName.setOnClickListener(oitc);
							holder.streamingType.setOnClickListener(oitc);
							holder.camPic.setOnClickListener(oitc);
							
							holder.forward_arrow.setOnClickListener(oitc);
							convertView.setOnClickListener(oitc);
							convertView.setTag(holder);
						} else {
							holder = (ViewHolder) convertView.getTag();

							// Clears the blue background and blue arrow a click may have left on
							// this view before it shows another camera.
							convertView.setBackgroundColor(getResources().getColor(R.color.white));
							holder.forward_arrow.setImageResource(R.drawable.ic_forward_arrow);
						}

						// set content for the view
						CameraData cd = MCamView.camDataArray.get(position);
						holder.camName.setText(cd.name);
	                 	holder.streamingType.setText("");
	                 	
	        			
	                 	// The icon path comes from cd.path, which is set from
	                 	// getFileStreamPath(camId). The PNG is decoded from disk every time the
	                 	// row is bound.
	                 	String iconPath = cd.path + "/camIcon.png";
	                 	File f = new File(iconPath);
	        			if (f.exists()) {                 		
	                 		Bitmap bm = BitmapFactory.decodeFile(iconPath);
	                 		holder.camPic.setImageBitmap(bm);
	                 	}
	        			else
	        				holder.camPic.setImageBitmap(mIcon1);
	        			
	        			// Storing the camera in the holder lets the click listener and the context
	        			// menu find it from the view alone.
	        			holder.cd = cd;
					}
				}
			return convertView;
		}

		/**
		 * Click handler for a row and its children. It finds the row, which is the clicked view
		 * itself when its id is cameraListLayout and otherwise that view's parent, and takes the
		 * camera from the row's tag.
		 */
		private class OnItemClickListener implements View.OnClickListener {
			OnItemClickListener(int position) {
			}

			public void onClick(View arg0) {
				Log.i(_TAG,"Robin: onClick");
				end_6038_thread = true;
				CameraListLayout cll = null;
				// Measured once per process, on the first click, and then kept in the static
				// field.
				if (statusBarHeight < 0) {
					Rect rect = new Rect();
					Window win = CameraList.this.getWindow();
					win.getDecorView().getWindowVisibleDisplayFrame(rect);
					statusBarHeight = rect.top;
					Log.i(_TAG, String.format("status bar height = %d", statusBarHeight));
				}

				int id = arg0.getId();
				Log.i(_TAG, "id = " + id);
				// Tapping the arrow opens the same context menu as a long press instead of playing
				// video.
				if (R.id.forwardArrow == id) {
					Log.i(_TAG, "got forwardArrow click");
					arg0.showContextMenu();
				} else {
					if (R.id.cameraListLayout == id) {
						Log.i(_TAG, "Rx CameraListLayout click");
						cll = (CameraListLayout) arg0;
					} else
						cll = (CameraListLayout) arg0.getParent();
					if (cll != null) {
						TextView tv = (TextView) cll.findViewById(R.id.camName);
						Log.i(_TAG, "onClick, camName = " +tv.getText().toString());
					}
					
					// Highlights the chosen row; getView removes the highlight when the row is
					// next bound.
					cll.setBackgroundColor(getResources().getColor(R.color.bluesky));
					playvideo=1;
					ViewHolder holder = (ViewHolder) cll.getTag();
					holder.forward_arrow.setImageResource(R.drawable.arrow_blue_bg);
					
					Log.i(_TAG, String.format("ID=%s", holder.cd.camId) );
				
			         // The stored how-to flag picks the target. The value "check" goes straight to
			         // live video; any other value, or none, shows the how-to screen first with
			         // status "play". Both use request code 2, so both results land in the same
			         // case of onActivityResult.
			         how_to_use_check = SaveHowToUseValue.getHowToUse(CameraList.this);
			         if(how_to_use_check != null){
				         	Log.i(_TAG, "======= "+how_to_use_check);
				        	if(how_to_use_check.equals("check")){           		
		                        Intent _intent = new Intent();
		                        Bundle _bundle= new Bundle();
		                        _bundle.putSerializable("CameraData",holder.cd);  
		                        _intent.putExtras(_bundle);            		
		                   		_intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		                   		_intent.setClass(CameraList.this, LiveVideoActivity.class);
		                   		startActivityForResult(_intent, 2);
		                   		
				        	}else{ 
				             		Intent _intent = new Intent();
				                    Bundle _bundle= new Bundle();
				                    _bundle.putSerializable("CameraData",holder.cd);
				                    _bundle.putSerializable("how_to_use_status","play");
				                    _intent.putExtras(_bundle);         		
				               		_intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				           	 		_intent.setClass(CameraList.this, HowToUse.class);
				            		startActivityForResult(_intent, 2);
				        	} 
			         }	else{			         		
			         	Intent _intent = new Intent();
	                    Bundle _bundle= new Bundle();
	                    _bundle.putSerializable("CameraData",holder.cd);
	                    _bundle.putSerializable("how_to_use_status","play");
	                    _intent.putExtras(_bundle);         		
	               		_intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	           	 		_intent.setClass(CameraList.this, HowToUse.class);
	            		startActivityForResult(_intent, 2);
	            	}
				}
			}
		}
	}
	
	/**
	 * Last value read from SaveHowToUseValue on a row click.
	 */
	String how_to_use_check;
	
	/**
	 * Only logs; row taps are handled by the adapter's own listeners.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    
		Log.d(_TAG, "onItemClick");
	}


	/**
	 * Runs on a long press or an arrow tap. It records the camera as selectedCD, sends an
	 * online-status request and sleeps one second on the calling thread. It then fills some camera
	 * fields from model_id, saves them, and shows the TITLE_MESSAGE dialog; no items are added to
	 * the context menu itself.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		try {
		// A view that is not a CameraListLayout throws on this cast, and the outer catch returns
		// without a dialog.
		CameraListLayout cll = (CameraListLayout)v;
		ViewHolder holder = (ViewHolder)cll.getTag();
		selectedCD = holder.cd;
		
		sendCheckOneCamIDsOnlineStatusRequst(selectedCD.camId);
		
		try {
			// model_id and the support fields are read only after this one-second pause that
			// follows the status request. An interrupt just ends the pause early.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		
		// When streamingType is 1 and model_id is in this list, the type is forced to 0 and saved.
		// Example: model 24 with type 1 becomes type 0, while model 14 keeps type 1.
		if(selectedCD.streamingType==1){
			if(selectedCD.model_id==101||selectedCD.model_id==102
					||selectedCD.model_id==26 ||selectedCD.model_id==26
					||selectedCD.model_id==25 ||selectedCD.model_id==24
					||selectedCD.model_id==23 ||selectedCD.model_id==132
					||selectedCD.model_id==131||selectedCD.model_id==142
					||selectedCD.model_id==141||selectedCD.model_id==111){
				selectedCD.streamingType=0;
				boolean ret = updateCamera2DB(selectedCD.camId, selectedCD);
				if (ret) {
					selectedCD.path = getFileStreamPath(selectedCD.camId).toString();
					eadapter.notifyDataSetChanged();
				}
			}
		}
			// When night mode, SD-card or speaker support is still -1, all three are set from
			// model_id and saved. Models 13, 14, 101 and 102 get no SD card and all others get
			// one; models 23, 24, 111, 131, 132, 141 and 142 get night mode and speaker, and all
			// others get neither. Example: model 101 gives 0, 0, 0.
			if(selectedCD.support_night_mode==-1||
					selectedCD.support_sdCard	   ==-1||
					selectedCD.support_speaker ==-1)
			{
				if(	selectedCD.model_id==14
						||selectedCD.model_id==13
						||selectedCD.model_id==102
						||selectedCD.model_id==101){
					selectedCD.support_sdCard=0;
				}else{
					selectedCD.support_sdCard=1;
				}
				if(	selectedCD.model_id==24
						||selectedCD.model_id==23
						||selectedCD.model_id==132
						||selectedCD.model_id==131
						||selectedCD.model_id==142
						||selectedCD.model_id==141
						||selectedCD.model_id==111){
					selectedCD.support_night_mode=1;
					selectedCD.support_speaker=1;
				}else{
					selectedCD.support_night_mode=0;
					selectedCD.support_speaker=0;
				} 	
	
				boolean ret = updateCamera2DB(selectedCD.camId, selectedCD);
				if (ret) {
					selectedCD.path = getFileStreamPath(selectedCD.camId).toString();
					eadapter.notifyDataSetChanged();
				}
			}
		}
			
			catch (Exception e) {
				return;
			}
		// Both dialogs are removed first, so onCreateDialog rebuilds TITLE_MESSAGE for the newly
		// selected camera. Without this, showDialog would reuse the cached dialog showing the
		// previous camera.
		removeDialog(DELETE_ONE_MESSAGE);
		removeDialog(TITLE_MESSAGE);
		showDialog(TITLE_MESSAGE);	
		super.onCreateContextMenu(menu, v, menuInfo);
	}


	/**
	 * Splits the int big-endian: b[0] is the top byte and b[3] the lowest. Example: 258 gives {0,
	 * 0, 1, 2}. The shift keeps the sign, so -1 gives four 0xff bytes.
	 */
	public byte[] toByteArray(int number) {
		int temp = number;
		byte[] b = new byte[4];
		for (int i = b.length - 1; i > -1; i--) {
			b[i] = (byte) (temp & 0xff);
			temp = temp >> 8;
		}
		return b;
	}
	
	 /**
	  * Builds a message from push_cd and MCamView.deviceId on a background thread, sends it to the
	  * local service on port 6037, and waits up to 10 seconds for one reply datagram.
	  * onPostExecute parses the reply on the UI thread.
	  */
	 private class RegisterPushTask extends AsyncTask<String, Void, byte[]> {
		    @Override
		    protected byte[] doInBackground(String... args) {
		    	
		    	
		        DatagramSocket sock = null;
		 
		        try {
		        	String deviced_ID=MCamView.deviceId;
		
		    			try {
		    				sock = new DatagramSocket();
		    				sock.setSoTimeout(10000);
						
							
							
							// push_cd is read here, on the background thread, and its id must give
							// at least 9 ASCII bytes for the copy below.
							byte[]  camid_array=EncodingUtils.getAsciiBytes(push_cd.camId);
							byte[]  push_register_id_array=EncodingUtils.getAsciiBytes(push_cd.registerId);
							int      push_register_id_len = push_register_id_array.length;
							byte[]  push_deviced_id_array=EncodingUtils.getAsciiBytes(deviced_ID);
							
						
							
							// 29 fixed bytes plus the two strings: 8 header bytes, 9 id bytes, 3
							// bytes before the register id, 3 before the push value, 2 push value
							// bytes, 2 before the device id and 2 closing bytes. Example: a
							// 10-byte register id and a 16-byte device id give 55 bytes.
							int pkt_len = push_register_id_len + push_deviced_id_array.length + 29;
							byte msg[] = new byte[pkt_len];
							
							
							int i = 0;
							msg[i++] = (byte) 0xab;												//Magic ID
							msg[i++] = (byte) 0xcd;							
							msg[i++] = (byte) 0;												//length of value part
							// Only the low byte of the length is filled, so this holds pkt_len - 4
							// only while that stays below 256.
							msg[i++] = (byte) (pkt_len-4);	
							
							msg[i++] = (byte) 1;												// version
							msg[i++] = (byte) 0x88;										// operation type			
							msg[i++] = (byte) 2;
							msg[i++] = (byte) 10;
							
							System.arraycopy(camid_array, 0, msg, i, 9);				//camid
							i+=9;

							msg[i++] = (byte) 0;
							msg[i++] = (byte) 0xa5;
							msg[i++] = (byte) (push_register_id_array.length +1);							
							// The loop writes at i+m without moving i; i is advanced past the
							// whole id afterwards.
							for(int m=0; m<push_register_id_array.length; m++)
							{
								msg[i+m] = push_register_id_array[m];
							}
							i=i+push_register_id_array.length;

							msg[i++] = (byte) 0;
							msg[i++] = (byte) 0xa6;
							msg[i++] = (byte) 2;
							Log.i(_TAG, "check_push = "+push_cd.push_event);
							
							// Only the two low bytes of push_event are sent, high byte first.
							// Example: push_event 5 sends 0x00 then 0x05.
							byte[] push_trigger_value = toByteArray(push_cd.push_event);
							
							msg[i++] = push_trigger_value[2];
							msg[i++] = push_trigger_value[3];
							
							msg[i++] = (byte) 0xd2;
							msg[i++] = (byte) (push_deviced_id_array.length + 1);
							
							for(int y=0; y<push_deviced_id_array.length; y++)
							{
								msg[i+y] = push_deviced_id_array[y];
							}
							i=i+push_deviced_id_array.length;
							
							msg[i++] = 0x00;
							msg[i++] = (byte) 0xfe;
							


		    				try {
		    					InetAddress local=InetAddress.getByName("127.0.0.1");
		    					int serverPort = 6037;
		    				
		    					DatagramPacket p = new DatagramPacket(msg, msg.length, local,serverPort);
		    				
		    					try {
		    						sock.send(p);
		    					
		    						// A reply longer than 1514 bytes is truncated into this
		    						// buffer.
		    						int maxUDPPacketSize = 1514;
		    						byte[] rxMsg = new byte[maxUDPPacketSize];		    					
		    						DatagramPacket rxPkt = new DatagramPacket(rxMsg, maxUDPPacketSize);
		    						// Blocks until a datagram arrives or the 10-second timeout
		    						// throws SocketTimeoutException, which is caught below as an
		    						// InterruptedIOException.
		    						sock.receive(rxPkt);
		        					
		        					sock.close();
		        					sock = null;
		        					
		        					// Returns the whole buffer rather than the received length;
		        					// parseReply relies on the packet's own length field instead.
		        					return rxMsg;	       				        			        										
		        				} catch (InterruptedIOException e) {
		        					Log.i(_TAG, "sock.receive timeout!!!");
		        				} catch (IOException ie) {
		    						Log.e(_TAG, "IOException, ie = " + ie.toString());
		    					}
		    				} catch (UnknownHostException uhe) {
		    					Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
		    				}	    				

		    				// null after any lookup or I/O failure once the socket exists;
		    				// onPostExecute treats it as no reply.
		    				return null;		    				
		    			} catch (SocketException e) {
		    				Log.e(_TAG, "SocketException = " + e.toString());
		    			}
		       	
		        } finally {
		        	
		        	
		            if (sock != null) {
		                sock.close();
		            }
		        }
		 
		        return null;
		        
		    }

		    /**
		     * No reply, or a reply that parses to a nonzero reason, shows an error dialog whose OK
		     * button finishes this activity.
		     */
		    @Override
		    protected void onPostExecute(byte[] rxMsg	) {
		    	if(rxMsg == null){
		    		MsgDialog md = new MsgDialog(CameraList.this, R.string.error, R.string.settings_updated_failed, 
		                    false, R.string.ok, new DialogInterface.OnClickListener() {	        				        			
		    					public void onClick(DialogInterface dialog, int id) {
		    						finish();
		    					}        				
		    				});
		    		md.Show();
		    	} else{    	
		    		int failedReason = parseReply(rxMsg);
		    		if (failedReason != 0) {
		    			int errId = R.string.setsettings_set_video_settings_failed;
		    		    Log.e(_TAG, "Faield reason = " + failedReason + ". errId = " + errId);
		    		    MsgDialog md = new MsgDialog(CameraList.this, R.string.error, errId, 
		                    false, R.string.ok, new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int id) {				
		    					finish();				
		    				}	        			
		    				});
		    		    md.Show();
		    		}
		    	}
		    	
		    }
		   
		    
		    /**
		     * Returns 0 for a reply with correct magic, version 1, operation 0x88 and a tag 9
		     * value of 0. Otherwise it returns -1 for bad magic, -2 for another version, -3 for
		     * another operation, or else the tag 10 value, which is 1 if that tag is absent.
		     */
		    int parseReply(byte[] pkt)
		    {
		    	int failedReason;
		    	
		    	if ((byte) 0xab == pkt[0] && (byte) 0xcd == pkt[1]) {
		    		if (1 != pkt[4]) {
						Log.e(_TAG, String.format("message format version %d incorrect", pkt[4]));
						failedReason = -2;
		    		} else {
		    			int rep_op = Utility.toUnsigned(pkt[5]);
				    	if (0x88 == rep_op) {	// GSS_MSG_REGISTER_TOKEN_WITH_CAMID
				    		int responseCode = 1;
				    		failedReason = 1;
				    		byte modelID=0;
				 	       	// 16-bit big-endian value of bytes 2 and 3, each masked so it is read
				 	       	// unsigned.
				 	       	int dataLen = ((pkt[2] & 0xFF) << 8) + (pkt[3] & 0xFF);				 	       	
				 	       	
				 	       	// each entry is a tag id, a length byte and the value; skip the header first
				 	       	for (int i = 6; i < dataLen; i += (pkt[i+1] & 0xFF) + 2) {
				 	       		// Each step moves i by the entry's length byte plus 2. Example: at
				 	       		// i = 6 the entry 09 01 00 sets responseCode to 0 and moves i to
				 	       		// 9.
				 	       		switch (pkt[i]) {
				 	       		case 0x1:	// tag id === 1
				 	       		  break;
		
				 	       		case 0x9: //// tag id == 9
				 	       		  // Only the first value byte is read, as a signed byte.
				 	       		  responseCode = pkt[i+2];
				 	       		  break;
		
				 	       		case 0xa: // tag id == 10
				 	       		  failedReason = pkt[i+2];
				 	       		  break;
				 	       	    case 40:
				 	       	      modelID = pkt[i+2];
				 	       		  break;
		
					 	       	default:
					 	       		Log.e(_TAG, String.format("unknown variable 0x%x", pkt[i]));
					 	       		break;
				 	       		}
				 	       	}
				 	       	
				 	       Log.d(_TAG, "Parse done!");
				 	       
				 	       // A zero responseCode means success whatever failedReason holds.
				 	       if (0 == responseCode) {
				 	    	  Log.i(_TAG, String.format("Play success! modelID = %d",modelID));				 	    	  
				 	    	  return 0;
				 	       }
				 	       Log.e(_TAG, String.format("responseCode = %d, failedReason = %d", responseCode, failedReason));
				 	       return failedReason;
				    	} else {
				    		   failedReason = -3;
				    		   Log.e(_TAG, String.format("message type %d isn't GSS_MSG_REGISTER_TOKEN_WITH_CAMID(%d)", pkt[5], 0x88));
				    	}
		    		}
		    	} else {
		    		failedReason = -1;
		    		Log.e(_TAG, String.format("magic id incorrect, pkt[0] = 0x%x, pkt[1] = 0x%x", pkt[0], pkt[1]));
		    	}
		    	
		    	return failedReason;
		    }

		}
	 
	 
	 /**
	  * Unregisters: sends the given camera id with its register id and the device id to port 6037
	  * on the loopback address.
	  */
	 private class UnregisterPushTask extends AsyncTask<String, Void, byte[]> {
		    /**
		     * Unlike RegisterPushTask, this takes the camera id and register id as arguments,
		     * waits up to 20 seconds for a reply, and always sends zero as the push value.
		     */
		    @Override
		    protected byte[] doInBackground(String... args) {
		    	
		    	// Arguments in order: camera id, then register id.
		    	String camid = args[0];
		    	// The camera's own register id comes with its id. A null register id falls back to
		    	// MCamView.registrationId.
		    	String push_register = args[1];
		    	if(push_register ==null)
		    		push_register = MCamView.registrationId;
		    	String deviced_ID=MCamView.deviceId;
		    	Log.i(_TAG, "push_register======="+push_register);
		    	Log.i(_TAG, "push_deviced ====="+deviced_ID);
		    			    	
		        DatagramSocket sock = null;
		 
		        try {		        	
		
		    			try {
		    				sock = new DatagramSocket();
		    				// Allows 20 seconds for the reply, twice the register task's limit.
		    				sock.setSoTimeout(20000);
							
							byte[]  camid_array=EncodingUtils.getAsciiBytes(camid);
							byte[]  push_register_id_array=EncodingUtils.getAsciiBytes(push_register);
							byte[]  push_deviced_id_array=EncodingUtils.getAsciiBytes(deviced_ID);
							
							int      push_register_id_len= push_register_id_array.length;
							// Same layout and 29-byte rule as RegisterPushTask; only the operation
							// byte and the push value differ.
							int pkt_len = push_register_id_len + push_deviced_id_array.length + 29;
							byte msg[] = new byte[pkt_len];
							
							int i = 0;
							msg[i++] = (byte) 0xab;												//Magic ID
							msg[i++] = (byte) 0xcd;							
							msg[i++] = (byte) 0;												//length of value part
							msg[i++] = (byte) (pkt_len-4);	
							msg[i++] = (byte) 1;												// version
							msg[i++] = (byte) 0x89;											// operation type			
							msg[i++] = (byte) 2;
							msg[i++] = (byte) 10;
							
							// Exactly the first nine bytes of the id are sent, so the id must give
							// at least nine ASCII bytes.
							msg[i++] = camid_array[0];									//camid
							msg[i++] = camid_array[1];									//camid
							msg[i++] = camid_array[2];
							msg[i++] = camid_array[3];
							msg[i++] = camid_array[4];
							msg[i++] = camid_array[5];
							msg[i++] = camid_array[6];
							msg[i++] = camid_array[7];
							msg[i++] = camid_array[8];	
							
							msg[i++] = (byte) 0;
							msg[i++] = (byte) 0xa5;
							msg[i++] = (byte) (push_register_id_array.length+1);		// length 										
							for(int m=0; m<push_register_id_array.length; m++)
							{
								msg[i+m] = push_register_id_array[m];
							}
							i=i+push_register_id_array.length;

							msg[i++] = (byte) 0;
							msg[i++] = (byte) 0xa6;
							msg[i++] = (byte) 2;
							// The push value is always two zero bytes in this message.
							msg[i++] = (byte) 0;
							msg[i++] = (byte) 0;
							
							msg[i++] = (byte) 0xd2;
							msg[i++] = (byte) (push_deviced_id_array.length+1);
							
							for(int y=0; y<push_deviced_id_array.length; y++)
							{
								msg[i+y] = push_deviced_id_array[y];
							}
							i=i+push_deviced_id_array.length;
							
							msg[i++] = 0x00;
							msg[i++] = (byte) 0xfe;
		    				try {
		    					InetAddress local=InetAddress.getByName("127.0.0.1");
		    					int serverPort = 6037;
		    				
		    					DatagramPacket p = new DatagramPacket(msg, msg.length, local,serverPort);
		    				
		    					try {
		    						sock.send(p);
		    					
		    						int maxUDPPacketSize = 1514;
		    						byte[] rxMsg = new byte[maxUDPPacketSize];
		    						DatagramPacket rxPkt = new DatagramPacket(rxMsg, maxUDPPacketSize);
		    						sock.receive(rxPkt);
		        					
		        					sock.close();
		        					sock = null;
		        					
		        					return rxMsg;	       				        			        										
		        				} catch (InterruptedIOException e) {
		        					Log.i(_TAG, "sock.receive timeout!!!");
		        				} catch (IOException ie) {
		    						Log.e(_TAG, "IOException, ie = " + ie.toString());
		    					}
		    				} catch (UnknownHostException uhe) {
		    					Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
		    				}	    				

		    				return null;		    				
		    			} catch (SocketException e) {
		    				Log.e(_TAG, "SocketException = " + e.toString());
		    			}
		    		
		        } finally {
            	
		            if (sock != null) {
		                sock.close();
		            }
		        }
		 
		        return null;

		        
		    }

		    @Override
		    protected void onPostExecute(byte[] rxMsg	) {
		    	// A missing reply is only logged; unlike the register task, no dialog is shown and
		    	// the activity stays open.
		    	if(rxMsg == null){
		    		Log.i(_TAG, "rxMsg = null");
				
		    	} else{    	
		    		int failedReason = parseReply(rxMsg);
		    		if (failedReason != 0) {
		    			int errId = R.string.setsettings_set_video_settings_failed;
		    		    Log.e(_TAG, "Faield reason = " + failedReason + ". errId = " + errId);
		    		    MsgDialog md = new MsgDialog(CameraList.this, R.string.error, errId, 
		                    false, R.string.ok, new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int id) {				
		    					finish();				
		    				}	        			
		    				});
		    		    md.Show();
		    		}
		    	}
		    	
		    }
		   
		    
		    /**
		     * Uses the same rules and return codes as the register parser, but expects operation
		     * 0x89.
		     */
		    int parseReply(byte[] pkt)
		    {
		    	int failedReason;
		    	
		    	if ((byte) 0xab == pkt[0] && (byte) 0xcd == pkt[1]) {
		    		if (1 != pkt[4]) {
						Log.e(_TAG, String.format("message format version %d incorrect", pkt[4]));
						failedReason = -2;
		    		} else {
		    			int rep_op = Utility.toUnsigned(pkt[5]);
				    	if (0x89 == rep_op) {	// GSS_MSG_UNREGISTER_TOKEN_WITH_CAMID
				    		int responseCode = 1;
				    		failedReason = 1;
				    		byte modelID=0;
				 	       	int dataLen = ((pkt[2] & 0xFF) << 8) + (pkt[3] & 0xFF);
				 	       	
				 	       	// each entry is a tag id, a length byte and the value; skip the header first
				 	       	for (int i = 6; i < dataLen; i += (pkt[i+1] & 0xFF) + 2) {
				 	       		switch (pkt[i]) {
				 	       		case 0x1:	// tag id === 1
				 	       		  break;
						        
				 	       		case 0x9: //// tag id == 9
				 	       		  responseCode = pkt[i+2];
				 	       		  break;
		
				 	       		case 0xa: // tag id == 10
				 	       		  failedReason = pkt[i+2];
				 	       		  break;
				 	       	    case 40:
				 	       	      modelID = pkt[i+2];
				 	       		  break;
					 	       	default:
					 	       		Log.e(_TAG, String.format("unknown variable 0x%x", pkt[i]));
					 	       		break;
				 	       		}
				 	       	}
				 	       	
				 	       Log.d(_TAG, "Parse done!");
				 	       
				 	       if (0 == responseCode) {
				 	    	  Log.i(_TAG, String.format("Play success! modelID = %d",modelID));				 	    	  
				 	    	  return 0;
				 	       }
				 	       Log.e(_TAG, String.format("responseCode = %d, failedReason = %d", responseCode, failedReason));
				 	       return failedReason;
				    	} else {
				    		   failedReason = -3;
				    		   Log.e(_TAG, String.format("message type %d isn't GSS_MSG_UNREGISTER_TOKEN_WITH_CAMID(%d)", pkt[5], 0x89));
				    	}
		    		}
		    	} else {
		    		failedReason = -1;
		    		Log.e(_TAG, String.format("magic id incorrect, pkt[0] = 0x%x, pkt[1] = 0x%x", pkt[0], pkt[1]));
		    	}
		    	
		    	return failedReason;
		    }

		}

	/**
	 * Builds one of three dialogs by id and returns null for any other id. The Activity caches
	 * each one, so callers remove a dialog before showing it again when its content depends on
	 * selectedCD.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case TITLE_MESSAGE: {
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.title_dialog,
					null);	
			textEntryView.setBackgroundColor(getResources().getColor(R.color.white));
			TextView alarm_menu=(TextView) textEntryView.findViewById(R.id.alarm_menu);
			TextView stream_menu=(TextView) textEntryView.findViewById(R.id.stream_menu);
			TextView video_menu=(TextView) textEntryView.findViewById(R.id.video_menu);
			TextView camera_menu=(TextView) textEntryView.findViewById(R.id.camera_menu);
			TextView sdcard_menu=(TextView) textEntryView.findViewById(R.id.sdcard_menu);
			TextView delete_menu=(TextView) textEntryView.findViewById(R.id.delete_menu);
			TextView camname_menu=(TextView) textEntryView.findViewById(R.id.camname_menu);
			TextView edit_id_menu=(TextView) textEntryView.findViewById(R.id.edit_id_menu);
			
	        View alarm_v = textEntryView.findViewById (R.id.alarm_v);
	        View stream_v = textEntryView.findViewById (R.id.stream_v);
	        View video_v = textEntryView.findViewById (R.id.video_v);
	        View camera_v = textEntryView.findViewById (R.id.camera_v);
	        View sdcard_v = textEntryView.findViewById (R.id.sdcard_v);
	        View delete_v = textEntryView.findViewById (R.id.delete_v);
	        View camname_v = textEntryView.findViewById (R.id.camname_v);
	        View edit_id_v = textEntryView.findViewById (R.id.edit_id_v);
	        
	    
	        camname_menu.setSelected(true);
	        // The title shows selectedCD's camId and name, so this must run after
	        // onCreateContextMenu has set selectedCD.
	        camname_menu.setText(selectedCD.camId+"/"+selectedCD.name);
          	Log.d(_TAG, "sssss name = " + selectedCD.camId);
		// With bit 0 of function_bits[6] set, whatever bits 1 and 2 hold, the alarm item is hidden
		// only when device_push_status is not null. With bit 0 clear, the alarm, camera and
		// SD-card items are hidden. Example: a value of 5 with device_push_status null keeps every
		// item.
		if(selectedCD.function_bits!=null){
	          	Log.d(_TAG, "sssppp[0] = "+ selectedCD.function_bits[0] + ", [6] = "+selectedCD.function_bits[6]);
				if((selectedCD.function_bits[6] & 7) == 7){		
					if(MCamView.device_push_status!=null){
							alarm_menu.setVisibility(View.GONE);
							alarm_v.setVisibility(View.GONE);
					}
				}else if ((selectedCD.function_bits[6] & 3) == 3){
					if(MCamView.device_push_status!=null){
						alarm_menu.setVisibility(View.GONE);
						alarm_v.setVisibility(View.GONE);
					}
				}else if((selectedCD.function_bits[6] & 1) == 1){
					
					if(MCamView.device_push_status!=null){
						alarm_menu.setVisibility(View.GONE);
						alarm_v.setVisibility(View.GONE);
					}
					Log.i(_TAG, "not support Alarm notification");
				}else {
					
					alarm_menu.setVisibility(View.GONE);alarm_v.setVisibility(View.GONE);
					camera_menu.setVisibility(View.GONE);camera_v.setVisibility(View.GONE);
					sdcard_menu.setVisibility(View.GONE);sdcard_v.setVisibility(View.GONE);
				}
				
				
				// support_sdCard 0 also hides the SD-card item, even when the function bits kept
				// it.
				if(selectedCD.support_sdCard ==0){	
					sdcard_menu.setVisibility(View.GONE);sdcard_v.setVisibility(View.GONE);	
	                Log.i(_TAG, "not support SD Card playback!!");
    			}

	        }else{	        
	        	// Without function bits, the same three items are hidden as when bit 0 is clear.
	        	alarm_menu.setVisibility(View.GONE);alarm_v.setVisibility(View.GONE);
	        	camera_menu.setVisibility(View.GONE);camera_v.setVisibility(View.GONE);
	        	sdcard_menu.setVisibility(View.GONE);sdcard_v.setVisibility(View.GONE);
		}
		
		
		// Each item starts its screen with selectedCD and a fixed request code, then removes this
		// dialog so the next long press builds it again.
		alarm_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View bt) {
				Intent pns_intent = new Intent();
	            Bundle pns_bundle= new Bundle();
	            pns_bundle.putSerializable("CameraData",selectedCD);  
	            pns_intent.putExtras(pns_bundle);
	 	        pns_intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		        pns_intent.setClass(CameraList.this, PushNotification.class);
		        Log.i(_TAG, "push event  ===" + selectedCD.push_event);
		        
	       		startActivityForResult(pns_intent, 7);
	       		CameraList.this.removeDialog(TITLE_MESSAGE);
			}
		});
		
		stream_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View bt) {
				
				Intent ss_intent = new Intent();
	            Bundle ss_bundle= new Bundle();
	            ss_bundle.putSerializable("CameraData",selectedCD);  
	            ss_intent.putExtras(ss_bundle);
	            ss_intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	            Log.i(_TAG, "selectedCD.streamingType" +selectedCD.streamingType);
	            // streamingType 1 opens NormalSettings and any other value opens MobileSettings.
	            // Both return under request code 6.
	            if(selectedCD.streamingType == 1){
	            	ss_bundle.putSerializable("CameraData",selectedCD);  
	        		ss_intent.setClass(CameraList.this, NormalSettings.class);
	            }else {
	            	ss_bundle.putSerializable("CameraData",selectedCD);  
	        		ss_intent.setClass(CameraList.this, MobileSettings.class);
	            }
	            ss_intent.putExtras(ss_bundle);
	            Log.i(_TAG,"other save account ===" + selectedCD.save_account);
	       		startActivityForResult(ss_intent, 6);
	       		CameraList.this.removeDialog(TITLE_MESSAGE);
			}
		});
		
		video_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View bt) {
				Intent vs_intent = new Intent();
	            Bundle vs_bundle= new Bundle();
	            vs_bundle.putSerializable("CameraData",selectedCD);  
	            vs_intent.putExtras(vs_bundle);
	       		vs_intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	       		vs_intent.setClass(CameraList.this, VideoSettings.class);
	       		Log.i(_TAG,"other save account ===" + selectedCD.save_account);
	       		startActivityForResult(vs_intent, 5);
	       		CameraList.this.removeDialog(TITLE_MESSAGE);
			}
		});
		
		camera_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View bt) {
				Intent os_intent = new Intent();
	            Bundle ob_bundle= new Bundle();
	            ob_bundle.putSerializable("CameraData",selectedCD);  
	            os_intent.putExtras(ob_bundle);
	       		os_intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	       		os_intent.setClass(CameraList.this, OtherSettings.class);
	            Log.i(_TAG,"other save account ===" + selectedCD.save_account);
	       		startActivityForResult(os_intent, 4);
	       		CameraList.this.removeDialog(TITLE_MESSAGE);
			}
		});
		
		sdcard_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View bt) { 
				// Raises the thread flag before leaving for SD-card playback.
				end_6038_thread= true;
				Intent sd_intent = new Intent();
	            Bundle sd_bundle= new Bundle();
	            sd_bundle.putSerializable("CameraData",selectedCD);  
	            sd_intent.putExtras(sd_bundle);
	       		sd_intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	       		sd_intent.setClass(CameraList.this, SdCardPlayBack.class);
	       		startActivityForResult(sd_intent, 8);
	       		CameraList.this.removeDialog(TITLE_MESSAGE);
			}
		});
		
		delete_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View bt) {				
					// Shows the delete confirmation, then removes this menu dialog.
					CameraList.this.showDialog(DELETE_ONE_MESSAGE);
					CameraList.this.removeDialog(TITLE_MESSAGE);
				}
			
		});
		
		edit_id_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View bt) {
				
	            Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(CameraList.this, IdPasswordSettings.class);
	            Bundle b = new Bundle();
	            b.putSerializable("CameraData", selectedCD);
	            intent.putExtras(b);
				// Request code 1 sends the result to the edit case, which keeps the old id as the
				// row key.
				startActivityForResult(intent, 1);
	            
				CameraList.this.removeDialog(TITLE_MESSAGE);
			}
		});
 	
			dialog = new AlertDialog.Builder(this).setView(textEntryView).create();
			break;
		}
		// Confirmation for deleting every camera. OK deletes all rows, calls
		// actionOnCameraDataByCamID with a null id and mode 2, and redraws the list, with failures
		// only logged. Unlike the options-menu path, it starts no unregister task.
		case DIALOG_YES_NO_MESSAGE: {
			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.delcam_are_you_sure_you_want_to_delete_all_cameras_qm)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
								 try {
									for(int cam_count=0; MCamView.camDataArray.size()<cam_count; cam_count++){
										Log.i(_TAG, "delete all camID == " + MCamView.camDataArray.get(cam_count).camId.toString());
						        	}
						        	deleteAllCamerasFromDB();
					            	MCamView.actionOnCameraDataByCamID(null, 2);
					            	eadapter.notifyDataSetChanged();
						        } catch (Exception e) {
									Log.e(_TAG, e.toString());
						        }

								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		}		
		case DELETE_ONE_MESSAGE: {
			// The OK handler reads selectedCD when it is pressed, not when the dialog was built.
			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.delcam_are_you_sure_you_want_to_delete_qm)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									try {
										// The row, the in-memory entry and the list are updated
										// before the push task starts, so the task receives the
										// id and register id as strings.
										deleteCameraFromDB(selectedCD.camId);
										// Mode 1 is given the deleted camera's id, and the list is
										// redrawn from the array right after.
										MCamView.actionOnCameraDataByCamID(selectedCD.camId, 1);
										eadapter.notifyDataSetChanged();
										
										// As in the delete-all path, an unregister task runs only
										// when MCamView.device_push_status is null.
										if(MCamView.device_push_status==null)
						        		{
						        		  	UnregisterPushTask unregister_task = new UnregisterPushTask();
						        		  	unregister_task.execute(selectedCD.camId, selectedCD.registerId);
						        		}
						        		Log.i(_TAG, "unregister camID = " + selectedCD.camId);
					            	// Dropping the cached dialog means the next delete builds a
					            	// fresh one.
					            	removeDialog(DELETE_ONE_MESSAGE);
				            	
									} catch (Exception e) {
										Log.e(_TAG, e.toString());
									}
								}
								
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		}
		default:
			break;
		}
		return dialog;
	}

    /**
     * onStart, onDestroy, onLowMemory, onRestart and onStop only call through and log.
     */
    @Override
	protected void onStart() {
		super.onStart();
		Log.d(_TAG, "onStart");
	}

	@Override
	protected void onResume() {
		// Redraws the list on every return to this screen, so changes other screens made to
		// MCamView.camDataArray show up. It also sets MCamView.skip_check_network.
		eadapter.notifyDataSetChanged();
		MCamView.skip_check_network=true;
		super.onResume();
		Log.d(_TAG, "onResume");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(_TAG, "onDestroy");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.d(_TAG, "onLowMemory");
	}

	@Override
	protected void onPause() {
		// Raises the thread flag every time the screen loses the foreground.
		end_6038_thread= true;
		super.onPause();
		Log.d(_TAG, "onPause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(_TAG, "onRestart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(_TAG, "onStop");
	}
	/**
	 * Time of the last user interaction in milliseconds since the epoch, 0 until the first one.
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
		// A leave hint within 100 ms of a user interaction finishes MCamView.MCam and kills this
		// process. Example: an interaction at time t and a hint at t + 40 ms kill the process,
		// while a hint at t + 150 ms does nothing.
		if ((System.currentTimeMillis() - userInteractionTime) < 100) {
			MCamView.MCam.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			Log.i("appname", "Home Key Pressed");
		}
	}
}
