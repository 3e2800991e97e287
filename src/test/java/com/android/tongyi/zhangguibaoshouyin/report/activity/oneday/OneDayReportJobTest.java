/*
 * Checks the day-takings screen against figures the test computes itself from the bill tables: per
 * payment kind, net of refunds, for one day, for the whole chain or for a single store. Each test
 * brings the screen to a day or a store, through the tile, the main-screen chart, the date arrow,
 * the date wheel or the branch picker. `assertShowsTakings` then polls until the screen matches
 * and checks the pie and the account list label by label against `KINDS`.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.oneday;

import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.amountAfter;
import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.texts;
import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.twoPlaces;
import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.android.tongyi.zhangguibaoshouyin.report.activity.common.CommonSelectActivity;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Day takings (日结报表): a day's receipts by payment kind and by settlement account, for a store or the chain. */
public class OneDayReportJobTest extends JobTest {
	/** Payment kinds: the pie's label, the account list's label, the bill column. */
	private static final String[][] KINDS = {{"现金收银", "现金", "cashamt"}, {"银联卡", "银行卡", "bankamt"},
			{"储值卡", "储值卡", "preamt"}, {"支付宝", "支付宝", "alipayamt"}, {"微信", "微信", "wechatamt"}};

	/**
	 * Logs in as admin, closes the opening dialogs and opens the report from its tile.
	 */
	private OneDayReportActivity openFromTile() {
		login("admin", "123456");
		app.run(1000);
		closeDialogs();
		app.clickText("日结报表");
		return waitFor(OneDayReportActivity.class, 3);
	}

	/** The day's takings per bill column and "total", net of refunds, of one store or (null) of the whole chain. */
	private Map<String, Object> takings(LocalDate day, String store) {
		// The constant `0 AS z` starts the select list, so each kind can be appended with a
		// leading comma.
		StringBuilder sql = new StringBuilder("SELECT 0 AS z");
		for (String[] k : KINDS) {
			// For each payment column, refunds (billtype 2) count negative. For example, cash of
			// 100 on a sale and 30 on a refund gives 70.
			sql.append(", SUM(CASE billtype WHEN 2 THEN -").append(k[2]).append(" ELSE ").append(k[2]).append(" END) AS ").append(k[2]);
		}
		// Only bills of corp C1 with types 1, 2 or 7 count, and only those not written back. The
		// store is bound twice: a null first parameter makes the condition true for every store,
		// and the cast gives that null a type the database can compare.
		sql.append(" FROM bill b JOIN branch s ON s.contactid = b.contactid WHERE b.corpid = 'C1' AND billtype IN (1, 2, 7)"
				+ " AND writeback = '0' AND CAST(billdate AS DATE) = ? AND (CAST(? AS VARCHAR) IS NULL OR s.contactname = ?)");
		Map<String, Object> row = server.one(sql.toString(), day, store, store);
		// Each kind is rounded to two places before it is added, so the total matches the sum of
		// the figures as the screen shows them.
		BigDecimal total = BigDecimal.ZERO;
		for (String[] k : KINDS) {
			total = total.add(new BigDecimal(twoPlaces(row.get(k[2]))));
		}
		row.put("total", total);
		return row;
	}

	/** Waits until the screen shows this day with its takings, then checks the pie's and the account list's figures. */
	private void assertShowsTakings(LocalDate day, Map<String, Object> expected) {
		// The account-list check reads from the parent of `list_view`, so the search also covers
		// the 资金账户总额 total shown outside the list rows.
		View chart = app.view("chart_view"), accounts = (View) app.view("list_view").getParent();
		TextView shownDay = (TextView) app.view("today");
		String total = twoPlaces(expected.get("total"));
		// The screen loads asynchronously, so this polls for up to 5 until the day and both totals
		// match. The assertions that follow repeat the checks to give clear failure messages.
		until(app, 5, () -> day.toString().equals(shownDay.getText().toString()) && total.equals(amountAfter(texts(chart), "收银总额"))
				&& total.equals(amountAfter(texts(accounts), "资金账户总额")));
		assertEquals(day.toString(), shownDay.getText().toString());
		assertEquals(total, amountAfter(texts(chart), "收银总额"));
		assertEquals(total, amountAfter(texts(accounts), "资金账户总额"));
		for (String[] k : KINDS) {
			// The pie labels each kind with the first name in `KINDS` and the account list with
			// the second, but both must show the same amount.
			assertEquals(k[0], twoPlaces(expected.get(k[2])), amountAfter(texts(chart), k[0]));
			assertEquals(k[1], twoPlaces(expected.get(k[2])), amountAfter(texts(accounts), k[1]));
		}
		// Loading must end without any dialog left open.
		assertNull(app.dialog());
	}

	/** Picks a day on the date wheel that the floating filter button opens. */
	private void pickDay(LocalDate day) {
		// The wheels are turned year first, then month, then day, and `yes` confirms.
		app.step("click filter_ll");
		app.step("wheel year " + day.getYear());
		app.step("wheel month " + day.getMonthValue());
		app.step("wheel day " + day.getDayOfMonth());
		app.step("click yes");
	}

	@Test
	public void dayTakingsOfTheChainByDayArrowsAndDateWheel() {
		openFromTile();
		LocalDate today = LocalDate.now();
		assertShowsTakings(today, takings(today, null));

		// The previous-day arrow moves the report one day back.
		app.step("click previews_date_ll");
		assertShowsTakings(today.minusDays(1), takings(today.minusDays(1), null));

		pickDay(today.minusDays(9));
		assertShowsTakings(today.minusDays(9), takings(today.minusDays(9), null));
	}

	@Test
	public void dayTakingsFromTheReportTabChartOfAStoreManager() {
		login("lina", "123456");
		app.run(1000);
		closeDialogs();
		// Tapping the chart on the main screen opens the same report.
		app.step("click chart_view");
		waitFor(OneDayReportActivity.class, 3);
		// lina keeps to her own store, 西门店
		assertShowsTakings(LocalDate.now(), takings(LocalDate.now(), "西门店"));
	}

	@Test
	public void aBranchFilterShowsThatStoresTakings() {
		openFromTile();
		// The branch picker lists its stores asynchronously, so the test waits for 东门店 before
		// clicking it. The chosen store then shows on the branch view as "[东门店]".
		app.step("click branch");
		waitFor(CommonSelectActivity.class, 2);
		until(app, 3, () -> app.texts().contains("东门店"));
		app.clickText("东门店");
		waitFor(OneDayReportActivity.class, 2);
		assertEquals("[东门店]", texts(app.view("branch")).toString());
		assertShowsTakings(LocalDate.now(), takings(LocalDate.now(), "东门店"));
	}

	@Test
	public void anEmptyDayShowsZerosWithoutErrors() {
		// The count first proves that no bill exists on this day, so the zeros on screen cannot
		// come from real bills.
		LocalDate day = LocalDate.of(2000, 1, 1);
		assertEquals(0L, ((Number) server.one("SELECT COUNT(*) AS n FROM bill WHERE CAST(billdate AS DATE) = ?", day)
				.get("n")).longValue());
		openFromTile();
		pickDay(day);
		assertShowsTakings(day, takings(day, null));
		assertEquals("0.00", amountAfter(texts(app.view("chart_view")), "收银总额"));
		// With no takings, `no_data` is shown in place of the pie.
		assertTrue(app.view("no_data").isShown());
		assertFalse(app.view("pie_chart").isShown());
	}

	@Test
	public void withWeChatPayOffOnlyTheWeChatAccountIsLeftOut() {
		// Turns WeChat Pay off for C1. The expected total still adds all five columns, `wechatamt`
		// included.
		server.execute("UPDATE corp SET iswxpay = 0 WHERE corpid = 'C1'");
		openFromTile();
		LocalDate today = LocalDate.now();
		String total = twoPlaces(takings(today, null).get("total"));
		until(app, 5, () -> total.equals(amountAfter(texts(app.view("chart_view")), "收银总额")));
		List<String> accounts = texts(app.view("list_view")), pie = texts(app.view("chart_view"));
		assertFalse(accounts.contains("微信"));
		assertTrue(accounts.contains("支付宝"));
		assertFalse(pie.contains("微信"));
		assertEquals(twoPlaces(takings(today, null).get("alipayamt")), amountAfter(pie, "支付宝"));
	}
}
