package com.prirenix.Securelink;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.starvedia.GSSc.NativeGSSc;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the launcher does, and ends its threads after each test.
 */
@Config(shadows = { FrameworkTabs.FrameworkTabHost.class, FrameworkTabs.FrameworkTabSpec.class,
		FrameworkTabs.FrameworkTabActivity.class, FrameworkTabs.ChildActivities.class })
public abstract class AppTest {
	protected MCamView mCamView;

	@Before
	public void resetStatics() {
		FrameworkTabs.reset();
		MCamView.end_6039_thread = false;
		LocalSearch.local_open = false;
		MessageReceivedActivity.CamID_message = null;
		check_db.push_camID = null;
		PushNotification.push_trigger = 0;
	}

	@After
	public void endThreads() throws InterruptedException {
		MCamView.end_6039_thread = true;
		NativeGSSc.endThread();
		for (int i = 0; i < 50 && SplashScreen.NativeGSSc_is_running; i++)
			Thread.sleep(100);
		Thread.sleep(400);
	}

	/** Saves a camera as the add screen does, with the admin account saved. */
	protected static void saveCamera(String id, String name, String password) {
		MySQLiteOpenHelper db = new MySQLiteOpenHelper(RuntimeEnvironment.getApplication(), MCamView.DATABASE_FILE_NAME,
				null, 3, new String[] { "camList" }, new String[][] { MCamView.camEntryFieldsInDB }, new String[][] { {
						"text PRIMARY KEY", "text", "text", "integer default 0", "integer default 1", "integer default 0",
						"text", "text", "text", "integer", "integer", "integer", "integer default 0" } });
		db.insertOrThrow("camList", MCamView.camEntryFieldsInDB, new String[] { id, name, password, "1", "1", "1", id,
				password, "", "0", "-1", "-1", "0" });
		RuntimeEnvironment.getApplication().getFileStreamPath(id).mkdir();
		db.close();
	}

	/** The screen of the tab with this tag, once the tab has been shown. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T tab(String tag) {
		return (T) FrameworkTabs.ChildActivities.children.get(tag).get();
	}

	/** Starts the launcher and the screen it opens. */
	protected MCamView start() {
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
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
		for (int i = 0; i < ms / 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
		return condition.getAsBoolean();
	}
}
