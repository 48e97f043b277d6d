/*
 * Checks the history screens over the test-results database. Results are saved directly through
 * GoldTesterDbAdapter and must list newest first, each with a day label and an orb picture for its
 * metal. A row's note must survive leaving and reopening History, and Clear must ask before
 * emptying the table. A version-1 database must gain the note column, and the standalone details
 * screen must edit a single note.
 */
package com.cyvotro.android.goldtester;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HistoryTest extends HostedTest {

	/**
	 * Long arithmetic matters: 30 days is 2,592,000,000 ms, more than an int holds.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * Opens a new adapter on the application context each call.
	 */
	private GoldTesterDbAdapter db() {
		return new GoldTesterDbAdapter(RuntimeEnvironment.getApplication()).open();
	}

	/**
	 * Every result gets the value 800 and a date in yyyy/MM/dd HH:mm:ss form, the form
	 * TestingScreensTest checks the app itself writes.
	 */
	private void save(String metal, String purity, String units, Date date) {
		GoldTesterDbAdapter db = db();
		db.saveTestResult(metal, purity, units, "800", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date));
		db.close();
	}

	private String note() {
		return ((EditText) host.current().findViewById(R.id.textHistoryNote)).getText().toString();
	}

	/**
	 * Describes each laid-out row as substance, date label and orb drawable entry name, each row
	 * ending in "; ". The drawable is named by its resource entry, not its id. A list with no rows
	 * gives the empty string.
	 */
	private String rows() {
		ListView list = (ListView) host.current().findViewById(android.R.id.list);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			int orb = shadowOf(((ImageView) row.findViewById(R.id.ivSubstanceImage)).getDrawable())
					.getCreatedFromResId();
			rows.append(((TextView) row.findViewById(R.id.tvSubstance)).getText()).append(", ")
					.append(((TextView) row.findViewById(R.id.tvTestDate)).getText()).append(", ")
					.append(host.current().getResources().getResourceEntryName(orb)).append("; ");
		}
		return rows.toString();
	}

	@Test
	public void historyListsResultsNewestFirstAndKeepsEachNote() {
		Date now = new Date();
		Date threeDaysAgo = new Date(now.getTime() - 3 * DAY);
		Date monthAgo = new Date(now.getTime() - 30 * DAY);
		// Saved out of date order: ordered by row id the list would read now, yesterday, month
		// ago, three days ago, so the expected order can only come from sorting by date.
		save("platinum", "", "", threeDaysAgo);
		save("gold", "18", "k", monthAgo);
		save("gold", "22", "k", new Date(now.getTime() - DAY));
		save("N/A", "0", "", now);
		open(NeedleTestingActivity.class);
		host.menu("History");
		// Today and yesterday get words, a date within the last week its weekday name, and older
		// ones MM-dd-yyyy. Platinum's empty purity shows as the metal alone, and N/A takes the red
		// orb.
		assertEquals("N/A, Today, ic_red_orb; 22K Gold, Yesterday, ic_gold_orb; Platinum, "
				+ new SimpleDateFormat("EEEE").format(threeDaysAgo) + ", ic_platinum_orb; 18K Gold, "
				+ new SimpleDateFormat("MM-dd-yyyy").format(monthAgo) + ", ic_gold_orb; ", rows());

		host.tap("22K Gold");
		host.type("scratched clasp");
		// Switching rows must show an empty note for Platinum, so the note typed for 22K Gold did
		// not carry over.
		host.tap("Platinum");
		assertEquals("", note());
		host.type("stamped 950");
		// Leaving History and coming back keeps both notes.
		host.menu("Test");
		host.back();
		host.tap("22K Gold");
		assertEquals("scratched clasp", note());
		host.tap("Platinum");
		assertEquals("stamped 950", note());

		// No must leave all four rows; Yes deletes every row and the list is left with none.
		host.tap("Clear");
		host.tap("No");
		assertEquals(4, db().fetchAllTestResults().getCount());
		host.tap("Clear");
		host.tap("Yes");
		assertEquals(0, db().fetchAllTestResults().getCount());
		assertEquals("", rows());
	}

	@Test
	public void aVersionOneDatabaseGainsTheNoteColumn() {
		// Builds the table as it stood at version 1, with no note column, under the name the
		// adapter must open for this test to pass.
		SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("data", 0, null);
		old.execSQL("create table test_results (_id integer primary key autoincrement, metal text not null, "
				+ "purity text not null, units text not null, test_result_value text not null, "
				+ "test_date text not null);");
		old.execSQL("insert into test_results (metal, purity, units, test_result_value, test_date) "
				+ "values (?, ?, ?, ?, ?)", new Object[] { "gold", "14", "k", "600", "2020/01/02 10:00:00" });
		// Version 1 makes the adapter run its upgrade when History first opens it.
		old.setVersion(1);
		old.close();
		open(HistoryActivity.class);
		host.tap("14K Gold");
		host.type("old ring");
		// Leaving History must have saved the typed note into row 1, the only row inserted.
		host.back();
		Cursor saved = db().fetchNote(1);
		assertEquals("old ring", saved.getString(saved.getColumnIndex(GoldTesterDbAdapter.KEY_NOTE)));
	}

	@Test
	public void detailsScreenEditsOneNoteWhereNoFrameIsBesideTheList() {
		save("gold", "14", "k", new Date());
		GoldTesterDbAdapter db = db();
		db.updateTestHistoryItem(1, "ring");
		// Launched with list index 0 and database row id 1, as the list would on a layout with no
		// details frame.
		host.launch(new Intent(RuntimeEnvironment.getApplication(), HistoryDetailsActivity.class)
				.putExtra("index", 0).putExtra("dbRowId", 1L));
		// The note set beforehand must appear, so the screen loads it from the database.
		assertEquals("ring", note());
		host.type("ring, worn");
		// Leaving the screen saves the edited note, read back through the same adapter.
		host.back();
		Cursor saved = db.fetchNote(1);
		assertEquals("ring, worn", saved.getString(saved.getColumnIndex(GoldTesterDbAdapter.KEY_NOTE)));
		db.close();
	}
}
