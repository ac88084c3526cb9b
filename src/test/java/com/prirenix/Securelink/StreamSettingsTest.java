/*
 * Checks that the resolution and frame rate chosen in NormalSettings or MobileSettings reach the
 * camera's data in NativeGSSc, show again when the screen is reopened, and set the live stream's
 * size. setAndPlay runs the same steps for both screens; the tests differ in the streaming type
 * put in CameraData and the stream index whose res and fps keys should change, and each checks
 * that the other stream's resolution is untouched.
 */
package com.prirenix.Securelink;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.ViewGroup;

import com.starvedia.GSSc.NativeGSSc;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Stream settings: NormalSettings and MobileSettings. */
@RunWith(RobolectricTestRunner.class)
public class StreamSettingsTest extends AppTest {
	LiveVideoActivity live;

	@After
	public void endLive() {
		if (live != null)
			live.end = true;
	}

	static NormalSettings open(Class<? extends NormalSettings> screen, CameraData cd) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("CameraData", cd);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String shown(NormalSettings s) {
		return s.resolution.getSelectedItem() + "@" + s.frameRate.getSelectedItem();
	}

	void setAndPlay(Class<? extends NormalSettings> screen, int streamingType, String stream) throws Exception {
		start();
		CameraData cd = LiveVideoTest.camera("100000001", "1234", streamingType);
		cd.save_account = "100000001";
		cd.save_password = "1234";
		NormalSettings settings = open(screen, cd);
		waitFor(() -> settings.resolution.getSelectedItemPosition() >= 0
				&& !"1280x720@5".equals(shown(settings)));
		// Positions 3 and 4 are expected to be 160x120 and 25, the values then looked for in the
		// camera's res and fps keys.
		settings.resolution.setSelection(3);
		settings.frameRate.setSelection(4);
		((ViewGroup) settings.resolution.getParent()).getChildAt(2).performClick();
		waitFor(() -> "160x120".equals(NativeGSSc.cameras().get("100000001").get("res" + stream)));
		assertEquals("25", NativeGSSc.cameras().get("100000001").get("fps" + stream));
		NormalSettings again = open(screen, cd);
		waitFor(() -> "160x120@25".equals(shown(again)));
		live = Robolectric.buildActivity(LiveVideoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				LiveVideoActivity.class).putExtra("CameraData", cd)).setup().get();
		waitFor(() -> live.start_rendering);
		// NativeGSSc takes the picture size from the played stream's res key, so 160 by 120 shows
		// the live view plays the stream just set.
		assertEquals(160, NativeGSSc.native_get_width());
		assertEquals(120, NativeGSSc.native_get_height());
	}

	@Test
	public void normalStreamSettingsReachTheLiveStream() throws Exception {
		setAndPlay(NormalSettings.class, 1, "0");
		assertEquals("320x240", NativeGSSc.cameras().get("100000001").get("res1"));
	}

	@Test
	public void mobileStreamSettingsReachTheLiveStream() throws Exception {
		setAndPlay(MobileSettings.class, 0, "1");
		assertEquals("640x480", NativeGSSc.cameras().get("100000001").get("res0"));
	}

	@Test
	public void wrongAdminAccountShowsItsMessage() throws Exception {
		SplashScreen.startNativeGSSc();
		NormalSettings settings = open(NormalSettings.class, LiveVideoTest.camera("100000002", "abcd", 1));
		PushTest.login("admin", "wrong");
		waitFor(() -> SdCardTest.ShadowDialogMessage.is(settings.getString(R.string.usernameerror)));
	}
}
