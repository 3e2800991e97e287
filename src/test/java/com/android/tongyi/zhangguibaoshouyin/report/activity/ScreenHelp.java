package com.android.tongyi.zhangguibaoshouyin.report.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.AppHost;
import com.obbedor.app.core.views.FormEditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import shopserver.ShopServer;

/**
 * What the job tests do on a screen as a user would, and read from it as a user reads it; and the store's
 * amounts written the way the screens write them.
 */
public final class ScreenHelp {
	private ScreenHelp() {
	}

	public static void click(AppHost app, String idName) {
		app.step("click " + idName);
	}

	/** The phone gives the top screen's window the focus; the report screens then show their filter button. */
	public static void focus(AppHost app) {
		// Called by hand, as the phone would on showing the window; the run lets the filter button
		// appear.
		app.current().onWindowFocusChanged(true);
		app.run(300);
	}

	/** Taps the report tile with this label in the report tab's grid. */
	public static void tapTile(AppHost app, String label) {
		AdapterView<?> grid = (AdapterView<?>) app.view("GridView");
		// Only laid-out children are searched, so a tile scrolled out of view is not found.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (texts(grid.getChildAt(i)).contains(label)) {
				grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
				app.run(1500);
				return;
			}
		}
		throw new IllegalStateException("no tile " + label);
	}

	/** In the date filter, an end year before the start year is refused and the filter stays open; then it is closed. */
	public static void endBeforeStartIsRefused(AppHost app) {
		app.clickText("筛选");
		refuseEndBeforeStart(app);
		click(app, "btnLeft");
	}

	/** In the open date filter, an end year before the start year is refused and the filter stays open. */
	public static void refuseEndBeforeStart(AppHost app) {
		// The end year is set to the year before the current one.
		app.step("wheel end_year " + (LocalDate.now().getYear() - 1));
		click(app, "finish_btn");
		assertEquals("起始时间不能大于结束时间", app.toast());
		// The finish button still being shown means the filter stayed open.
		assertTrue(app.view("finish_btn").isShown());
	}

	/** Searches the current list with the search box of the title bar. */
	public static void search(AppHost app, String key) {
		// The first tap opens the search box, the second submits the typed key.
		click(app, "btnRightFirst");
		app.step("type top_search " + key);
		click(app, "btnRightFirst");
		app.run(1000);
	}

	/** Taps a row of a list, as the list reports a tap on it. */
	public static void tapRow(AppHost app, ListView list, int position) {
		// The row is drawn fresh rather than taken from the screen, so rows out of view can be
		// tapped too.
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

	/** Swipes a list up with a finger until its last row (the footer) shows, and lets its next page come. */
	public static void scrollToEnd(AppHost app, ListView list) {
		app.swipe(list, "up");
		app.run(1500);
	}

	/** The texts shown under a view, in order. */
	public static List<String> texts(View view) {
		return AppHost.texts(view);
	}

	/** The texts of the current screen itself (not its pop-ups). */
	public static List<String> screen(AppHost app) {
		return texts(app.current().getWindow().getDecorView());
	}

	/** The texts under a view, joined, e.g. an amount shown in parts ("¥12" ".50"). */
	public static String joined(AppHost app, String id) {
		return String.join("", texts(app.view(id)));
	}

	/** The last text under a view: the value of a label and value row. */
	public static String value(AppHost app, String id) {
		List<String> t = texts(app.view(id));
		return t.get(t.size() - 1);
	}

	/** The text of a text view or of a form field. */
	public static String text(AppHost app, String id) {
		View v = app.view(id);
		return v instanceof FormEditText ? ((FormEditText) v).getText() : ((TextView) v).getText().toString();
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

	/** Each row of a list without its footer, its texts joined with spaces. */
	public static List<String> joinedRows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (List<String> row : rows(list)) {
			out.add(String.join(" ", row));
		}
		return out;
	}

	/** Lines of stored rows as the bill lists group them: the day ("d") as a header whenever it changes, then each row's line. */
	public static List<String> byDay(List<Map<String, Object>> rows, Function<Map<String, Object>, String> line) {
		List<String> out = new ArrayList<String>();
		// Rows must come sorted by day: a day that comes back after another gets a second header.
		// A row whose day is "" gets no header.
		String day = "";
		for (Map<String, Object> r : rows) {
			if (!day.equals(r.get("d"))) {
				out.add(day = (String) r.get("d"));
			}
			out.add(line.apply(r));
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
		// DecimalFormat rounds half even, so 0.125 gives "￥0.12", where yuan gives "￥0.13".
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
		// A zero may keep its scale after stripping ("0.00"), hence the check. toPlainString keeps
		// 100 from showing as "1E+2".
		return d.signum() == 0 ? "0" : d.toPlainString();
	}

	public static BigDecimal dec(Object v) {
		// Null counts as zero; any other value is parsed from its string, so a non-numeric one
		// throws NumberFormatException.
		return v == null ? BigDecimal.ZERO : new BigDecimal(v.toString());
	}

	/**
	 * The amount shown after the first text equal to label, percentages skipped, its parts joined and the
	 * currency sign dropped: "收银总额", "¥", "448", ".10" gives "448.10"; "销售毛利", "99.77%", "￥1377.23" gives
	 * "1377.23". Null when the label is not shown.
	 */
	public static String amountAfter(List<String> texts, String label) {
		int at = texts.indexOf(label);
		if (at < 0) {
			return null;
		}
		StringBuilder amount = new StringBuilder();
		for (int i = at + 1; i < texts.size(); i++) {
			// Both currency sign widths and thousands commas are dropped.
			String t = texts.get(i).replace("¥", "").replace("￥", "").replace(",", "");
			// A percentage is skipped only before the first amount part.
			if (t.endsWith("%") && amount.length() == 0) {
				continue;
			}
			// The pattern also matches "" and "-"; the first other text ends the amount.
			if (!t.matches("-?[0-9]*(\\.[0-9]*)?")) {
				break;
			}
			amount.append(t);
			// The part holding the point ends the amount: "448" then ".10".
			if (t.contains(".")) {
				break;
			}
		}
		// Empty when no numeric text follows the label.
		return amount.toString();
	}

	/** The texts of each data row of the list (header and footer rows left out), as it shows them when scrolled to. */
	public static List<List<String>> dataRows(ListView list) {
		List<List<String>> out = new ArrayList<List<String>>();
		// A list without an adapter gives no rows.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Only Map items are data rows; headers and footers are other kinds of item.
			if (list.getAdapter().getItem(i) instanceof Map) {
				out.add(texts(list.getAdapter().getView(i, null, list)));
			}
		}
		return out;
	}

	/** The profit report's rows by label, income rows first, then expense rows (the store's bill columns they come from). */
	public static final String[][] PROFIT_ROWS = {{"销售毛利", "SUM(CASE WHEN b.billtype IN (1, 2) THEN CASE b.billtype WHEN 2 THEN -1 ELSE 1 END"
			+ " * (l.amount - l.qty * l.cost) END)"}, {"销售附加费", "SUM(CASE WHEN b.billtype = 1 AND l.lineno = 1 THEN b.otherfee END)"},
			{"盘盈", "SUM(CASE WHEN b.billtype = 6 AND l.qty > 0 THEN l.qty * l.cost END)"},
			{"付款优惠", "SUM(CASE WHEN b.billtype = 9 THEN b.favamt END)"},
			{"销售优惠", "SUM(CASE WHEN b.billtype = 1 AND l.lineno = 1 THEN b.favamt + b.fullreduamt END)"},
			{"商品损耗", "SUM(CASE WHEN b.billtype = 6 AND l.qty < 0 THEN -l.qty * l.cost WHEN b.billtype = 10 THEN l.qty * l.cost END)"},
			{"抹零", "SUM(CASE WHEN b.billtype = 1 AND l.lineno = 1 THEN b.fractionamt END)"},
			{"储值赠送", "SUM(CASE WHEN b.billtype = 7 THEN b.favamt END)"}, {"收款优惠", "SUM(CASE WHEN b.billtype = 8 THEN b.favamt END)"},
			{"进货运费", "SUM(CASE WHEN b.billtype = 3 AND l.lineno = 1 THEN b.otherfee END)"}};
	/** The number of income rows at the start of PROFIT_ROWS. */
	public static final int PROFIT_INCOME_ROWS = 4;

	/**
	 * The store's profit figures of the chain's company for days from..to (inclusive), of one store or (null) all
	 * stores: each row of PROFIT_ROWS by label, and "收入", "支出", "利润".
	 */
	public static Map<String, BigDecimal> profit(ShopServer server, String contactId, LocalDate from, LocalDate to) {
		// The dummy column lets every row column follow a comma.
		StringBuilder sql = new StringBuilder("SELECT 0 AS z");
		for (int i = 0; i < PROFIT_ROWS.length; i++) {
			sql.append(", ").append(PROFIT_ROWS[i][1]).append(" AS r").append(i);
		}
		// bills without lines (top-ups, receipts, payments) join one empty line
		sql.append(" FROM bill b LEFT JOIN (SELECT billid, lineno, qty, amount, cost FROM billline) l ON l.billid = b.billid"
				+ " WHERE b.corpid = 'C1' AND b.writeback = '0' AND (l.lineno IS NOT NULL OR b.billtype IN (7, 8, 9))"
				+ " AND CAST(b.billdate AS DATE) BETWEEN ? AND ? AND (CAST(? AS VARCHAR) IS NULL OR b.contactid = ?)");
		// contactId is bound twice, once for the null test (all stores) and once for the match.
		Map<String, Object> r = server.one(sql.toString(), from, to, contactId, contactId);
		Map<String, BigDecimal> out = new LinkedHashMap<String, BigDecimal>();
		BigDecimal in = BigDecimal.ZERO, outAmt = BigDecimal.ZERO;
		for (int i = 0; i < PROFIT_ROWS.length; i++) {
			// A SUM over no rows is null and becomes 0.00. Each row is rounded before the totals,
			// so 1.005 twice adds up to 2.02, not 2.01.
			BigDecimal v = new BigDecimal(twoPlaces(r.get("r" + i)));
			out.put(PROFIT_ROWS[i][0], v);
			if (i < PROFIT_INCOME_ROWS) {
				in = in.add(v);
			} else {
				outAmt = outAmt.add(v);
			}
		}
		out.put("收入", in);
		out.put("支出", outAmt);
		out.put("利润", in.subtract(outAmt));
		return out;
	}

	/** A stored amount as the screens write it, two decimals rounded half up ("0.00" for none). */
	public static String twoPlaces(Object value) {
		// Half up: 2.345 gives "2.35"; null gives "0.00".
		return dec(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** An amount with the sign in front, two decimals rounded half up: "￥1234.50". */
	public static String yuan(Object amount) {
		return "￥" + twoPlaces(amount);
	}

	/** An amount as the stock screens' form fields show it: "￥1,234.50". */
	public static String yuanSplit(Object amount) {
		// The value is rounded half up first, so the format's own half-even rounding has nothing
		// left to change: 2.345 gives "￥2.35".
		return "￥" + new DecimalFormat("#,##0.00").format(dec(amount).setScale(2, RoundingMode.HALF_UP));
	}

	/** A quantity as the stock screens show it: at most two decimals, no trailing zeros. */
	public static String count(Object quantity) {
		// Rounded before stripping: 2.505 gives "2.51", 3.00 gives "3".
		BigDecimal q = dec(quantity).setScale(2, RoundingMode.HALF_UP);
		return q.signum() == 0 ? "0" : q.stripTrailingZeros().toPlainString();
	}

	/** Runs the app until the condition holds, at most the given seconds; false when it never did. */
	public static boolean until(AppHost app, double seconds, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (!condition.getAsBoolean()) {
			// The condition is checked before the clock, so one that already holds returns true
			// without running the app.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			app.run(100);
		}
		return true;
	}

	/** Runs the app until the condition holds; fails when it does not within the given seconds. */
	public static void await(AppHost app, BooleanSupplier condition, double seconds) {
		assertTrue("timed out on " + app.current().getClass().getSimpleName() + " " + app.texts(), until(app, seconds, condition));
		// The extra 200 ms lets work started by the change finish before the test goes on.
		app.run(200);
	}

	/** Waits up to five seconds for a view to show this text, then checks it. */
	public static void awaitText(AppHost app, String idName, Object expected) {
		// The result of until is not checked; the assert reports the text actually shown.
		until(app, 5, () -> String.valueOf(expected).equals(text(app, idName)));
		assertEquals(String.valueOf(expected), text(app, idName));
	}

	/** Waits up to five seconds for a list to hold this many rows besides its footer, then checks it. */
	public static void awaitRows(AppHost app, ListView list, int rows) {
		// Exactly one footer is assumed: the adapter's count less one.
		until(app, 5, () -> list.getAdapter().getCount() - 1 == rows);
		assertEquals(rows, list.getAdapter().getCount() - 1);
	}
}
