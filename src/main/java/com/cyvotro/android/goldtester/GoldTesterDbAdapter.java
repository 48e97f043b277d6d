package com.cyvotro.android.goldtester;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Database representation of test results table.
 *
 */
public class GoldTesterDbAdapter {
	private static final String TAG = "NotesDbAdapter";
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static final String DATABASE_NAME = "data";
	private static final String DATABASE_TABLE = "test_results";
	/**
	 * Raising this number runs onUpgrade on existing databases. Version 3 is the step that adds
	 * the note column.
	 */
	private static final int DATABASE_VERSION = 3;

	public static final String KEY_ROWID = "_id";
	public static final String KEY_METAL = "metal";
	public static final String KEY_UNITS = "units";
	public static final String KEY_PURITY = "purity";
	public static final String KEY_TEST_RESULT = "test_result_value";
	public static final String KEY_NOTE = "note";
	public static final String KEY_DATE = "test_date";

	/**
	 * Database creation sql statement
	 */
	private static final String DATABASE_CREATE =
			"create table test_results (_id integer primary key autoincrement, "
					+ "metal text not null, purity text not null, units text not null, "
					+ "test_result_value text not null, note text, test_date text not null);";


	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Fresh installs get the full current schema, note included, and never pass through
			// onUpgrade.
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion);
			// The upgrade is all-or-nothing. endTransaction in the finally block rolls back unless
			// setTransactionSuccessful was reached.
			db.beginTransaction();
			try {
				int version = oldVersion;
				// Starts at the step to oldVersion + 1 and falls through the later ones; for
				// example, going from 1 or from 2 to 3 adds note.
				switch(++version) {
				case 2:
				case 3:
					db.execSQL("ALTER TABLE test_results ADD COLUMN note text;");
					break;
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

		}
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx the Context within which to work
	 */
	public GoldTesterDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Open the test results database. If it cannot be opened, try to create a
	 * new instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException if the database could be neither opened or created
	 */
	public GoldTesterDbAdapter open() throws SQLException {
		// open must be called before any other method. getWritableDatabase creates or upgrades the
		// file as needed.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// mDb must not be used after this until open is called again.
		mDbHelper.close();
	}

	/**
	 * Create a test result record using the details provided. If the record is
	 * successfully created return the new rowId for that record, otherwise return
	 * a -1 to indicate failure.
	 * 
	 * @return rowId or -1 if failed 
	 */
	public long saveTestResult(String metal, String purity, String units, String test_result, String test_date) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_METAL, metal);
		initialValues.put(KEY_PURITY, purity);
		initialValues.put(KEY_UNITS, units);
		initialValues.put(KEY_TEST_RESULT, test_result);
		initialValues.put(KEY_DATE, test_date);

		// note is not set, so new rows start with a null note. insert returns -1 on failure
		// instead of throwing.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Delete the test result with the given rowId
	 * 
	 * @param rowId id of record to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteNote(long rowId) {

		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Delete all of the test result records
	 * 
	 * @return true if anything was deleted, false otherwise
	 */
	public boolean deleteAllEntries() {

		// A where clause of "1" matches every row and makes delete return the number of rows
		// removed.
		return mDb.delete(DATABASE_TABLE, "1", null) > 0;
	}

	/**
	 * Return a Cursor over the list of all test results in the database
	 * 
	 * @return Cursor over all results
	 */
	public Cursor fetchAllTestResults() {

		// Newest first. test_date is text, so rows sort by string comparison and follow time order
		// only if dates are stored in a sortable form.
		return mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_METAL, KEY_PURITY,
				KEY_UNITS, KEY_TEST_RESULT, KEY_NOTE, KEY_DATE}, null, null, null, null, "test_date desc");
	}

	/**
	 * Return a Cursor positioned at the note that matches the given rowId
	 * 
	 * @param rowId id of note to retrieve
	 * @return Cursor positioned to matching note, if found
	 * @throws SQLException if note could not be found/retrieved
	 */
	public Cursor fetchNote(long rowId) throws SQLException {

		// The cursor returns positioned on the matching row. When no row matches, it is left empty
		// and past the end.
		Cursor mCursor =

				mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_NOTE},
						KEY_ROWID + "=" + rowId, null,
						null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Update the note of the test result with the given rowId.
	 * 
	 * @param rowId id of test result to update
	 * @param note value to set the note to
	 * @return true if the note was successfully updated, false otherwise
	 */
	public boolean updateTestHistoryItem(long rowId, String note) {
		ContentValues args = new ContentValues();
		args.put(KEY_NOTE, note);

		// Only the note column changes. Returns false when no row has this id.
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}   
}
