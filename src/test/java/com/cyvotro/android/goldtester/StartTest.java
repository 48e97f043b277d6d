package com.cyvotro.android.goldtester;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends HostedTest {

	private Activity launch() {
		return host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
	}

	@Test
	public void splashOpensTheNeedleMeterAfterOneSecond() {
		long started = System.nanoTime();
		Activity splash = launch();
		assertTrue(splash instanceof SplashActivity);
		while (!(host.current() instanceof NeedleTestingActivity) && System.nanoTime() - started < 3e9) {
			host.run(50);
		}
		assertTrue(host.current() instanceof NeedleTestingActivity);
		assertTrue(System.nanoTime() - started >= 1e9);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void touchEndsTheSplashEarlyAndTheThemeChoosesTheBarMeter() {
		setPreference("theme", "Bar Meter");
		Activity splash = launch();
		host.run(100);
		assertFalse(host.current() instanceof BarTestingActivity);
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		host.run(200);
		assertTrue(host.current() instanceof BarTestingActivity);
	}
}
