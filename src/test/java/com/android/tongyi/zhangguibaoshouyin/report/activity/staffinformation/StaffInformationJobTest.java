/*
 * Checks the staff screen, reached as admin from the shop tab, against the sysuser rows of corp
 * C1. It first compares the full list and a role search with STAFF queries ordered by worknumber.
 * It then checks the details of worknumber 001, the intents its call and text rows start, and the
 * dialog of its message row. Last, it checks the prompt shown for a member with an empty phone.
 * Each test calls open() first, and each query extends STAFF with its own conditions.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.staffinformation;

import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The staff directory of the shop tab (admin): the staff list, search, one member's details, call and message. */
public class StaffInformationJobTest extends JobTest {

	/**
	 * STAFF ends with a space after its WHERE, so callers append further AND conditions and then
	 * an ORDER BY. The screens are expected in worknumber order.
	 */
	private static final String STAFF = "SELECT username, worknumber, rolename, phone, email, address, priceprivilege, viewotherorder "
			+ "FROM sysuser WHERE corpid = 'C1' ";

	private static List<String> listed(List<Map<String, Object>> staff) {
		List<String> out = new ArrayList<String>();
		for (Map<String, Object> u : staff) {
			String phone = (String) u.get("phone");
			// Builds one string per member, with its parts joined by single spaces so it can equal
			// what joinedRows reads from the list. A null or empty phone becomes 无, so a member
			// with phone '' ends in "电话： 无".
			out.add(String.join(" ", Arrays.asList((String) u.get("username"), "工号：" + u.get("worknumber"), "角色：" + u.get("rolename"),
					"电话：", phone == null || phone.isEmpty() ? "无" : phone)));
		}
		return out;
	}

	private void open() {
		login("admin", "123456");
		closeDialogs();
		app.clickText("店铺");
		app.run(1000);
		closeDialogs();
		app.step("swipe busi_state_pager left");
		app.step("swipe busi_state_pager left");
		app.clickText("员工资料");
		waitFor(StaffInformationActivity.class, 3);
		app.run(1000);
	}

	@Test
	public void staffDirectoryListsTheStaffAndSearchNarrowsIt() {
		open();
		List<Map<String, Object>> staff = server.query(STAFF + "ORDER BY worknumber");
		assertEquals(listed(staff), joinedRows(list(app.current())));

		search(app, "导购");
		List<Map<String, Object>> found = server.query(STAFF + "AND rolename = '导购' ORDER BY worknumber");
		// Guards the search check: if every member had role 导购, the second comparison would only
		// repeat the first.
		assertTrue(found.size() < staff.size());
		assertEquals(listed(found), joinedRows(list(app.current())));
	}

	@Test
	public void detailsCallAndTextAStaffMemberAndAskForAMissingPhone() {
		open();
		Map<String, Object> boss = server.one(STAFF + "AND worknumber = '001'");
		tapRowWithText(app, list(app.current()), (String) boss.get("username"));
		waitFor(StaffInformationDetails.class, 3);
		assertEquals(Arrays.asList("员工详情资料", boss.get("username"), boss.get("rolename"), "工号：" + boss.get("worknumber"),
				boss.get("phone"), boss.get("email"), boss.get("address"), "价格权限：" + boss.get("priceprivilege"),
				"查看他人单据：" + boss.get("viewotherorder"), "打电话", "发消息", "发短信"), screen(app));

		app.step("click rela_1");
		// The newest entry of app.outside is the intent this click started, and it must be a call
		// to tel: plus the stored phone.
		Intent call = app.outside.get(app.outside.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + boss.get("phone"), call.getDataString());

		app.step("click rela_3");
		Intent sms = app.outside.get(app.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The message body is the name and the phone on two lines, separated by a newline.
		assertEquals("名称：" + boss.get("username") + "\n电话：" + boss.get("phone"), sms.getStringExtra("sms_body"));

		click(app, "rela_2");
		assertEquals(Arrays.asList("提示", "即将发布，敬请期待", "确定"), dialogTexts());
		app.dialog().dismiss();

		// a staff member without a phone: the call asks for the number instead of dialling
		app.step("back");
		app.run(500);
		// The condition matches an empty string only, so a member whose phone is null would not be
		// picked here. The first such member by worknumber is used.
		Map<String, Object> noPhone = server.one(STAFF + "AND phone = '' ORDER BY worknumber");
		tapRowWithText(app, list(app.current()), (String) noPhone.get("username"));
		waitFor(StaffInformationDetails.class, 3);
		assertTrue(screen(app).contains("无"));
		// Taking the size before the click proves that no outward intent was started, only the
		// prompt dialog.
		int started = app.outside.size();
		app.step("click rela_1");
		assertEquals(started, app.outside.size());
		assertEquals(Arrays.asList("提示", "请在后台添加手机号", "确定"), dialogTexts());
	}

	private List<String> dialogTexts() {
		return texts(app.dialog().getWindow().getDecorView());
	}
}
