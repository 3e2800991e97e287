/*
 * Checks member sales. As admin with the period set to all time, it checks the ranked list against
 * MEMBERS, one member's figures and bills, and paging and a name search after walk-in bills are
 * turned into members. As the clerk lina, it checks the report tab's member chart for today on
 * branch B2. MEMBERS is grouped and ordered by each test. It joins each bill to one row of its
 * line totals, so a bill's dueamt counts once, with sales as billtype 1 and returns as 2.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.vipsale;

import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Member sales: the members ranked by amount, one member's figures and their bills. */
public class VipSaleJobTest extends JobTest {

	/** Members of the chain with their sales and returns (bill amounts due) of all time, largest sales first. */
	private static final String MEMBERS = "SELECT cl.clientid, cl.clientname, cl.clientcode, "
			+ "SUM(CASE b.billtype WHEN 1 THEN x.qty ELSE 0 END) AS sq, SUM(CASE b.billtype WHEN 1 THEN b.dueamt ELSE 0 END) AS sa, "
			+ "SUM(CASE b.billtype WHEN 1 THEN x.cost ELSE 0 END) AS sc, SUM(CASE b.billtype WHEN 2 THEN b.dueamt ELSE 0 END) AS ra, "
			+ "SUM(CASE b.billtype WHEN 2 THEN x.cost ELSE 0 END) AS rc FROM bill b "
			+ "JOIN (SELECT billid, SUM(qty) AS qty, SUM(qty * cost) AS cost FROM billline GROUP BY billid) x ON x.billid = b.billid "
			+ "JOIN client cl ON cl.clientid = b.clientid WHERE b.corpid = 'C1' AND b.billtype IN (1, 2) AND b.writeback = '0' ";

	private void openAllTime() {
		login("admin", "123456");
		closeDialogs();
		// Opens the report, then picks all_btn in the filter so every check below works on all
		// time.
		tapTile(app, "会员销售报表");
		waitFor(VipSaleReportActivity.class, 3);
		focus(app);
		app.clickText("筛选");
		click(app, "all_btn");
		app.run(1000);
	}

	@Test
	public void memberSalesTileRanksMembersAndOpensOneMembersBills() {
		openAllTime();
		// Largest sales come first, and ties fall back to the member's sort.
		List<Map<String, Object>> members = server.query(MEMBERS + "GROUP BY cl.clientid, cl.clientname, cl.clientcode, cl.sort "
				+ "ORDER BY sa DESC, cl.sort");
		ListView list = list(app.current());
		List<List<String>> rows = rows(list);
		assertEquals("全部时间", text(app, "time"));
		assertEquals(ranked(members), rows);

		Map<String, Object> first = members.get(0);
		tapRow(app, list, 0);
		waitFor(VipSaleStatisticsActivity.class, 3);
		BigDecimal sa = dec(first.get("sa")), ra = dec(first.get("ra"));
		// Profit is sales less their cost, less returns net of their cost: sa 100, sc 60, ra 10
		// and rc 6 give 40 − 4 = 36.
		BigDecimal profit = sa.subtract(dec(first.get("sc"))).subtract(ra.subtract(dec(first.get("rc"))));
		assertEquals(first.get("clientcode"), text(app, "vip_no"));
		assertEquals(first.get("clientname"), text(app, "vip_name"));
		assertEquals("全部时间", text(app, "duration"));
		assertEquals(qty(first.get("sq")), value(app, "sale_count"));
		assertEquals(moneySplit(sa), value(app, "sale_amt"));
		assertEquals(moneySplit(profit), value(app, "sale_profit"));
		// The rate is profit over net sales as a percentage, to two places HALF_UP: 36 × 100 /
		// (100 − 10) = 40.00.
		assertEquals(plain(profit.multiply(BigDecimal.valueOf(100)).divide(sa.subtract(ra), 2, RoundingMode.HALF_UP)) + "%",
				value(app, "sale_profit_rate"));
		assertEquals(moneySplit(ra), value(app, "return_amt"));

		click(app, "sale_detail");
		waitFor(VipSaleDetailActivity.class, 3);
		app.run(1000);
		// Takes the member's latest 15 sale and return bills, newest first, as the detail's first
		// page.
		List<Map<String, Object>> bills = server.query("SELECT b.billno, FORMATDATETIME(b.billdate, 'yyyy-MM-dd') AS d, b.dueamt "
				+ "FROM bill b WHERE b.clientid = ? AND b.billtype IN (1, 2) ORDER BY b.billdate DESC, b.billno DESC LIMIT 15",
				first.get("clientid"));
		List<String> shown = new ArrayList<String>();
		// Rows with one text are taken as day headings and kept as they are. Other rows give the
		// bill number and amount from cells 0 and 4, the form the byDay result is compared in.
		for (List<String> row : rows(list(app.current()))) shown.add(row.size() == 1 ? row.get(0) : row.get(0) + " " + row.get(4));
		assertEquals(byDay(bills, b -> b.get("billno") + " " + money(b.get("dueamt"))), shown);
	}

	@Test
	public void memberChartOfTheReportTabOpensMemberSales() {
		// with member sales as her first report, the shop manager's report tab shows today's member chart of her store
		server.execute("DELETE FROM userperm WHERE userid = 'U3' AND menuid IN ('320101', '320201')");
		login("lina", "123456");
		closeDialogs();
		// today covers CURRENT_DATE up to, but not including, the next day. net adds sale line
		// amounts and subtracts return ones.
		String today = "AND b.billdate >= CURRENT_DATE AND b.billdate < DATEADD('DAY', 1, CURRENT_DATE) ";
		String net = "SUM(CASE b.billtype WHEN 1 THEN l.amount ELSE -l.amount END)";
		// The totals count only bills with a member. Profit is amount less qty × cost on sales and
		// the reverse on returns.
		Map<String, Object> total = server.one("SELECT " + net + " AS amt, SUM(CASE b.billtype WHEN 1 THEN l.amount - l.qty * l.cost "
				+ "ELSE l.qty * l.cost - l.amount END) AS profit, SUM(CASE b.billtype WHEN 1 THEN l.qty ELSE -l.qty END) AS qty "
				+ "FROM bill b JOIN billline l ON l.billid = b.billid WHERE b.contactid = 'B2' AND b.billtype IN (1, 2) "
				+ "AND b.writeback = '0' AND b.clientid IS NOT NULL " + today);
		// Takes up to six members with a positive net today, largest first; the list must show
		// name then amount for each.
		List<Map<String, Object>> top = server.query("SELECT cl.clientname, " + net + " AS amt FROM bill b "
				+ "JOIN billline l ON l.billid = b.billid JOIN client cl ON cl.clientid = b.clientid WHERE b.contactid = 'B2' "
				+ "AND b.billtype IN (1, 2) AND b.writeback = '0' " + today + "GROUP BY cl.clientname HAVING " + net + " > 0 "
				+ "ORDER BY amt DESC LIMIT 6");
		assertEquals(money(total.get("amt")), text(app, "sale_amt"));
		assertEquals(money(total.get("profit")), text(app, "sale_profit"));
		assertEquals(qty(total.get("qty")), text(app, "sale_count"));
		List<String> shown = new ArrayList<String>();
		for (Map<String, Object> m : top) {
			shown.add((String) m.get("clientname"));
			shown.add(money(m.get("amt")));
		}
		assertEquals(shown, texts(app.view("list_view")));

		app.view("chart_view").performClick();
		app.run(1500);
		waitFor(VipSaleReportActivity.class, 3);
	}

	@Test
	public void aRefusedRangeKeepsThePeriodForPagingAndSearch() {
		// the walk-in customers of the last ten days became members, so more members than a page have bought
		String walkIns = "FROM bill WHERE corpid = 'C1' AND billtype = 1 AND clientid IS NULL AND billdate >= DATEADD('DAY', -9, CURRENT_DATE)";
		// Turns each walk-in sale bill from nine days ago through today into a member. Its id is
		// 'X' plus the billid, its code 'X' plus the billno, its name 顾客 plus the last six
		// characters of the billno, and its sort 100.
		server.execute("INSERT INTO client(clientid, corpid, contactid, clientcode, clientname, state, createdate, sort) "
				+ "SELECT 'X' || billid, corpid, contactid, 'X' || billno, '顾客' || RIGHT(billno, 6), '1', billdate, 100 " + walkIns);
		// This runs after the insert because walkIns selects bills whose clientid is null; once
		// those bills are updated, the insert's source set would be empty.
		server.execute("UPDATE bill SET clientid = 'X' || billid WHERE billid IN (SELECT billid " + walkIns + ")");
		openAllTime();
		endBeforeStartIsRefused(app);
		assertEquals("全部时间", text(app, "time"));

		// paging on still covers all time
		List<Map<String, Object>> members = server.query(MEMBERS + "GROUP BY cl.clientid, cl.clientname, cl.clientcode, cl.sort "
				+ "ORDER BY sa DESC, cl.sort, cl.clientid");
		// clientid is added as the last sort key so members with equal sales and sort keep one
		// order, since the new ones all have sort 100. More than 15 members means the list spans
		// pages.
		assertTrue(members.size() > 15);
		ListView list = list(app.current());
		assertEquals(ranked(members.subList(0, 15)), rows(list));
		scrollToEnd(app, list);
		// Scrolling to the end loads the next page: the first 30 members, or all of them if there
		// are fewer.
		assertEquals(ranked(members.subList(0, Math.min(30, members.size()))), rows(list));

		search(app, "孙");
		List<Map<String, Object>> found = server.query(MEMBERS + "AND cl.clientname LIKE '%孙%' GROUP BY cl.clientid, "
				+ "cl.clientname, cl.clientcode, cl.sort ORDER BY sa DESC, cl.sort");
		assertTrue(found.size() > 0);
		assertEquals(ranked(found), rows(list(app.current())));
	}

	/** Ranked rows as the member list shows them: rank (up to 20), name, amount, quantity. */
	private static List<List<String>> ranked(List<Map<String, Object>> members) {
		List<List<String>> out = new ArrayList<List<String>>();
		for (Map<String, Object> m : members) {
			List<String> row = new ArrayList<String>(Arrays.asList((String) m.get("clientname"), money(m.get("sa")), qty(m.get("sq"))));
			// Only the first 20 rows get a rank, so from the 21st on a row holds name, amount and
			// quantity alone.
			if (out.size() < 20) row.add(0, String.valueOf(out.size() + 1));
			out.add(row);
		}
		return out;
	}
}
