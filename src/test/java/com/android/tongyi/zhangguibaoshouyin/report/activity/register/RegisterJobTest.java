/*
 * Walks a new shop's phone registration from the login screen: fill the form, pick an industry,
 * view the terms, enter the SMS code the server recorded, then log in. A second test checks that a
 * phone already in `sysuser` is refused before any code is sent. `fillForm` leaves the industry
 * picker open, and each test closes it by clicking a name.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.register;

import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.android.tongyi.zhangguibaoshouyin.report.activity.common.CommonSelectActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.login.LoginActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.main.MainActivity;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.DropDownView;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** Registering a shop by phone from the login screen: form, industry, terms, SMS code, then the login. */
public class RegisterJobTest extends JobTest {

	@Test
	public void shopRegisteredByPhoneLogsIn() {
		String phone = "13912345678";
		fillForm(phone);
		// Reads the industries in the same order the test uses to find the first entry.
		List<Map<String, Object>> industries = server.query("SELECT code, name FROM industry ORDER BY sort, code");
		for (Map<String, Object> industry : industries) {
			assertTrue(app.texts().toString(), app.texts().contains(industry.get("name")));
		}
		// Takes the second industry, whose code is checked on the new corp later.
		Map<String, Object> picked = industries.get(1);
		app.clickText((String) picked.get("name"));
		waitFor(RegisterActivity.class, 2);
		assertEquals(picked.get("name"), ((DropDownView) app.view("ContactIndustry")).getText());

		app.step("click use_tip");
		waitFor(UseTipActivity.class, 2);
		assertTrue(app.texts().contains("使用条款"));
		app.step("back");
		waitFor(RegisterActivity.class, 2);

		app.clickText("下一步");
		waitFor(RegisterPhoneActivity.class, 3);
		assertTrue(app.texts().contains(phone));
		// The code the server recorded for this phone.
		app.step("type veri_code " + server.lastSmsCode(phone));
		app.clickText("下一步");
		waitFor(LoginActivity.class, 3);
		assertEquals("注册成功，请登录", app.toast());
		// After registration the login screen comes back with the new phone filled in.
		assertEquals(phone, ((EditText) app.view("phoneNum")).getText().toString());
		// The registered shop's corp stores the code of the industry that was picked.
		assertEquals(picked.get("code"), server.query("SELECT c.industrycode FROM sysuser u JOIN corp c ON c.corpid = u.corpid "
				+ "WHERE u.loginname = ?", phone).get(0).get("industrycode"));

		// The password typed on the form logs the new shop in.
		app.step("type password abc12345");
		app.step("click btn_login");
		waitFor(MainActivity.class, 8);
	}

	@Test
	public void phoneAlreadyRegisteredIsRefused() {
		// The admin account's phone is used because it is already registered.
		String phone = (String) server.query("SELECT phone FROM sysuser WHERE loginname = 'admin'").get(0).get("phone");
		fillForm(phone);
		app.clickText((String) server.query("SELECT name FROM industry ORDER BY sort, code").get(0).get("name"));
		waitFor(RegisterActivity.class, 2);
		app.clickText("下一步");
		app.run(1500);
		assertTrue(app.texts().toString(), app.texts().contains("该手机号已被注册"));
		assertEquals(RegisterActivity.class, app.current().getClass());
		// Refused before any code is sent, so the server has no SMS code for this phone.
		assertNull(server.lastSmsCode(phone));
	}

	/** From the login screen to the register form, filled in, with the industry picker open. */
	private void fillForm(String phone) {
		// Starts from the login screen opened by its intent action.
		app.open(new Intent(WiseActions.Login_Action), -1);
		waitFor(LoginActivity.class, 2);
		app.step("click btn_register");
		waitFor(RegisterActivity.class, 2);
		app.step("type phoneNum " + phone);
		app.step("type contactName 小王便利店");
		app.step("type LoginPassword abc12345");
		app.step("type ReLoginPassword abc12345");
		app.step("click ContactIndustry");
		waitFor(CommonSelectActivity.class, 2);
		String first = (String) server.query("SELECT name FROM industry ORDER BY sort, code").get(0).get("name");
		// Waits until the picker has loaded at least the first industry, so callers can click a
		// name at once.
		until(app, 5, () -> app.texts().contains(first));
	}
}
