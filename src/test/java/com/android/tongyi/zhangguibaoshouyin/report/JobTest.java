package com.android.tongyi.zhangguibaoshouyin.report;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.android.tongyi.zhangguibaoshouyin.report.activity.login.LoginActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.main.MainActivity;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.db.LoginUserDBHelper;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import shopserver.ShopServer;

/**
 * Base of the job tests: the shop server replacement in-process with its seed, and the app started
 * from its launcher through the host, as a user would. The process-wide state that a phone starts
 * afresh with each process (the static session, the login database) is cleared before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	/**
	 * One server is shared by every test in the process, so each test must reset it rather than
	 * start its own.
	 */
	protected static final ShopServer server = ShopServer.startShared();
	protected final AppHost app = new AppHost();

	@Before
	public void freshProcess() throws Exception {
		server.reset();
		// The static database is closed and dropped before its files are deleted, so no open
		// handle keeps the old data and the next use opens a new one.
		if (LoginUserDBHelper.db != null) {
			LoginUserDBHelper.db.close();
			LoginUserDBHelper.db = null;
		}
		FileUtils.deleteDirectory(new File("data"));
		UserLoginInfo.getInstances().setLoginInfoEmpty();
		LoginActivity.is_show_account_login = false;
		// Cleared before init, so no entry from an earlier test stays in the list.
		APPConstants.AllPermList.clear();
		APPConstants.init(org.robolectric.RuntimeEnvironment.getApplication());
	}

	/** Runs the looper until the current screen is of this class, at most the given seconds. */
	protected <T extends Activity> T waitFor(Class<T> screen, double seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (!screen.isInstance(app.current()) && System.currentTimeMillis() < end) {
			app.run(100);
		}
		// Comparing classes makes a timeout fail with the screen actually shown, or null when none
		// is.
		assertEquals(screen, app.current() == null ? null : app.current().getClass());
		return screen.cast(app.current());
	}

	/** Starts the app, waits out the splash and logs in with the login form. */
	protected LoginActivity startToLogin() {
		app.launch();
		return waitFor(LoginActivity.class, 8);
	}

	/** Logs in with the login form, opened by its action as the splash opens it, and waits for the main screen. */
	protected MainActivity login(String name, String password) {
		app.open(new Intent(WiseActions.Login_Action), -1);
		waitFor(LoginActivity.class, 2);
		app.step("type phoneNum " + name);
		app.step("type password " + password);
		app.step("click btn_login");
		return waitFor(MainActivity.class, 8);
	}

	/** Closes the guide dialogs that the main screen shows after a login. */
	protected void closeDialogs() {
		// Dialogs already dismissed are skipped; each dismissal is given 200 ms to be processed
		// before the next.
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				app.run(200);
			}
		}
	}
}
