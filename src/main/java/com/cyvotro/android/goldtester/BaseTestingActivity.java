/*
 * Drives the testing screens: between onResume and onPause it polls the probe state every 250 ms,
 * shows the status as text and a colored light, and passes each reading to updateMeter, which
 * subclasses extend to draw their meter. Three Handler runnables share the status flags and
 * currentStatusLight: the poll loop, a red/gray flash that runs while the probe is disconnected
 * and restarts polling once it returns, and a yellow/gray flash that runs while a test is in
 * progress. A required calibration pauses polling behind a dialog. Results are saved to the
 * database with a timestamp, and the settings, USB manager and database helper are created on
 * resume and dropped on pause.
 */
package com.cyvotro.android.goldtester;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseTestingActivity extends BaseActivity {
	
	protected boolean calibrationRequired; 
	
	protected String testSubstanceID = "";
	protected String sTestResultValue = "";

	protected String testSubstanceUnits = "";
	protected String testSubstanceMetal = "";
	protected String testSubstancePurity = "";
	
	private String displayText = "";
	
	private int grayStatusLight = R.drawable.gray_status_light;
	private int redStatusLight = R.drawable.red_status_light;
	protected int greenStatusLight = R.drawable.green_status_light;
	private int yellowStatusLight = R.drawable.yellow_status_light;
	/**
	 * Starts red, so the first disconnected flash switches to gray; both flash runnables toggle
	 * against this value.
	 */
	private int currentStatusLight = redStatusLight;
	
	/**
	 * Like calibrationRequired, disconnected, penOff and testComplete are cleared and set again by
	 * updateStatusIcon on every poll; testInProgress instead stays true from
	 * startTestingFlashingStatus until the yellow flash stops.
	 */
	protected boolean disconnected = false;
	protected boolean penOff = false;
	protected boolean testInProgress = false; 
	protected boolean testComplete = false;
	
	/**
	 * Both are created in onResume and set to null in onPause, so they can be used only while the
	 * screen is resumed.
	 */
	USBResponseManager testResultManager; 
	SubstanceSettings substanceSettings;

	protected TextView deviceStatus; 
	private ImageView deviceStatusIcon;
	
	protected TextView testResult;
	 
   	private GoldTesterDbAdapter mDbHelper;
   	
   	/**
   	 * Poll period in milliseconds.
   	 */
   	protected static final int CHECK_INTERVAL = 250;
   	private Handler handlerTestStatus = new Handler();
   	private Handler handlerStatusLight = new Handler();
   	private Handler handlerTestingStatusLight = new Handler();

   	
   	final Runnable mUpdateValue = new Runnable() {
        public void run() 
        {
        	// Sets the flags read below, so it has to run before them.
        	updateStatusIcon(USBResponseManager.getConnectionStatus());
 
        	// Once a test completes, the meter and sTestResultValue stop changing and keep the
        	// completed reading for saving or calibration.
        	if (! testComplete)
        	{
        		updateMeter(testResultManager.getLastGoodValue());
        		sTestResultValue = String.valueOf(testResultManager.getLastGoodValue());
        	}
        	
        	// When disconnected, updateStatusIcon has already started the red flash, which resumes
        	// polling once the probe returns.
        	if(disconnected)
        	{
        		stopStatusChecks();
        	}
        	else
        	{
        		handlerTestStatus.postDelayed(this,CHECK_INTERVAL);
        	}
        	
        	// Checked after the repost, so the removeCallbacks in promptToCalibrate cancels that
        	// pending tick and polling waits for the dialog.
        	if(calibrationRequired)
        	{
        		promptToCalibrate();
        	}
        }
    };
    
   	final Runnable mUpdateStatusLight = new Runnable() {
        public void run() 
        {
        	// -1: probe disconnected
        	if (USBResponseManager.getConnectionStatus() == -1) {
	        	if (currentStatusLight == redStatusLight) {
	        		currentStatusLight = grayStatusLight;
	        		setStatusIcon(grayStatusLight);
	        	} else {
	        		currentStatusLight = redStatusLight;
	        		setStatusIcon(redStatusLight);
	        	}
	        	// Toggles once per second for as long as the status stays -1.
	        	handlerStatusLight.postDelayed(this,1000);	
        	} else {
        		// The status has left -1, so the flash stops and polling restarts, and the next
        		// poll sets the light for the new status.
        		stopFlashingStatus();
        		beginStatusChecks();
        	}
        }
    };

    final Runnable mFlashTestingLight = new Runnable() {
        public void run() 
        {
        	// 0: test in progress
        	if (USBResponseManager.getConnectionStatus() == 0) {
	        	// Alternates yellow and gray once a second while the status stays 0.
	        	if (currentStatusLight == yellowStatusLight) {
	        		currentStatusLight = grayStatusLight;
	        		setStatusIcon(grayStatusLight);
	        	} else {
	        		currentStatusLight = yellowStatusLight;
	        		setStatusIcon(yellowStatusLight);
	        	}
	        	handlerTestingStatusLight.sendEmptyMessage(1);
	        	handlerTestingStatusLight.postDelayed(this,1000);	
        	} else {
        		// Any other status ends the flash and clears testInProgress, so a later status 0
        		// can start it again.
        		stopTestingFlashingStatus();
        	}
        }
    };
 
   @Override
   public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
        
    @Override
    protected void onResume() { 	
    	super.onResume();

    	// New instances are made on every resume to match the nulling in onPause; the static USB
    	// state is then reset before the first poll.
    	substanceSettings = new SubstanceSettings(this);
    	testResultManager = new USBResponseManager(this);
    	mDbHelper = new GoldTesterDbAdapter(this);

    	loadCommonComponents();
    	USBResponseManager.reset();
        beginStatusChecks();
    }

    @Override   
    protected void onPause() {
        super.onPause();
        // Stops the poll and the red flash and disconnects the probe before the helpers are
        // dropped.
        stopStatusChecks();
        stopFlashingStatus();
        testResultManager.disconnect();
        testResultManager = null;
        mDbHelper =  null;
        substanceSettings = null;
       }

	private void loadCommonComponents() {
		deviceStatus = (TextView) findViewById(R.id.textDeviceStatus);
		deviceStatusIcon = (ImageView) findViewById(R.id.ivDeviceStatusImage);
		testResult = (TextView) findViewById(R.id.textTestResult);	
	}
	
	private void beginStatusChecks() {
		 // Start the status checks
		handlerTestStatus.removeCallbacks(mUpdateValue);
		handlerTestStatus.postDelayed(mUpdateValue,100);
	}
	
	private void stopStatusChecks(){
		handlerTestStatus.removeCallbacks(mUpdateValue);
	}

	protected void startFlashingStatus() {
		handlerStatusLight.removeCallbacks(mUpdateStatusLight);
		handlerStatusLight.postDelayed(mUpdateStatusLight,100);		
	}

	private void stopFlashingStatus(){
		handlerStatusLight.removeCallbacks(mUpdateStatusLight);
	}

	protected void startTestingFlashingStatus() {
		// Set before posting so that the next status-0 poll does not restart the flash.
		testInProgress = true;
		handlerTestingStatusLight.removeCallbacks(mFlashTestingLight);
		handlerTestingStatusLight.postDelayed(mFlashTestingLight,100);		
	}

	private void stopTestingFlashingStatus(){
		testInProgress = false;
		handlerTestingStatusLight.removeCallbacks(mFlashTestingLight);
	}
	
	protected void setStatusIcon(int imageID){
		deviceStatusIcon.setImageResource(imageID);
	}
	
	protected void updateStatusIcon(int statusValue) {
		
		// Every call clears the flags first, so a status that matches no case leaves all four
		// false.
		disconnected = false;
		calibrationRequired = false; 
		penOff = false;
		testComplete = false; 
		
		// Codes: -1 disconnected, 0 test in progress, 1 test complete, 200 probe connected, 300
		// replace probe, 100 calibration required; any other value changes only the flags.
		switch ( statusValue ) {

		case -1:
			disconnected = true; 
			startFlashingStatus();
			deviceStatus.setText("Probe Disconnected");
			break; 
		
		case 0:
			// testInProgress keeps repeated status-0 polls from restarting the flash timer.
			if (! testInProgress){
			 startTestingFlashingStatus(); 
			}
			deviceStatus.setText("Test in Progress");
			break; 

		case 1:
			testComplete = true;
			setStatusIcon(greenStatusLight);
			deviceStatus.setText("Test Complete");
			break; 
			
		case 200:
			penOff = true;
			setStatusIcon(greenStatusLight);
			deviceStatus.setText("Probe Connected");
			break; 
		case 300:
			setStatusIcon(redStatusLight);			
			deviceStatus.setText("Replace Probe");
			break; 
		case 100:
			calibrationRequired = true;
			calibrationRequiredView();
			break; 
		default:
			break; 
		}
	}
	
	private float getRandomValue()
	{
		// Math.random() lies in [0, 1), so the result lies in [0, 181).
		return (float)(0 + Math.random() * ((180-0) + 1));
	}

	private void initialTestView() {
		deviceStatus.setText("Connected");
	}
	
	protected void calibrationRequiredView(){
		deviceStatus.setText("Calibration Required");	
		setStatusIcon(redStatusLight);
	}
	
	/**
	 * Polling waits for the answer: No resumes it and Yes leaves for calibration.
	 */
	protected void promptToCalibrate(){	
		 stopStatusChecks();
		 AlertDialog.Builder alertCalibrationRequired = new AlertDialog.Builder(this); 	
		 // The message includes the number of tests allowed without calibration, taken from
		 // USBResponseManager.TESTS_WITHOUT_CALIBRATION.
		 alertCalibrationRequired.setMessage("Would you like to calibrate?  Press Yes to calibrate now, or No to ignore for " + String.valueOf(USBResponseManager.TESTS_WITHOUT_CALIBRATION) + " more tests.");
		 alertCalibrationRequired.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				calibrate();	
			} 
		 });
		 alertCalibrationRequired.setNegativeButton("No", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				substanceSettings.resetTestCount();
				beginStatusChecks();
			} 
		});  
		 alertCalibrationRequired.show();
	}
	
	protected void saveTestResult(){
		// The pattern gives year/month/day followed by 24-hour time to the second.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();  
		// The helper is opened and closed around the single insert; the metal, purity, units and
		// value come from the latest updateMeter and poll.
		mDbHelper.open();
		mDbHelper.saveTestResult(testSubstanceMetal, testSubstancePurity, testSubstanceUnits, sTestResultValue, dateFormat.format(date));  
		mDbHelper.close();
		
		displayNotification("Test Result Saved");	
	}
	//Calibrate Current Substance
	protected void performCalibration(String substanceDisplayName){
		// sTestResultValue holds String.valueOf of the last int reading, so parseInt reads it
		// back; before the first poll it is empty, and parseInt then throws NumberFormatException.
		substanceSettings.doCalibration(substanceDisplayName, Integer.parseInt(sTestResultValue));
	}
	
	protected void displayNotification(String message){
		
		 // Inflates the custom toast layout with the launcher icon and the message, centered
		 // vertically, for the short duration.
		 LayoutInflater inflater = getLayoutInflater();
	        View layout = inflater.inflate(R.layout.toast_layout,
	                               (ViewGroup) findViewById(R.id.toast_layout_root));

	        ImageView image = (ImageView) layout.findViewById(R.id.toast_image);
		    image.setImageResource(R.drawable.ic_launch_icon);
	        TextView text = (TextView) layout.findViewById(R.id.text);
	        text.setText(message);
	        Toast toast = new Toast(getApplicationContext());
	        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	        toast.setDuration(Toast.LENGTH_SHORT);
	        toast.setView(layout);
	        toast.show();
	}
	
    protected void updateMeter(int value) 
    {
    	// The raw reading picks the substance, whose settings then supply purity, metal, units and
    	// display name; subclasses read these fields after calling super.
    	testSubstanceID = substanceSettings.getSubstanceIDFromTestResult(value);
        testSubstancePurity = substanceSettings.getPurity(testSubstanceID);
        testSubstanceMetal = substanceSettings.getMetal(testSubstanceID);
        testSubstanceUnits = substanceSettings.getShortUnits(testSubstanceID);
        displayText = substanceSettings.getSubstanceShortDisplayName(testSubstanceID);
        // findViewById returns null when the current layout has no textTestResult view, so the
        // label is set only when that view exists.
        if (testResult != null) {
        	testResult.setText(displayText);
        }
    }
}
