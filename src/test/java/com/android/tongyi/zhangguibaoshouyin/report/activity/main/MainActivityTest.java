/*
 * Drives the main screen through the simulated app in `app`, while `server` edits the backing
 * tables between steps to change what the app sees next. Most tests start from `enter`, which logs
 * in and clears the guide. Navigation goes through `menu`, which clicks a side-menu entry by its
 * text, and `relogin`, which logs out and back in. The exit test replaces the JVM's security
 * manager for the length of one key press and restores it in `finally`.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.android.tongyi.zhangguibaoshouyin.report.activity.about.AboutActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.earlywarning.EarlyWarningActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.login.LoginActivity;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.views.MainSlidingMenu;

import org.junit.Test;

import java.math.BigDecimal;
import java.security.Permission;

/** The main screen: side menu, update check, session timeout, warnings entry, first-login wizard, guide, promotions dot, exit. */
public class MainActivityTest extends JobTest {

	/**
	 * Logs in with the shared password and lets 1500 ms run so the main screen and its guide can
	 * load, then dismisses the guide by clicking its button text. Tests that check the guide
	 * itself call `login` directly instead.
	 */
	private MainActivity enter(String name) {
		MainActivity main = login(name, "123456");
		app.run(1500);
		app.clickText("我知道了");
		return main;
	}

	/**
	 * Clicking `ll_first` opens the side menu (the first test asserts `isShowing` right after it),
	 * and the entry is then found by its visible text.
	 */
	private void menu(String entry) {
		app.step("click ll_first");
		app.clickText(entry);
	}

	/** Logs out from the side menu and logs in again with the login form. */
	private void relogin(String name) {
		// Logs out through the side menu, so the caller must be on the main screen when this runs.
		menu("退出登录");
		waitFor(LoginActivity.class, 3);
		app.step("type phoneNum " + name);
		app.step("type password 123456");
		app.step("click btn_login");
		waitFor(MainActivity.class, 5);
		// The guide is not dismissed here, so callers either click 我知道了 themselves or assert
		// whether it is shown.
		app.run(1500);
	}

	private int visibility(String id) {
		// Returns one of `View.VISIBLE`, `View.INVISIBLE` or `View.GONE`, which the tests compare
		// against those constants.
		return app.view(id).getVisibility();
	}

	private String text(String id) {
		// The view must be a `TextView`; any other view type fails here with a
		// `ClassCastException`.
		return ((TextView) app.view(id)).getText().toString();
	}

	private void pressBack() {
		// Sends a down and then an up event, because Android's `Activity` handles Back on the
		// key-up of a tracked down. The 200 ms run afterwards gives the resulting toast, menu
		// close or finish time to happen.
		app.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		app.run(200);
	}

	@Test
	public void sideMenuShowsTheUserAndOpensHomeAboutAndLogout() {
		MainActivity main = enter("admin");
		MainSlidingMenu slide = (MainSlidingMenu) app.view("id_menu");
		app.step("click ll_first");
		assertTrue(slide.isShowing());
		assertEquals("好邻居总店", text("sliding_username"));
		assertEquals("admin", text("slide_login_name"));
		// With the menu open, Back only closes the menu; the activity stays the same.
		pressBack();
		assertFalse(slide.isShowing());
		assertEquals(main, app.current());

		menu("首页");
		// 首页 starts a new `MainActivity` instead of going back to the old one, which
		// `assertNotSame` checks.
		Activity home = waitFor(MainActivity.class, 3);
		assertNotSame(main, home);
		menu("关于我们");
		waitFor(AboutActivity.class, 3);
		app.current().finish();
		waitFor(MainActivity.class, 3);
		menu("退出登录");
		waitFor(LoginActivity.class, 3);
		// Logging out clears the stored login info.
		assertTrue(UserLoginInfo.getInstances().isEmpty());
	}

	@Test
	public void checkForUpdateSaysUpToDateOrOffersTheStoredNewerVersion() {
		enter("admin");
		menu("检查更新");
		app.run(1000);
		// The stored version is not yet newer, so only a toast appears. Raising `appvers` for app
		// 222 makes the next check offer an update, and 以后再说 dismisses the offer without finishing
		// the main screen.
		assertEquals("当前是最新版本", app.toast());
		server.execute("UPDATE app_version SET appvers = '1.1' WHERE appid = ?", "222");
		menu("检查更新");
		app.run(1000);
		assertTrue(app.texts().contains("更新"));
		app.clickText("以后再说");
		assertTrue(app.current() instanceof MainActivity);
		assertFalse(app.current().isFinishing());
	}

	@Test
	public void anExpiredSessionShowsTheTimeoutAndReturnsToLogin() {
		enter("lina");
		// Deleting U3's token makes the next request, started by the previous-day arrow, come back
		// as an expired session.
		server.execute("DELETE FROM usertoken WHERE userid = 'U3'");
		app.step("click previews_date_ll");
		app.run(1000);
		assertTrue(app.texts().contains("登录超时，请重新登录！"));
		app.clickText("确定");
		waitFor(LoginActivity.class, 3);
	}

	@Test
	public void warningsOpenForTheAdminAndAreRefusedToTheClerk() {
		enter("admin");
		app.clickText("店铺");
		app.run(1500);
		// the store holds stock, member and supplier warnings, so the badge shows
		assertEquals(View.VISIBLE, visibility("iv_warning_hot"));
		app.step("click iv_warning");
		EarlyWarningActivity warnings = waitFor(EarlyWarningActivity.class, 3);
		// The warnings screen is opened with both the `payment` and `sto` extras set to true.
		assertTrue(warnings.getIntent().getBooleanExtra("payment", false));
		assertTrue(warnings.getIntent().getBooleanExtra("sto", false));
		warnings.finish();
		waitFor(MainActivity.class, 3);

		// Moves the clerk's `deadline` 30 days past today before the clerk logs in.
		server.execute("UPDATE sysuser SET deadline = DATEADD('DAY', 30, CURRENT_DATE) WHERE loginname = 'clerk'");
		relogin("clerk");
		// `relogin` leaves the guide open, so it is dismissed here before the warning icon is
		// clicked.
		app.clickText("我知道了");
		app.step("click iv_warning");
		assertTrue(app.current() instanceof MainActivity);
		assertTrue(app.texts().contains("您没有查看此功能的权限"));
	}

	@Test
	public void anUnopenedAccountSetOffersTheDemoAccount() {
		// Sets `sobstate` to 0 for corp C1 before logging in, so the login brings up the
		// demo-account offer. `login` is called directly because `enter` would click away the
		// wrong dialog.
		server.execute("UPDATE corp SET sobstate = 0 WHERE corpid = 'C1'");
		login("admin", "123456");
		app.run(1000);
		assertTrue(app.texts().contains("体验演示帐号"));
		app.clickText("继续使用");
		assertEquals(View.VISIBLE, visibility("tips_red_dot"));
		assertEquals(View.GONE, visibility("show_account_tips"));

		// Logging in again brings the offer back, and this time the demo account is chosen.
		relogin("admin");
		app.clickText("体验演示帐号");
		assertEquals("正在切换至演示账号", app.toast());
		assertEquals(View.VISIBLE, visibility("show_account_tips"));
		assertEquals("演示帐号", text("sliding_username"));
		// from here on the app asks for the demo account's data
		app.clickText("店铺");
		app.run(1500);
		// Expected sales of corp C2 for today: the sum of line amounts on sale bills, with refund
		// lines (billtype 2) subtracted. For example, a 50.00 sale and an 8.00 refund give 42.00,
		// which `setScale(2)` turns into "￥42.00".
		BigDecimal demoSales = (BigDecimal) server.one("SELECT SUM(CASE b.billtype WHEN 2 THEN -l.amount ELSE l.amount END) AS a "
				+ "FROM bill b JOIN billline l ON l.billid = b.billid WHERE b.corpid = 'C2' AND b.billtype IN (1, 2) "
				+ "AND b.writeback = '0' AND CAST(b.billdate AS DATE) = CURRENT_DATE").get("a");
		assertEquals("￥" + demoSales.setScale(2), text("sale_amt"));
	}

	@Test
	public void theGuideShowsOncePerAccount() {
		// Uses `login` rather than `enter` so the guide is still on screen to assert.
		login("admin", "123456");
		app.run(1500);
		assertTrue(app.texts().contains("我知道了"));
		app.clickText("我知道了");
		// Logging back in as the same account shows no guide, but logging in as lina shows it
		// again. The "seen" mark is therefore kept per account.
		relogin("admin");
		assertFalse(app.texts().contains("我知道了"));
		relogin("lina");
		assertTrue(app.texts().contains("我知道了"));
	}

	@Test
	public void aNewPromotionLightsTheRedDotUntilItIsSeen() {
		enter("admin");
		assertEquals(View.VISIBLE, visibility("tips_red_dot"));
		assertEquals(View.VISIBLE, visibility("tips_red_dot_two"));
		app.step("click ll_first");
		// Opening the side menu clears the first dot, and going home clears both.
		assertEquals(View.GONE, visibility("tips_red_dot"));
		app.clickText("首页");
		app.run(1500);
		assertEquals(View.GONE, visibility("tips_red_dot"));
		assertEquals(View.GONE, visibility("tips_red_dot_two"));
		// A banner that runs today counts as a new promotion, so going home again lights the first
		// dot.
		server.execute("INSERT INTO activity(activityid, kind, title, bannerimage, url, begindate, enddate) "
				+ "VALUES ('A9', 'banner', '周末特惠', 'banner1.png', 'promo.html', CURRENT_DATE, CURRENT_DATE)");
		menu("首页");
		app.run(1500);
		assertEquals(View.VISIBLE, visibility("tips_red_dot"));
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		enter("admin");
		// The first Back only shows a toast.
		pressBack();
		assertEquals("再按一次退出程序", app.toast());
		assertFalse(app.current().isFinishing());
		// Waits 2300 ms, which is more than two seconds, so the next Back again counts as a first
		// press and does not exit.
		app.run(2300);
		pressBack();
		assertFalse(app.current().isFinishing());
		Activity main = app.current();
		SecurityManager before = System.getSecurityManager();
		// Every permission check passes except `checkExit`, which throws. That turns `System.exit`
		// into a `SecurityException` the test can catch, instead of stopping the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// This Back comes within 200 ms of the previous one, so it is the second press and
			// exits.
			pressBack();
			fail("the second back did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restores the previous security manager even if the assertions fail, so later tests
			// are not affected.
			System.setSecurityManager(before);
		}
		// The activity was told to finish before `System.exit` was called.
		assertTrue(main.isFinishing());
	}
}
