// Endpoints of the shop server replacement for the report tab, the business-state pages, the shop tab's
// dashboard and warnings, the daily settlement with its shifts, and the profit report (jobs-sales.md).
package shopserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ReportEndpoints {
    private ReportEndpoints() {
    }

    /** +1 for a sale, -1 for a sale return (bill b). */
    private static final String SIGN = "CASE b.billtype WHEN 2 THEN -1 ELSE 1 END";
    /** Payment kinds: bill columns, in the order of the account types 1 cash .. 5 Alipay. */
    private static final String[] KINDS = {"cashamt", "bankamt", "preamt", "wechatamt", "alipayamt"};
    private static final String ROOT_CLASS = "00000000-0000-0000-0000-000000000000";

    static void register(ShopServer s) {
        s.endpoint("Report/ReportMain", true, ReportEndpoints::reportMain);
        s.endpoint("ManagementReport/Sale", true, ReportEndpoints::busiSale);
        s.endpoint("ManagementReport/Total", true, ReportEndpoints::busiTotal);
        s.endpoint("ManagementReport/Profit", true, c -> profit(c, scope(c), c.period()));
        s.endpoint("ManagementReport/Money", true, ReportEndpoints::busiMoney);
        s.endpoint("ManagementReport/ClientSale", true, ReportEndpoints::busiClientSale);
        s.endpoint("ManagementReport/EmployeeSale", true, ReportEndpoints::busiEmployeeSale);
        s.endpoint("Report/QueryInventoryReport", true, ReportEndpoints::inventoryReport);
        s.endpoint("Warning/QueryWarning", true, ReportEndpoints::warning);
        s.endpoint("Report/DayReport", true, ReportEndpoints::dayReport);
        s.endpoint("Report/DayReportDetail", true, ReportEndpoints::dayReportDetail);
        s.endpoint("Report/ProfitReport", true, c -> profit(c, scope(c, c.str("BranchId")), c.period()));
    }

    /**
     * The branches of a request: branchId "" = all branches of the company. A login outside the head branch
     * without the other-branch flag ;7; keeps to its own branch. A SOBId other than the login's is refused.
     */
    private static Shop.Scope scope(Call c, String branchId) {
        String sob = c.str("SOBId");
        if (!sob.isEmpty() && !sob.equals(c.session("sobid"))) throw new IllegalArgumentException("账套不存在");
        return c.branchScope(c.ownBranchOnly() ? c.session("contactid") : branchId);
    }

    /** IsAll "1" = all branches, otherwise ContactId. */
    private static Shop.Scope scope(Call c) {
        return scope(c, "1".equals(c.str("IsAll")) ? "" : c.contactId());
    }

    /**
     * Net sales of the scope and period: sale lines minus sale-return lines of bills not voided, grouped by
     * the SQL expression key (null = one row), largest amount first. Columns k, amt, profit (amount - qty *
     * unit cost), qty, cnt (number of sale bills).
     */
    private static List<Map<String, Object>> sales(Call c, Shop.Scope sc, Shop.Period p, String key, String where) {
        Shop.Sql q = new Shop.Sql("SELECT " + (key == null ? "''" : key) + " AS k, " + SIGN + " AS sg, b.billtype, b.billid, "
                + "l.amount, l.qty, l.cost FROM bill b JOIN billline l ON l.billid = b.billid "
                + "WHERE b.billtype IN (1, 2) AND b.writeback = '0'");
        p.in(sc.in(q, "b.contactid"), "b.billdate").add(where);
        Shop.Sql o = new Shop.Sql("SELECT " + (key == null ? "'' AS k" : "k") + ", SUM(sg * amount) AS amt, "
                + "SUM(sg * (amount - qty * cost)) AS profit, SUM(sg * qty) AS qty, "
                + "COUNT(DISTINCT CASE WHEN billtype = 1 THEN billid END) AS cnt FROM (" + q.text() + ") x", q.params());
        return c.query(o.addIf(key != null, " WHERE k IS NOT NULL GROUP BY k ORDER BY amt DESC, k"));
    }

    /** The one row of sales(...) without grouping. */
    private static Map<String, Object> salesTotal(Call c, Shop.Scope sc, Shop.Period p, String where) {
        return sales(c, sc, p, null, where).get(0);
    }

    /**
     * Takings by payment kind (KINDS columns, net: sales and stored-value top-ups minus sale-return refunds,
     * voided bills left out) grouped by the bill column key (null = one row keyed "").
     */
    private static Map<String, Map<String, Object>> takings(Call c, Shop.Scope sc, Shop.Period p, String key) {
        StringBuilder sel = new StringBuilder("SELECT " + (key == null ? "''" : key) + " AS k");
        for (String k : KINDS) sel.append(", SUM(").append(SIGN).append(" * b.").append(k).append(") AS ").append(k);
        Shop.Sql q = new Shop.Sql(sel + " FROM bill b WHERE b.billtype IN (1, 2, 7) AND b.writeback = '0'");
        p.in(sc.in(q, "b.contactid"), "b.billdate").addIf(key != null, " GROUP BY " + key);
        Map<String, Map<String, Object>> out = new HashMap<>();
        for (Map<String, Object> r : c.query(q)) {
            Map<String, Object> m = new LinkedHashMap<>();
            BigDecimal total = BigDecimal.ZERO;
            for (String k : KINDS) {
                m.put(k, Shop.money(r.get(k)));
                total = total.add(Shop.dec(r.get(k)));
            }
            m.put("totalamt", Shop.money(total));
            out.put(String.valueOf(r.get("k")), m);
        }
        return out;
    }

    private static Map<String, Object> noTakings() {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : KINDS) m.put(k, "0.00");
        m.put("totalamt", "0.00");
        return m;
    }

    /** A reply map from key, value pairs, in order. */
    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A day or month text of the request, today when empty. */
    private static Shop.Period periodOf(String day) {
        String d = day.isEmpty() ? Shop.date(LocalDate.now()) : day;
        return Shop.Period.of(d, d);
    }

    /**
     * Net sales per day from first to last, labelled with the day pattern, or per month from first to last
     * ("M月") when the pattern is null; oldest first.
     */
    private static List<Map<String, Object>> trend(Call c, Shop.Scope sc, LocalDate first, LocalDate last, String pattern) {
        boolean byMonth = pattern == null;
        String key = byMonth ? "FORMATDATETIME(b.billdate, 'yyyy-MM')" : "CAST(b.billdate AS DATE)";
        Map<String, Map<String, Object>> by = new HashMap<>();
        for (Map<String, Object> r : sales(c, sc, Shop.Period.days(first, last), key, "")) by.put(r.get("k").toString(), r);
        List<Map<String, Object>> out = new ArrayList<>();
        for (LocalDate d = first; !d.isAfter(last); d = byMonth ? d.plusMonths(1) : d.plusDays(1)) {
            Map<String, Object> r = by.get(byMonth ? YearMonth.from(d).toString() : Shop.date(d));
            out.add(row("label", byMonth ? d.getMonthValue() + "月" : d.format(DateTimeFormatter.ofPattern(pattern)),
                    "amt", r == null ? BigDecimal.ZERO : Shop.dec(r.get("amt")),
                    "profit", r == null ? BigDecimal.ZERO : Shop.dec(r.get("profit")), "cnt", r == null ? 0 : r.get("cnt")));
        }
        return out;
    }

    /** Percent change of now against before with two decimals; "" when before is 0. */
    private static String rate(Object now, Object before) {
        BigDecimal b = Shop.dec(before);
        if (b.signum() == 0) return "";
        return Shop.dec(now).subtract(b).multiply(BigDecimal.valueOf(100)).divide(b.abs(), 2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Net sales per salesperson, largest first, at most max rows with amount above 0. */
    private static List<Map<String, Object>> topStaff(Call c, Shop.Scope sc, Shop.Period p, int max) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : sales(c, sc, p, "b.busiuserid", "")) {
            if (out.size() == max || Shop.dec(r.get("amt")).signum() <= 0) break;
            Map<String, Object> u = c.one("SELECT username, worknumber FROM sysuser WHERE userid = ?", r.get("k"));
            out.add(row("userid", r.get("k"), "employename", u.get("username"), "worknumber", u.get("worknumber"),
                    "saleamt", Shop.money(r.get("amt"))));
        }
        return out;
    }

    /** Net sales per member, largest first, at most max rows with amount above 0 (keys clientid, name, amt). */
    private static List<Map<String, Object>> topClients(Call c, Shop.Scope sc, Shop.Period p, int max) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : sales(c, sc, p, "b.clientid", "")) {
            if (out.size() == max || Shop.dec(r.get("amt")).signum() <= 0) break;
            out.add(row("clientid", r.get("k"), "name", c.one("SELECT clientname FROM client WHERE clientid = ?",
                    r.get("k")).get("clientname"), "amt", Shop.money(r.get("amt"))));
        }
        return out;
    }

    /** Report-tab chart data by Type for SearchDay (Type 3: the stock list of the stock query screens). */
    static Object reportMain(Call c) {
        String type = c.str("Type");
        if ("3".equals(type)) return stockList(c);
        Shop.Scope sc = scope(c);
        Shop.Period p = periodOf(c.str("SearchDay"));
        Map<String, Object> s = salesTotal(c, sc, p, "5".equals(type) ? " AND b.clientid IS NOT NULL" : "");
        switch (type) {
            case "1": {
                LocalDate last = p.to.minusNanos(1).toLocalDate();
                if (last.isAfter(LocalDate.now()) && !"day".equals(p.unit)) last = LocalDate.now();
                List<Map<String, Object>> days = trend(c, sc, last.minusDays(6), last, "MM-dd");
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> t : days) {
                    list.add(row("SaleDate", t.get("label"), "SaleAmt", Shop.money(t.get("amt")),
                            "SaleProfitAmt", Shop.money(t.get("profit")), "SaleCount", String.valueOf(t.get("cnt"))));
                }
                Map<String, Object> today = days.get(6), before = days.get(5);
                list.get(6).putAll(row("RelateAmtRate", rate(today.get("amt"), before.get("amt")),
                        "RelateProfitRate", rate(today.get("profit"), before.get("profit")),
                        "RelateCountRate", rate(today.get("cnt"), before.get("cnt"))));
                return row("SaleList", list);
            }
            case "2":
                return takings(c, sc, p, null).getOrDefault("", noTakings());
            case "4":
                return row("SaleAmt", Shop.money(s.get("amt")), "SaleProfitAmt", Shop.money(s.get("profit")),
                        "SaleCount", Shop.num(s.get("qty")));
            case "5": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> r : topClients(c, sc, p, 6)) {
                    list.add(row("ClientId", r.get("clientid"), "ClientName", r.get("name"), "SaleAmt", r.get("amt")));
                }
                return row("ClientCount", row("SaleAmt", Shop.money(s.get("amt")), "SaleProfitAmt", Shop.money(s.get("profit")),
                        "SaleCount", Shop.num(s.get("qty"))), "ClientList", list);
            }
            case "6": {
                Shop.Sql q = new Shop.Sql("SELECT SUM(CASE b.billtype WHEN 4 THEN -l.amount ELSE l.amount END) AS amt, "
                        + "SUM(CASE b.billtype WHEN 4 THEN -l.qty ELSE l.qty END) AS qty FROM bill b "
                        + "JOIN billline l ON l.billid = b.billid WHERE b.billtype IN (3, 4) AND b.writeback = '0'");
                Map<String, Object> r = c.one(p.in(sc.in(q, "b.contactid"), "b.billdate"));
                return row("BuyAmt", Shop.money(r.get("amt")), "BuyCount", Shop.num(r.get("qty")));
            }
            case "7": {
                Shop.Sql q = new Shop.Sql("SELECT SUM(CASE WHEN m.wapitype <> 1 AND m.qty > 0 THEN m.qty * m.cost END) AS inamt, "
                        + "SUM(CASE WHEN m.wapitype <> 1 AND m.qty < 0 THEN -m.qty * m.cost END) AS outamt FROM stockmove m WHERE 1 = 1");
                Map<String, Object> r = c.one(p.in(sc.in(q, "m.contactid"), "m.billdate"));
                Map<String, Object> v = c.one(sc.in(new Shop.Sql("SELECT SUM(m.qty * m.cost) AS v FROM stockmove m WHERE 1 = 1"), "m.contactid"));
                return row("inamt", Shop.money(r.get("inamt")), "outamt", Shop.money(r.get("outamt")),
                        "productamt", Shop.money(v.get("v")));
            }
            case "8":
                return profit(c, sc, p);
            case "9":
                return row("SaleAmt", Shop.money(s.get("amt")), "SaleCount", Shop.num(s.get("qty")),
                        "SalePro", Shop.money(s.get("profit")), "TopList", topStaff(c, sc, p, 6));
            default:
                return Shop.fail("未知的报表类型");
        }
    }

    /** Type 3: products with their stock in the branch, filtered by class (with sub-classes), key and state, paged. */
    private static Object stockList(Call c) {
        Shop.Scope sc = scope(c, c.contactId());
        Shop.Sql q = new Shop.Sql("SELECT p.productid, p.productname, p.barcode, p.productimg, p.unitname, p.state, "
                + "p.saleprice, COALESCE(SUM(m.qty), 0) AS stock FROM product p LEFT JOIN stockmove m ON m.productid = p.productid");
        sc.in(q, "m.contactid").add(" WHERE p.corpid = ?", sc.corpId).addIf("1".equals(c.str("NotShowStop")), " AND p.state = '1'");
        String classId = c.str("ClassId");
        if (!classId.isEmpty() && !ROOT_CLASS.equals(classId)) {
            Set<String> ids = new HashSet<>();
            ids.add(classId);
            List<Map<String, Object>> classes = c.query("SELECT classid, parentid FROM productclass WHERE corpid = ?", sc.corpId);
            for (int n = 0; n != ids.size(); ) {
                n = ids.size();
                for (Map<String, Object> r : classes) {
                    if (ids.contains(r.get("parentid").toString())) ids.add(r.get("classid").toString());
                }
            }
            q.add(" AND p.classid IN (" + String.join(", ", Collections.nCopies(ids.size(), "?")) + ")", ids.toArray());
        }
        String key = c.str("SearchKey");
        if (!key.isEmpty()) {
            String k = Shop.like(key);
            q.add(" AND (p.productname LIKE ? ESCAPE '\\' OR p.barcode LIKE ? ESCAPE '\\' OR p.productcode LIKE ? ESCAPE '\\')", k, k, k);
        }
        q.add(" GROUP BY p.productid, p.productname, p.barcode, p.productimg, p.unitname, p.state, p.saleprice, p.sort "
                + "ORDER BY p.sort, p.productid");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : c.query(c.limit(q))) {
            list.add(row("productid", r.get("productid"), "productname", r.get("productname"), "barcode", r.get("barcode"),
                    "productimg", c.server.fileUrl((String) r.get("productimg")), "unitname", r.get("unitname"),
                    "productstate", r.get("state"), "stockcount", Shop.num(r.get("stock")),
                    "productsaleprice", Shop.money(r.get("saleprice"))));
        }
        return row("ProductList", list);
    }

    /** Sales trend: a day = the 7 days up to it, a month = its days, a year = its months (PointList). */
    static Object busiSale(Call c) {
        Shop.Period p = c.period();
        LocalDate last = p.to == null ? LocalDate.now() : p.to.minusNanos(1).toLocalDate();
        boolean whole = "month".equals(p.unit) || "year".equals(p.unit);
        List<Map<String, Object>> points = new ArrayList<>();
        String pattern = "year".equals(p.unit) ? null : "month".equals(p.unit) ? "d" : "MM-dd";
        for (Map<String, Object> t : trend(c, scope(c), whole ? p.from.toLocalDate() : last.minusDays(6), last, pattern)) {
            points.add(row("datestring", t.get("label"), "saleamt", Shop.money(t.get("amt"))));
        }
        return row("PointList", points);
    }

    /** Sales amount, gross profit and number of sale bills of the period. */
    static Object busiTotal(Call c) {
        Map<String, Object> s = salesTotal(c, scope(c), c.period(), "");
        return row("SaleAmt", Shop.money(s.get("amt")), "SaleProfit", Shop.money(s.get("profit")),
                "SaleCount", String.valueOf(s.get("cnt")));
    }

    /** Takings of the period per settlement account, largest first, with their share of the total. */
    static Object busiMoney(Call c) {
        Shop.Scope sc = scope(c);
        Map<String, Object> t = takings(c, sc, c.period(), null).getOrDefault("", noTakings());
        BigDecimal total = Shop.dec(t.get("totalamt"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> a : c.query("SELECT * FROM account WHERE corpid = ? ORDER BY sort", sc.corpId)) {
            int type = Integer.parseInt(a.get("accounttype").toString());
            BigDecimal amt = type >= 1 && type <= KINDS.length ? Shop.dec(t.get(KINDS[type - 1])) : BigDecimal.ZERO;
            list.add(row("accountid", a.get("accountid"), "accountname", a.get("accountname"), "accounttype", a.get("accounttype"),
                    "totalAmt", Shop.money(amt), "percent", amt.signum() > 0 ? Shop.ratio(amt, total).toPlainString() : "0"));
        }
        list.sort(Comparator.comparing((Map<String, Object> m) -> Shop.dec(m.get("totalAmt"))).reversed());
        return row("AllAccountTotalAmt", Shop.money(total), "ShowPercent", total.signum() > 0,
                "AccountList", list.subList(0, Math.min(5, list.size())));
    }

    /** The six members with the largest net sales of the period (SaleList). */
    static Object busiClientSale(Call c) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : topClients(c, scope(c), c.period(), 6)) {
            list.add(row("clientid", r.get("clientid"), "clientname", r.get("name"), "saleamt", r.get("amt")));
        }
        return row("SaleList", list);
    }

    /** Staff on shift in the period, members (as of its end), suppliers, and the five best salespeople. */
    static Object busiEmployeeSale(Call c) {
        Shop.Scope sc = scope(c);
        Shop.Period p = c.period();
        Map<String, Object> shifts = c.one(p.in(sc.in(new Shop.Sql("SELECT COUNT(DISTINCT h.userid) AS n FROM shift h WHERE 1 = 1"),
                "h.contactid"), "h.startdate"));
        Shop.Sql members = sc.in(new Shop.Sql("SELECT COUNT(*) AS n FROM client cl WHERE cl.state = '1'"), "cl.contactid");
        members.addIf(p.to != null, " AND (cl.createdate IS NULL OR cl.createdate < ?)", p.to);
        return row("ShiftCount", String.valueOf(shifts.get("n")), "ClientCount", String.valueOf(c.one(members).get("n")),
                "SupplierCount", String.valueOf(c.one("SELECT COUNT(*) AS n FROM supplier WHERE corpid = ? AND state = '1'",
                        sc.corpId).get("n")), "StaffList", topStaff(c, sc, p, 5));
    }

    /** Counts of products of the scope above their maximum stock and below their minimum (in-use products). */
    private static int[] stockWarnings(Call c, Shop.Scope sc) {
        Shop.Sql q = new Shop.Sql("SELECT p.minstock, p.maxstock, COALESCE(SUM(m.qty), 0) AS q FROM product p "
                + "LEFT JOIN stockmove m ON m.productid = p.productid");
        sc.in(q, "m.contactid").add(" WHERE p.corpid = ? AND p.state = '1' GROUP BY p.productid, p.minstock, p.maxstock", sc.corpId);
        int[] n = new int[2];
        for (Map<String, Object> r : c.query(q)) {
            BigDecimal stock = Shop.dec(r.get("q")), max = Shop.dec(r.get("maxstock"));
            if (max.signum() > 0 && stock.compareTo(max) > 0) n[0]++;
            if (stock.compareTo(Shop.dec(r.get("minstock"))) < 0) n[1]++;
        }
        return n;
    }

    /** Shop tab goods page: stock quantity, product count, stock warnings and the day's five best sellers by quantity. */
    static Object inventoryReport(Call c) {
        Shop.Scope sc = scope(c, c.contactId());
        Map<String, Object> s = c.one(sc.in(new Shop.Sql("SELECT SUM(m.qty) AS q FROM stockmove m JOIN product p "
                + "ON p.productid = m.productid AND p.state = '1' WHERE 1 = 1"), "m.contactid"));
        List<Map<String, Object>> top = sales(c, sc, c.period(), "l.productid", "");
        top.sort(Comparator.comparing((Map<String, Object> r) -> Shop.dec(r.get("qty"))).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : top) {
            if (list.size() == 5 || Shop.dec(r.get("qty")).signum() <= 0) break;
            list.add(row("ProductId", r.get("k"), "ProductName", c.one("SELECT productname FROM product WHERE productid = ?",
                    r.get("k")).get("productname"), "SaleCount", Shop.num(r.get("qty"))));
        }
        int[] w = stockWarnings(c, sc);
        return row("Stockcount", Shop.num(s.get("q")), "ProductCount", String.valueOf(c.one(
                "SELECT COUNT(*) AS n FROM product WHERE corpid = ? AND state = '1'", sc.corpId).get("n")),
                "HighInventoryNumber", w[0], "LowerInventoryNumber", w[1], "ProductList", list);
    }

    /** Stock warnings of the branch, members who owe money and suppliers who are owed (company-wide). */
    static Object warning(Call c) {
        Shop.Scope sc = scope(c, c.contactId());
        int[] w = stockWarnings(c, sc);
        Map<String, Object> members = c.one("SELECT COUNT(*) AS n FROM (SELECT cl.initarrears + COALESCE((SELECT "
                + "SUM(CASE b.billtype WHEN 1 THEN b.arrears WHEN 2 THEN -b.arrears ELSE -(b.paidamt + b.favamt) END) "
                + "FROM bill b WHERE b.clientid = cl.clientid AND b.billtype IN (1, 2, 8) AND b.writeback = '0'), 0) AS owed "
                + "FROM client cl WHERE cl.corpid = ?) x WHERE owed > 0", sc.corpId);
        Map<String, Object> suppliers = c.one("SELECT COUNT(*) AS n FROM (SELECT s.initarrears + COALESCE((SELECT "
                + "SUM(CASE b.billtype WHEN 3 THEN b.arrears WHEN 4 THEN -b.arrears ELSE -(b.paidamt + b.favamt) END) "
                + "FROM bill b WHERE b.supplierid = s.supplierid AND b.billtype IN (3, 4, 9) AND b.writeback = '0'), 0) AS owed "
                + "FROM supplier s WHERE s.corpid = ?) x WHERE owed > 0", sc.corpId);
        return row("HighInventoryNumber", String.valueOf(w[0]), "LowerInventoryNumber", String.valueOf(w[1]),
                "ClienTreceiveNumber", String.valueOf(members.get("n")), "SupplierPayNumber", String.valueOf(suppliers.get("n")));
    }

    /** Daily settlement of SearchDate: takings by kind, per store (ContactList) and the day's shifts. */
    static Object dayReport(Call c) {
        Shop.Scope sc = scope(c);
        Shop.Period p = periodOf(c.str("SearchDate"));
        Map<String, Map<String, Object>> byStore = takings(c, sc, p, "b.contactid");
        Map<String, Object> d = new LinkedHashMap<>(takings(c, sc, p, null).getOrDefault("", noTakings()));
        List<Map<String, Object>> stores = new ArrayList<>();
        for (Map<String, Object> b : c.query(sc.in(new Shop.Sql("SELECT b.contactid, b.contactname, c.sobid FROM branch b "
                + "JOIN corp c ON c.corpid = b.corpid WHERE 1 = 1"), "b.contactid").add(" ORDER BY b.sort"))) {
            Map<String, Object> t = byStore.getOrDefault(b.get("contactid").toString(), noTakings());
            b.putAll(row("CashAmt", t.get("cashamt"), "BankAmt", t.get("bankamt"), "TotalAmt", t.get("totalamt")));
            stores.add(b);
        }
        List<Map<String, Object>> shifts = new ArrayList<>();
        Shop.Sql q = new Shop.Sql("SELECT h.*, u.username, u.worknumber, b.contactname FROM shift h "
                + "JOIN sysuser u ON u.userid = h.userid JOIN branch b ON b.contactid = h.contactid WHERE 1 = 1");
        for (Map<String, Object> h : c.query(p.in(sc.in(q, "h.contactid"), "h.startdate").add(" ORDER BY h.startdate, b.sort"))) {
            Map<String, Object> m = row("shiftid", h.get("shiftid"), "contactid", h.get("contactid"), "contactname",
                    h.get("contactname"), "userid", h.get("userid"), "createusername", h.get("username"), "worknumber",
                    h.get("worknumber"), "deviceid", h.get("deviceid"), "strstartdate", Shop.dateTime(h.get("startdate")),
                    "strenddate", Shop.dateTime(h.get("enddate")));
            for (String k : new String[] {"cashamt", "bankamt", "preamt", "wechatamt", "alipayamt", "rechargeamt",
                    "totalcashamt", "totalreceamt"}) {
                m.put(k, Shop.money(h.get(k)));
            }
            shifts.add(m);
        }
        d.put("ContactList", stores);
        d.put("ShiftRecordList", shifts);
        return d;
    }

    /** The sale, sale-return (negative) and top-up bills a cashier took on a device during a shift. */
    static Object dayReportDetail(Call c) {
        if (c.str("UserId").isEmpty()) return Shop.fail("缺少收银员");
        Shop.Sql q = new Shop.Sql("SELECT b.billid, b.billno, b.billtype, b.paidamt, cl.clientname, (SELECT LISTAGG(p.productname, '、') "
                + "WITHIN GROUP (ORDER BY l.lineno) FROM billline l JOIN product p ON p.productid = l.productid WHERE l.billid = b.billid) "
                + "AS products FROM bill b LEFT JOIN client cl ON cl.clientid = b.clientid WHERE b.billtype IN (1, 2, 7) "
                + "AND b.writeback = '0' AND b.userid = ?", c.str("UserId"));
        scope(c, "").in(q, "b.contactid").addIf(!c.str("DeviceId").isEmpty(), " AND b.deviceid = ?", c.str("DeviceId"));
        String key = c.str("SearchKey");
        if (!key.isEmpty()) {
            String k = Shop.like(key);
            q.add(" AND (b.billno LIKE ? ESCAPE '\\' OR cl.clientname LIKE ? ESCAPE '\\' OR cl.clientcode LIKE ? ESCAPE '\\')", k, k, k);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (Map<String, Object> b : c.query(c.period().in(q, "b.billdate").add(" ORDER BY b.billdate DESC, b.billno DESC"))) {
            int type = ((Number) b.get("billtype")).intValue();
            BigDecimal amt = type == 2 ? Shop.dec(b.get("paidamt")).negate() : Shop.dec(b.get("paidamt"));
            total = total.add(amt);
            list.add(row("saleid", b.get("billid"), "saleno", b.get("billno"), "busitype", type == 1 ? "3" : type == 2 ? "5" : "9",
                    "products", type == 7 ? "会员储值" : b.get("products"), "receamt", Shop.money(amt), "clientname", b.get("clientname")));
        }
        return row("TotalAmt", Shop.money(total), "SaleList", list);
    }

    /**
     * Income rows (busitype up to 6) and expense rows (7 and up) of the scope and period, each with its share
     * of its side, plus InAmt, OutAmt and ProfitAmt = InAmt - OutAmt.
     */
    private static Map<String, Object> profit(Call c, Shop.Scope sc, Shop.Period p) {
        Map<String, Object> s = salesTotal(c, sc, p, "");
        Map<String, Object> b = c.one(p.in(sc.in(new Shop.Sql("SELECT SUM(CASE WHEN b.billtype = 1 THEN b.otherfee END) AS salefee, "
                + "SUM(CASE WHEN b.billtype = 9 THEN b.favamt END) AS payfav, "
                + "SUM(CASE WHEN b.billtype = 1 THEN b.favamt + b.fullreduamt END) AS salefav, "
                + "SUM(CASE WHEN b.billtype = 1 THEN b.fractionamt END) AS frac, SUM(CASE WHEN b.billtype = 7 THEN b.favamt END) AS bonus, "
                + "SUM(CASE WHEN b.billtype = 8 THEN b.favamt END) AS recfav, SUM(CASE WHEN b.billtype = 3 THEN b.otherfee END) AS freight "
                + "FROM bill b WHERE b.writeback = '0'"), "b.contactid"), "b.billdate"));
        Map<String, Object> m = c.one(p.in(sc.in(new Shop.Sql("SELECT SUM(CASE WHEN b.billtype = 6 AND l.qty > 0 THEN l.qty * l.cost END) AS gain, "
                + "SUM(CASE WHEN b.billtype = 6 AND l.qty < 0 THEN -l.qty * l.cost WHEN b.billtype = 10 THEN l.qty * l.cost END) AS loss "
                + "FROM bill b JOIN billline l ON l.billid = b.billid WHERE b.billtype IN (6, 10) AND b.writeback = '0'"), "b.contactid"), "b.billdate"));
        Object[][] rows = {{1, "销售毛利", s.get("profit")}, {2, "销售附加费", b.get("salefee")}, {3, "盘盈", m.get("gain")},
                {4, "付款优惠", b.get("payfav")}, {7, "销售优惠", b.get("salefav")}, {8, "商品损耗", m.get("loss")},
                {9, "抹零", b.get("frac")}, {10, "储值赠送", b.get("bonus")}, {11, "收款优惠", b.get("recfav")},
                {12, "进货运费", b.get("freight")}};
        BigDecimal in = BigDecimal.ZERO, out = BigDecimal.ZERO;
        for (Object[] r : rows) {
            if ((int) r[0] <= 6) in = in.add(Shop.dec(r[2]));
            else out = out.add(Shop.dec(r[2]));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] r : rows) {
            BigDecimal amt = Shop.dec(r[2]);
            list.add(row("busitype", String.valueOf(r[0]), "businame", r[1], "busiamt", Shop.money(amt), "saleProportions",
                    amt.signum() > 0 ? Shop.ratio(amt, (int) r[0] <= 6 ? in : out).min(BigDecimal.ONE).toPlainString() : "0"));
        }
        return row("InAmt", Shop.money(in), "OutAmt", Shop.money(out), "ProfitAmt", Shop.money(in.subtract(out)), "DataList", list);
    }
}
