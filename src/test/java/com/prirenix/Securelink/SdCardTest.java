/*
 * Drives SD card playback under Robolectric: one test reaches SdCardPlayVideoActivity from the
 * camera list's menu and the date and time picker, the others build it directly with playAt.
 * Playback is judged through NativeGSSc, whose renderer streaming() polls for new frames. Every
 * playback screen opened goes into opened so that endScreens can set end on it after each test.
 */
package com.prirenix.Securelink;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.starvedia.GSSc.NativeGSSc;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** SD card playback: pick a time, play the camera's recording, and from a push. */
@RunWith(RobolectricTestRunner.class)
public class SdCardTest extends AppTest {
	final List<SdCardPlayVideoActivity> opened = new ArrayList<>();

	/**
	 * JUnit runs this after failed tests too, so no playback screen is left without end set.
	 */
	@After
	public void endScreens() {
		for (SdCardPlayVideoActivity sd : opened)
			sd.end = true;
	}

	/**
	 * Builds the screen as the picker starts it, with the start time as a decimal string of epoch
	 * seconds; push_status is added only when not null.
	 */
	SdCardPlayVideoActivity playAt(String camId, String password, long epochSeconds, String pushStatus) {
		CameraData cd = LiveVideoTest.camera(camId, password, 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SdCardPlayVideoActivity.class)
				.putExtra("CameraData", cd).putExtra("get_time_to_play", String.valueOf(epochSeconds));
		if (pushStatus != null)
			intent.putExtra("push_status", pushStatus);
		SdCardPlayVideoActivity sd = Robolectric.buildActivity(SdCardPlayVideoActivity.class, intent).setup().get();
		opened.add(sd);
		return sd;
	}

	/**
	 * The first render call takes any frame already waiting, so the second, 250 ms later, is
	 * positive only if a frame arrived in between; a NativeGSSc session sends one every 100 ms,
	 * and with no session render gives 0.
	 */
	static boolean streaming() throws InterruptedException {
		NativeGSSc.native_gl_render();
		Thread.sleep(250);
		return NativeGSSc.native_gl_render() > 0;
	}

	@Test
	public void pickedPastTimePlaysUntilTheRecordingEnds() throws Exception {
		saveCamera("100000001", "Hall", "1234");
		start();
		MCamView.tabHost.setCurrentTab(1);
		CameraList list = tab("CameraListTab");
		CameraListTest.cameraMenu(list, 0).findViewById(R.id.sdcard_menu).performClick();
		SdCardPlayBack pick = SdCardTest.<SdCardPlayBack>next().get();
		Calendar past = Calendar.getInstance();
		past.add(Calendar.DAY_OF_MONTH, -1);
		pick.date.updateDate(past.get(Calendar.YEAR), past.get(Calendar.MONTH), past.get(Calendar.DAY_OF_MONTH));
		pick.time.setCurrentHour(10);
		pick.time.setCurrentMinute(30);
		((android.view.ViewGroup) pick.date.getParent()).getChildAt(2).performClick();
		SdCardPlayVideoActivity sd = SdCardTest.<SdCardPlayVideoActivity>next().get();
		opened.add(sd);
		assertEquals(android.view.View.GONE, sd.findViewById(R.id.LiveView).getVisibility());
		// The expected time is a whole minute, with seconds set to 0 here and milliseconds dropped
		// by the division.
		past.set(Calendar.HOUR_OF_DAY, 10);
		past.set(Calendar.MINUTE, 30);
		past.set(Calendar.SECOND, 0);
		assertEquals(String.valueOf(past.getTimeInMillis() / 1000), sd.getIntent().getStringExtra("get_time_to_play"));
		waitFor(() -> sd.start_rendering);
		assertTrue(streaming());
		// NativeGSSc ends an SD session after SD_RECORDING_MS, 5000 ms, by sending a type-84
		// packet to the player port; the screen is expected to show the disconnected message.
		waitFor(() -> ShadowDialogMessage.is(sd.getString(R.string.lvideo_disconnected)));
		pick.onBackPressed();
		deliver(list, pick);
	}

	@Test
	public void futureTimeAndWrongPasswordFail() throws Exception {
		SplashScreen.startNativeGSSc();
		// An hour ahead, NativeGSSc fails the request with reason 5, as a start after now has no
		// recording.
		SdCardPlayVideoActivity future = playAt("100000001", "1234", System.currentTimeMillis() / 1000 + 3600, null);
		waitFor(() -> future.resultCode == -1);
		assertEquals(future.getString(R.string.sd_retrieveFailed), dialogMessage());
		confirm();
		Thread.sleep(300);
		// A past time with the wrong password fails in check() with reason 1, yet shows the same
		// message.
		SdCardPlayVideoActivity wrong = playAt("100000001", "bad", System.currentTimeMillis() / 1000 - 3600, null);
		waitFor(() -> wrong.resultCode == -1);
		assertEquals(wrong.getString(R.string.sd_retrieveFailed), dialogMessage());
	}

	@Test
	public void backStopsThePlayback() throws Exception {
		SplashScreen.startNativeGSSc();
		SdCardPlayVideoActivity sd = playAt("100000001", "1234", System.currentTimeMillis() / 1000 - 3600, null);
		waitFor(() -> sd.start_rendering);
		sd.onBackPressed();
		Thread.sleep(200);
		// Once the session has ended, render returns 0, so no new frame can be seen.
		assertFalse(streaming());
	}

	@Test
	public void fromAPushLiveViewSwitchesToLiveVideo() throws Exception {
		SplashScreen.startNativeGSSc();
		SdCardPlayVideoActivity sd = playAt("100000001", "1234", System.currentTimeMillis() / 1000 - 3600, "open");
		waitFor(() -> sd.start_rendering);
		assertEquals(android.view.View.VISIBLE, sd.findViewById(R.id.LiveView).getVisibility());
		sd.findViewById(R.id.LiveView).setPressed(true); // as a finger on it does
		sd.findViewById(R.id.LiveView).performClick();
		Intent live = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LiveVideoActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("100000001", ((CameraData) live.getSerializableExtra("CameraData")).camId);
		assertFalse(streaming());
	}

	@Test
	public void playbackReplyParseFailures() throws Exception {
		SplashScreen.startNativeGSSc();
		SdCardPlayVideoActivity sd = playAt("100000003", "0000", 0, null);
		// An inner class's constructor takes its outer instance first, hence the activity class in
		// the lookup and sd in newInstance.
		java.lang.reflect.Constructor<?> task = Class.forName(SdCardPlayVideoActivity.class.getName() + "$SetupConnectionTask")
				.getDeclaredConstructor(SdCardPlayVideoActivity.class);
		task.setAccessible(true);
		java.lang.reflect.Method parse = task.getDeclaringClass().getDeclaredMethod("parsePlaybackReply", byte[].class);
		parse.setAccessible(true);
		Object t = task.newInstance(sd);
		byte[] reply = { (byte) 0xAB, (byte) 0xCD, 0, 12, 1, 81, 9, 1, 1, 10, 1, 3, (byte) 0xFE };
		// Laid out like a NativeGSSc reply to request 80: AB CD, byte 3 = 12 (offset of the
		// closing FE), byte 4 = 1, type 81, result tag 9 = 1, reason tag 10 = 3; a failed result
		// returns the reason.
		assertEquals(3, parse.invoke(t, reply));
		reply[8] = 0;
		assertEquals(0, parse.invoke(t, reply));
		// Each change keeps the earlier ones, so the codes show the order of checks: header first
		// (-1), then byte 4 (-2), then the type (-3).
		reply[5] = 82;
		assertEquals(-3, parse.invoke(t, reply));
		reply[4] = 2;
		assertEquals(-2, parse.invoke(t, reply));
		reply[1] = 0;
		assertEquals(-1, parse.invoke(t, reply));
		byte[] longReply = new byte[134]; // two 60-byte fields the app skips, then response code 0
		// Byte 3 holds 133, over 127, so a signed read would give -123; the 0x30 records fill
		// offsets 6 to 129, putting tag 9 at 130 and the FE at 133.
		System.arraycopy(new byte[] { (byte) 0xAB, (byte) 0xCD, 0, (byte) 133, 1, 81, 0x30, 60 }, 0, longReply, 0, 8);
		longReply[68] = 0x30;
		longReply[69] = 60;
		System.arraycopy(new byte[] { 9, 1, 0, (byte) 0xFE }, 0, longReply, 130, 4);
		assertEquals(0, parse.invoke(t, longReply));
	}

	/** The message of the dialog shown last, if any. */
	static class ShadowDialogMessage {
		/**
		 * False while no dialog has been shown, so it can be polled; String.valueOf turns a null
		 * message into "null".
		 */
		static boolean is(String message) {
			android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
			return d != null && message.equals(String.valueOf(shadowOf(d).getMessage()));
		}
	}
}
