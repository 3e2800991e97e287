/*
 * Checks the profit screen against `ScreenHelp.profit`, computed from the store for a store id or
 * the whole chain (null) over an inclusive range of days. Each test moves the screen to a period,
 * either by the month arrow, by a date range or through a branch, and `assertShowsProfit` compares
 * the circles and the income and expense lists.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.profit;

import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.PROFIT_INCOME_ROWS;
import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.PROFIT_ROWS;
import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.amountAfter;
import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.profit;
import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.texts;
import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.twoPlaces;
import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.android.tongyi.zhangguibaoshouyin.report.activity.common.CommonSelectActivity;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;

/** Profit (利润报表): income and expense of a period and a store, in circles and in two lists. */
public class ProfitReportJobTest extends JobTest {

	private ProfitReportActivity openFromTile() {
		login("admin", "123456");
		app.run(1000);
		closeDialogs();
		app.clickText("利润报表");
		return waitFor(ProfitReportActivity.class, 3);
	}

	private static String monthLabel(LocalDate day) {
		// Month without a leading zero: year Y and month 3 give "Y年3月".
		return day.getYear() + "年" + day.getMonthValue() + "月";
	}

	/** Waits until the screen shows the period label and these figures, then checks the circles and both lists. */
	private void assertShowsProfit(String periodLabel, Map<String, BigDecimal> expected) {
		// Waits for the period label and the profit figure, because the report loads
		// asynchronously.
		String profit = twoPlaces(expected.get("利润"));
		until(app, 5, () -> periodLabel.equals(((TextView) app.view("today")).getText().toString())
				&& profit.equals(amountAfter(texts(app.view("chart_view")), "利润")));
		assertEquals(periodLabel, ((TextView) app.view("today")).getText().toString());
		for (String k : new String[] {"利润", "收入", "支出"}) {
			assertEquals(k, twoPlaces(expected.get(k)), amountAfter(texts(app.view("chart_view")), k));
		}
		for (int i = 0; i < PROFIT_ROWS.length; i++) {
			// The first `PROFIT_INCOME_ROWS` entries of `PROFIT_ROWS` are read from `in_list`, and
			// the rest from `out_list`.
			String list = i < PROFIT_INCOME_ROWS ? "in_list" : "out_list";
			assertEquals(PROFIT_ROWS[i][0], twoPlaces(expected.get(PROFIT_ROWS[i][0])), amountAfter(texts(app.view(list)), PROFIT_ROWS[i][0]));
		}
	}

	/** Opens the range picker from the floating filter button and turns its wheels to start..end. */
	private void pickRange(LocalDate start, LocalDate end) {
		app.step("click filter_ll");
		// Each wheel id is a prefix plus a field name, from `start_year` through `end_day`.
		String[] prefixes = {"start_", "end_"};
		LocalDate[] days = {start, end};
		for (int i = 0; i < 2; i++) {
			app.step("wheel " + prefixes[i] + "year " + days[i].getYear());
			app.step("wheel " + prefixes[i] + "month " + days[i].getMonthValue());
			app.step("wheel " + prefixes[i] + "day " + days[i].getDayOfMonth());
		}
		app.step("click finish_btn");
	}

	@Test
	public void profitOfTheChainByMonthArrowsAndDateRange() {
		openFromTile();
		LocalDate today = LocalDate.now(), month = today.withDayOfMonth(1);
		// The current month runs from day 1 to `month.plusMonths(1).minusDays(1)`, its last day.
		assertShowsProfit(monthLabel(today), profit(server, null, month, month.plusMonths(1).minusDays(1)));

		app.step("click previews_date_ll");
		LocalDate last = month.minusMonths(1);
		// The previous arrow moves back one whole month, ending the day before this month's first.
		assertShowsProfit(monthLabel(last), profit(server, null, last, month.minusDays(1)));

		LocalDate start = today.minusDays(20), end = today.minusDays(5);
		pickRange(start, end);
		// A custom range is labelled with both days in ISO form joined by "~".
		assertShowsProfit(start + "~" + end, profit(server, null, start, end));
	}

	@Test
	public void aStartAfterTheEndIsRefusedAndTheRangeKeptForTheNextBranch() {
		openFromTile();
		LocalDate today = LocalDate.now(), month = today.withDayOfMonth(1);
		assertShowsProfit(monthLabel(today), profit(server, null, month, month.plusMonths(1).minusDays(1)));

		// Start falls three days after end, so the range is refused.
		pickRange(today, today.minusDays(3));
		assertEquals("起始时间不能大于结束时间", app.toast());
		assertTrue("the picker stays open", app.view("finish_btn").isShown());
		// Closing the picker leaves the current month in place.
		app.step("back");
		assertEquals(monthLabel(today), ((TextView) app.view("today")).getText().toString());

		app.step("click branch");
		waitFor(CommonSelectActivity.class, 2);
		until(app, 3, () -> app.texts().contains("西门店"));
		app.clickText("西门店");
		waitFor(ProfitReportActivity.class, 2);
		// Picking 西门店 reloads the report for store B2 with the month range kept.
		assertShowsProfit(monthLabel(today), profit(server, "B2", month, month.plusMonths(1).minusDays(1)));
	}
}
