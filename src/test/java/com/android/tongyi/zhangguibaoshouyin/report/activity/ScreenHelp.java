package com.android.tongyi.zhangguibaoshouyin.report.activity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.AppHost;

import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/** What the report job tests do on a screen as a user would, and read from it. */
public final class ScreenHelp {
	private ScreenHelp() {
	}

	/** The windows of the current screen: its own, then its pop-ups and dialogs, the newest last. */
	public static List<View> windows(AppHost app) {
		Activity current = app.current();
		List<View> out = new ArrayList<View>();
		out.add(current.getWindow().getDecorView());
		try {
			Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
			List<View> views = ReflectionHelpers.getField(global, "mViews");
			for (View v : views) {
				Context c = v.getContext();
				while (c instanceof ContextWrapper && !(c instanceof Activity)) {
					c = ((ContextWrapper) c).getBaseContext();
				}
				if (v.isShown() && c == current && !out.contains(v)) {
					out.add(v);
				}
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return out;
	}

	/** The view with this id name on the current screen, the newest window first. */
	public static View view(AppHost app, String idName) {
		int id = app.current().getResources().getIdentifier(idName, "id", app.current().getPackageName());
		List<View> windows = windows(app);
		for (int i = windows.size() - 1; i >= 0; i--) {
			View found = windows.get(i).findViewById(id);
			if (found != null) {
				return found;
			}
		}
		throw new IllegalStateException("no view " + idName + " on " + app.current().getClass().getSimpleName());
	}

	public static void click(AppHost app, String idName) {
		view(app, idName).performClick();
		app.run(300);
	}

	public static void type(AppHost app, String idName, String text) {
		((EditText) view(app, idName)).setText(text);
		app.run(300);
	}

	/** Taps the clickable view that shows this text on the current screen, the newest window first. */
	public static void tapText(AppHost app, String text) {
		List<View> windows = windows(app);
		for (int i = windows.size() - 1; i >= 0; i--) {
			View found = withText(windows.get(i), text);
			if (found != null) {
				while (!found.isClickable() && found.getParent() instanceof View) {
					found = (View) found.getParent();
				}
				found.performClick();
				app.run(300);
				return;
			}
		}
		throw new IllegalStateException("no text " + text + " on " + app.current().getClass().getSimpleName());
	}

	private static View withText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The phone gives the top screen's window the focus; the report screens then show their filter button. */
	public static void focus(AppHost app) {
		app.current().onWindowFocusChanged(true);
		app.run(300);
	}

	/** Taps the report tile with this label in the report tab's grid. */
	public static void tapTile(AppHost app, String label) {
		AdapterView<?> grid = (AdapterView<?>) view(app, "GridView");
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (texts(grid.getChildAt(i)).contains(label)) {
				grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
				app.run(1500);
				return;
			}
		}
		throw new IllegalStateException("no tile " + label);
	}

	/** Taps a row of a list, as the list reports a tap on it. */
	public static void tapRow(AppHost app, ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		app.run(1500);
	}

	/** Taps the first row of a list that shows this text. */
	public static void tapRowWithText(AppHost app, ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			if (row(list, i).contains(text)) {
				tapRow(app, list, i);
				return;
			}
		}
		throw new IllegalStateException("no row " + text);
	}

	/** Drags a list up with a finger until its last row (the footer) shows, as a user scrolls to its end. */
	public static void scrollToEnd(AppHost app, ListView list) {
		int end = list.getCount() - 1;
		float x = list.getWidth() / 2f, from = list.getHeight() * 0.8f, to = list.getHeight() * 0.2f;
		for (int i = 0; i < 100 && list.getLastVisiblePosition() < end; i++) {
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
			for (int k = 1; k <= 10; k++) {
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE, x, from + (to - from) * k / 10, 0));
			}
			// the finger rests before it lifts, so the list does not fling on
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, to, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 520, MotionEvent.ACTION_UP, x, to, 0));
			app.run(200);
		}
		app.run(1500);
	}

	/** The texts shown under a view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (!text.isEmpty()) {
				out.add(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The texts of the current screen itself (not its pop-ups). */
	public static List<String> screen(AppHost app) {
		return texts(app.current().getWindow().getDecorView());
	}

	/** The texts under a view, joined, e.g. an amount shown in parts. */
	public static String joined(AppHost app, String id) {
		return String.join("", texts(view(app, id)));
	}

	/** The last text under a view: the value of a label and value row. */
	public static String value(AppHost app, String id) {
		List<String> t = texts(view(app, id));
		return t.get(t.size() - 1);
	}

	public static String text(AppHost app, String id) {
		return ((TextView) view(app, id)).getText().toString();
	}

	/** The texts of one row of a list as the list draws it when scrolled to it. */
	public static List<String> row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}

	/** The rows of a list without its footer. */
	public static List<List<String>> rows(ListView list) {
		List<List<String>> out = new ArrayList<List<String>>();
		int count = list.getAdapter().getCount() - list.getFooterViewsCount();
		for (int i = 0; i < count; i++) {
			out.add(row(list, i));
		}
		return out;
	}

	/** The list of the current screen's pull-down view. */
	public static ListView list(Activity activity) {
		return ((com.obbedor.app.core.views.PullDownView) activity.findViewById(
				activity.getResources().getIdentifier("pull_down_view", "id", activity.getPackageName()))).getListView();
	}

	/** An amount as the lists show it, e.g. "￥1234.50" or "-￥4.00". */
	public static String money(Object amount) {
		return new DecimalFormat("￥0.00").format(dec(amount));
	}

	/** An amount as the forms show it, e.g. "￥1,234.50". */
	public static String moneySplit(Object amount) {
		return new DecimalFormat("￥#,##0.00").format(dec(amount));
	}

	/** An amount in two decimals, e.g. "1234.50". */
	public static String plain(Object amount) {
		return new DecimalFormat("0.00").format(dec(amount));
	}

	/** A quantity without trailing zeros, e.g. "3" or "2.5". */
	public static String qty(Object quantity) {
		BigDecimal d = dec(quantity).stripTrailingZeros();
		return d.signum() == 0 ? "0" : d.toPlainString();
	}

	public static BigDecimal dec(Object v) {
		return v == null ? BigDecimal.ZERO : new BigDecimal(v.toString());
	}
}
