/*
 * Base for the app's screens: it keeps the default shared preferences, applies the keep-screen-on
 * preference on each resume and routes the options menu to the other screens. It listens for
 * preference changes from onCreate until onDestroy, and a change to the "theme" key reopens the
 * testing screen in the chosen meter style. When a pause happens because another package's
 * activity is now on top, it resets the static test count and calibration threshold held by
 * USBResponseManager. Several launch helpers are package-private or protected so that subclasses
 * such as the testing screens can call them.
 */
package com.cyvotro.android.goldtester;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zubhium.ZubhiumSDK;

import java.util.List;

public class BaseActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

	ZubhiumSDK sdk;
	SharedPreferences app_settings;
	
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app_settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Registered here and unregistered in onDestroy, so preference changes reach this activity
		// for its whole lifetime.
		app_settings.registerOnSharedPreferenceChangeListener(this);
		sdk = ZubhiumSDK.getZubhiumSDKInstance(getApplicationContext(),
                "YOUR_ZUBHIUM_SECRET_KEY");
	}
 
	@Override
	protected void onResume(){
		super.onResume();   
		// Read on every resume so that a change made in the preferences screen takes effect when
		// the user returns.
		PreferencesActivity.setScreenOn(this, app_settings.getBoolean("preventScreenLock", false));
	}
	
 	@Override
    protected void onPause() {
		super.onPause();
	
		// Only a pause caused by another app coming to the front resets the USB state; moving
		// between this app's own screens does not.
		if (isApplicationSentToBackground()){
			USBResponseManager.setTestCount(1000000);
			USBResponseManager.resetCalibrationThreshold();	
		} 
    }  
 	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		app_settings.unregisterOnSharedPreferenceChangeListener(this);
	}
 	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Hides the home icon and title so the action bar shows only the menu items.
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; any other id falls through to the platform default handling.
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.menuItemTestSubstance:
				testSubstance();
				break;
			case R.id.menuItemCalibrate:
				calibrate();
				break;
			case R.id.menuItemHistory:
				history();
				break;
			case R.id.menuItemPreferences:
				startActivity(new Intent(this, PreferencesActivity.class));
				break;
			case R.id.menuItemResetCalibration:
				resetCalibration();
				break; 
			case R.id.menuItemAbout:
				about();
				break; 
			case R.id.menuItemInformation:
				information();
				break; 
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the theme key matters; relaunching the testing screen picks up the newly chosen
		// meter style.
		if (key.equals("theme")){
			testSubstance();
		}
	}

	private boolean isApplicationSentToBackground(){
		final ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for just the most recent task, whose top activity tells whether this app is still
		// in front; an empty list counts as not backgrounded.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity; 
    		if (!topActivity.getPackageName().equals(this.getPackageName())) {
    			return true;
    		} else{ 
    			return false;
    		}
		}
		return false;
	}
	
	 void testSubstance(){
		 Intent intent = new Intent();
		 SharedPreferences app_settings = PreferenceManager.getDefaultSharedPreferences(this);
		 if(app_settings != null){
		 // The lowercased theme, defaulting to "needle meter", chooses between the needle and bar
		 // testing screens.
		 String theme =  app_settings.getString("theme", "needle meter").toLowerCase();
			 if (theme.toLowerCase().equals("needle meter")){
		     intent.setClass(this, NeedleTestingActivity.class);
			 } else if (theme.toLowerCase().equals("bar meter")){
			 intent.setClass(this, BarTestingActivity.class);
			 } 
		 }
		 startActivity(intent); 
	}
	  
	void calibrate(){
		Intent intent = new Intent();
		intent.setClass(this, CalibrateBasicSelectActivity.class);
		startActivity(intent);
	}
	private void calibrateBasic(){
		Intent intent = new Intent();
		intent.setClass(this, CalibrateBasicSelectActivity.class);
		startActivity(intent);
	}
	private void history(){
		Intent intent = new Intent();
		intent.setClass(this, HistoryActivity.class);
		startActivity(intent);
	}
	private void about(){
		Intent intent = new Intent();
		intent.setClass(this, AboutActivity.class);
		startActivity(intent);
	}
	protected void information(){
		Intent intent = new Intent();
		intent.setClass(this, InformationActivity.class);
		startActivity(intent);
	}
	
	private void resetCalibration(){
		// Asks before wiping anything: Yes restores the default calibration values and reopens the
		// testing screen so it uses them, and No closes the dialog without changes.
		AlertDialog.Builder alertConfirmReset = new AlertDialog.Builder(this); 	
	  	alertConfirmReset.setMessage("Reset Calibration Values?");
	  	alertConfirmReset.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
	 		public void onClick(DialogInterface dialog, int which){
		    	SubstanceSettings calibrationSettings = new SubstanceSettings(
						getBaseContext()); 
				calibrationSettings.restoreDefaultCalibrationValues();
				testSubstance();	
	 		} 
	  	});
	  	alertConfirmReset.setNegativeButton("No", new DialogInterface.OnClickListener(){
	 		public void onClick(DialogInterface dialog, int which){
	 			return;
	 		} 
	 	});  
	 		alertConfirmReset.show();
	 }
}
