/*
 * Checks the report tab of the main screen. It covers which chart a user's first report draws and
 * its figures against bill and billline sums. It also covers paging the chart back a day or a
 * month, and the grid's tiles and the screens they open. Users enter through enter(), and
 * permissions are changed on the server before login. everyFirstReportDrawsItsChart logs out and
 * back in after each change.
 */
package com.android.tongyi.zhangguibaoshouyin.report.tabhost;

import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.money;
import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.profit;
import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.android.tongyi.zhangguibaoshouyin.report.activity.buy.BuyReportActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.employeesale.EmployeeSaleReportActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.login.LoginActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.main.MainActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.oneday.OneDayReportActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.profit.ProfitReportActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.sale.SaleReportActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.stockstate.StockStateActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.vipsale.VipSaleReportActivity;
import com.android.tongyi.zhangguibaoshouyin.report.views.BusinessStateChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.BuyChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.OneDayMoneyChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.SaleChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.SaleProfitChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.StockAmtChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.VipSaleChart;

import org.junit.Test;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The report tab: the headline chart of the user's first report, its date arrows and the grid of reports. */
public class ReportTabTest extends JobTest {

	/** Net sales (sale lines less sale-return lines) and sale bills of a day in the branches. */
	private Object[] sales(LocalDate day, String branches) {
		// branches is pasted into the SQL as it stands: a subquery for admin, or a quoted list
		// such as 'B1'. in holds the filters both queries share.
		String in = " AND CAST(b.billdate AS DATE) = ? AND b.billtype IN (1, 2) AND b.writeback = '0' AND b.contactid IN ("
				+ branches + ")";
		// Return lines are subtracted, so the amount is the day's net sales.
		BigDecimal amt = (BigDecimal) server.one("SELECT SUM(CASE b.billtype WHEN 2 THEN -l.amount ELSE l.amount END) AS a "
				+ "FROM bill b JOIN billline l ON l.billid = b.billid WHERE 1 = 1" + in, day).get("a");
		// The count reuses in with its type test swapped to = 1, so only sale bills are counted.
		Object count = server.one("SELECT COUNT(*) AS n FROM bill b WHERE b.billtype = 1" + in.replace("IN (1, 2)", "= 1"), day).get("n");
		// Returns the amount as ¥ with two decimals and the count as text, the forms the chart
		// shows.
		return new Object[] {"¥" + amt.setScale(2), String.valueOf(count)};
	}

	/** The texts inside a view, joined. */
	private static String shown(View v) {
		StringBuilder s = new StringBuilder();
		// Invisible or gone views give nothing, children included, so hidden labels don't join the
		// text.
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) s.append(((TextView) v).getText());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(shown(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}

	private List<String> tiles() {
		GridView grid = (GridView) app.view("GridView");
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Skips cells that have no visible text.
			String label = shown(grid.getChildAt(i));
			if (!label.isEmpty()) out.add(label);
		}
		return out;
	}

	/** Taps the grid cell with this label. */
	private void tapTile(String label) {
		GridView grid = (GridView) app.view("GridView");
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (shown(grid.getChildAt(i)).equals(label)) {
				// The child index is passed as the adapter position, which holds while the grid
				// shows from its first item.
				grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
				app.run(300);
				return;
			}
		}
		throw new IllegalStateException("no tile " + label);
	}

	private View chart() {
		// The chart is the first child of the chart_view container.
		return ((LinearLayout) app.view("chart_view")).getChildAt(0);
	}

	private void enter(String name) {
		login(name, "123456");
		app.run(1500);
		app.clickText("我知道了");
	}

	@Test
	public void adminSeesTodaysBusinessStateAndAllSevenReportsOpenFromTheGrid() {
		enter("admin");
		assertTrue(chart() instanceof BusinessStateChart);
		// For admin, the day's figures cover every branch of C1.
		Object[] today = sales(LocalDate.now(), "SELECT contactid FROM branch WHERE corpid = 'C1'");
		assertEquals(today[0], shown(app.view("sale_amt")));
		assertEquals(today[1], ((TextView) app.view("sale_count_before_point")).getText().toString());
		List<String> labels = Arrays.asList("日结报表", "商品销售报表", "会员销售报表", "进货报表", "库存报表", "利润报表", "员工业绩报表");
		assertEquals(labels, tiles());
		List<Class<? extends Activity>> screens = Arrays.asList(OneDayReportActivity.class, SaleReportActivity.class,
				VipSaleReportActivity.class, BuyReportActivity.class, StockStateActivity.class, ProfitReportActivity.class,
				EmployeeSaleReportActivity.class);
		// Each screen is finished before the next tap so that the MainActivity grid is on screen
		// again.
		for (int i = 0; i < labels.size(); i++) {
			tapTile(labels.get(i));
			waitFor(screens.get(i), 3);
			app.current().finish();
			waitFor(MainActivity.class, 3);
		}
	}

	@Test
	public void clerkSeesTheSalesOfHisFirstReportPagedByDayAndOnlyHisTiles() {
		server.execute("UPDATE sysuser SET deadline = DATEADD('DAY', 30, CURRENT_DATE) WHERE loginname = 'clerk'");
		enter("clerk");
		// The clerk sees only the tiles of his reports, and the first of them, product sales, sets
		// the chart.
		assertEquals(Arrays.asList("商品销售报表", "库存报表"), tiles());
		assertTrue(chart() instanceof SaleChart);
		LocalDate today = LocalDate.now();
		assertEquals(today.toString(), ((TextView) app.view("today")).getText().toString());
		assertEquals(sales(today, "'B1'")[0], shown(app.view("sale_amt")));
		// The clerk's chart shows - for profit.
		assertEquals("-", shown(app.view("sale_profit")));
		app.step("click previews_date_ll");
		app.run(1000);
		assertEquals(today.minusDays(1).toString(), ((TextView) app.view("today")).getText().toString());
		// One tap back moves the chart to yesterday, showing yesterday's net sales.
		assertEquals(sales(today.minusDays(1), "'B1'")[0], shown(app.view("sale_amt")));
		app.step("click chart_view");
		waitFor(SaleReportActivity.class, 3);
	}

	@Test
	public void everyFirstReportDrawsItsChart() {
		// a user's first report and the chart of its type (2, 4, 5, 6, 7, 8, 9)
		String[] firsts = {"320101", "320201", "320202", "320301", "320302", "320401", "300108"};
		Class<?>[] charts = {OneDayMoneyChart.class, SaleChart.class, VipSaleChart.class, BuyChart.class,
				StockAmtChart.class, SaleProfitChart.class, VipSaleChart.class};
		enter("lina");
		// Each pass replaces U3's permissions with one report id and logs out through ll_first. It
		// then logs in again with the password and checks that the chart is of the type at the
		// same index.
		for (int i = 0; i < firsts.length; i++) {
			server.execute("DELETE FROM userperm WHERE userid = 'U3'");
			server.execute("INSERT INTO userperm VALUES ('U3', ?)", firsts[i]);
			app.step("click ll_first");
			app.clickText("退出登录");
			waitFor(LoginActivity.class, 3);
			app.step("type password 123456");
			app.step("click btn_login");
			waitFor(MainActivity.class, 5);
			app.run(1000);
			assertTrue(charts[i].isInstance(chart()));
			// the reply's figures are on the chart
			assertTrue(shown(chart()), shown(chart()).matches(".*[¥￥][1-9][0-9]*\\.[0-9]{2}.*"));
		}
	}

	@Test
	public void aFirstProfitChartPagesByMonth() {
		server.execute("DELETE FROM userperm WHERE userid = 'U3'");
		server.execute("INSERT INTO userperm VALUES ('U3', '320401')");
		enter("lina");
		assertTrue(chart() instanceof SaleProfitChart);
		// This is the first day of last month, which one tap back on a profit chart shows.
		LocalDate month = LocalDate.now().withDayOfMonth(1).minusMonths(1);
		app.step("click previews_date_ll");
		app.run(1000);
		assertEquals(month.getYear() + "年" + month.getMonthValue() + "月", ((TextView) app.view("today")).getText().toString());
		// The month runs from its first to its last day, both included.
		Map<String, BigDecimal> p = profit(server, "B2", month, month.plusMonths(1).minusDays(1));
		String figures = shown(chart());
		// Both the income and the expense figure must appear on the chart.
		assertTrue(figures, figures.contains("收入" + money(p.get("收入"))) && figures.contains("支出" + money(p.get("支出"))));
	}

	@Test
	public void aStockChartWithoutCostPermissionDrawsNoBarOfTheHiddenAmount() {
		// With this permflag and 320302 as her only report, lina's first chart is the stock amount
		// chart.
		server.execute("UPDATE sysuser SET permflag = ';1;3;6;' WHERE userid = 'U3'");
		server.execute("DELETE FROM userperm WHERE userid = 'U3'");
		server.execute("INSERT INTO userperm VALUES ('U3', '320302')");
		enter("lina");
		assertTrue(chart() instanceof StockAmtChart);
		// A decimal point in in_amt shows the figures have arrived before the bar is checked.
		until(app, 5, () -> shown(app.view("in_amt")).contains("."));
		View bar = app.view("cur_amt_image");
		// The bar counts as not drawn when it is hidden or zero wide.
		assertTrue(bar.getVisibility() != View.VISIBLE || bar.getLayoutParams().width == 0);
	}
}
