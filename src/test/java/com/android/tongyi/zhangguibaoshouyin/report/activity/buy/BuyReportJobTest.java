/*
 * Checks the purchase screens against the stored bills of corp C1 for the current month. Bill type
 * 3 is a purchase and type 4 a purchase return. purchases runs BILLS for the month and a branch
 * pattern, and assertReport uses it for the report screen's totals and top entries. The tests go
 * from the report to the ranking list, then to one product or supplier, then to its bills and one
 * bill. Each list is awaited to its expected row count before rows() is read.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.buy;

import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.tongyi.zhangguibaoshouyin.report.StockJobTest;
import com.android.tongyi.zhangguibaoshouyin.report.activity.common.CommonSelectActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.detail.BuyDetailActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.detail.BuyReturnDetailActivity;

import org.junit.Test;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Purchases: the month's report from the report tile or the purchase chart, its ranking by product or
 * supplier, and one product's or supplier's purchase bills down to a bill; figures from the stored bills.
 */
public class BuyReportJobTest extends StockJobTest {

	/**
	 * MONTH is midnight of the 1st, and NEXT_MONTH is the 1st of the following month. Both are
	 * computed once when the class loads and bound the half-open range that BILLS uses.
	 */
	private static final LocalDateTime MONTH = LocalDate.now().withDayOfMonth(1).atStartOfDay();
	private static final LocalDateTime NEXT_MONTH = MONTH.plusMonths(1);
	/** The stored purchases (3) and purchase returns (4) of the chain in this month, of the branches LIKE ?. */
	private static final String BILLS = " FROM bill b JOIN billline l ON l.billid = b.billid JOIN product p "
			+ "ON p.productid = l.productid JOIN supplier s ON s.supplierid = b.supplierid WHERE b.corpid = 'C1' "
			+ "AND b.writeback = '0' AND b.billdate >= ? AND b.billdate < ? AND b.contactid LIKE ? ";

	/**
	 * The first three parameters fill the placeholders in BILLS, in order: MONTH, NEXT_MONTH, then
	 * the branch. The extra parameters fill any placeholders in rest. A branch of "%" matches
	 * every branch, while "B1" matches one.
	 */
	private List<Map<String, Object>> purchases(String select, String branch, String rest, Object... more) {
		List<Object> params = new ArrayList<Object>(Arrays.asList(MONTH, NEXT_MONTH, branch));
		params.addAll(Arrays.asList(more));
		return server.query(select + BILLS + rest, params.toArray());
	}

	/** The report screen shows the month's purchase totals, top supplier and top product of the branches. */
	private void assertReport(String branch) {
		// An aggregate with no GROUP BY always returns one row, so get(0) is safe even for a month
		// with no purchases.
		Map<String, Object> total = purchases("SELECT SUM(l.qty) AS q, SUM(l.amount) AS a", branch, "AND b.billtype = 3").get(0);
		List<Map<String, Object>> suppliers = purchases("SELECT s.suppliername AS n, SUM(l.amount) AS a", branch,
				"AND b.billtype = 3 GROUP BY s.suppliername ORDER BY a DESC, n");
		List<Map<String, Object>> products = purchases("SELECT p.productname AS n, SUM(l.amount) AS a", branch,
				"AND b.billtype = 3 GROUP BY p.productname ORDER BY a DESC, n");
		// The wait needs both the top product's text and the matching count, so the screen is not
		// read while it still holds earlier figures.
		await(app, () -> !joined(app, "top_product_name").isEmpty() && joined(app, "buy_count").equals(count(total.get("q"))), 8);
		// The first character of yuan's text is replaced by "¥" to match the screen's sign.
		assertEquals("¥" + yuan(total.get("a")).substring(1), joined(app, "buy_amt"));
		// With no purchases, both top entries show 未发生进货 and their amounts are not checked.
		if (products.isEmpty()) {
			assertEquals("未发生进货", joined(app, "top_supplier_name"));
			assertEquals("未发生进货", joined(app, "top_product_name"));
			return;
		}
		// Ties in amount are broken by name ascending, the same order the queries use.
		assertEquals(suppliers.get(0).get("n"), joined(app, "top_supplier_name"));
		assertEquals(yuan(suppliers.get(0).get("a")), joined(app, "top_supplier_amt"));
		assertEquals(products.get(0).get("n"), joined(app, "top_product_name"));
		assertEquals(yuan(products.get(0).get("a")), joined(app, "top_product_amt"));
	}

	@Test
	public void purchaseReportFromTheTileShowsTheMonthOfAllBranchesThenAfterARefusedRangeOfThePickedOne() {
		login("admin", "123456");
		closeDialogs();
		tapTile("320301");
		waitFor(BuyReportActivity.class, 3);
		assertTrue(joined(app, "report_date").contains(MONTH.getYear() + "年" + MONTH.getMonthValue() + "月"));
		assertReport("%");

		// a refused range leaves the month in use for the next branch
		endBeforeStartIsRefused(app);
		app.step("click branch");
		waitFor(CommonSelectActivity.class, 3);
		// The branch picker is expected to list 4 rows before 东门店 is tapped.
		awaitRows(4);
		tapRow("东门店");
		waitFor(BuyReportActivity.class, 3);
		assertEquals("东门店", joined(app, "branch"));
		assertReport("B1");
	}

	@Test
	public void purchaseChartOpensTheReportOfTheClerksOwnBranch() {
		// User U3 is left with only the 320301 permission, the same code the other tests tap as a
		// tile. The chart tap must then open the report for branch B2.
		server.execute("DELETE FROM userperm WHERE userid = 'U3'");
		server.execute("INSERT INTO userperm VALUES ('U3', '320301')");
		login("lina", "123456");
		closeDialogs();
		app.view("chart_view").performClick();
		waitFor(BuyReportActivity.class, 3);
		assertReport("B2");
	}

	@Test
	public void rankingByProductAndBySupplierWithSearch() {
		login("admin", "123456");
		closeDialogs();
		tapTile("320301");
		waitFor(BuyReportActivity.class, 3);
		app.step("click buy_detail");
		waitFor(BuyReportListActivity.class, 3);
		assertEquals("本月进货", joined(app, "txtTitle"));

		// Returns are kept in the grouping but add 0 through the CASE expressions. The order is by
		// purchase amount descending, then by product sort.
		List<Map<String, Object>> products = purchases("SELECT p.productname AS n, p.unitname AS u, "
				+ "SUM(CASE WHEN b.billtype = 3 THEN l.qty ELSE 0 END) AS q, SUM(CASE WHEN b.billtype = 3 THEN l.amount "
				+ "ELSE 0 END) AS a", "%", "AND b.billtype IN (3, 4) GROUP BY p.productname, p.unitname, p.sort "
				+ "ORDER BY a DESC, p.sort");
		awaitRows(products.size());
		List<List<String>> expected = new ArrayList<List<String>>();
		for (Map<String, Object> p : products) {
			// Ranks are counted from 1 in list order, taken from the size before each add.
			expected.add(Arrays.asList(String.valueOf(expected.size() + 1), (String) p.get("n"), "进货量：",
					count(p.get("q")) + p.get("u"), "进货额：", yuan(p.get("a"))));
		}
		assertEquals(expected, rows());

		app.step("click supplier_btn");
		// The supplier ranking counts purchase bills and sums goodsamt per bill, so it does not
		// join the lines, which would repeat bills.
		List<Map<String, Object>> suppliers = server.query("SELECT s.suppliername AS n, SUM(CASE WHEN b.billtype = 3 "
				+ "THEN 1 ELSE 0 END) AS c, SUM(CASE WHEN b.billtype = 3 THEN b.goodsamt ELSE 0 END) AS a FROM bill b "
				+ "JOIN supplier s ON s.supplierid = b.supplierid WHERE b.corpid = 'C1' AND b.writeback = '0' "
				+ "AND b.billtype IN (3, 4) AND b.billdate >= ? AND b.billdate < ? GROUP BY s.suppliername, s.sort "
				+ "ORDER BY a DESC, s.sort", MONTH, NEXT_MONTH);
		// The wait requires the 进货笔数 label as well as the row count, so leftover product rows are
		// not taken for supplier rows.
		await(app, () -> rows().size() == suppliers.size() && rows().get(0).contains("进货笔数："), 8);
		expected.clear();
		for (Map<String, Object> s : suppliers) {
			expected.add(Arrays.asList(String.valueOf(expected.size() + 1), (String) s.get("n"), "进货笔数：",
					count(s.get("c")) + "笔", "进货额：", yuan(s.get("a"))));
		}
		assertEquals(expected, rows());

		// the search box takes a supplier code on this tab
		search(app, "S002");
		await(app, () -> rows().size() == 1, 8);
		assertEquals("清风日化", rows().get(0).get(1));
	}

	@Test
	public void oneProductsPurchaseFiguresAndBillsDownToABill() {
		login("admin", "123456");
		closeDialogs();
		tapTile("320301");
		waitFor(BuyReportActivity.class, 3);
		app.step("click buy_detail");
		waitFor(BuyReportListActivity.class, 3);
		// This is the top product by purchase amount. Its purchase quantity and amount come from
		// type 3 lines, and its return quantity and amount (rq, ra) from type 4 lines.
		Map<String, Object> top = purchases("SELECT p.productname AS n, p.barcode AS bc, p.unitname AS u, "
				+ "SUM(CASE WHEN b.billtype = 3 THEN l.qty ELSE 0 END) AS q, SUM(CASE WHEN b.billtype = 3 THEN l.amount "
				+ "ELSE 0 END) AS a, SUM(CASE WHEN b.billtype = 4 THEN l.qty ELSE 0 END) AS rq, SUM(CASE WHEN b.billtype = 4 "
				+ "THEN l.amount ELSE 0 END) AS ra", "%", "AND b.billtype IN (3, 4) GROUP BY p.productname, p.barcode, "
				+ "p.unitname, p.sort ORDER BY a DESC, p.sort").get(0);
		awaitRows(1);
		tapRow((String) top.get("n"));
		waitFor(BuyProductStatisticsActivity.class, 3);
		assertEquals(top.get("n"), joined(app, "product_name"));
		assertEquals(top.get("bc"), joined(app, "barcode"));
		// endsWith is used because the screen puts a label before each figure.
		assertTrue(joined(app, "buy_count").endsWith(count(top.get("q")) + top.get("u")));
		assertTrue(joined(app, "buy_amt").endsWith(yuanSplit(top.get("a"))));
		assertTrue(joined(app, "return_count").endsWith(count(top.get("rq")) + top.get("u")));
		assertTrue(joined(app, "return_amt").endsWith(yuanSplit(top.get("ra"))));

		app.step("click buy_running");
		waitFor(BuyProductDetailListActivity.class, 3);
		// One row per bill for the product's barcode, newest first, with the bill's quantity and
		// amount summed over that product's lines.
		List<Map<String, Object>> bills = purchases("SELECT b.billno AS no, b.billtype AS t, s.suppliername AS s, "
				+ "SUM(l.qty) AS q, SUM(l.amount) AS a", "%", "AND b.billtype IN (3, 4) AND p.barcode = ? "
				+ "GROUP BY b.billno, b.billtype, s.suppliername, b.billdate ORDER BY b.billdate DESC, b.billno DESC", top.get("bc"));
		awaitRows(bills.size());
		List<String> shown = new ArrayList<String>();
		for (List<String> row : rows()) {
			shown.addAll(row);
		}
		for (Map<String, Object> bill : bills) {
			// The rows are flattened, and the six texts after the bill number must be its
			// supplier, quantity and amount, each with its label. For example, a number at index 0
			// is followed by subList(1, 7).
			int at = shown.indexOf(bill.get("no"));
			assertTrue(bill.get("no") + " in " + shown, at >= 0);
			boolean buy = Integer.valueOf(3).equals(bill.get("t"));
			// The label follows the bill type, and the first character of yuan's text is dropped.
			assertEquals(Arrays.asList("供应商：", bill.get("s"), buy ? "进货量：" : "退货量：", count(bill.get("q")) + top.get("u"),
					buy ? "进货额：" : "退货额：", yuan(bill.get("a")).substring(1)), shown.subList(at + 1, at + 7));
		}
		// Opens the newest purchase bill and ends the test. If every bill is a return, the loop
		// ends without opening one.
		for (Map<String, Object> bill : bills) {
			if (Integer.valueOf(3).equals(bill.get("t"))) {
				tapRow((String) bill.get("no"));
				waitFor(BuyDetailActivity.class, 3);
				return;
			}
		}
	}

	@Test
	public void oneSuppliersPurchaseFiguresAndBillsDownToABill() {
		login("admin", "123456");
		closeDialogs();
		tapTile("320301");
		waitFor(BuyReportActivity.class, 3);
		app.step("click buy_detail");
		waitFor(BuyReportListActivity.class, 3);
		app.step("click supplier_btn");
		await(app, () -> !rows().isEmpty() && rows().get(0).contains("进货笔数："), 8);
		String name = rows().get(0).get(1);
		// LISTAGG joins a bill's product names in line order with 、, which is the form the bill
		// row shows.
		List<Map<String, Object>> bills = server.query("SELECT b.billno AS no, b.billtype AS t, b.goodsamt AS a, "
				+ "(SELECT LISTAGG(p.productname, '、') WITHIN GROUP (ORDER BY l.lineno) FROM billline l JOIN product p "
				+ "ON p.productid = l.productid WHERE l.billid = b.billid) AS names FROM bill b JOIN supplier s "
				+ "ON s.supplierid = b.supplierid WHERE b.corpid = 'C1' AND b.writeback = '0' AND b.billtype IN (3, 4) "
				+ "AND b.billdate >= ? AND b.billdate < ? AND s.suppliername = ? ORDER BY b.billdate DESC, b.billno DESC",
				MONTH, NEXT_MONTH, name);
		// Purchases are counted and their goodsamt summed, and returns are summed separately, to
		// match the supplier's three figures.
		BigDecimal bought = BigDecimal.ZERO, returned = BigDecimal.ZERO;
		int count = 0;
		for (Map<String, Object> bill : bills) {
			boolean buy = Integer.valueOf(3).equals(bill.get("t"));
			count += buy ? 1 : 0;
			bought = buy ? bought.add(dec(bill.get("a"))) : bought;
			returned = buy ? returned : returned.add(dec(bill.get("a")));
		}
		tapRow(name);
		waitFor(BuySupplierStatisticsActivity.class, 3);
		assertEquals(name, joined(app, "supplier_name"));
		assertTrue(joined(app, "buy_count").endsWith(count + "笔"));
		assertTrue(joined(app, "buy_amt").endsWith(yuanSplit(bought)));
		assertTrue(joined(app, "return_amt").endsWith(yuanSplit(returned)));

		app.step("click buy_running");
		waitFor(BuySupplierDetailListActivity.class, 3);
		awaitRows(bills.size());
		List<String> shown = new ArrayList<String>();
		for (List<String> row : rows()) {
			shown.addAll(row);
		}
		for (Map<String, Object> bill : bills) {
			int at = shown.indexOf(bill.get("no"));
			assertTrue(bill.get("no") + " in " + shown, at >= 0);
			boolean buy = Integer.valueOf(3).equals(bill.get("t"));
			// The four texts after each bill number are the goods label, the names, the amount
			// label and the amount.
			assertEquals(Arrays.asList(buy ? "进货商品：" : "退货商品：", bill.get("names"), buy ? "进货额：" : "退货额：",
					yuan(bill.get("a"))), shown.subList(at + 1, at + 5));
		}
		// The last bill in newest-first order is the oldest. Its type decides whether the purchase
		// or the return detail screen must open, and the raw Class cast lets the ternary yield
		// either class.
		Map<String, Object> last = bills.get(bills.size() - 1);
		tapRow((String) last.get("no"));
		waitFor(Integer.valueOf(3).equals(last.get("t")) ? (Class) BuyDetailActivity.class : BuyReturnDetailActivity.class, 3);
	}
}
