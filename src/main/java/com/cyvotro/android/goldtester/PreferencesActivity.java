/*
 * Displays the preferences screen built from the application_preferences XML and keeps the display
 * awake on every resume. It does this through setScreenOn, a static helper that adds or clears the
 * keep-screen-on window flag for whichever activity is passed in.
 */
package com.cyvotro.android.goldtester;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

public class PreferencesActivity extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.application_preferences);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setScreenOn(this, true); 
	}
	
	public static void setScreenOn(Activity activity, Boolean keepScreenOn){
		//controls setting FLAG_KEEP_SCREEN_ON when screen is turned on (true) or off (false)
		if(keepScreenOn)
		{
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else
		{
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
