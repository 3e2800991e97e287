/*
 * Builds today's per-salesperson figures with one grouped query and compares them with the staff
 * performance report, its ranking list, one employee's statistics screen and that employee's
 * bills. profit and share derive the shown profit and percentage from the query's columns.
 * openFromTile logs in as admin and opens the report, so those tests start there. bar tells which
 * of two drawables a ranking row's share bar uses, so a sole seller's full bar can be told from a
 * partial one.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.employeesale;

import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.common.CommonSelectActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Staff performance: today's totals, pie and share bars, one employee's figures and bills. */
public class EmployeeSaleJobTest extends JobTest {

	/** Per salesperson today: bills, amounts due, cost, concessions and returns, largest sales first. */
	private List<Map<String, Object>> staff(String branchCondition) {
		// Type 1 bills are sales and type 2 returns; each bill's cost is first summed as qty times
		// cost per line in x. branchCondition goes in before GROUP BY and needs a trailing space,
		// e.g. "AND b.contactid = 'B1' ", or is empty for all branches. Only bills dated today and
		// not written back count, and ties on sales are ordered by work number.
		return server.query("SELECT u.userid, u.username, u.worknumber, ub.contactname, "
				+ "SUM(CASE b.billtype WHEN 1 THEN 1 ELSE 0 END) AS cnt, SUM(CASE b.billtype WHEN 1 THEN b.dueamt ELSE 0 END) AS sa, "
				+ "SUM(CASE b.billtype WHEN 1 THEN x.cost ELSE 0 END) AS sc, SUM(CASE b.billtype WHEN 2 THEN b.dueamt ELSE 0 END) AS ra, "
				+ "SUM(CASE b.billtype WHEN 2 THEN x.cost ELSE 0 END) AS rc, SUM(CASE b.billtype WHEN 1 THEN b.discountamt + b.favamt "
				+ "+ b.fractionamt + b.fullreduamt ELSE 0 END) AS disc FROM bill b "
				+ "JOIN (SELECT billid, SUM(qty * cost) AS cost FROM billline GROUP BY billid) x ON x.billid = b.billid "
				+ "JOIN sysuser u ON u.userid = b.busiuserid JOIN branch ub ON ub.contactid = u.contactid "
				+ "WHERE b.corpid = 'C1' AND b.billtype IN (1, 2) AND b.writeback = '0' AND b.billdate >= CURRENT_DATE "
				+ "AND b.billdate < DATEADD('DAY', 1, CURRENT_DATE) " + branchCondition
				+ "GROUP BY u.userid, u.username, u.worknumber, ub.contactname ORDER BY sa DESC, u.worknumber");
	}

	private static BigDecimal profit(Map<String, Object> r) {
		// Profit is sales less their cost, less returns net of their cost; e.g. sa 200, sc 120, ra
		// 30, rc 20 give 80 − 10 = 70.
		return dec(r.get("sa")).subtract(dec(r.get("sc"))).subtract(dec(r.get("ra")).subtract(dec(r.get("rc"))));
	}

	private static String share(Map<String, Object> r, BigDecimal total) {
		// Share is sales times 100 over the total, rounded half up to two places; e.g. 150 of 400
		// gives 37.50%. total must be non-zero or divide throws.
		return plain(dec(r.get("sa")).multiply(BigDecimal.valueOf(100)).divide(total, 2, RoundingMode.HALF_UP)) + "%";
	}

	private void openFromTile() {
		login("admin", "123456");
		closeDialogs();
		tapTile(app, "员工业绩报表");
		waitFor(EmployeeSaleReportActivity.class, 3);
	}

	@Test
	public void staffPerformanceTileShowsSharesAndOpensOneEmployeesBills() {
		openFromTile();
		List<Map<String, Object>> staff = staff("");
		BigDecimal amt = BigDecimal.ZERO, pro = BigDecimal.ZERO;
		int count = 0;
		List<String> pie = new ArrayList<String>();
		for (Map<String, Object> r : staff) {
			amt = amt.add(dec(r.get("sa")));
			pro = pro.add(profit(r));
			count += ((Number) r.get("cnt")).intValue();
			// Two strings per person until twelve are held, so the pie lists the first six staff
			// by sales, each as name then amount.
			if (pie.size() < 12) {
				pie.add((String) r.get("username"));
				pie.add(money(r.get("sa")));
			}
		}
		assertEquals(money(amt), text(app, "sale_amt"));
		assertEquals(money(pro), text(app, "sale_profit"));
		assertEquals(String.valueOf(count), text(app, "sale_count"));
		assertEquals(pie, texts(app.view("list_view")));

		ListView ranking = (ListView) app.view("employee_sale_order_list");
		assertEquals(staff.size(), ranking.getAdapter().getCount());
		for (int i = 0; i < staff.size(); i++) {
			Map<String, Object> r = staff.get(i);
			// A row reads rank from 1, name, work number, amount, the count label and count,
			// share, the store label and store.
			assertEquals(Arrays.asList(String.valueOf(i + 1), r.get("username"), r.get("worknumber"), money(r.get("sa")), "销售量：",
					String.valueOf(r.get("cnt")), share(r, amt), "门店：", r.get("contactname")), row(ranking, i));
		}
		// the top seller's share is not whole: its bar has the rounded left end only
		assertTrue(dec(staff.get(0).get("sa")).compareTo(amt) < 0);
		// The top seller's share is under the whole, so its bar uses the drawable rounded at the
		// left end only.
		assertEquals(R.drawable.blue_bar_left_round, bar(ranking, 0));

		Map<String, Object> first = staff.get(0);
		tapRow(app, ranking, 0);
		waitFor(EmployeeSaleStatisticsActivity.class, 3);
		assertEquals(first.get("username"), text(app, "employee_name"));
		assertEquals(first.get("contactname"), text(app, "contact_name"));
		// value reads the statistics fields, with amounts in the moneySplit format.
		assertEquals(String.valueOf(first.get("cnt")), value(app, "sale_count"));
		assertEquals(moneySplit(first.get("sa")), value(app, "sale_amt"));
		assertEquals(moneySplit(profit(first)), value(app, "sale_profit"));
		assertEquals(moneySplit(first.get("ra")), value(app, "return_amt"));
		assertEquals(moneySplit(first.get("disc")), value(app, "discount_amt"));

		click(app, "employee_sale_detail");
		waitFor(EmployeeSaleDetailActivity.class, 3);
		app.run(1000);
		List<Map<String, Object>> bills = server.query("SELECT b.billno, FORMATDATETIME(b.billdate, 'yyyy-MM-dd') AS d, b.dueamt "
				+ "FROM bill b WHERE b.busiuserid = ? AND b.billtype IN (1, 2) AND b.writeback = '0' AND b.billdate >= CURRENT_DATE "
				+ "AND b.billdate < DATEADD('DAY', 1, CURRENT_DATE) ORDER BY b.billdate DESC, b.billno DESC", first.get("userid"));
		List<String> shown = new ArrayList<String>();
		// One-cell rows are day headers and kept as they are; other rows give their bill number
		// from cell 0 and amount from cell 6, compared with byDay built from the bills in the
		// query's newest-first order.
		for (List<String> row : rows(list(app.current()))) shown.add(row.size() == 1 ? row.get(0) : row.get(0) + " " + row.get(6));
		assertEquals(byDay(bills, b -> b.get("billno") + " " + money(b.get("dueamt"))), shown);
	}

	@Test
	public void staffChartOfTheReportTabOpensStaffPerformance() {
		// with staff performance as her only report, the shop manager's report tab shows today's staff chart of her store
		server.execute("DELETE FROM userperm WHERE userid = 'U3'");
		// U3 is left with this one permission row only, which makes staff performance her sole
		// report.
		server.execute("INSERT INTO userperm VALUES ('U3', '300108')");
		login("lina", "123456");
		closeDialogs();
		// Sale lines count positively and return lines negatively, both for the totals and for
		// ranking the top six work numbers whose net is above zero.
		String net = "SUM(CASE b.billtype WHEN 1 THEN l.amount ELSE -l.amount END)";
		String where = " FROM bill b JOIN billline l ON l.billid = b.billid JOIN sysuser u ON u.userid = b.busiuserid "
				+ "WHERE b.contactid = 'B2' AND b.billtype IN (1, 2) AND b.writeback = '0' AND b.billdate >= CURRENT_DATE "
				+ "AND b.billdate < DATEADD('DAY', 1, CURRENT_DATE)";
		Map<String, Object> total = server.one("SELECT " + net + " AS amt, SUM(CASE b.billtype WHEN 1 THEN l.qty ELSE -l.qty END) AS qty"
				+ where);
		List<String> top = new ArrayList<String>();
		for (Map<String, Object> r : server.query("SELECT u.worknumber, " + net + " AS amt" + where + " GROUP BY u.worknumber "
				+ "HAVING " + net + " > 0 ORDER BY amt DESC LIMIT 6")) {
			top.add((String) r.get("worknumber"));
			top.add(money(r.get("amt")));
		}
		assertEquals(money(total.get("amt")), text(app, "sale_amt"));
		assertEquals(qty(total.get("qty")), text(app, "sale_count"));
		assertEquals(top, texts(app.view("list_view")));

		// Clicking the chart opens the full staff performance report.
		app.view("chart_view").performClick();
		app.run(1500);
		waitFor(EmployeeSaleReportActivity.class, 3);
	}

	@Test
	public void aRefusedRangeKeepsTheDayAndASoleSellerTakesTheWholeBar() {
		// 陈静's bills of today in 东门店 were voided, so 王小丽 sold alone there today
		server.execute("UPDATE bill SET writeback = '1' WHERE contactid = 'B1' AND busiuserid = 'U5' AND billdate >= CURRENT_DATE");
		// The bills of U5 in B1 for today were marked written back above, before the report loads.
		openFromTile();
		focus(app);
		click(app, "previews_date_ll");
		app.run(1000);
		// After the earlier-day click, endBeforeStartIsRefused checks that a range ending before
		// it starts is refused; the next-day click then brings the date back to today.
		endBeforeStartIsRefused(app);
		click(app, "next_date_ll");
		app.run(1000);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(app, "today"));

		click(app, "branch");
		waitFor(CommonSelectActivity.class, 3);
		app.run(1000);
		tapRowWithText(app, list(app.current()), "东门店");
		waitFor(EmployeeSaleReportActivity.class, 3);
		app.run(1000);
		// With one seller left in B1, the share is 100.00% and the bar uses the full drawable.
		List<Map<String, Object>> staff = staff("AND b.contactid = 'B1' ");
		assertEquals(1, staff.size());
		ListView ranking = (ListView) app.view("employee_sale_order_list");
		assertEquals(Arrays.asList("1", staff.get(0).get("username"), staff.get(0).get("worknumber"), money(staff.get(0).get("sa")),
				"销售量：", String.valueOf(staff.get(0).get("cnt")), "100.00%", "门店：", staff.get(0).get("contactname")), row(ranking, 0));
		assertEquals(R.drawable.blue_bar, bar(ranking, 0));
	}

	/** The drawable of the share bar of a ranking row. */
	private static int bar(ListView ranking, int position) {
		// A row is built off screen, and its bar's background is compared by constant state with
		// each candidate drawable; 0 means neither matched.
		View row = ranking.getAdapter().getView(position, null, ranking);
		View bar = row.findViewById(R.id.percent_img);
		for (int id : new int[] {R.drawable.blue_bar, R.drawable.blue_bar_left_round}) {
			if (bar.getBackground().getConstantState().equals(row.getContext().getDrawable(id).getConstantState())) return id;
		}
		return 0;
	}
}
