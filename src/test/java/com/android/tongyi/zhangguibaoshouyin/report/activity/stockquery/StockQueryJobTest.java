/*
 * Checks the stock lookup of branch B0 against product and stockmove rows. From the shop tile it
 * checks the list with and without deactivated products and with a class filter. From the search
 * screen, opened by its intent, it checks a text search and a code entered on the scan screen. It
 * also checks one product's detail with its movements, first all of them and then purchases only.
 * Each expected list comes from stock(), whose rows keep fixed positions (0 name, 2 stock with
 * unit, 4 barcode, 6 price) that later tests index directly.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.stockquery;

import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.android.tongyi.zhangguibaoshouyin.report.StockJobTest;
import com.android.tongyi.zhangguibaoshouyin.report.activity.common.ProductClassSelectActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.common.StockBusinessActivity;
import com.obbedor.app.core.common.WiseActions;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import scanner.ScanActivity;

/**
 * Stock lookup: current stock and retail price per product of a branch from the shop tile (class filter,
 * deactivated products shown or not) or the stock chart's search screen (text or a scanned code), and one
 * product's stock movements; figures from the store's stock movements (stockmove).
 */
public class StockQueryJobTest extends StockJobTest {

	/** The rows the lookup shows for the products of the branch (the ones in use only, or all), of the classes LIKE ?. */
	private List<List<String>> stock(String branch, boolean withDeactivated, String classes) {
		List<List<String>> rows = new ArrayList<List<String>>();
		// The branch test sits in the LEFT JOIN's ON clause, not in the WHERE, so products with no
		// movement in the branch still appear and COALESCE gives them stock 0. The state list is
		// ('1', '0') with deactivated products and ('1', '1') without them. classes is a LIKE
		// pattern, so "%" takes every class and "K11" only that exact classid.
		for (Map<String, Object> p : server.query("SELECT p.productname AS n, p.unitname AS u, p.barcode AS bc, "
				+ "p.saleprice AS price, COALESCE(SUM(m.qty), 0) AS stock FROM product p LEFT JOIN stockmove m "
				+ "ON m.productid = p.productid AND m.contactid = ? WHERE p.corpid = 'C1' AND p.classid LIKE ? "
				+ "AND p.state IN ('1', ?) GROUP BY p.productname, p.unitname, p.barcode, p.saleprice, p.sort ORDER BY p.sort",
				branch, classes, withDeactivated ? "0" : "1")) {
			rows.add(Arrays.asList((String) p.get("n"), "库存：", count(p.get("stock")) + p.get("u"), "条码：",
					(String) p.get("bc"), "参考售价：", yuan(p.get("price"))));
		}
		return rows;
	}

	private void openFromTheShopTile() {
		login("admin", "123456");
		closeDialogs();
		app.clickText("店铺");
		app.clickText("库存查询");
		waitFor(StockQueryActivity.class, 3);
	}

	@Test
	public void stockLookupFromTheShopTileWithTheDeactivatedToggleAndAClass() {
		openFromTheShopTile();
		assertEquals("好邻居总店", joined(app, "branch"));
		List<List<String>> all = stock("B0", true, "%");
		// Waiting for the row count before comparing keeps a partly filled list from failing the
		// equality.
		await(app, () -> rows().size() == all.size(), 8);
		assertEquals(all, rows());

		// The default listing above includes deactivated products. Turning state_img off in this
		// panel and confirming with finish_btn is expected to leave only products in use.
		app.step("click btnRightSecond");
		app.step("click state_img");
		app.step("click finish_btn");
		List<List<String>> inUse = stock("B0", false, "%");
		await(app, () -> rows().size() == inUse.size(), 8);
		assertEquals(inUse, rows());

		app.step("click btnRightFirst");
		waitFor(ProductClassSelectActivity.class, 3);
		await(app, () -> app.texts().contains("食品"), 5);
		app.clickText("食品");
		await(app, () -> app.texts().contains("零食"), 5);
		app.clickText("零食");
		waitFor(StockQueryActivity.class, 3);
		assertEquals("全部>食品>零食", joined(app, "class_name"));
		// The deactivated products stay hidden from the earlier toggle, hence false. The pattern
		// has no wildcard, so only classid K11 counts.
		List<List<String>> snacks = stock("B0", false, "K11");
		await(app, () -> rows().size() == snacks.size(), 8);
		assertEquals(snacks, rows());
	}

	@Test
	public void stockChartSearchFindsByNameAndByAScannedCode() {
		login("admin", "123456");
		closeDialogs();
		// the stock chart (report type 3) opens the search screen with this intent
		app.open(new Intent(WiseActions.StockQuerySearch_Action), -1);
		waitFor(StockQuerySearchActivity.class, 3);
		List<List<String>> inUse = stock("B0", false, "%");
		await(app, () -> rows().size() == inUse.size(), 8);
		assertEquals(inUse, rows());

		app.step("type search_text 矿泉");
		app.step("key search_text search");
		await(app, () -> rows().size() == 1, 8);
		// The typed text sent with the search key narrows the list to the single product 矿泉水.
		assertEquals("矿泉水", rows().get(0).get(0));

		app.step("click clear_btn");
		// Takes the third in-use product of class K12 in sort order, kept as a one-row list so it
		// can be compared whole with rows(). Its barcode at index 4 is entered on the scan screen.
		List<List<String>> milk = stock("B0", false, "K12").subList(2, 3);
		app.step("click barcode_btn");
		waitFor(ScanActivity.class, 3);
		((EditText) app.current().findViewById(ScanActivity.ID_CODE)).setText(milk.get(0).get(4));
		app.current().findViewById(ScanActivity.ID_OK).performClick();
		app.run(300);
		waitFor(StockQuerySearchActivity.class, 3);
		// After OK on the scan screen, the search field must hold the code and the list must show
		// that product alone.
		assertEquals(milk.get(0).get(4), joined(app, "search_text"));
		await(app, () -> rows().equals(milk), 8);
	}

	@Test
	public void oneProductsMovementsAndThePurchasesAmongThem() {
		openFromTheShopTile();
		// Takes the first product in sort order, deactivated ones included. Its movements are read
		// below as P1 with unit 袋, so the test relies on that product being P1.
		List<String> chips = stock("B0", true, "%").get(0);
		awaitRows(2);
		tapRow(chips.get(0));
		waitFor(StockQueryDetailActivity.class, 3);
		assertEquals(chips.get(0), joined(app, "product_name"));
		assertEquals(chips.get(4), joined(app, "barcode"));
		assertEquals(chips.get(2), joined(app, "stock_count"));
		assertEquals(chips.get(6), joined(app, "refer_price"));
		awaitRows(2);
		scrollToTheEnd();
		List<List<String>> moves = storedMovements("B0", "P1", "袋");
		assertEquals(moves, shownMovements());

		app.step("click btnRightSecond");
		waitFor(StockBusinessActivity.class, 3);
		app.step("click buy");
		waitFor(StockQueryDetailActivity.class, 3);
		List<List<String>> purchases = new ArrayList<List<String>>();
		for (List<String> move : moves) {
			// Purchase movements are those whose first text starts with JH. After choosing buy,
			// exactly these are expected, each with one 进货单： row.
			if (move.get(0).startsWith("JH")) {
				purchases.add(move);
			}
		}
		await(app, () -> shownMovements().equals(purchases), 8);
		assertEquals(purchases.size(), rowsWith("进货单：").size());
	}
}
