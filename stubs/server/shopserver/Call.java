// One request to the shop server replacement: the JSON body, the logged-in account and shortcuts to the
// database, the branch scope, the date range and paging that the app's requests carry.
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Call {
    public final ShopServer server;
    /** Normalised path, e.g. "LoginPhone/LoginPhone". */
    public final String path;
    public final JsonObject body;
    /**
     * The account of the Token header (sysuser columns plus corpname, corptype, sobid, sobstate, contactname,
     * branchtype); null without a known token.
     */
    public final Map<String, Object> user;

    public Call(ShopServer server, String path, JsonObject body, Map<String, Object> user) {
        this.server = server;
        this.path = path;
        this.body = body;
        this.user = user;
    }

    /** True when the body has the key with a non-null value. */
    public boolean has(String key) {
        JsonElement e = body.get(key);
        return e != null && !e.isJsonNull();
    }

    /** The body value as trimmed text; "" when missing or null (objects and arrays as JSON text). */
    public String str(String key) {
        if (!has(key)) return "";
        JsonElement e = body.get(key);
        return (e.isJsonPrimitive() ? e.getAsString() : e.toString()).trim();
    }

    /** The body value as an int; def when missing, empty or not a number. */
    public int intOr(String key, int def) {
        try {
            String s = str(key);
            return s.isEmpty() ? def : (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Long.parseLong(s)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A column of the logged-in account as text; "" without login. */
    public String session(String column) {
        Object v = user == null ? null : user.get(column);
        return v == null ? "" : v.toString();
    }

    public String userId() {
        return session("userid");
    }

    public String corpId() {
        return session("corpid");
    }

    /** The body's ContactId, or the account's branch when it is empty. */
    public String contactId() {
        String s = str("ContactId");
        return s.isEmpty() ? session("contactid") : s;
    }

    /** The body's SOBId, or the account's SOB when it is empty. */
    public String sobId() {
        String s = str("SOBId");
        return s.isEmpty() ? session("sobid") : s;
    }

    /** A login outside the head branch without the other-branch flag ;7; sees its own branch only. */
    public boolean ownBranchOnly() {
        return !"2".equals(session("branchtype")) && !session("permflag").contains(";7;");
    }

    /** IsAll "1" = all branches of the account's company, otherwise the branch contactId(). */
    public Shop.Scope scope() {
        return "1".equals(str("IsAll")) ? branchScope("") : branchScope(contactId());
    }

    /** branchId "" = all branches of the account's company, otherwise that branch (which must be the company's). */
    public Shop.Scope branchScope(String branchId) {
        String corp = corpId();
        if (corp.isEmpty() && !branchId.isEmpty()) {
            Map<String, Object> b = one("SELECT corpid FROM branch WHERE contactid = ?", branchId);
            corp = b == null ? "" : b.get("corpid").toString();
        }
        List<String> ids = new ArrayList<>();
        if (branchId.isEmpty()) {
            for (Map<String, Object> r : query("SELECT contactid FROM branch WHERE corpid = ? ORDER BY sort", corp)) {
                ids.add(r.get("contactid").toString());
            }
        } else {
            if (one("SELECT 1 FROM branch WHERE contactid = ? AND corpid = ?", branchId, corp) == null) {
                throw new IllegalArgumentException("门店不存在");
            }
            ids.add(branchId);
        }
        return new Shop.Scope(corp, ids, branchId.isEmpty());
    }

    /** StartDate..EndDate of the body. */
    public Shop.Period period() {
        return period("StartDate", "EndDate");
    }

    /** The range between two body date keys ("" = open). */
    public Shop.Period period(String startKey, String endKey) {
        return Shop.Period.of(str(startKey), str(endKey));
    }

    /** NowPage, counted from 1. */
    public int nowPage() {
        return Math.max(1, intOr("NowPage", 1));
    }

    /** PageSize (15 when missing). */
    public int pageSize() {
        return Math.max(1, intOr("PageSize", 15));
    }

    /** Rows to skip for the page. */
    public long offset() {
        return (long) (nowPage() - 1) * pageSize();
    }

    /** The rows of the requested page. */
    public <T> List<T> page(List<T> rows) {
        if (offset() >= rows.size()) return Collections.emptyList();
        return rows.subList((int) offset(), (int) Math.min(rows.size(), offset() + pageSize()));
    }

    /** Appends " LIMIT ? OFFSET ?" for the requested page. */
    public Shop.Sql limit(Shop.Sql q) {
        return q.add(" LIMIT ? OFFSET ?", (long) pageSize(), offset());
    }

    public List<Map<String, Object>> query(String sql, Object... params) {
        return server.query(sql, params);
    }

    public List<Map<String, Object>> query(Shop.Sql q) {
        return server.query(q.text(), q.params());
    }

    /** The first row, or null. */
    public Map<String, Object> one(String sql, Object... params) {
        return server.one(sql, params);
    }

    public Map<String, Object> one(Shop.Sql q) {
        return server.one(q.text(), q.params());
    }

    public int execute(String sql, Object... params) {
        return server.execute(sql, params);
    }
}
