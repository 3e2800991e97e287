package com.android.tongyi.zhangguibaoshouyin.report.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.android.tongyi.zhangguibaoshouyin.report.activity.main.MainActivity;
import com.obbedor.app.core.common.BusiUtil;

import org.junit.Test;

/** The update setting from the side menu: it marks the way in force, keeps a choice where the update check reads it. */
public class AppUpdateWayTest extends JobTest {

	private void openFromTheSideMenu() {
		app.step("click ll_first");
		app.clickText("版本更新设置");
		waitFor(AppUpdateWayActivity.class, 2);
		assertTrue(app.texts().contains("版本更新设置"));
	}

	@Test
	public void theSideMenuRowOpensTheSettingThatKeepsTheChoice() {
		MainActivity main = login("admin", "123456");
		closeDialogs();
		// nothing chosen yet: manual, the update check's default
		openFromTheSideMenu();
		assertEquals(View.VISIBLE, app.view("update_manual_select").getVisibility());
		assertEquals(View.INVISIBLE, app.view("update_auto_select").getVisibility());

		// Choosing a way closes the setting and goes back to the main screen.
		app.clickText("自动更新");
		waitFor(MainActivity.class, 2);
		// The stored choice reads true once 自动更新 is picked.
		assertTrue(BusiUtil.getSharedPreferencesValue(main, MainActivity.PARAM_AppUpdateSet, false));
		// Reopening must mark the stored choice, not manual.
		openFromTheSideMenu();
		assertEquals(View.VISIBLE, app.view("update_auto_select").getVisibility());
		assertEquals(View.INVISIBLE, app.view("update_manual_select").getVisibility());
	}
}
