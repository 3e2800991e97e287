package com.android.tongyi.zhangguibaoshouyin.report.activity.login;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;

import org.junit.Test;

/** Log in: the admin reaches the main screen. */
public class LoginJobTest extends JobTest {
	@Test
	public void adminLogsInToTheMainScreen() {
		login("admin", "123456");
	}
}
