/*
 * Shows an editable note for one test result, picked out by a list index and a database row id
 * that newInstance stores in the fragment's arguments. onCreateView loads the note through
 * HistoryActivity.getHistoryNote, and onPause writes it back through saveNote. Both calls cast the
 * host, so the fragment must live inside HistoryActivity.
 */
package com.cyvotro.android.goldtester;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Fragment for displaying and updating a test history note.
 *
 */
public class HistoryDetailsFragment extends Fragment {

	private EditText mHistoryNote;

	public static HistoryDetailsFragment newInstance(int index, Long dbRowId) {

			// Create a new instance of this fragment, then add necessary information.
			HistoryDetailsFragment f = new HistoryDetailsFragment();

			Bundle args = new Bundle();
			args.putInt("index", index);
			// Arguments are kept when the fragment is recreated, so the row id survives.
			args.putLong("dbRowId", dbRowId);
			f.setArguments(args);

			return f;
	}

	public int getShownIndex() {
		return getArguments().getInt("index", -1);
	}

	public Long getDbRowId() {
		return getArguments().getLong("dbRowId", -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container there is nowhere to show a view, so none is built.
		if (container == null) {
			return null;
		}

		View v = null;
		Long dbRowId = getDbRowId();
		
		// A missing row id reads as -1 and gives no view at all.
		if (dbRowId > -1) {
			// Inflate the layout defined in history_edit.xml.
			v = inflater.inflate(R.layout.history_edit, container, false);
			mHistoryNote = (EditText) v.findViewById(R.id.textHistoryNote);
			mHistoryNote.setText(((HistoryActivity) getActivity()).getHistoryNote(getDbRowId()));
		}
		return v;
	}
	
	private void onSaveClicked() {
		
	}

	@Override
	public void onPause() {
		// The note is saved on every pause; saveNote reads the text from the activity's views
		// rather than from mHistoryNote.
		super.onPause();
		((HistoryActivity) getActivity()).saveNote(getDbRowId());
	}
}
