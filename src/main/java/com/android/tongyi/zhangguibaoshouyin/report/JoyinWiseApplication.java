/*
 * Sets up process-wide state when the application starts: onCreate initializes the shared
 * constants with the application context, reads the feedback submission address from string
 * resources into a static field, and registers the crash handler. Two static flags, online state
 * and server reachability, live here for other code to read and set.
 */
package com.android.tongyi.zhangguibaoshouyin.report;

import android.app.Application;

import com.android.tongyi.zhangguibaoshouyin.report.crash.CrashHandler;
import com.obbedor.app.core.common.APPConstants;

public class JoyinWiseApplication extends Application {

	/***
	 * 反馈提交服务器地址
	 */
	public static String submit_feed_back_url;

	// 是否在线状态
	private static boolean isOnline;

	// 是否连上服务器
	private static boolean server_can_connection = false;

	public static boolean isServer_can_connection() {
		return server_can_connection;
	}

	public static void setServer_can_connection(boolean server_can_connection) {
		JoyinWiseApplication.server_can_connection = server_can_connection;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		APPConstants.init(getApplicationContext());
		submit_feed_back_url = getString(R.string.submit_feed_back_url);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}

	public static boolean isOnline() {
		return isOnline;
	}

	public static void setOnline(boolean val) {
		isOnline = val;
	}

}
