/*
 * Checks the receivables and payables screens against balances that the test computes in SQL. The
 * member and supplier queries order rows the same way the app lists them, so rows are compared by
 * index. A statement is opened by tapping the counterparty's row at the same index as in the query
 * result. Statement rows are read from the activity's `listData`, where date headers carry
 * `BusinessData.PARAM_ShowHead`; `rowOf` skips those headers to find a bill by id. Some tests
 * first insert clients or a receipt, so the expected balances reflect those changes.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.payments;

import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.android.tongyi.zhangguibaoshouyin.report.activity.detail.SaleDetailActivity;
import com.obbedor.app.core.bean.BusinessData;

import org.junit.Test;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/**
 * Receivables and payables (shop tile 应收应付款): members and suppliers with what they owe, and one
 * counterparty's statement with its bills and receipts. Balances are worked out from the store:
 * opening arrears, plus what each sale or purchase left unpaid, less returns and receipts.
 */
public class ReceivablesJobTest extends JobTest {

	/**
	 * Balance per client of C1: `initarrears`, plus arrears on sales, minus arrears on returns,
	 * minus paid plus discount on receipts. Only bills that are not written back count, and
	 * `COALESCE` turns a client with no bills into 0. For example, 50 opening, a sale leaving 30,
	 * a return of 10 and a receipt of 20 paid plus 5 discount give 45. Only nonzero balances are
	 * kept, largest first, with ties ordered by `sort`.
	 */
	private static final String MEMBER_BALANCES = "SELECT * FROM (SELECT cl.clientid AS id, cl.clientname AS name, "
			+ "cl.clientcode AS code, cl.sort, cl.initarrears + COALESCE((SELECT SUM(CASE b.billtype WHEN 1 THEN b.arrears "
			+ "WHEN 2 THEN -b.arrears ELSE -(b.paidamt + b.favamt) END) FROM bill b WHERE b.clientid = cl.clientid "
			+ "AND b.billtype IN (1, 2, 8) AND b.writeback = '0'), 0) AS owed FROM client cl WHERE cl.corpid = 'C1') x "
			+ "WHERE owed <> 0 ORDER BY owed DESC, sort";
	/**
	 * The same balance rule for suppliers, using purchases (3), purchase returns (4) and payments
	 * (9).
	 */
	private static final String SUPPLIER_BALANCES = "SELECT * FROM (SELECT s.supplierid AS id, s.suppliername AS name, "
			+ "s.suppliercode AS code, s.sort, s.initarrears + COALESCE((SELECT SUM(CASE b.billtype WHEN 3 THEN b.arrears "
			+ "WHEN 4 THEN -b.arrears ELSE -(b.paidamt + b.favamt) END) FROM bill b WHERE b.supplierid = s.supplierid "
			+ "AND b.billtype IN (3, 4, 9) AND b.writeback = '0'), 0) AS owed FROM supplier s WHERE s.corpid = 'C1') x "
			+ "WHERE owed <> 0 ORDER BY owed DESC, sort";

	@Test
	public void membersAndSuppliersAreListedWithWhatTheyOwe() {
		// more members owing money than one page holds
		for (int i = 1; i <= 12; i++) {
			// Client i owes i yuan, with card code "VIP9" + i and `sort` 100 + i. Added to the
			// fixture's debtors, this must reach more than 15 rows.
			server.execute("INSERT INTO client(clientid, corpid, contactid, clientcode, clientname, phone, initarrears, sort) "
					+ "VALUES (?, 'C1', 'B1', ?, ?, '', ?, ?)", "MX" + i, "VIP9" + i, "赊账客户" + i, i, 100 + i);
		}
		CollectionAndPaymentActivity screen = openReceivables();
		List<Map<String, Object>> members = server.query(MEMBER_BALANCES);
		assertTrue(members.size() > 15);
		// The first page holds 15 rows.
		awaitRows(app, screen.listView_one, 15);
		for (int i = 0; i < 15; i++) {
			List<String> row = row(screen.listView_one, i);
			assertEquals(members.get(i).get("name"), row.get(0));
			assertTrue(row.contains(members.get(i).get("code")));
			assertTrue(row.contains(yuan(members.get(i).get("owed"))));
		}
		// an empty phone reads 无
		assertTrue(row(screen.listView_one, indexOf(members, "孙丽")).contains("无"));
		// Scrolling to the end loads the remaining pages, and one more swipe up shows the "已全部加载"
		// footer.
		scrollToEnd(app, screen.listView_one);
		awaitRows(app, screen.listView_one, members.size());
		assertEquals(members.get(members.size() - 1).get("name"), row(screen.listView_one, members.size() - 1).get(0));
		app.swipe(screen.listView_one, "up");
		assertTrue(texts(screen.listView_one).contains("已全部加载"));

		// `supplier_btn` switches to the suppliers tab, which uses `listView_two`.
		app.step("click supplier_btn");
		List<Map<String, Object>> suppliers = server.query(SUPPLIER_BALANCES);
		awaitRows(app, screen.listView_two, suppliers.size());
		for (int i = 0; i < suppliers.size(); i++) {
			List<String> row = row(screen.listView_two, i);
			assertEquals(suppliers.get(i).get("name"), row.get(0));
			assertTrue(row.contains(yuan(suppliers.get(i).get("owed"))));
		}

		// search by card number on the members tab
		app.step("click product_btn");
		// `product_btn` switches back to the members tab before searching.
		search(app, "VIP0004");
		awaitRows(app, screen.listView_one, 1);
		assertEquals("孙丽", row(screen.listView_one, 0).get(0));
	}

	@Test
	public void aMembersStatementListsItsCreditSalesForAPeriodAndOpensThem() {
		CollectionAndPaymentActivity list = openReceivables();
		List<Map<String, Object>> members = server.query(MEMBER_BALANCES);
		int index = indexOf(members, "周敏");
		awaitRows(app, list.listView_one, members.size());
		tapRow(app, list.listView_one, index);
		ClientArreasActivity statement = waitFor(ClientArreasActivity.class, 2);
		awaitText(app, "client_tv_botton_name", "周敏");
		assertEquals("会员应收款", text(app, "txtTitle"));
		assertEquals(yuan(members.get(index).get("owed")), text(app, "client_tv_bottom_amt"));
		assertEquals("VIP0001", text(app, "client_tv_bottom_cardnum"));
		assertEquals("13900000001", text(app, "client_tv_bottom_phone"));
		List<Map<String, Object>> bills = memberBills("M1", null, null);
		// One more than the bill count, because the statement also lists the opening-balance row,
		// whose id is "" and whose empty field shows 无.
		awaitBills(statement, bills.size() + 1);
		assertTrue(billRow(statement, "").contains("无"));

		// last month only
		LocalDate first = LocalDate.now().withDayOfMonth(1).minusMonths(1), last = first.plusMonths(1).minusDays(1);
		filter("last_month_btn");
		bills = memberBills("M1", first, last);
		awaitBills(statement, bills.size() + 1);
		for (Map<String, Object> b : bills) {
			assertTrue(billRow(statement, (String) b.get("billid")).contains(b.get("billno")));
		}

		// a sale row opens the sale
		Map<String, Object> sale = bills.get(0);
		tapRow(app, statement.listView, rowOf(statement, (String) sale.get("billid")));
		waitFor(SaleDetailActivity.class, 2);
		awaitText(app, "busi_no", sale.get("billno"));
		// The sale's `dueamt` appears as `fareceAmt` on the sale detail.
		assertEquals(yuan(sale.get("dueamt")), text(app, "fareceAmt"));
	}

	@Test
	public void aSuppliersStatementOpensItsPayment() {
		CollectionAndPaymentActivity list = openReceivables();
		app.step("click supplier_btn");
		List<Map<String, Object>> suppliers = server.query(SUPPLIER_BALANCES);
		awaitRows(app, list.listView_two, suppliers.size());
		int index = indexOf(suppliers, "鑫源食品批发");
		tapRow(app, list.listView_two, index);
		ClientArreasActivity statement = waitFor(ClientArreasActivity.class, 2);
		awaitText(app, "client_tv_botton_name", "鑫源食品批发");
		assertEquals("供应商应付款", text(app, "txtTitle"));
		assertEquals("S001", text(app, "client_tv_bottom_phone"));
		assertEquals(yuan(suppliers.get(index).get("owed")), text(app, "client_tv_bottom_amt"));

		Map<String, Object> pay = server.query("SELECT * FROM bill WHERE supplierid = 'V1' AND billtype = 9").get(0);
		// Waits for any rows at all, since the expected count of supplier bills is not computed
		// here.
		awaitBills(statement, -1);
		tapRow(app, statement.listView, rowOf(statement, (String) pay.get("billid")));
		waitFor(TransactionDetailActivity.class, 2);
		awaitText(app, "busi_no", pay.get("billno"));
		assertEquals("供应商应付款明细", text(app, "txtTitle"));
		assertEquals("鑫源食品批发", text(app, "supplier_name"));
		// The payment's `paidamt` is the amount shown on its detail screen.
		assertEquals(yuan(pay.get("paidamt")), text(app, "fareceAmt"));
	}

	@Test
	public void aReceiptLowersTheMembersBalance() {
		// The receipt below is bill type 8 with 37.88 paid, so the type-8 branch of the balance
		// query subtracts it.
		BigDecimal before = owed("周敏");
		server.execute("INSERT INTO bill(billid, corpid, contactid, billtype, billno, billdate, createdate, clientid, userid, "
				+ "busiuserid, goodsamt, dueamt, paidamt, cashamt, accountid, remark) VALUES ('G9', 'C1', 'B0', 8, 'SK-G9', "
				+ "CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 'M1', 'U1', 'U1', 37.88, 37.88, 37.88, 37.88, 'C1-A1', '还款')");
		BigDecimal after = owed("周敏");
		// Checks the SQL balance first, then that the list and the statement show the same figure.
		assertEquals(before.subtract(new BigDecimal("37.88")), after);

		CollectionAndPaymentActivity list = openReceivables();
		List<Map<String, Object>> members = server.query(MEMBER_BALANCES);
		awaitRows(app, list.listView_one, members.size());
		int index = indexOf(members, "周敏");
		assertTrue(row(list.listView_one, index).contains(yuan(after)));
		tapRow(app, list.listView_one, index);
		ClientArreasActivity statement = waitFor(ClientArreasActivity.class, 2);
		awaitText(app, "client_tv_bottom_amt", yuan(after));
		awaitBills(statement, -1);
		// the receipt is the newest row, and the balance after it is what is owed now
		assertTrue(billRow(statement, "G9").contains("SK-G9"));
		assertTrue(billRow(statement, "G9").contains(yuan(after)));
		tapRow(app, statement.listView, rowOf(statement, "G9"));
		waitFor(TransactionDetailActivity.class, 2);
		awaitText(app, "busi_no", "SK-G9");
		assertEquals("会员应收款明细", text(app, "txtTitle"));
		assertEquals("周敏", text(app, "vip_name"));
		assertEquals("￥37.88", text(app, "fareceAmt"));
	}

	@Test
	public void aStartDateAfterTheEndDateIsRefused() {
		CollectionAndPaymentActivity list = openReceivables();
		List<Map<String, Object>> members = server.query(MEMBER_BALANCES);
		awaitRows(app, list.listView_one, members.size());
		tapRow(app, list.listView_one, indexOf(members, "周敏"));
		ClientArreasActivity statement = waitFor(ClientArreasActivity.class, 2);
		int rows = memberBills("M1", null, null).size() + 1;
		awaitBills(statement, rows);

		endBeforeStartIsRefused(app);
		// closed without a range, the statement keeps every bill, also when pulled to refresh
		pullToRefresh(statement.mPullDownView);
		awaitBills(statement, rows);
	}

	// ---- helpers

	private CollectionAndPaymentActivity openReceivables() {
		login("admin", "123456");
		closeDialogs();
		app.clickText("店铺");
		app.clickText("应收应付款");
		return waitFor(CollectionAndPaymentActivity.class, 2);
	}

	/** The member's bills that changed what is owed, newest first, in a period of days (null = open). */
	private static List<Map<String, Object>> memberBills(String clientId, LocalDate first, LocalDate last) {
		// The range is half-open: the upper bound is the day after `last`, so bills from any time
		// on the last day still count. A null bound becomes 2000-01-01 or 2100-01-01. Receipts are
		// kept even when their `arrears` is 0.
		return server.query("SELECT * FROM bill WHERE clientid = ? AND billtype IN (1, 2, 8) AND writeback = '0' "
				+ "AND (arrears <> 0 OR billtype = 8) AND billdate >= ? AND billdate < ? ORDER BY billdate DESC", clientId,
				first == null ? LocalDate.of(2000, 1, 1) : first, last == null ? LocalDate.of(2100, 1, 1) : last.plusDays(1));
	}

	private static BigDecimal owed(String name) {
		List<Map<String, Object>> rows = server.query(MEMBER_BALANCES);
		// Going through `toString` gives a `BigDecimal` whatever numeric type the query returns,
		// so `assertEquals` can compare the value and its scale.
		return new BigDecimal(rows.get(indexOf(rows, name)).get("owed").toString());
	}

	private static int indexOf(List<Map<String, Object>> rows, String name) {
		for (int i = 0; i < rows.size(); i++) {
			// Returns the first row with this name. When none matches it throws an
			// `AssertionError` that names the missing row.
			if (name.equals(rows.get(i).get("name"))) return i;
		}
		throw new AssertionError("no " + name);
	}

	private void filter(String button) {
		// Opens the 筛选 panel, then clicks the period button by its id.
		app.clickText("筛选");
		app.step("click " + button);
	}

	/** Waits for the statement's bill rows (date headers left out); -1 waits for any. */
	private void awaitBills(ClientArreasActivity statement, int bills) {
		// -1 accepts any nonzero count. Otherwise it waits for the exact count and asserts it, so
		// a timeout fails with the actual number.
		until(app, 5, () -> bills < 0 ? billCount(statement) > 0 : billCount(statement) == bills);
		if (bills >= 0) assertEquals(bills, billCount(statement));
	}

	private static int billCount(ClientArreasActivity statement) {
		int n = 0;
		for (Map<String, Object> m : statement.listData) {
			// Rows that carry the header key are date headers and are not counted.
			if (!m.containsKey(BusinessData.PARAM_ShowHead)) n++;
		}
		return n;
	}

	/** The list position of a bill's row ("" = the opening balance). */
	private static int rowOf(ClientArreasActivity statement, String billId) {
		// Returns the index into `listData`, which `billRow` and `tapRow` use directly as the row
		// position. The opening-balance row matches the id "".
		for (int i = 0; i < statement.listData.size(); i++) {
			Map<String, Object> m = statement.listData.get(i);
			if (!m.containsKey(BusinessData.PARAM_ShowHead) && billId.equals(m.get("BusinessId"))) return i;
		}
		throw new AssertionError("no row of " + billId);
	}

	private List<String> billRow(ClientArreasActivity statement, String billId) {
		return row(statement.listView, rowOf(statement, billId));
	}

	/** Pulls the list down from its top and lets go, as a finger does. */
	private void pullToRefresh(View view) {
		// The 1000 ms run gives the refresh time to reload the list.
		app.swipe(view, "down");
		app.run(1000);
	}
}
