package com.android.tongyi.zhangguibaoshouyin.report.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.AppHost;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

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

	/** The texts of each data row of the list (header and footer rows left out), as it shows them when scrolled to. */
	public static List<List<String>> rows(ListView list) {
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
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
		StringBuilder sql = new StringBuilder("SELECT 0 AS z");
		for (int i = 0; i < PROFIT_ROWS.length; i++) {
			sql.append(", ").append(PROFIT_ROWS[i][1]).append(" AS r").append(i);
		}
		// bills without lines (top-ups, receipts, payments) join one empty line
		sql.append(" FROM bill b LEFT JOIN (SELECT billid, lineno, qty, amount, cost FROM billline) l ON l.billid = b.billid"
				+ " WHERE b.corpid = 'C1' AND b.writeback = '0' AND (l.lineno IS NOT NULL OR b.billtype IN (7, 8, 9))"
				+ " AND CAST(b.billdate AS DATE) BETWEEN ? AND ? AND (CAST(? AS VARCHAR) IS NULL OR b.contactid = ?)");
		Map<String, Object> r = server.one(sql.toString(), from, to, contactId, contactId);
		Map<String, BigDecimal> out = new LinkedHashMap<String, BigDecimal>();
		BigDecimal in = BigDecimal.ZERO, outAmt = BigDecimal.ZERO;
		for (int i = 0; i < PROFIT_ROWS.length; i++) {
			BigDecimal v = new BigDecimal(money(r.get("r" + i)));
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
