/*
 * Calls SplashScreen.startNativeGSSc, loads every camList row into push_camDataArray, and picks
 * the row whose camId equals the pushed pushCamID. A get_playback_time of "0" opens
 * LiveVideoActivity for that camera. Any other value, null included, opens SdCardPlayBack with it
 * as get_time_to_play, and null there leaves the time pickers to the user. An unknown camera opens
 * nothing, and this screen always finishes at once.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The alarm notification's target: opens live video of the pushed camera, or SD card playback at
 * the pushed time.
 */
public class MessageReceivedActivity extends Activity {
	public static String CamID_message = null;
	public static ArrayList<CameraData> push_camDataArray = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SplashScreen.startNativeGSSc();
		Intent pushed = getIntent();
		CamID_message = pushed.getStringExtra("pushCamID");
		String playbackTime = pushed.getStringExtra("get_playback_time");

		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(this, MCamView.DATABASE_FILE_NAME, null, 3,
				new String[] { "camList" }, new String[][] { MCamView.camEntryFieldsInDB }, LocalPlayBack.camListTypes);
		Cursor c = dbHelper.select("camList", new String[] { "*" }, null, null, null, null, null);
		push_camDataArray = new ArrayList<CameraData>();
		CameraData pushedCamera = null;
		while (c.moveToNext()) {
			CameraData cd = new CameraData();
			// Column indexes follow camEntryFieldsInDB, the order MySQLiteOpenHelper created the
			// table in, so that order and these reads must change together.
			cd.camId = c.getString(0);
			cd.name = c.getString(1);
			cd.password = c.getString(2);
			cd.streamingType = c.getInt(3);
			cd.updateIcon = c.getInt(4);
			cd.save_admin = c.getInt(5);
			cd.save_account = c.getString(6);
			cd.save_password = c.getString(7);
			cd.registerId = c.getString(8);
			cd.push_event = c.getInt(9);
			cd.support_sdCard = c.getInt(10);
			cd.support_speaker = c.getInt(11);
			cd.stop_button_status = c.getInt(12);
			// path is the camera's folder under the app's files, the same folder LocalPlayBack
			// lists.
			cd.path = getFileStreamPath(cd.camId).toString();
			push_camDataArray.add(cd);
			if (cd.camId.equals(CamID_message))
				pushedCamera = cd;
		}
		c.close();
		dbHelper.close();

		if (pushedCamera != null) {
			Bundle b = new Bundle();
			b.putSerializable("CameraData", pushedCamera);
			b.putSerializable("push_status", "open");
			Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			if ("0".equals(playbackTime)) {
				intent.setClass(this, LiveVideoActivity.class);
			} else {
				b.putString("get_time_to_play", playbackTime);
				intent.setClass(this, SdCardPlayBack.class);
			}
			startActivity(intent.putExtras(b));
		}
		finish();
	}
}
