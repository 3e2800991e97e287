package com.android.tongyi.zhangguibaoshouyin.report.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.android.tongyi.zhangguibaoshouyin.report.activity.main.MainActivity;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.WiseActions;

import org.junit.Test;

/** The update setting, opened by its action from the main screen: the choice is kept where the update check reads it. */
public class AppUpdateWayTest extends JobTest {

	@Test
	public void storesTheChosenUpdateWay() {
		MainActivity main = login("admin", "123456");
		closeDialogs();
		app.open(new Intent(WiseActions.AppUpdateWay_Action), -1);
		waitFor(AppUpdateWayActivity.class, 2);
		assertTrue(app.texts().contains("版本更新设置"));
		assertEquals(View.VISIBLE, app.view("update_auto_select").getVisibility());
		assertEquals(View.INVISIBLE, app.view("update_manual_select").getVisibility());

		app.clickText("手动更新");
		waitFor(MainActivity.class, 2);
		assertFalse(BusiUtil.getSharedPreferencesValue(main, MainActivity.PARAM_AppUpdateSet, true));

		app.open(new Intent(WiseActions.AppUpdateWay_Action), -1);
		waitFor(AppUpdateWayActivity.class, 2);
		app.clickText("自动更新");
		waitFor(MainActivity.class, 2);
		assertTrue(BusiUtil.getSharedPreferencesValue(main, MainActivity.PARAM_AppUpdateSet, false));
	}
}
