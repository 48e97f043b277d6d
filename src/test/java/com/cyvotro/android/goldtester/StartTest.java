/*
 * Checks the splash screen: left alone it gives way to the needle meter after at least one second,
 * and a touch ends it sooner, opening the meter the theme preference names.
 */
package com.cyvotro.android.goldtester;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The splash waits in real time, so the touch test runs second, once the first screen of the run
// has been built.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends HostedTest {

	@Test
	public void splashOpensTheNeedleMeterAfterOneSecond() {
		// Wall-clock time, since the splash waits in real time; the loop gives up after five
		// seconds.
		long started = System.nanoTime();
		Activity splash = host.launchApp();
		assertTrue(splash instanceof SplashActivity);
		while (!(host.current() instanceof NeedleTestingActivity) && System.nanoTime() - started < 5e9) {
			host.run(50);
		}
		assertTrue(host.current() instanceof NeedleTestingActivity);
		assertTrue(System.nanoTime() - started >= 1e9);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void touchEndsTheSplashEarlyAndTheThemeChoosesTheBarMeter() {
		// A theme of Bar Meter makes the splash open BarTestingActivity.
		setPreference("theme", "Bar Meter");
		Activity splash = host.launchApp();
		// After 100 ms the splash has not moved on by itself, so the later switch comes from the
		// touch.
		host.run(100);
		assertFalse(host.current() instanceof BarTestingActivity);
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		host.run(200);
		assertTrue(host.current() instanceof BarTestingActivity);
	}
}
