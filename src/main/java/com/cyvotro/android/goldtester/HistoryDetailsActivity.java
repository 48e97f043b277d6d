package com.cyvotro.android.goldtester;

import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Shows one test result's note on a screen of its own, for when the history layout has no details
 * frame beside the list. It is a HistoryActivity because HistoryDetailsFragment reads and saves the
 * note through one.
 */
public class HistoryDetailsActivity extends HistoryActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored activity gets its fragment back from the framework.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			HistoryDetailsFragment details = HistoryDetailsFragment.newInstance(
					extras.getInt("index", -1), extras.getLong("dbRowId", -1));
			getFragmentManager().beginTransaction().add(R.id.details, details).commit();
		}
	}

	/**
	 * Takes the place of the history layout, which HistoryActivity sets, with only the details
	 * frame, so the list is not shown twice.
	 */
	@Override
	public void setContentView(int layoutResID) {
		FrameLayout detailsFrame = new FrameLayout(this);
		detailsFrame.setId(R.id.details);
		super.setContentView(detailsFrame);
	}
}
