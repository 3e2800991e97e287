package com.android.tongyi.zhangguibaoshouyin.report.crash;

import android.content.Context;
import android.os.Build;

import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.LogUtil;

/**
 * Process-wide handler for uncaught exceptions: logs the crash with the app and system version,
 * then passes it to the handler that was the default before, so the process ends as it would have.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler previousHandler;

	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context ctx) {
		context = ctx;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping an already installed handler keeps previousHandler from pointing at this one,
		// which would make it call itself without end.
		if (current != this) {
			previousHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// This runs on the crashing thread. Any failure while logging is swallowed so the
			// crash still moves on.
			LogUtil.e(TAG, "uncaught exception in thread " + thread.getName() + ", app "
					+ AndroidUtil.getAppVersionName(context) + ", Android " + Build.VERSION.RELEASE, ex);
		} catch (Throwable ignored) {
			// logging must not stop the hand-over below
		}
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		} else {
			// With no earlier handler, the process is ended here directly.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}
}
