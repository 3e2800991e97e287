package com.obbedor.app.core.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 公共工具类: input checks of the register and password screens, and the update installer.
 */
public class CommonUtil {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/** Mainland mobile number: 11 digits starting with 1 and 3-9. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean checkEmail(String email) {
		// Surrounding blanks are trimmed before the match, so they are accepted.
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	public static boolean checkMobileNum(String mobile) {
		return mobile != null && MOBILE.matcher(mobile.trim()).matches();
	}

	/** Opens the system package installer on dirPath/fileName. */
	public static void InstallUpdatePackage(String fileName, Activity act, String dirPath) {
		File apk = new File(dirPath, fileName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// This MIME type is what makes the system offer the package installer.
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer run as its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			act.startActivity(intent);
		} catch (RuntimeException e) {
			LogUtil.e("CommonUtil", "cannot start the installer for " + apk, e);
		}
	}
}
