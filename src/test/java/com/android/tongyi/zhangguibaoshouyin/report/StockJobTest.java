package com.android.tongyi.zhangguibaoshouyin.report;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedor.app.core.activity.BaseTabListActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the purchase and stock job tests: taps on the report grid and on list rows, the texts of the
 * current screen and of its list rows, and the app's money and count formats for expected figures.
 */
public abstract class StockJobTest extends JobTest {

	/** Taps the report tile of this menu id on the main screen's grid. */
	protected void tapTile(String menuId) {
		GridView grid = (GridView) app.view("GridView");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (menuId.equals(grid.getAdapter().getItem(i))) {
				grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
				app.run(300);
				return;
			}
		}
		fail("no tile " + menuId);
	}

	/** Runs the looper until the condition holds, at most the given seconds. */
	protected void await(BooleanSupplier condition, double seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (!condition.getAsBoolean()) {
			assertTrue("timed out on " + app.current().getClass().getSimpleName() + " " + app.texts(),
					System.currentTimeMillis() < end);
			app.run(100);
		}
		app.run(200);
	}

	/** The text of a view of the current screen, all its texts joined for a group ("¥12" ".50"). */
	protected String text(String idName) {
		int id = app.current().getResources().getIdentifier(idName, "id", app.current().getPackageName());
		View view = app.current().findViewById(id);
		if (view == null) {
			throw new IllegalStateException("no view " + idName + " on " + app.current().getClass().getSimpleName());
		}
		return String.join("", texts(view));
	}

	/** The visible texts under a view, in order. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
			out.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The shown list of the current screen (the visible one when a screen has tabs). */
	protected ListView list() {
		if (app.current() instanceof BaseTabListActivity) {
			BaseTabListActivity tabs = (BaseTabListActivity) app.current();
			return tabs.curentTabIndex == 0 ? tabs.listView_one : tabs.curentTabIndex == 1 ? tabs.listView_two : tabs.listView_three;
		}
		List<ListView> lists = new ArrayList<ListView>();
		find(app.current().getWindow().getDecorView(), lists);
		for (ListView list : lists) {
			if (list.isShown()) {
				return list;
			}
		}
		throw new IllegalStateException("no list on " + app.current().getClass().getSimpleName());
	}

	private static void find(View view, List<ListView> out) {
		if (view instanceof ListView) {
			out.add((ListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The texts of every row of the shown list as the user sees them when scrolling, footer left out. */
	protected List<List<String>> rows() {
		ListView list = list();
		ListAdapter adapter = list.getAdapter();
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			out.add(row == null ? new ArrayList<String>() : texts(row));
		}
		return out;
	}

	/** The rows of the shown list that hold this text. */
	protected List<List<String>> rowsWith(String text) {
		List<List<String>> out = new ArrayList<List<String>>();
		for (List<String> row : rows()) {
			if (row.contains(text)) {
				out.add(row);
			}
		}
		return out;
	}

	/** Taps the first row of the shown list that shows this text. */
	protected void tapRow(String text) {
		List<List<String>> rows = rows();
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				ListView list = list();
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
				app.run(300);
				return;
			}
		}
		fail("no row " + text + " in " + rows);
	}

	/** Waits until the shown list has at least this many rows. */
	protected void awaitRows(int count) {
		await(() -> rows().size() >= count, 8);
	}

	/** Scrolls the shown list to its end until its footer tells that every page is loaded. */
	protected void scrollToTheEnd() {
		for (int tries = 0; tries < 200; tries++) {
			ListView list = list();
			if (texts(list).contains("已全部加载")) {
				return;
			}
			list.scrollListBy(list.getHeight());
			app.run(100);
		}
		fail("the list does not load its last page: " + texts(list()));
	}

	/**
	 * The stored stock movements of a product in a branch as a movement list shows them, newest first:
	 * bill number ("" for the opening stock), direction (入库量 in, 出库量 out) and quantity with unit.
	 */
	protected List<List<String>> storedMovements(String branch, String productId, String unit) {
		List<List<String>> out = new ArrayList<List<String>>();
		for (Map<String, Object> m : server.query("SELECT m.billno AS no, m.wapitype AS t, m.qty AS q FROM stockmove m "
				+ "WHERE m.contactid = ? AND m.productid = ? ORDER BY m.billdate DESC, m.billid DESC NULLS LAST, m.wapitype DESC",
				branch, productId)) {
			BigDecimal q = dec(m.get("q"));
			out.add(Arrays.asList(Integer.valueOf(1).equals(m.get("t")) ? "" : (String) m.get("no"),
					q.signum() > 0 ? "入库量：" : "出库量：", count(q.abs()) + unit));
		}
		return out;
	}

	/** The movement rows of the shown list (date headers left out) in the form of storedMovements. */
	protected List<List<String>> shownMovements() {
		List<List<String>> out = new ArrayList<List<String>>();
		for (List<String> row : rows()) {
			if (row.size() > 1) {
				out.add(Arrays.asList(row.get(0).equals("期初入库") ? "" : row.get(1), row.get(row.size() - 2), row.get(row.size() - 1)));
			}
		}
		return out;
	}

	/** An amount as the screens show it: "￥1234.50". */
	protected static String money(Object amount) {
		return "￥" + dec(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** An amount as the form fields show it: "￥1,234.50". */
	protected static String moneySplit(Object amount) {
		return "￥" + new java.text.DecimalFormat("#,##0.00").format(dec(amount).setScale(2, RoundingMode.HALF_UP));
	}

	/** A quantity as the screens show it: at most two decimals, no trailing zeros. */
	protected static String count(Object quantity) {
		BigDecimal q = dec(quantity).setScale(2, RoundingMode.HALF_UP);
		return q.signum() == 0 ? "0" : q.stripTrailingZeros().toPlainString();
	}

	protected static BigDecimal dec(Object value) {
		return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
	}
}
