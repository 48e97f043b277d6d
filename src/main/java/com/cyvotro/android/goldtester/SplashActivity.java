package com.cyvotro.android.goldtester;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

/**
 * Splash screen shown for up to one second, or until a touch, before the testing screen chosen by
 * the "theme" preference opens.
 */
public class SplashActivity extends Activity {
	SharedPreferences app_settings;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setContentView(R.layout.splash);

		// Start a timer thread that waits 1 sec (or until the screen is
		// touched), then finishes the activity and opens the testing screen.
		mSplashThread = new Thread() {
			@Override
			public void run() {
				try {
					// The lock is the thread itself, the same object onTouchEvent notifies, so a
					// touch ends the wait early. The interrupt from onPause ends it, opening nothing.
					synchronized (this) {
						// Wait for 1 sec
						wait(1000);
					}
				} catch (InterruptedException ex) {
					return;
				}
				// Finishing before starting the next activity keeps the splash out of the back
				// stack.
				finish();
				testSubstance();
			}
		};
		mSplashThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the splash cancels its wait; onResume starts a new one.
		mSplashThread.interrupt();
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			// A touch only wakes a thread already waiting. It does not stop the thread from
			// finishing and opening the testing screen.
			synchronized (mSplashThread) {
				mSplashThread.notifyAll();
			}
		}
		return true;
	}

	private Thread mSplashThread;

	protected void testSubstance() {
		Intent intent = new Intent();
		SharedPreferences app_settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		app_settings.edit();
		USBResponseManager.setTestCount(1000000);
		if (app_settings != null) {
			// Both spellings are lower-cased, so the theme value is matched without regard to
			// case. Any value other than the two listed leaves the intent without a target class.
			String theme = app_settings.getString("theme",
					"needle meter").toLowerCase();

			if (theme.toLowerCase().equals("needle meter")) {
				intent.setClass(this,
						NeedleTestingActivity.class);
			} else if (theme.toLowerCase().equals("bar meter")) {
				intent.setClass(this,
						BarTestingActivity.class);
			}
		}

		startActivity(intent);

	}
}
