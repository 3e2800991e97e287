/*
 * Drives the purchase-records screen in the simulated app and checks its lists against bills
 * queried from the test database. Each test logs in and opens the screen through openRecords.
 * awaitBills then polls until the adapter data holds the expected number of bills, and checkRows
 * compares each row's texts and the date headers with what bills returns. Date headers sit in the
 * same data list as entries carrying BusinessData.PARAM_ShowHead, so count and rowOf skip them to
 * reach bill rows. When a test seeds with onePurchaseMoreThanAPage, it calls it before the screen
 * opens so that the first load includes the new bill.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.retreatgoods;

import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.android.tongyi.zhangguibaoshouyin.report.activity.detail.BuyDetailActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.detail.BuyReturnDetailActivity;
import com.obbedor.app.core.bean.BusinessData;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Purchase and purchase-return records (shop tile 进退货记录) of the login's branch, newest first under
 * their dates: two tabs, search, paging and a period; a row opens its bill.
 */
public class RetreatGoodsJobTest extends JobTest {

	/** One more purchase than a page holds. */
	private static void onePurchaseMoreThanAPage() {
		// A type-3 bill for branch B0 dated 500 days back, so it sorts after every other purchase
		// and falls past the first page.
		server.execute("INSERT INTO bill(billid, corpid, contactid, billtype, billno, billdate, createdate, supplierid, userid, "
				+ "busiuserid, goodsamt, dueamt, paidamt, cashamt, accountid) VALUES ('PX', 'C1', 'B0', 3, 'JH-PX', "
				+ "DATEADD('DAY', -500, CURRENT_TIMESTAMP), DATEADD('DAY', -500, CURRENT_TIMESTAMP), 'V2', 'U1', 'U4', 40, 40, "
				+ "40, 40, 'C1-A1')");
		// The bill's only line is 10 units of P1 at 4, which makes the 40 held in each amount
		// column of the bill.
		server.execute("INSERT INTO billline(billid, lineno, productid, qty, price, discountprice, amount, cost) "
				+ "VALUES ('PX', 1, 'P1', 10, 4, 4, 40, 4)");
	}

	@Test
	public void recordsOfBothTabsArePagedSearchedAndOpenTheirBills() {
		// Seeded before the screen opens, so the first query the screen runs already sees the
		// extra bill.
		onePurchaseMoreThanAPage();
		RetreatGoodsActivity screen = openRecords();
		// A null start becomes 2000-01-01 inside bills, and the empty supplier gives LIKE '%%',
		// which matches every name.
		List<Map<String, Object>> buys = bills(3, null, "");
		// Guards that a second page exists, so the scroll below has something to load.
		assertTrue(buys.size() > 15);
		// The first page holds 15 bills; count ignores the header entries mixed in with them.
		awaitBills(screen.listData_one, 15);
		checkRows(screen.listView_one, screen.listData_one, buys.subList(0, 15));
		// Scrolling to the end of the list asks for the next page, after which every purchase is
		// loaded.
		scrollToEnd(app, screen.listView_one);
		awaitBills(screen.listData_one, buys.size());
		checkRows(screen.listView_one, screen.listData_one, buys);

		// Switches to the returns tab (type 4), which fills listData_two and listView_two, not the
		// purchase list.
		app.step("click supplier_btn");
		List<Map<String, Object>> returns = bills(4, null, "");
		awaitBills(screen.listData_two, returns.size());
		checkRows(screen.listView_two, screen.listData_two, returns);
		// rowOf gives the position in the adapter data, header entries included, which is what the
		// tap needs.
		tapRow(app, screen.listView_two, rowOf(screen.listData_two, returns.get(0)));
		waitFor(BuyReturnDetailActivity.class, 2);
		awaitText(app, "busi_no", returns.get(0).get("billno"));
		app.step("back");

		// purchases from one supplier
		waitFor(RetreatGoodsActivity.class, 2);
		// Back on the purchases tab, where the supplier search below applies.
		app.step("click product_btn");
		search(app, "清风日化");
		// Same LIKE filter on the supplier name that the search box is expected to apply.
		List<Map<String, Object>> found = bills(3, null, "清风日化");
		awaitBills(screen.listData_one, found.size());
		checkRows(screen.listView_one, screen.listData_one, found);
		tapRow(app, screen.listView_one, rowOf(screen.listData_one, found.get(0)));
		waitFor(BuyDetailActivity.class, 2);
		awaitText(app, "busi_no", found.get(0).get("billno"));
	}

	@Test
	public void recordsOfAPeriodAndAStartAfterTheEndRefused() {
		RetreatGoodsActivity screen = openRecords();
		awaitBills(screen.listData_one, 15);
		// The first day of the current month, the start date the this-month filter should use.
		LocalDate first = LocalDate.now().withDayOfMonth(1);
		app.clickText("筛选");
		app.step("click this_month_btn");
		List<Map<String, Object>> month = bills(3, first, "");
		awaitBills(screen.listData_one, month.size());
		checkRows(screen.listView_one, screen.listData_one, month);

		endBeforeStartIsRefused(app);
		// closed, the month stays in use, also when the list is pulled to refresh
		app.swipe(screen.mPullDownView_one, "down");
		// Gives the refresh a second to reload before the count is polled.
		app.run(1000);
		awaitBills(screen.listData_one, month.size());
		checkRows(screen.listView_one, screen.listData_one, month);
	}

	@Test
	public void backOnATabItsListReloadsTheFirstPageOnlyAndOpensAtItsTop() {
		onePurchaseMoreThanAPage();
		RetreatGoodsActivity screen = openRecords();
		awaitBills(screen.listData_one, 15);
		// Leaving the purchases tab and coming back makes it reload.
		app.step("click supplier_btn");
		app.step("click product_btn");
		app.run(1500);
		checkRows(screen.listView_one, screen.listData_one, bills(3, null, "").subList(0, 15));
		// Exactly one page, so the second page loaded earlier by the seed is not kept after the
		// reload.
		assertEquals(15, count(screen.listData_one));
		// The reloaded list starts scrolled to its first row.
		assertEquals(0, screen.listView_one.getFirstVisiblePosition());
	}

	private RetreatGoodsActivity openRecords() {
		login("admin", "123456");
		closeDialogs();
		app.clickText("店铺");
		app.clickText("进退货记录");
		RetreatGoodsActivity screen = waitFor(RetreatGoodsActivity.class, 2);
		// the filter button comes up a moment after the screen
		until(app, 5, () -> app.texts().contains("筛选"));
		return screen;
	}

	/** The head branch's purchases (3) or purchase returns (4) from a day on, newest first. */
	private static List<Map<String, Object>> bills(int type, LocalDate from, String supplier) {
		// Only bills whose writeback is '0' count. Ties on billdate are broken by billno
		// descending, the order checkRows expects the rows in.
		return server.query("SELECT b.*, s.suppliername FROM bill b JOIN supplier s ON s.supplierid = b.supplierid "
				+ "WHERE b.contactid = 'B0' AND b.billtype = ? AND b.writeback = '0' AND b.billdate >= ? AND s.suppliername LIKE ? "
				+ "ORDER BY b.billdate DESC, b.billno DESC", type, from == null ? LocalDate.of(2000, 1, 1) : from,
				"%" + supplier + "%");
	}

	/** Each bill has its row (number, supplier, amount paid) under a header of its date. */
	private static void checkRows(ListView list, List<Map<String, Object>> data, List<Map<String, Object>> bills) {
		// Keeps each date once, in first-seen order. Because bills arrive newest first, this gives
		// the headers top to bottom: bills dated d1, d1, d2 give [d1, d2].
		LinkedHashSet<String> days = new LinkedHashSet<String>();
		for (Map<String, Object> b : bills) {
			// The first ten characters of the timestamp's text are its yyyy-MM-dd date.
			days.add(b.get("billdate").toString().substring(0, 10));
			// Builds the row view straight from the adapter, so rows scrolled off screen are
			// checked too.
			List<String> row = texts(list.getAdapter().getView(rowOf(data, b), null, list));
			assertTrue(row.contains(b.get("billno")));
			assertTrue(row.contains(b.get("suppliername")));
			assertTrue(row.contains(yuan(b.get("paidamt"))));
		}
		List<String> headers = new ArrayList<String>();
		// Reads the header text of every header entry in the loaded data. The result can only
		// equal days when the checked bills are exactly those loaded, as in each caller.
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).containsKey(BusinessData.PARAM_ShowHead)) headers.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		assertEquals(new ArrayList<String>(days), headers);
	}

	private static int rowOf(List<Map<String, Object>> data, Map<String, Object> bill) {
		for (int i = 0; i < data.size(); i++) {
			// Header entries are skipped; a bill row is matched by its billid against the entry's
			// BusinessId.
			if (!data.get(i).containsKey(BusinessData.PARAM_ShowHead) && bill.get("billid").equals(data.get(i).get("BusinessId"))) {
				return i;
			}
		}
		throw new AssertionError("no row of " + bill.get("billno"));
	}

	private void awaitBills(List<Map<String, Object>> data, int bills) {
		// until polls for up to 5 seconds. The assert after it makes a list that never reaches the
		// count fail with both numbers.
		until(app, 5, () -> count(data) == bills);
		assertEquals(bills, count(data));
	}

	private static int count(List<Map<String, Object>> data) {
		int n = 0;
		// Counts over a copy, so the loop does not walk the live list while a page load may be
		// changing it.
		for (Map<String, Object> m : new ArrayList<Map<String, Object>>(data)) {
			if (!m.containsKey(BusinessData.PARAM_ShowHead)) n++;
		}
		return n;
	}
}
