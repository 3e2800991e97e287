/*
 * Drives the login screen through the app harness and checks outcomes at the server: usertoken for
 * the issued token, sysuser for deadlines and passwords, and the SMS code the server last sent.
 * Most tests call openLogin for a fresh login screen and type into its views by id, while login()
 * from the base class is used where only the result matters. Toasts and dialog texts are compared
 * exactly as shown, and dialogSays counts a match only while a dialog is open.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.login;

import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.android.tongyi.zhangguibaoshouyin.report.activity.main.MainActivity;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.WiseActions;

import org.junit.Test;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Map;

/** Account jobs of the login screen: log in and its checks, the expiry alerts, the demo account, saved accounts, a forgotten password. */
public class LoginJobTest extends JobTest {

	@Test
	public void adminLogsInToTheMainScreen() {
		login("admin", "123456");
		String token = UserLoginInfo.getInstances().getToken();
		// The token held in memory after login must map to U1 at the server, so admin is user U1
		// in the test data.
		assertEquals("U1", server.query("SELECT userid FROM usertoken WHERE token = ?", token).get(0).get("userid"));
		String stored = app.current().getSharedPreferences(APPConstants.SharedPreferences_URL, 0).getString("LastLoginInfo", "");
		assertTrue(stored.contains(token));
		// The saved last-login record must hold the token but not the password parameter's name,
		// so no password field is stored with it.
		assertFalse(stored, stored.contains(UserLoginInfo.PARAM_UserPassword));
	}

	@Test
	public void clearedNameShortAndWrongPasswordsStayOnTheLoginScreen() {
		openLogin();
		app.view("phoneNum").requestFocus();
		app.step("type phoneNum admin");
		assertEquals(View.VISIBLE, app.view("btnClear").getVisibility());
		// btnClear is checked after the field got focus and text, and clicking it must leave the
		// field empty.
		app.step("click btnClear");
		assertEquals("", text(app, "phoneNum"));
		app.step("click btn_login");
		assertEquals("请输入用户名/手机号/邮箱", app.toast());
		app.step("type phoneNum admin");
		app.step("click btn_login");
		assertEquals("请输入登录密码", app.toast());
		// A five-character password is refused on the phone with no request, unlike the
		// six-character wrong one below, which needs a server round trip and so a run of 1500
		// before its toast.
		app.step("type password 12345");
		app.step("click btn_login");
		assertEquals("密码输入有误，请重新输入", app.toast());
		app.step("type password 654321");
		app.step("click btn_login");
		app.run(1500);
		assertEquals("密码错误，请重新输入", app.toast());
		assertEquals(LoginActivity.class, app.current().getClass());
	}

	@Test
	public void expiredClerkIsAlertedAndGoesOnAfterIKnow() {
		openLogin();
		app.step("type phoneNum clerk");
		app.step("type password 123456");
		app.step("click btn_login");
		// clerk is an expired account in the test data; login reaches the main screen only after
		// the alert is dismissed.
		app.run(1500);
		assertTrue(app.texts().toString(), dialogSays("您的账号已到期"));
		app.clickText("我知道了");
		waitFor(MainActivity.class, 5);
	}

	@Test
	public void paidAccountNearItsDeadlineIsReminded() {
		// Admin becomes a paid account whose deadline is five days ahead at the start of the day,
		// close enough for the login to show the reminder.
		server.execute("UPDATE sysuser SET ispay = TRUE, deadline = ? WHERE loginname = ?",
				Timestamp.valueOf(LocalDate.now().plusDays(5).atStartOfDay()), "admin");
		Map<String, Object> admin = server.query("SELECT deadline FROM sysuser WHERE loginname = ?", "admin").get(0);
		// The first ten characters of the timestamp's string form are its yyyy-MM-dd date, the
		// form the dialog quotes.
		String deadline = admin.get("deadline").toString().substring(0, 10);
		openLogin();
		app.step("type phoneNum admin");
		app.step("type password 123456");
		app.step("click btn_login");
		app.run(1500);
		assertTrue(app.texts().toString(), dialogSays("当前账户将于\"" + deadline + "\" 到期"));
		app.clickText("我知道了");
		waitFor(MainActivity.class, 5);
	}

	@Test
	public void demoAccountLogsInAtTheServer() {
		openLogin();
		app.step("click btn_show");
		MainActivity main = waitFor(MainActivity.class, 8);
		// The demo login name comes from the app's show_username string, and the issued token must
		// belong to that user, so the demo login is a real server login.
		String demo = main.getString(com.android.tongyi.zhangguibaoshouyin.report.R.string.show_username);
		String token = UserLoginInfo.getInstances().getToken();
		assertEquals(demo, server.query("SELECT u.loginname FROM usertoken t JOIN sysuser u ON u.userid = t.userid "
				+ "WHERE t.token = ?", token).get(0).get("loginname"));
		closeDialogs();
		assertTrue(app.texts().contains("您正在使用演示帐号，看到的是演示数据"));
	}

	@Test
	public void savedAccountsAreListedAndThePickedOneFillsTheForm() {
		openLogin();
		app.step("type phoneNum admin");
		app.step("type password 123456");
		// Remembering admin here puts it in the saved-account list that more_user opens later.
		app.step("click btn_rember");
		app.step("click btn_login");
		waitFor(MainActivity.class, 8);
		login("lina", "123456");
		// admin again, typed: the row of admin is updated, lina's stays
		login("admin", "123456");
		openLogin();
		// The name field is prefilled with the last account logged in, admin.
		assertEquals("admin", text(app, "phoneNum"));
		app.step("click more_user");
		waitFor(LoginUserSelectActivity.class, 2);
		assertTrue(app.texts().toString(), app.texts().contains("admin") && app.texts().contains("lina"));
		app.clickText("lina");
		waitFor(LoginActivity.class, 2);
		assertEquals("lina", text(app, "phoneNum"));
		// Picking lina fills both fields, so lina's password was saved with the name.
		assertEquals("123456", text(app, "password"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() {
		openLogin();
		app.step("click btn_forget");
		waitFor(ForgetPasswordActivity.class, 2);
		app.step("type phone_num 13800000001");
		app.step("click get_veri_code_btn");
		app.run(1000);
		Button send = (Button) app.view("get_veri_code_btn");
		// A second after sending, the button shows a countdown in the fifties and stays disabled.
		assertTrue(send.getText().toString(), send.getText().toString().matches("5\\d 秒"));
		assertFalse(send.isEnabled());
		String code = server.lastSmsCode("13800000001");
		app.step("type password newpw1234");
		app.step("type re_password newpw1234");
		// A code sure to differ from the real one: 111111 when the sent code is 000000, otherwise
		// 000000.
		app.step("type veri_code " + (code.equals("000000") ? "111111" : "000000"));
		app.clickText("完成");
		app.run(1000);
		assertEquals("验证码错误", app.toast());
		// The wrong code must leave U1's password unchanged, which ties the phone number to U1.
		assertEquals("123456", server.query("SELECT password FROM sysuser WHERE userid = 'U1'").get(0).get("password"));

		app.step("type veri_code " + code);
		app.clickText("完成");
		waitFor(LoginActivity.class, 3);
		assertEquals("密码修改成功，请使用新密码登录", app.toast());
		// Success returns to login with the phone number in the name field and the password left
		// empty.
		assertEquals("13800000001", text(app, "phoneNum"));
		assertEquals("", text(app, "password"));
		app.step("type password 123456");
		app.step("click btn_login");
		app.run(1500);
		// The old password now fails, and the new one reaches the main screen.
		assertEquals("密码错误，请重新输入", app.toast());
		app.step("type password newpw1234");
		app.step("click btn_login");
		waitFor(MainActivity.class, 8);
	}

	private void openLogin() {
		app.open(new Intent(WiseActions.Login_Action), -1);
		waitFor(LoginActivity.class, 2);
	}

	/**
	 * True only while a dialog is open and any current screen text contains part; the texts are
	 * not limited to the dialog's own.
	 */
	private boolean dialogSays(String part) {
		if (app.dialog() == null) {
			return false;
		}
		for (String t : app.texts()) {
			if (t.contains(part)) {
				return true;
			}
		}
		return false;
	}
}
