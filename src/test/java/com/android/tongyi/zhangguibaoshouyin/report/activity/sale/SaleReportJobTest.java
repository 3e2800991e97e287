/*
 * Checks the product-sales report screens against figures queried from the test database for
 * company C1's sales (bill type 1) and sale returns (type 2). The tests open the summary from its
 * tile, the ranking from sale_detail, one product's statistics from a ranking row, and that
 * product's bills from sale_running. The last test opens the bill list directly with an Intent
 * that carries its extras. Expected values are worked out with BigDecimal and formatted with the
 * ScreenHelp helpers before being compared to the shown text. find walks the view tree down to the
 * chart so its data can be read.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.sale;

import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.android.tongyi.zhangguibaoshouyin.report.activity.detail.SaleDetailActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.obbedor.app.core.common.WiseActions;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * Product sales: the summary, the ranking, one product with its sales line, and its bills. (The report tab's
 * product-sales chart opening this report is in ReportTabTest.)
 */
public class SaleReportJobTest extends JobTest {

	/** Today's net sales (returns taken off) per product of the chain, largest amount first. */
	private List<Map<String, Object>> todaysNetSales() {
		// Returns subtract their quantity and amount, and their profit is cost minus amount, so
		// they lower profit. sold counts sale quantity only, so a product with only returns has
		// zero there. The day runs from CURRENT_DATE up to, but not including, the next midnight.
		return server.query("SELECT p.productname, SUM(CASE b.billtype WHEN 1 THEN l.qty ELSE -l.qty END) AS qty, "
				+ "SUM(CASE b.billtype WHEN 1 THEN l.amount ELSE -l.amount END) AS amt, "
				+ "SUM(CASE b.billtype WHEN 1 THEN l.amount - l.qty * l.cost ELSE l.qty * l.cost - l.amount END) AS profit, "
				+ "SUM(CASE b.billtype WHEN 1 THEN l.qty ELSE 0 END) AS sold FROM bill b JOIN billline l ON l.billid = b.billid "
				+ "JOIN product p ON p.productid = l.productid WHERE b.corpid = 'C1' AND b.billtype IN (1, 2) AND b.writeback = '0' "
				+ "AND b.billdate >= CURRENT_DATE AND b.billdate < DATEADD('DAY', 1, CURRENT_DATE) GROUP BY p.productname ORDER BY amt DESC");
	}

	@Test
	public void productSalesTileShowsTodaysTotalsAndTopProduct() {
		login("admin", "123456");
		closeDialogs();
		tapTile(app, "商品销售报表");
		waitFor(SaleReportActivity.class, 3);

		// Running totals over every product row.
		BigDecimal amt = BigDecimal.ZERO, qty = amt, profit = amt;
		Map<String, Object> top = null;
		for (Map<String, Object> r : todaysNetSales()) {
			amt = amt.add(dec(r.get("amt")));
			qty = qty.add(dec(r.get("qty")));
			profit = profit.add(dec(r.get("profit")));
			// Rows come largest net amount first, so the first one with units sold is the top
			// product. A product that was only returned is passed over. If nothing was sold today,
			// top stays null.
			if (top == null && dec(r.get("sold")).signum() > 0) top = r;
		}
		// The amount is shown with grouping and two decimals: 1234.5 becomes ¥1,234.50. Profit is
		// compared through plain instead.
		assertEquals("¥" + new DecimalFormat("#,##0.00").format(amt), joined(app, "sale_amt"));
		assertEquals("¥" + plain(profit), joined(app, "sale_profit"));
		assertEquals(qty(qty), text(app, "sale_count"));
		assertEquals(top.get("productname"), text(app, "top_product_name"));
		assertEquals(money(top.get("amt")), text(app, "top_product_amt"));
	}

	@Test
	public void rankingByAmountLeadsToOneProductItsSalesLineAndItsBills() {
		login("admin", "123456");
		closeDialogs();
		tapTile(app, "商品销售报表");
		waitFor(SaleReportActivity.class, 3);
		click(app, "sale_detail");
		waitFor(SaleReportListActivity.class, 3);
		app.run(1000);

		// Per product, sales and returns are summed apart: quantity, amount and cost for each.
		// Rows are ranked by sale amount, with p.sort breaking ties.
		List<Map<String, Object>> ranking = server.query("SELECT p.productid, p.productname, p.barcode, p.unitname, "
				+ "SUM(CASE b.billtype WHEN 1 THEN l.qty ELSE 0 END) AS sq, SUM(CASE b.billtype WHEN 1 THEN l.amount ELSE 0 END) AS sa, "
				+ "SUM(CASE b.billtype WHEN 1 THEN l.qty * l.cost ELSE 0 END) AS sc, SUM(CASE b.billtype WHEN 2 THEN l.qty ELSE 0 END) AS rq, "
				+ "SUM(CASE b.billtype WHEN 2 THEN l.amount ELSE 0 END) AS ra, SUM(CASE b.billtype WHEN 2 THEN l.qty * l.cost ELSE 0 END) AS rc "
				+ "FROM bill b JOIN billline l ON l.billid = b.billid JOIN product p ON p.productid = l.productid "
				+ "WHERE b.corpid = 'C1' AND b.billtype IN (1, 2) AND b.writeback = '0' AND b.billdate >= CURRENT_DATE "
				+ "AND b.billdate < DATEADD('DAY', 1, CURRENT_DATE) GROUP BY p.productid, p.productname, p.barcode, p.unitname, p.sort "
				+ "ORDER BY sa DESC, p.sort");
		ListView list = list(app.current());
		List<List<String>> rows = rows(list);
		assertEquals(ranking.size(), rows.size());
		for (int i = 0; i < ranking.size(); i++) {
			Map<String, Object> r = ranking.get(i);
			// Each row reads rank (from 1), name, sale amount, and sale quantity followed by the
			// unit.
			assertEquals(Arrays.asList(String.valueOf(i + 1), r.get("productname"), money(r.get("sa")),
					qty(r.get("sq")) + r.get("unitname")), rows.get(i));
		}

		Map<String, Object> first = ranking.get(0);
		// Opens the statistics of the top-ranked product.
		tapRow(app, list, 0);
		waitFor(SaleProductStatisticsActivity.class, 3);
		closeDialogs();
		app.run(1000);
		BigDecimal sa = dec(first.get("sa")), sq = dec(first.get("sq"));
		// Profit is (sales − sale cost) − (returns − return cost). For example, sa 100, sc 60, ra
		// 10, rc 6 gives 40 − 4 = 36.
		BigDecimal profit = sa.subtract(dec(first.get("sc"))).subtract(dec(first.get("ra")).subtract(dec(first.get("rc"))));
		assertEquals(first.get("productname"), text(app, "product_name"));
		assertEquals(qty(sq) + first.get("unitname"), value(app, "sale_count"));
		assertEquals(moneySplit(sa), value(app, "sale_amt"));
		// The average price is sale amount over sale quantity, rounded half up to two places: 100
		// / 3 = 33.33.
		assertEquals(moneySplit(sa.divide(sq, 2, RoundingMode.HALF_UP)), value(app, "sale_average_amt"));
		assertEquals(moneySplit(profit), value(app, "sale_profit"));
		// The profit rate is profit × 100 over net amount (sa − ra), half up to two places. With
		// the numbers above, 3600 / 90 gives 40.00%.
		assertEquals(plain(profit.multiply(BigDecimal.valueOf(100)).divide(sa.subtract(dec(first.get("ra"))), 2,
				RoundingMode.HALF_UP)) + "%", value(app, "sale_profit_rate"));
		assertEquals(qty(first.get("rq")) + first.get("unitname"), value(app, "return_count"));
		assertEquals(moneySplit(first.get("ra")), value(app, "return_amt"));

		// the sales line: the product's net amount per hour of today
		List<Map<String, Object>> hours = server.query("SELECT HOUR(b.billdate) AS h, SUM(CASE b.billtype WHEN 1 THEN l.amount "
				+ "ELSE -l.amount END) AS amt FROM bill b JOIN billline l ON l.billid = b.billid WHERE b.corpid = 'C1' "
				+ "AND b.billtype IN (1, 2) AND b.writeback = '0' AND l.productid = ? AND b.billdate >= CURRENT_DATE "
				+ "AND b.billdate < DATEADD('DAY', 1, CURRENT_DATE) GROUP BY HOUR(b.billdate)", first.get("productid"));
		// One slot per hour of the day; hours with no bills stay 0.
		float[] expected = new float[24];
		for (Map<String, Object> h : hours) expected[((Number) h.get("h")).intValue()] = dec(h.get("amt")).floatValue();
		// The chart's data is read through its mData field by reflection.
		LineData line = ReflectionHelpers.getField(find(app.view("chart_view"), LineChart.class), "mData");
		List<Entry> points = line.getDataSets().get(0).getYVals();
		assertEquals(24, points.size());
		for (int h = 0; h < 24; h++) {
			// The x labels run from 00:00 to 23:00.
			assertEquals(String.format("%02d:00", h), line.getXVal(h));
			// Floats are compared within 0.001 to allow for rounding.
			assertEquals(expected[h], points.get(h).getVal(), 0.001f);
		}

		click(app, "sale_running");
		waitFor(SaleProductDetailListActivity.class, 3);
		app.run(1000);
		// One row per bill holding the product, with only that product's lines summed into amt.
		// This query has no writeback filter.
		List<Map<String, Object>> bills = server.query("SELECT b.billid, b.billno, FORMATDATETIME(b.billdate, 'yyyy-MM-dd') AS d, "
				+ "SUM(l.amount) AS amt FROM bill b JOIN billline l ON l.billid = b.billid WHERE b.corpid = 'C1' "
				+ "AND b.billtype IN (1, 2) AND l.productid = ? AND b.billdate >= CURRENT_DATE "
				+ "AND b.billdate < DATEADD('DAY', 1, CURRENT_DATE) GROUP BY b.billid, b.billno, b.billdate "
				+ "ORDER BY b.billdate DESC, b.billno DESC", first.get("productid"));
		list = list(app.current());
		rows = rows(list);
		List<String> shown = new ArrayList<String>(), wanted = new ArrayList<String>();
		// A row with a single cell is a date header. Bill rows are reduced to cell 0 (bill number)
		// and cell 6 (amount).
		for (List<String> row : rows) shown.add(row.size() == 1 ? row.get(0) : row.get(0) + " " + row.get(6));
		String day = "";
		for (Map<String, Object> b : bills) {
			// A header is added whenever the date changes. Because day starts empty, the first
			// bill always gets one.
			if (!day.equals(b.get("d"))) wanted.add(day = (String) b.get("d"));
			wanted.add(b.get("billno") + " " + money(b.get("amt")));
		}
		assertEquals(wanted, shown);

		// Row 1 is the first bill, since row 0 is its date header.
		tapRow(app, list, 1);
		waitFor(SaleDetailActivity.class, 3);
		// The detail screen receives the bill's id in its BusiId extra.
		assertEquals(bills.get(0).get("billid"), app.current().getIntent().getStringExtra("BusiId"));
	}

	@Test
	public void aStartAfterTheEndIsRefusedAndTheShownDayKept() {
		login("admin", "123456");
		closeDialogs();
		tapTile(app, "商品销售报表");
		waitFor(SaleReportActivity.class, 3);
		focus(app);
		// Steps the shown day back one, so the screen should show yesterday.
		click(app, "previews_date_ll");
		app.run(1000);
		assertEquals(date(-1), text(app, "today"));

		endBeforeStartIsRefused(app);

		// the next day after the kept one is today
		click(app, "next_date_ll");
		app.run(1000);
		assertEquals(date(0), text(app, "today"));
		// A single aggregate row holding today's net amount over every product.
		Map<String, Object> day = server.one("SELECT SUM(CASE b.billtype WHEN 1 THEN l.amount ELSE -l.amount END) AS amt "
				+ "FROM bill b JOIN billline l ON l.billid = b.billid WHERE b.corpid = 'C1' AND b.billtype IN (1, 2) "
				+ "AND b.writeback = '0' AND b.billdate >= CURRENT_DATE AND b.billdate < DATEADD('DAY', 1, CURRENT_DATE)");
		assertEquals("¥" + plain(day.get("amt")), joined(app, "sale_amt"));
	}

	@Test
	public void searchNarrowsTheRanking() {
		login("admin", "123456");
		closeDialogs();
		tapTile(app, "商品销售报表");
		waitFor(SaleReportActivity.class, 3);
		click(app, "sale_detail");
		waitFor(SaleReportListActivity.class, 3);
		app.run(1000);
		// The unfiltered row count, which the search must reduce.
		int all = rows(list(app.current())).size();

		search(app, "饼干");
		// Only sales (type 1) here, matching the sale amount in the ranking's third cell.
		List<Map<String, Object>> found = server.query("SELECT p.productname, SUM(l.amount) AS sa FROM bill b "
				+ "JOIN billline l ON l.billid = b.billid JOIN product p ON p.productid = l.productid WHERE b.corpid = 'C1' "
				+ "AND b.billtype = 1 AND b.writeback = '0' AND b.billdate >= CURRENT_DATE AND b.billdate < DATEADD('DAY', 1, CURRENT_DATE) "
				+ "AND p.productname LIKE '%饼干%' GROUP BY p.productname ORDER BY sa DESC");
		List<List<String>> rows = rows(list(app.current()));
		assertTrue(found.size() < all);
		assertEquals(found.size(), rows.size());
		for (int i = 0; i < found.size(); i++) {
			assertEquals(found.get(i).get("productname"), rows.get(i).get(1));
			assertEquals(money(found.get(i).get("sa")), rows.get(i).get(2));
		}
	}

	@Test
	public void aProductsBillsPageToASecondPageAndSearchNarrowsThem() {
		login("admin", "123456");
		closeDialogs();
		// the bills of 抽纸 over all time, opened as its statistics screen opens them
		Map<String, Object> product = server.one("SELECT productid, productname, barcode, unitname FROM product WHERE productid = 'P7'");
		// Built from the same action and extras the statistics screen would pass. app.open then
		// starts the list screen with it.
		Intent intent = new Intent(WiseActions.SaleProductDetailList_Action);
		intent.putExtra("ContactName", "全部门店");
		intent.putExtra("ProductName", (String) product.get("productname"));
		intent.putExtra("Barcode", (String) product.get("barcode"));
		intent.putExtra("Duration", "全部");
		intent.putExtra("ProductId", "P7");
		intent.putExtra("StartDate", "");
		intent.putExtra("EndDate", "");
		intent.putExtra("UnitName", (String) product.get("unitname"));
		intent.putExtra("ProductImg", "");
		intent.putExtra("IsAll", "1");
		intent.putExtra("ContactId", "");
		intent.putExtra("SOBId", "");
		app.open(intent, -1);
		app.run(1500);

		// Ends with a space so conditions and ORDER BY can be appended. The LEFT JOIN keeps bills
		// without a client, and EXISTS lists each bill holding P7 once, however many P7 lines it
		// has.
		String bills = "SELECT b.billno, FORMATDATETIME(b.billdate, 'yyyy-MM-dd') AS d, cl.clientname FROM bill b "
				+ "LEFT JOIN client cl ON cl.clientid = b.clientid WHERE b.corpid = 'C1' AND b.billtype IN (1, 2) "
				+ "AND EXISTS (SELECT 1 FROM billline l WHERE l.billid = b.billid AND l.productid = 'P7') ";
		List<Map<String, Object>> all = server.query(bills + "ORDER BY b.billdate DESC, b.billno DESC");
		ListView list = list(app.current());
		// The first page is 15 bills, grouped under their dates.
		assertEquals(grouped(all.subList(0, 15)), billsShown(list));

		scrollToEnd(app, list);
		// Scrolling loads a second page; min covers a product with fewer than 30 bills.
		assertEquals(grouped(all.subList(0, Math.min(30, all.size()))), billsShown(list));

		search(app, "钱多多");
		List<Map<String, Object>> found = server.query(bills + "AND cl.clientname = '钱多多' ORDER BY b.billdate DESC, b.billno DESC");
		assertTrue(found.size() < all.size());
		// The client search starts again from the first page of matching bills.
		assertEquals(grouped(found.subList(0, Math.min(15, found.size()))), billsShown(list));
	}

	/** Bill numbers under a header for each day, as the bill lists group them. */
	private static List<String> grouped(List<Map<String, Object>> bills) {
		// byDay places each bill number under a header whenever its day changes.
		return byDay(bills, b -> (String) b.get("billno"));
	}

	private static List<String> billsShown(ListView list) {
		List<String> out = new ArrayList<String>();
		for (List<String> row : rows(list)) out.add(row.get(0));
		return out;
	}

	private static String date(int days) {
		// Calendar.add rolls over month ends, so −1 on the first of a month gives the previous
		// month's last day.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}


	private static <T> T find(View view, Class<T> type) {
		// Depth-first, in child order. It returns the first view of the type, or null when the
		// tree has none.
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}
}
