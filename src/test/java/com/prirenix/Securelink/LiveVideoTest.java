/*
 * Runs the live video screen against the per-camera maps that NativeGSSc.cameras() returns. It
 * checks connection results, snapshots, recording, the microphone, push triggers, touch gestures
 * and the μ-law encoder. Screens are built directly from an intent carrying a CameraData, not
 * through the camera list. Each one is recorded in opened, so endScreens can stop its threads
 * after the test. Touches go through dispatchTouchEvent in window coordinates, and what the screen
 * sent to a camera is read back from that camera's map.
 */
package com.prirenix.Securelink;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.starvedia.GSSc.NativeGSSc;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Live video against the daemon stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest extends AppTest {

	/**
	 * The path is a folder named after the id under the app's files directory. It is created here,
	 * so recordings made into it find it present.
	 */
	static CameraData camera(String id, String password, int streamingType) {
		CameraData cd = new CameraData();
		cd.camId = id;
		cd.name = "Cam " + id;
		cd.password = password;
		cd.streamingType = streamingType;
		cd.registerId = "";
		cd.path = RuntimeEnvironment.getApplication().getFileStreamPath(id).toString();
		new File(cd.path).mkdirs();
		return cd;
	}

	/**
	 * Every screen built by screen(), so that endScreens can set end on each of them.
	 */
	final List<LiveVideoActivity> opened = new ArrayList<>();

	/** Ends the screens' listener threads, as leaving them does. */
	@After
	public void endScreens() {
		for (LiveVideoActivity live : opened)
			live.end = true;
	}

	LiveVideoActivity play(CameraData cd) throws Exception {
		return screen(cd).get();
	}

	/** The live video screen built for this camera, kept to be paused and resumed. */
	org.robolectric.android.controller.ActivityController<LiveVideoActivity> screen(CameraData cd) throws Exception {
		// The app is started only while mCamView is still null, so several screens in one test
		// share one start.
		if (mCamView == null)
			start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveVideoActivity.class).putExtra("CameraData", cd);
		org.robolectric.android.controller.ActivityController<LiveVideoActivity> screen =
				Robolectric.buildActivity(LiveVideoActivity.class, intent).setup();
		opened.add(screen.get());
		return screen;
	}

	/** Connected, with the surface as the GL thread reports it. */
	LiveVideoActivity connected(CameraData cd) throws Exception {
		LiveVideoActivity live = play(cd);
		// Once rendering has started, the renderer is given the GL view's own width and height.
		waitFor(() -> live.start_rendering);
		live.mRenderer.onSurfaceChanged(null, live.mGLView.getWidth(), live.mGLView.getHeight());
		return live;
	}

	/** A finger down and up at these window coordinates, handed on as the window does. */
	static void tap(android.app.Activity a, float x, float y) {
		// Both events share the down time t, and the up comes 50 ms later. Idling the main looper
		// lets posted click handling run before the caller checks anything.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, x, y));
		a.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_UP, x, y));
		ShadowLooper.idleMainLooper();
	}

	/** A finger on the middle of the view, where the screen shows it. */
	static void tap(android.app.Activity a, int id) {
		View v = a.findViewById(id);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Example: a 100 by 40 view at window position (10, 200) is tapped at (60, 220).
		tap(a, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
	}

	static String text(LiveVideoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Map<String, String> standIn(String id) {
		return NativeGSSc.cameras().get(id);
	}

	@Test
	public void connectShowsAudioAndPanTilt() throws Exception {
		LiveVideoActivity live = connected(camera("100000001", "1234", 1));
		assertEquals(5, live.cd.model_id);
		waitFor(() -> text(live, R.id.panTiltSupport_liveVideo).equals("Pan/tilt : Yes"));
		waitFor(() -> text(live, R.id.audioSupport_liveVideo).matches("Audio : [1-9][0-9]* kbps"));
		// Draws five frames 120 ms apart before the resolution text is expected to read 640 x 480.
		for (int frame = 0; frame < 5; frame++) {
			Thread.sleep(120);
			live.mRenderer.onDrawFrame(null);
		}
		waitFor(() -> text(live, R.id.resolution_liveVideo).equals("Resolution : 640 x 480"));
	}

	@Test
	public void wrongPasswordAndOfflineCameraShowTheirReasons() throws Exception {
		LiveVideoActivity wrong = play(camera("100000001", "bad", 1));
		// resultCode -2 goes with the wrong-password dialog and -3 with the offline one.
		// Confirming the first dialog finishes that screen.
		waitFor(() -> wrong.resultCode == -2);
		assertEquals("Wrong password", dialogMessage());
		confirm();
		assertTrue(wrong.isFinishing());
		LiveVideoActivity offline = play(camera("100000003", "0000", 1));
		waitFor(() -> offline.resultCode == -3);
		assertEquals("The camera is offline", dialogMessage());
	}

	@Test
	public void parsePlayReplyFailures() throws Exception {
		LiveVideoActivity live = play(camera("100000003", "0000", 1));
		// With byte 8 at 1, the method returns 27 for these bytes. Changing byte 5 then gives -3,
		// byte 4 gives -2 and byte 0 gives -1, each change kept for the next check.
		byte[] reply = { (byte) 0xAB, (byte) 0xCD, 0, 12, 1, 4, 9, 1, 1, 10, 1, 27, (byte) 0xFE };
		assertEquals(27, live.parsePlayReply(reply));
		reply[5] = 5;
		assertEquals(-3, live.parsePlayReply(reply));
		reply[4] = 2;
		assertEquals(-2, live.parsePlayReply(reply));
		reply[0] = 0;
		assertEquals(-1, live.parsePlayReply(reply));
		// With byte 8 at 0, this reply parses to 0 and sets modelID to 7.
		byte[] ok = { (byte) 0xAB, (byte) 0xCD, 0, 15, 1, 4, 9, 1, 0, 10, 1, 0, 0x28, 1, 7, (byte) 0xFE };
		assertEquals(0, live.parsePlayReply(ok));
		assertEquals(7, live.modelID);
	}

	@Test
	public void snapshotNeedsExternalStorage() throws Exception {
		// The storage state is set before the screen opens. Removed storage gives the SD-card
		// toast, and mounted storage must leave exactly one non-empty .png under snapshotPath.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		LiveVideoActivity without = connected(camera("100000001", "1234", 1));
		without.findViewById(R.id.snapshot_liveVideo).performClick();
		assertEquals("Please insert an SD card", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LiveVideoActivity live = connected(camera("100000001", "1234", 1));
		live.findViewById(R.id.snapshot_liveVideo).performClick();
		assertEquals("Snapshot saved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		File[] shots = new File(live.snapshotPath).listFiles();
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().endsWith(".png") && shots[0].length() > 0);
	}

	@Test
	public void recordOnThenOffLeavesOneRecording() throws Exception {
		LiveVideoActivity live = connected(camera("100000001", "1234", 1));
		tap(live, R.id.recording_normal);
		assertEquals("Recording started", ShadowToast.getTextOfLatestToast());
		// Recording runs for about half a second between the two taps. The folder must then hold
		// exactly one file, which is checked as non-empty after a further 300 ms.
		Thread.sleep(500);
		tap(live, R.id.recording_normal);
		assertEquals("Recording stopped", ShadowToast.getTextOfLatestToast());
		File folder = new File(live.cd.path);
		waitFor(() -> folder.list().length == 1);
		Thread.sleep(300);
		assertTrue(folder.listFiles()[0].length() > 0);
	}

	@Test
	public void micSendsUlawWhileOn() throws Exception {
		// Clicking mic must start sending packets. Clicking it again must set talk to "0" and keep
		// mic_packets unchanged over 300 ms, with button_status at 1.
		LiveVideoActivity live = connected(camera("100000002", "abcd", 0));
		live.findViewById(R.id.mic).performClick();
		waitFor(() -> standIn("100000002").get("mic_packets") != null);
		live.findViewById(R.id.mic).performClick();
		waitFor(() -> "0".equals(standIn("100000002").get("talk")));
		String sent = standIn("100000002").get("mic_packets");
		Thread.sleep(300);
		assertEquals(sent, standIn("100000002").get("mic_packets"));
		assertEquals(1, live.button_status);
	}

	@Test
	public void stopAndStartVideoSendThePushTrigger() throws Exception {
		CameraData cd = camera("100000001", "1234", 1);
		// When the video starts again, push_event 5 must come back to the camera as its trigger.
		// Stopping sends trigger 0 and leaves native_gl_render returning 0. After a third press
		// stops it once more, Back home returns the CameraData with stop_button_status 1.
		cd.push_event = 5;
		LiveVideoActivity live = connected(cd);
		tap(live, R.id.kill_video_button);
		waitFor(() -> "0".equals(standIn("100000001").get("trigger")));
		assertEquals(0, NativeGSSc.native_gl_render());
		tap(live, R.id.kill_video_button);
		waitFor(() -> "5".equals(standIn("100000001").get("trigger")));
		tap(live, R.id.kill_video_button);
		tap(live, R.id.back_home_button);
		CameraData back = (CameraData) org.robolectric.Shadows.shadowOf(live).getResultIntent().getSerializableExtra("CameraData");
		assertEquals(1, back.stop_button_status);
	}

	/**
	 * Builds one pointer per x,y pair, with ids 0, 1 and so on, so four floats give two pointers.
	 * Meta state, buttons, device, edge flags, source and flags are 0, and both precisions are 1.
	 */
	static MotionEvent touch(long down, long at, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(down, at, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void swipeAcrossThePicturePansAndPinchZooms() throws Exception {
		LiveVideoActivity live = connected(camera("100000001", "1234", 1));
		waitFor(() -> live.ptz_controllable == 1);
		int[] at = new int[2];
		live.mGLView.getLocationInWindow(at);
		// The swipe runs horizontally through the GL view's vertical middle, from a quarter to
		// three quarters of its width. The camera must then hold pan-tilt "8,1".
		float w = live.mGLView.getWidth(), y = at[1] + live.mGLView.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		live.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, w / 4, y));
		live.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_MOVE, w / 2, y));
		live.dispatchTouchEvent(touch(t, t + 20, MotionEvent.ACTION_MOVE, w * 3 / 4, y));
		live.dispatchTouchEvent(touch(t, t + 30, MotionEvent.ACTION_UP, w * 3 / 4, y));
		waitFor(() -> "8,1".equals(standIn("100000001").get("last_pantilt")));

		// The pinch sets the second pointer down (pointer index 1 in the action) 100 px from the
		// first, around the centre. It then spreads them to 200 px apart, which must raise
		// current_zoom_index to 1 without leaving the screen.
		live.dispatchTouchEvent(touch(t, t + 100, MotionEvent.ACTION_DOWN, w / 2 - 50, y));
		live.dispatchTouchEvent(touch(t, t + 110, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), w / 2 - 50, y, w / 2 + 50, y));
		live.dispatchTouchEvent(touch(t, t + 120, MotionEvent.ACTION_MOVE, w / 2 - 100, y, w / 2 + 100, y));
		assertEquals(1, live.current_zoom_index);
		assertFalse(live.isFinishing());
	}

	@Test
	public void pressInTheTopLeftCornerEndsTheVideo() throws Exception {
		LiveVideoActivity live = connected(camera("100000001", "1234", 1));
		// Tapping the camera name must not leave the screen. A tap at window point (5, 5) finishes
		// it with result code 1 and the CameraData as result extra. The second screen shows the
		// same after the video was stopped.
		tap(live, R.id.camname);
		assertFalse(live.isFinishing());
		tap(live, 5, 5);
		assertTrue(live.isFinishing());
		assertEquals(1, org.robolectric.Shadows.shadowOf(live).getResultCode());
		assertNotNull(org.robolectric.Shadows.shadowOf(live).getResultIntent().getSerializableExtra("CameraData"));

		LiveVideoActivity stopped = connected(camera("100000001", "1234", 1));
		tap(stopped, R.id.kill_video_button);
		tap(stopped, 5, 5);
		assertTrue(stopped.isFinishing());
	}

	@Test
	public void afterAScreenLockTheRestartedVideoShowsItsReply() throws Exception {
		org.robolectric.android.controller.ActivityController<LiveVideoActivity> screen =
				screen(camera("100000001", "1234", 1));
		LiveVideoActivity live = screen.get();
		waitFor(() -> live.start_rendering);
		// Pause then resume stands for a screen lock. The video is then stopped, the camera's
		// password changed, and the video started again, so the restart must report -2 with the
		// wrong-password dialog.
		screen.pause().resume();
		tap(live, R.id.kill_video_button);
		standIn("100000001").put("password", "changed");
		tap(live, R.id.kill_video_button);
		waitFor(() -> live.resultCode == -2);
		assertEquals("Wrong password", dialogMessage());
	}

	@Test
	public void droppedCameraWhileTalkingStopsTheMicrophone() throws Exception {
		LiveVideoActivity live = connected(camera("100000002", "abcd", 0));
		live.findViewById(R.id.mic).performClick();
		waitFor(() -> standIn("100000002").get("mic_packets") != null);
		// Marking the camera offline while talking must bring up the Disconnected dialog. After
		// confirm, the screen finishes and its private recorder field is null.
		standIn("100000002").put("online", "0");
		waitFor(() -> SdCardTest.ShadowDialogMessage.is("Disconnected"));
		confirm();
		assertTrue(live.isFinishing());
		assertNull(org.robolectric.util.ReflectionHelpers.getField(live, "recorder"));
	}

	@Test
	public void ulawEncoderKnownValues() {
		// Samples are packed little-endian, low byte first, so the first call turns 12 pcm bytes
		// into 6 μ-law bytes with 32767 as the last argument.
		short[] samples = { 0, 100, -100, 32767, -32768, 200 };
		byte[] pcm = new byte[samples.length * 2];
		for (int i = 0; i < samples.length; i++) {
			pcm[2 * i] = (byte) samples[i];
			pcm[2 * i + 1] = (byte) (samples[i] >> 8);
		}
		byte[] ulaw = new byte[samples.length];
		UlawEncoderInputStream.encode(pcm, 0, ulaw, 0, pcm.length, 32767);
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xF2, 0x72, (byte) 0x80, 0x00, (byte) 0xEB }, ulaw);
		// Offset 10 and length 2 select only the last sample, 200. With 65534 as the last argument
		// it must give 0xF2, the same byte that sample 100 gave with 32767.
		UlawEncoderInputStream.encode(pcm, 10, ulaw, 0, 2, 65534);
		assertEquals((byte) 0xF2, ulaw[0]);
	}
}
