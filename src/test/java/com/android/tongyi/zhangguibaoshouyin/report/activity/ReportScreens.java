package com.android.tongyi.zhangguibaoshouyin.report.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.AppHost;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Reading the report screens as a user reads them: the texts of a part of the screen, the amount shown
 * after a label, the rows of a list; and the store's amounts written the same way.
 */
public final class ReportScreens {
	private ReportScreens() {
	}

	/** The visible texts under a view, in screen order. */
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
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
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
			String t = texts.get(i).replace("¥", "").replace("￥", "").replace(",", "");
			if (t.endsWith("%") && amount.length() == 0) {
				continue;
			}
			if (!t.matches("-?[0-9]*(\\.[0-9]*)?")) {
				break;
			}
			amount.append(t);
			if (t.contains(".")) {
				break;
			}
		}
		return amount.toString();
	}

	/** The texts of each data row the list shows (header and footer rows left out), joined by spaces. */
	public static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			if (item instanceof Map) {
				out.add(String.join(" ", texts(list.getChildAt(i))));
			}
		}
		return out;
	}

	/** A stored amount as the screens write it, two decimals ("0.00" for none). */
	public static String money(Object value) {
		BigDecimal d = value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
		return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** Runs the app until the condition holds, at most the given seconds; false when it never did. */
	public static boolean until(AppHost app, double seconds, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			app.run(100);
		}
		return true;
	}
}
