/*
 * Stand-in, not product code: the replacement server's reports endpoints (see StubServer): the
 * time and expense reports, the user, department and month lists, and the team-efficiency (KPI)
 * figures. Every answer is computed from the stored entries of stubs/server/data/reports.json
 * (time entries, expenses, cash receipts, bills, debts, matter open/close dates, monthly targets),
 * filtered by fee earner, department and period. Users, departments and matters come from
 * core.json. Stored dates are "days before today", so the periods always find entries.
 *
 * Scope rules: a fee earner (user) filter wins over a department; a department covers the entries
 * of the fee earners whose departmentId it is (matters: the matter's own departmentId); with
 * neither, the whole firm.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

final class ReportsApi {
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final String[] DEBT_PERIODS = {"0-30 days", "31-60 days", "61-90 days", "91-120 days", "Over 120 days"};

    private ReportsApi() {}

    static void register(StubServer s) {
        JsonObject core = s.data("core");
        JsonObject reports = s.data("reports");

        s.on("GET", "/api/TimeRecord/GetRecordedTime", req -> Reply.success(report(core, reports, "timeEntries", req)));
        s.on("GET", "/api/Accounts/GetExpenses", req -> Reply.success(report(core, reports, "expenses", req)));

        // Without a department only the asking user's own entry; with one, the users of that department.
        s.on("GET", "/api/General/GetUserList", req -> {
            String me = q(req, "user");
            String dept = q(req, "department");
            JsonArray out = new JsonArray();
            synchronized (core) {
                for (JsonElement e : core.getAsJsonArray("users")) {
                    JsonObject u = e.getAsJsonObject();
                    boolean in = dept.isEmpty() ? str(u, "dpsUsername").equalsIgnoreCase(me) : str(u, "departmentId").equals(dept);
                    if (!in) continue;
                    JsonObject row = new JsonObject();
                    row.add("userId", u.get("userId"));
                    row.add("user", u.get("dpsUsername"));
                    row.add("fullName", u.get("fullName"));
                    row.addProperty("path", "");
                    out.add(row);
                }
            }
            return Reply.success(out);
        });

        s.on("GET", "/api/General/getdepartments", req -> {
            synchronized (core) {
                return Reply.success(core.getAsJsonArray("departments").deepCopy());
            }
        });

        // YTD (-2), then each month of the current year up to this one.
        s.on("GET", "/api/General/GetMonths", req -> {
            JsonArray out = new JsonArray();
            out.add(month(-2, "YTD"));
            for (int m = 1; m <= LocalDate.now().getMonthValue(); m++) {
                out.add(month(m, java.time.Month.of(m).getDisplayName(TextStyle.FULL, Locale.UK)));
            }
            return Reply.success(out);
        });

        s.on("GET", "/api/TeamEfficiency/GetCashRecivedValues", req ->
                Reply.success(bars(core, reports, req, "cashReceipts", "amount", "cash")));
        s.on("GET", "/api/TeamEfficiency/GetBilledTimeValues", req ->
                Reply.success(bars(core, reports, req, "bills", "amount", "billed")));
        s.on("GET", "/api/TeamEfficiency/GetTimeRecordedValues", req -> {
            boolean hours = "hour".equals(q(req, "byHourOrValue"));
            return Reply.success(bars(core, reports, req, "timeEntries", hours ? "minutes" : "netAmount", hours ? "timeHours" : "timeValue"));
        });
        s.on("GET", "/api/TeamEfficiency/GetMattersValues", req -> Reply.success(matterBars(core, reports, req)));
        s.on("GET", "/api/TeamEfficiency/GetAgedDebtorsValues", req -> Reply.success(agedDebtors(core, reports, req)));
    }

    /** Report rows of the period fromDate..toDate (dd/MM/yyyy, both days included), newest first. */
    private static JsonArray report(JsonObject core, JsonObject reports, String kind, Request req) {
        LocalDate from = LocalDate.parse(q(req, "fromDate"), APP_DATE);
        LocalDate to = LocalDate.parse(q(req, "toDate"), APP_DATE);
        List<JsonObject> rows = new ArrayList<>();
        synchronized (reports) {
            for (JsonElement e : reports.getAsJsonArray(kind)) {
                JsonObject entry = e.getAsJsonObject();
                LocalDate on = LocalDate.now().minusDays(entry.get("daysAgo").getAsLong());
                if (on.isBefore(from) || on.isAfter(to)) continue;
                if (!inScope(core, str(entry, "feeEarner"), -1, q(req, "feeEarner"), q(req, "departmentID"))) continue;
                JsonObject matter = CoreApi.matter(core, str(entry, "matterReferenceNo"));
                JsonObject row = new JsonObject();
                row.add("clientName", matter == null ? JsonNull.INSTANCE : matter.get("clientName"));
                row.add("matterReferenceNo", entry.get("matterReferenceNo"));
                row.add("note", entry.get("note"));
                row.add("netAmount", entry.get("netAmount"));
                row.add("vatAmount", entry.get("vatAmount"));
                row.addProperty("feeEarner", str(entry, "feeEarner"));
                row.addProperty("dateOn", on.atTime(9, 0).toString() + ":00");
                rows.add(row);
            }
        }
        rows.sort((a, b) -> str(b, "dateOn").compareTo(str(a, "dateOn")));
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }

    /**
     * One row per month (YTD: January up to this month; else the given month): the sum of the
     * field over the entries in scope dated in that month this year (currentYear) and last year
     * (lastYear, null when there is no entry), and the summed monthly targets of the fee earners in
     * scope (null when none has one). Minutes are given as hours.
     */
    private static JsonArray bars(JsonObject core, JsonObject reports, Request req, String kind, String field, String kpi) {
        JsonArray out = new JsonArray();
        for (int m : months(req)) {
            double current = 0;
            double last = 0;
            boolean anyLast = false;
            synchronized (reports) {
                for (JsonElement e : reports.getAsJsonArray(kind)) {
                    JsonObject entry = e.getAsJsonObject();
                    if (!inScope(core, str(entry, "feeEarner"), -1, q(req, "user"), q(req, "department"))) continue;
                    LocalDate on = LocalDate.now().minusDays(entry.get("daysAgo").getAsLong());
                    if (on.getMonthValue() != m) continue;
                    double v = entry.get(field).getAsDouble() / ("minutes".equals(field) ? 60.0 : 1.0);
                    if (on.getYear() == LocalDate.now().getYear()) {
                        current += v;
                    } else if (on.getYear() == LocalDate.now().getYear() - 1) {
                        last += v;
                        anyLast = true;
                    }
                }
            }
            out.add(bar(m, current, anyLast ? last : null, target(core, reports, req, kpi)));
        }
        return out;
    }

    /** Matters opened or closed in each month, or growth (opened less closed). */
    private static JsonArray matterBars(JsonObject core, JsonObject reports, Request req) {
        String status = q(req, "matterStatus").isEmpty() ? "opened" : q(req, "matterStatus");
        JsonArray out = new JsonArray();
        for (int m : months(req)) {
            double[] current = new double[1];
            double[] last = new double[1];
            boolean[] anyLast = new boolean[1];
            synchronized (reports) {
                for (JsonElement e : reports.getAsJsonArray("matterDates")) {
                    JsonObject dates = e.getAsJsonObject();
                    JsonObject matter = CoreApi.matter(core, str(dates, "matterReferenceNo"));
                    if (matter == null || !inScope(core, str(matter, "feeEarner"), matter.get("departmentId").getAsInt(),
                            q(req, "user"), q(req, "department"))) continue;
                    for (String key : new String[]{"openedDaysAgo", "closedDaysAgo"}) {
                        boolean opened = key.startsWith("opened");
                        if (dates.get(key).isJsonNull() || ("opened".equals(status) && !opened)
                                || ("closed".equals(status) && opened)) continue;
                        LocalDate on = LocalDate.now().minusDays(dates.get(key).getAsLong());
                        if (on.getMonthValue() != m) continue;
                        int sign = opened ? 1 : -1;
                        int step = "growth".equals(status) ? sign : 1;
                        if (on.getYear() == LocalDate.now().getYear()) current[0] += step;
                        else if (on.getYear() == LocalDate.now().getYear() - 1) {
                            last[0] += step;
                            anyLast[0] = true;
                        }
                    }
                }
            }
            out.add(bar(m, current[0], anyLast[0] ? last[0] : null, target(core, reports, req, status)));
        }
        return out;
    }

    /**
     * Outstanding debts in scope by age of their bill, as at today (YTD) or the end of the given
     * month: one row per period, periods with no debt left out.
     */
    private static JsonArray agedDebtors(JsonObject core, JsonObject reports, Request req) {
        int month = Integer.parseInt(q(req, "month").isEmpty() ? "-2" : q(req, "month"));
        LocalDate asAt = LocalDate.now();
        if (month > 0 && month < asAt.getMonthValue()) {
            asAt = LocalDate.of(asAt.getYear(), month, 1).plusMonths(1).minusDays(1);
        }
        double[] sums = new double[DEBT_PERIODS.length];
        synchronized (reports) {
            for (JsonElement e : reports.getAsJsonArray("debts")) {
                JsonObject debt = e.getAsJsonObject();
                if (!inScope(core, str(debt, "feeEarner"), -1, q(req, "user"), q(req, "department"))) continue;
                LocalDate billed = LocalDate.now().minusDays(debt.get("billDaysAgo").getAsLong());
                if (billed.isAfter(asAt)) continue;
                long age = java.time.temporal.ChronoUnit.DAYS.between(billed, asAt);
                int period = age <= 30 ? 0 : age <= 60 ? 1 : age <= 90 ? 2 : age <= 120 ? 3 : 4;
                sums[period] += debt.get("outstanding").getAsDouble();
            }
        }
        JsonArray out = new JsonArray();
        for (int i = 0; i < sums.length; i++) {
            if (sums[i] == 0) continue;
            JsonObject row = new JsonObject();
            row.addProperty("debtPeriod", DEBT_PERIODS[i]);
            row.addProperty("amount", round(sums[i]));
            out.add(row);
        }
        return out;
    }

    /** Whether an entry of this fee earner (and matter department, or -1) is in the asked scope. */
    private static boolean inScope(JsonObject core, String feeEarner, int matterDepartment, String user, String department) {
        if (!user.isEmpty()) return feeEarner.equalsIgnoreCase(user);
        if (department.isEmpty()) return true;
        int dept = matterDepartment >= 0 ? matterDepartment : departmentOf(core, feeEarner);
        return String.valueOf(dept).equals(department);
    }

    private static int departmentOf(JsonObject core, String dpsUsername) {
        synchronized (core) {
            for (JsonElement e : core.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                if (str(u, "dpsUsername").equalsIgnoreCase(dpsUsername)) return u.get("departmentId").getAsInt();
            }
        }
        return -1;
    }

    private static Double target(JsonObject core, JsonObject reports, Request req, String kpi) {
        double sum = 0;
        boolean any = false;
        synchronized (reports) {
            for (JsonElement e : reports.getAsJsonArray("targets")) {
                JsonObject t = e.getAsJsonObject();
                if (str(t, "kpi").equals(kpi) && inScope(core, str(t, "feeEarner"), -1, q(req, "user"), q(req, "department"))) {
                    sum += t.get("monthly").getAsDouble();
                    any = true;
                }
            }
        }
        return any ? sum : null;
    }

    private static List<Integer> months(Request req) {
        int month = Integer.parseInt(q(req, "month").isEmpty() ? "-2" : q(req, "month"));
        List<Integer> months = new ArrayList<>();
        if (month > 0) {
            months.add(month);
        } else {
            for (int m = 1; m <= LocalDate.now().getMonthValue(); m++) months.add(m);
        }
        return months;
    }

    private static JsonObject bar(int month, double current, Double last, Double target) {
        JsonObject row = new JsonObject();
        row.addProperty("month", java.time.Month.of(month).getDisplayName(TextStyle.SHORT, Locale.UK));
        row.addProperty("currentYear", round(current));
        if (last == null) row.add("lastYear", JsonNull.INSTANCE); else row.addProperty("lastYear", round(last));
        if (target == null) row.add("target", JsonNull.INSTANCE); else row.addProperty("target", round(target));
        return row;
    }

    private static JsonObject month(int id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("monthId", id);
        o.addProperty("monthName", name);
        return o;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String q(Request req, String key) {
        String v = req.query.get(key);
        return v == null ? "" : v.trim();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
