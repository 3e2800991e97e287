// Endpoints of the shop server replacement for the product, member, staff and sales-record screens (jobs-sales.md 2.4-2.6, 2.8).
package shopserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SalesEndpoints {
    private SalesEndpoints() {
    }

    /** Per bill: quantity, cost and product names of its lines (alias x). */
    private static final String LINES = "(SELECT l.billid, SUM(l.qty) AS qty, SUM(l.qty * l.cost) AS cost, "
            + "LISTAGG(p.productname, '、') WITHIN GROUP (ORDER BY l.lineno) AS names FROM billline l "
            + "JOIN product p ON p.productid = l.productid GROUP BY l.billid) x ON x.billid = b.billid";
    /** All concessions of a bill: line discounts, favour, small change and full reduction. */
    private static final String DISCOUNT = "(b.discountamt + b.favamt + b.fractionamt + b.fullreduamt)";

    static void register(ShopServer s) {
        s.endpoint("Report/ProductSaleReport", true, SalesEndpoints::productSale);
        s.endpoint("Report/ProductSaleListReport", true, SalesEndpoints::productSaleList);
        s.endpoint("Report/ProductSaleChartReport", true, SalesEndpoints::productSaleChart);
        s.endpoint("Report/ProductSaleDetailReport", true, SalesEndpoints::productSaleDetail);
        s.endpoint("Report/ClientSaleListReport", true, SalesEndpoints::clientSaleList);
        s.endpoint("Report/ClientSaleDetailReport", true, SalesEndpoints::clientSaleDetail);
        s.endpoint("Report/EmployeePerformanceReport", true, SalesEndpoints::employeePerformance);
        s.endpoint("Report/EmployeePerformanceDetailReport", true, SalesEndpoints::employeePerformanceDetail);
        s.endpoint("Sale/QuerySaleListRecords", true, SalesEndpoints::saleRecords);
        s.endpoint("SysUser/QuerySysUser", true, SalesEndpoints::sysUsers);
    }

    /**
     * Branches of a request: IsAll "1" = all branches; no IsAll on the head branch = all branches (the head
     * branch's own view); otherwise ContactId. A login outside the head branch without the other-branch flag
     * ;7; sees its own branch only.
     */
    static Shop.Scope scope(Call c) {
        String sob = c.str("SOBId");
        if (!sob.isEmpty() && !sob.equals(c.session("sobid"))) throw new IllegalArgumentException("账套不存在");
        if (c.ownBranchOnly()) {
            return c.branchScope(c.session("contactid"));
        }
        String isAll = c.str("IsAll");
        if ("1".equals(isAll)) return c.branchScope("");
        Map<String, Object> b = c.one("SELECT branchtype FROM branch WHERE contactid = ?", c.contactId());
        return c.branchScope(isAll.isEmpty() && b != null && "2".equals(b.get("branchtype")) ? "" : c.contactId());
    }

    /** select (with its FROM bill b and joins) + sale and sale-return bills of the scope and period. */
    static Shop.Sql bills(Call c, String select, boolean withVoided) {
        Shop.Scope s = scope(c);
        Shop.Sql q = new Shop.Sql(select + " WHERE b.corpid = ? AND b.billtype IN (1, 2)", s.corpId);
        q.addIf(!withVoided, " AND b.writeback = '0'");
        return c.period().in(s.in(q, "b.contactid"), "b.billdate");
    }

    /** Appends "AND (col LIKE key OR ...)" for a non-empty SearchKey, ignoring case. */
    static Shop.Sql search(Call c, Shop.Sql q, String... columns) {
        String key = c.str("SearchKey");
        if (key.isEmpty()) return q;
        StringBuilder t = new StringBuilder(" AND (");
        Object[] p = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            t.append(i == 0 ? "" : " OR ").append("LOWER(").append(columns[i]).append(") LIKE ? ESCAPE '\\'");
            p[i] = Shop.like(key.toLowerCase());
        }
        return q.add(t.append(")").toString(), p);
    }

    /** Sums of sales (cnt bills, sq qty, sa amount, sc cost, disc concessions) and returns (rq, ra, rc). */
    static String sums(String qty, String amount, String cost, String discount) {
        return " SUM(CASE WHEN b.billtype = 1 THEN 1 ELSE 0 END) AS cnt"
                + sum(1, qty, "sq") + sum(1, amount, "sa") + sum(1, cost, "sc") + sum(1, discount, "disc")
                + sum(2, qty, "rq") + sum(2, amount, "ra") + sum(2, cost, "rc");
    }

    private static String sum(int type, String v, String alias) {
        return ", SUM(CASE WHEN b.billtype = " + type + " THEN " + v + " ELSE 0 END) AS " + alias;
    }

    /** Gross profit net of returns: (sa - sc) - (ra - rc). */
    static BigDecimal profit(Map<String, Object> r) {
        return Shop.dec(r.get("sa")).subtract(Shop.dec(r.get("sc"))).subtract(Shop.dec(r.get("ra")).subtract(Shop.dec(r.get("rc"))));
    }

    /** Gross profit margin in percent of the net amount sa - ra. */
    static String margin(Map<String, Object> r) {
        return Shop.money(Shop.ratio(profit(r), Shop.dec(r.get("sa")).subtract(Shop.dec(r.get("ra")))).multiply(BigDecimal.valueOf(100)));
    }

    static Map<String, Object> data(String listKey, List<?> rows) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put(listKey, rows);
        return d;
    }

    /** Per product sales and returns of the scope and period, ranked by sales amount. */
    static Shop.Sql productSums(Call c) {
        Shop.Sql q = bills(c, "SELECT p.productid, p.productname, p.productcode, p.barcode, p.unitname, p.productimg,"
                + sums("l.qty", "l.amount", "l.qty * l.cost", "l.qty * l.price - l.amount")
                + " FROM bill b JOIN billline l ON l.billid = b.billid JOIN product p ON p.productid = l.productid", false);
        return search(c, q, "p.productname", "p.productcode", "p.barcode")
                .add(" GROUP BY p.productid, p.productname, p.productcode, p.barcode, p.unitname, p.productimg, p.sort"
                        + " ORDER BY sa DESC, p.sort, p.productid");
    }

    /** SaleObj: net quantity, amount and gross profit of the period, and the product with the largest net amount. */
    static Object productSale(Call c) {
        BigDecimal qty = BigDecimal.ZERO, amt = BigDecimal.ZERO, pro = BigDecimal.ZERO, top = null;
        String topName = "";
        for (Map<String, Object> r : c.query(productSums(c))) {
            BigDecimal net = Shop.dec(r.get("sa")).subtract(Shop.dec(r.get("ra")));
            qty = qty.add(Shop.dec(r.get("sq"))).subtract(Shop.dec(r.get("rq")));
            amt = amt.add(net);
            pro = pro.add(profit(r));
            if (Shop.dec(r.get("sq")).signum() > 0 && (top == null || net.compareTo(top) > 0)) {
                top = net;
                topName = (String) r.get("productname");
            }
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("saleitems", Shop.num(qty));
        o.put("saleamt", Shop.money(amt));
        o.put("salegrossprofit", Shop.money(pro));
        o.put("productname", topName);
        o.put("topamt", Shop.money(top));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("SaleObj", o);
        return Shop.ok(d);
    }

    /** ProductList: one page of the products ranked by sales amount. */
    static Object productSaleList(Call c) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : c.query(c.limit(productSums(c)))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("productid", r.get("productid"));
            m.put("productname", r.get("productname"));
            m.put("barcode", r.get("barcode"));
            m.put("unitname", r.get("unitname"));
            m.put("productimg", c.server.fileUrl((String) r.get("productimg")));
            m.put("salecount", Shop.num(r.get("sq")));
            m.put("saleamt", Shop.money(r.get("sa")));
            m.put("saleaverageamt", Shop.money(Shop.dec(r.get("sq")).signum() == 0 ? 0
                    : Shop.dec(r.get("sa")).divide(Shop.dec(r.get("sq")), 2, RoundingMode.HALF_UP)));
            m.put("salegrossprofit", Shop.money(profit(r)));
            m.put("salegrossprofitmargin", margin(r));
            m.put("returncount", Shop.num(r.get("rq")));
            m.put("returnamt", Shop.money(r.get("ra")));
            rows.add(m);
        }
        return Shop.ok(data("ProductList", rows));
    }

    /** The product of ProductId, or of BarCode when ProductId is empty, in the login's company. */
    static Map<String, Object> product(Call c) {
        String id = c.str("ProductId");
        Map<String, Object> p = id.isEmpty()
                ? c.one("SELECT * FROM product WHERE corpid = ? AND barcode = ? ORDER BY sort LIMIT 1", c.corpId(), c.str("BarCode"))
                : c.one("SELECT * FROM product WHERE corpid = ? AND productid = ?", c.corpId(), id);
        if (p == null) throw new IllegalArgumentException("商品不存在");
        return p;
    }

    /**
     * PointList: the product's net sales amount (sales - returns) per hour for a one-day period, per day up to
     * 62 days, else per month; an open period runs from the product's first sale to today.
     */
    static Object productSaleChart(Call c) {
        Map<String, Object> p = product(c);
        List<Map<String, Object>> rows = c.query(bills(c, "SELECT b.billdate, b.billtype, l.amount FROM bill b "
                + "JOIN billline l ON l.billid = b.billid", false).add(" AND l.productid = ? ORDER BY b.billdate", p.get("productid")));
        Shop.Period period = c.period();
        LocalDate first = period.from != null ? period.from.toLocalDate()
                : rows.isEmpty() ? LocalDate.now() : Shop.parseDateTime((String) rows.get(0).get("billdate")).toLocalDate();
        LocalDate last = period.to != null ? period.to.minusSeconds(1).toLocalDate() : LocalDate.now();
        if (last.isBefore(first)) last = first;
        long days = ChronoUnit.DAYS.between(first, last) + 1;
        DateTimeFormatter f = DateTimeFormatter.ofPattern(days == 1 ? "HH:00" : days <= 62 ? "MM-dd" : "yyyy-MM");
        Map<String, BigDecimal> points = new LinkedHashMap<>();
        if (days == 1) {
            for (int h = 0; h < 24; h++) points.put(first.atTime(h, 0).format(f), BigDecimal.ZERO);
        } else if (days <= 62) {
            for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1)) points.put(d.format(f), BigDecimal.ZERO);
        } else {
            for (YearMonth m = YearMonth.from(first); !m.isAfter(YearMonth.from(last)); m = m.plusMonths(1)) {
                points.put(m.atDay(1).format(f), BigDecimal.ZERO);
            }
        }
        for (Map<String, Object> r : rows) {
            LocalDateTime t = Shop.parseDateTime((String) r.get("billdate"));
            BigDecimal a = Shop.dec(r.get("amount"));
            points.computeIfPresent(t.format(f), (k, v) -> isSale(r) ? v.add(a) : v.subtract(a));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        points.forEach((k, v) -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("datestring", k);
            m.put("saleamt", Shop.money(v));
            list.add(m);
        });
        return Shop.ok(data("PointList", list));
    }

    /** BillList: the product's sale and return bills (voided ones too), newest first, one row per bill. */
    static Object productSaleDetail(Call c) {
        Map<String, Object> p = product(c);
        Shop.Sql q = bills(c, "SELECT b.billid, b.billno, b.billdate, b.billtype, b.writeback, cl.clientname, br.contactname,"
                + " SUM(l.qty) AS qty, SUM(l.amount) AS amt, SUM(l.qty * l.price - l.amount) AS disc, SUM(l.qty * l.cost) AS cost"
                + " FROM bill b JOIN billline l ON l.billid = b.billid LEFT JOIN client cl ON cl.clientid = b.clientid"
                + " JOIN branch br ON br.contactid = b.contactid", true).add(" AND l.productid = ?", p.get("productid"));
        search(c, q, "b.billno", "cl.clientname", "cl.clientcode").add(" GROUP BY b.billid, b.billno, b.billdate, b.billtype,"
                + " b.writeback, cl.clientname, br.contactname ORDER BY b.billdate DESC, b.billno DESC");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : c.query(c.limit(q))) {
            boolean sale = isSale(r);
            BigDecimal gross = Shop.dec(r.get("amt")).subtract(Shop.dec(r.get("cost")));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("businessid", r.get("billid"));
            m.put("businessno", r.get("billno"));
            m.put("businessdate", Shop.date(r.get("billdate")));
            m.put("businesstype", sale ? "0" : "1");
            m.put("writeback", r.get("writeback"));
            m.put("clientname", r.get("clientname"));
            m.put("abc_salecount", Shop.num(r.get("qty")));
            m.put("abc_saleamt", Shop.money(r.get("amt")));
            m.put("unitname", p.get("unitname"));
            m.put("discountamt", Shop.money(sale ? r.get("disc") : null));
            m.put("salegrossprofit", Shop.money(sale ? gross : gross.negate()));
            m.put("contactname", r.get("contactname"));
            rows.add(m);
        }
        return Shop.ok(data("BillList", rows));
    }

    /** ClientList: one page of the members ranked by sales amount (bill amounts due). */
    static Object clientSaleList(Call c) {
        Shop.Sql q = bills(c, "SELECT cl.clientid, cl.clientname, cl.clientcode,"
                + sums("x.qty", "b.dueamt", "x.cost", DISCOUNT)
                + " FROM bill b JOIN " + LINES + " JOIN client cl ON cl.clientid = b.clientid", false);
        search(c, q, "cl.clientname", "cl.clientcode").add(" GROUP BY cl.clientid, cl.clientname, cl.clientcode, cl.sort"
                + " ORDER BY sa DESC, cl.sort, cl.clientid");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : c.query(c.limit(q))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("clientid", r.get("clientid"));
            m.put("clientname", r.get("clientname"));
            m.put("clientcode", r.get("clientcode"));
            m.put("saleitems", Shop.num(r.get("sq")));
            m.put("saleamt", Shop.money(r.get("sa")));
            m.put("returnamt", Shop.money(r.get("ra")));
            m.put("salegrossprofit", Shop.money(profit(r)));
            m.put("salegrossprofitmargin", margin(r));
            rows.add(m);
        }
        return Shop.ok(data("ClientList", rows));
    }

    /** BilltList: the member's sale and return bills (voided ones too), newest first. */
    static Object clientSaleDetail(Call c) {
        Shop.Sql q = bills(c, "SELECT b.*, x.cost, x.names, br.contactname FROM bill b JOIN " + LINES
                + " JOIN branch br ON br.contactid = b.contactid", true).add(" AND b.clientid = ?", c.str("ClientId"));
        search(c, q, "b.billno", "x.names").add(" ORDER BY b.billdate DESC, b.billno DESC");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : c.query(c.limit(q))) {
            boolean sale = isSale(r);
            BigDecimal gross = Shop.dec(r.get("dueamt")).subtract(Shop.dec(r.get("cost")));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("businessid", r.get("billid"));
            m.put("businessno", r.get("billno"));
            m.put("businessdate", Shop.date(r.get("billdate")));
            m.put("businesstype", sale ? "0" : "1");
            m.put("writeback", r.get("writeback"));
            m.put("productnames", r.get("names"));
            m.put("abc_saleamt", Shop.money(r.get("dueamt")));
            m.put("discountamt", Shop.money(sale ? discount(r) : null));
            m.put("salegrossprofit", Shop.money(sale ? gross : gross.negate()));
            m.put("contactname", r.get("contactname"));
            rows.add(m);
        }
        return Shop.ok(data("BilltList", rows));
    }

    /** True for a sale bill row (billtype 1), false for a sale return. */
    private static boolean isSale(Map<String, Object> bill) {
        return "1".equals(String.valueOf(bill.get("billtype")));
    }

    private static BigDecimal discount(Map<String, Object> bill) {
        return Shop.dec(bill.get("discountamt")).add(Shop.dec(bill.get("favamt"))).add(Shop.dec(bill.get("fractionamt")))
                .add(Shop.dec(bill.get("fullreduamt")));
    }

    /**
     * Sales per salesperson (busiuserid): totals, TopList (six best) for the pie and StaffList ranked by sales
     * amount with each one's share of the total in percent.
     */
    static Object employeePerformance(Call c) {
        Shop.Sql q = bills(c, "SELECT u.userid, u.username, u.worknumber, ub.contactname,"
                + sums("x.qty", "b.dueamt", "x.cost", DISCOUNT) + " FROM bill b JOIN " + LINES
                + " JOIN sysuser u ON u.userid = b.busiuserid JOIN branch ub ON ub.contactid = u.contactid", false);
        search(c, q, "u.username", "u.worknumber").add(" GROUP BY u.userid, u.username, u.worknumber, ub.contactname"
                + " ORDER BY sa DESC, u.worknumber, u.userid");
        List<Map<String, Object>> all = c.query(q);
        BigDecimal amt = BigDecimal.ZERO, count = BigDecimal.ZERO, pro = BigDecimal.ZERO;
        for (Map<String, Object> r : all) {
            amt = amt.add(Shop.dec(r.get("sa")));
            count = count.add(Shop.dec(r.get("cnt")));
            pro = pro.add(profit(r));
        }
        List<Map<String, Object>> staff = new ArrayList<>(), top = new ArrayList<>();
        for (Map<String, Object> r : c.page(all)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userid", r.get("userid"));
            m.put("employename", r.get("username"));
            m.put("worknumber", r.get("worknumber"));
            m.put("contactname", r.get("contactname"));
            m.put("saletotal", Shop.num(r.get("cnt")));
            m.put("saleamt", Shop.money(r.get("sa")));
            m.put("salegross", Shop.money(profit(r)));
            m.put("salediscountamt", Shop.money(r.get("disc")));
            m.put("salereturnamt", Shop.money(r.get("ra")));
            m.put("salseamtproportion", Shop.money(Shop.ratio(r.get("sa"), amt).multiply(BigDecimal.valueOf(100))));
            staff.add(m);
        }
        for (Map<String, Object> r : all.subList(0, Math.min(6, all.size()))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("saleamt", Shop.money(r.get("sa")));
            m.put("employename", r.get("username"));
            top.add(m);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("SaleAmt", Shop.money(amt));
        d.put("SaleCount", Shop.num(count));
        d.put("SalePro", Shop.money(pro));
        d.put("ShowPercent", true);
        d.put("TopList", top);
        d.put("StaffList", staff);
        return Shop.ok(d);
    }

    /** BillList: the salesperson's sale and return bills, newest first. */
    static Object employeePerformanceDetail(Call c) {
        Shop.Sql q = bills(c, "SELECT b.*, x.names, cl.clientname FROM bill b JOIN " + LINES
                + " LEFT JOIN client cl ON cl.clientid = b.clientid", false).add(" AND b.busiuserid = ?", c.str("UserId"));
        search(c, q, "b.billno", "cl.clientname", "cl.clientcode").add(" ORDER BY b.billdate DESC, b.billno DESC");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : c.query(c.limit(q))) {
            boolean sale = isSale(r);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("businessid", r.get("billid"));
            m.put("businessno", r.get("billno"));
            m.put("businessdate", Shop.date(r.get("billdate")));
            m.put("businesstype", sale ? "0" : "1");
            m.put("customername", r.get("clientname"));
            m.put("productname", r.get("names"));
            m.put("saleamtstr", Shop.money(r.get("dueamt")));
            m.put("salediscountamt", Shop.money(sale ? discount(r) : null));
            rows.add(m);
        }
        return Shop.ok(data("BillList", rows));
    }

    /** RecordsList: sales (BusinessType "1") or sale returns ("2"), newest first, with the amount paid. */
    static Object saleRecords(Call c) {
        int type = "2".equals(c.str("BusinessType")) ? 2 : 1;
        Shop.Sql q = bills(c, "SELECT b.*, x.names, cl.clientname FROM bill b JOIN " + LINES
                + " LEFT JOIN client cl ON cl.clientid = b.clientid", false).add(" AND b.billtype = ?", type);
        search(c, q, "b.billno", "cl.clientname", "x.names");
        Map<String, Object> n = c.one(new Shop.Sql("SELECT COUNT(*) AS n FROM (" + q.text() + ") t", q.params()));
        q.add(" ORDER BY b.billdate DESC, b.billno DESC");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : c.query(c.limit(q))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("BusinessId", r.get("billid"));
            m.put("BusinessNo", r.get("billno"));
            m.put("BusinessDate", Shop.date(r.get("billdate")));
            m.put("ClientName", r.get("clientname") == null ? "来宾" : r.get("clientname"));
            m.put("ProductName", r.get("names"));
            m.put("RealpayAmt", Shop.money(r.get("paidamt")));
            m.put("ReturnFlag", type == 2 ? "1" : "0");
            rows.add(m);
        }
        Map<String, Object> d = data("RecordsList", rows);
        d.put("ObjCount", String.valueOf(n.get("n")));
        return Shop.ok(d);
    }

    /** SysUserList: the staff of the scope's branches by work number; search on name, work number, phone, role. */
    static Object sysUsers(Call c) {
        Shop.Sql q = scope(c).in(new Shop.Sql("SELECT * FROM sysuser u WHERE 1 = 1"), "u.contactid");
        search(c, q, "u.username", "u.worknumber", "u.phone", "u.rolename");
        Map<String, Object> n = c.one(new Shop.Sql("SELECT COUNT(*) AS n FROM (" + q.text() + ") t", q.params()));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : c.query(c.limit(q.add(" ORDER BY u.worknumber, u.userid")))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("UserName", r.get("username"));
            m.put("WorkNumber", r.get("worknumber"));
            m.put("Rolename", r.get("rolename"));
            m.put("UserPhone", r.get("phone"));
            m.put("UserEmail", r.get("email"));
            m.put("Address", r.get("address"));
            m.put("PricePrivilege", r.get("priceprivilege"));
            m.put("ViewOtherOrder", r.get("viewotherorder"));
            rows.add(m);
        }
        Map<String, Object> d = data("SysUserList", rows);
        d.put("ObjCount", String.valueOf(n.get("n")));
        return Shop.ok(d);
    }
}
