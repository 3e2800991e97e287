/*
 * Pins StringUtil's conversions between numbers, dates and the texts shown on screen, including
 * feeding formatted output back in.
 */
package com.obbedor.app.core.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * Money, count and date text as the report screens format and parse it.
 */
public class StringUtilTest {

	@Test
	public void moneyFormatsAndTheirPlainForm() {
		// Rounds to two decimals, 1234.567 becoming 1234.57. Both null and the text "null" yield
		// 0.00.
		assertEquals("1234.57", StringUtil.parseMoneyEdit("1234.567"));
		assertEquals("0.00", StringUtil.parseMoneyEdit(null));
		assertEquals("0.00", StringUtil.parseMoneyEdit("null"));
		assertEquals("1,234.50", StringUtil.parseMoneySplitEdit("1234.5"));
		assertEquals("￥1234.50", StringUtil.parseMoneyView("1234.5"));
		assertEquals("￥1,234,567.00", StringUtil.parseMoneySplitView("1234567"));
		// For negatives the minus sign comes before the yuan sign.
		assertEquals("-￥3.20", StringUtil.parseMoneyView("-3.2"));
		// formatted text can be formatted again (FormEditText does) and parsed by the charts
		assertEquals("￥1,234.50", StringUtil.parseMoneySplitView(StringUtil.parseMoneyView("1234.5")));
		// Parsing strips the yuan sign and the thousands commas.
		assertEquals(1234.5f, Float.parseFloat(StringUtil.parseMoneyEdit("￥1,234.50")), 0f);
	}

	@Test
	public void countsStayNumericAndStable() {
		// Trailing zeros are dropped, and the empty string becomes "0".
		assertEquals("3", StringUtil.getStockCount("3.000"));
		assertEquals("2.5", StringUtil.getStockCount("2.50"));
		assertEquals("-1.25", StringUtil.getStockCount("-1.2500"));
		assertEquals("0", StringUtil.getStockCount(""));
		// 12345.678 comes back as 12345.68, which strToDouble confirms, and a second pass leaves
		// it unchanged.
		String once = StringUtil.getStockCount("12345.678");
		assertEquals(once, StringUtil.getStockCount(once));
		assertEquals(Double.valueOf(12345.68), StringUtil.strToDouble(once));
		// the same quantity written two ways compares equal after both steps
		assertEquals(StringUtil.strToDouble(StringUtil.getStockCount("5")),
				StringUtil.strToDouble(StringUtil.getStockCount("5.0000")));
		// Truncates rather than rounds: 12.9 gives 12.
		assertEquals(12, StringUtil.StringToInt("12.9"));
		assertEquals("12", StringUtil.doubleStrToIntStr("12.0"));
		// mul(0.125, 100) is 12.5, shown with two decimals.
		assertEquals("12.50", StringUtil.doubleStrToStr(String.valueOf(StringUtil.mul(0.125, 100d))));
		// 1.0E7 is written out in full, with no exponent.
		assertEquals("10000000", StringUtil.objectToDoubleString(Double.valueOf(1.0E7)));
	}

	@Test
	public void datesAsStoredAndShown() throws Exception {
		Date deadline = StringUtil.parseDate("2030-02-28", 3);
		assertEquals(new GregorianCalendar(2030, Calendar.FEBRUARY, 28).getTime(), deadline);
		// A date with a midnight time parses to the same Date as the bare date.
		assertEquals(deadline, StringUtil.parseDate("2030-02-28 00:00:00", 3));

		Date now = new GregorianCalendar(2024, Calendar.MARCH, 5, 9, 7, 3).getTime();
		String stamp = StringUtil.toDateStr(now);
		// Every field is zero-padded.
		assertEquals("2024-03-05 09:07:03", stamp);
		assertTrue(stamp.replace(" ", "T").matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}"));

		// The T separator and the milliseconds are dropped.
		assertEquals("2024-03-05 09:07:03", StringUtil.formatDateTimeStr("2024-03-05T09:07:03.153"));
		// Slashes become dashes and month and day gain zeros.
		assertEquals("2024-03-05", StringUtil.formatDateTimeStr("2024/3/5"));
		// 09:00 to 17:30 is 8.5 hours, written in hours and minutes. An empty end gives "".
		assertEquals("8小时30分钟", StringUtil.getWorkDuration("2024-03-05 09:00:00", "2024-03-05 17:30:00"));
		assertEquals("", StringUtil.getWorkDuration("2024-03-05 09:00:00", ""));
	}
}
