/*
 * Checks that WheelTime keeps the day wheel inside the chosen month's length. Year, month and day
 * WheelViews carrying the layout's ids are built in a bare LinearLayout, WheelTime is built on
 * that root, and each test then moves wheels and reads getTime.
 */
package com.android.tongyi.zhangguibaoshouyin.report.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.LinearLayout;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.views.WheelView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The date wheel's day range follows the month's length and, for February, the leap year.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelTimeTest {

	/**
	 * The wheels must be in root with their ids before a test constructs WheelTime on it.
	 */
	private LinearLayout root;
	private WheelView year, month, day;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		root = new LinearLayout(context);
		year = wheel(context, R.id.year);
		month = wheel(context, R.id.month);
		day = wheel(context, R.id.day);
	}

	private WheelView wheel(Context context, int id) {
		WheelView wheel = new WheelView(context, null);
		wheel.setId(id);
		root.addView(wheel);
		return wheel;
	}

	private static String date(Calendar c) {
		// Calendar months start at 0, hence the + 1. Parts are not zero-padded, giving
		// "2024-1-31".
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	@Test
	public void dayWheelFollowsMonthLengthAndLeapYears() {
		WheelTime wheelTime = new WheelTime(root);
		wheelTime.initDateTimePicker(2024, Calendar.JANUARY, 31);
		assertEquals("2024-1-31", date(wheelTime.getTime()));

		// Day 31 shrinks to February's 29 in 2024.
		month.setCurrentItem(Calendar.FEBRUARY);
		assertEquals("2024-2-29", date(wheelTime.getTime()));

		// Year items are offsets from getSTART_YEAR. 2023 is not a leap year, so February ends on
		// the 28th.
		year.setCurrentItem(2023 - TwoWheelTime.getSTART_YEAR());
		assertEquals("2023-2-28", date(wheelTime.getTime()));

		month.setCurrentItem(Calendar.APRIL);
		// Day items start at 0, so item 30 asks for the 31st: April clamps it to 30, while May
		// keeps 31.
		day.setCurrentItem(30);
		assertEquals("2023-4-30", date(wheelTime.getTime()));

		month.setCurrentItem(Calendar.MAY);
		day.setCurrentItem(30);
		assertEquals("2023-5-31", date(wheelTime.getTime()));
	}

	@Test
	public void centuryYearsAreLeapOnlyEveryFourHundred() {
		WheelTime wheelTime = new WheelTime(root);
		// 2100 is divisible by 100 but not by 400, so the 29th falls back to the 28th.
		wheelTime.initDateTimePicker(2100, Calendar.FEBRUARY, 29);
		assertEquals("2100-2-28", date(wheelTime.getTime()));

		// 2000 is divisible by 400, so day item 28, the 29th, is kept.
		year.setCurrentItem(2000 - TwoWheelTime.getSTART_YEAR());
		day.setCurrentItem(28);
		assertEquals("2000-2-29", date(wheelTime.getTime()));
	}
}
