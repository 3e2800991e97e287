package com.android.tongyi.zhangguibaoshouyin.report.activity.common;

import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.dataRows;
import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.until;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.android.tongyi.zhangguibaoshouyin.report.activity.oneday.OneDayReportActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.profit.ProfitReportActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.sale.SaleReportActivity;
import com.obbedor.app.core.common.WiseActions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The branch picker (选择门店): the company's stores that the login may see, with or without "全部门店" and the head store
 * as its caller asks.
 */
public class CommonSelectJobTest extends JobTest {

	/** The names of the chain's stores in the server's order, the head store (type 2) left out when asked. */
	private List<String> stores(boolean withHead) {
		List<String> out = new ArrayList<String>();
		for (Map<String, Object> b : server.query("SELECT contactname, branchtype FROM branch WHERE corpid = 'C1' ORDER BY sort")) {
			// Every row is kept when the head store is asked for; otherwise only rows whose
			// branchtype is not the string "2" are kept.
			if (withHead || !"2".equals(b.get("branchtype"))) {
				out.add((String) b.get("contactname"));
			}
		}
		return out;
	}

	/**
	 * Waits for the picker screen and its first rows, then returns each row's cells joined with a
	 * space, so a one-cell row is just its own text.
	 */
	private List<String> pickerRows() {
		waitFor(CommonSelectActivity.class, 2);
		ListView list = ((CommonSelectActivity) app.current()).listView;
		// The list fills after the screen opens, so reading it at once could give no rows.
		until(app, 3, () -> !dataRows(list).isEmpty());
		List<String> names = new ArrayList<String>();
		for (List<String> row : dataRows(list)) {
			names.add(String.join(" ", row));
		}
		return names;
	}

	@Test
	public void theStoresAsEachCallerAsksForThem() {
		login("admin", "123456");
		app.run(1000);
		closeDialogs();

		// day takings: all stores, or one store other than the head store
		app.clickText("日结报表");
		waitFor(OneDayReportActivity.class, 3);
		app.step("click branch");
		List<String> expected = new ArrayList<String>();
		expected.add("全部门店");
		expected.addAll(stores(false));
		assertEquals(expected, pickerRows());
		app.step("back");
		waitFor(OneDayReportActivity.class, 2);
		app.step("back");

		// profit: the head store too
		app.clickText("利润报表");
		waitFor(ProfitReportActivity.class, 3);
		app.step("click branch");
		expected = new ArrayList<String>();
		expected.add("全部门店");
		expected.addAll(stores(true));
		assertEquals(expected, pickerRows());
		app.step("back");

		// the stock screens' picker, opened as they open it: one store, no "全部门店"
		Intent intent = new Intent(WiseActions.CommonSelect_Action);
		// These extras match how the stock screens open the picker. NotNeedAll leaves out 全部门店,
		// and the head store is still listed.
		intent.putExtra("SelectedId", "");
		intent.putExtra("Name", "");
		intent.putExtra("NotNeedAll", true);
		intent.putExtra("ClassType", CommonSelectActivity.SELECT_BRANCH);
		app.open(intent, 3);
		assertEquals(stores(true), pickerRows());
	}

	@Test
	public void aLoginKeptToItsOwnStoreIsOfferedThatStoreOnly() {
		// Sets the clerk's deadline to 30 days after today before login, so the same rows hold
		// whenever the test runs.
		server.execute("UPDATE sysuser SET deadline = DATEADD('DAY', 30, CURRENT_DATE) WHERE loginname = 'clerk'");
		login("clerk", "123456");
		app.run(1000);
		closeDialogs();
		app.clickText("商品销售报表");
		waitFor(SaleReportActivity.class, 3);
		app.step("click branch");
		// A login kept to one store is still offered 全部门店 first, then only its own store.
		assertEquals(Arrays.asList("全部门店", "东门店"), pickerRows());
	}
}
