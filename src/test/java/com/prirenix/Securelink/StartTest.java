package com.prirenix.Securelink;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void withoutCamerasLocalSearchOpens() {
		start();
		assertEquals(2, MCamView.tabHost.getCurrentTab());
		assertTrue(MCamView.tabHost.getCurrentView() != null);
	}
}
