/*
 * Follows the shift records down three levels, checking each against the test database. First come
 * the takings per store, then one store's shifts for today, then the bills of its earliest shift,
 * and finally the detail of a stored-value top-up in that shift. Each level waits with until for
 * its list to fill before rows are read. Amounts are compared as two-place strings made by
 * twoPlaces and read from the screen with amountAfter.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.shift;

import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.amountAfter;
import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.dataRows;
import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.texts;
import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.twoPlaces;
import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.android.tongyi.zhangguibaoshouyin.report.activity.detail.StoreDetailActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.oneday.ShiftRecordDetailListActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.oneday.ShiftRecordListActivity;
import com.obbedor.app.core.activity.BaseListActivity;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Shifts of a day (交班记录): the takings per store, one store's shifts, one shift's bills, a stored-value bill. */
public class ShiftJobTest extends JobTest {

	/** Today's takings of a store, net of refunds: cash, bank card and all kinds together. */
	private Map<String, Object> storeTakings(String contactId) {
		// Types 1 and 7 add and refunds (type 2) subtract. For example, 50 cash taken and 20 cash
		// refunded give a cash figure of 30. The total adds all five payment columns, and the day
		// matches on the date part of billdate.
		return server.one("SELECT SUM(CASE billtype WHEN 2 THEN -cashamt ELSE cashamt END) AS cash, "
				+ "SUM(CASE billtype WHEN 2 THEN -bankamt ELSE bankamt END) AS bank, SUM(CASE billtype WHEN 2 THEN "
				+ "-(cashamt + bankamt + preamt + wechatamt + alipayamt) ELSE cashamt + bankamt + preamt + wechatamt + alipayamt "
				+ "END) AS total FROM bill WHERE contactid = ? AND billtype IN (1, 2, 7) AND writeback = '0' "
				+ "AND CAST(billdate AS DATE) = ?", contactId, LocalDate.now());
	}

	@Test
	public void shiftsOfTheDayPerStorePerShiftPerBill() {
		login("admin", "123456");
		app.run(1000);
		closeDialogs();
		app.clickText("店铺");
		// Two left swipes of the pager bring up the page holding the shift-records tile.
		app.step("swipe busi_state_pager left");
		app.step("swipe busi_state_pager left");
		app.clickText("交班记录");
		waitFor(ShiftActivity.class, 3);

		// all stores: each store's takings of today
		List<Map<String, Object>> stores = server.query("SELECT contactid, contactname FROM branch WHERE corpid = 'C1' ORDER BY sort");
		// Waits for the last store's header, so every store's block is on screen before reading.
		until(app, 5, () -> app.texts().contains(stores.get(stores.size() - 1).get("contactname") + " 日结统计"));
		List<String> shown = texts(app.view("handover_record_list"));
		for (Map<String, Object> store : stores) {
			// Text from this store's header onward, so the labels searched come from this store's
			// block and not an earlier one.
			List<String> block = shown.subList(shown.indexOf(store.get("contactname") + " 日结统计"), shown.size());
			Map<String, Object> t = storeTakings((String) store.get("contactid"));
			assertEquals(twoPlaces(t.get("cash")), amountAfter(block, "现金"));
			assertEquals(twoPlaces(t.get("bank")), amountAfter(block, "银联卡"));
			assertEquals(twoPlaces(t.get("total")), amountAfter(block, "合计"));
		}

		// one store: its shifts of today, with the cash (top-ups included), the top-ups and all takings
		app.clickText("好邻居总店 日结统计");
		waitFor(ShiftRecordListActivity.class, 3);
		// Head branch B0's shifts started today, earliest first, each joined to its cashier's name
		// and work number.
		List<Map<String, Object>> shifts = server.query("SELECT h.*, u.username, u.worknumber FROM shift h JOIN sysuser u "
				+ "ON u.userid = h.userid WHERE h.contactid = 'B0' AND CAST(h.startdate AS DATE) = ? ORDER BY h.startdate", LocalDate.now());
		ListView list = ((BaseListActivity) app.current()).listView;
		until(app, 5, () -> dataRows(list).size() == shifts.size());
		List<List<String>> shiftRows = dataRows(list);
		assertEquals(shifts.size(), shiftRows.size());
		for (int i = 0; i < shifts.size(); i++) {
			List<String> row = shiftRows.get(i);
			assertEquals(shifts.get(i).get("username"), row.get(0));
			assertEquals(shifts.get(i).get("worknumber"), row.get(1));
			assertEquals(twoPlaces(shifts.get(i).get("totalcashamt")), amountAfter(row, "现金收银"));
			assertEquals(twoPlaces(shifts.get(i).get("rechargeamt")), amountAfter(row, "会员充值"));
			assertEquals(twoPlaces(shifts.get(i).get("totalreceamt")), amountAfter(row, "收银总额"));
		}

		// one shift: the bills its cashier took in it, newest first, refunds negative
		Map<String, Object> shift = shifts.get(0);
		// Tapping the first shift's cashier name opens that shift's bills.
		app.clickText((String) shift.get("username"));
		waitFor(ShiftRecordDetailListActivity.class, 3);
		// Bills this cashier took at this store inside the shift, from its start (inclusive) to
		// its end (exclusive).
		List<Map<String, Object>> bills = server.query("SELECT b.billno, b.billtype, b.paidamt, b.favamt, c.clientname FROM bill b "
				+ "LEFT JOIN client c ON c.clientid = b.clientid WHERE b.contactid = ? AND b.userid = ? AND b.billtype IN (1, 2, 7) "
				+ "AND b.writeback = '0' AND b.billdate >= ? AND b.billdate < ? ORDER BY b.billdate DESC",
				shift.get("contactid"), shift.get("userid"), shift.get("startdate"), shift.get("enddate"));
		ListView billList = ((BaseListActivity) app.current()).listView;
		until(app, 5, () -> dataRows(billList).size() == bills.size());
		BigDecimal total = BigDecimal.ZERO;
		List<String> expectedNos = new ArrayList<String>(), shownNos = new ArrayList<String>();
		for (int i = 0; i < bills.size(); i++) {
			// Each amount is rounded to two places before summing, so the total is built from the
			// figures as shown.
			BigDecimal amt = new BigDecimal(twoPlaces(bills.get(i).get("paidamt")));
			// Refunds count negative: a 30 sale and a 10 refund give 20.
			total = total.add(((Number) bills.get(i).get("billtype")).intValue() == 2 ? amt.negate() : amt);
			expectedNos.add((String) bills.get(i).get("billno"));
			shownNos.add(dataRows(billList).get(i).get(0));
		}
		assertEquals(expectedNos, shownNos);
		assertEquals(twoPlaces(total), amountAfter(texts(app.view("totalAmt")), "收银总额"));

		// a stored-value top-up opens its bill
		Map<String, Object> topUp = bills.stream().filter(b -> ((Number) b.get("billtype")).intValue() == 7).findFirst().orElse(null);
		assertTrue("the seed has a top-up in this shift", topUp != null);
		// Scrolls the top-up's row into view so clickText can find its number. The short run lets
		// the list lay it out.
		billList.setSelection(bills.indexOf(topUp));
		app.run(300);
		app.clickText((String) topUp.get("billno"));
		waitFor(StoreDetailActivity.class, 3);
		until(app, 5, () -> app.texts().contains(topUp.get("billno")));
		List<String> detail = app.texts();
		// In the detail screen each value follows its label in text order.
		assertEquals(topUp.get("billno"), detail.get(detail.indexOf("单号") + 1));
		assertEquals(topUp.get("clientname"), detail.get(detail.indexOf("会员名称") + 1));
		assertEquals(twoPlaces(topUp.get("paidamt")), amountAfter(detail, "储值金额"));
		assertEquals(twoPlaces(topUp.get("favamt")), amountAfter(detail, "赠送金额"));
	}
}
