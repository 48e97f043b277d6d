package com.cyvotro.android.goldtester;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * A dialog for editing a test history note. It uses the same history_edit layout as
 * HistoryDetailsFragment.
 */
public class HistoryEditDialog extends DialogFragment {

	private EditText mHistoryNote;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.history_edit, container);
		mHistoryNote = (EditText) view.findViewById(R.id.textHistoryNote);

		// Set the dialog title
		getDialog().setTitle("Update Test History");

		// Show soft keyboard automatically
		mHistoryNote.requestFocus();
		// getDialog() is only non-null when the fragment is shown as a dialog. Embedded as a plain
		// fragment, this line would throw.
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		return view;
	}

	private void onSaveClicked() {
		// Close the dialog and return back to the parent activity
		dismiss();
	}
}
