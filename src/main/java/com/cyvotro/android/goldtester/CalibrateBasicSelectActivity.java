/*
 * Builds a calibration picker with two lists, gold substances and platinum substances, from the
 * IDs that SubstanceSettings exposes, and opens CalibratingActivity for a tapped row. onCreate
 * reads each ID's metal, status, display name and short display name, fills one row list per
 * metal, and gives each list to a CalibrateSelectArrayAdapter. The click listeners read the row
 * back from their own list and pass its names to calibrate. Every row is built with type "basic",
 * which makes the adapter hide the status text.
 */
package com.cyvotro.android.goldtester;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class CalibrateBasicSelectActivity extends BaseActivity {
	
	int checkMark = R.drawable.check_mark;
	int icon = 0;
	String calibrationStatus = "";
	private ListView lvGold;
	private ListView lvPlatinum;
	private CalibrateSelectRowItem rowItem;
	private SubstanceSettings substanceSettings;
	
	String [] substanceIDs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		substanceSettings = new SubstanceSettings(this);
		// Both loops walk this array, so each list keeps the array's order.
		substanceIDs = substanceSettings.substanceIDs;
		setContentView(R.layout.calibrate_basic_select);
				
		lvGold = (ListView) findViewById(R.id.lvAdvancedCalibrationGoldSelect);
		lvPlatinum = (ListView) findViewById(R.id.lvAdvancedCalibrationPlatinumSelect);
		
		lvGold.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// rowItem is one field shared by both listeners, and each tap on either list
				// overwrites it.
				rowItem = (CalibrateSelectRowItem) lvGold.getItemAtPosition(pos);
				calibrate(rowItem.substance, rowItem.substanceShortName);
			}
		});

		lvPlatinum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				rowItem = (CalibrateSelectRowItem) lvPlatinum.getItemAtPosition(pos);
				calibrate(rowItem.substance, rowItem.substanceShortName);
			}
		});
		
		List<CalibrateSelectRowItem> gold_calibrate_row_data = new ArrayList<CalibrateSelectRowItem>();
		
		int i;
		for (i = 0; i < substanceIDs.length; i++) {
			// The metal match ignores case, so "Gold" and "GOLD" both land here; a substance whose
			// metal is neither gold nor platinum appears in neither list.
			if (substanceSettings.getMetal(substanceIDs[i]).toLowerCase().equals("gold")) {
				calibrationStatus = substanceSettings.getCalibrationStatus(substanceIDs[i]);
				if (calibrationStatus.toLowerCase().equals("ready")) { icon = checkMark; }
				else { icon = checkMark; }
				// The row's substance field holds the display name, not the ID, so calibrate later
				// sends the display name as SUBSTANCE.
				gold_calibrate_row_data.add(new CalibrateSelectRowItem(icon, substanceSettings.getSubstanceDisplayName(substanceIDs[i]), calibrationStatus, "basic", substanceSettings.getSubstanceShortDisplayName(substanceIDs[i])));
			}
		}
		CalibrateSelectArrayAdapter gold_adapter = new CalibrateSelectArrayAdapter(this, R.layout.calibrate_item_select_row, gold_calibrate_row_data);
		lvGold.setAdapter(gold_adapter);
		
		List<CalibrateSelectRowItem> platinum_calibrate_row_data = new ArrayList<CalibrateSelectRowItem>();
		
		for (i = 0; i < substanceIDs.length; i++) {
			if (substanceSettings.getMetal(substanceIDs[i]).toLowerCase().equals("platinum")) {
				calibrationStatus = substanceSettings.getCalibrationStatus(substanceIDs[i]);
				if (calibrationStatus.toLowerCase().equals("ready")) { icon = checkMark; }
				else { icon = checkMark; }
				platinum_calibrate_row_data.add(new CalibrateSelectRowItem(icon, substanceSettings.getSubstanceDisplayName(substanceIDs[i]), calibrationStatus, "basic", substanceSettings.getSubstanceShortDisplayName(substanceIDs[i])));
			}
		}
		CalibrateSelectArrayAdapter platinum_adapter = new CalibrateSelectArrayAdapter(this, R.layout.calibrate_item_select_row, platinum_calibrate_row_data);
		lvPlatinum.setAdapter(platinum_adapter);	
		
	}
	
	/**
	 * CalibratingActivity.onResume reads SUBSTANCE and SUBSTANCE_SHORT_NAME back from these extras
	 * to fill its title, prompt and substance label.
	 */
	private void calibrate(String substanceName, String substanceShortName) {
		Intent intent = new Intent();
		intent.putExtra("ACTION", "calibrate");
		intent.putExtra("SUBSTANCE", substanceName);
		intent.putExtra("SUBSTANCE_SHORT_NAME", substanceShortName);
		intent.putExtra("CALIBRATION_TYPE", "basic");
		intent.setClass(getBaseContext(), CalibratingActivity.class);
		startActivity(intent);
	}
}
