package com.cyvotro.android.goldtester;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.GoldTesterProbe;
import standin.Host;

/**
 * Runs the app on the host stand-in with the probe stand-in plugged in and lifted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {

	protected Host host;

	@Before
	public void plugInProbe() {
		// The probe's test state is static, so it outlives a test as it outlives a screen.
		USBResponseManager.reset();
		USBResponseManager.setTestCount(0);
		USBResponseManager.resetCalibrationThreshold();
		USBResponseManager.setCalibrationRequired(false);
		USBResponseManager.setReplaceProbe(false);
		GoldTesterProbe.attach();
		host = new Host();
	}

	@After
	public void closeApp() {
		host.close();
	}

	protected Activity open(Class<? extends Activity> screen) {
		return host.launch(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	protected void setPreference(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(key, value).commit();
	}

	protected String text(int id) {
		return ((TextView) host.current().findViewById(id)).getText().toString();
	}

	protected int image(int id) {
		return shadowOf(((ImageView) host.current().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	protected String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	/** Lets the app and the probe run until the condition holds, for at most millis. */
	protected void runUntil(BooleanSupplier condition, long millis) {
		for (long waited = 0; waited < millis && !condition.getAsBoolean(); waited += 50) {
			host.run(50);
		}
	}

	/** Lets the probe be polled until the status text reads as given, for at most millis. */
	protected void awaitStatus(String status, long millis) {
		runUntil(() -> status.equals(text(R.id.textDeviceStatus)), millis);
		assertEquals(status, text(R.id.textDeviceStatus));
	}
}
