/*
 * Stand-in, not product code: the replacement server's dictation endpoints (see StubServer): the
 * dictation user and its look-up lists, the saved job records, the upload token, the storage
 * proxy that keeps the uploaded bytes (a create, then ranged writes assembled into the file), and
 * the conversion that marks a completely uploaded job converted.
 * Data: stubs/server/data/dictation.json; task users come from core.json's users.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.UUID;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

final class DictationApi {
    private DictationApi() {}

    static void register(StubServer s) {
        JsonObject d = s.data("dictation");
        JsonObject core = s.data("core");

        s.on("GET", "/api/dictation/getUserFromDPSLogin", req -> {
            JsonObject user = find(d.getAsJsonArray("users"), "dpsLogin", req.query.get("dpsLogin"));
            return Reply.success(user == null ? null : user);
        });

        s.on("GET", "/api/dictation/getGroupListByUserId", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : d.getAsJsonArray("groups")) {
                JsonObject g = e.getAsJsonObject();
                for (JsonElement id : g.getAsJsonArray("userIds")) {
                    if (id.getAsString().equals(req.query.get("userId"))) {
                        JsonObject row = new JsonObject();
                        row.add("groupId", g.get("groupId"));
                        row.add("groupName", g.get("groupName"));
                        row.add("groupType", g.get("groupType"));
                        out.add(row);
                    }
                }
            }
            return Reply.success(out);
        });

        s.on("GET", "/api/dictation/getSecretaryBySelectedGroup", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : d.getAsJsonArray("secretaries")) {
                JsonObject sec = e.getAsJsonObject();
                if (sec.get("userCategory").getAsString().equals(req.query.get("userCategory"))) {
                    out.add(keyValue(sec.get("key").getAsString(), sec.get("value").getAsString()));
                }
            }
            return Reply.success(out);
        });

        s.on("GET", "/api/dictation/getUrgentLevelList", req -> Reply.success(d.getAsJsonArray("urgentLevels")));

        s.on("GET", "/api/dictation/getJobdescriptionList", req -> Reply.success(d.getAsJsonArray("jobDescriptions")));

        s.on("GET", "/api/dictation/getActiveUserList", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : core.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                out.add(keyValue(u.get("dpsUsername").getAsString(), u.get("fullName").getAsString()));
            }
            return Reply.success(out);
        });

        s.on("POST", "/api/dictation/SaveJobRecord", req -> {
            JsonObject job = req.json().getAsJsonObject();
            if (!job.has("UserId") || !job.has("JobName")) return Reply.fail("The job record is incomplete.");
            synchronized (d) {
                int jobId = d.get("nextJobId").getAsInt();
                d.addProperty("nextJobId", jobId + 1);
                job.addProperty("jobId", String.valueOf(jobId));
                job.addProperty("savedBy", req.user());
                job.addProperty("converted", false);
                d.getAsJsonArray("jobs").add(job);
                JsonObject data = new JsonObject();
                data.addProperty("jobId", String.valueOf(jobId));
                return Reply.success(data);
            }
        });

        s.on("GET", "/api/teamtalk/v1/Dictation/*", req -> {
            String[] parts = req.path.split("/");
            if (parts.length < 7 || !parts[6].equals("UploadToken")) return Reply.status(404, "no such endpoint");
            synchronized (d) {
                JsonObject job = find(d.getAsJsonArray("jobs"), "jobId", parts[5]);
                if (job == null) return Reply.status(404, "no job " + parts[5]);
                String token = "fs-" + parts[5] + "-" + UUID.randomUUID();
                job.addProperty("token", token);
                job.addProperty("fileFormat", req.query.get("fileFormat"));
                JsonObject body = new JsonObject();
                body.addProperty("token", token);
                JsonObject reply = new JsonObject();
                reply.add("body", body);
                return Reply.json(reply);
            }
        });

        s.on("PUT", "/api/storage-proxy/v1/StorageProxy/Files/", req -> {
            synchronized (d) {
                JsonObject job = find(d.getAsJsonArray("jobs"), "token", req.headers.get("x-dps-fs-token"));
                if (job == null) return Reply.status(403, "unknown file token");
                if (!"range".equals(req.query.get("comp"))) {
                    int size = Integer.parseInt(req.headers.get("x-ms-content-length"));
                    job.addProperty("fileSize", size);
                    job.addProperty("bytesWritten", 0);
                    job.addProperty("content", Base64.getEncoder().encodeToString(new byte[size]));
                    return Reply.status(201, "");
                }
                String[] range = req.headers.get("x-ms-range").replace("bytes=", "").split("-");
                int start = Integer.parseInt(range[0]);
                int end = Integer.parseInt(range[1]);
                byte[] content = Base64.getDecoder().decode(job.get("content").getAsString());
                if (end - start + 1 != req.body.length || end >= content.length) return Reply.status(416, "bad range");
                System.arraycopy(req.body, 0, content, start, req.body.length);
                job.addProperty("content", Base64.getEncoder().encodeToString(content));
                job.addProperty("bytesWritten", job.get("bytesWritten").getAsInt() + req.body.length);
                return Reply.status(201, "");
            }
        });

        s.on("GET", "/api/dictation/ConvertAudioFile", req -> {
            synchronized (d) {
                JsonObject job = find(d.getAsJsonArray("jobs"), "jobId", req.query.get("jobId"));
                if (job == null) return Reply.fail("Unknown job.");
                boolean complete = job.has("fileSize") && job.get("fileSize").getAsInt() > 0
                        && job.get("bytesWritten").getAsInt() >= job.get("fileSize").getAsInt();
                job.addProperty("converted", complete);
                job.addProperty("sourceFileFormat", req.query.get("sourceFileFormat"));
                JsonObject data = new JsonObject();
                data.addProperty("isConverted", complete);
                return Reply.success(data);
            }
        });
    }

    private static JsonObject find(JsonArray rows, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : rows) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    private static JsonObject keyValue(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("value", value);
        return o;
    }
}
