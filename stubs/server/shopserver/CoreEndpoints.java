// Endpoints of the shop server replacement for app start, login, registration, promotions and the pickers
// (jobs-core.md).
package shopserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class CoreEndpoints {
    /** Days a newly registered account may be used before its deadline. */
    private static final int TRIAL_DAYS = 30;
    /** The menus (report grid and shop shortcuts) granted to the admin of a new shop. */
    private static final String[] ADMIN_MENUS = {"320101", "320201", "320202", "320301", "320302", "320401", "300108",
            "310101", "310102", "310103", "310104"};

    private CoreEndpoints() {
    }

    static void register(ShopServer s) {
        s.endpoint("Activity/GetSplash", false, CoreEndpoints::splash);
        s.endpoint("Mobile/GetMobileVersion", false, CoreEndpoints::mobileVersion);
        s.endpoint("LoginPhone/LoginPhone", false, CoreEndpoints::login);
        s.endpoint("Activity/GetList", false, CoreEndpoints::activityList);
        s.endpoint("RecommendApp/GetList", false, CoreEndpoints::recommendApps);
        s.endpoint("RecommendApp/ClickRecord", false, CoreEndpoints::clickRecord);
        s.endpoint("FindPassword/FindPhoneSendSms", false, CoreEndpoints::passwordCode);
        s.endpoint("FindPassword/SetNewPasswordBySms", false, CoreEndpoints::newPassword);
        s.endpoint("Register/NewSession", false, CoreEndpoints::newSession);
        s.endpoint("Register/Yzm", false, CoreEndpoints::registerCode);
        s.endpoint("Register/SubmitPhone", false, CoreEndpoints::register);
        s.endpoint("Common/QueryBranchList", true, CoreEndpoints::branchList);
    }

    /** The current splash activity: Data.ActivityBigImage (Data is {} when there is none). */
    static Object splash(Call c) {
        Map<String, Object> a = c.one("SELECT activityid, title, bigimage, url FROM activity WHERE kind = 'splash' "
                + "AND (begindate IS NULL OR begindate <= CURRENT_DATE) AND (enddate IS NULL OR enddate >= CURRENT_DATE) "
                + "ORDER BY sort, activityid LIMIT 1");
        Map<String, Object> d = new LinkedHashMap<>();
        if (a != null) {
            d.put("ActivityId", a.get("activityid"));
            d.put("ActivityTitle", a.get("title"));
            d.put("ActivityBigImage", c.server.fileUrl((String) a.get("bigimage")));
            d.put("ActivityUrl", c.server.fileUrl((String) a.get("url")));
        }
        return Shop.ok(d);
    }

    /** AppState 3 when AppVers is older than the app id's minvers, 2 when older than appvers, else 1. */
    static Object mobileVersion(Call c) {
        Map<String, Object> v = c.one("SELECT * FROM app_version WHERE appid = ?", c.str("APPid"));
        if (v == null) return Shop.fail("未知的应用");
        String mine = c.str("AppVers");
        int state = compareVersions(mine, (String) v.get("minvers")) < 0 ? 3
                : compareVersions(mine, (String) v.get("appvers")) < 0 ? 2 : 1;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("AppState", state);
        d.put("AppDes", state == 1 ? "当前是最新版本" : v.get("appdes"));
        d.put("AppVers", v.get("appvers"));
        d.put("AppUrl", c.server.fileUrl((String) v.get("appfile")));
        return Shop.ok(d);
    }

    /** Compares dotted versions part by part as numbers ("1.10" > "1.9"); missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? leadingNumber(x[i]) : 0, q = i < y.length ? leadingNumber(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private static long leadingNumber(String s) {
        String d = s.replaceAll("^(\\d*).*$", "$1");
        return d.isEmpty() ? 0 : Long.parseLong(d);
    }

    /** Logs in by login name, phone or email; success = the whole session Data with a new Token. */
    static Object login(Call c) {
        String name = c.str("UserPhone"), password = c.str("password");
        if (name.isEmpty()) return Shop.fail("请输入用户名/手机号/邮箱");
        if (password.isEmpty()) return Shop.fail("请输入登录密码");
        Map<String, Object> u = c.one(ShopServer.ACCOUNT_SELECT
                + " WHERE u.loginname = ? OR u.phone = ? OR LOWER(u.email) = LOWER(?) ORDER BY u.userid LIMIT 1",
                name, name, name);
        if (u == null || u.get("password") == null) return Shop.fail("账号不存在");
        if (!password.equals(u.get("password"))) return Shop.fail("密码错误，请重新输入");
        String token = c.server.newToken();
        c.execute("INSERT INTO usertoken(token, userid) VALUES (?, ?)", token, u.get("userid"));
        return Shop.ok(loginData(c, u, token));
    }

    static Map<String, Object> loginData(Call c, Map<String, Object> u, String token) {
        Map<String, Object> corp = c.one("SELECT * FROM corp WHERE corpid = ?", u.get("corpid"));
        Map<String, Object> branch = c.one("SELECT * FROM branch WHERE contactid = ?", u.get("contactid"));
        List<Map<String, Object>> perms = new ArrayList<>();
        for (Map<String, Object> p : c.query("SELECT menuid FROM userperm WHERE userid = ? ORDER BY menuid", u.get("userid"))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("MenuId", p.get("menuid"));
            perms.add(m);
        }
        String deadline = (String) u.get("deadline");
        LocalDateTime dl = deadline == null ? null : Shop.parseDateTime(deadline);
        String serviceEnd = (String) corp.get("serviceenddate");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("Token", token);
        d.put("UserId", u.get("userid"));
        d.put("UserName", u.get("loginname"));
        d.put("ContactId", u.get("contactid"));
        d.put("ContactName", branch.get("contactname"));
        d.put("ContactLogo", c.server.fileUrl((String) branch.get("contactlogo")));
        d.put("ContactCode", branch.get("contactcode"));
        d.put("BranchId", u.get("contactid"));
        d.put("BranchName", branch.get("contactname"));
        d.put("BusiTel1", branch.get("tel"));
        d.put("SOBId", corp.get("sobid"));
        d.put("SOBState", String.valueOf(corp.get("sobstate")));
        d.put("CorpType", corp.get("corptype"));
        d.put("VersionEn", corp.get("corptype"));
        d.put("IsRoot", "2".equals(branch.get("branchtype")) ? "1" : "0");
        d.put("IsAdmin", u.get("isadmin"));
        d.put("UserPerm", perms);
        d.put("PermFlag", u.get("permflag"));
        d.put("IsPay", u.get("ispay"));
        d.put("IsDeadLine", dl != null && dl.isBefore(LocalDateTime.now()));
        d.put("DeadLineDateStr", dl == null ? "" : Shop.dateTime(dl));
        d.put("ServiceNumber", corp.get("servicenumber"));
        d.put("ServiceStaffName", corp.get("servicestaffname"));
        d.put("ServicePhone", corp.get("servicephone"));
        d.put("ServiceEndDate", serviceEnd);
        d.put("ServiceRemainDay", serviceEnd == null ? ""
                : String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(serviceEnd))));
        d.put("PriceDecimalDigits", corp.get("pricedigits"));
        d.put("IsAlipay", corp.get("isalipay"));
        d.put("IsWXpay", corp.get("iswxpay"));
        d.put("IsMemberStore", corp.get("ismemberstore"));
        d.put("IsActive", "1");
        d.put("IsInWhiteList", true);
        d.put("MerchantId", corp.get("merchantid"));
        d.put("AllowEmpCount", String.valueOf(corp.get("allowempcount")));
        d.put("Note", corp.get("note"));
        return d;
    }

    /** Current banner activities, newest first: Data.Data[] {ActivityId, ActivityBannerImage, ActivityUrl}. */
    static Object activityList(Call c) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> a : c.query("SELECT activityid, title, bannerimage, url FROM activity WHERE kind = 'banner' "
                + "AND (begindate IS NULL OR begindate <= CURRENT_DATE) AND (enddate IS NULL OR enddate >= CURRENT_DATE) "
                + "ORDER BY begindate DESC NULLS LAST, sort, activityid")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ActivityId", a.get("activityid"));
            m.put("ActivityTitle", a.get("title"));
            m.put("ActivityBannerImage", c.server.fileUrl((String) a.get("bannerimage")));
            m.put("ActivityUrl", c.server.fileUrl((String) a.get("url")));
            list.add(m);
        }
        return Shop.ok(wrap("Data", list));
    }

    /** Recommended apps: Data.Data[] {RecAppId, RecAppPackageName, RecAppUrl, RecAppName, RecAppDesc, RecAppICon, RecAppSize}. */
    static Object recommendApps(Call c) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> a : c.query("SELECT * FROM recommend_app ORDER BY sort, recappid")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("RecAppId", a.get("recappid"));
            m.put("RecAppPackageName", a.get("packagename"));
            m.put("RecAppUrl", c.server.fileUrl((String) a.get("appfile")));
            m.put("RecAppName", a.get("appname"));
            m.put("RecAppDesc", a.get("appdesc"));
            m.put("RecAppICon", c.server.fileUrl((String) a.get("icon")));
            m.put("RecAppSize", a.get("appsize"));
            list.add(m);
        }
        return Shop.ok(wrap("Data", list));
    }

    /** Stores a click on a recommended app (LogType "1") or a banner (LogType "2"). */
    static Object clickRecord(Call c) {
        String type = c.str("LogType"), id = c.str("RecActId");
        String table = "1".equals(type) ? "recommend_app WHERE recappid = ?" : "2".equals(type) ? "activity WHERE activityid = ?" : null;
        if (table == null || c.one("SELECT 1 FROM " + table, id) == null) return Shop.fail("记录不存在");
        c.execute("INSERT INTO click_record(appid, appvers, recactid, logtype, userid) VALUES (?, ?, ?, ?, ?)",
                c.str("AppId"), c.str("AppVers"), id, type, c.user == null ? null : c.userId());
        return Shop.ok(null);
    }

    /** Sends a password reset code to the phone or email of a login account. */
    static Object passwordCode(Call c) {
        String target = target(c);
        if (target.isEmpty()) return Shop.fail("手机号或邮箱不能为空");
        if (loginAccount(c, target) == null) return Shop.fail("该手机号或邮箱未注册");
        c.server.sendSms(target, "password");
        return message("验证码已发送");
    }

    /** Sets NewPassword on the account of ContactPhone when VerifyCode is the latest code sent there. */
    static Object newPassword(Call c) {
        String target = target(c), password = c.str("NewPassword");
        Map<String, Object> u = loginAccount(c, target);
        if (u == null) return Shop.fail("该手机号或邮箱未注册");
        String error = codeError(c, target);
        if (error == null) error = passwordError(password);
        if (error != null) return Shop.fail(error);
        c.execute("UPDATE sysuser SET password = ? WHERE userid = ?", password, u.get("userid"));
        return message("密码修改成功，请使用新密码登录");
    }

    /** The industries of the register form: Data {SessionId, Industrys[] {Code, Name}}. */
    static Object newSession(Call c) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : c.query("SELECT code, name FROM industry ORDER BY sort, code")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Code", r.get("code"));
            m.put("Name", r.get("name"));
            list.add(m);
        }
        Map<String, Object> d = wrap("SessionId", c.server.newToken());
        d.put("Industrys", list);
        return Shop.ok(d);
    }

    /** Sends a registration code to a phone or email that no account uses yet. */
    static Object registerCode(Call c) {
        String target = target(c), error = newNameError(c, target);
        if (error != null) return Shop.fail(error);
        c.server.sendSms(target, "register");
        return message("验证码已发送");
    }

    /** Creates the shop of a new phone or email: corp, head branch, admin account, settlement accounts, default class. */
    static Object register(Call c) {
        String target = target(c), password = c.str("LoginPassword"), industry = c.str("ContactIndustry");
        String error = newNameError(c, target);
        if (error == null) error = codeError(c, target);
        if (error == null) error = passwordError(password);
        if (error == null && !password.equals(c.str("ReLoginPassword"))) error = "确认密码与密码不一致";
        if (error == null && c.one("SELECT 1 FROM industry WHERE code = ?", industry) == null) error = "请选择商户行业";
        if (error != null) return Shop.fail(error);
        boolean email = target.contains("@");
        String name = c.str("ContactName").isEmpty() ? target : c.str("ContactName");
        String corp = UUID.randomUUID().toString(), branch = UUID.randomUUID().toString(), user = UUID.randomUUID().toString();
        String linkMan = c.str("LinkMan"), tel = c.str("LinkTel");
        c.execute("INSERT INTO corp(corpid, corpname, corptype, sobid, sobstate, industrycode, note) VALUES (?, ?, ?, ?, 0, ?, '')",
                corp, name, "2".equals(c.str("ProductVersion")) ? "2" : "1", UUID.randomUUID().toString(), industry);
        c.execute("INSERT INTO branch(contactid, corpid, contactcode, contactname, branchtype, tel, sort) VALUES (?, ?, '001', ?, '2', ?, 0)",
                branch, corp, name, tel.isEmpty() && !email ? target : tel);
        c.execute("INSERT INTO sysuser(userid, corpid, contactid, loginname, phone, email, password, username, worknumber, "
                + "rolename, isadmin, permflag, priceprivilege, viewotherorder, address, deadline) VALUES (?, ?, ?, ?, ?, ?, ?, ?, "
                + "'001', '管理员', TRUE, ';1;2;3;4;5;6;7;', '零售价,批发价,进货价,最低价,成本价', '是', '', ?)",
                user, corp, branch, target, email ? "" : target, email ? target : "", password,
                linkMan.isEmpty() ? name : linkMan, LocalDate.now().plusDays(TRIAL_DAYS).atStartOfDay());
        for (String menu : ADMIN_MENUS) c.execute("INSERT INTO userperm VALUES (?, ?)", user, menu);
        c.execute("INSERT INTO account SELECT ? || '-A' || t.t, ?, t.t, t.n, CAST(t.t AS INT) FROM (VALUES ('1', '现金'), "
                + "('2', '银行卡'), ('3', '储值卡'), ('4', '微信'), ('5', '支付宝')) t(t, n)", corp, corp);
        c.execute("INSERT INTO productclass VALUES (?, ?, '00000000-0000-0000-0000-000000000000', '默认分类', 1, 0)",
                UUID.randomUUID().toString(), corp);
        return message("注册成功，请登录");
    }

    /**
     * Branches of the account's company that the login may see (its own only, see Call.ownBranchOnly): Data.BranchList[]
     * {contactid, contactname, contactcode, sobid, contactlogo, type}.
     */
    static Object branchList(Call c) {
        List<Map<String, Object>> list = new ArrayList<>();
        String own = c.ownBranchOnly() ? c.session("contactid") : "";
        for (Map<String, Object> b : c.query("SELECT b.*, c.sobid FROM branch b JOIN corp c ON c.corpid = b.corpid "
                + "WHERE b.corpid = ? AND (? = '' OR b.contactid = ?) ORDER BY b.sort, b.contactcode", c.corpId(), own, own)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("contactid", b.get("contactid"));
            m.put("contactname", b.get("contactname"));
            m.put("contactcode", b.get("contactcode"));
            m.put("sobid", b.get("sobid"));
            m.put("contactlogo", c.server.fileUrl((String) b.get("contactlogo")));
            m.put("type", b.get("branchtype"));
            list.add(m);
        }
        return Shop.ok(wrap("BranchList", list));
    }

    private static Map<String, Object> wrap(String key, Object value) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put(key, value);
        return d;
    }

    private static Shop.Reply message(String text) {
        Shop.Reply r = Shop.ok(null);
        r.put("Message", text);
        return r;
    }

    /** ContactPhone as the outbox target: trimmed, emails in lower case. */
    private static String target(Call c) {
        String t = c.str("ContactPhone");
        return t.contains("@") ? t.toLowerCase() : t;
    }

    /** The login account that LoginPhone/LoginPhone would pick for the name, or null. */
    private static Map<String, Object> loginAccount(Call c, String name) {
        if (name.isEmpty()) return null;
        Map<String, Object> u = c.one("SELECT userid, password FROM sysuser WHERE loginname = ? OR phone = ? "
                + "OR LOWER(email) = LOWER(?) ORDER BY userid LIMIT 1", name, name, name);
        return u == null || u.get("password") == null ? null : u;
    }

    /** Why a phone or email cannot be registered, or null. */
    private static String newNameError(Call c, String target) {
        boolean email = target.contains("@");
        if (target.isEmpty()) return "手机号码或邮箱不能为空";
        if (email ? !target.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")
                : !target.matches("^1[3-9]\\d{9}$")) return email ? "邮箱格式错误" : "手机号码格式错误";
        if (c.one("SELECT 1 FROM sysuser WHERE loginname = ? OR phone = ? OR LOWER(email) = ?", target, target, target) != null) {
            return email ? "该邮箱已被注册" : "该手机号已被注册";
        }
        return null;
    }

    /** Why VerifyCode does not match the latest code sent to the target, or null. */
    private static String codeError(Call c, String target) {
        String code = c.str("VerifyCode"), last = c.server.lastSmsCode(target);
        if (code.isEmpty()) return "验证码不能为空";
        if (last == null) return "请先获取验证码";
        return last.equals(code) ? null : "验证码错误";
    }

    private static String passwordError(String password) {
        return password.length() < 6 || password.length() > 14 || password.contains(" ")
                ? "密码长度需为介于6~14个字符之间的非空格字符" : null;
    }
}
