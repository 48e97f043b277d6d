package com.cyvotro.android.goldtester;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateUtilitiesTest {

	/** The given time of day, days (a negative count) from today. */
	private static Date day(int days, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, days);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		return calendar.getTime();
	}

	@Test
	public void sameDayIgnoresTheTimeButNotMidnight() {
		assertTrue(DateUtilities.isSameDay(day(0, 0, 0), day(0, 23, 59)));
		assertFalse(DateUtilities.isSameDay(day(-1, 23, 59), day(0, 0, 0)));
	}

	@Test
	public void withinDaysPastReachesBackToTheStartOfThatDay() {
		// -2 takes in yesterday, for "Yesterday"; -8 the last seven days, for the weekday.
		assertTrue(DateUtilities.isWithinDaysPast(day(-1, 0, 0), -2));
		assertFalse(DateUtilities.isWithinDaysPast(day(-2, 23, 59), -2));
		assertTrue(DateUtilities.isWithinDaysPast(day(-7, 0, 0), -8));
		assertFalse(DateUtilities.isWithinDaysPast(day(-8, 23, 59), -8));
	}
}
