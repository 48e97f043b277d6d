package com.cyvotro.android.goldtester;

/** This class is the object that is inserted into the ListView of the calibration select screen.
 * It contains the substance name, short name, calibration status and calibration type.
 */
public class CalibrateSelectRowItem {
	public String substance;
	public String calibration_status;
	public String substanceShortName;
	public String calibration_type;
	
	public CalibrateSelectRowItem() {}

	/**
	 * With calib_type "basic", CalibrateSelectArrayAdapter hides the status. A status of "ready"
	 * in any case is shown green.
	 */
	public CalibrateSelectRowItem(int icon, String substance, String calib_status, String calib_type, String substanceShortName) {
		this.substance = substance;
		this.calibration_status = calib_status;
		this.calibration_type = calib_type;
		this.substanceShortName = substanceShortName;
	}
}
