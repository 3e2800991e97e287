// Replacement for the shop's own server, which cannot be had: a JDK HttpServer on 127.0.0.1 at the app's
// http_server_port, an in-memory H2 database built from stubs/server/sql/*.sql, the app's JSON endpoints
// (registered by CoreEndpoints, ReportEndpoints and StockEndpoints) and the files in stubs/server/files/.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {
    /** The server's folder (sql/, files/), relative to the project root, the working directory. */
    public static final Path HOME = Paths.get("stubs", "server");
    /** The app's string resources, which name the port. */
    public static final Path STRINGS = Paths.get("src", "main", "res", "values", "strings.xml");
    public static final String DB_URL = "jdbc:h2:mem:shop;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE";
    /** An account row as Call.user holds it; append " WHERE ..." on u (sysuser), c (corp) or b (branch). */
    public static final String ACCOUNT_SELECT = "SELECT u.*, c.corpname, c.corptype, c.sobid, c.sobstate, "
            + "b.contactname, b.branchtype FROM sysuser u JOIN corp c ON c.corpid = u.corpid "
            + "JOIN branch b ON b.contactid = u.contactid";

    private static ShopServer shared;

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Boolean> needsLogin = new HashMap<>();
    private final Random random = new SecureRandom();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .registerTypeAdapter(LocalDate.class, (JsonSerializer<LocalDate>) (v, t, c) -> new JsonPrimitive(Shop.date(v)))
            .registerTypeAdapter(LocalDateTime.class,
                    (JsonSerializer<LocalDateTime>) (v, t, c) -> new JsonPrimitive(Shop.dateTime(v)))
            .create();
    private final int port;
    private final HttpServer http;
    private final Connection db;

    /** Builds the database, registers the endpoints and starts listening on 127.0.0.1:port. */
    public ShopServer(int port) throws IOException, SQLException {
        this.port = port;
        db = DriverManager.getConnection(DB_URL, "sa", "");
        reset();
        CoreEndpoints.register(this);
        ReportEndpoints.register(this);
        SalesEndpoints.register(this);
        StockEndpoints.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        ShopServer s = new ShopServer(readPort());
        System.out.println("Shop server listening on " + s.baseUrl() + "/ (database from "
                + HOME.resolve("sql").toAbsolutePath() + ", files from " + HOME.resolve("files").toAbsolutePath() + ")");
    }

    /** The server of this JVM, started on first use at the app's port. */
    public static synchronized ShopServer startShared() {
        if (shared == null) {
            try {
                shared = new ShopServer(readPort());
            } catch (IOException | SQLException e) {
                throw new IllegalStateException("shop server did not start: " + e, e);
            }
        }
        return shared;
    }

    /** The port named by http_server_port in the app's strings.xml. */
    public static int readPort() throws IOException {
        String xml = new String(Files.readAllBytes(STRINGS), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<string\\s+name=\"http_server_port\"\\s*>\\s*(\\d+)\\s*</string>").matcher(xml);
        if (!m.find()) throw new IOException("no http_server_port in " + STRINGS.toAbsolutePath());
        return Integer.parseInt(m.group(1));
    }

    public int port() {
        return port;
    }

    /** "http://127.0.0.1:port" (no trailing slash). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** The URL of a file in files/ ("" for an empty name; a full URL is kept as it is). */
    public String fileUrl(String name) {
        if (name == null || name.isEmpty()) return "";
        return name.contains("://") ? name : baseUrl() + "/files/" + name;
    }

    /** Registers the handler of a path such as "LoginPhone/LoginPhone". */
    public synchronized void endpoint(String path, boolean needsLogin, Endpoint e) {
        String p = normalise(path);
        if (endpoints.put(p, e) != null) throw new IllegalStateException("endpoint registered twice: " + p);
        this.needsLogin.put(p, needsLogin);
    }

    /** Drops the database and builds it again from sql/*.sql in name order. */
    public synchronized void reset() {
        try (Statement st = db.createStatement()) {
            st.execute("DROP ALL OBJECTS");
            List<Path> files = new ArrayList<>();
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(HOME.resolve("sql"), "*.sql")) {
                ds.forEach(files::add);
            }
            files.sort(null);
            for (Path f : files) {
                st.execute("RUNSCRIPT FROM '" + f.toAbsolutePath().toString().replace("'", "''") + "' CHARSET 'UTF-8'");
            }
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("database build failed: " + e.getMessage(), e);
        }
    }

    /** Runs an update with ? parameters; returns the row count. */
    public synchronized int execute(String sql, Object... params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Runs a query with ? parameters. Rows map column labels (lower case unless quoted) to values:
     * text, Integer/Long, BigDecimal, Boolean; timestamps as "yyyy-MM-dd HH:mm:ss", dates as "yyyy-MM-dd".
     */
    public synchronized List<Map<String, Object>> query(String sql, Object... params) {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    Object v = rs.getObject(i);
                    if (v instanceof Timestamp) v = ((Timestamp) v).toLocalDateTime().format(Shop.DATETIME);
                    else if (v instanceof java.sql.Date) v = ((java.sql.Date) v).toLocalDate().format(Shop.DATE);
                    row.put(md.getColumnLabel(i), v);
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The first row of a query, or null. */
    public Map<String, Object> one(String sql, Object... params) {
        List<Map<String, Object>> rows = query(sql, params);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Stores a new 6-digit code for a phone or email in the SMS outbox, prints it, and returns it. */
    public String sendSms(String target, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        execute("INSERT INTO sms_outbox(target, code, purpose) VALUES (?, ?, ?)", target, code, purpose);
        System.out.println("[SMS to " + target + "] " + purpose + " code " + code);
        return code;
    }

    /** The latest code sent to a phone or email, or null. */
    public String lastSmsCode(String phoneOrEmail) {
        Map<String, Object> r = one("SELECT code FROM sms_outbox WHERE target = ? ORDER BY id DESC LIMIT 1", phoneOrEmail);
        return r == null ? null : (String) r.get("code");
    }

    /** A new random login token. */
    public String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement ps = db.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
        return ps;
    }

    /** "//LoginPhone/LoginPhone/" -> "LoginPhone/LoginPhone". */
    static String normalise(String path) {
        return path.replaceAll("/{2,}", "/").replaceAll("^/|/$", "");
    }

    private void exchange(HttpExchange ex) {
        try {
            String path = normalise(ex.getRequestURI().getPath());
            if (path.startsWith("files/") && !"POST".equals(ex.getRequestMethod())) {
                serveFile(ex, path.substring(6));
                return;
            }
            Endpoint e;
            boolean login;
            synchronized (this) {
                e = endpoints.get(path);
                login = Boolean.TRUE.equals(needsLogin.get(path));
            }
            if (e == null) {
                sendJson(ex, 404, Shop.fail("未知接口：" + path));
                return;
            }
            sendJson(ex, 200, call(path, e, login, ex));
        } catch (Exception x) {
            x.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private Object call(String path, Endpoint e, boolean login, HttpExchange ex) throws IOException {
        String text;
        try (InputStream in = ex.getRequestBody()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        JsonObject body;
        try {
            JsonElement el = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            if (!el.isJsonObject()) return Shop.fail("请求格式错误");
            body = el.getAsJsonObject();
        } catch (RuntimeException x) {
            return Shop.fail("请求格式错误");
        }
        String token = ex.getRequestHeaders().getFirst("Token");
        Map<String, Object> user = token == null || token.trim().isEmpty() ? null
                : one(ACCOUNT_SELECT + " JOIN usertoken t ON t.userid = u.userid WHERE t.token = ?", token.trim());
        if (login && user == null) {
            Shop.Reply r = new Shop.Reply();
            r.put("IsSuccess", false);
            r.put("Code", "401");
            r.put("Message", "登录超时");
            return r;
        }
        try {
            Object out = e.handle(new Call(this, path, body, user));
            return out instanceof Shop.Reply ? out : Shop.ok(out);
        } catch (Exception x) {
            System.err.println("shop server: " + path + " failed");
            x.printStackTrace();
            return Shop.fail(x.getMessage() == null ? x.toString() : x.getMessage());
        }
    }

    private void sendJson(HttpExchange ex, int status, Object reply) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", gson.toJson(blankNulls(gson.toJsonTree(reply)))
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Nulls inside the reply become "" (the app reads values as text). */
    private static JsonElement blankNulls(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) x.setValue(blankNulls(x.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, blankNulls(a.get(i)));
        } else if (e.isJsonNull()) {
            return new JsonPrimitive("");
        }
        return e;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path f = HOME.resolve("files").resolve(name);
        if (!name.matches("[A-Za-z0-9._-]+") || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream";
        send(ex, 200, type, "HEAD".equals(ex.getRequestMethod()) ? new byte[0] : Files.readAllBytes(f));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(bytes);
            }
        }
    }
}
