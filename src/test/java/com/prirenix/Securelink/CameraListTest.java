/*
 * Drives the camera list as a user would: through the tab host, list rows, the long-press menu and
 * the add/edit screen. Each test checks both MCamView.camDataArray and the per-camera values in
 * NativeGSSc.cameras(), which the tests also change to set up a case. Many results arrive from
 * background threads, so tests wait with waitFor instead of asserting at once.
 */
package com.prirenix.Securelink;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The camera list: add, edit, delete, the camera menu and How to use. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest extends AppTest {

	CameraList cameraList() {
		// The CameraList tab exists only once it has been shown, so tab 1 is selected before it is
		// fetched.
		MCamView.tabHost.setCurrentTab(1);
		return tab("CameraListTab");
	}

	static IdPasswordSettings fill(IdPasswordSettings s, String name, String id, String password) {
		((EditText) s.findViewById(R.id.cameraName_editText)).setText(name);
		((EditText) s.findViewById(R.id.camId_editText)).setText(id);
		((EditText) s.findViewById(R.id.password_editText)).setText(password);
		// Pressing OK runs the field checks; afterwards the screen is either finishing with a
		// result or still open with a dialog.
		s.findViewById(R.id.ok_idPasswd).performClick();
		return s;
	}

	@Test
	public void addFromButtonThenTheSameIdFromTheMenu() throws Exception {
		start();
		CameraList list = cameraList();
		// Both the add button here and the menu item below open IdPasswordSettings.
		list.findViewById(R.id.add_button).performClick();
		IdPasswordSettings add = CameraListTest.<IdPasswordSettings>next().get();
		fill(add, "Hall", "100000001", "1234");
		// Handing the result back is what adds the camera and creates its folder.
		deliver(list, add);
		assertEquals(1, MCamView.camDataArray.size());
		assertTrue(new File(MCamView.camDataArray.get(0).path).isDirectory());
		// model_id is filled in on another thread, so it is waited for.
		waitFor(() -> MCamView.camDataArray.get(0).model_id == 5);

		shadowOf(list).clickMenuItem(R.id.menu_addCamera);
		IdPasswordSettings again = CameraListTest.<IdPasswordSettings>next().get();
		fill(again, "Porch", "100000001", "9999");
		deliver(list, again);
		// A second add with an id already saved shows the existing camera's name and changes
		// nothing.
		assertEquals("This camera ID already exists(Hall)", dialogMessage());
		assertEquals(1, MCamView.camDataArray.size());
		assertEquals("Hall", MCamView.camDataArray.get(0).name);
	}

	@Test
	public void addChecksNameIdAndPassword() throws Exception {
		// Built on its own, without the list, so only its checks run.
		IdPasswordSettings s = org.robolectric.Robolectric.buildActivity(IdPasswordSettings.class).setup().get();
		fill(s, "", "100000001", "1234");
		assertEquals(s.getString(R.string.cameraName_cannot_be_null), dialogMessage());
		// An id of eight digits fails the length check.
		fill(s, "Hall", "10000000", "1234");
		assertEquals(s.getString(R.string.camId_must_be_9_digits_long_numeric_value), dialogMessage());
		fill(s, "Hall", "100000001", "");
		assertEquals(s.getString(R.string.password_cannot_be_null), dialogMessage());
		// Every failed check leaves the screen open.
		assertFalse(s.isFinishing());
	}

	/** The row of the camera at this position, as the list shows it. */
	static View row(CameraList list, int position) {
		ListView lv = (ListView) list.findViewById(R.id.cameraListView);
		ShadowLooper.idleMainLooper();
		// A ListView creates row views only during layout, so it is measured and laid out at 480 x
		// 800 first. getChildAt counts visible rows, which match list positions while the list is
		// at the top.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		return lv.getChildAt(position);
	}

	/** Opens the camera menu with a long press on the camera's row. */
	static View cameraMenu(CameraList list, int position) {
		row(list, position).performLongClick();
		ShadowLooper.idleMainLooper();
		// The menu is a dialog with a custom view, and its items are children of that view.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	static boolean shown(View menu, int id) {
		// Throws if the menu has no view with this id.
		return menu.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void editMovesTheFolderAndShowsTheNewValues() throws Exception {
		saveCamera("100000001", "Hall", "1234");
		start();
		CameraList list = cameraList();
		View menu = cameraMenu(list, 0);
		menu.findViewById(R.id.edit_id_menu).performClick();
		IdPasswordSettings edit = CameraListTest.<IdPasswordSettings>next().get();
		assertEquals("100000001", ((EditText) edit.findViewById(R.id.camId_editText)).getText().toString());
		// Changes all three fields, including the id.
		fill(edit, "Hallway", "100000002", "abcd");
		deliver(list, edit);
		CameraData cd = MCamView.camDataArray.get(0);
		assertEquals("100000002", cd.camId);
		assertEquals("Hallway", ((TextView) row(list, 0).findViewById(R.id.camName)).getText().toString());
		// The folder follows the new id, and the old one must be gone.
		assertTrue(list.getFileStreamPath("100000002").isDirectory());
		assertFalse(list.getFileStreamPath("100000001").exists());
	}

	@Test
	public void deleteOneUnregistersItsToken() throws Exception {
		saveCamera("100000001", "Hall", "1234");
		saveCamera("100000002", "Garden", "abcd");
		start();
		CameraList list = cameraList();
		// A token is set so that its clearing after the delete can be seen.
		com.starvedia.GSSc.NativeGSSc.cameras().get("100000001").put("token", "old");
		cameraMenu(list, 0).findViewById(R.id.delete_menu).performClick();
		confirm();
		assertEquals(1, MCamView.camDataArray.size());
		assertEquals("100000002", MCamView.camDataArray.get(0).camId);
		// The clearing happens on another thread, hence the wait.
		waitFor(() -> "".equals(com.starvedia.GSSc.NativeGSSc.cameras().get("100000001").get("token")));
	}

	@Test
	public void deleteAllEmptiesTheList() throws Exception {
		saveCamera("100000001", "Hall", "1234");
		saveCamera("100000002", "Garden", "abcd");
		start();
		CameraList list = cameraList();
		shadowOf(list).clickMenuItem(R.id.menu_delAllCameras);
		confirm();
		assertEquals(0, MCamView.camDataArray.size());
		// Counts -1 if the list view was detached, which fails the check; this asserts the list is
		// still shown and empty.
		assertEquals(0, list.findViewById(R.id.cameraListView).getParent() == null ? -1 :
				((ListView) list.findViewById(R.id.cameraListView)).getAdapter().getCount());
		// Deleting all cameras sets the second camera's trigger in NativeGSSc.cameras() to 0, on
		// another thread.
		waitFor(() -> "0".equals(com.starvedia.GSSc.NativeGSSc.cameras().get("100000002").get("trigger")));
	}

	@Test
	public void menuFollowsFunctionBitsAndModel() throws Exception {
		saveCamera("100000001", "Hall", "1234");
		saveCamera("100000003", "Attic", "0000");
		start();
		CameraList list = cameraList();
		// The menu depends on the function bits, so the test waits until the second camera's bits
		// have arrived.
		waitFor(() -> MCamView.camDataArray.get(1).function_bits != null);
		View hall = cameraMenu(list, 0);
		assertTrue(shown(hall, R.id.alarm_menu) && shown(hall, R.id.camera_menu) && shown(hall, R.id.sdcard_menu));
		assertEquals(1, MCamView.camDataArray.get(0).support_sdCard);
		// The arrow on a row opens the same menu as a long press.
		row(list, 1).findViewById(R.id.forwardArrow).performClick();
		View attic = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertFalse(shown(attic, R.id.alarm_menu) || shown(attic, R.id.camera_menu) || shown(attic, R.id.sdcard_menu));
		assertTrue(shown(attic, R.id.video_menu) && shown(attic, R.id.stream_menu));
	}

	@Test
	public void noSdCardModelHidesPlayback() throws Exception {
		saveCamera("100000003", "Attic", "0000");
		// Set before start, so the value is already in place when the list loads.
		com.starvedia.GSSc.NativeGSSc.cameras().get("100000003").put("bits", "1000001");
		start();
		CameraList list = cameraList();
		waitFor(() -> MCamView.camDataArray.get(0).function_bits != null);
		View menu = cameraMenu(list, 0);
		assertTrue(shown(menu, R.id.camera_menu));
		assertFalse(shown(menu, R.id.sdcard_menu));
		assertEquals(0, MCamView.camDataArray.get(0).support_sdCard);
	}

	@Test
	public void addedWithDefaultTogglesPlaysMobileRefreshesTheIconAndEditKeepsTheStream() throws Exception {
		start();
		CameraList list = cameraList();
		list.findViewById(R.id.add_button).performClick();
		IdPasswordSettings add = CameraListTest.<IdPasswordSettings>next().get();
		fill(add, "Garden", "100000002", "abcd");
		deliver(list, add);
		// A new camera gets the default toggles, and its model id is waited for before connecting.
		waitFor(() -> MCamView.camDataArray.get(0).model_id == 24);
		// While the don't-show-again choice is unset, a row tap goes through HowToUse before
		// LiveVideoActivity.
		row(list, 0).performClick();
		HowToUse howTo = CameraListTest.<HowToUse>next().get();
		howTo.findViewById(R.id.go_to_camera).performClick();
		LiveVideoActivity live = CameraListTest.<LiveVideoActivity>next().get();
		waitFor(() -> live.start_rendering);
		for (int frame = 0; frame < 5; frame++) {
			Thread.sleep(120);
			// The renderer is driven by hand, one frame every 120 ms.
			live.mRenderer.onDrawFrame(null);
		}
		waitFor(() -> live.src_width == 320); // the mobile stream
		// The audio label must show a non-zero rate such as "Audio : 64 kbps"; "Audio : 0 kbps"
		// does not match.
		waitFor(() -> ((TextView) live.findViewById(R.id.audioSupport_liveVideo)).getText().toString().matches("Audio : [1-9][0-9]* kbps"));
		live.findViewById(R.id.back_home_button).performClick();
		// Sets end on the live screen before its result travels back through HowToUse to the list.
		live.end = true;
		deliver(howTo, live);
		deliver(list, howTo);
		File icon = new File(MCamView.camDataArray.get(0).path, "camIcon.png");
		// Returning from live video leaves a non-empty camIcon.png in the camera's folder, and the
		// row shows it.
		assertTrue(icon.length() > 0);
		assertNotNull(((android.widget.ImageView) row(list, 0).findViewById(R.id.camPic)).getDrawable());

		// The camera's password is changed first, so the reconnect works only with the edited one.
		com.starvedia.GSSc.NativeGSSc.cameras().get("100000002").put("password", "efgh");
		cameraMenu(list, 0).findViewById(R.id.edit_id_menu).performClick();
		IdPasswordSettings edit = CameraListTest.<IdPasswordSettings>next().get();
		((EditText) edit.findViewById(R.id.password_editText)).setText("efgh");
		edit.findViewById(R.id.ok_idPasswd).performClick();
		deliver(list, edit);
		row(list, 0).performClick();
		CameraListTest.<HowToUse>next().get().findViewById(R.id.go_to_camera).performClick();
		LiveVideoActivity again = CameraListTest.<LiveVideoActivity>next().get();
		waitFor(() -> again.start_rendering);
		again.end = true;
		// Still 320 after the edit, so the stream choice was kept.
		assertEquals(320, com.starvedia.GSSc.NativeGSSc.native_get_width());
	}

	@Test
	public void editOfAModelWithoutStreamChoiceKeepsTheIconSetting() throws Exception {
		saveCamera("100000002", "Garden", "abcd");
		// Stored with the icon setting off.
		setColumn("100000002", "f_updateIcon", "0");
		start();
		CameraList list = cameraList();
		waitFor(() -> MCamView.camDataArray.get(0).model_id == 24);
		cameraMenu(list, 0).findViewById(R.id.edit_id_menu).performClick();
		IdPasswordSettings edit = CameraListTest.<IdPasswordSettings>next().get();
		assertFalse(((android.widget.ToggleButton) edit.findViewById(R.id.dynamicIconUpdateBtn_idPasswd)).isChecked());
		// Pressing OK with nothing changed must keep both the icon setting and the stream type at
		// 0.
		edit.findViewById(R.id.ok_idPasswd).performClick();
		deliver(list, edit);
		assertEquals(0, MCamView.camDataArray.get(0).updateIcon);
		assertEquals(0, MCamView.camDataArray.get(0).streamingType);
	}

	@Test
	public void failedConnectionThroughHowToUseReturnsToTheList() throws Exception {
		saveCamera("100000003", "Attic", "0000");
		saveCamera("100000001", "Hall", "bad");
		start();
		CameraList list = cameraList();
		// Position 0 is expected to be Attic and position 1 Hall, whose saved password is wrong.
		String[] reasons = { "The camera is offline", "Wrong password" };
		for (int position = 0; position < 2; position++) {
			row(list, position).performClick();
			HowToUse howTo = CameraListTest.<HowToUse>next().get();
			howTo.findViewById(R.id.go_to_camera).performClick();
			LiveVideoActivity live = CameraListTest.<LiveVideoActivity>next().get();
			// RESULT_OK is -1 and RESULT_CANCELED is 0, so a value below -1 means the live screen
			// ended with a failure code.
			waitFor(() -> live.resultCode < -1);
			assertEquals(reasons[position], dialogMessage());
			confirm();
			deliver(howTo, live);
			deliver(list, howTo);
			// HowToUse passes the live screen's code on unchanged.
			assertEquals(live.resultCode, shadowOf(howTo).getResultCode());
		}
		// A failed connection keeps both cameras.
		assertEquals(2, MCamView.camDataArray.size());
	}

	@Test
	public void doNotShowAgainSurvivesARestart() throws Exception {
		saveCamera("100000001", "Hall", "1234");
		start();
		CameraList list = cameraList();
		row(list, 0).performClick();
		HowToUse howTo = CameraListTest.<HowToUse>next().get();
		// Ticks the don't-show-again choice, then leaves with back.
		howTo.findViewById(R.id.show_next_time).performClick();
		howTo.onBackPressed();
		HowToUse.how_to_use_check = null; // a new process
		// A new HowToUse reads the saved choice back into the static.
		HowToUse again = org.robolectric.Robolectric.buildActivity(HowToUse.class).setup().get();
		assertEquals("check", HowToUse.how_to_use_check);
		row(list, 0).performClick();
		// With the choice saved, a row tap skips HowToUse and opens LiveVideoActivity directly.
		android.content.Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LiveVideoActivity.class.getName(), next.getComponent().getClassName());
	}
}
