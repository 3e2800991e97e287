/*
 * Opens each bill detail screen by firing its action with a BusiId extra, waits until the screen
 * shows the bill's number, and then checks what it shows against rows read from the server's bill,
 * billline, product, supplier and branch tables. The helpers bill, lines, supplier and branch each
 * run one query and take its first row, so every id a test names must exist in the server's data,
 * or get(0) throws. A test opens a line screen by clicking the row's item_main view, runs the app
 * 300 ms, waits for the line activity, then steps back to the parent screen before checking its
 * return list.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.detail;

import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.payments.ReturnSaleBillActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.payments.SaleBillActivity;
import com.obbedor.app.core.common.WiseActions;

import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Bill detail screens, opened by their actions with the bill id their list rows send, and the line
 * screens opened from their lines. Figures come from the server's store.
 */
public class BillDetailJobTest extends JobTest {

	/**
	 * Runs before every test, so each detail screen is opened by intent from a session where admin
	 * is logged in and the opening dialogs are closed.
	 */
	@Before
	public void logIn() {
		login("admin", "123456");
		closeDialogs();
	}

	@Test
	public void saleShowsItsTotalsAndHowItWasPaid() {
		// a cash sale with a whole-bill discount and small change dropped, paid partly by bank card
		String id = "S0-27-2";
		// Splits the paid amount into 50 cash and the rest by bank card, so the cash and bank rows
		// both show and the other three payment rows stay hidden; e.g. paidamt 120 becomes cash 50
		// and bank 70.
		server.execute("UPDATE bill SET cashamt = 50, bankamt = paidamt - 50 WHERE billid = ?", id);
		Map<String, Object> b = bill(id);
		// Waiting for busi_no to show the stored bill number means the bill has loaded before any
		// figure is read.
		open(WiseActions.SaleDetail_Action, id, SaleDetailActivity.class, "busi_no", b.get("billno"));

		BigDecimal goods = dec(b.get("goodsamt")), fav = dec(b.get("favamt")), frac = dec(b.get("fractionamt"));
		assertEquals(yuan(goods), text(app, "totalAmt"));
		assertEquals("整单优惠：", text(app, "discount_label"));
		assertEquals(yuan(fav), text(app, "discount"));
		assertEquals(yuan(frac), text(app, "fractionamt"));
		// The amount due on screen is goods less the whole-bill discount less the dropped change;
		// e.g. goods 100, discount 5 and change 0.4 give 94.6. The next line ties the same field
		// to the stored dueamt, so the stored bill has to agree with this subtraction.
		assertEquals(yuan(goods.subtract(fav).subtract(frac)), text(app, "fareceAmt"));
		assertEquals(yuan(b.get("dueamt")), text(app, "fareceAmt"));
		BigDecimal cash = dec(b.get("cashamt")), bank = dec(b.get("bankamt"));
		// real_amt is shown without the currency sign that yuan's text starts with, so "￥" is put
		// in front before comparing.
		assertEquals(yuan(cash.add(bank)), "￥" + text(app, "real_amt"));
		assertEquals(yuan(cash), text(app, "cash_account_amt"));
		assertEquals(yuan(bank), text(app, "bank_account_amt"));
		assertTrue(app.view("cash_account_amtLL").isShown() && app.view("bank_account_amtLL").isShown());
		assertFalse(app.view("storecard_account_amtLL").isShown() || app.view("wechat_account_amtLL").isShown()
				|| app.view("alipay_account_amtLL").isShown());
		assertFalse(app.view("ll_returnSale").isShown());
		// Each stored line of the bill is one child of the list view.
		assertEquals(lines(id).size(), ((ViewGroup) app.view("listView")).getChildCount());
	}

	@Test
	public void saleLinesAndReturnOpenTheirScreens() {
		// R0-0 is a return of S0-0-1; the quantity on its first line is the return count expected
		// on the sale line's screen.
		Map<String, Object> sale = bill("S0-0-1"), ret = bill("R0-0");
		open(WiseActions.SaleDetail_Action, "S0-0-1", SaleDetailActivity.class, "busi_no", sale.get("billno"));
		List<Map<String, Object>> lines = lines("S0-0-1");
		ViewGroup list = (ViewGroup) app.view("listView");
		assertEquals(lines.size(), list.getChildCount());
		assertTrue(texts(list).contains(lines.get(0).get("productname")));
		// the first line was returned in part: it carries the return mark and its screen the count
		View first = list.getChildAt(0);
		// return_icon is looked up inside the row view, so only the first row's mark is checked.
		assertEquals(View.VISIBLE, first.findViewById(R.id.return_icon).getVisibility());
		// The click goes to the row's item_main view, which opens the line screen; run(300) lets
		// the click's work finish before waitFor looks for the new activity.
		first.findViewById(R.id.item_main).performClick();
		app.run(300);
		waitFor(SaleProductDetailActivity.class, 2);
		assertEquals(lines.get(0).get("productname"), text(app, "product_name"));
		// The count is the quantity as qty formats it, followed directly by the unit name; e.g. if
		// qty gives 3 and the unit is 个, the text is 3个.
		assertEquals(qty(lines.get(0).get("qty")) + lines.get(0).get("unitname"), text(app, "count"));
		assertTrue(app.view("return_count_ll").isShown());
		// Both sides go through qty, so the stored decimal and the on-screen text are compared in
		// the same format.
		assertEquals(qty(lines(ret.get("billid").toString()).get(0).get("qty")), qty(text(app, "return_count")));
		app.step("back");

		waitFor(SaleDetailActivity.class, 2);
		ViewGroup returns = (ViewGroup) app.view("return_listView");
		// The sale has exactly one return bill, so the return list has one row.
		assertEquals(1, returns.getChildCount());
		assertTrue(texts(returns).contains(ret.get("billno")));
		returns.getChildAt(0).findViewById(R.id.item_main).performClick();
		app.run(300);
		waitFor(SaleReturnDetailActivity.class, 2);
		awaitText(app, "busi_no", ret.get("billno"));
		// The return screen also shows the number of the sale it came back from.
		assertTrue(app.texts().contains(sale.get("billno")));
		assertTrue(app.texts().contains(yuan(ret.get("dueamt"))));

		((ViewGroup) app.view("listView")).getChildAt(0).findViewById(R.id.item_main).performClick();
		app.run(300);
		waitFor(BillProductDetailActivity.class, 2);
		// The title tells which kind of bill the line belongs to: 退货商品 for a sale return line.
		assertEquals("退货商品", text(app, "txtTitle"));
		assertEquals(lines.get(0).get("productname"), text(app, "product_name"));
	}

	@Test
	public void purchaseShowsSupplierTotalsLinesAndItsReturn() {
		Map<String, Object> buy = bill("P0-0"), ret = bill("PR0-0");
		open(WiseActions.BuyDetail_Action, "P0-0", BuyDetailActivity.class, "busi_no", buy.get("billno"));
		// The supplier's name is looked up by the purchase bill's supplierid.
		assertTrue(app.texts().contains(supplier(buy)));
		assertTrue(app.texts().contains(yuan(buy.get("goodsamt"))));
		assertTrue(app.texts().contains(yuan(buy.get("otherfee"))));
		assertTrue(app.texts().contains(yuan(buy.get("dueamt"))));
		List<Map<String, Object>> lines = lines("P0-0");
		ViewGroup list = (ViewGroup) app.view("listView");
		assertEquals(lines.size(), list.getChildCount());

		// the line that went partly back to the supplier
		int returned = -1;
		// Finds the purchase line whose product is the first product of the return bill; if
		// several match, the last one wins. If none matches, returned stays -1, getChildAt gives
		// null and the click below throws.
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).get("productid").equals(lines(ret.get("billid").toString()).get(0).get("productid"))) returned = i;
		}
		list.getChildAt(returned).findViewById(R.id.item_main).performClick();
		app.run(300);
		waitFor(BillProductDetailActivity.class, 2);
		assertEquals("进货商品", text(app, "txtTitle"));
		assertEquals(lines.get(returned).get("productname"), text(app, "product_name"));
		// The purchase line screen shows how much of that product went back, taken from the return
		// bill's first line.
		assertEquals(qty(lines(ret.get("billid").toString()).get(0).get("qty")), qty(text(app, "return_count")));
		app.step("back");

		waitFor(BuyDetailActivity.class, 2);
		ViewGroup returns = (ViewGroup) app.view("return_listView");
		assertTrue(texts(returns).contains(ret.get("billno")));
		returns.getChildAt(0).findViewById(R.id.item_main).performClick();
		app.run(300);
		waitFor(BuyReturnDetailActivity.class, 2);
		awaitText(app, "busi_no", ret.get("billno"));
		assertTrue(app.texts().contains(buy.get("billno")));
		// The purchase return screen is checked against the return's paidamt rather than its
		// dueamt.
		assertTrue(app.texts().contains(yuan(ret.get("paidamt"))));
	}

	@Test
	public void transferShowsBothBranchesAndItsLines() {
		// contactid and incontactid each name a branch of the transfer; both branch names must
		// appear on the screen.
		Map<String, Object> t = bill("T1");
		open(WiseActions.TransferDetail_Action, "T1", TransferDetailActivity.class, "busi_no", t.get("billno"));
		List<String> texts = app.texts();
		assertTrue(texts.contains(branch(t.get("contactid"))));
		assertTrue(texts.contains(branch(t.get("incontactid"))));
		List<Map<String, Object>> lines = lines("T1");
		ViewGroup list = (ViewGroup) app.view("listView");
		assertEquals(lines.size(), list.getChildCount());
		// The second row is opened, so T1 needs at least two lines.
		list.getChildAt(1).findViewById(R.id.item_main).performClick();
		app.run(300);
		waitFor(BillProductDetailActivity.class, 2);
		assertEquals("调拨商品", text(app, "txtTitle"));
		assertEquals(lines.get(1).get("productname"), text(app, "product_name"));
		assertEquals(qty(lines.get(1).get("qty")) + lines.get(1).get("unitname"), text(app, "count"));
	}

	@Test
	public void stocktakeTabsSplitLossesAndGains() {
		// The stocktake lines are not opened by the open helper but by the list action with the
		// bill id; the first tab shows every line.
		app.open(new Intent(WiseActions.InventoryCountsList_Action).putExtra("BusiId", "K1"), -1);
		InventoryDetailListActivity screen = waitFor(InventoryDetailListActivity.class, 2);
		List<Map<String, Object>> lines = lines("K1");
		// Lines with negative quantity are losses and positive ones gains; zero counts as neither.
		// E.g. quantities -2, 0 and 5 give one loss and one gain, while the first tab still shows
		// all three.
		int losses = 0, gains = 0;
		for (Map<String, Object> l : lines) {
			if (dec(l.get("qty")).signum() < 0) losses++;
			if (dec(l.get("qty")).signum() > 0) gains++;
		}
		// Each tab is its own ListView on the activity; clicking a tab's text fills the matching
		// list, which awaitRows waits for.
		awaitRows(app, screen.listView_one, lines.size());
		app.clickText("盘亏");
		awaitRows(app, screen.listView_two, losses);
		app.clickText("盘盈");
		awaitRows(app, screen.listView_three, gains);

		// gain ends as the last line with positive quantity; its figures are looked for on the
		// screen opened from the first row of the gains tab.
		Map<String, Object> gain = null;
		for (Map<String, Object> l : lines) {
			if (dec(l.get("qty")).signum() > 0) gain = l;
		}
		ListView list = screen.listView_three;
		// performItemClick with a freshly built row view fires the list's item click listener
		// directly, without the list being laid out.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		app.run(300);
		waitFor(InventoryCountsDetailProductActivity.class, 2);
		List<String> texts = app.texts();
		assertTrue(texts.contains(gain.get("productname")));
		// The line screen shows book, counted and difference quantities, each followed by the unit
		// name.
		assertTrue(texts.contains(qty(gain.get("bookqty")) + gain.get("unitname")));
		assertTrue(texts.contains(qty(gain.get("realqty")) + gain.get("unitname")));
		assertTrue(texts.contains(qty(gain.get("qty")) + gain.get("unitname")));
		app.step("back");

		// the bill's header is in the side menu of the title's info button
		waitFor(InventoryDetailListActivity.class, 2);
		Map<String, Object> take = bill("K1");
		app.step("click btnRightFirst");
		texts = app.texts();
		assertTrue(texts.contains(take.get("billno")));
		assertTrue(texts.contains(take.get("billdate")));
		// The remark is looked for in the string form of all texts, so it matches even when it
		// sits inside a longer text view.
		assertTrue(texts.toString().contains(take.get("remark").toString()));
	}

	@Test
	public void saleAndSaleReturnViewersOpenByTheirActions() {
		Map<String, Object> sale = bill("S0-1-1"), ret = bill("R0-0");
		app.open(new Intent(WiseActions.SaleBill_Action).putExtra("BusiId", "S0-1-1").putExtra("BusinessType", "1"), -1);
		waitFor(SaleBillActivity.class, 2);
		awaitText(app, "busi_no", sale.get("billno"));
		assertEquals(yuan(sale.get("dueamt")), text(app, "fareceAmt"));
		assertEquals(lines("S0-1-1").size(), ((ViewGroup) app.view("listView")).getChildCount());

		app.open(new Intent(WiseActions.ReturnSaleBills_Action).putExtra("BusiId", "R0-0").putExtra("BusinessType", "2"), -1);
		waitFor(ReturnSaleBillActivity.class, 2);
		awaitText(app, "busi_no", ret.get("billno"));
		assertTrue(app.texts().contains(bill("S0-0-1").get("billno")));
	}

	// ---- helpers

	private <T extends Activity> T open(String action, String id, Class<T> screen, String idName, Object expected) {
		// The bill id travels in the BusiId extra, as the list rows send it; the returned activity
		// is the one waitFor found.
		app.open(new Intent(action).putExtra("BusiId", id), -1);
		T activity = waitFor(screen, 2);
		awaitText(app, idName, expected);
		return activity;
	}

	private static Map<String, Object> bill(String id) {
		// Throws IndexOutOfBoundsException if no bill has that id.
		return server.query("SELECT * FROM bill WHERE billid = ?", id).get(0);
	}

	private static List<Map<String, Object>> lines(String id) {
		// Lines come ordered by lineno, the order the detail screens' list rows are compared in,
		// with the product's name and unit joined in.
		return server.query("SELECT l.*, p.productname, p.unitname FROM billline l JOIN product p ON p.productid = l.productid "
				+ "WHERE l.billid = ? ORDER BY l.lineno", id);
	}

	private static String supplier(Map<String, Object> bill) {
		// Name of the bill's supplier; like branch below, it takes the first row and throws if the
		// id is unknown.
		return (String) server.query("SELECT suppliername FROM supplier WHERE supplierid = ?", bill.get("supplierid")).get(0)
				.get("suppliername");
	}

	private static String branch(Object contactId) {
		return (String) server.query("SELECT contactname FROM branch WHERE contactid = ?", contactId).get(0).get("contactname");
	}
}
