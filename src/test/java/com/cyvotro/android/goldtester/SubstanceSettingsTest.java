/*
 * Checks SubstanceSettings outside any screen. It covers how a reading maps to a substance band
 * and to a needle angle within that band, and what a calibration does to the stored values and the
 * replace-probe flag. It also checks how the defaults come back, including for a substance whose
 * stored value is missing.
 */
package com.cyvotro.android.goldtester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubstanceSettingsTest {

	private SubstanceSettings settings;

	@Before
	public void load() {
		settings = new SubstanceSettings(RuntimeEnvironment.getApplication());
	}

	@Test
	public void eachReadingFallsInTheBandHalfwayToItsNeighbours() {
		// Defaults 300, 500, 600, 700, 800, 900 and 960, from na0 to platinum.
		assertEquals("na0", settings.getSubstanceIDFromTestResult(1));
		// Bands meet halfway between neighbours: na0 at 300 and gold10k at 500 meet at 400, which
		// stays in the lower band. Likewise 930, halfway from 900 to 960, stays gold24k.
		assertEquals("na0", settings.getSubstanceIDFromTestResult(400));
		assertEquals("gold10k", settings.getSubstanceIDFromTestResult(401));
		assertEquals("gold10k", settings.getSubstanceIDFromTestResult(550));
		assertEquals("gold14k", settings.getSubstanceIDFromTestResult(551));
		assertEquals("gold22k", settings.getSubstanceIDFromTestResult(850));
		assertEquals("gold24k", settings.getSubstanceIDFromTestResult(930));
		assertEquals("platinum", settings.getSubstanceIDFromTestResult(931));
		assertEquals("platinum", settings.getSubstanceIDFromTestResult(999));
		assertEquals("gold", settings.getMetal("gold18k") );
		assertEquals("18k", settings.getSubstanceShortDisplayName("gold18k"));
	}

	@Test
	public void aSubstanceWithNoStoredValueTakesItsDefault() {
		// With gold14k's entry gone from calibration_settings, a new instance falls back to the
		// 600 default, and 600 still names gold14k.
		RuntimeEnvironment.getApplication().getSharedPreferences("calibration_settings", 0).edit()
				.remove("gold14k").commit();
		assertEquals("gold14k", new SubstanceSettings(RuntimeEnvironment.getApplication())
				.getSubstanceIDFromTestResult(600));
	}

	@Test
	public void theNeedleSpansEachBandAndStopsAtTheEnds() {
		// 750 is the gold22k band's lower edge, halfway from 700, and maps to 80; its upper edge
		// 850 maps to 100.
		assertEquals(80f, settings.convertTestValueToRangeValue(750, "gold22k"), 0.01f);
		assertEquals(100f, settings.convertTestValueToRangeValue(850, "gold22k"), 0.01f);
		// The lowest band starts at 0 and the highest ends at 140, even for the extreme readings 1
		// and 999.
		assertEquals(0f, settings.convertTestValueToRangeValue(1, "na0"), 0.01f);
		assertEquals(140f, settings.convertTestValueToRangeValue(999, "platinum"), 0.01f);
	}

	@Test
	public void calibratingShiftsEveryValueAndFlagsAWornProbe() {
		// 720 is 20 above the 18k default of 700, so every value moves by 20: na0 goes from 300 to
		// 320 and platinum from 960 to 980. A new instance reads gold24k as 920, so the shift is
		// stored.
		settings.doCalibration("18K Gold", 720);
		assertEquals(720, settings.getCalibrationValue("gold18k"));
		assertEquals(320, settings.getCalibrationValue("na0"));
		assertEquals(980, settings.getCalibrationValue("platinum"));
		assertEquals(920, new SubstanceSettings(RuntimeEnvironment.getApplication()).getCalibrationValue("gold24k"));
		assertFalse(SubstanceSettings.replaceProbe());

		// 900 minus min24kCalibrationValue 700: a reading 200 below the default flags the probe.
		settings.doCalibration("18K Gold", 501);
		assertFalse(SubstanceSettings.replaceProbe());
		settings.doCalibration("18K Gold", 500);
		assertTrue(SubstanceSettings.replaceProbe());

		// Restored defaults are seen both by a new instance and by this one.
		settings.restoreDefaultCalibrationValues();
		assertEquals(700, new SubstanceSettings(RuntimeEnvironment.getApplication()).getCalibrationValue("gold18k"));
		assertEquals(900, settings.getCalibrationValue("gold24k"));
	}
}
