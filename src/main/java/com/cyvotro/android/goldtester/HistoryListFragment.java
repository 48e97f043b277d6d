package com.cyvotro.android.goldtester;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HistoryListFragment extends ListFragment { //fragment intended to contain a list of history items
	boolean mDualPane; //flag to tell if we are in dual-pane mode or not
	/**
	 * -1 until a row is selected; a restored state with no saved choice gives 0 instead.
	 */
	int mCurCheckPosition = -1; //curently selected item
	private TextView mRowIdText; //text view which represents the row id in the db of the history item selected
	private Long mRowId = (long) -1; //long value which represents the row id in the db of the history item selected
	private ListView historyList;
	private GoldTesterDbAdapter mDbHelper;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//get pointer to the database
		mDbHelper = new GoldTesterDbAdapter(this.getActivity());
    	// The database must be open before getAllEntriesArrayAdapter queries it.
    	mDbHelper.open();

    	//populate listview with contents of the history table in the db
		setListAdapter(getAllEntriesArrayAdapter());

		// Final so the clear button listener below can show it; the Yes handler builds a fresh
		// adapter so the list shows the emptied table.
		final AlertDialog.Builder alertConfirmDelete = new AlertDialog.Builder(getActivity());
		alertConfirmDelete.setMessage("Delete all test results?");
		alertConfirmDelete.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((HistoryActivity) HistoryListFragment.this.getActivity()).deleteAllEntries();
				//repopulate listview with contents of the history table in the db
				setListAdapter(getAllEntriesArrayAdapter());
			}
		});

		alertConfirmDelete.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Looked up in the activity's layout, not the fragment's view, so the hosting layout must
		// contain this button.
		Button deleteAllEntries = (Button)getActivity().findViewById(R.id.buttonClearHistory);
		deleteAllEntries.setOnClickListener(
				new Button.OnClickListener (){
					@Override
					public void onClick(View v){
						alertConfirmDelete.show();
					}
				}
				);

		// Check to see if we have a frame in which to embed the details
		// fragment directly in the containing UI.
		View detailsFrame = getActivity().findViewById(R.id.details);
		// Dual pane only when the details frame exists and is visible.
		mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;

		//check to see if this is a restored activity with a persisted state
		if (savedInstanceState != null) {
			// Restore last state for checked position.
			mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
			mRowId = savedInstanceState.getLong("curDbRowId", 0);
		}

		// Showing the details at once keeps both panes in step after a restore.
		if (mDualPane) {
			// In dual-pane mode, the list view highlights the selected item.
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// Make sure our UI is in the correct state.
			showDetails(mCurCheckPosition,mRowId);
		}
	}
	
	/**
	 * Each call queries every test result and builds a new adapter with the rows in cursor order.
	 */
	private HistoryListArrayAdapter getAllEntriesArrayAdapter(){
		Cursor historyCursor = mDbHelper.fetchAllTestResults();
    	// Ties the cursor's lifecycle to the hosting activity.
    	getActivity().startManagingCursor(historyCursor);

    	int metalCol = historyCursor.getColumnIndex(GoldTesterDbAdapter.KEY_METAL);
    	int purityCol = historyCursor.getColumnIndex(GoldTesterDbAdapter.KEY_PURITY);
    	int unitsCol = historyCursor.getColumnIndex(GoldTesterDbAdapter.KEY_UNITS);
    	int resultCol = historyCursor.getColumnIndex(GoldTesterDbAdapter.KEY_TEST_RESULT);
    	int resultDateCol = historyCursor.getColumnIndex(GoldTesterDbAdapter.KEY_DATE);
    	int rowIDCol = historyCursor.getColumnIndex(GoldTesterDbAdapter.KEY_ROWID);
    	List<HistoryListRowItem> history_row_data = new ArrayList<HistoryListRowItem>();
    	// An empty result makes moveToFirst return false, leaving an empty list and an empty
    	// history view.
    	if (historyCursor != null)
    	{
    		if(historyCursor.moveToFirst())
    		{
    			do{
    				// This joined string is the key the adapter passes to SubstanceSettings for
    				// the name and metal.
    				String substanceId = historyCursor.getString(metalCol) + historyCursor.getString(purityCol) + historyCursor.getString(unitsCol);
    				history_row_data.add(new HistoryListRowItem(substanceId, historyCursor.getString(resultDateCol), historyCursor.getString(resultCol), historyCursor.getLong(rowIDCol)));
    			}while(historyCursor.moveToNext());
    		}
    	}

    	HistoryListArrayAdapter history_list_adapter = new HistoryListArrayAdapter(getActivity(), R.layout.history_row, history_row_data);
    	return history_list_adapter;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys must match those read back in onActivityCreated.
		outState.putInt("curChoice", mCurCheckPosition);
		outState.putLong("curDbRowId", mRowId);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mDbHelper.close();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		((HistoryActivity)getActivity()).saveNote(this.mRowId);
	}

	/**
	 * Order matters: the note is saved under the previous row id before the list is rebuilt and
	 * mRowId changes to the clicked row.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int pos, long id) {
        //we need to save the changes to notes any time the user does anything with the list that causes it to change
		((HistoryActivity)getActivity()).saveNote(this.mRowId);

		//repopulate listview with contents of the history table in the db
		setListAdapter(getAllEntriesArrayAdapter());
		//lookup the selected row id from the element in the listview
		mRowIdText = (TextView)v.findViewById(R.id.tvDbRowId);
		// Parses the text the adapter wrote; if it is not a number, such as "null", this throws
		// NumberFormatException.
		mRowId = Long.valueOf(mRowIdText.getText().toString());

		//show the details using the selected row id
		showDetails(pos,mRowId);
	}

	/**
     * Helper function to show the details of a selected item, either by
     * displaying a fragment in-place in the current UI, or starting a
     * whole new activity in which it is displayed.
     */
    void showDetails(int index, Long dbRowId) {
        // Stored before branching so onSaveInstanceState persists the position in both modes.
        mCurCheckPosition = index;

        if (mDualPane) {
            // We can display everything in-place with fragments, so update the list to highlight the selected item...
            getListView().setItemChecked(index, true);

            //...and check the fragment instance in the container
            HistoryDetailsFragment details = (HistoryDetailsFragment)
                    getFragmentManager().findFragmentById(R.id.details);
            
            //see if the current fragment value is the same as what is currently selected
            if (details == null || details.getShownIndex() != index) {
                // make a new fragment to show this selection.
                details = HistoryDetailsFragment.newInstance(index, dbRowId);

                // Execute a transaction, replacing any existing fragment with this one inside the frame.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // A new fragment replaces the old one only when the shown index differs, so
                // selecting the same row again does not rebuild it.
                ft.replace(R.id.details, details);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
            }

        } else {
            // Otherwise we need to launch a new activity to display the selected item's details.
            Intent intent = new Intent();
            intent.setClass(getActivity(), HistoryDetailsActivity.class);
            // The details activity must read these same extra keys.
            intent.putExtra("index", index);
            intent.putExtra("dbRowId", dbRowId);
            startActivity(intent);
        }
    }
}
