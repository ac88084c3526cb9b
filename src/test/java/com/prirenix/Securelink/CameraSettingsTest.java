/*
 * Drives the camera settings screens end to end against the per-camera maps that
 * NativeGSSc.cameras() returns, and calls CameraSettingsActivity's request and reply handling
 * directly. Each UI test opens OtherSettings through otherSettings() and picks one row. It then
 * reads what the next screen shows, or what the camera's map holds after the change. Results
 * travel back up the screen chain through deliver() calls, made innermost first. Leaving the last
 * screen with userLeaving is expected to finish every screen beneath it.
 */
package com.prirenix.Securelink;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.starvedia.GSSc.NativeGSSc;
import com.starvedia.utility.ByteArrayList;
import com.starvedia.utility.OtherSettingsData;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

/** Camera settings: information, network (Wi-Fi), and date and time. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest extends AppTest {

	/**
	 * Saves the camera, sets its "bits" entry, starts the app on tab 1 and opens the camera menu
	 * of the first list row. Tests that pass false for saveAdmin answer a login dialog themselves
	 * afterwards.
	 */
	OtherSettings otherSettings(boolean saveAdmin, String id, String password) throws Exception {
		saveCamera(id, "Cam", password, saveAdmin);
		NativeGSSc.cameras().get(id).put("bits", "1000111");
		start();
		MCamView.tabHost.setCurrentTab(1);
		CameraList list = tab("CameraListTab");
		// Blocks until the first camera's function_bits is non-null, so the menu is opened only
		// after that data has arrived.
		waitFor(() -> MCamView.camDataArray.get(0).function_bits != null);
		CameraListTest.cameraMenu(list, 0).findViewById(R.id.camera_menu).performClick();
		return CameraSettingsTest.<OtherSettings>next().get();
	}

	static Map<String, String> standIn(String id) {
		return NativeGSSc.cameras().get(id);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void informationShowsTheCamerasNetworkFacts() throws Exception {
		// Row 0 opens the information screen. The test waits until currentIP_tv can be found
		// before reading any field.
		OtherSettings settings = otherSettings(true, "100000001", "1234");
		VideoSettingsTest.pick(settings, 0);
		OtherSettingsinformation info = CameraSettingsTest.<OtherSettingsinformation>next().get();
		waitFor(() -> info.findViewById(R.id.currentIP_tv) != null);
		assertEquals("Registered", text(info, R.id.registration_tv));
		assertEquals("192.168.1.20", text(info, R.id.currentIP_tv));
		assertEquals("Wi-Fi", text(info, R.id.networkType_tv));
		assertEquals("00:11:22:33:44:01", text(info, R.id.macAdd_tv));
		assertEquals("00:11:22:33:44:11", text(info, R.id.wifimacAdd_tv));
		// A second information screen, built from the same intent and left with userLeaving, must
		// also finish OtherSettings and the main MCamView screen.
		org.robolectric.Robolectric.buildActivity(OtherSettingsinformation.class, info.getIntent()).setup().userLeaving();
		assertTrue(settings.isFinishing());
		assertTrue(mCamView.isFinishing());
	}

	@Test
	public void informationWithAWrongAdminAccountShowsItsMessage() throws Exception {
		OtherSettings settings = otherSettings(false, "100000002", "abcd");
		// The admin password is not saved here, so a login dialog appears. It is answered with a
		// wrong password, and the information screen must then show the get-settings failure
		// message instead of the facts.
		PushTest.login("admin", "wrong");
		VideoSettingsTest.pick(settings, 0);
		OtherSettingsinformation info = CameraSettingsTest.<OtherSettingsinformation>next().get();
		waitFor(() -> SdCardTest.ShadowDialogMessage.is(info.getString(R.string.getsettings_get_Other_settings_failed)));
	}

	@Test
	public void addedWifiNetworkIsWhatTheCameraHolds() throws Exception {
		OtherSettings settings = otherSettings(true, "100000001", "1234");
		// Row 1 opens the network screen. Clicking the first child of its content view opens the
		// add-AP screen.
		VideoSettingsTest.pick(settings, 1);
		OtherSettingsnetwork network = CameraSettingsTest.<OtherSettingsnetwork>next().get();
		((ViewGroup) network.findViewById(android.R.id.content)).getChildAt(0).performClick();
		OtherSettingsnetworkWifiAddAP add = CameraSettingsTest.<OtherSettingsnetworkWifiAddAP>next().get();
		((EditText) add.findViewById(R.id.network_wifi_ssid_et)).setText("office");
		((RadioButton) add.findViewById(R.id.network_wifi_wpa_rb)).setChecked(true);
		// Submitting ssid "office" with the WPA button checked must leave ssid "office" and
		// security "2" in the camera's map, once the add screen's result is delivered to the
		// network screen.
		add.findViewById(R.id.network_wifi_add_bt).performClick();
		deliver(network, add);
		waitFor(() -> "office".equals(standIn("100000001").get("ssid")));
		assertEquals("2", standIn("100000001").get("security"));
		assertEquals(network.getString(R.string.settings_updated), dialogMessage());
		org.robolectric.Robolectric.buildActivity(OtherSettingsnetworkWifiAddAP.class, add.getIntent()).setup().userLeaving();
		assertTrue(network.isFinishing() && settings.isFinishing());
	}

	/**
	 * Sets the wheel to the zero-based item by calling its private setValueInternal through
	 * reflection, with true as the second argument.
	 */
	static void scroll(WheelView wheel, int item) {
		ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal", ReflectionHelpers.ClassParameter.from(int.class, item),
				ReflectionHelpers.ClassParameter.from(boolean.class, true));
	}

	@Test
	public void chosenZoneAndDstEndAreWhatTheCameraHolds() throws Exception {
		OtherSettings settings = otherSettings(true, "100000001", "1234");
		// Row 2 opens the time screen, and the camera starts in Europe/Oslo. Asia/Tokyo is picked
		// in the city list by its index in TimeZone.getAvailableIDs(). That opens the DST end
		// screen, whose month wheel must start at item 9.
		VideoSettingsTest.pick(settings, 2);
		OtherSettingsadminTimeInfo time = CameraSettingsTest.<OtherSettingsadminTimeInfo>next().get();
		waitFor(() -> time.osadtd.time_zone != null);
		assertTrue(time.info.getText().toString().contains("Europe/Oslo"));
		time.info.performClick();
		CitiesActivity cities = CameraSettingsTest.<CitiesActivity>next().get();
		VideoSettingsTest.pick(cities, Arrays.asList(java.util.TimeZone.getAvailableIDs()).indexOf("Asia/Tokyo"));
		EndTime2Activity end = CameraSettingsTest.<EndTime2Activity>next().get();
		assertEquals(9, ((WheelView) end.findViewById(R.id.mons)).getCurrentItem());
		scroll((WheelView) end.findViewById(R.id.week), 6); // only the weekday
		end.findViewById(R.id.admin_ok).performClick();
		// Results go back innermost first: the end screen's result into cities, then cities'
		// result into the time screen.
		deliver(cities, end);
		deliver(time, cities);
		waitFor(() -> "Asia/Tokyo".equals(standIn("100000001").get("zone")));
		// Month wheel item 9 appears as 9 in the stored string, and the reopened screen shows it
		// one-based as month 10. Weekday item 6 appears as 6 in both.
		assertEquals("2-4-0-9-4-6", standIn("100000001").get("dst"));
		org.robolectric.Robolectric.buildActivity(EndTime2Activity.class, end.getIntent()).setup().userLeaving();
		assertTrue(cities.isFinishing() && time.isFinishing() && settings.isFinishing());

		// Opening the time screen again from the same intent must read the new zone and DST back
		// from the camera.
		OtherSettingsadminTimeInfo again = org.robolectric.Robolectric.buildActivity(OtherSettingsadminTimeInfo.class,
				time.getIntent()).setup().get();
		waitFor(() -> again.osadtd.time_zone != null);
		assertTrue(again.info.getText().toString().contains("Asia/Tokyo"));
		assertTrue(again.info.getText().toString().contains("month 10, week 4, weekday 6"));
	}

	@Test
	public void requestBuildingAndReplyParsing() {
		// ByteArrayList is used through static calls, so newRequest, add and getByteArray all act
		// on one shared buffer. The expected array pins the exact bytes that newRequest plus one
		// add(155, 0) produce.
		CameraSettingsActivity.newRequest(0x5E, "100000001", new String[] { "admin", null });
		ByteArrayList.add(155, 0);
		byte[] built = ByteArrayList.getByteArray();
		assertArrayEquals(new byte[] { (byte) 0xAB, (byte) 0xCD, 0, 0, 1, 0x5E, 1, 1, 1, 2, 10, '1', '0', '0', '0', '0', '0',
				'0', '0', '1', 0, 14, 6, 'a', 'd', 'm', 'i', 'n', 0, 15, 1, 0, (byte) 155, 1, 0 }, built);

		byte[] reply = { (byte) 0xAB, (byte) 0xCD, 0, 20, 1, 0x5F, 9, 1, 0, (byte) 155, 1, 1, (byte) 156, 5, '1', '.', '2', '.', 0, 0,
				(byte) 0xFE };
		// parseReply gives 0 for this reply. Each later one-byte change must give another code: 1
		// after byte 8 becomes 1, -3 when 0x61 is passed instead of 0x5F, -2 after byte 4 becomes
		// 2, and -1 after byte 0 becomes 0. The changes accumulate, so each check also sees the
		// earlier ones.
		assertEquals(0, CameraSettingsActivity.parseReply(reply, 0x5F));
		// OtherSettingsData.Parse reads the same unchanged bytes. It must give registrationStatus
		// 1 and currentIpAddr "1.2.", and leave macAddr null.
		OtherSettingsData osd = new OtherSettingsData();
		osd.Parse(reply);
		assertEquals(1, osd.registrationStatus);
		assertEquals("1.2.", osd.currentIpAddr);
		assertNull(osd.macAddr);
		reply[8] = 1;
		assertEquals(1, CameraSettingsActivity.parseReply(reply, 0x5F));
		assertEquals(-3, CameraSettingsActivity.parseReply(reply, 0x61));
		reply[4] = 2;
		assertEquals(-2, CameraSettingsActivity.parseReply(reply, 0x5F));
		reply[0] = 0;
		assertEquals(-1, CameraSettingsActivity.parseReply(reply, 0x5F));
		// errorMessage must map 26 and 27 to these two string resources.
		assertEquals(R.string.usernameerror, CameraSettingsActivity.errorMessage(26));
		assertEquals(R.string.lvideo_access_denied, CameraSettingsActivity.errorMessage(27));
	}
}
