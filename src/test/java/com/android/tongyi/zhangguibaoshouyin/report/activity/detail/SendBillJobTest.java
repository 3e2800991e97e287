/*
 * Drives the bill detail screens through the app harness and checks the send screen against rows
 * read straight from the server's bill and webbill tables. Each test logs in, either as a named
 * account or through the demo button. It then opens a detail screen with openDetail, clicks the
 * title bar's first right button and waits for the send screen, where awaitContent polls until the
 * server's reply fills the bill text. Expected text is built from the bill row, and the link and
 * password from the web copy row with the same bill id, so both rows must exist before the asserts
 * run.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.detail;

import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.android.tongyi.zhangguibaoshouyin.report.activity.login.LoginActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.main.MainActivity;
import com.obbedor.app.core.common.WiseActions;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Sharing a bill from its detail screen: the title bar's share button opens the send screen, which
 * has the server store a web copy of the bill with a link and a viewing password, and shares the
 * text through the sharing service. The demo account may not share.
 */
public class SendBillJobTest extends JobTest {

	@Test
	public void saleIsSharedAsAWebCopyWithLinkAndPassword() {
		login("admin", "123456");
		closeDialogs();
		// The bill row is read before anything else because its number, date and amount build the
		// expected text, and the test later deletes it.
		Map<String, Object> sale = bill("S0-0-1");
		openDetail(WiseActions.SaleDetail_Action, "S0-0-1", SaleDetailActivity.class);
		app.step("click btnRightFirst");
		waitFor(SendBillActivity.class, 2);
		String content = awaitContent();

		// Read only after awaitContent returns, once the send screen's request has come back; a
		// missing row gives null here and fails on the next line.
		Map<String, Object> web = webCopy("S0-0-1");
		// The link column holds a path relative to the server, so the shown and opened URL is
		// baseUrl, a slash, then that value.
		String url = server.baseUrl() + "/" + web.get("link");
		// A sale is billtype 1, the same value the demo test's query picks sales by.
		assertEquals(1, web.get("billtype"));
		assertEquals("【好邻居总店电子单据】销售单编号：" + sale.get("billno") + ",业务日期: " + sale.get("billdate")
				+ ",单据总金额： ￥" + twoPlaces(sale.get("dueamt")) + "。详细请点击链接查看：", content);
		assertEquals(url, text(app, "link"));
		assertEquals("查看密码：" + web.get("password"), text(app, "view_password").trim());
		assertEquals(sale.get("billno"), text(app, "sale_no"));
		assertEquals("非会员", text(app, "username"));

		// the link opens the web copy in a browser
		app.view("link").performClick();
		Intent browser = shadowOf(app.current()).peekNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());
		app.run(300);

		// shared by e-mail through the title bar's share menu
		app.step("click btnRightFirst");
		app.view("mail").performClick();
		// Idling the main looper runs the work the click posted, so the mail intent has been
		// started before it is peeked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(app.current()).peekNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		// The mail body differs from the screen text: the trailing prompt is cut from the content,
		// the password is appended, then the prompt comes back followed by the full URL.
		assertEquals(content.replace("。详细请点击链接查看：", "") + "。查看密码：" + web.get("password") + "。详细请点击链接查看：" + url,
				mail.getStringExtra(Intent.EXTRA_TEXT));

		// with no mail app the share fails: the screen is not held up, and says so two seconds later
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		app.step("click btnRightFirst");
		app.view("mail").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Right after the idle the failure text is absent, and it appears only after two more
		// seconds of looper time, so the report is delayed rather than shown during the click.
		assertFalse(app.texts().contains("分享失败"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(app.texts().toString(), app.texts().contains("分享失败"));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		app.clickText("确定");
		waitFor(SaleDetailActivity.class, 2);

		// the bill is gone at the server: no web copy, and the link opens nothing, not the last bill's
		server.execute("DELETE FROM bill WHERE billid = ?", "S0-0-1");
		app.step("click btnRightFirst");
		waitFor(SendBillActivity.class, 2);
		until(app, 5, () -> text(app, "bill_content").equals("获取服务器数据失败！"));
		closeDialogs();
		app.view("link").performClick();
		// Null means the link started nothing, so the URL from the first share was not carried
		// over to the reopened screen.
		assertNull(shadowOf(app.current()).peekNextStartedActivity());
	}

	@Test
	public void returnsAndPurchasesAreSharedFromTheirScreens() {
		login("admin", "123456");
		closeDialogs();
		// Each row holds the detail screen's action, the bill id, the screen class, and the bill
		// kind named in the share text.
		Object[][] cases = {{WiseActions.SaleReturnDetail_Action, "R0-0", SaleReturnDetailActivity.class, "销售退货单"},
			{WiseActions.BuyDetail_Action, "P0-0", BuyDetailActivity.class, "进货单"},
			{WiseActions.BuyReturnDetail_Action, "PR0-0", BuyReturnDetailActivity.class, "进货退货单"}};
		for (Object[] c : cases) {
			String id = (String) c[1];
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) c[2];
			Map<String, Object> b = bill(id);
			openDetail((String) c[0], id, screen);
			app.step("click btnRightFirst");
			waitFor(SendBillActivity.class, 2);
			String content = awaitContent();
			Map<String, Object> web = webCopy(id);
			// The web copy carries the bill's own billtype, not the sale value checked in the
			// first test.
			assertEquals(b.get("billtype"), web.get("billtype"));
			assertEquals("【好邻居总店电子单据】" + c[3] + "编号：" + b.get("billno") + ",业务日期: " + b.get("billdate")
					+ ",单据总金额： ￥" + twoPlaces(b.get("dueamt")) + "。详细请点击链接查看：", content);
			assertEquals(server.baseUrl() + "/" + web.get("link"), text(app, "link"));
			assertEquals(b.get("billno"), text(app, "sale_no"));
			// Two backs leave the send screen and then the detail screen, so the next case opens
			// its detail screen fresh.
			app.step("back");
			app.step("back");
		}
	}

	@Test
	public void theDemoAccountMayNotShareABill() {
		// The demo account is entered through btn_show on the login screen instead of login().
		app.open(new Intent(WiseActions.Login_Action), -1);
		waitFor(LoginActivity.class, 2);
		app.step("click btn_show");
		waitFor(MainActivity.class, 8);
		closeDialogs();
		// The demo data has no fixed bill id, so the newest sale of corp C2 is taken, which
		// assumes C2 is the demo account's corp.
		Map<String, Object> sale = server.query("SELECT * FROM bill WHERE corpid = 'C2' AND billtype = 1 "
				+ "ORDER BY billdate DESC LIMIT 1").get(0);
		openDetail(WiseActions.SaleDetail_Action, (String) sale.get("billid"), SaleDetailActivity.class);
		app.step("click btnRightFirst");
		// The share is refused by a toast alone: the detail screen stays current and no web copy
		// row is stored for the bill.
		assertEquals("当前为演示帐号，不能分享单据", app.toast());
		app.run(300);
		assertEquals(SaleDetailActivity.class, app.current().getClass());
		assertNull(webCopy((String) sale.get("billid")));
	}

	/**
	 * Passes the bill id in the BusiId extra, then waits until the bill number read from the
	 * server shows among the screen's texts; the assert after until fails the test if the limit
	 * ran out.
	 */
	private void openDetail(String action, String id, Class<? extends Activity> screen) {
		app.open(new Intent(action).putExtra("BusiId", id), -1);
		waitFor(screen, 2);
		Object no = bill(id).get("billno");
		until(app, 5, () -> app.texts().contains(no));
		assertTrue(app.texts().contains(no));
	}

	private String awaitContent() {
		// bill_content stays empty until the reply arrives, and either a bill summary or the
		// failure text ends the wait.
		until(app, 5, () -> !text(app, "bill_content").isEmpty());
		return text(app, "bill_content");
	}

	private static Map<String, Object> bill(String id) {
		// get(0) throws on an unknown id, so every id passed here must exist in the bill table.
		return server.query("SELECT * FROM bill WHERE billid = ?", id).get(0);
	}

	private static Map<String, Object> webCopy(String billId) {
		List<Map<String, Object>> rows = server.query("SELECT * FROM webbill WHERE billid = ?", billId);
		// Null when no web copy is stored, which the demo test expects.
		return rows.isEmpty() ? null : rows.get(0);
	}
}
