/*
 * Checks the alarm settings screen, push broadcasts and opening a notification, against the
 * per-camera maps that NativeGSSc.cameras() returns. The settings tests reach PushNotification
 * through the camera list menu and answer its dialogs with login and confirm. The push tests send
 * a RECEIVE broadcast, which starts check_db. Depending on the saved trigger and the camera, a
 * notification appears, the trigger is sent again, or the camera's token is cleared. Tapping the
 * notification's saved intent opens live video or SD playback.
 */
package com.prirenix.Securelink;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.starvedia.GSSc.NativeGSSc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

/** Alarm settings, a push received, and opening it from the notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

	static void addGoogleAccount() {
		// Without a com.google account, the alarm screen offers to add one instead of showing its
		// settings.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(
				new Account("someone@example.com", "com.google"));
	}

	PushNotification alarmSettings(int position) throws Exception {
		MCamView.tabHost.setCurrentTab(1);
		CameraList list = tab("CameraListTab");
		CameraListTest.cameraMenu(list, position).findViewById(R.id.alarm_menu).performClick();
		return PushTest.<PushNotification>next().get();
	}

	static void login(String account, String password) {
		// Fills the user and password fields of the latest dialog and confirms it. If that dialog
		// has no such fields, the cast or setText call fails with an exception.
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.username_edit)).setText(account);
		((EditText) d.findViewById(R.id.password_edit)).setText(password);
		confirm();
	}

	static Map<String, String> standIn(String id) {
		return NativeGSSc.cameras().get(id);
	}

	@Test
	public void withoutPushIdOffersToAddAnAccount() throws Exception {
		saveCamera("100000001", "Hall", "1234");
		start();
		PushNotification push = alarmSettings(0);
		// With no account added, confirming sets set_gmail_account to 1 in the result. Delivering
		// that result to the camera list starts the system add-account screen and finishes the
		// list.
		assertEquals(push.getString(R.string.notification_false), dialogMessage());
		confirm();
		assertEquals(1, shadowOf(push).getResultIntent().getIntExtra("set_gmail_account", 0));
		CameraList list = tab("CameraListTab");
		deliver(list, push);
		assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		assertTrue(list.isFinishing());
	}

	@Test
	public void loginDialogChecksTheAccountThenShowsTheSettings() throws Exception {
		addGoogleAccount();
		saveCamera("100000002", "Garden", "abcd", false);
		standIn("100000002").put("name", "Garden camera above the back door, facing the shed and the gate");
		start();
		PushNotification push = alarmSettings(0);
		// Empty fields give authnotnull, and a wrong password gives usernameerror. The right one
		// fills the bounds with 28 and 12, shows only the DI row and checks p_f.
		login("", "");
		assertEquals(push.getString(R.string.authnotnull), dialogMessage());
		confirm();
		login("admin", "wrong");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& push.getString(R.string.usernameerror).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		confirm();
		login("admin", "secret");
		waitFor(() -> ((EditText) push.findViewById(R.id.push_higher_bound)).getText().toString().equals("28"));
		assertEquals("12", ((EditText) push.findViewById(R.id.push_lower_bound)).getText().toString());
		assertEquals(View.GONE, push.findViewById(R.id.pir_rl).getVisibility());
		assertEquals(View.GONE, push.findViewById(R.id.temp_rl).getVisibility());
		assertEquals(View.VISIBLE, push.findViewById(R.id.di_rl).getVisibility());
		assertTrue(((RadioButton) push.findViewById(R.id.p_f)).isChecked());
	}

	@Test
	public void updateChecksTheBoundsThenSendsTriggerAndSettings() throws Exception {
		addGoogleAccount();
		saveCamera("100000001", "Hall", "1234");
		start();
		PushNotification push = alarmSettings(0);
		waitFor(() -> push.findViewById(R.id.push_update) != null);
		((ToggleButton) push.findViewById(R.id.push_motion_tb)).setChecked(true);
		((EditText) push.findViewById(R.id.push_higher_bound)).setText("");
		push.findViewById(R.id.push_update).performClick();
		assertEquals(push.getString(R.string.boundValueMustBeAWholeNumber), dialogMessage());
		((EditText) push.findViewById(R.id.push_higher_bound)).setText("5");
		push.findViewById(R.id.push_update).performClick();
		assertEquals(push.getString(R.string.higherBoundValueCannotLessThanLowerBoundValue), dialogMessage());
		((EditText) push.findViewById(R.id.push_higher_bound)).setText("35");
		push.findViewById(R.id.push_update).performClick();
		waitFor(() -> "35".equals(standIn("100000001").get("high")));
		// The motion toggle gives trigger 1. The token sent must be the phone's non-empty GCM
		// registration id.
		assertEquals("1", standIn("100000001").get("trigger"));
		String phone = com.google.android.gcm.GCMRegistrar.getRegistrationId(push);
		assertFalse(phone.isEmpty());
		assertEquals(phone, standIn("100000001").get("token"));
		waitFor(push::isFinishing);
		CameraList list = tab("CameraListTab");
		deliver(list, push);
		// Delivering the finished screen's result to the camera list stores trigger 1 as
		// push_event.
		assertEquals(1, MCamView.camDataArray.get(0).push_event);
	}

	static void receivePush(String camId, String trigger, String playback) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("camID", camId)
				.putExtra("msg", "alarm").putExtra("triggerEvents", trigger).putExtra("camName", "Hall")
				.putExtra("timestamp", "2026-12-15 10:00:00").putExtra("playback", playback);
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		// Idling the main looper runs the broadcast's receiver before the caller looks for
		// check_db.
		ShadowLooper.idleMainLooper();
	}

	/** Starts the app and leaves it with Back on the Camera list, which ends the daemon. */
	void startAndLeave() throws Exception {
		start();
		MCamView.tabHost.setCurrentTab(1);
		CameraList list = tab("CameraListTab");
		// Back on the camera list must stop the daemon, so later pushes arrive with
		// SplashScreen.NativeGSSc_is_running false.
		list.onBackPressed();
		waitFor(() -> !SplashScreen.NativeGSSc_is_running);
	}

	@Test
	public void matchingPushNotifiesAndOpensLiveVideo() throws Exception {
		saveCamera("100000001", "Hall", "1234");
		// With trigger 5 saved, event 4 counts as a match. check_db finishes at once and posts a
		// notification reading Alarm: sound. Its saved intent opens live video with push_status
		// open.
		setTrigger("100000001", 5);
		startAndLeave();
		receivePush("100000001", "4", "0");
		check_db check = PushTest.<check_db>next().get();
		assertTrue(check.isFinishing());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Alarm: sound", shadowOf(n).getContentText());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		org.robolectric.Robolectric.buildActivity(MessageReceivedActivity.class, tap).setup();
		LiveVideoActivity live = PushTest.<LiveVideoActivity>next().get();
		assertEquals("open", live.getIntent().getSerializableExtra("push_status"));
		waitFor(() -> live.start_rendering);
		// Stops the live screen's threads, since this screen is not tracked anywhere else.
		live.end = true;
	}

	@Test
	public void pushAtATimeOpensSdPlayback() throws Exception {
		saveCamera("100000001", "Hall", "1234");
		// This test does not start the app first. A nonzero playback value makes the notification
		// open SdCardPlayBack, which finishes and starts SdCardPlayVideoActivity with that value
		// as get_time_to_play and push_status open.
		setTrigger("100000001", 1);
		receivePush("100000001", "1", "1765792800");
		PushTest.<check_db>next();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		org.robolectric.Robolectric.buildActivity(MessageReceivedActivity.class, tap).setup();
		SdCardPlayBack pick = PushTest.<SdCardPlayBack>next().get();
		assertTrue(pick.isFinishing());
		Intent sd = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SdCardPlayVideoActivity.class.getName(), sd.getComponent().getClassName());
		assertEquals("1765792800", sd.getStringExtra("get_time_to_play"));
		assertEquals("open", sd.getSerializableExtra("push_status"));
	}

	@Test
	public void mismatchResendsTheTriggerAndUnknownCameraUnregisters() throws Exception {
		saveCamera("100000001", "Hall", "1234");
		setTrigger("100000001", 2);
		startAndLeave();
		// The camera holds 9 while 2 is saved, so event 1 makes check_db send 2 again before
		// finishing.
		standIn("100000001").put("trigger", "9");
		standIn("100000002").put("token", "old");
		receivePush("100000001", "1", "0");
		check_db resend = PushTest.<check_db>next().get();
		waitFor(() -> "2".equals(standIn("100000001").get("trigger")));
		waitFor(resend::isFinishing);

		// With the camera offline, the resend fails. check_db shows the failure dialog and
		// finishes only once it is confirmed.
		standIn("100000001").put("online", "0");
		receivePush("100000001", "1", "0");
		check_db failed = PushTest.<check_db>next().get();
		waitFor(() -> SdCardTest.ShadowDialogMessage.is(failed.getString(R.string.setsettings_set_video_settings_failed)));
		assertFalse(failed.isFinishing());
		confirm();
		assertTrue(failed.isFinishing());

		// Camera 100000002 was never saved, so its push must clear its token to an empty string.
		receivePush("100000002", "1", "0");
		PushTest.<check_db>next();
		waitFor(() -> "".equals(standIn("100000002").get("token")));
	}
}
