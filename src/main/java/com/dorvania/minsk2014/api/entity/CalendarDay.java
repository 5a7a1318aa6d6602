/*
 * Wraps a day number so it can be compared with others and turned back into a `Date`.
 */
package com.dorvania.minsk2014.api.entity;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarDay {
	public final int dayInTheYear;

	public CalendarDay(int dayInTheYear) {
		this.dayInTheYear = dayInTheYear;
	}

	public Date getDate() {
		// Only `YEAR` and `DAY_OF_YEAR` are set, so the hour and minute come from the current time
		// in UTC. The year is fixed by the code.
		final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.set(Calendar.YEAR, 2014);
		calendar.set(Calendar.DAY_OF_YEAR, dayInTheYear);
		return calendar.getTime();
	}

	@Override
	public boolean equals(Object o) {
		// Equality uses only the day number, so `new CalendarDay(5)` equals any other
		// `CalendarDay(5)`.
		return o instanceof CalendarDay ? ((CalendarDay) o).dayInTheYear == dayInTheYear : false;
	}
}
