/*
 * Checks the stock report against product, productclass and stockmove rows. The cases are the own
 * branch from the report tile and the clerk's branch from the chart. They also cover the search
 * screen by text and by scanned code, and one product's in/out figures with its movements filtered
 * by business type. The rest cover class filtering across a branch change and refused or monthly
 * periods. stock() gives the per-product figures and cost() the unit cost from them. assertStock()
 * turns both into the expected rows and header total and waits for the screen to match.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.stockstate;

import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.android.tongyi.zhangguibaoshouyin.report.StockJobTest;
import com.android.tongyi.zhangguibaoshouyin.report.activity.common.CommonSelectActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.common.ProductClassSelectActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.common.StockBusinessActivity;

import org.junit.Test;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import scanner.ScanActivity;

/**
 * The stock report: value, stock and in/out per product of a branch from the report tile or the stock
 * chart, its search screen (text or a scanned code), a class filter, a period, and one product's in/out
 * down to its stock movements by business type; figures from the store's stock movements (stockmove).
 */
public class StockStateJobTest extends StockJobTest {

	/** Per product of the chain (in the classes given, all when none): stock, opening, in, out and cost in the branch. */
	private List<Map<String, Object>> stock(String branch, String... classes) {
		// The branch comes first because the query's first placeholder is in the JOIN's ON clause.
		// Each class then adds two parameters, for its classid and parentid placeholders.
		List<Object> params = new ArrayList<Object>(Arrays.asList(branch));
		StringBuilder in = new StringBuilder();
		for (String c : classes) {
			// The first class opens the IN subquery and later ones add OR terms; the closing
			// bracket is added in the query. With classes {"K12"} the filter becomes classid IN
			// (SELECT classid FROM productclass WHERE classid = 'K12' OR parentid = 'K12'), so K12
			// and its direct children. With no classes there is no class filter.
			in.append(in.length() == 0 ? " AND p.classid IN (SELECT classid FROM productclass WHERE classid = ? OR parentid = ?"
					: " OR classid = ? OR parentid = ?");
			params.add(c);
			params.add(c);
		}
		// For each product: stock sums every movement, and init sums only wapitype 1. inq and outq
		// split the other movements by sign, with outq made positive. cv and cq sum the value and
		// quantity of wapitype 1 and 2, and since they have no ELSE they are null when neither
		// type occurs.
		return server.query("SELECT p.productname AS n, p.barcode AS bc, p.unitname AS u, p.costprice AS cp, "
				+ "COALESCE(SUM(m.qty), 0) AS stock, SUM(CASE WHEN m.wapitype = 1 THEN m.qty ELSE 0 END) AS init, "
				+ "SUM(CASE WHEN m.wapitype <> 1 AND m.qty > 0 THEN m.qty ELSE 0 END) AS inq, "
				+ "SUM(CASE WHEN m.wapitype <> 1 AND m.qty < 0 THEN -m.qty ELSE 0 END) AS outq, "
				+ "SUM(CASE WHEN m.wapitype IN (1, 2) THEN m.qty * m.cost END) AS cv, "
				+ "SUM(CASE WHEN m.wapitype IN (1, 2) THEN m.qty END) AS cq FROM product p LEFT JOIN stockmove m "
				+ "ON m.productid = p.productid AND m.contactid = ? WHERE p.corpid = 'C1'" + (in.length() == 0 ? "" : in + ")")
				+ " GROUP BY p.productname, p.barcode, p.unitname, p.costprice, p.sort ORDER BY p.sort", params.toArray());
	}

	/** Unit cost: opening stock and purchases weighted by quantity. */
	private static BigDecimal cost(Map<String, Object> p) {
		// Weighted cost is cv / cq to four places, HALF_UP, when cq is positive; otherwise it is
		// the product's costprice. Example: 10 at 2.00 opening and 10 at 3.00 bought give 50 / 20
		// = 2.5000.
		return dec(p.get("cq")).signum() > 0 ? dec(p.get("cv")).divide(dec(p.get("cq")), 4, RoundingMode.HALF_UP) : dec(p.get("cp"));
	}

	/** The list shows every product with its current stock and value and its in/out, the header the total value. */
	private void assertStock(List<Map<String, Object>> products) {
		List<List<String>> expected = new ArrayList<List<String>>();
		BigDecimal total = BigDecimal.ZERO;
		for (Map<String, Object> p : products) {
			// Stock value is current stock times that cost, e.g. 7 × 2.5000 = 17.5; the header
			// total adds these up.
			BigDecimal amt = dec(p.get("stock")).multiply(cost(p));
			total = total.add(amt);
			expected.add(Arrays.asList((String) p.get("n"), "库存：", count(p.get("stock")) + p.get("u"), "库存金额：", yuan(amt),
					"入库：", count(p.get("inq")) + p.get("u"), "出库：", count(p.get("outq")) + p.get("u")));
		}
		String value = yuan(total);
		// Waits for both the row count and the header total, since the rows can match before
		// totalAmt shows the new value.
		await(app, () -> rows().size() == expected.size() && joined(app, "totalAmt").endsWith(value), 8);
		assertEquals(expected, rows());
	}

	/** Picks the class 食品>饮料 with the filter button and sees it named on the report. */
	private void pickDrinks() {
		app.step("click btnRightFirst");
		waitFor(ProductClassSelectActivity.class, 3);
		await(app, () -> app.texts().contains("食品"), 5);
		app.clickText("食品");
		await(app, () -> app.texts().contains("饮料"), 5);
		app.clickText("饮料");
		waitFor(StockStateActivity.class, 3);
		assertEquals("全部>食品>饮料", joined(app, "class_name"));
	}

	private void openStockReport(String name) {
		login(name, "123456");
		closeDialogs();
		// The report is found by tile id 320302, the same id the clerk test grants so the chart
		// opens it.
		tapTile("320302");
		waitFor(StockStateActivity.class, 3);
	}

	@Test
	public void stockReportFromTheTileShowsTheStockOfTheOwnBranch() {
		openStockReport("admin");
		assertEquals("好邻居总店", joined(app, "branch"));
		assertEquals("全部", joined(app, "time_duration"));
		assertStock(stock("B0"));
	}

	@Test
	public void stockChartOpensTheStockReportOfTheClerksBranch() {
		// U3's permissions are replaced by 320302 alone before lina logs in. The chart click is
		// then expected to open the stock report on branch B2.
		server.execute("DELETE FROM userperm WHERE userid = 'U3'");
		server.execute("INSERT INTO userperm VALUES ('U3', '320302')");
		login("lina", "123456");
		closeDialogs();
		app.view("chart_view").performClick();
		waitFor(StockStateActivity.class, 3);
		assertEquals("西门店", joined(app, "branch"));
		assertStock(stock("B2"));
	}

	@Test
	public void searchScreenFindsProductsByNameAndByAScannedCode() {
		openStockReport("admin");
		awaitRows(2);
		app.step("click high_level_search_btn");
		waitFor(StockStateSearchActivity.class, 3);
		awaitRows(2);

		app.step("type search_text 饼干");
		app.step("key search_text enter");
		await(app, () -> rows().size() == 1, 8);
		assertEquals("巧克力饼干", rows().get(0).get(0));

		app.step("click clear_btn");
		Map<String, Object> orange = server.one("SELECT productname AS n, barcode AS bc FROM product WHERE productid = 'P4'");
		app.step("click barcode_btn");
		waitFor(ScanActivity.class, 3);
		((EditText) app.current().findViewById(ScanActivity.ID_CODE)).setText((String) orange.get("bc"));
		app.current().findViewById(ScanActivity.ID_OK).performClick();
		app.run(300);
		waitFor(StockStateSearchActivity.class, 3);
		assertEquals(orange.get("bc"), joined(app, "search_text"));
		await(app, () -> rows().size() == 1 && rows().get(0).get(0).equals(orange.get("n")), 8);
	}

	@Test
	public void oneProductsInAndOutThenItsMovementsWithTheirDirectionAndByBusinessType() {
		openStockReport("admin");
		// Takes the first product in sort order across all classes. Its movements are read below
		// as P1, so the test relies on it being P1.
		Map<String, Object> chips = stock("B0").get(0);
		String unit = (String) chips.get("u");
		awaitRows(2);
		tapRow((String) chips.get("n"));
		waitFor(StockInOutStatisticsActivity.class, 3);
		assertEquals("全部时间", joined(app, "duration"));
		assertEquals("库存量" + count(chips.get("stock")) + unit, joined(app, "stock_count"));
		// The cost and value labels use the weighted cost from cost(), the same as on the list.
		assertEquals("成本价" + yuanSplit(cost(chips)), joined(app, "cost_price"));
		assertEquals("库存金额" + yuanSplit(dec(chips.get("stock")).multiply(cost(chips))), joined(app, "all_amt"));
		assertEquals("期初库存" + count(chips.get("init")) + unit, joined(app, "init_stock_count"));
		assertEquals("入库量" + count(chips.get("inq")) + unit, joined(app, "in_count"));
		assertEquals("出库量" + count(chips.get("outq")) + unit, joined(app, "out_count"));

		app.step("click stock_running");
		waitFor(StockRunningActivity.class, 3);
		awaitRows(2);
		scrollToTheEnd();
		// each movement in its direction (入库量 in, 出库量 out), newest first; together they make the stock
		List<List<String>> shown = shownMovements();
		assertEquals(storedMovements("B0", "P1", unit), shown);
		BigDecimal running = BigDecimal.ZERO;
		for (List<String> move : shown) {
			// Strips the unit to parse the quantity, then adds 入库量： rows and subtracts the rest.
			// For example, in 10 and out 3 leave 7, which must equal the product's stock.
			BigDecimal q = new BigDecimal(move.get(2).replace(unit, ""));
			running = move.get(1).equals("入库量：") ? running.add(q) : running.subtract(q);
		}
		assertEquals(count(chips.get("stock")), count(running));

		app.step("click btnRightSecond");
		waitFor(StockBusinessActivity.class, 3);
		app.step("click sale");
		waitFor(StockRunningActivity.class, 3);
		// Counts the product's wapitype 3 movements in B0. After picking sale, the list must show
		// one 销售单： row for each, each with an 出库量： row.
		Map<String, Object> sales = server.one("SELECT COUNT(*) AS c FROM stockmove WHERE contactid = 'B0' AND productid = 'P1' "
				+ "AND wapitype = 3");
		// A 销售单： label in the second row shows that the filtered list has loaded before counting
		// starts.
		await(app, () -> rows().size() > 1 && rows().get(1).get(0).equals("销售单："), 8);
		scrollToTheEnd();
		List<List<String>> saleRows = rowsWith("销售单：");
		assertEquals(((Number) sales.get("c")).intValue(), saleRows.size());
		assertEquals(saleRows.size(), rowsWith("出库量：").size());

		// leaving the picker with Back keeps the filter
		app.step("click btnRightSecond");
		waitFor(StockBusinessActivity.class, 3);
		app.step("back");
		waitFor(StockRunningActivity.class, 3);
		app.run(500);
		assertEquals(saleRows.size(), rowsWith("销售单：").size());
		assertEquals(saleRows.size(), rowsWith("出库量：").size());
	}

	@Test
	public void aClassFilterKeepsTheClassesProductsAndIsDroppedForAnotherBranch() {
		openStockReport("admin");
		awaitRows(2);
		// a refused period leaves all time in force
		app.step("click btnRightSecond");
		refuseEndBeforeStart(app);
		app.step("click btnLeft");
		pickDrinks();
		// Checks class K12 with its children in the head branch, with the period still all time.
		assertStock(stock("B0", "K12"));

		// another branch: the class picked for the head branch is not applied, here or on the search screen
		app.step("click branch");
		waitFor(CommonSelectActivity.class, 3);
		awaitRows(3);
		tapRow("东门店");
		waitFor(StockStateActivity.class, 3);
		// Choosing another branch resets the class to 全部 and lists every product of B1.
		assertEquals("全部", joined(app, "class_name"));
		assertStock(stock("B1"));
		app.step("click high_level_search_btn");
		waitFor(StockStateSearchActivity.class, 3);
		List<Map<String, Object>> all = stock("B1");
		await(app, () -> rows().size() == all.size(), 8);
		// a refused period leaves all time's stock shown
		app.step("click btnRightSecond");
		refuseEndBeforeStart(app);
		app.step("click btnLeft");
		// The first row still has a 库存： cell, which is the all-time layout, not the five-cell
		// in/out layout a period gives.
		assertTrue(rows().get(0).contains("库存："));
		// a product found there shows its figures under that branch's name
		tapRow((String) all.get(0).get("n"));
		waitFor(StockInOutStatisticsActivity.class, 3);
		// The detail names the branch chosen on the report, not the user's own.
		assertEquals("东门店", joined(app, "contact_name"));

		// the same class picked again for this branch applies to it
		app.step("back");
		waitFor(StockStateSearchActivity.class, 3);
		app.step("back");
		waitFor(StockStateActivity.class, 3);
		pickDrinks();
		assertStock(stock("B1", "K12"));
	}

	@Test
	public void aStartDateAfterTheEndDateIsRefusedAndThisMonthShowsItsInAndOut() {
		openStockReport("admin");
		awaitRows(2);
		app.step("click btnRightSecond");
		refuseEndBeforeStart(app);
		assertEquals("全部", joined(app, "time_duration"));

		app.step("click this_month_btn");
		LocalDate month = LocalDate.now().withDayOfMonth(1);
		// The label is built from unpadded year and month numbers, so month 3 reads 3月.
		assertEquals("本月（" + month.getYear() + "年" + month.getMonthValue() + "月）", joined(app, "time_duration"));
		// The date test sits in the ON clause, so products without movements this month stay
		// listed with 0 in and 0 out. The range runs from the first day of the month up to, but
		// not including, the first of the next. Unlike stock(), no wapitype is left out, so every
		// positive movement counts as in.
		List<Map<String, Object>> products = server.query("SELECT p.productname AS n, p.unitname AS u, "
				+ "SUM(CASE WHEN m.qty > 0 THEN m.qty ELSE 0 END) AS inq, SUM(CASE WHEN m.qty < 0 THEN -m.qty ELSE 0 END) AS outq "
				+ "FROM product p LEFT JOIN stockmove m ON m.productid = p.productid AND m.contactid = 'B0' "
				+ "AND m.billdate >= ? AND m.billdate < ? WHERE p.corpid = 'C1' GROUP BY p.productname, p.unitname, p.sort "
				+ "ORDER BY p.sort", month.atStartOfDay(), month.plusMonths(1).atStartOfDay());
		List<List<String>> expected = new ArrayList<List<String>>();
		for (Map<String, Object> p : products) {
			expected.add(Arrays.asList((String) p.get("n"), "入库：", count(p.get("inq")) + p.get("u"), "出库：",
					count(p.get("outq")) + p.get("u")));
		}
		// Five cells in the first row mark the period layout, so the wait can't pass on rows still
		// in the nine-cell stock layout.
		await(app, () -> rows().size() == expected.size() && rows().get(0).size() == 5, 8);
		assertEquals(expected, rows());
	}
}
