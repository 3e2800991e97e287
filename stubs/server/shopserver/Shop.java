// Shared helpers of the shop server replacement: reply envelopes, number and date formats, date ranges,
// branch scopes and a small SQL builder with parameters.
package shopserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public final class Shop {
    private Shop() {
    }

    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    public static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A reply envelope (IsSuccess, Message, Data, optionally Code); handlers return one. */
    public static final class Reply extends LinkedHashMap<String, Object> {
    }

    /** Success envelope; data (a Map, List, or null for no Data key) becomes Data. */
    public static Reply ok(Object data) {
        Reply r = new Reply();
        r.put("IsSuccess", true);
        r.put("Message", "");
        if (data != null) r.put("Data", data);
        return r;
    }

    /** Failure envelope carrying the message the app shows. */
    public static Reply fail(String message) {
        Reply r = new Reply();
        r.put("IsSuccess", false);
        r.put("Message", message == null ? "" : message);
        return r;
    }

    /** A number (BigDecimal, Number, numeric text; null or "" = 0) as BigDecimal. */
    public static BigDecimal dec(Object v) {
        if (v == null) return BigDecimal.ZERO;
        if (v instanceof BigDecimal) return (BigDecimal) v;
        if (v instanceof Integer || v instanceof Long) return BigDecimal.valueOf(((Number) v).longValue());
        String s = v.toString().trim();
        return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    /** Money text with two decimals, e.g. "12.50" (null = "0.00"). */
    public static String money(Object v) {
        return dec(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Quantity text without trailing zeros, e.g. "3" or "2.5". */
    public static String num(Object v) {
        BigDecimal d = dec(v).stripTrailingZeros();
        return d.signum() == 0 ? "0" : d.toPlainString();
    }

    /** part / whole as a fraction with 4 decimals (0 when whole is 0); multiply by 100 for a percent. */
    public static BigDecimal ratio(Object part, Object whole) {
        BigDecimal w = dec(whole);
        return w.signum() == 0 ? BigDecimal.ZERO : dec(part).divide(w, 4, RoundingMode.HALF_UP);
    }

    /** "yyyy-MM-dd" of a date, a date-time, or a date text (its first ten characters); "" for null. */
    public static String date(Object v) {
        if (v == null) return "";
        if (v instanceof LocalDate) return ((LocalDate) v).format(DATE);
        if (v instanceof LocalDateTime) return ((LocalDateTime) v).format(DATE);
        String s = v.toString();
        return s.length() > 10 ? s.substring(0, 10) : s;
    }

    /** "yyyy-MM-dd HH:mm:ss" of a date-time (a text is returned as it is); "" for null. */
    public static String dateTime(Object v) {
        if (v == null) return "";
        if (v instanceof LocalDateTime) return ((LocalDateTime) v).format(DATETIME);
        if (v instanceof LocalDate) return ((LocalDate) v).atStartOfDay().format(DATETIME);
        return v.toString();
    }

    /** Parses "yyyy-MM-dd HH:mm[:ss]" (or with 'T') and "yyyy-MM-dd" (start of day); null for "". */
    public static LocalDateTime parseDateTime(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        return Period.of(s.trim(), s.trim()).from;
    }

    /** "%key%" for LIKE, with % and _ in the key taken literally (use ESCAPE '\'). */
    public static String like(String key) {
        return "%" + key.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
    }

    /**
     * A date range from the app's date texts, from inclusive, to exclusive, null = open. unit tells the
     * granularity of the start text: "year" (yyyy), "month" (yyyy-MM), "day" (yyyy-MM-dd), "time" (date-time)
     * or "all" (both texts empty). An end text covers its whole year, month or day.
     */
    public static final class Period {
        public final LocalDateTime from;
        public final LocalDateTime to;
        public final String unit;

        private Period(LocalDateTime from, LocalDateTime to, String unit) {
            this.from = from;
            this.to = to;
            this.unit = unit;
        }

        /** The range from start to end ("" = open on that side). */
        public static Period of(String start, String end) {
            start = start == null ? "" : start.trim();
            end = end == null ? "" : end.trim();
            String u = unitOf(start.isEmpty() ? end : start);
            LocalDateTime f = start.isEmpty() ? null : begin(start);
            LocalDateTime t = end.isEmpty() ? null : next(end);
            return new Period(f, t, u);
        }

        /** The range from a day to a day. */
        public static Period days(LocalDate first, LocalDate last) {
            return new Period(first.atStartOfDay(), last.plusDays(1).atStartOfDay(), "day");
        }

        /** Appends "AND column >= ? AND column < ?" for the closed ends. */
        public Sql in(Sql q, String column) {
            if (from != null) q.add(" AND " + column + " >= ?", from);
            if (to != null) q.add(" AND " + column + " < ?", to);
            return q;
        }

        /** Days of the range (needs both ends). */
        public List<LocalDate> dayList() {
            List<LocalDate> out = new ArrayList<>();
            for (LocalDate d = from.toLocalDate(); d.atStartOfDay().isBefore(to); d = d.plusDays(1)) out.add(d);
            return out;
        }

        private static String unitOf(String s) {
            if (s.isEmpty()) return "all";
            if (s.length() == 4) return "year";
            if (s.length() <= 7) return "month";
            if (s.length() <= 10) return "day";
            return "time";
        }

        private static LocalDateTime begin(String s) {
            switch (unitOf(s)) {
                case "year": return LocalDate.of(Integer.parseInt(s), 1, 1).atStartOfDay();
                case "month": return LocalDate.parse(s + "-01", DateTimeFormatter.ofPattern("yyyy-M-dd")).atStartOfDay();
                case "day": return LocalDate.parse(s, DateTimeFormatter.ofPattern("yyyy-M-d")).atStartOfDay();
                default:
                    String[] p = s.replace('T', ' ').split(" +", 2);
                    return LocalDate.parse(p[0], DateTimeFormatter.ofPattern("yyyy-M-d")).atTime(LocalTime.parse(
                            p[1].length() == 5 ? p[1] + ":00" : p[1].length() > 8 ? p[1].substring(0, 8) : p[1]));
            }
        }

        private static LocalDateTime next(String s) {
            LocalDateTime b = begin(s);
            switch (unitOf(s)) {
                case "year": return b.plusYears(1);
                case "month": return b.plusMonths(1);
                case "day": return b.plusDays(1);
                default: return b.plusSeconds(1);
            }
        }
    }

    /** Branches a request covers: one branch or all branches of the company. */
    public static final class Scope {
        public final String corpId;
        public final List<String> branchIds;
        public final boolean all;

        public Scope(String corpId, List<String> branchIds, boolean all) {
            this.corpId = corpId;
            this.branchIds = Collections.unmodifiableList(branchIds);
            this.all = all;
        }

        /** Appends "AND column IN (?, ...)" for the branches. */
        public Sql in(Sql q, String column) {
            StringBuilder b = new StringBuilder(" AND " + column + " IN (");
            for (int i = 0; i < branchIds.size(); i++) b.append(i == 0 ? "?" : ", ?");
            return q.add(b.append(")").toString(), branchIds.toArray());
        }
    }

    /** SQL text built in parts, with its ? parameters in order. */
    public static final class Sql {
        private final StringBuilder text = new StringBuilder();
        private final List<Object> params = new ArrayList<>();

        public Sql(String start, Object... params) {
            add(start, params);
        }

        /** Appends a part and its parameters. */
        public Sql add(String part, Object... p) {
            text.append(part);
            Collections.addAll(params, p);
            return this;
        }

        /** Appends a part only when cond holds. */
        public Sql addIf(boolean cond, String part, Object... p) {
            return cond ? add(part, p) : this;
        }

        public String text() {
            return text.toString();
        }

        public Object[] params() {
            return params.toArray();
        }
    }
}
