package com.obbedor.app.core.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The service-end check of the About screen: days since a date, and the date text it reads.
 */
public class DateUtilTest {

	@Test
	public void daysSinceServiceEnd() {
		Date end = DateUtil.parseDateStrToDate("2024-03-01T00:00:00");
		assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 1).getTime(), end);
		Date now = new GregorianCalendar(2024, Calendar.MARCH, 8, 23, 59).getTime();
		// A part day is dropped: seven days less one minute counts as 7, and the sign follows the
		// order of the arguments.
		assertEquals(7, DateUtil.getIntervalDays(now, end));
		assertEquals(-7, DateUtil.getIntervalDays(end, now));
		assertEquals("2024-03-09", DateUtil.format(DateUtil.addDay(now, 1)));
		// Text that cannot be read gives null, not an exception.
		assertNull(DateUtil.parseDateStrToDate("not a date"));
	}
}
