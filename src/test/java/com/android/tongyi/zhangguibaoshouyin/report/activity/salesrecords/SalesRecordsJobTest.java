package com.android.tongyi.zhangguibaoshouyin.report.activity.salesrecords;

import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.obbedor.app.core.views.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Sales and sales-return records of the shop tab: two tabs, newest first by day, period, search, paging. */
public class SalesRecordsJobTest extends JobTest {

	/** The chain's sales (type 1) or sale returns (2), not voided, newest first, as the records show them. */
	private List<Map<String, Object>> records(int type, String condition, int limit) {
		return server.query("SELECT * FROM (SELECT b.billno, b.billdate, FORMATDATETIME(b.billdate, 'yyyy-MM-dd') AS d, b.paidamt, "
				+ "COALESCE(cl.clientname, '来宾') AS name, (SELECT LISTAGG(p.productname, '、') WITHIN GROUP (ORDER BY l.lineno) "
				+ "FROM billline l JOIN product p ON p.productid = l.productid WHERE l.billid = b.billid) AS names FROM bill b "
				+ "LEFT JOIN client cl ON cl.clientid = b.clientid WHERE b.corpid = 'C1' AND b.billtype = ? AND b.writeback = '0') r "
				+ "WHERE 1 = 1 " + condition + " ORDER BY billdate DESC, billno DESC LIMIT ?", type, limit);
	}

	/** Each day's header, then its records as "name amount bill-no products". */
	private static List<String> grouped(List<Map<String, Object>> records) {
		List<String> out = new ArrayList<String>();
		String day = "";
		for (Map<String, Object> r : records) {
			if (!day.equals(r.get("d"))) out.add(day = (String) r.get("d"));
			out.add(r.get("name") + " " + money(r.get("paidamt")) + " " + r.get("billno") + " " + r.get("names"));
		}
		return out;
	}

	private static List<String> shown(ListView list) {
		List<String> out = new ArrayList<String>();
		for (List<String> row : rows(list)) out.add(String.join(" ", row));
		return out;
	}

	private SalesRecordsActivity open() {
		login("admin", "123456");
		closeDialogs();
		tapText(app, "店铺");
		app.run(1000);
		closeDialogs();
		tapText(app, "销售记录");
		return waitFor(SalesRecordsActivity.class, 3);
	}

	@Test
	public void salesRecordsListAllSalesByDayPageOnAndShowTheReturnsTab() {
		SalesRecordsActivity records = open();
		app.run(1000);
		assertEquals(grouped(records(1, "", 15)), shown(records.listView_one));

		scrollToEnd(app, records.listView_one);
		assertEquals(grouped(records(1, "", 30)), shown(records.listView_one));

		click(app, "supplier_btn");
		app.run(1000);
		assertEquals(grouped(records(2, "", 15)), shown(records.listView_two));
	}

	@Test
	public void aPeriodAndASearchNarrowTheRecordsAndARefusedRangeKeepsThePeriod() {
		SalesRecordsActivity records = open();
		focus(app);
		tapText(app, "筛选");
		click(app, "today_btn");
		app.run(1000);
		String today = "AND billdate >= CURRENT_DATE AND billdate < DATEADD('DAY', 1, CURRENT_DATE) ";
		assertEquals(grouped(records(1, today, 15)), shown(records.listView_one));

		tapText(app, "筛选");
		WheelView endYear = (WheelView) view(app, "end_year");
		endYear.setCurrentItem(endYear.getCurrentItem() - 1);
		click(app, "finish_btn");
		assertEquals("起始时间不能大于结束时间", app.toast());
		assertTrue(view(app, "finish_btn").isShown());
		click(app, "btnLeft");

		click(app, "btnRightFirst");
		type(app, "top_search", "薯片");
		click(app, "btnRightFirst");
		app.run(1000);
		List<Map<String, Object>> found = records(1, today + "AND (names LIKE '%薯片%' OR name LIKE '%薯片%' OR billno LIKE '%薯片%') ", 15);
		assertTrue(found.size() > 0 && found.size() < records(1, today, 15).size());
		assertEquals(grouped(found), shown(records.listView_one));
	}
}
