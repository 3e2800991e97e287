/*
 * From the side menu through About to the QQ share screen. The test checks the prefilled text for
 * the admin's company, then confirms an empty submit raises an alert and an edited one reports
 * success and returns to About.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.about.AboutActivity;

import org.junit.Test;

/** Share the app on QZone from About, through the sharing service's stand-in; an empty text is refused. */
public class ShareTest extends JobTest {

	@Test
	public void sharesTheEditedTextAndRefusesAnEmptyOne() {
		login("admin", "123456");
		closeDialogs();
		app.step("click ll_first");
		app.step("click main_sliding_menu_about");
		waitFor(AboutActivity.class, 3);
		app.step("click qq_ll");
		ShareActivity share = waitFor(ShareActivity.class, 2);
		assertTrue(app.texts().contains("QQ空间分享"));
		// the admin's company is a chain (CorpType 2)
		assertEquals(share.getString(R.string.manystore_weibo_tip), ((EditText) app.view("share_content")).getText().toString());

		app.step("type share_content");
		app.step("click submit");
		// The screen's texts serve as the failure message, so a miss shows what was on screen.
		assertTrue(app.texts().toString(), app.texts().contains("分享内容不能为空"));
		app.clickText("确定");

		app.step("type share_content 好用的门店报表");
		app.step("click submit");
		// Lets the share finish before its result dialog is read.
		app.run(500);
		assertTrue(app.texts().toString(), app.texts().contains("分享成功"));
		app.clickText("确定");
		waitFor(AboutActivity.class, 2);
	}
}
