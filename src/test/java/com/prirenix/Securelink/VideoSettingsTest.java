/*
 * Follows video settings from the camera list: VideoSettings gets the camera's settings and opens
 * VideoSettingsControl, whose LED and motion sensitivity screens return their choice as activity
 * results, and the control's cancel_videoSettings button hands the edits back to be sent to the
 * camera's data in NativeGSSc. Also checks the admin login failure and retry, and how the control
 * handles results and a missing VideoSettingsData.
 */
package com.prirenix.Securelink;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.starvedia.GSSc.NativeGSSc;
import com.starvedia.utility.VideoSettingsData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Video settings: get them, edit them in VideoSettingsControl, send them back. */
@RunWith(RobolectricTestRunner.class)
public class VideoSettingsTest extends AppTest {

	/**
	 * Expects the ListView as the first child of the content view; the click fires the list's item
	 * listener as a tap would.
	 */
	static void pick(Activity list, int position) {
		ListView lv = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(lv).performItemClick(position);
	}

	/**
	 * The bare next() takes VideoSettings off the started queue; it opens the control screen only
	 * after the camera answers on another thread, hence the wait.
	 */
	VideoSettingsControl openVideoSettings(CameraList list) throws Exception {
		CameraListTest.cameraMenu(list, 0).findViewById(R.id.video_menu).performClick();
		next();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return VideoSettingsTest.<VideoSettingsControl>next().get();
	}

	@Test
	public void changesGoToTheCameraAndShowWhenOpenedAgain() throws Exception {
		saveCamera("100000001", "Hall", "1234");
		start();
		MCamView.tabHost.setCurrentTab(1);
		CameraList list = tab("CameraListTab");
		waitFor(() -> MCamView.camDataArray.get(0).model_id == 5);
		VideoSettingsControl control = openVideoSettings(list);
		// Read from the static field because next() above dropped the screen it returned.
		VideoSettings settings = (VideoSettings) VideoSettings.VideoSettings_2;
		control.findViewById(R.id.pantiltcontrol_ToggleButton).performClick();
		control.findViewById(R.id.statusledBtn).performClick();
		SetStatusLED led = VideoSettingsTest.<SetStatusLED>next().get();
		// Row 2 is expected to become led value 2 in the camera and, reopened, the
		// turn-off-after-network text.
		pick(led, 2);
		deliver(control, led);
		control.findViewById(R.id.cancel_videoSettings).performClick();
		deliver(settings, control);
		// The settings are sent on another thread, so the led value is awaited before the other
		// checks.
		waitFor(() -> "2".equals(NativeGSSc.cameras().get("100000001").get("led")));
		assertEquals("0", NativeGSSc.cameras().get("100000001").get("pantilt"));
		assertEquals(settings.getString(R.string.settings_updated), dialogMessage());
		confirm();
		deliver(list, settings);

		VideoSettingsControl again = openVideoSettings(list);
		assertFalse(((ToggleButton) again.findViewById(R.id.pantiltcontrol_ToggleButton)).isChecked());
		assertEquals(again.getString(R.string.turn_off_after_network_connected),
				((TextView) again.findViewById(R.id.statusled_videoSettingsControl)).getText().toString());
	}

	@Test
	public void wrongAdminAccountShowsItsMessage() throws Exception {
		saveCamera("100000002", "Garden", "abcd", false);
		start();
		MCamView.tabHost.setCurrentTab(1);
		CameraList list = tab("CameraListTab");
		CameraListTest.cameraMenu(list, 0).findViewById(R.id.video_menu).performClick();
		VideoSettings settings = VideoSettingsTest.<VideoSettings>next().get();
		// NativeGSSc gives reason 26 when tags 14 and 15 do not match the camera's admin name and
		// password; the screen shows usernameerror, and a matching pair then opens
		// VideoSettingsControl.
		PushTest.login("admin", "wrong");
		waitFor(() -> SdCardTest.ShadowDialogMessage.is(settings.getString(R.string.usernameerror)));
		confirm();
		PushTest.login("admin", "secret");
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(VideoSettingsControl.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ledAndSensitivityResults() throws Exception {
		VideoSettingsData vsd = new VideoSettingsData();
		vsd.ledMode = 0;
		vsd.motionSensitivity = 3;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoSettingsControl.class)
				.putExtra("CameraData", LiveVideoTest.camera("100000001", "1234", 1)).putExtra("VideoSettingsData", vsd);
		VideoSettingsControl control = Robolectric.buildActivity(VideoSettingsControl.class, intent).setup().get();
		TextView led = (TextView) control.findViewById(R.id.statusled_videoSettingsControl);
		assertEquals("Normal", led.getText().toString());
		// A result without a StatusLED extra leaves ledMode as it was.
		control.onActivityResult(R.string.status_led_control, Activity.RESULT_OK, new Intent());
		assertEquals(0, control.vsd_return.ledMode);
		control.onActivityResult(R.string.status_led_control, Activity.RESULT_OK, new Intent().putExtra("StatusLED", 1));
		assertEquals(1, control.vsd_return.ledMode);
		assertEquals("Always off", led.getText().toString());

		control.findViewById(R.id.motionsensitivityBtn).performClick();
		SetMotionSensitivity sensitivity = VideoSettingsTest.<SetMotionSensitivity>next().get();
		pick(sensitivity, 4);
		// Row 4 means sensitivity 5, returned with 128 added as 133; the control keeps 5.
		assertEquals(5 + 128, shadowOf(sensitivity).getResultIntent().getIntExtra("MotionSensitivity", 0));
		deliver(control, sensitivity);
		assertEquals(5, control.vsd_return.motionSensitivity);
		control.onActivityResult(R.string.motion_sensitivity, Activity.RESULT_OK, new Intent());
		assertEquals(5, control.vsd_return.motionSensitivity);

		// Without a VideoSettingsData extra the screen still opens, and for model 5 one click of
		// the pan/tilt toggle shows On.
		CameraData panTilt = LiveVideoTest.camera("100000001", "1234", 1);
		panTilt.model_id = 5;
		VideoSettingsControl without = Robolectric.buildActivity(VideoSettingsControl.class,
				new Intent(RuntimeEnvironment.getApplication(), VideoSettingsControl.class).putExtra("CameraData", panTilt))
				.setup().get();
		without.findViewById(R.id.pantiltcontrol_ToggleButton).performClick();
		assertEquals("On", ((TextView) without.findViewById(R.id.pantiltcontrol_value_videoSettingsControl)).getText().toString());
	}
}
