/*
 * Checks start and shutdown: which tab start() opens, the model and function bits cameras get from
 * the status lookup, the Information tab, and that backing out of each main tab stops the daemon
 * and frees its UDP ports for another start. The cameras' values come from the data NativeGSSc
 * keeps.
 */
package com.prirenix.Securelink;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.starvedia.GSSc.NativeGSSc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Start, the Information tab, and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void withoutCamerasLocalSearchOpens() {
		start();
		// With no saved camera start() lands on tab 2, the tab a later test reads as "Local
		// Search".
		assertEquals(2, MCamView.tabHost.getCurrentTab());
	}

	@Test
	public void savedCamerasGetTheirModelAndFunctionBits() throws Exception {
		saveCamera("100000001", "Hall", "1234");
		saveCamera("100000003", "Attic", "0000");
		start();
		assertEquals(1, MCamView.tabHost.getCurrentTab());
		assertEquals(2, MCamView.camDataArray.size());
		// NativeGSSc answers the lookup on another thread after a 300 ms delay, so both cameras
		// must be filled in before they are read.
		waitFor(() -> MCamView.camDataArray.get(0).model_id != 0 && MCamView.camDataArray.get(1).function_bits != null);
		CameraData hall = MCamView.camDataArray.get(0), attic = MCamView.camDataArray.get(1);
		assertEquals(5, hall.model_id);
		assertEquals(1, hall.camColor);
		assertArrayEquals(new byte[] { 1, 1, 1, 0, 0, 0, 1 }, hall.function_bits);
		assertEquals(13, attic.model_id);
		assertEquals(0, attic.camColor);
	}

	@Test
	public void statusReplyOver127BytesIsRead() {
		byte[] status = "100000001-1-5-0-0-0000001\0".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
		byte[] pkt = new byte[6 + 2 + 100 + 2 + status.length + 1];
		pkt[0] = (byte) 0xAB;
		pkt[1] = (byte) 0xCD;
		// Byte 3 holds 136, the offset of the closing FE; being over 127, it is read correctly
		// only as an unsigned byte.
		pkt[3] = (byte) (pkt.length - 1);
		pkt[4] = 1;
		pkt[5] = 20;
		pkt[6] = 0x30; // a record the app does not read, with a 100-byte value
		pkt[7] = 100;
		// Tag 16 starts at 108 = 6 + 2 + 100, after the skipped record, and holds the status as
		// id-online-model-version-usage-bits, the form NativeGSSc sends.
		pkt[108] = 16;
		pkt[109] = (byte) status.length;
		System.arraycopy(status, 0, pkt, 110, status.length);
		pkt[pkt.length - 1] = (byte) 0xFE;
		CamIDOnlineStatusData osd = new CamIDOnlineStatusData();
		assertEquals(0, osd.Parse(pkt));
		assertEquals("100000001", osd.camID);
		assertEquals(5, osd.Online_modelID);
	}

	@Test
	public void informationShowsVersionAndOpensHowToUse() {
		start();
		MCamView.tabHost.setCurrentTab(3);
		Information info = tab("InformationTab");
		String text = ((TextView) info.findViewById(R.id.version_number)).getText().toString();
		assertTrue(text, text.contains("Version : 1.0"));
		info.findViewById(R.id.how_to_use_layout).performClick();
		assertEquals(HowToUse.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backOnCameraListEndsTheDaemon() throws Exception {
		saveCamera("100000001", "Hall", "1234");
		start();
		waitFor(() -> SplashScreen.NativeGSSc_is_running);
		CameraList list = tab("CameraListTab");
		list.onBackPressed();
		waitFor(() -> !SplashScreen.NativeGSSc_is_running);
		assertTrue(mCamView.isFinishing());
		assertTrue(list.isFinishing());
	}

	@Test
	public void backOnInformationEndsTheDaemon() throws Exception {
		start();
		waitFor(() -> SplashScreen.NativeGSSc_is_running);
		MCamView.tabHost.setCurrentTab(3);
		((Information) tab("InformationTab")).onBackPressed();
		waitFor(() -> !SplashScreen.NativeGSSc_is_running);
		assertTrue(mCamView.isFinishing());
	}

	/**
	 * Binding on loopback succeeds only while nothing holds the port; try-with-resources closes
	 * the socket again at once.
	 */
	static boolean free(int port) {
		try (java.net.DatagramSocket s = new java.net.DatagramSocket(port, java.net.InetAddress.getLoopbackAddress())) {
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	@Test
	public void backOnLocalSearchAndPlaybackFreesThePortsForTheNextStart() throws Exception {
		start();
		waitFor(() -> SplashScreen.NativeGSSc_is_running);
		Thread.sleep(1200); // the status listener has bound 6039
		((LocalSearch) tab("Local Search")).onBackPressed();
		waitFor(() -> free(6037) && free(6039));
		assertTrue(mCamView.isFinishing());

		MCamView.end_6039_thread = false; // a new process
		FrameworkTabs.reset();
		saveCamera("100000001", "Hall", "1234");
		start();
		// Model 5 arrives only through a status reply to 6039, so the listener holds that port
		// again before the second back is checked.
		waitFor(() -> MCamView.camDataArray.get(0).model_id == 5);
		MCamView.tabHost.setCurrentTab(0);
		((LocalPlayBack) tab("LocalPlayTab")).onBackPressed();
		waitFor(() -> free(6037) && free(6039));
		assertTrue(mCamView.isFinishing());
	}

	@Test
	public void homeFinishesTheApp() {
		start();
		Robolectric.buildActivity(IdPasswordSettings.class).setup().userLeaving();
		// Leaving any screen with home is expected to finish the main screen as well.
		assertTrue(mCamView.isFinishing());
	}
}
