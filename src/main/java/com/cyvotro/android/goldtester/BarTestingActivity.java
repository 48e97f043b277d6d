/*
 * Shows the probe reading as a row of pill-shaped cells that light from left to right. On each
 * resume it inflates the bar layout, collects the cells in order and wires the save and info
 * controls, then lets the parent start polling. On every poll tick the parent calls updateMeter,
 * which turns the reading into a count of lit cells relative to the substance's calibration value.
 * The last cell uses separate right-end images, so the row keeps its rounded end whether that cell
 * is lit or unlit.
 */
package com.cyvotro.android.goldtester;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;

public class BarTestingActivity extends BaseTestingActivity {

	float calibrationValue; 
	float meterBars; 
	int fillBars;
	/**
	 * Signed fraction by which the reading lies above or below the calibration value, e.g. 0.5 for
	 * a reading of 150 against 100.
	 */
	float percentOfMidRange; 
	
	private ArrayList<ImageView> listMeterBars;
	/**
	 * One more than the 20 views held in listMeterBars, so index METER_BAR_CELLS-2 (19) is the
	 * last cell, the one that gets the right-end images.
	 */
	private static final int METER_BAR_CELLS = 21;
	/**
	 * These drawable ids stay zero until loadDigitalView fills them in.
	 */
	private int meterBarOnId = 0;
	private int meterBarOffId = 0;
	private int meterBarRightEndOn = 0;
	private int meterBarRightEndOff = 0;

	private Button saveTestResultButton;
	private ImageView infoIcon;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
    }
	
	 @Override
	 protected void onResume() { 
		 // The layout must be set before super.onResume, because the parent looks up its status
		 // and result views in the current content view and then starts polling, which reaches
		 // updateMeter and listMeterBars.
		 loadDigitalView();
		 loadTestingComponents();
		 super.onResume();
	 }
	 
	 private void loadDigitalView(){
		 //Load Digital Test View
	        setContentView(R.layout.digital_testgold);
	        // A fresh list is built on each resume because setContentView has just replaced the
	        // old views; list index 0 is cell 2 and index 19 is cell 21.
	        listMeterBars =  new ArrayList<ImageView>();	
	        listMeterBars.add((ImageView) findViewById(R.id.ivMeterBarCell2));
	        listMeterBars.add((ImageView) findViewById(R.id.ivMeterBarCell3));
	        listMeterBars.add((ImageView) findViewById(R.id.ivMeterBarCell4));
	        listMeterBars.add((ImageView) findViewById(R.id.ivMeterBarCell5));
	        listMeterBars.add((ImageView) findViewById(R.id.ivMeterBarCell6));
	        listMeterBars.add((ImageView) findViewById(R.id.ivMeterBarCell7));
	        listMeterBars.add((ImageView) findViewById(R.id.ivMeterBarCell8));
	        listMeterBars.add((ImageView) findViewById(R.id.ivMeterBarCell9));
	        listMeterBars.add((ImageView) findViewById(R.id.ivMeterBarCell10));
	        listMeterBars.add((ImageView) findViewById(R.id.ivMeterBarCell11));              
	        listMeterBars.add((ImageView) findViewById(R.id.ivMeterBarCell12));	        
	        listMeterBars.add((ImageView) findViewById(R.id.ivMeterBarCell13));
	        listMeterBars.add((ImageView) findViewById(R.id.ivMeterBarCell14));
	        listMeterBars.add((ImageView) findViewById(R.id.ivMeterBarCell15));
	        listMeterBars.add((ImageView) findViewById(R.id.ivMeterBarCell16));
	        listMeterBars.add((ImageView) findViewById(R.id.ivMeterBarCell17));
	        listMeterBars.add((ImageView) findViewById(R.id.ivMeterBarCell18));
	        listMeterBars.add((ImageView) findViewById(R.id.ivMeterBarCell19));
	        listMeterBars.add((ImageView) findViewById(R.id.ivMeterBarCell20));
	        listMeterBars.add((ImageView) findViewById(R.id.ivMeterBarCell21)); 
	        meterBarOnId = R.drawable.on_pill;
	        meterBarOffId = R.drawable.off_pill;
	        meterBarRightEndOff = R.drawable.off_pill_right_end;
	        meterBarRightEndOn = R.drawable.on_pill_right_end;
	 }
	 
	 private void loadTestingComponents(){
			saveTestResultButton = (Button) findViewById(R.id.buttonSaveTestResult);
			infoIcon = (ImageView) findViewById(R.id.ivInfoIcon);
		

			// Saving uses the parent's database helper, which exists only between onResume and
			// onPause.
			saveTestResultButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					saveTestResult();
				}
			});		
			infoIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					startInfoActivity();
				}
			});
	 }
	 
	 protected void startInfoActivity(){
		 super.information();
	 }
	 
     @Override
     protected void updateMeter(int value) {
         // Runs first so that testSubstanceID and testSubstanceMetal describe this reading before
         // they are used below.
         super.updateMeter(value);
         
         calibrationValue = substanceSettings.getCalibrationValue(testSubstanceID); 
         
         percentOfMidRange = (value - calibrationValue) / calibrationValue;
         meterBars = Integer.valueOf(substanceSettings.getMeterBars(testSubstanceID));
         // Example: calibration 100, reading 150 and 10 meter bars give 0.5 and (int)(10 + 5) =
         // 15, while a reading of 50 gives 5; the cast truncates toward zero.
         fillBars = (int)(meterBars + (meterBars * percentOfMidRange));  
         
         // A reading whose metal is "N/A" leaves every cell off.
         if (testSubstanceMetal.equals("N/A")){ 
       	  fillBars = 0;
         }
              
         int index; 
       	 // Turns cells off from the right end down to index fillBars-1, the first one the next
       	 // loop leaves off; does nothing when fillBars is above 20.
       	 for (index=METER_BAR_CELLS-2; index >= Math.max(fillBars-1, 0); index--)
       	 {
       		 if (index == METER_BAR_CELLS-2){
       			 listMeterBars.get(index).setImageResource(meterBarRightEndOff);
       		 } else {
       			 listMeterBars.get(index).setImageResource(meterBarOffId);
       		 } 
       	 }
       	 
       	 // Caps the count at 21 so the next loop stops at index 19 and lights the whole row, right
       	 // end included; e.g. fillBars 30 lights indices 0 to 19.
       	 if (fillBars > METER_BAR_CELLS-1){
       		 fillBars = METER_BAR_CELLS;
       	 }
       	 
       	 // Lights indices 0 to fillBars-2, so fillBars 15 lights 14 cells, and fillBars of 1 or
       	 // less lights none.
       	 for (index=0; index < fillBars-1; index++)
       	 {
       		if (index == METER_BAR_CELLS-2){    
     			 listMeterBars.get(index).setImageResource(meterBarRightEndOn);
     		 } else {
     			 listMeterBars.get(index).setImageResource(meterBarOnId);
     		 }
       	 }        
     }

	
}
