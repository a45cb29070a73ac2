/* Stand-in, not product code: the replacement server's crime endpoints (see StubServer). */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class CrimeApi {
    private CrimeApi() {}

    static void register(StubServer s) {
        // The rates file of one class (data/crime-rates-<classId>.json), sent as it is stored.
        s.on("GET", "/api/crime/v1/CrimeTime/GetCrimeTimeRates", req -> {
            String classId = req.query.getOrDefault("classId", "");
            if (!classId.matches("\\d+")) return StubServer.Reply.status(400, "classId");
            try {
                return StubServer.Reply.json(s.data("crime-rates-" + classId));
            } catch (IllegalStateException e) {
                return StubServer.Reply.status(404, "no rates for class " + classId);
            }
        });

        s.on("GET", "/api/CrimeTime/GetFeeEarnerLookupData", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.data("core").getAsJsonArray("feeEarners")) {
                JsonObject fe = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.add("id", fe.get("id"));
                o.add("userId", fe.get("userId"));
                o.add("userRate", fe.get("userRate"));
                out.add(o);
            }
            return StubServer.Reply.success(out);
        });

        s.on("GET", "/api/CrimeTime/GetPoliceStationLookupData", req -> {
            JsonObject crime = s.data("crime");
            synchronized (crime) {
                return StubServer.Reply.success(crime.getAsJsonArray("policeStations").deepCopy());
            }
        });

        // Stores the job under its guid; a job sent again replaces the earlier copy.
        s.on("POST", "/api/CrimeTime/SaveCrimeTime", req -> {
            JsonObject job = req.json().getAsJsonObject();
            if (!job.has("guid") || !job.has("fileId")) return StubServer.Reply.fail("guid and fileId are required");
            if (findMatter(s, job.get("fileId").getAsInt()) == null) return StubServer.Reply.fail("Matter not found");
            job.addProperty("savedBy", req.user());
            JsonObject crime = s.data("crime");
            synchronized (crime) {
                JsonArray jobs = crime.getAsJsonArray("jobs");
                for (int i = jobs.size() - 1; i >= 0; i--) {
                    if (jobs.get(i).getAsJsonObject().get("guid").equals(job.get("guid"))) jobs.remove(i);
                }
                jobs.add(job);
            }
            JsonObject ok = new JsonObject();
            ok.addProperty("status", "Success");
            return StubServer.Reply.json(ok);
        });
    }

    private static JsonObject findMatter(StubServer s, int fileId) {
        for (JsonElement e : s.data("core").getAsJsonArray("matters")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("fileID").getAsInt() == fileId) return m;
        }
        return null;
    }
}
