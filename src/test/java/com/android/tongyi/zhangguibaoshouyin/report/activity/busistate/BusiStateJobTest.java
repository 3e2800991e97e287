/*
 * Checks the business-state report: it is opened from the report tab's chart, a period and store
 * are picked, and each of the pager's five pages is compared with figures the test computes from
 * the server's bill, shift, client and supplier tables. Screen figures are found by their caption,
 * through valueBefore where the figure sits above it and ScreenHelp.amountAfter otherwise.
 * Expected numbers go through twoPlaces first. nextPage swipes once per call, so the pages must be
 * read in order: sales, profit, money, members, staff.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.busistate;

import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.amountAfter;
import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.joined;
import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.profit;
import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.texts;
import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.twoPlaces;
import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.android.tongyi.zhangguibaoshouyin.report.activity.common.CommonSelectActivity;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Business state (经营状况报告), from the report tab's chart: a period and a store, then five pages of figures. */
public class BusiStateJobTest extends JobTest {

	/** The text just before the label (the pages put a figure above its caption), currency sign dropped. */
	private static String valueBefore(List<String> texts, String label) {
		// If the label is missing, indexOf gives -1 and get(-2) throws, so an absent caption fails
		// with an index error. Both the full-width and the plain yuan sign are removed, so either
		// form compares equal to a bare number.
		return texts.get(texts.indexOf(label) - 1).replace("￥", "").replace("¥", "");
	}

	/** Swipes the pager on to its next page and gives the view of that page. */
	private View nextPage(String viewId) {
		// The view is looked up after the swipe, so a page that was not reached can fail the
		// lookup.
		app.step("swipe busi_state_pager left");
		return app.view(viewId);
	}

	/** A chain admin's report tab heads with the business-state chart; a tap on it opens the report. Gives the chart's sales. */
	private String openFromTheReportTab() {
		login("admin", "123456");
		app.run(1000);
		closeDialogs();
		// The chart's sales figure is read on the report tab, before the tap, so the first test
		// can compare it with the day report's 销售额 figure.
		String sales = joined(app, "sale_amt").replace("¥", "");
		app.step("click chart_view");
		waitFor(BusiStateReportActivity.class, 2);
		return sales;
	}

	@Test
	public void theReportTabChartOpensTodaysReportOfAllStores() {
		String todaysSales = openFromTheReportTab();
		// A day period is picked and no store is chosen, so the report is expected to show 全部门店.
		app.step("click date");
		app.step("click detail");
		waitFor(BusiStatePagerReportActivity.class, 2);
		closeDialogs();
		assertEquals("日报", texts(app.view("titleBar")).get(0));
		assertEquals("全部门店", ((TextView) app.view("contact_name")).getText().toString());
		View salePage = app.view("busi_state_sale_chart");
		// Reading only after the caption appears keeps valueBefore from running on a page that has
		// not been filled yet.
		until(app, 5, () -> texts(salePage).contains("销售额"));
		assertEquals(todaysSales, valueBefore(texts(salePage), "销售额"));
	}

	@Test
	public void aStoresYearOnFivePages() {
		openFromTheReportTab();
		app.step("click year");
		app.step("click branch");
		waitFor(CommonSelectActivity.class, 2);
		until(app, 3, () -> app.texts().contains("东门店"));
		app.clickText("东门店");
		waitFor(BusiStateReportActivity.class, 2);
		int year = LocalDate.now().getYear();
		assertEquals(String.valueOf(year), texts(app.view("select_date")).get(1));
		app.step("click detail");
		waitFor(BusiStatePagerReportActivity.class, 2);
		app.run(500);
		closeDialogs();
		assertEquals("年报", texts(app.view("titleBar")).get(0));
		assertEquals("东门店", ((TextView) app.view("contact_name")).getText().toString());
		assertEquals(year + "年报", ((TextView) app.view("date")).getText().toString());

		// B1 is the store id the queries use for the picked 东门店. The range is half-open, from
		// January 1 of this year to January 1 of the next, so a bill at midnight of the next year
		// is excluded.
		Object[] scope = {"B1", year + "-01-01 00:00:00", (year + 1) + "-01-01 00:00:00"};
		String inScope = " AND b.contactid = ? AND b.billdate >= CAST(? AS TIMESTAMP) AND b.billdate < CAST(? AS TIMESTAMP)";

		// sales: net amount, gross profit, number of sale bills
		Map<String, Object> sales = server.one("SELECT SUM(CASE b.billtype WHEN 2 THEN -l.amount ELSE l.amount END) AS amt, "
				+ "SUM(CASE b.billtype WHEN 2 THEN -1 ELSE 1 END * (l.amount - l.qty * l.cost)) AS profit, "
				+ "COUNT(DISTINCT CASE WHEN b.billtype = 1 THEN b.billid END) AS n FROM bill b JOIN billline l ON l.billid = b.billid "
				+ "WHERE b.billtype IN (1, 2) AND b.writeback = '0'" + inScope, scope);
		View salePage = app.view("busi_state_sale_chart");
		// The test waits until the sales figure matches, not just until it appears, so an earlier
		// value on the page is not read.
		until(app, 5, () -> twoPlaces(sales.get("amt")).equals(valueBefore(texts(salePage), "销售额")));
		List<String> sale = texts(salePage);
		assertEquals(year + "年销售额走势", sale.get(0));
		assertEquals(twoPlaces(sales.get("amt")), valueBefore(sale, "销售额"));
		assertEquals(twoPlaces(sales.get("profit")), valueBefore(sale, "毛利"));
		assertEquals(String.valueOf(sales.get("n")), valueBefore(sale, "销售单数"));

		// profit: income, expense and their difference
		Map<String, BigDecimal> p = profit(server, "B1", LocalDate.of(year, 1, 1), LocalDate.of(year, 12, 31));
		List<String> profitPage = texts(nextPage("busi_state_profit_chart"));
		for (String k : new String[] {"利润", "收入", "支出"}) {
			assertEquals(k, twoPlaces(p.get(k)), amountAfter(profitPage, k));
		}

		// money: takings per settlement account
		String[][] accounts = {{"现金", "cashamt"}, {"银行卡", "bankamt"}, {"储值卡", "preamt"}, {"微信", "wechatamt"}, {"支付宝", "alipayamt"}};
		// The leading "0 AS z" lets every account column start with a comma. Bills of type 7 count
		// alongside sales, and returns subtract here too.
		StringBuilder sql = new StringBuilder("SELECT 0 AS z");
		for (String[] a : accounts) {
			sql.append(", SUM(CASE b.billtype WHEN 2 THEN -b.").append(a[1]).append(" ELSE b.").append(a[1]).append(" END) AS ").append(a[1]);
		}
		Map<String, Object> takings = server.one(sql + " FROM bill b WHERE b.billtype IN (1, 2, 7) AND b.writeback = '0'" + inScope, scope);
		// The money page is read from total_amt's parent so that the account rows beside the total
		// are included.
		List<String> moneyPage = texts((View) nextPage("total_amt").getParent());
		BigDecimal total = BigDecimal.ZERO;
		for (String[] a : accounts) {
			assertEquals(a[0], twoPlaces(takings.get(a[1])), amountAfter(moneyPage, a[0]));
			// The total adds the values already rounded to two places, so it matches a screen
			// total built from the shown figures.
			total = total.add(new BigDecimal(twoPlaces(takings.get(a[1]))));
		}
		assertEquals(twoPlaces(total), amountAfter(moneyPage, "资金账户总额"));

		// members: the best six by net sales
		List<String> expectedMembers = new ArrayList<String>();
		// The HAVING clause drops members whose net is zero or negative. LIMIT 6 keeps the six
		// best, and each expected entry is formatted as "name ￥x.xx".
		for (Map<String, Object> m : server.query("SELECT c.clientname, SUM(CASE b.billtype WHEN 2 THEN -l.amount ELSE l.amount END) AS amt "
				+ "FROM bill b JOIN billline l ON l.billid = b.billid JOIN client c ON c.clientid = b.clientid "
				+ "WHERE b.billtype IN (1, 2) AND b.writeback = '0'" + inScope + " GROUP BY c.clientname HAVING amt > 0 "
				+ "ORDER BY amt DESC LIMIT 6", scope)) {
			expectedMembers.add(m.get("clientname") + " ￥" + twoPlaces(m.get("amt")));
		}
		// The list must not be empty, so an empty members page cannot pass by comparing two empty
		// lists.
		assertFalse(expectedMembers.isEmpty());
		List<String> vip = texts(nextPage("vip_sale_chart"));
		List<String> shownMembers = new ArrayList<String>();
		// The page's texts are paired as name then amount, and an odd last text is dropped. For
		// example, five texts give two entries.
		for (int i = 0; i + 1 < vip.size(); i += 2) {
			shownMembers.add(vip.get(i) + " " + vip.get(i + 1));
		}
		assertEquals(expectedMembers, shownMembers);

		// staff: people on shift in the year, the store's members, the company's suppliers
		List<String> staff = texts(nextPage("employee_chart"));
		assertEquals(String.valueOf(server.one("SELECT COUNT(DISTINCT userid) AS n FROM shift WHERE contactid = ? "
				+ "AND startdate >= CAST(? AS TIMESTAMP) AND startdate < CAST(? AS TIMESTAMP)", scope).get("n")), valueBefore(staff, "当班人数"));
		assertEquals(String.valueOf(server.one("SELECT COUNT(*) AS n FROM client WHERE contactid = 'B1' AND state = '1'").get("n")),
				valueBefore(staff, "会员数"));
		assertEquals(String.valueOf(server.one("SELECT COUNT(*) AS n FROM supplier WHERE corpid = 'C1' AND state = '1'").get("n")),
				valueBefore(staff, "供应商数"));
	}
}
