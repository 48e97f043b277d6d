/*
 * Checks the options menu and the screens it reaches, the preferences that change the meter and
 * the screen lock, and how plugging in the probe starts the app. The probe's attach intent is
 * resolved against the manifest, its device filter is read from resources, and the intent is then
 * launched. Each menu check returns with back before the next, so every item is opened from the
 * About screen.
 */
package com.cyvotro.android.goldtester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbManager;
import android.view.WindowManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import standin.GoldTesterProbe;

public class MenuScreensTest extends HostedTest {

	@Test
	public void eachMenuItemOpensItsScreen() {
		open(AboutActivity.class);
		// Pairs each menu title with the activity class it must bring to the front.
		Object[][] items = { { "Test", NeedleTestingActivity.class },
				{ "Calibrate", CalibrateBasicSelectActivity.class }, { "History", HistoryActivity.class },
				{ "Preferences", PreferencesActivity.class }, { "About", AboutActivity.class },
				{ "Information", InformationActivity.class } };
		for (Object[] item : items) {
			host.menu((String) item[0]);
			assertEquals(item[1], host.current().getClass());
			host.back();
		}
		// Reset Calibration opens a dialog rather than a screen, so answering No must leave About
		// in front.
		host.menu("Reset Calibration");
		host.tap("No");
		assertEquals(AboutActivity.class, host.current().getClass());
	}

	@Test
	public void informationAndAboutShowTheirTexts() {
		open(BarTestingActivity.class);
		host.tap("ivInfoIcon");
		assertEquals(InformationActivity.class, host.current().getClass());
		// describe() gives the screen's text, which must contain the troubleshooting string
		// resource.
		assertTrue(host.describe().contains(RuntimeEnvironment.getApplication().getString(R.string.stringTroubleshooting)));
		host.menu("About");
		assertEquals(AboutActivity.class, host.current().getClass());
		assertTrue(host.describe().contains("Gold Tester"));
	}

	@Test
	public void preferencesSwitchTheMeterAndKeepTheScreenOn() {
		open(NeedleTestingActivity.class);
		host.menu("Preferences");
		host.tap("Meter Style");
		// Choosing Bar Meter replaces the running screen at once, not only on the next start.
		host.tap("Bar Meter");
		assertEquals(BarTestingActivity.class, host.current().getClass());
		Activity bar = host.current();
		assertFalse(keepsScreenOn(bar));

		host.menu("Preferences");
		// Prevent Screen Lock toggles. After the first tap, back returns to the same bar meter
		// instance, now keeping the screen on; the second tap clears the flag on that instance
		// again.
		host.tap("Prevent Screen Lock");
		host.back();
		assertTrue(host.current() == bar && keepsScreenOn(bar));
		host.menu("Preferences");
		host.tap("Prevent Screen Lock");
		host.back();
		assertFalse(keepsScreenOn(bar));

		// The next start opens the bar meter too.
		host.close();
		// 1500 ms outlasts the splash's one-second wait that StartTest checks.
		host.launchApp();
		host.run(1500);
		assertEquals(BarTestingActivity.class, host.current().getClass());
	}

	private static boolean keepsScreenOn(Activity activity) {
		// FLAG_KEEP_SCREEN_ON is one bit among the window flags, so the mask tests it alone.
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void pluggingInTheProbeOpensTheApp() throws Exception {
		// The attach intent as the system sends it, limited to this package and carrying the
		// probe's UsbDevice.
		Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra(UsbManager.EXTRA_DEVICE, GoldTesterProbe.device());
		List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(attached, PackageManager.GET_META_DATA);
		// Exactly one activity, the splash, must answer the attach intent.
		assertEquals(1, handlers.size());
		ActivityInfo splash = handlers.get(0).activityInfo;
		assertEquals(SplashActivity.class.getName(), splash.name);

		// The manifest meta-data under the attach action names the XML resource that holds the
		// device filter.
		XmlResourceParser filter = RuntimeEnvironment.getApplication().getResources()
				.getXml(splash.metaData.getInt(UsbManager.ACTION_USB_DEVICE_ATTACHED));
		// The empty body is deliberate: next() does the advancing until the first usb-device start
		// tag.
		while (filter.next() != XmlPullParser.START_TAG || !filter.getName().equals("usb-device")) {
		}
		// The filter's vendor and product ids must equal the probe's, so the system routes this
		// device to the app.
		assertEquals(GoldTesterProbe.VENDOR_ID, filter.getAttributeIntValue(null, "vendor-id", 0));
		assertEquals(GoldTesterProbe.PRODUCT_ID, filter.getAttributeIntValue(null, "product-id", 0));

		// Even when opened by the probe, the app goes through the splash and reaches the needle
		// meter.
		assertEquals(SplashActivity.class, host.launch(attached).getClass());
		host.run(1500);
		assertEquals(NeedleTestingActivity.class, host.current().getClass());
	}
}
