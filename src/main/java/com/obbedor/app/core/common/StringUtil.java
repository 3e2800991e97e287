package com.obbedor.app.core.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * 字符串工具类
 * Money and count values from the server arrive as text. Every parser here first drops grouping
 * commas, the currency sign and blanks, so formatted output can be parsed again; empty, "null" or
 * non-numeric text counts as 0.
 */
public class StringUtil {

	private static final String DATE = "yyyy-MM-dd";
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	private static final String MONEY_SIGN = "￥";

	/** True for null, blank text and the literal "null" that JSON nulls turn into. */
	public static boolean isStringEmpty(String str) {
		// isBlank accepts null, so trim only runs on text that exists.
		return StringUtils.isBlank(str) || "null".equals(str.trim());
	}

	public static boolean isStringNotEmpty(String str) {
		return !isStringEmpty(str);
	}

	/** Null or "null" becomes "", anything else is returned as is. */
	public static String replaceNullStr(String str) {
		// This check is exact: unlike isStringEmpty, " null " and blank text are returned
		// unchanged.
		if (str == null || "null".equals(str))
			return "";
		return str;
	}

	/** Empty text (see isStringEmpty) becomes def. */
	public static String replaceNullStr(String str, String def) {
		return isStringEmpty(str) ? def : str;
	}

	private static BigDecimal toDecimal(String str) {
		if (isStringEmpty(str))
			return BigDecimal.ZERO;
		// Both the full-width and the half-width yen sign are removed: "￥1,234.50" gives 1234.50.
		String clean = str.replace(",", "").replace(MONEY_SIGN, "").replace("¥", "").replaceAll("\\s", "");
		try {
			return new BigDecimal(clean);
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	private static String format(BigDecimal value, String pattern) {
		// US symbols keep '.' as the decimal point whatever the device language, so the output
		// parses again.
		DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
		// HALF_UP makes 2.345 give 2.35, where the DecimalFormat default would give 2.34.
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(value);
	}

	private static String twoDecimals(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return "0.00";
		// Going through the string keeps the shown digits: 1.005 gives 1.01, not the binary value
		// just below it.
		return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** Plain number with two decimals, e.g. "1234.50", fit for Float.parseFloat. */
	public static String parseMoneyEdit(String str) {
		return toDecimal(str).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** Two decimals with thousands separators, no sign, e.g. "1,234.50". */
	public static String parseMoneySplitEdit(String str) {
		return format(toDecimal(str), "#,##0.00");
	}

	/** Display amount with the currency sign, e.g. "￥1234.50". */
	public static String parseMoneyView(String str) {
		return format(toDecimal(str), MONEY_SIGN + "0.00");
	}

	/** Display amount with the currency sign and thousands separators, e.g. "￥1,234.50". */
	public static String parseMoneySplitView(String str) {
		return format(toDecimal(str), MONEY_SIGN + "#,##0.00");
	}

	/**
	 * Quantity text: at most two decimals, no trailing zeros, no grouping ("3.000" gives "3",
	 * "2.50" gives "2.5"), so it stays numeric and applying it again changes nothing.
	 */
	public static String getStockCount(String str) {
		BigDecimal count = toDecimal(str).setScale(2, RoundingMode.HALF_UP);
		// Zero always gives "0", including a negative value that rounds to zero.
		if (count.signum() == 0)
			return "0";
		// toPlainString avoids exponent form: 100 stripped of its zeros would otherwise print as
		// "1E+2".
		return count.stripTrailingZeros().toPlainString();
	}

	public static Double strToDouble(String str) {
		return Double.valueOf(toDecimal(str).doubleValue());
	}

	public static double doubleStrToDouble(String str) {
		return toDecimal(str).doubleValue();
	}

	public static int StringToInt(String str) {
		// intValue cuts toward zero: "12.9" gives 12.
		return toDecimal(str).intValue();
	}

	/** Two decimals ("12.5" gives "12.50"); empty input gives "". */
	public static String doubleStrToStr(String str) {
		if (isStringEmpty(str))
			return "";
		return toDecimal(str).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** Rounded to a whole number, e.g. points "12.0" give "12". */
	public static String doubleStrToIntStr(String str) {
		return toDecimal(str).setScale(0, RoundingMode.HALF_UP).toPlainString();
	}

	public static String doubleToString(double value) {
		return twoDecimals(value);
	}

	public static String floatToString(float value) {
		// Float.toString first, so 0.1f gives "0.10" and not its widened double digits.
		return twoDecimals(Double.parseDouble(Float.toString(value)));
	}

	public static double mul(double a, double b) {
		// Multiplying the decimal strings makes 0.1 times 3 give 0.3.
		return new BigDecimal(String.valueOf(a)).multiply(new BigDecimal(String.valueOf(b))).doubleValue();
	}

	/**
	 * JSON value as text: numbers without exponent notation (1.0E7 gives "10000000"), null and
	 * JSON null as "", anything else through toString.
	 */
	public static String objectToDoubleString(Object obj) {
		if (obj == null || "null".equals(obj.toString()))
			return "";
		if (obj instanceof Double || obj instanceof Float) {
			try {
				// NaN and Infinity have no BigDecimal form, so their toString text is returned
				// instead.
				return new BigDecimal(obj.toString()).toPlainString();
			} catch (NumberFormatException e) {
				return obj.toString();
			}
		}
		return obj.toString();
	}

	/**
	 * Server date/time text ("2015-06-01T10:20:30.123", "2015/6/1 10:20") as "yyyy-MM-dd HH:mm:ss";
	 * a date without time stays "yyyy-MM-dd"; text that is no date is returned unchanged.
	 */
	public static String formatDateTimeStr(String str) {
		if (isStringEmpty(str))
			return "";
		Date date = DateUtil.parseDateStrToDate(str);
		if (date == null)
			return str;
		// Ten characters is the longest date without a time, so a longer text keeps its time.
		String pattern = str.trim().length() <= 10 ? DATE : DATE_TIME;
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/** Length of a shift as "8小时30分钟"; "" when either end is missing or not a date. */
	public static String getWorkDuration(String start, String end) {
		Date startDate = DateUtil.parseDateStrToDate(start);
		Date endDate = DateUtil.parseDateStrToDate(end);
		if (startDate == null || endDate == null || endDate.before(startDate))
			return "";
		// Leftover seconds are dropped: 89.5 minutes gives "1小时29分钟".
		long minutes = (endDate.getTime() - startDate.getTime()) / 60000L;
		if (minutes < 60)
			return minutes + "分钟";
		return (minutes / 60) + "小时" + (minutes % 60) + "分钟";
	}

	/**
	 * fmt 3 reads "yyyy-MM-dd" (text after the date, such as a time, is ignored); any other fmt
	 * reads "yyyy-MM-dd HH:mm:ss".
	 */
	public static Date parseDate(String str, int fmt) throws ParseException {
		// The parser is lenient, so month 13 rolls into the next year. A text that does not start
		// with a date throws ParseException.
		return new SimpleDateFormat(fmt == 3 ? DATE : DATE_TIME, Locale.US).parse(str);
	}

	/** "yyyy-MM-dd HH:mm:ss". */
	public static String toDateStr(Date date) {
		return new SimpleDateFormat(DATE_TIME, Locale.US).format(date);
	}
}
