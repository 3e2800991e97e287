/*
 * Drives the shop tab through the app harness and checks each number it shows against a query on
 * the server's data for company C1. A test starts with openShopTab, which logs in and opens the
 * tab, then pages the pager and reads labels with text. One test compares the figures on the
 * pager's three pages. The other two tap each of the six shortcuts: an admin must reach the
 * matching screen, and a clerk must get the permission message and stay on the main screen.
 */
package com.android.tongyi.zhangguibaoshouyin.report.tabhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.android.tongyi.zhangguibaoshouyin.report.activity.main.MainActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.payments.CollectionAndPaymentActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.retreatgoods.RetreatGoodsActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.salesrecords.SalesRecordsActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.shift.ShiftActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.staffinformation.StaffInformationActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.stockquery.StockQueryActivity;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The shop tab: today's sales, goods and staff pages, and its six shortcuts with their permission checks. */
public class ShopTabTest extends JobTest {
	/**
	 * Appended to a WHERE clause on bill b: it keeps only bills dated today whose writeback is
	 * '0'.
	 */
	private static final String TODAY = " AND CAST(b.billdate AS DATE) = CURRENT_DATE AND b.writeback = '0'";
	/**
	 * The labels in pager order, two per page, so label i sits on page i / 2: indexes 0 and 1 on
	 * page 0, 2 and 3 on page 1, 4 and 5 on page 2.
	 */
	private static final List<String> SHORTCUTS = Arrays.asList("销售记录", "应收应付款", "库存查询", "进退货记录", "交班记录", "员工资料");

	/**
	 * The button labelled 我知道了 is clicked before the 店铺 tab. The 1500 ms runs let the login and
	 * the tab switch settle before the next step.
	 */
	private void openShopTab(String name) {
		login(name, "123456");
		app.run(1500);
		app.clickText("我知道了");
		app.clickText("店铺");
		app.run(1500);
	}

	/**
	 * Every page reuses the ids sale_amt, sale_profit and sale_count. The id is therefore resolved
	 * by name in the app's package and looked up inside the given chart view, not across the whole
	 * screen.
	 */
	private String text(View chart, String id) {
		return ((TextView) chart.findViewById(chart.getResources().getIdentifier(id, "id", chart.getContext().getPackageName())))
				.getText().toString();
	}

	/**
	 * Takes the first value of the returned row, so it is only called with single-column queries.
	 */
	private Object one(String sql) {
		return server.one(sql).values().iterator().next();
	}

	@Test
	public void adminSeesTodaysSalesGoodsAndStaffPages() {
		openShopTab("admin");
		ViewPager pager = (ViewPager) app.view("busi_state_pager");
		View sales = app.view("busi_state_sale_chart");
		// Bills of type 2 count negatively. Lines of 100 on a type-1 bill and 30 on a type-2 bill
		// give amt 70. A type-1 line with amount 100, qty 2 and cost 30 adds 100 - 60 = 40 to
		// profit.
		Map<String, Object> s = server.one("SELECT SUM(CASE b.billtype WHEN 2 THEN -l.amount ELSE l.amount END) AS amt, "
				+ "SUM(CASE b.billtype WHEN 2 THEN -1 ELSE 1 END * (l.amount - l.qty * l.cost)) AS profit "
				+ "FROM bill b JOIN billline l ON l.billid = b.billid WHERE b.corpid = 'C1' AND b.billtype IN (1, 2)" + TODAY);
		// The screen shows the yuan sign and exactly two decimals, hence setScale(2).
		assertEquals("￥" + ((BigDecimal) s.get("amt")).setScale(2), text(sales, "sale_amt"));
		assertEquals("￥" + ((BigDecimal) s.get("profit")).setScale(2), text(sales, "sale_profit"));
		// Only type-1 bills are counted; type-2 bills lower the amount but not this count.
		assertEquals(one("SELECT COUNT(*) FROM bill b WHERE b.corpid = 'C1' AND b.billtype = 1" + TODAY).toString(),
				text(sales, "sale_count"));

		// After switching to page 1 the goods chart is shown and the sales chart is hidden.
		pager.setCurrentItem(1);
		app.run(500);
		View goods = app.view("employee_chart2");
		assertEquals(View.VISIBLE, goods.getVisibility());
		assertEquals(View.INVISIBLE, sales.getVisibility());
		// the head branch's stock of products in use, their count, and those above their maximum or below their minimum
		String stock = "SELECT p.productid, p.minstock, p.maxstock, COALESCE((SELECT SUM(m.qty) FROM stockmove m "
				+ "WHERE m.productid = p.productid AND m.contactid = 'B0'), 0) AS q FROM product p WHERE p.corpid = 'C1' AND p.state = '1'";
		// stripTrailingZeros plus toPlainString match the screen's form: 12.500 becomes "12.5",
		// and 10.00 becomes "10" rather than "1E+1".
		assertEquals(((BigDecimal) one("SELECT SUM(q) FROM (" + stock + ")")).stripTrailingZeros().toPlainString(),
				text(goods, "sale_amt"));
		assertEquals(one("SELECT COUNT(*) FROM (" + stock + ")").toString(), text(goods, "sale_profit"));
		// A product scores one for stock above its maximum, checked only when maxstock > 0, and
		// one for stock below its minimum. For example, q 12 with max 10 scores 1, and q 5 with
		// max 0 and min 0 scores 0.
		assertEquals(one("SELECT SUM(CASE WHEN maxstock > 0 AND q > maxstock THEN 1 ELSE 0 END + CASE WHEN q < minstock "
				+ "THEN 1 ELSE 0 END) FROM (" + stock + ")").toString(), text(goods, "sale_count"));

		pager.setCurrentItem(2);
		app.run(500);
		View staff = app.view("employee_chart");
		assertEquals(View.VISIBLE, staff.getVisibility());
		// Distinct users with a shift started today at any of the company's branches.
		assertEquals(one("SELECT COUNT(DISTINCT userid) FROM shift WHERE CAST(startdate AS DATE) = CURRENT_DATE "
				+ "AND contactid IN (SELECT contactid FROM branch WHERE corpid = 'C1')").toString(), text(staff, "sale_amt"));
		assertEquals(one("SELECT COUNT(*) FROM client WHERE corpid = 'C1' AND state = '1'").toString(), text(staff, "sale_profit"));
		assertEquals(one("SELECT COUNT(*) FROM supplier WHERE corpid = 'C1' AND state = '1'").toString(), text(staff, "sale_count"));
	}

	@Test
	public void adminOpensTheSixShortcuts() {
		openShopTab("admin");
		// Same order as SHORTCUTS, so screens.get(i) is the activity that label i must open.
		List<Class<? extends Activity>> screens = Arrays.asList(SalesRecordsActivity.class, CollectionAndPaymentActivity.class,
				StockQueryActivity.class, RetreatGoodsActivity.class, ShiftActivity.class, StaffInformationActivity.class);
		for (int i = 0; i < SHORTCUTS.size(); i++) {
			((ViewPager) app.view("busi_state_pager")).setCurrentItem(i / 2);
			app.run(300);
			app.clickText(SHORTCUTS.get(i));
			waitFor(screens.get(i), 3);
			// Finishing the opened screen and waiting for MainActivity puts the next iteration
			// back on the shop tab.
			app.current().finish();
			waitFor(MainActivity.class, 3);
		}
	}

	@Test
	public void clerkWithoutThePermissionsIsToldSoByEveryShortcut() {
		// Sets the clerk's deadline to 30 days after today before logging in.
		server.execute("UPDATE sysuser SET deadline = DATEADD('DAY', 30, CURRENT_DATE) WHERE loginname = 'clerk'");
		openShopTab("clerk");
		for (int i = 0; i < SHORTCUTS.size(); i++) {
			((ViewPager) app.view("busi_state_pager")).setCurrentItem(i / 2);
			app.run(300);
			app.clickText(SHORTCUTS.get(i));
			assertTrue(app.current() instanceof MainActivity);
			// The shortcut label is the assertion message, naming which of the six failed.
			assertTrue(SHORTCUTS.get(i), app.texts().contains("您没有查看此功能的权限"));
			// Closes the message dialog so the next label can be clicked.
			app.clickText("确定");
		}
	}
}
