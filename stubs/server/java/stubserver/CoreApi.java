/*
 * Stand-in, not product code: the replacement server's core endpoints (see StubServer): sign-in
 * checks, user info, the first sync (initial data, activities, matters, batch matter info, matter
 * codes), the API version, the store page the update check reads, and the telemetry ingestion.
 * Shared data: stubs/server/data/core.json (users, departments, fee earners, clients, activities,
 * matters).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

final class CoreApi {
    /** The matter fields the app reads from a matter list. */
    private static final String[] LIST_FIELDS = {"matterReferenceNo", "matterDetails", "feeEarner", "fileID", "branchID",
            "appID", "ufnValue", "clientName", "app_Code", "eBilling", "isLegalAid"};

    private CoreApi() {}

    static void register(StubServer s) {
        JsonObject core = s.data("core");

        s.on("GET", "/api/General/IsAuthorized", req -> {
            if (req.user() == null) return Reply.status(401, "no bearer token");
            JsonObject user = user(core, req);
            return user == null ? Reply.fail("You are not authorized to use DPS Mobile.") : Reply.success(true);
        });

        s.on("GET", "/api/General/GetUserInfo", req -> {
            JsonObject user = user(core, req);
            if (user == null) return Reply.fail("Unknown user.");
            JsonObject info = new JsonObject();
            info.add("userName", user.get("dpsUsername"));
            info.add("userGrade", user.get("userGrade"));
            info.add("fullName", user.get("fullName"));
            return Reply.success(info);
        });

        s.on("GET", "/api/General/GetInitialData", req -> {
            JsonObject user = user(core, req);
            if (user == null) return Reply.fail("Unknown user.");
            JsonObject data = new JsonObject();
            data.add("hiddenModule", user.get("hiddenModule").deepCopy());
            return Reply.success(data);
        });

        s.on("GET", "/api/General/GetUserMatterCodes", req -> {
            String name = req.query.get("userName");
            for (JsonElement u : core.getAsJsonArray("users")) {
                if (u.getAsJsonObject().get("dpsUsername").getAsString().equalsIgnoreCase(String.valueOf(name))) {
                    return Reply.success(u.getAsJsonObject().get("matterCodes").deepCopy());
                }
            }
            return Reply.success(new JsonArray());
        });

        s.on("GET", "/api/General/GetMobileApiVersion", req -> {
            JsonObject data = new JsonObject();
            synchronized (core) {
                data.add("mobileApiVersion", core.get("mobileApiVersion"));
            }
            return Reply.success(data);
        });

        s.on("GET", "/api/TimeRecord/GetTimeRatesWithActivities", req -> {
            if (user(core, req) == null) return Reply.fail("Unknown user.");
            JsonArray out = new JsonArray();
            synchronized (core) {
                for (JsonElement a : core.getAsJsonArray("activities")) out.add(a.deepCopy());
            }
            return Reply.success(out);
        });

        // Body: {"matterFilterOptionViewModel":{"isGeneralSearch","isOnlyOpen","matterFilterType","SearchText"?},
        //        "dataSourceRequestViewModel":{"skip","take"}}. "Recent50" is the user's own 50 most
        // recently used matters; "AllMatters" is every matter. The reply's data holds the page and the total.
        s.on("POST", "/api/Matters/GetMatters", req -> {
            JsonObject user = user(core, req);
            if (user == null) return Reply.fail("Unknown user.");
            JsonObject body = req.json().getAsJsonObject();
            JsonObject filter = body.getAsJsonObject("matterFilterOptionViewModel");
            JsonObject paging = body.getAsJsonObject("dataSourceRequestViewModel");
            boolean onlyOpen = filter.has("isOnlyOpen") && filter.get("isOnlyOpen").getAsBoolean();
            String type = filter.has("matterFilterType") ? filter.get("matterFilterType").getAsString() : "AllMatters";
            String text = filter.has("SearchText") ? filter.get("SearchText").getAsString().toLowerCase(Locale.ROOT) : "";
            List<JsonObject> found = new ArrayList<>();
            synchronized (core) {
                for (JsonElement e : core.getAsJsonArray("matters")) {
                    JsonObject m = e.getAsJsonObject();
                    if (onlyOpen && !m.get("isOpen").getAsBoolean()) continue;
                    if (type.startsWith("Recent") && !str(m, "feeEarner").equalsIgnoreCase(str(user, "dpsUsername"))) continue;
                    if (!text.isEmpty() && !(str(m, "matterReferenceNo") + "\n" + str(m, "matterDetails") + "\n"
                            + str(m, "clientName")).toLowerCase(Locale.ROOT).contains(text)) continue;
                    JsonObject row = new JsonObject();
                    for (String key : LIST_FIELDS) row.add(key, m.get(key));
                    row.add("rateCategory", m.get("rateCategoryId"));
                    row.addProperty("lastUsed", str(m, "lastUsed"));
                    found.add(row);
                }
            }
            if (type.startsWith("Recent")) {
                found.sort((a, b) -> str(b, "lastUsed").compareTo(str(a, "lastUsed")));
                int count = type.length() > 6 ? Integer.parseInt(type.substring(6)) : 50;
                if (found.size() > count) found = found.subList(0, count);
            }
            for (JsonObject row : found) row.remove("lastUsed");
            int skip = paging != null && paging.has("skip") ? paging.get("skip").getAsInt() : 0;
            int take = paging != null && paging.has("take") ? paging.get("take").getAsInt() : found.size();
            JsonArray page = new JsonArray();
            for (int i = skip; i < Math.min(found.size(), skip + take); i++) page.add(found.get(i));
            JsonObject data = new JsonObject();
            data.add("data", page);
            data.addProperty("total", found.size());
            return Reply.success(data);
        });

        // Each entry's Value is a relative API call; it is answered by this server's own handler.
        s.on("POST", "/api/Batch/GetBatchData", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : req.json().getAsJsonObject().getAsJsonArray("keyValuePairViewModels")) {
                JsonObject pair = e.getAsJsonObject();
                Reply inner = s.call("GET", "/api/" + pair.get("Value").getAsString(), req);
                JsonObject entry = new JsonObject();
                entry.add("key", pair.get("Key"));
                entry.add("value", inner.status == 200
                        ? JsonParser.parseString(new String(inner.body, StandardCharsets.UTF_8))
                        : JsonParser.parseString("{\"status\":\"Fail\",\"message\":\"" + inner.status + "\"}"));
                out.add(entry);
            }
            return Reply.success(out);
        });

        s.on("GET", "/api/TimeRecording/IsTimeRecordingEnabled", req -> {
            JsonObject m = matter(core, req.query.get("matterRef"));
            if (m == null) return Reply.fail("No such matter.");
            JsonObject data = new JsonObject();
            data.add("isTimeRecordingEnabled", m.get("isTimeRecordingEnabled"));
            return Reply.success(data);
        });

        s.on("GET", "/api/Matters/GetTimeRateByMatterRef", req -> {
            JsonObject m = matter(core, req.query.get("matterRef"));
            if (m == null) return Reply.fail("No such matter.");
            JsonObject data = new JsonObject();
            data.add("rateCode", m.get("rateCategoryId"));
            data.add("rateType", m.get("rateType"));
            return Reply.success(data);
        });

        // The rate info the app caches per matter: the matter's default rate, the fee earner's
        // rate, minutes per unit, the rate category and the diary types.
        s.on("GET", "/api/TimeRecording/GetTimeRecordInfo", req -> {
            JsonObject m = matter(core, req.query.get("matterRef"));
            if (m == null) return Reply.fail("No such matter.");
            JsonObject data = new JsonObject();
            data.add("rate", m.get("rate"));
            JsonElement feRate = com.google.gson.JsonNull.INSTANCE;
            synchronized (core) {
                for (JsonElement f : core.getAsJsonArray("feeEarners")) {
                    if (str(f.getAsJsonObject(), "userId").equalsIgnoreCase(String.valueOf(req.query.get("feeEarner")))) {
                        feRate = f.getAsJsonObject().get("userRate");
                    }
                }
                data.add("feRate", feRate);
                data.add("mpu", m.get("mpu"));
                data.add("rateCategoryId", m.get("rateCategoryId"));
                data.add("types", core.get("diaryTypes").deepCopy());
            }
            return Reply.success(data);
        });

        s.on("GET", "/api/CrimeClassInformation/CheckCrimeClassStatus", req -> {
            JsonObject m = matter(core, req.query.get("matterRef"));
            if (m == null) return Reply.fail("No such matter.");
            JsonObject data = new JsonObject();
            data.add("classStatus", m.get("classStatus"));
            return Reply.success(data);
        });

        // The store listing: the update check reads the 8th ".hAyfc .htlgb" element as the version.
        s.on("GET", "/store/apps/details", req -> {
            if (!"uk.co.zenvevio.dpsmobile".equals(req.query.get("id"))) return Reply.status(404, "not found");
            String version;
            synchronized (core) {
                version = core.get("storeVersion").getAsString();
            }
            String[][] rows = {{"Updated", "December 1, 2026"}, {"Size", "24M"}, {"Installs", "1,000+"},
                    {"Requires Android", "7.0 and up"}, {"Content Rating", "Everyone"}, {"Interactive Elements", "None"},
                    {"Offered By", "Zenvevio"}, {"Current Version", version}, {"Developer", "support@firm.example"}};
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>DPS Mobile</title></head><body>"
                    + "<h1>DPS Mobile</h1><div class=\"IxB2fe\">");
            for (String[] row : rows) {
                html.append("<div class=\"hAyfc\"><div class=\"BgcNfc\">").append(row[0])
                        .append("</div><span class=\"htlgb\">").append(row[1]).append("</span></div>");
            }
            html.append("</div></body></html>");
            return new Reply(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
        });

        // Telemetry ingestion: the logs are kept, so nothing leaves the machine.
        s.on("POST", "/logs", req -> {
            byte[] body = req.body;
            if ("gzip".equalsIgnoreCase(req.headers.get("content-encoding"))) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            JsonElement logs = JsonParser.parseReader(new InputStreamReader(new ByteArrayInputStream(body), StandardCharsets.UTF_8));
            synchronized (core) {
                if (logs.isJsonObject() && logs.getAsJsonObject().has("logs")) {
                    for (JsonElement l : logs.getAsJsonObject().getAsJsonArray("logs")) core.getAsJsonArray("appCenterLogs").add(l);
                }
            }
            return Reply.json(JsonParser.parseString("{\"status\":\"Succeeded\"}"));
        });
    }

    /** The signed-in user (the bearer token's unique_name), or null. */
    static JsonObject user(JsonObject core, Request req) {
        String name = req.user();
        if (name == null) return null;
        synchronized (core) {
            for (JsonElement u : core.getAsJsonArray("users")) {
                if (u.getAsJsonObject().get("username").getAsString().equalsIgnoreCase(name)) return u.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject matter(JsonObject core, String ref) {
        synchronized (core) {
            for (JsonElement e : core.getAsJsonArray("matters")) {
                if (str(e.getAsJsonObject(), "matterReferenceNo").equals(ref)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
