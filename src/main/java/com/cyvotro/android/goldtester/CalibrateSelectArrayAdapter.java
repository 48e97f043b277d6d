/*
 * Renders each CalibrateSelectRowItem as a row with the substance name and the calibration status.
 * It reuses recycled row views through a holder kept in the view tag. The status is green when it
 * reads "ready" in any case, red otherwise, and hidden when the row's type is "basic".
 */
package com.cyvotro.android.goldtester;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** This class is an ArrayAdapter for the calibration select ListViews
 */
public class CalibrateSelectArrayAdapter extends ArrayAdapter<CalibrateSelectRowItem>{
	Context context;
	int layoutResourceId;
	List<CalibrateSelectRowItem> data = null;
	
	public CalibrateSelectArrayAdapter(Context context, int layoutResourceId, List<CalibrateSelectRowItem> calibrate_row_data) {
		super(context, layoutResourceId, calibrate_row_data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		// The same list is given to the superclass; getView reads it by position.
		this.data = calibrate_row_data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		CalibrateHolder holder = null;
		
		if(row == null) {
			// The cast requires an Activity context; CalibrateBasicSelectActivity passes itself.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			
			holder = new CalibrateHolder();
			holder.tvSubstance = (TextView)row.findViewById(R.id.tvSubstance);
			holder.tvStatus = (TextView)row.findViewById(R.id.tvStatus);
			row.setTag(holder);
		}
		else {
			// A recycled row already carries the holder set when it was first inflated, so no
			// findViewById lookups are repeated.
			holder = (CalibrateHolder)row.getTag();
		}
		
		CalibrateSelectRowItem calibrateSelect = data.get(position);
		holder.tvSubstance.setText(calibrateSelect.substance);
		holder.tvStatus.setText(calibrateSelect.calibration_status);
		
		if (calibrateSelect.calibration_status.toLowerCase().equals("ready")) { holder.tvStatus.setTextColor(Color.GREEN); }
		else { holder.tvStatus.setTextColor(Color.RED); }
		// Text and colour are still set on "basic" rows; only the visibility hides them.
		if (calibrateSelect.calibration_type.equals("basic")) { holder.tvStatus.setVisibility(View.INVISIBLE); }
		return row;	
	}
		
	private static class CalibrateHolder {
		TextView tvSubstance;
		TextView tvStatus;
	}
}
