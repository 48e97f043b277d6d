package com.cyvotro.android.goldtester;

import android.os.Bundle;

/**
 * Shows the about layout, with no behaviour beyond BaseActivity's.
 */
public class AboutActivity extends BaseActivity {
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
