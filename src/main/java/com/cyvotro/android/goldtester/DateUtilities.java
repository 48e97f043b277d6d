package com.cyvotro.android.goldtester;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar-day comparisons in the device's time zone, used for the history date labels.
 */
public class DateUtilities {

	/**
	 * True when both dates fall on the same calendar day, whatever their times.
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * True when the date falls after the day that lies days (a negative count) before today: -2
	 * takes in yesterday, -8 the last seven days. Later dates, today's included, count too.
	 */
	public static boolean isWithinDaysPast(Date date, int days) {
		Calendar limit = Calendar.getInstance();
		limit.set(Calendar.HOUR_OF_DAY, 0);
		limit.set(Calendar.MINUTE, 0);
		limit.set(Calendar.SECOND, 0);
		limit.set(Calendar.MILLISECOND, 0);
		limit.add(Calendar.DAY_OF_MONTH, days + 1);
		return !date.before(limit.getTime());
	}
}
