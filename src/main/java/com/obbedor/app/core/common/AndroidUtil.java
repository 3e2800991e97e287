package com.obbedor.app.core.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.tongyi.zhangguibaoshouyin.report.JoyinWiseApplication;
import com.android.tongyi.zhangguibaoshouyin.report.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

/**
 * Android工具类: device, screen and app facts, dialogs, toasts and small bitmap helpers.
 */
public class AndroidUtil {

	private static final String TAG = "AndroidUtil";

	/** Manifest meta-data that names the distribution channel. */
	private static final String CHANNEL_META_KEY = "UMENG_CHANNEL";

	/** Suffix of the saved round shop logo of a login name (see LoginActivity). */
	private static final String LOGO_SUFFIX = "_Circle_LOGO";

	public static void showToastMessage(Context ctx, String msg, int duration) {
		Toast.makeText(ctx, msg, duration).show();
	}

	/** versionName of the installed app, "" if it cannot be read. */
	public static String getAppVersionName(Context ctx) {
		try {
			String name = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			// A manifest without versionName gives null here. It is mapped to "" like a missing
			// package, so CrashHandler can always log it.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Same value as getAppVersionName.
	 */
	public static String getProgramVersionName(Context ctx) {
		return getAppVersionName(ctx);
	}

	public static int getScreenWidth(Activity act) {
		return act.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Activity act) {
		return act.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Message dialog with an OK button (text "确定" when okText is null) and a cancel button when
	 * cancelText is given; a null listener just closes the dialog. A modal dialog cannot be
	 * closed with the back key or by touching outside, only with its buttons.
	 */
	public static Dialog initDialog(Context ctx, String msg, String title, String okText, String cancelText,
			DialogInterface.OnClickListener okL, DialogInterface.OnClickListener cancelL, boolean isModal) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(msg);
		if (title != null)
			builder.setTitle(title);
		// The OK button is always present, so even a modal dialog can be closed.
		builder.setPositiveButton(okText != null ? okText : "确定", okL);
		if (cancelText != null)
			builder.setNegativeButton(cancelText, cancelL);
		builder.setCancelable(!isModal);
		// The dialog is only built here. The caller shows it.
		return builder.create();
	}

	/** The app's launcher icon as a bitmap. */
	public static Bitmap getIcon(Context ctx) {
		Drawable icon = ctx.getPackageManager().getApplicationIcon(ctx.getApplicationInfo());
		// A bitmap icon is returned as it is. Other drawables are drawn into a new bitmap.
		if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null)
			return ((BitmapDrawable) icon).getBitmap();
		// Drawables without an intrinsic size report -1. Keeping at least 1 pixel stops
		// createBitmap from rejecting the size.
		int w = Math.max(1, icon.getIntrinsicWidth());
		int h = Math.max(1, icon.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		icon.setBounds(0, 0, w, h);
		icon.draw(canvas);
		return bitmap;
	}

	/**
	 * The round shop logo saved for this login name at login (any image extension), or the app
	 * icon when there is none.
	 */
	public static Bitmap getIcon(Context ctx, String loginName) {
		if (StringUtil.isStringNotEmpty(loginName)) {
			// Logos are stored in the cache folder of AsyncImageLoader.
			File[] files = new File(new AsyncImageLoader(ctx).getCachePath()).listFiles();
			// The trailing dot leaves the extension open: for the login "shop", both
			// "shop_Circle_LOGO.png" and "shop_Circle_LOGO.jpg" match.
			String prefix = loginName + LOGO_SUFFIX + ".";
			// listFiles gives null when the folder is missing or cannot be read.
			if (files != null) {
				for (File file : files) {
					if (file.getName().startsWith(prefix)) {
						Bitmap logo = BitmapFactory.decodeFile(file.getAbsolutePath());
						// A file that cannot be decoded is passed over, and the next match is
						// tried.
						if (logo != null)
							return logo;
					}
				}
			}
		}
		return getIcon(ctx);
	}

	/** The largest centred circle of the bitmap, transparent outside; null stays null. */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		// A 200x100 bitmap gives size 100, left 50 and top 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the bitmap only where the circle was drawn, so the circle has to be drawn
		// first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	public static void hideSoftInputFromWindow(Activity act) {
		View focus = act.getCurrentFocus();
		// Without a focused view, the decor view's token still identifies the window.
		View view = focus != null ? focus : act.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** "wifi", "mobile" (or another lowercase type name) for the active network, "" when offline. */
	public static String getNetWorkType(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A device with no network gives null here.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return "";
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "wifi";
		if (info.getType() == ConnectivityManager.TYPE_MOBILE)
			return "mobile";
		String name = info.getTypeName();
		// Locale.US keeps lowercasing independent of the device language.
		return name == null ? "" : name.toLowerCase(Locale.US);
	}

	/** The device's ANDROID_ID, "" when there is none. */
	public static String getDeviceId(Context ctx) {
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** The manifest meta-data UMENG_CHANNEL, "" when absent. */
	public static String getChannelName(Context ctx) {
		try {
			ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			// get() is used rather than getString() because a numeric channel value is stored as a
			// number. String.valueOf turns it into text.
			if (info.metaData != null && info.metaData.get(CHANNEL_META_KEY) != null)
				return String.valueOf(info.metaData.get(CHANNEL_META_KEY));
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(TAG, "no package info", e);
		}
		return "";
	}

	public static String getOSVersion(Context ctx) {
		return Build.VERSION.RELEASE;
	}

	/** The app package, which is the package of the generated R class. */
	public static String getPakeageName() {
		return R.class.getPackage().getName();
	}

	/**
	 * Copies the asset assetName to destDir/destName, creating destDir. An existing file is kept
	 * unless overwrite is set. Failures are logged, not thrown.
	 */
	public static void copy(Context ctx, String assetName, String destDir, String destName, boolean overwrite) {
		File dest = new File(destDir, destName);
		if (dest.exists() && !overwrite)
			return;
		InputStream in = null;
		OutputStream out = null;
		try {
			File dir = dest.getParentFile();
			// A failure to create the folder becomes an IOException and is logged like the other
			// failures.
			if (dir != null && !dir.isDirectory() && !dir.mkdirs())
				throw new IOException("cannot create " + dir);
			in = ctx.getAssets().open(assetName);
			out = new FileOutputStream(dest);
			IOUtils.copy(in, out);
		} catch (IOException e) {
			LogUtil.e(TAG, "copy of asset " + assetName + " to " + dest + " failed", e);
		} finally {
			// closeQuietly accepts null, so a stream that was never opened is fine here.
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * The order of day, month and year in the user's date setting, written like "yyyy-mm-dd",
	 * "mm-dd-yyyy" or "dd-mm-yyyy".
	 */
	public static String getSystemDateFormat(Context ctx) {
		StringBuilder sb = new StringBuilder();
		for (char c : DateFormat.getDateFormatOrder(ctx)) {
			if (sb.length() > 0)
				sb.append('-');
			// getDateFormatOrder gives 'y', 'M' and 'd'. The order y, M, d gives "yyyy-mm-dd".
			sb.append(c == 'y' ? "yyyy" : c == 'M' ? "mm" : "dd");
		}
		return sb.toString();
	}

	/** Epoch millis of January 1st, 00:00:00.000 of the year. */
	public static long getYearFirst(int year) {
		Calendar cal = Calendar.getInstance();
		// Clearing first zeroes the time fields. Without it, the current time of day would remain.
		cal.clear();
		cal.set(year, Calendar.JANUARY, 1);
		return cal.getTimeInMillis();
	}

	/** Epoch millis of December 31st, 23:59:59.999 of the year. */
	public static long getYearLast(int year) {
		// Taking one millisecond before the next year's start covers leap years and the zone
		// offset with no special case.
		return getYearFirst(year + 1) - 1;
	}

	/**
	 * Pictures are fetched from the web only while the device is online: the flag the screens and
	 * the network receiver keep, or, before any of them has run, the network state itself.
	 */
	public static boolean isCanLoadWebPicture() {
		// A set flag answers at once. An unset flag is checked against the network, which needs an
		// activity as context.
		if (JoyinWiseApplication.isOnline() || com.obbedor.app.core.activity.BaseActivity.baseAct == null) {
			return JoyinWiseApplication.isOnline();
		}
		ConnectivityManager cm = (ConnectivityManager) com.obbedor.app.core.activity.BaseActivity.baseAct
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Sets the list's height to the sum of its rows and dividers, for a list inside a scroll view. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int total = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes each row a fresh view, measured without limits.
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			total += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 50 with a divider of 1 give 152.
		params.height = total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
