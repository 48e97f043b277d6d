/*
 * Holds per-substance reference data and the probe calibration curve. The constructor loads
 * parallel resource string arrays into static maps keyed by substance ID, and it loads one
 * calibration reading per substance from a private preferences file, seeding that file with the
 * defaults on first run. The band logic assumes the readings rise with index: each band's edges
 * lie halfway between neighbouring readings. getSubstanceIDFromTestResult finds the band that
 * holds a reading, and convertTestValueToRangeValue maps the reading onto that substance's meter
 * angle. doCalibration shifts every reading by the same amount and writes each one back, while a
 * second preferences file holds text status values, including the probe replacement flag that
 * testProbe sets.
 */
package com.cyvotro.android.goldtester;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class SubstanceSettings {
	private static final String CALIB_PREFS_NAME = "calibration_settings";
	private static final String CALIB_STATUS_NAME = "calibration_staus_settings";
	private Context mContext;
	private SharedPreferences settings;
	/**
	 * Static, so the static status readers use whatever handle the latest constructor or
	 * saveCalibrationStatus assigned; it stays null until one of them runs.
	 */
	private static SharedPreferences calibration_status_settings;

	/**
	 * These maps are static and shared by every instance; each constructor fills them again with
	 * put, so a later load replaces the values under the same IDs.
	 */
	protected static Map<String, String> substance_display_name_map = new HashMap<String, String>();
	protected static Map<String, String> substance_short_display_name_map = new HashMap<String, String>();
	protected static Map<String, String> substance_purity_map = new HashMap<String, String>();
	protected static Map<String, String> substance_units_map = new HashMap<String, String>();
	protected static Map<String, String> substance_short_units_map = new HashMap<String, String>();
	protected static Map<String, String> substance_metal_map = new HashMap<String, String>();
	protected static Map<String, String> substance_meter_bars_map = new HashMap<String, String>();
	protected static Map<String, String> substance_min_degrees_map = new HashMap<String, String>();
	protected static Map<String, String> substance_max_degrees_map = new HashMap<String, String>();
	protected static Map<String, String> default_calibration_values_map = new HashMap<String, String>();
	/**
	 * Holds one reading per substance, in the same order as substanceIDs; doCalibration and
	 * restoreDefaultCalibrationValues keep it in step with the calibration preferences file.
	 */
	protected LinkedList<Integer> calibrationValues = new LinkedList<Integer>();
	/**
	 * Positive only when a valid minimum 24k reading is stored; otherwise it is -100, which turns
	 * testProbe off.
	 */
	private int maxCalibrationOffset;
	protected String[] substanceIDs;
	protected String[] substanceNames;
	/**
	 * These are the overall meter limits: the first entry of the start-degree array and the last
	 * entry of the end-degree array, used to clamp every converted angle.
	 */
	private int minDegrees;
	private int maxDegrees;
	private String[] defaultCalibrationValues;
	
	public SubstanceSettings(Context context) {
		mContext = context;
		settings = mContext.getSharedPreferences(CALIB_PREFS_NAME, Context.MODE_PRIVATE);
		calibration_status_settings = mContext.getSharedPreferences(
				CALIB_STATUS_NAME, Context.MODE_PRIVATE);
		int i;

		// Every resource array read below is indexed by position in substanceIDs, so each needs at
		// least as many entries as there are IDs, or the loops throw.
		substanceIDs = context.getResources().getStringArray(
				R.array.arraySubstanceIDs);
		substanceNames = context.getResources().getStringArray(
				R.array.arraySubstanceDisplayNames);
		for (i = 0; i < substanceIDs.length; i++) {
			substance_display_name_map.put(substanceIDs[i], substanceNames[i]);
		}

		String[] tempValues = context.getResources().getStringArray(
				R.array.arraySubstanceShortDisplayNames);
		for (i = 0; i < substanceIDs.length; i++) {
			substance_short_display_name_map.put(substanceIDs[i],
					tempValues[i]);
		}

		tempValues = context.getResources().getStringArray(
				R.array.arraySubstanceMetals);
		for (i = 0; i < substanceIDs.length; i++) {
			substance_metal_map.put(substanceIDs[i], tempValues[i]);
		}

		tempValues = context.getResources().getStringArray(
				R.array.arraySubstancePurities);
		for (i = 0; i < substanceIDs.length; i++) {
			substance_purity_map.put(substanceIDs[i], tempValues[i]);
		}

		tempValues = context.getResources().getStringArray(
				R.array.arraySubstanceUnits);
		for (i = 0; i < substanceIDs.length; i++) {
			substance_units_map.put(substanceIDs[i], tempValues[i]);
		}
		
		tempValues = context.getResources().getStringArray(
				R.array.arraySubstanceShortUnits);
		for (i = 0; i < substanceIDs.length; i++) {
			substance_short_units_map.put(substanceIDs[i], tempValues[i]);
		}
		
		tempValues = context.getResources().getStringArray(
				R.array.arrayMeterBars);
		for (i = 0; i < substanceIDs.length; i++) {
			substance_meter_bars_map.put(substanceIDs[i], tempValues[i]);
		}

		tempValues = context.getResources().getStringArray(
				R.array.arrayMeterStartDegrees);
		for (i = 0; i < substanceIDs.length; i++) {
			substance_min_degrees_map.put(substanceIDs[i], tempValues[i]);
		}
		minDegrees = Integer.parseInt(tempValues[0]);

		tempValues = context.getResources().getStringArray(
				R.array.arrayMeterEndDegrees);
		for (i = 0; i < substanceIDs.length; i++) {
			substance_max_degrees_map.put(substanceIDs[i], tempValues[i]);
		}
		maxDegrees = Integer.parseInt(tempValues[tempValues.length - 1]);

		defaultCalibrationValues = context.getResources().getStringArray(
				R.array.arrayDefaultCalibrationValues);
		
		for (i = 0; i < substanceIDs.length; i++) {
			default_calibration_values_map.put(substanceIDs[i],
					defaultCalibrationValues[i]);
		}
		
		// This must run before getMaxCalibrationOffset, which reads the value stored here.
		setMin24kCalibrationValue();
		maxCalibrationOffset = getMaxCalibrationOffset(); 
		
		Map<String, ?> settingsMap = settings.getAll();
		// On first run the preferences are empty, so the defaults are copied in. Otherwise each
		// value is read by ID. An ID with no stored value takes its default.
		if (settingsMap.isEmpty()) {

			SharedPreferences.Editor editor = settings.edit();
			// This branch loops over the default array's length, while the else branch loops over
			// the ID count, so the two arrays are expected to match.
			for (i = 0; i < defaultCalibrationValues.length; i++) {
				calibrationValues.add(i,
						Integer.parseInt(defaultCalibrationValues[i]));
				editor.putInt(substanceIDs[i],
						Integer.parseInt(defaultCalibrationValues[i]));
			}

			editor.commit();
		} else {
			for (i = 0; i < substanceIDs.length; i++) {
				calibrationValues.add(i, settings.getInt(substanceIDs[i],
						Integer.parseInt(defaultCalibrationValues[i])));
			}
		}
	}

	/**
	 * Takes a display name and the raw reading just measured for it. The difference from that
	 * substance's stored reading is added to every substance's reading, which keeps their spacing:
	 * with readings 100, 200, 300 and the middle one calibrated to 180, the change is -20 and the
	 * list becomes 80, 180, 280. Each new value is committed at once, and the method returns true
	 * in every case.
	 */
	protected boolean doCalibration(String substanceDisplayName,
			int calibrationResult) {
		String substanceID = getSubstanceIDFromName(substanceDisplayName);
		int substanceIndex = getSubstanceIndex(substanceID);
		int currentValue = calibrationValues.get(substanceIndex);
		int change = calibrationResult - currentValue;
		
		// Checked against the substance's factory default before the shift, so the flag depends on
		// the raw reading alone.
		testProbe(substanceID, calibrationResult);
		if (change != 0) {
			int newValue;
			for (int i = 0; i < calibrationValues.size(); i++) {
				newValue = calibrationValues.get(i) + change;
				calibrationValues.set(i, newValue);
				savePreferenceValue(substanceIDs[i], newValue);
			}
		}
		
		// Clears the shared test counter and the calibration-required flag after each calibration.
		resetTestCount();
		return true;

	}

	/**
	 * Returns the ID of the first band containing the reading, edges included, so a reading on a
	 * shared edge goes to the lower index. With readings 100, 200, 300 the bands are 50-150,
	 * 150-250 and 250-350: a reading of 150 gives the first ID, 400 gives the last ID, and 10
	 * gives "na0".
	 */
	public String getSubstanceIDFromTestResult(int testResult) {
		String substanceID = "";
		for (int i = 0; i < calibrationValues.size(); i++) {
			int rangeStart = getRangeStart(i);
			int rangeEnd = getRangeEnd(i);
			if (testResult <= rangeEnd && testResult >= rangeStart) {
				substanceID = substanceIDs[i];
				break;
			}
		}
		
		// Nothing matched: a reading above the last calibration reading counts as the last
		// substance, and any other reading counts as "na0".
		if (substanceID.equals("")){
			if (testResult > calibrationValues.getLast()){
				substanceID = substanceIDs[substanceIDs.length-1];
			} else {
				substanceID = "na0"; 
			}
		}
		return substanceID;
	}

	/**
	 * Returns an empty string for an unknown name; getSubstanceIndex then yields
	 * substanceIDs.length.
	 */
	private String getSubstanceIDFromName(String substanceName) {
		String substanceID = "";
		for (int i = 0; i < substanceNames.length; i++) {
			if (substanceName.equals(substanceNames[i])) {
				substanceID = substanceIDs[i];
				break;
			}
		}

		return substanceID;
	}

	/**
	 * Each text lookup getter below falls back to "N/A" for an unknown ID.
	 */
	public String getPurity(String substanceID) {
		String purity = substance_purity_map.get(substanceID);
		if (purity == null){
			purity = "N/A";
		}
		return purity;
	}

	public String getMetal(String substanceID) {
		String substance = substance_metal_map.get(substanceID);
		if (substance == null){
			substance = "N/A";
		}
		return substance;
	}

	public String getUnits(String substanceID) {
		String units = substance_units_map.get(substanceID);
		if (units == null){
			units = "N/A";
		}
		return units;
	}
	
	public String getShortUnits(String substanceID) {
		String units = substance_short_units_map.get(substanceID);
		if (units == null){
			units = "N/A";
		}
		return units;
	}
	
	public String getSubstanceShortDisplayName(String substanceId){
		String shortName = substance_short_display_name_map.get(substanceId);
		if (shortName == null){
			shortName = "N/A";
		}
		return shortName;
	}
	
	public String getSubstanceDisplayName(String substanceId){
		String fullName = substance_display_name_map.get(substanceId);
		if (fullName == null){
			fullName = "N/A";
		}
		return fullName;
	}

	/**
	 * For the first substance, the band start mirrors the half-gap to the next reading below it;
	 * for any other, it lies halfway back to the previous reading. Integer division truncates, so
	 * readings 100 and 201 give the second band a start of 201 - 50 = 151. This needs at least two
	 * readings.
	 */
	private int getRangeStart(int substanceIndex) {
		int rangeStart;
		if (substanceIndex == 0) {
			rangeStart = calibrationValues.get(substanceIndex)
					- (calibrationValues.get(substanceIndex + 1) - calibrationValues
							.get(substanceIndex)) / 2;
		} else {
			rangeStart = calibrationValues.get(substanceIndex)
					- (calibrationValues.get(substanceIndex) - calibrationValues
							.get(substanceIndex - 1)) / 2;
		}
		return rangeStart;

	}

	/**
	 * Mirrors getRangeStart: the band end lies halfway to the next reading, or, for the last
	 * substance, the half-gap to the previous reading is mirrored above it.
	 */
	private int getRangeEnd(int substanceIndex) {
		int rangeEnd;
		if (substanceIndex == calibrationValues.size() - 1) {
			rangeEnd = calibrationValues.get(substanceIndex)
					+ (calibrationValues.get(substanceIndex) - calibrationValues
							.get(substanceIndex - 1)) / 2;
		} else {
			rangeEnd = calibrationValues.get(substanceIndex)
					+ (calibrationValues.get(substanceIndex + 1) - calibrationValues
							.get(substanceIndex)) / 2;
		}
		return rangeEnd;

	}

	protected int getCalibrationValue(String substanceId) {
		return calibrationValues.get(getSubstanceIndex(substanceId));

	}

	/**
	 * Linear search that returns substanceIDs.length when no ID matches, which is an index past
	 * the end of calibrationValues.
	 */
	private int getSubstanceIndex(String substanceID) {
		int i;
		for (i = 0; i < substanceIDs.length; i++) {
			if (substanceID.equals(substanceIDs[i])) {
				break;
			}
		}
		return i;
	}

	protected void resetTestCount() {
		USBResponseManager.setTestCount(0);
		USBResponseManager.setCalibrationRequired(false);
		USBResponseManager.updateCalibrationThreshold();
		
	}

	/**
	 * Returns "Not Ready" when no status is stored for the ID or when no instance has assigned the
	 * status preferences yet.
	 */
	public String getCalibrationStatus(String substanceID) {
		if (calibration_status_settings != null){
			return calibration_status_settings.getString(substanceID, "Not Ready");
		} else {
			return "Not Ready";
		}
	}

	private int getSubstanceMinDegrees(String substanceID) {
		// For an unknown ID the map returns null, and Integer.valueOf then throws
		// NumberFormatException.
		return Integer.valueOf(substance_min_degrees_map.get(substanceID));
	}

	private int getSubstanceMaxDegrees(String substanceID) {
		return Integer.valueOf(substance_max_degrees_map.get(substanceID));
	}

	/**
	 * Unlike the text getters above, this returns null for an unknown ID.
	 */
	public String getMeterBars(String substanceID) {
		return substance_meter_bars_map.get(substanceID);
	}

	/**
	 * Writes the resource defaults back to memory and to the calibration file; the status file,
	 * including replaceProbe, is left as it is.
	 */
	public void restoreDefaultCalibrationValues() {
		int value;
		for (int i = 0; i < calibrationValues.size(); i++) {
			value = Integer.parseInt(defaultCalibrationValues[i]);
			calibrationValues.set(i, value);
			savePreferenceValue(substanceIDs[i], value);
		}
		
	}
	
	protected void saveStatusPreferenceValue(String key, String value) {
		SharedPreferences.Editor editor = calibration_status_settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Static, so it depends on an earlier constructor having set calibration_status_settings; an
	 * unset key reads as an empty string.
	 */
	protected static String getStatusPreferenceValue(String key){
		return calibration_status_settings.getString(key, ""); 
	}
	
	protected void savePreferenceValue(String key, int value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * When the stored minimum is all digits and above zero, returns the gold24k default minus that
	 * minimum: a default of 500 and a minimum of 420 give 80. Any other stored text, including the
	 * "N/A" fallback, gives -100.
	 */
	private int getMaxCalibrationOffset() {
		String minVal24k = calibration_status_settings.getString("min24kCalibrationValue", "N/A");
		int defaultVal24k = Integer.valueOf(default_calibration_values_map.get("gold24k"));

		if (minVal24k.matches("\\d+") && Integer.valueOf(minVal24k) > 0) {
			return defaultVal24k - Integer.valueOf(minVal24k);
		} else {
			return -100;
		}

	}
	
	/**
	 * Copies the minimum from the string resources into the status file on every construction,
	 * replacing any stored value.
	 */
	private void setMin24kCalibrationValue() {
		String value = mContext.getResources().getString(
				R.string.min24kCalibrationValue);
		saveStatusPreferenceValue("min24kCalibrationValue", value);
	}
	
	/**
	 * True only when the stored text is exactly "true"; an instance must have been built first so
	 * the status preferences are set.
	 */
	public static boolean replaceProbe(){
		return "true".equals(getStatusPreferenceValue("replaceProbe"));
	}
	
	/**
	 * Does nothing unless maxCalibrationOffset is positive. The flag becomes "true" when the
	 * reading has fallen at least that far below the substance's default: with a default of 500,
	 * an offset of 80 and a reading of 415, the drop is 85, so the flag is set, while a reading of
	 * 430 clears it.
	 */
	private void testProbe(String substanceID, int currentlyCalibratingValue) {
		int defaultVal = getDefaultCalibrationValue(substanceID);
		
		if (maxCalibrationOffset > 0) {
			if (defaultVal - currentlyCalibratingValue >= maxCalibrationOffset) {
				saveStatusPreferenceValue("replaceProbe", "true");  					
			} else {
				saveStatusPreferenceValue("replaceProbe", "false");
			}
		}
		
	}
	
	private int getDefaultCalibrationValue(String substanceID) {
		return Integer.valueOf(default_calibration_values_map.get(substanceID));
	}
	
	public void saveCalibrationStatus(String substanceID, String value){
		// Reassigns the shared static handle before writing, so the static readers work after this
		// call.
		calibration_status_settings = mContext.getSharedPreferences(CALIB_STATUS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = calibration_status_settings.edit();
		editor.putString(substanceID, value);
		editor.commit();
	}

	/**
	 * Maps the reading linearly from the substance's band onto its start and end angles, then
	 * clamps the result to the overall meter limits. With a band of 150-250 and angles of 30-60
	 * the slope is 0.3, so a reading of 200 turns to (200 - 150) * 0.3 + 30 = 45 degrees. A
	 * reading outside the band can go past the substance's own angles and is stopped only by the
	 * overall limits.
	 */
	public float convertTestValueToRangeValue(int testResult, String substanceID){
		int substanceIndex = getSubstanceIndex(substanceID);
		double calibrationMin = getRangeStart(substanceIndex);
		double calibrationMax = getRangeEnd(substanceIndex);
		double degreesMin = getSubstanceMinDegrees(substanceID);
		double degreesMax = getSubstanceMaxDegrees(substanceID);
		double slope = (degreesMax - degreesMin) / (calibrationMax - calibrationMin);
		float rotateToDegrees = (float) ((testResult - calibrationMin) * slope + degreesMin); 
		
		if (rotateToDegrees > maxDegrees){
			rotateToDegrees = maxDegrees;
		} else if (rotateToDegrees < minDegrees) {
			rotateToDegrees = minDegrees;
		} 
		
		return rotateToDegrees;
	}
	

}
