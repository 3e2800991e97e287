package com.android.tongyi.zhangguibaoshouyin.report.activity.salesrecords;

import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Sales and sales-return records of the shop tab: two tabs, newest first by day, period, search, paging. */
public class SalesRecordsJobTest extends JobTest {

	/** The chain's sales (type 1) or sale returns (2), not voided, newest first, as the records show them. */
	private List<Map<String, Object>> records(int type, String condition, int limit) {
		// The outer select lets the condition use the aliases name and names. Bills with the same
		// time are ordered by bill number so the order is fixed. The limit is the number of
		// records the list should hold.
		return server.query("SELECT * FROM (SELECT b.billno, b.billdate, FORMATDATETIME(b.billdate, 'yyyy-MM-dd') AS d, b.paidamt, "
				+ "COALESCE(cl.clientname, '来宾') AS name, (SELECT LISTAGG(p.productname, '、') WITHIN GROUP (ORDER BY l.lineno) "
				+ "FROM billline l JOIN product p ON p.productid = l.productid WHERE l.billid = b.billid) AS names FROM bill b "
				+ "LEFT JOIN client cl ON cl.clientid = b.clientid WHERE b.corpid = 'C1' AND b.billtype = ? AND b.writeback = '0') r "
				+ "WHERE 1 = 1 " + condition + " ORDER BY billdate DESC, billno DESC LIMIT ?", type, limit);
	}

	/** Each day's header, then its records as "name amount bill-no products". */
	private static List<String> grouped(List<Map<String, Object>> records) {
		return byDay(records, r -> r.get("name") + " " + money(r.get("paidamt")) + " " + r.get("billno") + " " + r.get("names"));
	}

	private SalesRecordsActivity open() {
		login("admin", "123456");
		closeDialogs();
		app.clickText("店铺");
		app.run(1000);
		closeDialogs();
		app.clickText("销售记录");
		return waitFor(SalesRecordsActivity.class, 3);
	}

	@Test
	public void salesRecordsListAllSalesByDayPageOnAndShowTheReturnsTab() {
		SalesRecordsActivity records = open();
		app.run(1000);
		// The first page holds 15 records.
		assertEquals(grouped(records(1, "", 15)), joinedRows(records.listView_one));

		// the shown tab's list (the returns tab's lies beside it) swiped to its end asks for its next page
		app.step("swipe pull_down_view up");
		app.run(1500);
		// After one more page the list holds the first 30 records: both pages, still grouped by
		// day.
		assertEquals(grouped(records(1, "", 30)), joinedRows(records.listView_one));

		click(app, "supplier_btn");
		app.run(1000);
		assertEquals(grouped(records(2, "", 15)), joinedRows(records.listView_two));
	}

	@Test
	public void aPeriodAndASearchNarrowTheRecordsAndARefusedRangeKeepsThePeriod() {
		SalesRecordsActivity records = open();
		focus(app);
		app.clickText("筛选");
		click(app, "today_btn");
		app.run(1000);
		String today = "AND billdate >= CURRENT_DATE AND billdate < DATEADD('DAY', 1, CURRENT_DATE) ";
		assertEquals(grouped(records(1, today, 15)), joinedRows(records.listView_one));

		endBeforeStartIsRefused(app);

		search(app, "薯片");
		List<Map<String, Object>> found = records(1, today + "AND (names LIKE '%薯片%' OR name LIKE '%薯片%' OR billno LIKE '%薯片%') ", 15);
		// The search has to narrow the list: at least one match, and fewer than the 15-limited
		// records of today.
		assertTrue(found.size() > 0 && found.size() < records(1, today, 15).size());
		assertEquals(grouped(found), joinedRows(records.listView_one));
	}
}
