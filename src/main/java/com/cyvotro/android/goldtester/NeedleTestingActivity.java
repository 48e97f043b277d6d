/*
 * Shows an analog gauge for a running test. onCreate sets the gauge layout and then wires the save
 * and info controls. Each updateMeter call lets the base class update the numeric reading, then
 * rotates the needle image from its last angle to the new one. previousRotateTo carries the angle
 * between calls, so each animation starts where the previous one ended. When the window gains
 * focus, the result text is placed over the gauge at a height taken from the measured gauge image.
 */
package com.cyvotro.android.goldtester;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NeedleTestingActivity extends BaseTestingActivity{
	
	private RelativeLayout gaugeLayout;
	private float previousRotateTo;
	private ImageView ivNeedle;
    private ImageView ivNeedleShadow;
    private ImageView ivGaugeImage;
	private Button saveTestResultButton;
	private ImageView infoIcon;
	private TextView testResult;
	RectF dst;
	/**
	 * Degrees added to every converted range value before the needle is rotated.
	 */
	private int NEEDLE_START_OFFSET = 40;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because the findViewById calls in loadTestingComponents
		// find nothing without it.
		loadAnalogView();
		loadTestingComponents();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		//align the test result element on the gauge by offsetting its top margin relative to the gauge height
		if (gaugeLayout != null) {
			// View heights are known only after layout, which is why this runs on focus change
			// rather than in onCreate; a 400-pixel gauge gives a 280-pixel top margin.
			int gaugeHeight = ivGaugeImage.getHeight();
			RelativeLayout.LayoutParams paramsGauge = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			
	        paramsGauge.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        
	        paramsGauge.setMargins(0, (int)(gaugeHeight*0.7), 0, 0);
			
			
			testResult.setLayoutParams(paramsGauge);	
			
			// Removing and re-adding the text makes it the last child of the layout, so it is
			// drawn above the gauge images.
			gaugeLayout.removeView(testResult);
	    	gaugeLayout.addView(testResult);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void loadAnalogView(){
		setContentView(R.layout.analog_testgold);
		
		ivGaugeImage = (ImageView)findViewById(R.id.ivGauge);
		gaugeLayout = (RelativeLayout)findViewById(R.id.layout_meter);
		testResult = (TextView)findViewById(R.id.textTestResult);
		ivNeedle = (ImageView)findViewById(R.id.ivNeedle);
		ivNeedleShadow = (ImageView)findViewById(R.id.ivNeedleShadow);
	}
	
	private void loadTestingComponents(){
		saveTestResultButton = (Button)findViewById(R.id.buttonSaveTestResult);
		infoIcon = (ImageView)findViewById(R.id.ivInfoIcon);
		
		saveTestResultButton.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				saveTestResult();
			}
		});
		
		infoIcon.setOnClickListener(new ImageView.OnClickListener(){
		@Override
			public void onClick(View v) {
				startInfoActivity();
			}
		});
	}
	
	protected void startInfoActivity(){
		super.information(); //delegate to the base class version
	}
	
	@Override
	protected void updateMeter(int value){
		super.updateMeter(value);//the base class handles the updating of numeric string meter value
		
		//the needle graphic itself is handled here
		
			float rotateTo = substanceSettings.convertTestValueToRangeValue(value, testSubstanceID) + NEEDLE_START_OFFSET;
			// The needle pivots on its own centre; with the offset of 40, a range value of 50
			// gives a target of 90 degrees, and the first update starts from 0 because
			// previousRotateTo begins at its default.
			RotateAnimation rotateAnimation = new RotateAnimation(previousRotateTo,rotateTo,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			// Each sweep lasts one CHECK_INTERVAL, and fill-after keeps the needle at the end
			// angle instead of snapping back to its start.
			rotateAnimation.setDuration(CHECK_INTERVAL);
			rotateAnimation.setFillAfter(true);
			ivNeedle.startAnimation(rotateAnimation);
		
			previousRotateTo = rotateTo;
	}
}
