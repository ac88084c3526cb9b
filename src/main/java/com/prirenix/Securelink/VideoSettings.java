/*
 * Reads three camera settings with a GSS_MSG_GET_CAM_INFO request and hands them to
 * VideoSettingsControl in a VideoSettingsData. On an OK result it writes the edited values back
 * with GSS_MSG_SET_CAM_INFO. Both requests keep the same order: newRequest starts the request,
 * ByteArrayList appends the tags, and send delivers it and gives the reply's tags to the
 * ReplyHandler.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.starvedia.utility.ByteArrayList;
import com.starvedia.utility.MsgDialog;
import com.starvedia.utility.TLV;
import com.starvedia.utility.VideoSettingsData;

import java.util.Map;

/**
 * Gets the camera's pan/tilt, status LED and motion sensitivity, lets VideoSettingsControl edit
 * them, and sends them back.
 */
public class VideoSettings extends CameraSettingsActivity {
	public static Activity VideoSettings_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the static already points to this screen while the
		// parent's onCreate runs.
		VideoSettings_2 = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	void onAdmin() {
		newRequest(GSS_MSG_GET_CAM_INFO, cd.camId, Admin_data);
		// Each tag goes out with a one-byte 0 value; the reply's values for the same tags are read
		// in onReply.
		ByteArrayList.add(0x2b, 0);
		ByteArrayList.add(0xC0, 0);
		ByteArrayList.add(0x86, 0);
		send(new ReplyHandler() {
			public void onReply(Map<Integer, byte[]> tags) {
				VideoSettingsData vsd = new VideoSettingsData();
				// A tag the reply lacks reads as 0 through TLV.toInt.
				vsd.remoteMotorControllable = (byte) TLV.toInt(tags.get(0x2b));
				vsd.ledMode = (byte) TLV.toInt(tags.get(0xC0));
				vsd.motionSensitivity = (byte) TLV.toInt(tags.get(0x86));
				Bundle b = new Bundle();
				b.putSerializable("VideoSettingsData", vsd);
				// The result comes back to onActivityResult, which reads it under the key
				// VideoSettingsControl, not the key used here.
				openChild(VideoSettingsControl.class, 0, b);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled child or missing data ends the screen without sending anything.
		if (resultCode != RESULT_OK || data == null) {
			finishWithCamera();
			return;
		}
		VideoSettingsData vsd = (VideoSettingsData) data.getExtras().getSerializable("VideoSettingsControl");
		newRequest(GSS_MSG_SET_CAM_INFO, cd.camId, Admin_data);
		ByteArrayList.add(0x2b, vsd.remoteMotorControllable);
		ByteArrayList.add(0xC0, vsd.ledMode);
		// Motion sensitivity goes out as a four-byte value, so 5 becomes 00 00 00 05; the other
		// two go out as one byte.
		ByteArrayList.addInt(0x86, vsd.motionSensitivity);
		send(new ReplyHandler() {
			public void onReply(Map<Integer, byte[]> tags) {
				// Not cancelable, so the OK button, which ends the screen, is the only way out.
				new MsgDialog(VideoSettings.this, -1, R.string.settings_updated, false, R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finishWithCamera();
							}
						}).Show();
			}
		});
	}
}
