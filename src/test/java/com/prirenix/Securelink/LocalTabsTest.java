/*
 * Checks the Local search and Playback tabs of the main screen. Local search must list cameras
 * 100000001 and 100000003 and lead from the second to the Wi-Fi add screen. Playback must show a
 * recording made through the live video screen once the tab is shown again.
 */
package com.prirenix.Securelink;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Local search and Playback tabs. */
@RunWith(RobolectricTestRunner.class)
public class LocalTabsTest extends AppTest {

	static ListView list(android.app.Activity a) {
		// The list is taken as the second child of the content view's first child, so this depends
		// on the layout placing the ListView there.
		return (ListView) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
	}

	@Test
	public void localSearchListsTheLocalCamerasAndLeadsToWifi() throws Exception {
		start();
		LocalSearch search = tab("Local Search");
		waitFor(() -> list(search).getAdapter().getCount() == 2);
		assertEquals("100000001", list(search).getAdapter().getItem(0));
		assertEquals("100000003", list(search).getAdapter().getItem(1));
		// Clicking the second item opens the network screen for 100000003. After logging in with
		// that id, the add screen must hold R.string.skip in skip, and LocalSearch.local_open must
		// be false.
		shadowOf(list(search)).performItemClick(1);
		OtherSettingsnetwork network = LocalTabsTest.<OtherSettingsnetwork>next().get();
		assertEquals("100000003", network.cd.camId);
		PushTest.login("100000003", "0000");
		((ViewGroup) network.findViewById(android.R.id.content)).getChildAt(0).performClick();
		OtherSettingsnetworkWifiAddAP add = LocalTabsTest.<OtherSettingsnetworkWifiAddAP>next().get();
		assertEquals(network.getString(R.string.skip), add.skip);
		assertFalse(LocalSearch.local_open);
	}

	@Test
	public void playbackListsTheRecordingUnderItsCamera() throws Exception {
		saveCamera("100000001", "Hall", "1234");
		start();
		MCamView.tabHost.setCurrentTab(0);
		LocalPlayBack playback = tab("LocalPlayTab");
		assertEquals(0, list(playback).getAdapter().getCount());
		CameraData cd = MCamView.camDataArray.get(0);
		LiveVideoActivity live = org.robolectric.Robolectric.buildActivity(LiveVideoActivity.class,
				new android.content.Intent(playback, LiveVideoActivity.class).putExtra("CameraData", cd)).setup().get();
		waitFor(() -> live.start_rendering);
		live.findViewById(R.id.recording_normal).performClick();
		Thread.sleep(300);
		live.findViewById(R.id.recording_normal).performClick();
		// After end is set and 300 ms pass, switching the tabs away and back must refresh the list
		// to one entry matching Hall : Hall_*.rec.
		live.end = true;
		Thread.sleep(300);
		MCamView.tabHost.setCurrentTab(1);
		MCamView.tabHost.setCurrentTab(0);
		assertEquals(1, list(playback).getAdapter().getCount());
		assertTrue(String.valueOf(list(playback).getAdapter().getItem(0)).matches("Hall : Hall_.*\\.rec"));
	}
}
