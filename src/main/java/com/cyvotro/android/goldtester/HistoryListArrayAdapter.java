/*
 * Binds history entries to list rows. For each position it reads a HistoryListRowItem and resolves
 * the substance id to a display name and a metal through SubstanceSettings. It then fills a row
 * with that name, a relative date label, the database row id as text and an orb icon chosen by
 * metal. Inflated rows are reused through a HistoryHolder kept in each view's tag, so the
 * findViewById lookups happen once per row view. HistoryListFragment reads the row id text back on
 * a click to learn which record was chosen.
 */
package com.cyvotro.android.goldtester;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoryListArrayAdapter extends ArrayAdapter<HistoryListRowItem> {
	private int mLayoutResourceID;
	private Context mContext;
	List<HistoryListRowItem> data = null;
	private SubstanceSettings calibrationSettings;
	
	public HistoryListArrayAdapter(Context context, int layout, List<HistoryListRowItem> history_row_data ){
		super(context, layout, history_row_data);
		this.mLayoutResourceID = layout;
		this.mContext = context;
		this.data = history_row_data;
		// One SubstanceSettings instance is built here and shared by every getView call for its
		// name and metal lookups.
		this.calibrationSettings = new SubstanceSettings(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View row = convertView;
		HistoryHolder holder = null;
		
		if (row == null){
			// Inflation depends on the context being an Activity; any other Context makes this
			// cast throw.
			LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			// Passing parent with attachToRoot false gives the row its layout params from the list
			// without adding it to the list here.
			row = inflater.inflate(mLayoutResourceID, parent, false);
			holder = new HistoryHolder();
			holder.imgIcon = (ImageView) row.findViewById(R.id.ivSubstanceImage);
			holder.tvSubstance = (TextView)row.findViewById(R.id.tvSubstance);
			holder.tvDate = (TextView)row.findViewById(R.id.tvTestDate);
			holder.tvRowId = (TextView)row.findViewById(R.id.tvDbRowId);
			row.setTag(holder);
		}else{
			// A recycled row already carries its holder, so only the contents set below change.
			holder = (HistoryHolder)row.getTag();
		}
		//populate history row
		HistoryListRowItem historyItem = data.get(position);
		
		String substanceID = historyItem.substance;
		String displayName = calibrationSettings.getSubstanceDisplayName(substanceID);
		String metal = calibrationSettings.getMetal(substanceID);
		Long rowID = historyItem.rowID;
		
		holder.tvSubstance.setText(displayName);
		holder.tvDate.setText(getDateLabel(historyItem.testDate));
		holder.tvRowId.setText(String.valueOf(rowID));

		// Metal names compare case-insensitively, so "Gold" and "GOLD" both get the gold orb; any
		// metal other than gold or platinum falls through to the red orb.
		if(metal.toLowerCase().equals("gold"))
		{
			holder.imgIcon.setImageResource(R.drawable.ic_gold_orb);
		}else if(metal.toLowerCase().equals("platinum"))
		{
			holder.imgIcon.setImageResource(R.drawable.ic_platinum_orb);
		}else
		{
			holder.imgIcon.setImageResource(R.drawable.ic_red_orb);
		}
		
		return row;
	}
	private boolean textFits(TextView textView,String newText) //compares the measured text width against the textview width
	{
	    float textWidth = textView.getPaint().measureText(newText);
	    return (textWidth >= textView.getMeasuredWidth ());
	}
	
	private String truncateText(TextView textView, String newText){//truncates text properly down to a final display width
		final String ellipse = "...";
	    int textWidth = (int)textView.getPaint().measureText(newText);
	    int textViewWidth = HistoryActivity.getNoteTextWidth();
	    String truncatedText = newText;

	    truncatedText = truncatedText.trim();
	    if(textWidth > textViewWidth){
	        while(textWidth > textViewWidth){
	        	truncatedText = truncatedText.substring(0, truncatedText.length()-2);
	        	textWidth = (int)textView.getPaint().measureText(truncatedText + ellipse);
	        }
	        if((truncatedText.indexOf(' ') > 0)){
	        	truncatedText = newText.substring(0,truncatedText.lastIndexOf(' ')) + ellipse;
	        }else{
	        	truncatedText = truncatedText.substring(0,truncatedText.length()-ellipse.length()) + ellipse;
	        }
	    }
	    return truncatedText;
	}
	
	private String getDateLabel(String sDate){//takes a date string in and returns a readable version of it
		Date testResultDate = new Date(Date.parse(sDate));
		Date today = new Date();
		
		SimpleDateFormat sdfDayName = new SimpleDateFormat("EEEE");
		SimpleDateFormat sdfShortDate = new SimpleDateFormat("MM-dd-yyyy");
		Log.i("date", sDate);
		
		// Checks run from the nearest period to the farthest, so a date takes the first label
		// whose test passes; only a date that fails all three is shown in the MM-dd-yyyy pattern.
		if(DateUtilities.isSameDay(testResultDate, today)){
			return "Today";
		}else
			if(DateUtilities.isWithinDaysPast(testResultDate, -2)){
			return "Yesterday";
		}else
			if(DateUtilities.isWithinDaysPast(testResultDate, -8)){
				return sdfDayName.format(testResultDate);
		}else
			return sdfShortDate.format(testResultDate);
	}

	/**
	 * Caches the four child views of one inflated row so recycled rows skip repeated findViewById
	 * calls.
	 */
	static class HistoryHolder
	{
		ImageView imgIcon;
		TextView tvSubstance;
		TextView tvDate;
		TextView tvRowId;
	}
}
