package com.obbedor.app.core.common;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.time.DateUtils;

/**
 * 日期工具类
 */
public class DateUtil {

	/** Tried in order; each must consume the whole (normalised) text. */
	private static final String[] PARSE_FORMATS = {
		"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	public static Date addDay(Date date, int days) {
		return DateUtils.addDays(date, days);
	}

	/** "yyyy-MM-dd". */
	public static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	/**
	 * Reads a date or date-time as the server writes it: "-" or "/" between the date parts, a
	 * space or "T" before the time, optional seconds and fractions of a second.
	 * Returns null for empty text or text that is no date.
	 */
	public static Date parseDateStrToDate(String str) {
		if (StringUtil.isStringEmpty(str))
			return null;
		// '/' becomes '-' and 'T' becomes a space, so one set of patterns covers both forms.
		String text = str.trim().replace('/', '-').replace('T', ' ');
		int fraction = text.indexOf('.');
		// Only a dot after the start is cut. Seconds' fractions are dropped, not rounded.
		if (fraction > 0)
			text = text.substring(0, fraction);
		for (String pattern : PARSE_FORMATS) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
			// With leniency off, month 13 or day 32 is rejected instead of rolled over.
			sdf.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = sdf.parse(text, pos);
			// The whole text must be consumed, so trailing text makes the pattern fail.
			if (date != null && pos.getIndex() == text.length())
				return date;
		}
		return null;
	}

	/**
	 * Whole calendar days from "to" until "from" (positive when "from" is later). A missing date
	 * gives Integer.MAX_VALUE, so no "within n days" check passes on it.
	 */
	public static int getIntervalDays(Date from, Date to) {
		if (from == null || to == null)
			return Integer.MAX_VALUE;
		long fromDay = DateUtils.truncate(from, Calendar.DATE).getTime();
		long toDay = DateUtils.truncate(to, Calendar.DATE).getTime();
		// The result is rounded instead of divided exactly, because a day across a daylight saving
		// change lasts 23 or 25 hours.
		return (int) Math.round((fromDay - toDay) / (double) DAY_MILLIS);
	}
}
