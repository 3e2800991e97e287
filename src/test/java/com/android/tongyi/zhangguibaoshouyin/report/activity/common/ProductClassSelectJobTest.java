package com.android.tongyi.zhangguibaoshouyin.report.activity.common;

import static com.android.tongyi.zhangguibaoshouyin.report.activity.ScreenHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.android.tongyi.zhangguibaoshouyin.report.StockJobTest;
import com.android.tongyi.zhangguibaoshouyin.report.activity.stockstate.StockStateActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The product class picker of the stock screens: down the class tree of the store, back up by the
 * breadcrumb or the Back key; a system class is not opened.
 */
public class ProductClassSelectJobTest extends StockJobTest {

	/** The names of the stored classes under a parent, in their order. */
	private List<String> children(String parentId) {
		List<String> names = new ArrayList<String>();
		for (Map<String, Object> c : server.query("SELECT classname FROM productclass WHERE corpid = 'C1' AND parentid = ? "
				+ "ORDER BY sort, classname", parentId)) {
			names.add((String) c.get("classname"));
		}
		return names;
	}

	/**
	 * Collects the texts of each direct child of the named view in child order. The view must be a
	 * ViewGroup or the cast throws.
	 */
	private List<String> shown(String idName) {
		View view = app.view(idName);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}

	@Test
	public void drillDownTheTreeAndBackByBreadcrumbAndBackKeyButNotIntoASystemClass() {
		// the system class gets a sub-class, so that it could be opened if the picker allowed it
		server.execute("INSERT INTO productclass VALUES ('K01', 'C1', 'K0', '临时', 0, 1)");
		String root = "00000000-0000-0000-0000-000000000000";
		// The top level lists 全部 ahead of the stored classes.
		List<String> top = new ArrayList<String>(Arrays.asList("全部"));
		top.addAll(children(root));
		login("admin", "123456");
		closeDialogs();
		tapTile("320302");
		waitFor(StockStateActivity.class, 3);
		app.step("click btnRightFirst");
		waitFor(ProductClassSelectActivity.class, 3);
		// Rows load after the picker opens, so the test waits for the expected list instead of
		// reading it once.
		await(app, () -> shown("llRoot").equals(top), 5);
		assertEquals(Arrays.asList("全部"), shown("llGuide"));

		app.clickText("食品");
		await(app, () -> shown("llRoot").equals(children("K1")), 5);
		assertEquals(Arrays.asList("全部", "食品"), shown("llGuide"));
		assertEquals("食品", joined(app, "txtTitle"));
		// The Back key goes up one level; it does not leave the picker.
		app.step("back");
		await(app, () -> shown("llRoot").equals(top), 5);
		assertEquals(Arrays.asList("全部"), shown("llGuide"));

		app.clickText("日用品");
		await(app, () -> shown("llRoot").equals(children("K2")), 5);
		assertEquals(Arrays.asList("全部", "日用品"), shown("llGuide"));
		// Tapping 全部 in the breadcrumb goes straight to the top from any depth.
		app.clickText("全部");
		await(app, () -> shown("llRoot").equals(top), 5);

		app.clickText("默认分类");
		// Tapping the system class only brings up a dialog. The list and the breadcrumb stay at
		// the top.
		await(app, () -> app.dialog() != null, 3);
		assertTrue(texts(app.dialog().getWindow().getDecorView()).contains("默认分类为系统初始化分类，不允许编辑、删除或添加子分类"));
		assertEquals(top, shown("llRoot"));
		assertEquals(Arrays.asList("全部"), shown("llGuide"));
	}
}
