/*
 * Runs a probe calibration for the substance named in the launching intent and reacts to the
 * status codes passed to updateStatusIcon. onResume builds the layout and fields and then calls
 * super.onResume. Code -1 means disconnected, 100 means calibration required and 200 means probe
 * connected. Code 0 means a calibration is in progress and opens a spinner. Code 1 means complete:
 * it saves through performCalibration and then calls testSubstance. mProgressDialog is shared by
 * showProgressBar, the disconnect case and saveCalibration.
 */
package com.cyvotro.android.goldtester;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class CalibratingActivity extends BaseTestingActivity {
	
	private TextView textCalibratingSubstance;
	private TextView textMeterValue;
	private TextView textCalibrationStatus;
	private TextView textCalibrationTitle;
	private ImageView ivCheckmark;
	private Button doneCalibratingButton;
	private Button saveCalibrationButton;
	private String substance;
	private String substanceShortName;
	
	private static final int CHECKMARK_ID = R.drawable.check_mark;
	private static final int INFO_ID = R.drawable.info_icon;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
		
	/**
	 * The views are rebuilt on every resume, and super.onResume runs only after the layout and
	 * fields are set.
	 */
	protected void onResume() {

		
		setContentView(R.layout.calibrate);
		
		textCalibratingSubstance = (TextView) findViewById(R.id.textCalibratingSubstance);
		textCalibrationStatus = (TextView) findViewById(R.id.textCalibrationStatus);
		textCalibrationTitle = (TextView) findViewById(R.id.textCalibrationTitle);
		ivCheckmark = (ImageView) findViewById(R.id.ivCalibrationInfoIcon);
		
		Bundle extras = getIntent().getExtras(); 
		// Without extras, substance keeps its earlier value, which is null on the first resume,
		// and the concatenations below print it as "null".
		if(extras !=null) {
			substance = extras.getString("SUBSTANCE");
			substanceShortName = extras.getString("SUBSTANCE_SHORT_NAME");
			textCalibratingSubstance.setText(substanceShortName);
		}
		
		textCalibrationTitle.setText("Calibration: " + substance);
		ivCheckmark.setBackgroundResource(INFO_ID);
		textCalibrationStatus.setText("Please touch the probe to the " + substance + " and wait for a stable reading.");
		
		super.onResume();
	}

	protected void updateStatusIcon(int statusValue) {
		// All four flags are cleared first, so at most one is true after the switch, and an
		// unknown code leaves all of them false.
		disconnected = false;
		calibrationRequired = false;
		penOff = false;
		testComplete = false;
		
		switch (statusValue) {
		case (-1):	// disconnected
			disconnected = true;
			super.startFlashingStatus();
			deviceStatus.setText("Probe Disconnected");
			// The test ends with the connection, so its spinner goes too.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			break;
		case (100):	// calibration required
			calibrationRequired = true;
			super.calibrationRequiredView();
			break;
		case (200):	// probe connected
			penOff = true;
			setStatusIcon(greenStatusLight);
			deviceStatus.setText("Probe Connected");
			break;
		case (0): // test in progress.
			// The spinner is opened only when testInProgress is false; otherwise a repeated 0 code
			// just refreshes the text.
			if (!testInProgress) {
				super.startTestingFlashingStatus();
				showProgressBar();
			}
			deviceStatus.setText("Calibration in Progress");
			break;
		case (1): // test complete
			testComplete = true;
			super.setStatusIcon(greenStatusLight);
			deviceStatus.setText("Calibration Complete");
			// saveCalibration runs before the notification and testSubstance, and it also
			// dismisses the spinner.
			saveCalibration();
			super.displayNotification("Calibration Complete");
			testSubstance();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The empty body stops the base class's calibration prompt on this screen.
	 */
	protected void promptToCalibrate() {
		// disabled for calibrate screen.
	}
	
	private void initialCalibrationView() {
		doneCalibratingButton.setVisibility(View.INVISIBLE);
	}
	
	private void calibrationCompleteView() {
		doneCalibratingButton.setVisibility(View.VISIBLE);
	}
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Each call makes a new dialog and replaces the reference, so later dismiss calls only reach
	 * the newest one.
	 */
	private void showProgressBar() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Calibration in Progress...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();
	}
		
	/**
	 * The substance passed on is the display name taken from the intent's SUBSTANCE extra.
	 */
	private void saveCalibration() {
		super.performCalibration(substance);
		ivCheckmark.setBackgroundResource(CHECKMARK_ID);
		textCalibrationStatus.setText("Calibration Successful");
		mProgressDialog.dismiss();
		
	}
}
