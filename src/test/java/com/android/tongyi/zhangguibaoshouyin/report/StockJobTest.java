package com.android.tongyi.zhangguibaoshouyin.report;

import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.await;
import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.count;
import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.dec;
import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.texts;
import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obbedor.app.core.activity.BaseTabListActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Base of the purchase and stock job tests: taps on the report grid by menu id, and the shown list of the
 * current screen, its rows and the stock movements it lists.
 */
public abstract class StockJobTest extends JobTest {

	/** Taps the report tile of this menu id on the main screen's grid. */
	protected void tapTile(String menuId) {
		GridView grid = (GridView) app.view("GridView");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// The adapter's items must be the menu id strings themselves, as equals compares them.
			if (menuId.equals(grid.getAdapter().getItem(i))) {
				// Child i is tile i only while the grid is not scrolled.
				grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
				app.run(300);
				return;
			}
		}
		fail("no tile " + menuId);
	}

	/** The shown list of the current screen (the visible one when a screen has tabs). */
	protected ListView list() {
		if (app.current() instanceof BaseTabListActivity) {
			BaseTabListActivity tabs = (BaseTabListActivity) app.current();
			// Any tab index other than 0 or 1 gives the third list.
			return tabs.curentTabIndex == 0 ? tabs.listView_one : tabs.curentTabIndex == 1 ? tabs.listView_two : tabs.listView_three;
		}
		List<ListView> lists = new ArrayList<ListView>();
		find(app.current().getWindow().getDecorView(), lists);
		for (ListView list : lists) {
			// When several lists are shown, the first in view-tree order wins.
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
		// Footers are taken to be the adapter's last items; each row is drawn fresh with no
		// recycled view.
		for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			// A null row still adds an empty entry, so indexes stay equal to list positions.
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
				// The child index is the position minus the first visible one, so the row must be
				// on screen.
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
				app.run(300);
				return;
			}
		}
		fail("no row " + text + " in " + rows);
	}

	/** Waits until the shown list has at least this many rows. */
	protected void awaitRows(int count) {
		await(app, () -> rows().size() >= count, 8);
	}

	/** Scrolls the shown list to its end until its footer tells that every page is loaded. */
	protected void scrollToTheEnd() {
		// At most 200 swipes, after which the test fails.
		for (int tries = 0; tries < 200; tries++) {
			ListView list = list();
			if (texts(list).contains("已全部加载")) {
				return;
			}
			app.swipe(list, "up");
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
			// Type 1 is the opening stock, listed without a bill number. Rows without a bill id
			// come after the day's bills.
			out.add(Arrays.asList(Integer.valueOf(1).equals(m.get("t")) ? "" : (String) m.get("no"),
					q.signum() > 0 ? "入库量：" : "出库量：", count(q.abs()) + unit));
		}
		return out;
	}

	/** The movement rows of the shown list (date headers left out) in the form of storedMovements. */
	protected List<List<String>> shownMovements() {
		List<List<String>> out = new ArrayList<List<String>>();
		for (List<String> row : rows()) {
			// Rows with a single text are date headers.
			if (row.size() > 1) {
				// The opening stock row starts with its label; other rows show the bill number
				// second. The last two texts are direction and quantity.
				out.add(Arrays.asList(row.get(0).equals("期初入库") ? "" : row.get(1), row.get(row.size() - 2), row.get(row.size() - 1)));
			}
		}
		return out;
	}
}
