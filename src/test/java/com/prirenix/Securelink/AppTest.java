/*
 * Base for the Robolectric tests. Before each test it resets the app's static state, the
 * NativeGSSc camera table and the device id to known values, and after each test it stops the
 * app's background threads. Subclasses seed the camera database with saveCamera and setColumn,
 * call start to launch the app as the launcher would, and walk between screens with next and
 * deliver. They answer dialogs with dialogMessage and confirm, and use waitFor for work that
 * finishes on other threads.
 */
package com.prirenix.Securelink;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.starvedia.GSSc.NativeGSSc;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the launcher does, and ends its threads after each test.
 */
@Config(shadows = { FrameworkTabs.FrameworkTabHost.class, FrameworkTabs.FrameworkTabSpec.class,
		FrameworkTabs.FrameworkTabActivity.class, FrameworkTabs.ChildActivities.class })
public abstract class AppTest {
	protected MCamView mCamView;
	// Start time of the launch, used by endThreads; it stays 0 when start was not called.
	long started = 0;

	@Before
	public void resetStatics() {
		FrameworkTabs.reset();
		// a new process's AsyncTask queue: a task an earlier test left waiting does not hold this one up
		ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
		org.robolectric.util.ReflectionHelpers.setStaticField(NativeGSSc.class, "cameras", null); // as in its data file
		// A fixed ANDROID_ID, so every test sees the same device id.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"5a1e2b3c4d5e6f70");
		// Statics keep their values between tests in one JVM, so each flag and id is set back to
		// its starting value.
		MCamView.end_6039_thread = false;
		LocalSearch.local_open = false;
		MessageReceivedActivity.CamID_message = null;
		check_db.push_camID = null;
		PushNotification.push_trigger = 0;
		com.google.android.gcm.GCMBaseIntentService.now_regID = null;
	}

	@After
	public void endThreads() throws InterruptedException {
		// Sets MCamView's end flag and ends NativeGSSc before waiting for the daemon thread.
		MCamView.end_6039_thread = true;
		NativeGSSc.endThread();
		// Waits at most 50 rounds of 100 ms for entryPoint to return. The sleep after it then lets
		// at least 1.7 s pass since start, never less than 400 ms: a test that started 500 ms ago
		// sleeps 1200 ms more.
		for (int i = 0; i < 50 && SplashScreen.NativeGSSc_is_running; i++)
			Thread.sleep(100);
		// the status listener sleeps a second before it binds its port and reads the flag
		Thread.sleep(Math.max(400, started + 1700 - System.currentTimeMillis()));
	}

	/** Saves a camera as the add screen does, with the admin account saved. */
	protected static void saveCamera(String id, String name, String password) {
		saveCamera(id, name, password, true);
	}

	/** Saves a camera; without the admin account, screens that need it ask for it. */
	protected static void saveCamera(String id, String name, String password, boolean saveAdmin) {
		MySQLiteOpenHelper db = new MySQLiteOpenHelper(RuntimeEnvironment.getApplication(), MCamView.DATABASE_FILE_NAME,
				null, 3, new String[] { "camList" }, new String[][] { MCamView.camEntryFieldsInDB }, LocalPlayBack.camListTypes);
		// Values follow the column order of camEntryFieldsInDB; without saveAdmin the sixth value
		// is 0 and the two admin values are null.
		db.insertOrThrow("camList", MCamView.camEntryFieldsInDB, new String[] { id, name, password, "1", "1",
				saveAdmin ? "1" : "0", saveAdmin ? id : null, saveAdmin ? password : null, "", "0", "-1", "-1", "0" });
		// Creates the camera's folder in the app's files area, named by its id, as an added camera
		// has.
		RuntimeEnvironment.getApplication().getFileStreamPath(id).mkdir();
		db.close();
	}

	/** Stores the alarm trigger bits of a saved camera. */
	protected static void setTrigger(String id, int trigger) {
		setColumn(id, "f_push_trigger", String.valueOf(trigger));
	}

	/** Stores one value of a saved camera's row. */
	protected static void setColumn(String id, String column, String value) {
		MySQLiteOpenHelper db = new MySQLiteOpenHelper(RuntimeEnvironment.getApplication(), MCamView.DATABASE_FILE_NAME,
				null, 3, new String[] { "camList" }, null, null);
		// Changes only the row whose f_camId matches; an unknown id changes nothing.
		db.update("camList", new String[] { column }, new String[] { value }, "f_camId=?", new String[] { id });
		db.close();
	}

	/** The screen of the tab with this tag, once the tab has been shown. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T tab(String tag) {
		// No entry exists until the tab has been shown, so calling this earlier throws a
		// NullPointerException.
		return (T) FrameworkTabs.ChildActivities.children.get(tag).get();
	}

	/** Builds the screen that was started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> ActivityController<T> next() throws ClassNotFoundException {
		// Takes the oldest started intent not yet taken, so each call moves one screen forward.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		// setup runs create, start and resume, as the system would.
		return (ActivityController<T>) Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}

	/** Hands a finished screen's result to the screen that started it. */
	protected static void deliver(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		// The finished screen's own intent identifies the request, so its result code and data
		// reach the caller's onActivityResult.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** The message of the dialog shown last. */
	protected static String dialogMessage() {
		// Runs posted work first, so a dialog shown from a posted task is already there.
		ShadowLooper.idleMainLooper();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Presses the positive button of the dialog shown last. */
	protected static void confirm() {
		// Idles before the click so the dialog exists, and after it so the listener's posted work
		// has run.
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Starts the launcher and the screen it opens. */
	protected MCamView start() {
		// Recorded so endThreads can wait until enough time has passed since launch.
		started = System.currentTimeMillis();
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The launcher only starts MCamView, so its intent is taken and used to build that screen.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MCamView.class.getName(), next.getComponent().getClassName());
		mCamView = Robolectric.buildActivity(MCamView.class, next).setup().get();
		return mCamView;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		assertTrue("condition not met in time", waitFor(condition, 10000));
	}

	/** Runs the main looper until the condition holds or the time is up; tells which. */
	protected static boolean waitFor(java.util.function.BooleanSupplier condition, int ms) throws InterruptedException {
		// Checks every 50 ms and advances the main looper's clock by 50 ms each round, so 10000 ms
		// allows 200 rounds.
		for (int i = 0; i < ms / 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		// A last idle and check, so a condition that becomes true in the final round still passes.
		ShadowLooper.idleMainLooper();
		return condition.getAsBoolean();
	}
}
