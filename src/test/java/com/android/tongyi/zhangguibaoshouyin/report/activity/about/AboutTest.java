/*
 * Checks the About screen against the server's corp row for the logged-in admin and against the
 * app's own string resources. openAbout logs in and walks the side menu to the screen. tapOutside
 * reads app.outside, which the tests use as the list of intents started for other apps. The first
 * test taps every row in turn, returning to About after each in-app screen. The second test moves
 * the service end date and reopens About to see the row change.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.help.HelpActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.setting.ShareActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** About, from the side menu: version, service rows from the login data, contacts, share rows, help, recommended apps. */
public class AboutTest extends JobTest {

	/**
	 * The second test calls this again after each change to the end date, so About is reached from
	 * a fresh login each time.
	 */
	private AboutActivity openAbout() {
		login("admin", "123456");
		closeDialogs();
		app.step("click ll_first");
		app.step("click main_sliding_menu_about");
		return waitFor(AboutActivity.class, 3);
	}

	/** Taps a row and returns the intent it started for another app. */
	private Intent tapOutside(String id) {
		int before = app.outside.size();
		app.step("click " + id);
		// A tap must add exactly one intent, and the new one sits at the old size. For example,
		// with 2 already recorded, the tap must make 3 and the result is get(2).
		assertEquals(before + 1, app.outside.size());
		return app.outside.get(before);
	}

	@Test
	public void aboutShowsVersionAndServiceAndOpensContactsShareHelpAndApps() throws Exception {
		AboutActivity about = openAbout();
		// The expected service rows come from the corp joined to the admin's sysuser row, so the
		// screen must show that corp's number, staff name and phone.
		Map<String, Object> corp = server.one("SELECT servicenumber, servicestaffname, servicephone FROM corp c "
				+ "JOIN sysuser u ON u.corpid = c.corpid WHERE u.loginname = ?", "admin");
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		List<String> texts = app.texts();
		// The version comes from the package manager and is shown with a "V" prefix. The whole
		// text list is the failure message, so a mismatch shows what was on screen.
		assertTrue(texts.toString(), texts.contains("V" + version));
		assertTrue(texts.contains(corp.get("servicenumber")));
		assertTrue(texts.contains(corp.get("servicestaffname")));
		assertTrue(texts.contains(corp.get("servicephone")));

		Intent call = tapOutside("counselor_ll");
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The counselor row dials the corp's own service phone, while the dialog row dials the
		// fixed number from the string resources.
		assertEquals("tel:" + corp.get("servicephone"), call.getDataString());
		call = tapOutside("dialog_ll");
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + about.getString(R.string.link_phone), call.getDataString());
		Intent chooser = tapOutside("email_ll");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail row wraps its SENDTO intent in a chooser, so the intent that is checked is read
		// from EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + about.getString(R.string.about_mail), mail.getDataString());
		Intent site = tapOutside("official_site_ll");
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://" + about.getString(R.string.official_site), site.getDataString());

		// These rows stay inside the app. Back must land on About again before the next row is
		// tapped.
		app.step("click weibo_ll");
		waitFor(ShareActivity.class, 2);
		assertTrue(app.texts().contains("新浪微博分享"));
		app.step("back");
		waitFor(AboutActivity.class, 2);
		app.step("click qq_ll");
		waitFor(ShareActivity.class, 2);
		assertTrue(app.texts().contains("QQ空间分享"));
		app.step("back");
		waitFor(AboutActivity.class, 2);
		app.step("click version");
		waitFor(HelpActivity.class, 2);
		app.step("back");
		waitFor(AboutActivity.class, 2);
		app.step("click recommend_app_LL");
		waitFor(RecommendAppActivity.class, 2);
	}

	@Test
	public void serviceExpiredAWeekAgoAtMostShowsTheRenewalNoticeOtherwiseNoRow() {
		// Three days past the end date falls within the week that still shows the renewal notice
		// and hides the manager row.
		server.execute("UPDATE corp SET serviceenddate = DATEADD('DAY', -3, CURRENT_DATE) WHERE corpid = "
				+ "(SELECT corpid FROM sysuser WHERE loginname = ?)", "admin");
		openAbout();
		assertEquals("服务已到期，请至网页端续费", ((TextView) app.view("counselor_Number")).getText().toString());
		assertEquals(View.GONE, app.view("manager").getVisibility());
		// performClick returns false when the view has no click listener. Running the app
		// afterwards and finding app.outside empty shows that no call was started either.
		assertFalse(app.view("counselor_ll").performClick());
		app.run(300);
		assertTrue(app.outside.isEmpty());

		// At eight days the end date is beyond a week, so the whole service row is hidden rather
		// than showing the notice.
		server.execute("UPDATE corp SET serviceenddate = DATEADD('DAY', -8, CURRENT_DATE) WHERE corpid = "
				+ "(SELECT corpid FROM sysuser WHERE loginname = ?)", "admin");
		openAbout();
		assertEquals(View.GONE, app.view("counselor_ll").getVisibility());
		assertFalse(app.texts().contains("服务已到期，请至网页端续费"));
	}
}
