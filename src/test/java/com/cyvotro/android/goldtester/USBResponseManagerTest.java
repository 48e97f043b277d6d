/*
 * Drives USBResponseManager directly against the probe, with no screen, checking the numeric
 * connection status it reports and its last good and meter values. In these tests 200 is connected
 * and idle, 0 testing, 1 a settled result, 100 calibration required, 300 replace probe and -1
 * disconnected. Each test begins at status 200 and ends by disconnecting the manager.
 */
package com.cyvotro.android.goldtester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.GoldTesterProbe;

public class USBResponseManagerTest extends HostedTest {

	private USBResponseManager manager;

	@Before
	public void connect() {
		new SubstanceSettings(RuntimeEnvironment.getApplication());
		manager = new USBResponseManager(RuntimeEnvironment.getApplication());
		awaitConnectionStatus(200, 2000);
	}

	@After
	public void disconnect() {
		manager.disconnect();
	}

	private void awaitConnectionStatus(int status, long millis) {
		runUntil(() -> USBResponseManager.getConnectionStatus() == status, millis);
		assertEquals(status, USBResponseManager.getConnectionStatus());
	}

	@Test
	public void statusesTakePrecedenceInOrder() {
		GoldTesterProbe.touch(850);
		awaitConnectionStatus(0, 1000);
		// Flags set while a reading is taken leave status 0 unchanged, and the settled result 1
		// still arrives.
		USBResponseManager.setCalibrationRequired(true);
		USBResponseManager.setReplaceProbe(true);
		host.run(500);
		assertEquals(0, USBResponseManager.getConnectionStatus());
		awaitConnectionStatus(1, 6000);
		GoldTesterProbe.lift();
		// With the probe lifted, replace probe (300) wins over calibration required (100), which
		// wins over idle (200).
		awaitConnectionStatus(300, 1000);
		USBResponseManager.setReplaceProbe(false);
		assertEquals(100, USBResponseManager.getConnectionStatus());
		USBResponseManager.setCalibrationRequired(false);
		assertEquals(200, USBResponseManager.getConnectionStatus());
		GoldTesterProbe.unplug();
		awaitConnectionStatus(-1, 3000);
		assertEquals(-40, manager.getLastGoodValue());
	}

	@Test
	public void aReadingIsStableOnlyAfterTwoSecondsWithoutChange() {
		GoldTesterProbe.touch(850);
		awaitConnectionStatus(0, 1000);
		long touched = System.nanoTime();
		awaitConnectionStatus(1, 6000);
		assertTrue(System.nanoTime() - touched >= 2e9);

		GoldTesterProbe.lift();
		awaitConnectionStatus(200, 1000);
		// A reading that keeps moving by 3 or more from the average never settles.
		for (int check = 0; check < 16; check++) {
			// Alternating 840 and 860 every 250 ms keeps each reading 10 away from their average
			// of 850.
			GoldTesterProbe.touch(check % 2 == 0 ? 840 : 860);
			host.run(250);
			assertEquals(0, USBResponseManager.getConnectionStatus());
		}
	}

	@Test
	public void theMeterSkipsReadingsFarFromTheAverage() {
		GoldTesterProbe.touch(700);
		// The first reading becomes the last good value once it settles.
		runUntil(() -> manager.getLastGoodValue() == 700, 3000);
		assertEquals(700, manager.getLastGoodValue());
		// A jump to 950 shows on the meter at once, but the last good value stays 700 until the
		// new reading holds.
		GoldTesterProbe.touch(950);
		runUntil(() -> manager.getMeterValue() == 950, 1000);
		assertEquals(950, manager.getMeterValue());
		assertEquals(700, manager.getLastGoodValue());
		// Checked every 10 ms, the last good value only ever reads 700 or 950, never a value in
		// between.
		for (long waited = 0; waited < 2500; waited += 10) {
			host.run(10);
			assertTrue(manager.getLastGoodValue() == 700 || manager.getLastGoodValue() == 950);
		}
		assertEquals(950, manager.getLastGoodValue());
	}
}
