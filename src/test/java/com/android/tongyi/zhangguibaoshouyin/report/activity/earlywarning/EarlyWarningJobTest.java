/*
 * Checks the warning screen's three counts and its list of products against figures computed from
 * the server tables. outOfLimits filters the STOCK query in Java, count fills the OWING template
 * for clients or suppliers, and the tests compare these with the screen's texts and list rows
 * after login and a tap on iv_warning. One test moves a product's minimum above its stock before
 * login, so the count rises by one; another logs in as a user without the receivables permission
 * and expects a refusal dialog instead of a new screen.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.earlywarning;

import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.android.tongyi.zhangguibaoshouyin.report.activity.payments.CollectionAndPaymentActivity;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Warnings, from the main screen's warning icon: how many products are above their maximum or below
 * their minimum stock in the login's branch, how many members owe money and how many suppliers are
 * owed, and the list of products out of their limits.
 */
public class EarlyWarningJobTest extends JobTest {

	/** The in-use products of the head branch with their stock, those out of their limits first. */
	private static final String STOCK = "SELECT p.productname, p.barcode, p.minstock, p.maxstock, COALESCE((SELECT SUM(m.qty) "
			+ "FROM stockmove m WHERE m.productid = p.productid AND m.contactid = 'B0'), 0) AS stock FROM product p "
			+ "WHERE p.corpid = 'C1' AND p.state = '1' ORDER BY p.sort";
	/**
	 * Template filled by String.format: %1$s is the key column, %2$s the party table, %3$s the
	 * bill types. A party owes its initial arrears plus, over its bills not written back, arrears
	 * of types 1 and 3, less arrears of types 2 and 4, less paid plus discount for any other
	 * listed type; e.g. arrears 100 on a type 1 bill and 30 paid on a type 8 bill leave 70, which
	 * is counted. Only parties with owed above zero count.
	 */
	private static final String OWING = "SELECT COUNT(*) AS n FROM (SELECT x.initarrears + COALESCE((SELECT SUM(CASE "
			+ "WHEN b.billtype IN (1, 3) THEN b.arrears WHEN b.billtype IN (2, 4) THEN -b.arrears ELSE -(b.paidamt + b.favamt) END) "
			+ "FROM bill b WHERE b.%1$s = x.%1$s AND b.billtype IN (%3$s) AND b.writeback = '0'), 0) AS owed FROM %2$s x "
			+ "WHERE x.corpid = 'C1') t "
			+ "WHERE owed > 0";

	@Test
	public void warningsCountStockAndArrearsAndListTheProducts() {
		login("admin", "123456");
		closeDialogs();
		app.step("click iv_warning");
		waitFor(EarlyWarningActivity.class, 2);
		List<Map<String, Object>> out = outOfLimits();
		awaitText(app, "item_tv_1_num", String.valueOf(out.size()));
		// Clients are summed over bill types 1, 2 and 8, suppliers over 3, 4 and 9.
		assertEquals(count("clientid", "client", "1, 2, 8"), text(app, "item_tv_2_num"));
		assertEquals(count("supplierid", "supplier", "3, 4, 9"), text(app, "item_tv_3_num"));

		app.step("click item_rela_1");
		StockWaringActivity list = waitFor(StockWaringActivity.class, 2);
		// The list rows must match outOfLimits in STOCK's order, row by row.
		awaitRows(app, list.listView, out.size());
		for (int i = 0; i < out.size(); i++) {
			List<String> row = texts(list.listView.getAdapter().getView(i, null, list.listView));
			Map<String, Object> p = out.get(i);
			assertTrue(row.contains(p.get("productname")));
			assertTrue(row.contains(p.get("barcode")));
			assertTrue(row.contains(qty(p.get("stock"))));
			assertTrue(row.contains("最低库存量：" + qty(p.get("minstock"))));
			assertTrue(row.contains("最高库存量：" + qty(p.get("maxstock"))));
		}
		app.step("back");

		// the supplier tile opens the payables
		waitFor(EarlyWarningActivity.class, 2);
		app.step("click item_rela_3");
		CollectionAndPaymentActivity payables = waitFor(CollectionAndPaymentActivity.class, 2);
		// listView_two may still be null while the screen builds; its adapter holds one row more
		// than the suppliers owed, so one is taken off before comparing.
		until(app, 5, () -> payables.listView_two != null && payables.listView_two.getAdapter().getCount() > 1);
		assertEquals(Integer.parseInt(count("supplierid", "supplier", "3, 4, 9")), payables.listView_two.getAdapter().getCount() - 1);
	}

	@Test
	public void aProductBelowItsNewMinimumAddsToTheStockWarnings() {
		List<Map<String, Object>> before = outOfLimits();
		// ok ends as the last product not out of limits; contains compares whole rows, every
		// column included.
		Map<String, Object> ok = null;
		for (Map<String, Object> p : server.query(STOCK)) {
			if (!before.contains(p)) ok = p;
		}
		// Raises that product's minimum to its stock plus one; e.g. stock 4 gives minimum 5, so
		// stock falls below it. This runs before login, so the screen reads the changed minimum.
		server.execute("UPDATE product SET minstock = ? WHERE corpid = 'C1' AND productname = ?",
				new BigDecimal(ok.get("stock").toString()).add(BigDecimal.ONE), ok.get("productname"));
		assertEquals(before.size() + 1, outOfLimits().size());

		login("admin", "123456");
		closeDialogs();
		app.step("click iv_warning");
		waitFor(EarlyWarningActivity.class, 2);
		awaitText(app, "item_tv_1_num", String.valueOf(before.size() + 1));
		app.step("click item_rela_1");
		StockWaringActivity list = waitFor(StockWaringActivity.class, 2);
		awaitRows(app, list.listView, before.size() + 1);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < before.size() + 1; i++) rows.addAll(texts(list.listView.getAdapter().getView(i, null, list.listView)));
		assertTrue(rows.contains(ok.get("productname")));
	}

	@Test
	public void aTileNeedsItsPermission() {
		// the shop manager may see stock but not receivables
		login("lina", "123456");
		closeDialogs();
		app.step("click iv_warning");
		waitFor(EarlyWarningActivity.class, 2);
		app.step("click item_rela_2");
		// The refused tap leaves the warning screen in front and shows a dialog with the
		// permission message.
		assertEquals(EarlyWarningActivity.class, app.current().getClass());
		assertTrue(texts(app.dialog().getWindow().getDecorView()).contains("您没有查看此功能的权限"));
	}

	private static List<Map<String, Object>> outOfLimits() {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : server.query(STOCK)) {
			BigDecimal stock = dec(p.get("stock")), min = dec(p.get("minstock")), max = dec(p.get("maxstock"));
			// A product is out when it has a positive maximum and more stock than that, or less
			// stock than its minimum; a maximum of 0 sets no upper limit. E.g. stock 12, minimum
			// 2, maximum 10 is out; the same with maximum 0 is not.
			if ((max.signum() > 0 && stock.compareTo(max) > 0) || stock.compareTo(min) < 0) out.add(p);
		}
		return out;
	}

	private static String count(String key, String table, String billTypes) {
		// Returned as text because it is compared with the count views.
		return String.valueOf(server.query(String.format(OWING, key, table, billTypes)).get(0).get("n"));
	}
}
