/*
 * Drives calibration end to end through the host: the menu opens the substance list, a probe
 * reading is taken while the calibrating screen polls, and the app returns to the needle meter
 * with a toast. The tests then read back the stored values through SubstanceSettings. They also
 * check that a shifted calibration changes what a reading names, that a very low reading flags the
 * probe, and that a reset asks first.
 */
package com.cyvotro.android.goldtester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.GoldTesterProbe;

public class CalibrationTest extends HostedTest {

	/**
	 * Calibrates the named substance, which must match a row's text. The reading is set only once
	 * the calibrating screen is open, so it goes through that screen's polling.
	 */
	private void calibrate(String substance, int reading) {
		open(NeedleTestingActivity.class);
		host.menu("Calibrate");
		assertTrue(host.current() instanceof CalibrateBasicSelectActivity);
		host.tap(substance);
		assertTrue(host.current() instanceof CalibratingActivity);
		assertEquals("Calibration: " + substance, text(R.id.textCalibrationTitle));
		GoldTesterProbe.touch(reading);
		awaitStatus("Calibration in Progress", 1000);
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
		// The end of calibration shows as the calibrating screen leaving the front, awaited for up
		// to six seconds, after which its spinner must be closed.
		runUntil(() -> !(host.current() instanceof CalibratingActivity), 6000);
		assertTrue(host.current() instanceof NeedleTestingActivity);
		assertTrue(!spinner.isShowing());
		assertEquals("Calibration Complete", toast());
	}

	/**
	 * Reads through a new SubstanceSettings each call, keyed by the substance id such as gold18k
	 * rather than its display name.
	 */
	private int calibrationValue(String substanceID) {
		return new SubstanceSettings(RuntimeEnvironment.getApplication()).getCalibrationValue(substanceID);
	}

	@Test
	public void calibratingWithASampleShiftsTheValuesAndNamesItAfterwards() {
		open(NeedleTestingActivity.class);
		host.menu("Calibrate");
		ListView gold = (ListView) host.current().findViewById(R.id.lvAdvancedCalibrationGoldSelect);
		ListView platinum = (ListView) host.current().findViewById(R.id.lvAdvancedCalibrationPlatinumSelect);
		assertEquals(5, gold.getCount());
		assertEquals(1, platinum.getCount());
		assertEquals("Platinum", ((CalibrateSelectRowItem) platinum.getItemAtPosition(0)).substance);
		host.back();
		host.back();

		// A test count this high makes the screens report Calibration Required, as
		// TestingScreensTest relies on too.
		USBResponseManager.setTestCount(1000000);
		calibrate("18K Gold", 780);
		// 780 is 80 above the 18k default of 700, so every value moves by 80 and gold24k goes from
		// 900 to 980.
		assertEquals(780, calibrationValue("gold18k"));
		assertEquals(980, calibrationValue("gold24k"));
		// 780 read as 22k before; the same sample now names 18k, and calibration is no longer due.
		awaitStatus("Test Complete", 6000);
		assertEquals("18k", text(R.id.textTestResult));
		GoldTesterProbe.lift();
		awaitStatus("Probe Connected", 1000);
	}

	@Test
	public void aReadingFarBelowTheDefaultFlagsTheProbe() {
		// 650 puts gold24k 250 below its 900 default, past the 200 that flags the probe. The flag
		// shows in the status only once the probe is lifted.
		calibrate("24K Gold", 650);
		GoldTesterProbe.lift();
		awaitStatus("Replace Probe", 1000);
	}

	@Test
	public void resetCalibrationAsksThenRestoresTheDefaults() {
		// Calibrates without the screens, so only the reset dialog is driven through the menu.
		new SubstanceSettings(RuntimeEnvironment.getApplication()).doCalibration("18K Gold", 780);
		open(BarTestingActivity.class);
		host.menu("Reset Calibration");
		host.tap("No");
		assertEquals(780, calibrationValue("gold18k"));
		host.menu("Reset Calibration");
		host.tap("Yes");
		assertEquals(700, calibrationValue("gold18k"));
		assertEquals(900, calibrationValue("gold24k"));
		// The reset ends on the needle meter even though it began from the bar meter.
		assertTrue(host.current() instanceof NeedleTestingActivity);
	}
}
