/*
 * Shows saved test results and lets a note on each result be read and saved through a
 * GoldTesterDbAdapter. The adapter is opened in onCreate and closed in onDestroy. getAllEntries
 * turns each row from fetchAllTestResults, newest date first, into a HistoryListRowItem. Each item
 * holds a key built from metal, purity and units, plus the date, the result and the row id.
 * getHistoryNote and saveNote are public so that HistoryDetailsFragment can load a note when its
 * view is created and write it back when it pauses.
 */
package com.cyvotro.android.goldtester;

import android.app.FragmentManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for the users test history.
 *
 */
public class HistoryActivity extends BaseActivity {

	private static final int TEST_EDIT = 0;

	private ListView historyList;
	private TextView mRowIdText;
	private GoldTesterDbAdapter mDbHelper;
	private Long mRowId;

	/**
	 * Static, so getNoteTextWidth can read it without an instance.
	 */
	private static int noteTextViewWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDbHelper = new GoldTesterDbAdapter(this);
		// The database is opened before any query here; onDestroy closes it again.
		mDbHelper.open();

		setContentView(R.layout.history);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDbHelper.close();
	}
	
	public static int getNoteTextWidth() {
		return noteTextViewWidth;
	}
	
	private void showEditDialog() {
	    FragmentManager fm = getFragmentManager();
	    HistoryEditDialog editDialog = new HistoryEditDialog();
	    editDialog.show(fm, "history_edit");
	  }

	private void getAllEntries() {
		Cursor historyCursor = mDbHelper.fetchAllTestResults();
		// The activity takes over the cursor and handles it along with its own lifecycle.
		startManagingCursor(historyCursor);
		// Column indexes are looked up once, before the loop, and then reused for every row.
		int metalCol = historyCursor.getColumnIndex(GoldTesterDbAdapter.KEY_METAL);
		int purityCol = historyCursor.getColumnIndex(GoldTesterDbAdapter.KEY_PURITY);
		int unitsCol = historyCursor.getColumnIndex(GoldTesterDbAdapter.KEY_UNITS);
		int resultCol = historyCursor.getColumnIndex(GoldTesterDbAdapter.KEY_TEST_RESULT);
		int resultDateCol = historyCursor.getColumnIndex(GoldTesterDbAdapter.KEY_DATE);
		int rowIDCol = historyCursor.getColumnIndex(GoldTesterDbAdapter.KEY_ROWID);
		String substanceId;
		
		List<HistoryListRowItem> history_row_data = new ArrayList<HistoryListRowItem>();
		
		if (historyCursor != null && historyCursor.moveToFirst()) {
			do {
				// The key joins the three columns with no separator; for example, metal "gold",
				// purity "14" and units "k" give "gold14k".
				substanceId = historyCursor.getString(metalCol) + historyCursor.getString(purityCol) + historyCursor.getString(unitsCol);
				history_row_data.add(new HistoryListRowItem(substanceId, historyCursor.getString(resultDateCol), historyCursor.getString(resultCol), historyCursor.getLong(rowIDCol)));
			} while (historyCursor.moveToNext());
		}

		HistoryListArrayAdapter history_list_adapter = new HistoryListArrayAdapter(this, R.layout.history_row, history_row_data);
		historyList.setAdapter(history_list_adapter);
	}

	protected void deleteAllEntries()
	{
		mDbHelper.deleteAllEntries();
	}

	public String getHistoryNote(Long dbRowId) {
		Cursor historyNoteCursor = mDbHelper.fetchNote(dbRowId);
		startManagingCursor(historyNoteCursor);
		int noteCol = historyNoteCursor.getColumnIndex(GoldTesterDbAdapter.KEY_NOTE);
		String note = "";
		
		if (historyNoteCursor != null) {
			// The loop breaks after its first pass, so it acts as an if: with no matching row the
			// note stays "", and a row with no note gives null.
			while(historyNoteCursor.moveToFirst()) {
				note = historyNoteCursor.getString(noteCol);
				break;
			}
		}
		
		return note;
	}

	public void saveNote(Long rowId) {
		// -1 is the fallback HistoryDetailsFragment.getDbRowId returns when no id argument was
		// set. The EditText is looked up in the activity's views, and the save is skipped when it
		// is not attached.
		if (rowId > -1) {
			EditText note = (EditText) findViewById(R.id.textHistoryNote);
			if (note!=null) {
				saveHistoryEdit(note.getText().toString(), rowId);
			}
		}
	}

	private void saveHistoryEdit(String noteText, Long dbRowId) {
		// The update's result is ignored, so a row id that matches nothing fails quietly.
		mDbHelper.updateTestHistoryItem(dbRowId, noteText);
	}
	
	/**
	 * Inflates a custom toast layout with the launcher icon and shows it centred vertically for
	 * the short duration.
	 */
	private void displayNotification(String message) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));

		ImageView image = (ImageView) layout.findViewById(R.id.toast_image);
		image.setImageResource(R.drawable.ic_launch_icon);
		
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(message);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
}
