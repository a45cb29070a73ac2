/*
 * Stand-in, not product code: the replacement server's records endpoints (see StubServer): the
 * matter's WIP against its limit, and the uploads of time records and expenses. Uploads are kept
 * in stubs/server/data/records.json's "timeRecords" and "expenses" (one entry per sourceID); a time
 * record's units and value are filled in from the matter's rates in core.json, and a matter's WIP
 * is its opening WIP plus the values of the time records stored for it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Reply;

final class RecordsApi {
    private RecordsApi() {}

    static void register(StubServer s) {
        JsonObject core = s.data("core");
        JsonObject records = s.data("records");

        s.on("GET", "/api/Matters/GetMatterFinance", req -> {
            String ref = req.query.get("matterRef");
            JsonObject finance = records.getAsJsonObject("matterFinance").getAsJsonObject(String.valueOf(ref));
            if (CoreApi.matter(core, ref) == null || finance == null) return Reply.fail("No finance for matter " + ref + ".");
            double wip = finance.get("wipBase").getAsDouble();
            synchronized (records) {
                for (JsonElement e : records.getAsJsonArray("timeRecords")) {
                    JsonObject t = e.getAsJsonObject();
                    if (ref.equals(t.get("matterReferenceNo").getAsString())) wip += t.get("value").getAsDouble();
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("wipSum", Math.round(wip * 100) / 100.0);
            data.add("wipLimit", finance.get("wipLimit"));
            return Reply.success(data);
        });

        // Body: matterReferenceNo, note, mRecordDate, feeEarner, Minutes, RateType, details,
        // TimeTypeRef, ActivityID, sourceID, Latitude?, Longitude?, typeId.
        s.on("POST", "/api/TimeRecord/SaveTimeRecordByFillingRates", req -> {
            if (CoreApi.user(core, req) == null) return Reply.fail("Unknown user.");
            JsonObject body = req.json().getAsJsonObject();
            JsonObject matter = CoreApi.matter(core, str(body, "matterReferenceNo"));
            int minutes = body.has("Minutes") ? body.get("Minutes").getAsInt() : 0;
            if (matter == null) return Reply.fail("Matter " + str(body, "matterReferenceNo") + " not found.");
            if (!matter.get("isTimeRecordingEnabled").getAsBoolean()) return saved("Time recording is disabled for this matter");
            if (minutes <= 0) return saved("Minutes must be more than 0");
            int mpu = matter.get("mpu").getAsInt();
            int units = (minutes + mpu - 1) / mpu;
            double rate = rate(core, matter, body);
            JsonObject stored = body.deepCopy();
            stored.addProperty("units", units);
            stored.addProperty("rate", rate);
            stored.addProperty("value", Math.round(units * mpu * rate / 60 * 100) / 100.0);
            store(records, "timeRecords", stored);
            return saved("Succeeded");
        });

        // Body: Amount, VATPercentage, mExpenseDate, FeeEarner, IsVatEnabled, MatterRef, Notes,
        // sourceID, Latitude?, Longitude?.
        s.on("POST", "/api/Accounts/SaveExpense", req -> {
            if (CoreApi.user(core, req) == null) return Reply.fail("Unknown user.");
            JsonObject body = req.json().getAsJsonObject();
            if (CoreApi.matter(core, str(body, "MatterRef")) == null) return Reply.fail("Matter " + str(body, "MatterRef") + " not found.");
            double amount = body.get("Amount").getAsDouble();
            if (amount <= 0) return saved("Amount must be more than 0");
            JsonObject stored = body.deepCopy();
            double vat = body.get("IsVatEnabled").getAsBoolean() ? amount * body.get("VATPercentage").getAsDouble() / 100 : 0;
            stored.addProperty("vatAmount", Math.round(vat * 100) / 100.0);
            store(records, "expenses", stored);
            return saved("Succeeded");
        });
    }

    /** The rate a time record is filled with: the fee earner's (type F), the activity's (type C) or the matter's. */
    private static double rate(JsonObject core, JsonObject matter, JsonObject body) {
        String type = matter.get("rateType").isJsonNull() ? "" : matter.get("rateType").getAsString();
        synchronized (core) {
            if (type.equalsIgnoreCase("F")) {
                for (JsonElement f : core.getAsJsonArray("feeEarners")) {
                    if (str(f.getAsJsonObject(), "userId").equalsIgnoreCase(str(body, "feeEarner"))) {
                        return f.getAsJsonObject().get("userRate").getAsDouble();
                    }
                }
            } else if (type.equalsIgnoreCase("C")) {
                for (JsonElement a : core.getAsJsonArray("activities")) {
                    if (a.getAsJsonObject().get("activityId").getAsInt() == body.get("ActivityID").getAsInt()) {
                        return a.getAsJsonObject().get("rate").getAsDouble();
                    }
                }
            }
        }
        return matter.get("rate").getAsDouble();
    }

    /** Keeps one entry per sourceID: a repeated upload replaces the earlier one. */
    private static void store(JsonObject records, String list, JsonObject entry) {
        synchronized (records) {
            JsonArray array = records.getAsJsonArray(list);
            for (int i = 0; i < array.size(); i++) {
                if (str(array.get(i).getAsJsonObject(), "sourceID").equals(str(entry, "sourceID"))) {
                    array.remove(i);
                    break;
                }
            }
            array.add(entry);
        }
    }

    private static Reply saved(String message) {
        JsonObject data = new JsonObject();
        data.addProperty("messagePostExec", message);
        return Reply.success(data);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
