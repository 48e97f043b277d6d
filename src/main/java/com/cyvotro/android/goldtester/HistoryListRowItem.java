/*
 * Plain holder for one saved test: substance id, date string, result string and database row id,
 * read directly through public fields.
 */
package com.cyvotro.android.goldtester;

public class HistoryListRowItem {
	
	public String substance;
	public String testDate;
	public String testResult;
	public Long rowID;
	
	public HistoryListRowItem() {
		
	}

	public HistoryListRowItem(String substance, String test_date, String test_result, Long rowID){
		this.substance = substance;
		this.testDate = test_date;
		this.testResult = test_result;
		this.rowID = rowID;
	}

}
