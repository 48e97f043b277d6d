/*
 * Runs both meter screens against the probe as it is touched, lifted, unplugged or stops
 * answering. The tests check the status text and light, the needle angle and lit bar cells for a
 * reading, a saved result's database row, and when the calibration prompt appears or stays away. A
 * test count of a million is how the tests make calibration due.
 */
package com.cyvotro.android.goldtester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.GoldTesterProbe;

public class TestingScreensTest extends HostedTest {

	/**
	 * Samples the status light every 50 ms of app time and gathers each drawable seen, so a
	 * blinking light yields two or more entries.
	 */
	private Set<Integer> lightsFor(long millis) {
		Set<Integer> lights = new HashSet<Integer>();
		for (long waited = 0; waited < millis; waited += 50) {
			host.run(50);
			lights.add(image(R.id.ivDeviceStatusImage));
		}
		return lights;
	}

	/**
	 * Reads the angle the needle's animation ends at. The first getTransformation call starts the
	 * animation at the current time, and the second, 10 s later, runs it past its end. The angle
	 * is atan2 of the matrix's skew-y and scale-x terms, that is, of the rotation's sine and
	 * cosine.
	 */
	private float needleDegrees() {
		Animation rotation = host.current().findViewById(R.id.ivNeedle).getAnimation();
		Transformation transformation = new Transformation();
		rotation.getTransformation(SystemClock.uptimeMillis(), transformation);
		rotation.getTransformation(SystemClock.uptimeMillis() + 10000, transformation);
		float[] values = new float[9];
		transformation.getMatrix().getValues(values);
		return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
	}

	/**
	 * Counts cells 2 to 21 that show an on drawable, looking each up by its id name ivMeterBarCell
	 * plus the number. The right-end cell has its own on drawable.
	 */
	private int litCells() {
		int lit = 0;
		for (int cell = 2; cell <= 21; cell++) {
			int image = image(host.current().getResources().getIdentifier("ivMeterBarCell" + cell, "id",
					host.current().getPackageName()));
			if (image == R.drawable.on_pill || image == R.drawable.on_pill_right_end) {
				lit++;
			}
		}
		return lit;
	}

	@Test
	public void needleMeterShowsEachStatusAndTurnsToTheSubstance() {
		open(NeedleTestingActivity.class);
		// A freshly attached, lifted probe reads as connected, with a green light.
		awaitStatus("Probe Connected", 2000);
		assertEquals(R.drawable.green_status_light, image(R.id.ivDeviceStatusImage));

		GoldTesterProbe.touch(850);
		awaitStatus("Test in Progress", 1000);
		// While a test runs, the light alternates yellow and gray, so both turn up within 1.5 s.
		Set<Integer> lights = lightsFor(1500);
		assertTrue(lights.contains(R.drawable.yellow_status_light));
		assertTrue(lights.contains(R.drawable.gray_status_light));

		awaitStatus("Test Complete", 6000);
		assertEquals(R.drawable.green_status_light, image(R.id.ivDeviceStatusImage));
		assertEquals("22k", text(R.id.textTestResult));
		// 850 tops the 22k band, whose meter span is 80 to 100 degrees, and the needle starts at 40.
		assertEquals(140f, needleDegrees(), 0.5f);

		GoldTesterProbe.unplug();
		awaitStatus("Probe Disconnected", 3000);
		// After unplugging, the light blinks red and gray.
		lights = lightsFor(2500);
		assertTrue(lights.contains(R.drawable.red_status_light));
		assertTrue(lights.contains(R.drawable.gray_status_light));
	}

	@Test
	public void aProbeThatStopsAnsweringShowsAsDisconnected() {
		open(NeedleTestingActivity.class);
		awaitStatus("Probe Connected", 2000);
		host.run(1000);
		// Each ping lets its request go before setting it up again.
		assertTrue(GoldTesterProbe.heldRequests() <= 1);
		// The probe stays on the bus but completes no request, so Disconnected must appear without
		// the device leaving the list.
		GoldTesterProbe.stopAnswering();
		awaitStatus("Probe Disconnected", 6000);
	}

	@Test
	public void barMeterFillsItsCellsForTheReading() {
		open(BarTestingActivity.class);
		awaitStatus("Probe Connected", 2000);
		// 960 is platinum's default, in the top band, and lights 19 of the 20 cells counted.
		GoldTesterProbe.touch(960);
		awaitStatus("Test in Progress", 1000);
		runUntil(() -> litCells() == 19, 3000);
		assertEquals(19, litCells());
		// Falling to 850, 14 of the 22k band's bars, leaves 13 cells lit as rising to it does.
		GoldTesterProbe.touch(850);
		runUntil(() -> litCells() == 13, 3000);
		// A further 500 ms shows the count holding at 13 rather than passing through it.
		host.run(500);
		assertEquals(13, litCells());

		GoldTesterProbe.unplug();
		awaitStatus("Probe Disconnected", 3000);
		// Unplugging clears every cell.
		assertEquals(0, litCells());
	}

	@Test
	public void saveTestResultStoresTheResult() {
		open(BarTestingActivity.class);
		awaitStatus("Probe Connected", 2000);
		// 720 names 18k gold, so the row must hold metal gold, purity 18 and units k, with the raw
		// reading kept as text.
		GoldTesterProbe.touch(720);
		awaitStatus("Test Complete", 6000);
		host.tap("Save Test Result");
		assertEquals("Test Result Saved", toast());

		GoldTesterDbAdapter db = new GoldTesterDbAdapter(RuntimeEnvironment.getApplication()).open();
		Cursor results = db.fetchAllTestResults();
		assertEquals(1, results.getCount());
		results.moveToFirst();
		assertEquals("gold", results.getString(results.getColumnIndex(GoldTesterDbAdapter.KEY_METAL)));
		assertEquals("18", results.getString(results.getColumnIndex(GoldTesterDbAdapter.KEY_PURITY)));
		assertEquals("k", results.getString(results.getColumnIndex(GoldTesterDbAdapter.KEY_UNITS)));
		assertEquals("720", results.getString(results.getColumnIndex(GoldTesterDbAdapter.KEY_TEST_RESULT)));
		// The date is stored as yyyy/MM/dd HH:mm:ss text, the form HistoryTest's save helper
		// writes.
		assertTrue(results.getString(results.getColumnIndex(GoldTesterDbAdapter.KEY_DATE))
				.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		db.close();
	}

	@Test
	public void calibrationPromptAsksOnceAndNoIgnoresItForFiveTests() {
		// A test count of a million makes calibration due as soon as the probe connects.
		USBResponseManager.setTestCount(1000000);
		open(NeedleTestingActivity.class);
		awaitStatus("Calibration Required", 2000);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertTrue(shadowOf(prompt).getMessage().toString().startsWith("Would you like to calibrate?"));
		// Polling waits for the answer.
		GoldTesterProbe.touch(850);
		host.run(1000);
		assertEquals("Calibration Required", text(R.id.textDeviceStatus));
		// Only the one prompt has been shown, although a touch is waiting.
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// Answering No resumes polling, so the touch held since then is tested at once.
		host.tap("No");
		awaitStatus("Test in Progress", 1000);
		// Each of these five lifts still reads Probe Connected. The sixth lift after No brings the
		// prompt back, which shows as a second dialog.
		for (int test = 1; test <= 5; test++) {
			GoldTesterProbe.lift();
			awaitStatus("Probe Connected", 1000);
			GoldTesterProbe.touch(850);
			awaitStatus("Test in Progress", 1000);
		}
		GoldTesterProbe.lift();
		awaitStatus("Calibration Required", 1000);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void yesOpensCalibration() {
		USBResponseManager.setTestCount(1000000);
		open(BarTestingActivity.class);
		awaitStatus("Calibration Required", 2000);
		host.tap("Yes");
		// Yes leaves the meter for the calibration substance list.
		assertTrue(host.current() instanceof CalibrateBasicSelectActivity);
	}

	@Test
	public void calibratingScreenNeverAsksAndKeepsPolling() {
		USBResponseManager.setTestCount(1000000);
		// Launched directly with the two extras the calibrating screen reads: the substance name
		// and its short name.
		host.launch(new Intent(RuntimeEnvironment.getApplication(), CalibratingActivity.class)
				.putExtra("SUBSTANCE", "18K Gold").putExtra("SUBSTANCE_SHORT_NAME", "18k"));
		awaitStatus("Calibration Required", 2000);
		host.run(1000);
		// Calibration is due, yet this screen shows no dialog, and a touch still starts
		// calibrating.
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		GoldTesterProbe.touch(720);
		awaitStatus("Calibration in Progress", 1000);
	}
}
