// Endpoints of the shop server replacement for the stock, purchase, bill and payment screens (jobs-stock.md).
package shopserver;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StockEndpoints {
    private StockEndpoints() {
    }

    private static final String ROOT_CLASS = "00000000-0000-0000-0000-000000000000";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** What a bill adds to the counterparty's arrears (sale/purchase +, returns and receipts/payments -). */
    private static final String EFFECT = "CASE WHEN b.billtype IN (1, 3) THEN b.dueamt - b.paidamt "
            + "WHEN b.billtype IN (2, 4) THEN b.paidamt - b.dueamt ELSE -b.dueamt END";
    /** The payment columns of a bill in the order of the account types 1-5. */
    private static final String[] PAY_KINDS = {"cash", "bank", "pre", "wechat", "alipay"};
    /** The prefix of the line keys of Bill/Detail for the bill types 1-5. */
    private static final String[] LINE_KEYS = {"sale", "return", "buy", "return", "tran"};
    private static final String[] BILL_NAMES = {"", "销售单", "销售退货单", "进货单", "进货退货单", "调拨单", "盘点单", "储值单",
        "收款单", "付款单"};

    static void register(ShopServer s) {
        s.endpoint("Report/ProductBuyReport", true, StockEndpoints::buyReport);
        s.endpoint("Report/ProductBuyListReport", true, StockEndpoints::buyList);
        s.endpoint("Report/ProductBuyDetailReport", true, StockEndpoints::buyDetail);
        s.endpoint("Report/Inventory", true, StockEndpoints::inventory);
        s.endpoint("Report/InventoryDetail", true, c -> Shop.ok(map("BillList", movements(c, true))));
        s.endpoint("ProductStock/QueryProductStockDetail", true, c -> Shop.ok(map("SaleList", movements(c, false))));
        s.endpoint("Bill/Detail", true, StockEndpoints::billDetail);
        s.endpoint("Sale/GenBill", true, c -> genBill(c, 1));
        s.endpoint("SaleReturn/GenBill", true, c -> genBill(c, 2));
        s.endpoint("Buy/GenBill", true, c -> genBill(c, 3));
        s.endpoint("BuyReturn/GenBill", true, c -> genBill(c, 4));
        s.endpoint("Receive/QueryClientReceive", true, StockEndpoints::receivables);
        s.endpoint("Receive/QueryReceivablesDetail", true, StockEndpoints::receivablesDetail);
        s.endpoint("Warning/QueryInventoryWarning", true, StockEndpoints::stockWarning);
        s.endpoint("Buy/QueryBuyListRecords", true, StockEndpoints::buyRecords);
        s.endpoint("ProductClass/QueryProductClass", true, StockEndpoints::productClasses);
    }

    /** E1: purchase totals, the top supplier and the top product of the period. */
    static Object buyReport(Call c) {
        Shop.Scope sc = scope(c);
        Map<String, Object> t = c.one(bills(c, sc, "SELECT SUM(l.qty) AS q, SUM(l.amount) AS a FROM bill b "
                + "JOIN billline l ON l.billid = b.billid", "3"));
        Map<String, Object> sup = c.one(bills(c, sc, "SELECT s.suppliername, SUM(b.goodsamt) AS a FROM bill b "
                + "JOIN supplier s ON s.supplierid = b.supplierid", "3")
                .add(" GROUP BY s.supplierid, s.suppliername ORDER BY a DESC, s.suppliername LIMIT 1"));
        Map<String, Object> pro = c.one(bills(c, sc, "SELECT p.productname, SUM(l.amount) AS a FROM bill b "
                + "JOIN billline l ON l.billid = b.billid JOIN product p ON p.productid = l.productid", "3")
                .add(" GROUP BY p.productid, p.productname ORDER BY a DESC, p.productname LIMIT 1"));
        return Shop.ok(map("BuyObj", map("buycountstr", Shop.num(t.get("q")), "buyamt", Shop.money(t.get("a")),
                "suppliername", sup == null ? "" : sup.get("suppliername"),
                "buyamtbysupp", Shop.money(sup == null ? null : sup.get("a")),
                "productname", pro == null ? "" : pro.get("productname"),
                "buyamtbypro", Shop.money(pro == null ? null : pro.get("a")))));
    }

    /** E2: purchase ranking by product (Type 1) or by supplier (Type 2), largest amount first. */
    static Object buyList(Call c) {
        Shop.Scope sc = scope(c);
        String key = c.str("SearchKey");
        List<Map<String, Object>> out = new ArrayList<>();
        if ("2".equals(c.str("Type"))) {
            Shop.Sql q = bills(c, sc, "SELECT s.supplierid, s.suppliername, s.state, SUM(CASE WHEN b.billtype = 3 THEN 1 "
                    + "ELSE 0 END) AS n, SUM(CASE WHEN b.billtype = 3 THEN b.goodsamt ELSE 0 END) AS a, "
                    + "SUM(CASE WHEN b.billtype = 4 THEN b.goodsamt ELSE 0 END) AS ra FROM bill b "
                    + "JOIN supplier s ON s.supplierid = b.supplierid", "3, 4")
                    .addIf(!key.isEmpty(), " AND (s.suppliername LIKE ? ESCAPE '\\' OR s.suppliercode LIKE ? ESCAPE '\\')",
                            Shop.like(key), Shop.like(key))
                    .add(" GROUP BY s.supplierid, s.suppliername, s.state, s.sort ORDER BY a DESC, s.sort");
            for (Map<String, Object> r : c.query(c.limit(q))) {
                out.add(map("supplierid", r.get("supplierid"), "suppliername", r.get("suppliername"),
                        "supplierstate", r.get("state"), "buycountstr", Shop.num(r.get("n")), "unitname", "笔",
                        "buyamtstr", Shop.money(r.get("a")), "returnamt", Shop.money(r.get("ra")),
                        "contactid", c.contactId()));
            }
            return Shop.ok(map("SupplierList", out));
        }
        Shop.Sql q = bills(c, sc, "SELECT p.productid, p.productname, p.barcode, p.unitname, p.productimg, p.state, "
                + "SUM(CASE WHEN b.billtype = 3 THEN l.qty ELSE 0 END) AS q, SUM(CASE WHEN b.billtype = 3 THEN l.amount "
                + "ELSE 0 END) AS a, SUM(CASE WHEN b.billtype = 4 THEN l.qty ELSE 0 END) AS rq, "
                + "SUM(CASE WHEN b.billtype = 4 THEN l.amount ELSE 0 END) AS ra FROM bill b "
                + "JOIN billline l ON l.billid = b.billid JOIN product p ON p.productid = l.productid", "3, 4");
        productSearch(q, key).add(" GROUP BY p.productid, p.productname, p.barcode, p.unitname, p.productimg, p.state, "
                + "p.sort ORDER BY a DESC, p.sort");
        for (Map<String, Object> r : c.query(c.limit(q))) {
            out.add(map("productid", r.get("productid"), "productname", r.get("productname"), "barcode", r.get("barcode"),
                    "unitname", r.get("unitname"), "productimg", c.server.fileUrl((String) r.get("productimg")),
                    "productstate", r.get("state"), "buycountstr", Shop.num(r.get("q")),
                    "buyamtstr", Shop.money(r.get("a")), "buyaverageamt", Shop.money(Shop.ratio(r.get("a"), r.get("q"))),
                    "returncount", Shop.num(r.get("rq")), "returnamt", Shop.money(r.get("ra"))));
        }
        return Shop.ok(map("ProductList", out));
    }

    /** E3: the purchase and purchase-return bills of one product (Type 1, by BarCode) or one supplier (Type 2). */
    static Object buyDetail(Call c) {
        Shop.Scope sc = scope(c);
        boolean byProduct = !"2".equals(c.str("Type"));
        String key = c.str("SearchKey");
        Shop.Sql q;
        if (byProduct) {
            q = bills(c, sc, "SELECT b.billid, b.billno, b.billdate, b.billtype, b.writeback, s.suppliername, br.contactname, "
                    + "MAX(p.unitname) AS unitname, SUM(l.qty) AS q, SUM(l.amount) AS a FROM bill b "
                    + "JOIN billline l ON l.billid = b.billid JOIN product p ON p.productid = l.productid "
                    + "JOIN branch br ON br.contactid = b.contactid LEFT JOIN supplier s ON s.supplierid = b.supplierid", "3, 4");
            barcode(q, c, "l.productid").addIf(!key.isEmpty(), " AND (b.billno LIKE ? ESCAPE '\\' OR s.suppliername LIKE ? "
                    + "ESCAPE '\\')", Shop.like(key), Shop.like(key))
                    .add(" GROUP BY b.billid, b.billno, b.billdate, b.billtype, b.writeback, s.suppliername, br.contactname");
        } else {
            q = bills(c, sc, "SELECT b.billid, b.billno, b.billdate, b.billtype, b.writeback, br.contactname, b.goodsamt AS a, "
                    + "(SELECT LISTAGG(p.productname, '、') WITHIN GROUP (ORDER BY l.lineno) FROM billline l "
                    + "JOIN product p ON p.productid = l.productid WHERE l.billid = b.billid) AS names FROM bill b "
                    + "JOIN branch br ON br.contactid = b.contactid", "3, 4")
                    .add(" AND b.supplierid = ?", c.str("SupplierId"))
                    .addIf(!key.isEmpty(), " AND b.billno LIKE ? ESCAPE '\\'", Shop.like(key));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : c.query(c.limit(q.add(" ORDER BY b.billdate DESC, b.billno DESC")))) {
            Map<String, Object> m = map("buyid", r.get("billid"), "buyno", r.get("billno"), "buydate", Shop.date(r.get("billdate")),
                    "businesstype", Integer.valueOf(3).equals(r.get("billtype")) ? "0" : "1", "writeback", r.get("writeback"),
                    "buyamtstr", Shop.money(r.get("a")), "contactname", r.get("contactname"));
            if (byProduct) {
                m.putAll(map("buycountstr", Shop.num(r.get("q")), "unitname", r.get("unitname"),
                        "suppliername", r.get("suppliername")));
            } else {
                m.put("productname", r.get("names"));
            }
            out.add(m);
        }
        return Shop.ok(map("BillList", out));
    }

    /**
     * E4: per product of the branch: current stock, unit cost (weighted over opening stock and purchases), value,
     * and the quantity before the period (all time: the opening stock) with the quantities in and out of the period.
     */
    static Object inventory(Call c) {
        Shop.Scope sc = scope(c);
        Shop.Period p = c.period();
        boolean allTime = p.from == null && p.to == null;
        List<Object> ps = new ArrayList<>();
        String before = allTime ? "m.wapitype = 1" : p.from == null ? "FALSE" : "m.billdate < ?";
        if (!allTime && p.from != null) ps.add(p.from);
        String inside = allTime ? "m.wapitype <> 1" : range(p, "m.billdate", ps);
        Shop.Sql q = new Shop.Sql("SELECT p.productid, p.productname, p.barcode, p.productimg, p.unitname, p.state, "
                + "p.costprice, SUM(m.qty) AS stock, SUM(CASE WHEN m.pre THEN m.qty ELSE 0 END) AS init, "
                + "SUM(CASE WHEN m.inside AND m.qty > 0 THEN m.qty ELSE 0 END) AS inq, "
                + "SUM(CASE WHEN m.inside AND m.qty < 0 THEN -m.qty ELSE 0 END) AS outq, "
                + "SUM(CASE WHEN m.wapitype IN (1, 2) THEN m.qty * m.cost END) AS cv, "
                + "SUM(CASE WHEN m.wapitype IN (1, 2) THEN m.qty END) AS cq FROM product p LEFT JOIN (SELECT m.productid, "
                + "m.qty, m.cost, m.wapitype, " + before + " AS pre, " + inside + " AS inside FROM stockmove m WHERE TRUE",
                ps.toArray());
        sc.in(q, "m.contactid").add(") m ON m.productid = p.productid WHERE p.corpid = ?", sc.corpId);
        List<String> classes = classTree(c, c.str("ClassId"));
        if (classes != null) {
            StringBuilder b = new StringBuilder(" AND p.classid IN (");
            for (int i = 0; i < classes.size(); i++) b.append(i == 0 ? "?" : ", ?");
            q.add(b.append(")").toString(), classes.toArray());
        }
        productSearch(q, c.str("SearchKey")).add(" GROUP BY p.productid, p.productname, p.barcode, p.productimg, "
                + "p.unitname, p.state, p.costprice, p.sort, p.productcode ORDER BY p.sort, p.productcode");
        BigDecimal total = BigDecimal.ZERO;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : c.query(q)) {
            BigDecimal cost = Shop.dec(r.get("cq")).signum() > 0 ? Shop.ratio(r.get("cv"), r.get("cq")) : Shop.dec(r.get("costprice"));
            BigDecimal amt = Shop.dec(r.get("stock")).multiply(cost);
            total = total.add(amt);
            rows.add(map("productid", r.get("productid"), "productname", r.get("productname"), "barcode", r.get("barcode"),
                    "productimg", c.server.fileUrl((String) r.get("productimg")), "unitname", r.get("unitname"),
                    "productstate", r.get("state"), "stockcount", Shop.num(r.get("stock")), "productcost", Shop.money(cost),
                    "productamt", Shop.money(amt), "initstockcount", Shop.num(r.get("init")),
                    "inputstockcount", Shop.num(r.get("inq")), "outputstockcount", Shop.num(r.get("outq"))));
        }
        return Shop.ok(map("TotalAmt", Shop.money(total), "ProductList", c.page(rows)));
    }

    /**
     * E5/E7: the stock movements of the product(s) with BarCode in the branch, newest first, with the stock after
     * each; filtered by BusiType (stockmove code), SearchKey (bill number, counterparty) and, for E5, the period.
     */
    static List<Map<String, Object>> movements(Call c, boolean dated) {
        Shop.Scope sc = scope(c);
        Shop.Sql q = new Shop.Sql("SELECT m.*, p.unitname, br.contactname, COALESCE(cl.clientname, s.suppliername, '') AS unit "
                + "FROM stockmove m JOIN product p ON p.productid = m.productid JOIN branch br ON br.contactid = m.contactid "
                + "LEFT JOIN client cl ON cl.clientid = m.clientid LEFT JOIN supplier s ON s.supplierid = m.supplierid "
                + "WHERE p.corpid = ?", sc.corpId);
        barcode(sc.in(q, "m.contactid"), c, "m.productid").add(" ORDER BY m.billdate, m.billid NULLS FIRST, m.wapitype");
        Shop.Period p = dated ? c.period() : Shop.Period.of("", "");
        String type = c.str("BusiType"), key = c.str("SearchKey").toLowerCase();
        Map<String, BigDecimal> running = new HashMap<>();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : c.query(q)) {
            BigDecimal qty = Shop.dec(r.get("qty"));
            BigDecimal stock = running.merge((String) r.get("productid"), qty, BigDecimal::add);
            String no = str(r.get("billno")), unit = str(r.get("unit"));
            LocalDateTime at = Shop.parseDateTime((String) r.get("billdate"));
            if (!type.isEmpty() && !type.equals(String.valueOf(r.get("wapitype")))) continue;
            if ((p.from != null && at.isBefore(p.from)) || (p.to != null && !at.isBefore(p.to))) continue;
            if (!key.isEmpty() && !no.toLowerCase().contains(key) && !unit.toLowerCase().contains(key)) continue;
            out.add(map("buinessid", str(r.get("billid")), "busino", no, "businodatedesc", Shop.date(r.get("billdate")),
                    "wapiType", String.valueOf(r.get("wapitype")), "inputStockCount", Shop.num(qty.max(BigDecimal.ZERO)),
                    "outputStockCountabsolute", Shop.num(qty.min(BigDecimal.ZERO).negate()), "stockCount", Shop.num(stock),
                    "businounitname", unit, "unitname", r.get("unitname"), "writeback", "0",
                    "contactname", r.get("contactname")));
        }
        Collections.reverse(out);
        return c.page(out);
    }

    /** E8: one bill of the account's company in the shape of its detail screen (BillType 1-9). */
    static Object billDetail(Call c) {
        int type = c.intOr("BillType", 0);
        Map<String, Object> b = c.one("SELECT b.*, cl.clientname, cl.clientcode, cl.points AS clientpoints, s.suppliername, "
                + "u1.username AS creator, u2.username AS handler, br.contactname, ib.contactname AS incontactname, "
                + "a.accountname, rb.billno AS relno FROM bill b JOIN branch br ON br.contactid = b.contactid "
                + "LEFT JOIN branch ib ON ib.contactid = b.incontactid LEFT JOIN client cl ON cl.clientid = b.clientid "
                + "LEFT JOIN supplier s ON s.supplierid = b.supplierid LEFT JOIN sysuser u1 ON u1.userid = b.userid "
                + "LEFT JOIN sysuser u2 ON u2.userid = b.busiuserid LEFT JOIN account a ON a.accountid = b.accountid "
                + "LEFT JOIN bill rb ON rb.billid = b.relbillid WHERE b.billid = ? AND b.corpid = ? AND b.billtype = ?",
                c.str("BillId"), c.corpId(), type);
        if (b == null || !mayOpen(c, b)) return Shop.fail("单据不存在");
        String date = Shop.dateTime(b.get("billdate")), created = Shop.dateTime(b.get("createdate"));
        Object remark = str(b.get("remark"));
        if (type == 7) {
            Map<String, Object> bal = c.one("SELECT MAX(cl.initbalance) + COALESCE(SUM(CASE x.billtype WHEN 7 THEN x.paidamt "
                    + "+ x.favamt WHEN 2 THEN x.preamt WHEN 1 THEN -x.preamt WHEN 8 THEN -x.preamt ELSE 0 END), 0) AS v "
                    + "FROM client cl LEFT JOIN bill x ON x.clientid = cl.clientid AND x.writeback = '0' AND (x.billdate < ? "
                    + "OR (x.billdate = ? AND x.billid <= ?)) WHERE cl.clientid = ?", b.get("billdate"), b.get("billdate"),
                    b.get("billid"), b.get("clientid"));
            return Shop.ok(map("receiveno", b.get("billno"), "busidatestring", date, "clientcode", b.get("clientcode"),
                    "clientname", b.get("clientname"), "amtcurreceive", Shop.money(b.get("paidamt")),
                    "favamt", Shop.money(b.get("favamt")), "amtreceivables", Shop.money(bal.get("v")),
                    "busiuser", b.get("handler"), "createdateforprint", created, "accountname", str(b.get("accountname"))));
        }
        if (type == 8 || type == 9) {
            return Shop.ok(map("BusinessCode", b.get("billno"), "BusinessDate", date, "ClientName", b.get("clientname"),
                    "ClientCode", b.get("clientcode"), "SupplierName", b.get("suppliername"),
                    "Payment", Shop.money(b.get("paidamt")), "FavAmt", Shop.money(b.get("favamt")),
                    "AccountName", str(b.get("accountname")), "BusiuserName", b.get("handler"),
                    "CreateUsername", b.get("creator"), "DetailRemark", remark));
        }
        Map<String, Object> d = new LinkedHashMap<>();
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Map<String, Object> l : c.query("SELECT l.*, p.productname, p.barcode, p.productimg, p.unitname, "
                + "(SELECT COALESCE(SUM(rl.qty), 0) FROM bill r JOIN billline rl ON rl.billid = r.billid WHERE r.relbillid = "
                + "l.billid AND r.writeback = '0' AND rl.productid = l.productid) AS returned FROM billline l "
                + "JOIN product p ON p.productid = l.productid WHERE l.billid = ? ORDER BY l.lineno", b.get("billid"))) {
            Map<String, Object> m = map("productname", l.get("productname"), "barcode", l.get("barcode"),
                    "productimg", c.server.fileUrl((String) l.get("productimg")), "unitname", l.get("unitname"));
            String qty = Shop.num(l.get("qty")), price = Shop.money(l.get("discountprice")), amt = Shop.money(l.get("amount"));
            String left = Shop.num(Shop.dec(l.get("qty")).subtract(Shop.dec(l.get("returned"))).max(BigDecimal.ZERO));
            if (type == 6) {
                BigDecimal diff = Shop.dec(l.get("realqty")).subtract(Shop.dec(l.get("bookqty")));
                m.putAll(map("taksavecount", Shop.num(l.get("bookqty")), "takrealcount", Shop.num(l.get("realqty")),
                        "TakCount", Shop.num(l.get("realqty")), "overage", Shop.num(diff.max(BigDecimal.ZERO)),
                        "shortage", Shop.num(diff.min(BigDecimal.ZERO).negate()), "takremark", str(l.get("remark"))));
            } else {
                String p = LINE_KEYS[type - 1];
                m.putAll(map(p + "count", qty, p + "price", price, p + "amt", amt, p + "remark", str(l.get("remark"))));
                if (type == 1 || type == 3) m.put("noreturncount", left);
                if (type == 1) m.putAll(map("saleprice", Shop.money(l.get("price")), "discountrate", Shop.num(l.get("discountrate")),
                        "discountprice", price));
            }
            lines.add(m);
        }
        List<Map<String, Object>> returns = new ArrayList<>();
        for (Map<String, Object> r : c.query("SELECT billid, billno, billdate FROM bill WHERE relbillid = ? AND writeback = '0' "
                + "ORDER BY billdate", b.get("billid"))) {
            returns.add(map("returnid", r.get("billid"), "returnno", r.get("billno"), "returndate", Shop.dateTime(r.get("billdate"))));
        }
        String due = Shop.money(b.get("dueamt")), paid = Shop.money(b.get("paidamt"));
        switch (type) {
            case 1:
            case 2:
                d.putAll(type == 1 ? map("saleno", b.get("billno"), "saledate", date, "saleamt", Shop.money(b.get("goodsamt")),
                        "favamt", Shop.money(b.get("favamt")), "discountrate", "100", "fullreduamt", Shop.money(b.get("fullreduamt")))
                        : map("returnno", b.get("billno"), "returndate", date, "saleno", str(b.get("relno"))));
                d.putAll(map("clientname", str(b.get("clientname")), "clientcode", str(b.get("clientcode")),
                        "totalpoints", b.get("clientpoints") == null ? "0" : String.valueOf(b.get("clientpoints")),
                        "fareceamt", due, "receamt", paid, "fractionamt", Shop.money(b.get("fractionamt")),
                        "saleusername", b.get("handler"), "createdate", created));
                for (int i = 0; i < PAY_KINDS.length; i++) {
                    Object amt = b.get(PAY_KINDS[i] + "amt");
                    Map<String, Object> acc = Shop.dec(amt).signum() == 0 ? null : c.one("SELECT accountid FROM account "
                            + "WHERE corpid = ? AND accounttype = ?", b.get("corpid"), String.valueOf(i + 1));
                    d.put(PAY_KINDS[i] + "amt", Shop.money(amt));
                    d.put(PAY_KINDS[i] + "accountid", acc == null ? "" : acc.get("accountid"));
                }
                break;
            case 3:
            case 4:
                d.putAll(type == 3 ? map("buyno", b.get("billno"), "buydate", date, "buyamt", Shop.money(b.get("goodsamt")),
                        "realpayamt", paid, "createuser", b.get("creator"), "buyremark", remark)
                        : map("returnno", b.get("billno"), "returndate", date, "buyno", str(b.get("relno")),
                        "returnamt", Shop.money(b.get("goodsamt")), "receamt", paid, "createusername", b.get("creator"),
                        "returnremark", remark));
                d.putAll(map("suppliername", b.get("suppliername"), "otherfee", Shop.money(b.get("otherfee")),
                        "fareceamt", due, "accountname", str(b.get("accountname")), "busiusername", b.get("handler"),
                        "createdate", created));
                break;
            case 5:
                boolean fee = Shop.dec(b.get("otherfee")).signum() != 0;
                d.putAll(map("tranno", b.get("billno"), "trandate", date, "outcontactname", b.get("contactname"),
                        "incontactname", b.get("incontactname"), "tranusername", b.get("handler"),
                        "createusername", b.get("creator"), "createdate", created,
                        "otherfee", fee ? Shop.money(b.get("otherfee")) : "", "accountname", str(b.get("accountname")),
                        "tranremark", remark));
                break;
            default:
                d.putAll(map("takbillno", b.get("billno"), "takingdate", date, "operatoridname", b.get("handler"),
                        "createusername", b.get("creator"), "createdate", created, "billremark", remark));
        }
        d.put("billdetail", lines);
        d.put("salereturnlist", type == 1 ? returns : Collections.emptyList());
        d.put("buyreturnlist", type == 3 ? returns : Collections.emptyList());
        return Shop.ok(d);
    }

    /** E9: a web copy of a sale, sale return, purchase or purchase return, stored in webbill, with link and password. */
    static Object genBill(Call c, int type) {
        Map<String, Object> b = c.one("SELECT * FROM bill WHERE billid = ? AND corpid = ? AND billtype = ?",
                c.str("BusiId"), c.corpId(), type);
        if (b == null || !mayOpen(c, b)) return Shop.fail("单据不存在");
        Map<String, Object> w = c.one("SELECT * FROM webbill WHERE billid = ?", b.get("billid"));
        if (w == null) {
            String id = c.str("DSId").isEmpty() ? c.server.newToken() : c.str("DSId");
            c.execute("INSERT INTO webbill(dsid, billid, billtype, link, password, userid) VALUES (?, ?, ?, ?, ?, ?)", id,
                    b.get("billid"), type, "webbill/" + id, String.format("%04d", RANDOM.nextInt(10000)), c.userId());
            w = c.one("SELECT * FROM webbill WHERE dsid = ?", id);
        }
        String link = c.server.baseUrl() + "/" + w.get("link");
        return Shop.ok(map("GenLink", link, "ViewUrl", link, "GenPassword", w.get("password"), "BusiNo", b.get("billno"),
                "BusiDate", Shop.dateTime(b.get("billdate")), "BusiAmt", Shop.money(b.get("dueamt"))));
    }

    /** E10: members (Type 1) or suppliers (Type 2) of the company with an outstanding balance, largest first. */
    static Object receivables(Call c) {
        boolean member = !"2".equals(c.str("Type"));
        String key = c.str("SearchKey");
        List<Object> ps = new ArrayList<>(Collections.singletonList(c.corpId()));
        StringBuilder where = new StringBuilder(" WHERE x.corpid = ?");
        if (!key.isEmpty()) {
            where.append(" AND (FALSE");
            for (String col : member ? new String[]{"clientname", "clientcode", "phone"}
                    : new String[]{"suppliername", "suppliercode", "linkman", "tel"}) {
                where.append(" OR x.").append(col).append(" LIKE ? ESCAPE '\\'");
                ps.add(Shop.like(key));
            }
            where.append(")");
        }
        Shop.Sql q = new Shop.Sql((member ? "SELECT * FROM (SELECT x.clientid AS id, x.clientcode AS code, x.clientname AS name, "
                + "x.phone AS tel, '' AS linkman, x.sort, x.initarrears + COALESCE((SELECT SUM(" + EFFECT + ") FROM bill b "
                + "WHERE b.clientid = x.clientid AND b.billtype IN (1, 2, 8) AND b.writeback = '0'), 0) AS bal FROM client x"
                : "SELECT * FROM (SELECT x.supplierid AS id, x.suppliercode AS code, "
                + "x.suppliername AS name, x.tel, x.linkman, x.sort, x.initarrears + COALESCE((SELECT SUM(" + EFFECT + ") "
                + "FROM bill b WHERE b.supplierid = x.supplierid AND b.billtype IN (3, 4, 9) AND b.writeback = '0'), 0) AS bal "
                + "FROM supplier x") + where + ") t WHERE bal <> 0 ORDER BY bal DESC, sort", ps.toArray());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : c.query(c.limit(q))) {
            out.add(map("Id", r.get("id"), "Code", r.get("code"), "Name", r.get("name"), "Tel", str(r.get("tel")),
                    "LinkMan", str(r.get("linkman")), "Receivables", Shop.money(r.get("bal"))));
        }
        return Shop.ok(map("ReceiveList", out));
    }

    /** E11: one member's or supplier's arrears statement: the balance brought forward and each bill, newest first. */
    static Object receivablesDetail(Call c) {
        boolean member = !"2".equals(c.str("Type"));
        Map<String, Object> who = c.one(member ? "SELECT clientname AS name, clientcode AS code, initarrears FROM client "
                + "WHERE clientid = ? AND corpid = ?" : "SELECT suppliername AS name, suppliercode AS code, initarrears "
                + "FROM supplier WHERE supplierid = ? AND corpid = ?", c.str("Id"), c.corpId());
        if (who == null) return Shop.fail(member ? "会员不存在" : "供应商不存在");
        Shop.Period p = c.period();
        Map<String, Object> open = c.one("SELECT MIN(o.initdate) AS d FROM openstock o JOIN branch br ON br.contactid = o.contactid "
                + "WHERE br.corpid = ?", c.corpId());
        BigDecimal bal = Shop.dec(who.get("initarrears"));
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> first = null;
        for (Map<String, Object> r : c.query("SELECT b.billid, b.billtype, b.billno, b.billdate, b.busiuserid, u.username, "
                + EFFECT + " AS eff FROM bill b LEFT JOIN sysuser u ON u.userid = b.busiuserid WHERE b." + (member
                ? "clientid = ? AND b.billtype IN (1, 2, 8)" : "supplierid = ? AND b.billtype IN (3, 4, 9)")
                + " AND b.writeback = '0' AND " + EFFECT + " <> 0 ORDER BY b.billdate, b.billid", c.str("Id"))) {
            LocalDateTime at = Shop.parseDateTime((String) r.get("billdate"));
            if (p.to != null && !at.isBefore(p.to)) break;
            if (p.from != null && at.isBefore(p.from)) {
                bal = bal.add(Shop.dec(r.get("eff")));
                continue;
            }
            if (first == null) first = opening(p, open, bal);
            bal = bal.add(Shop.dec(r.get("eff")));
            int t = (Integer) r.get("billtype");
            out.add(map("BusinessDate", Shop.date(r.get("billdate")), "BusinessType", String.valueOf(t),
                    "BusinessId", r.get("billid"), "BusinessCode", r.get("billno"),
                    "BusinessName", BILL_NAMES[t],
                    "BusinessuserId", str(r.get("busiuserid")), "BusinessuserName", str(r.get("username")),
                    "Receivables", Shop.money(bal)));
        }
        out.add(0, first == null ? opening(p, open, bal) : first);
        Collections.reverse(out);
        Map<String, Object> sum = c.one(member ? "SELECT SUM(" + EFFECT + ") AS v FROM bill b WHERE b.clientid = ? "
                + "AND b.billtype IN (1, 2, 8) AND b.writeback = '0'" : "SELECT SUM(" + EFFECT + ") AS v FROM bill b "
                + "WHERE b.supplierid = ? AND b.billtype IN (3, 4, 9) AND b.writeback = '0'", c.str("Id"));
        return Shop.ok(map("SumReceivables", Shop.money(Shop.dec(who.get("initarrears")).add(Shop.dec(sum.get("v")))),
                "Name", who.get("name"), "Code", str(who.get("code")), "ReceiveDetailList", c.page(out)));
    }

    private static Map<String, Object> opening(Shop.Period p, Map<String, Object> open, BigDecimal bal) {
        Object day = p.from != null ? p.from : open == null || open.get("d") == null ? "" : open.get("d");
        return map("BusinessDate", Shop.date(day), "BusinessType", "0", "BusinessId", "", "BusinessCode", "",
                "BusinessName", "期初欠款", "BusinessuserId", "", "BusinessuserName", "", "Receivables", Shop.money(bal));
    }

    /** E13: products in use whose stock in the branch is above their maximum (when set) or below their minimum. */
    static Object stockWarning(Call c) {
        Shop.Scope sc = scope(c);
        Shop.Sql q = new Shop.Sql("SELECT * FROM (SELECT p.productname, p.barcode, p.minstock, p.maxstock, p.sort, "
                + "COALESCE((SELECT SUM(m.qty) FROM stockmove m WHERE m.productid = p.productid");
        sc.in(q, "m.contactid").add("), 0) AS stock FROM product p WHERE p.corpid = ? AND p.state = '1') t "
                + "WHERE (maxstock > 0 AND stock > maxstock) OR stock < minstock ORDER BY sort", sc.corpId);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : c.query(c.limit(q))) {
            BigDecimal stock = Shop.dec(r.get("stock"));
            BigDecimal limit = Shop.dec(stock.compareTo(Shop.dec(r.get("minstock"))) < 0 ? r.get("minstock") : r.get("maxstock"));
            out.add(map("ProductName", r.get("productname"), "BarCode", str(r.get("barcode")),
                    "LowStockCount", Shop.num(r.get("minstock")), "HighStockCount", Shop.num(r.get("maxstock")),
                    "StockCount", Shop.num(stock), "WarningValue", Shop.num(stock.subtract(limit))));
        }
        return Shop.ok(map("WarningList", out));
    }

    /** E14: purchases (BusinessType 3) or purchase returns (4) of the branch, newest first. */
    static Object buyRecords(Call c) {
        String t = c.str("BusinessType");
        if (!"3".equals(t) && !"4".equals(t)) return Shop.fail("单据类型错误");
        String key = c.str("SearchKey");
        Shop.Sql q = bills(c, scope(c), "SELECT b.billid, b.billno, b.billdate, b.paidamt, s.suppliername, "
                + "(SELECT LISTAGG(p.productname, '、') WITHIN GROUP (ORDER BY l.lineno) FROM billline l "
                + "JOIN product p ON p.productid = l.productid WHERE l.billid = b.billid) AS names FROM bill b "
                + "LEFT JOIN supplier s ON s.supplierid = b.supplierid", t)
                .addIf(!key.isEmpty(), " AND (b.billno LIKE ? ESCAPE '\\' OR s.suppliername LIKE ? ESCAPE '\\' OR EXISTS "
                        + "(SELECT 1 FROM billline l JOIN product p ON p.productid = l.productid WHERE l.billid = b.billid "
                        + "AND p.productname LIKE ? ESCAPE '\\'))", Shop.like(key), Shop.like(key), Shop.like(key))
                .add(" ORDER BY b.billdate DESC, b.billno DESC");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : c.query(c.limit(q))) {
            out.add(map("BusinessId", r.get("billid"), "BusinessNo", r.get("billno"), "BusinessDate", Shop.date(r.get("billdate")),
                    "SupplierName", str(r.get("suppliername")), "ProductName", str(r.get("names")),
                    "RealpayAmt", Shop.money(r.get("paidamt"))));
        }
        return Shop.ok(map("RecordsList", out));
    }

    /** E17: the children of ParentClassId in the company's class tree; contactid echoes the request's branch. */
    static Object productClasses(Call c) {
        String parent = c.str("ParentClassId").isEmpty() ? ROOT_CLASS : c.str("ParentClassId");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : c.query("SELECT k.classid, k.classname, k.issys, CASE WHEN EXISTS (SELECT 1 FROM "
                + "productclass x WHERE x.parentid = k.classid) THEN 1 ELSE 0 END AS isparent FROM productclass k "
                + "WHERE k.corpid = ? AND k.parentid = ? ORDER BY k.sort, k.classname", c.corpId(), parent)) {
            out.add(map("classid", r.get("classid"), "classname", r.get("classname"), "contactid", c.contactId(),
                    "isparent", r.get("isparent"), "issys", r.get("issys")));
        }
        return Shop.ok(map("ProductList", out));
    }

    /** The request's branch scope; an account that is neither admin nor allowed other branches (;7;) gets its own. */
    private static Shop.Scope scope(Call c) {
        Shop.Scope s = c.scope();
        String own = c.session("contactid");
        boolean allowed = "true".equals(c.session("isadmin")) || c.session("permflag").contains(";7;");
        return allowed || (!s.all && s.branchIds.equals(Collections.singletonList(own))) ? s : c.branchScope(own);
    }

    /** Whether the account may open a bill of its company (a branch it sees, or either side of a transfer). */
    private static boolean mayOpen(Call c, Map<String, Object> bill) {
        String own = c.session("contactid");
        return "true".equals(c.session("isadmin")) || c.session("permflag").contains(";7;")
                || own.equals(bill.get("contactid")) || own.equals(bill.get("incontactid"));
    }

    /** select + " WHERE" the counted bills of the types, the scope's branches and the request's period. */
    private static Shop.Sql bills(Call c, Shop.Scope sc, String select, String types) {
        Shop.Sql q = new Shop.Sql(select + " WHERE b.billtype IN (" + types + ") AND b.writeback = '0'");
        return c.period().in(sc.in(q, "b.contactid"), "b.billdate");
    }

    /** Appends a product name/barcode/code search on p. */
    private static Shop.Sql productSearch(Shop.Sql q, String key) {
        return q.addIf(!key.isEmpty(), " AND (p.productname LIKE ? ESCAPE '\\' OR p.barcode LIKE ? ESCAPE '\\' "
                + "OR p.productcode LIKE ? ESCAPE '\\')", Shop.like(key), Shop.like(key), Shop.like(key));
    }

    /** Limits column to the company's products with the request's BarCode (no limit when it is empty). */
    private static Shop.Sql barcode(Shop.Sql q, Call c, String column) {
        return q.addIf(!c.str("BarCode").isEmpty(), " AND " + column + " IN (SELECT productid FROM product WHERE corpid = ? "
                + "AND barcode = ?)", c.corpId(), c.str("BarCode"));
    }

    /** "col >= ? AND col < ?" for the closed ends of the period ("TRUE" when open); its parameters go to ps. */
    private static String range(Shop.Period p, String col, List<Object> ps) {
        StringBuilder b = new StringBuilder("TRUE");
        if (p.from != null) {
            b.append(" AND ").append(col).append(" >= ?");
            ps.add(p.from);
        }
        if (p.to != null) {
            b.append(" AND ").append(col).append(" < ?");
            ps.add(p.to);
        }
        return b.toString();
    }

    /** The class and its descendants in the company's tree; null for "" (all classes). */
    private static List<String> classTree(Call c, String classId) {
        if (classId.isEmpty()) return null;
        List<String> ids = new ArrayList<>(Collections.singletonList(classId));
        for (int i = 0; i < ids.size(); i++) {
            for (Map<String, Object> r : c.query("SELECT classid FROM productclass WHERE parentid = ? AND corpid = ?",
                    ids.get(i), c.corpId())) {
                ids.add((String) r.get("classid"));
            }
        }
        return ids;
    }

    private static String str(Object v) {
        return v == null ? "" : v.toString();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
