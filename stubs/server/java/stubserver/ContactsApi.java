/*
 * Stand-in, not product code: the replacement server's contacts endpoints (see StubServer): a
 * case's contacts; on the V3 and back-end hosts the mail subject prefix, transfer tokens, copying a
 * sent mail into the matter, that task's status and diary records; and Microsoft Graph mail
 * (drafts, sending, the sent-items search). The MLS message and the time info are served by
 * FileHistoryApi and CoreApi. Data: stubs/server/data/contacts.json (contacts, tokens, copies,
 * diary records, mailboxes).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

import static stubserver.FileHistoryApi.num;
import static stubserver.FileHistoryApi.str;

final class ContactsApi {
    private ContactsApi() {}

    static void register(StubServer s) {
        JsonObject data = s.data("contacts");
        JsonObject core = s.data("core");

        // Contacts of one case, filtered by the search text, paged by skip/take.
        s.on("POST", "/api/Contacts/GetContacts", req -> {
            if (req.user() == null) return Reply.status(401, "no bearer token");
            JsonObject body = req.json().getAsJsonObject();
            JsonObject page = body.getAsJsonObject("dataSourceRequestViewModel");
            JsonObject kase = body.getAsJsonObject("caseFileIdentityWithAppIdViewModel");
            String text = str(kase, "searchText").toLowerCase(Locale.UK);
            JsonArray found = new JsonArray();
            synchronized (data) {
                for (JsonElement e : data.getAsJsonArray("contacts")) {
                    JsonObject c = e.getAsJsonObject();
                    if (num(c, "branchId") == num(kase, "branchId") && num(c, "appId") == num(kase, "appId")
                            && num(c, "fileId") == num(kase, "fileId") && str(c, "name").toLowerCase(Locale.UK).contains(text)) {
                        JsonObject row = c.deepCopy();
                        row.remove("mlsUser");
                        found.add(row);
                    }
                }
            }
            int skip = page.get("skip").getAsInt();
            int take = page.get("take").getAsInt();
            JsonArray rows = new JsonArray();
            for (int i = skip; i < Math.min(found.size(), skip + take); i++) rows.add(found.get(i));
            JsonObject out = new JsonObject();
            out.add("data", rows);
            out.addProperty("total", found.size());
            return Reply.success(out);
        });

        // V3: the matter's mail subject prefix.
        s.on("GET", "/api/diary/v1/Diary/GetMailSubjectPrefix/*", req -> {
            if (req.user() == null) return Reply.status(401, "no bearer token");
            String[] p = req.path.substring("/api/diary/v1/Diary/GetMailSubjectPrefix/".length()).split("/");
            JsonObject matter = matter(core, p[0], p[1], p[2]);
            if (matter == null) return Reply.status(404, "no such matter");
            JsonObject body = new JsonObject();
            synchronized (data) {
                body.addProperty("subjectPrefix", String.format(data.get("subjectPrefixFormat").getAsString(), str(matter, "matterReferenceNo")));
            }
            return Reply.json(wrap(body));
        });

        // V3: tokens that let a file of the given types be put into the matter.
        s.on("POST", "/api/diary/v1/Diary/Files/TransferToken/*", req -> {
            String user = req.user();
            if (user == null) return Reply.status(401, "no bearer token");
            String[] p = req.path.substring("/api/diary/v1/Diary/Files/TransferToken/".length()).split("/");
            JsonObject matter = matter(core, p[1], null, p[2]);
            if (matter == null || !p[0].equalsIgnoreCase(str(matter, "app_Code"))) return Reply.status(404, "no such matter");
            JsonArray out = new JsonArray();
            for (JsonElement type : req.json().getAsJsonObject().getAsJsonObject("body").getAsJsonArray("types")) {
                JsonObject token = new JsonObject();
                token.addProperty("letterName", "");
                token.addProperty("token", UUID.randomUUID().toString());
                token.addProperty("storageKind", type.getAsString());
                JsonObject stored = token.deepCopy();
                stored.addProperty("user", user);
                stored.addProperty("matterRef", str(matter, "matterReferenceNo"));
                synchronized (data) {
                    data.getAsJsonArray("transferTokens").add(stored);
                }
                out.add(token);
            }
            return Reply.json(wrap(out));
        });

        // Back end: copies a sent mail of the user's mailbox into the matter, under a transfer token.
        s.on("POST", "/apiv3/api/document-handler/v1/Office365/Messages/CopyAsMsg/diary", req -> {
            String user = req.user();
            if (user == null) return Reply.status(401, "no bearer token");
            JsonObject access = req.json().getAsJsonObject().getAsJsonObject("body").getAsJsonArray("itemAccess").get(0).getAsJsonObject();
            JsonObject copy = new JsonObject();
            synchronized (data) {
                JsonObject token = find(data.getAsJsonArray("transferTokens"), "token", str(access, "token"));
                if (token == null || !str(token, "user").equalsIgnoreCase(user)) return Reply.status(403, "unknown transfer token");
                JsonObject mail = find(mailbox(data, str(access, "userEmail")).getAsJsonArray("sent"), "internetMessageId", str(access, "messageId"));
                if (mail == null) return Reply.status(404, "no such sent message");
                copy.addProperty("instanceId", UUID.randomUUID().toString().replace("-", ""));
                copy.addProperty("token", str(access, "token"));
                copy.addProperty("matterRef", str(token, "matterRef"));
                copy.addProperty("letterName", str(mail, "subject").replaceAll("[^A-Za-z0-9 ._-]", "").trim() + ".msg");
                copy.add("message", mail.deepCopy());
                copy.addProperty("runtimeStatus", "Completed");
                data.getAsJsonArray("copies").add(copy);
            }
            JsonObject body = new JsonObject();
            body.addProperty("hubName", "DPSTaskHubDocumentEditing");
            body.addProperty("instanceId", str(copy, "instanceId"));
            return Reply.json(wrap(body));
        });

        // V3: the status of a copy task.
        s.on("GET", "/api/durable-proxy/v1/DurableTaskStatusProxy/DPSTaskHubDocumentEditing/*", req -> {
            if (req.user() == null) return Reply.status(401, "no bearer token");
            String id = req.path.substring(req.path.lastIndexOf('/') + 1);
            JsonObject status = new JsonObject();
            synchronized (data) {
                JsonObject copy = find(data.getAsJsonArray("copies"), "instanceId", id);
                if (copy == null) return Reply.status(404, "no such instance");
                status.addProperty("instanceId", id);
                status.addProperty("runtimeStatus", str(copy, "runtimeStatus"));
                status.add("customStatus", null);
                status.addProperty("output", str(copy, "letterName"));
            }
            return Reply.json(status);
        });

        // V3 and back end: saves a diary record; files named by transfer tokens are attached to it.
        StubServer.Handler saveDiary = req -> {
            String user = req.user();
            if (user == null) return Reply.status(401, "no bearer token");
            JsonObject record = req.json().getAsJsonObject().getAsJsonObject("body").deepCopy();
            JsonObject matter = CoreApi.matter(core, str(record, "matterReferenceNo"));
            if (matter == null || num(matter, "fileID") != num(record, "fileId")) return Reply.status(400, "no such matter");
            JsonArray out = new JsonArray();
            synchronized (data) {
                if (record.has("fileInfo")) {
                    for (JsonElement f : record.getAsJsonArray("fileInfo")) {
                        JsonObject copy = find(data.getAsJsonArray("copies"), "token", str(f.getAsJsonObject(), "token"));
                        if (copy == null || !"Completed".equals(str(copy, "runtimeStatus"))) return Reply.status(400, "no file under that token");
                        f.getAsJsonObject().addProperty("letterName", str(copy, "letterName"));
                    }
                }
                int id = data.get("nextDiaryId").getAsInt();
                data.addProperty("nextDiaryId", id + 1);
                record.addProperty("diaryId", id);
                record.addProperty("createdBy", user);
                data.getAsJsonArray("diaryRecords").add(record);
                JsonObject row = new JsonObject();
                row.addProperty("diaryId", id);
                out.add(row);
            }
            return Reply.json(wrap(out));
        };
        s.on("POST", "/api/diary/v1/Diary/SaveDiary", saveDiary);
        s.on("POST", "/apiv3/api/diary/v1/Diary/SaveDiary", saveDiary);

        // Graph: a new draft in the signed-in user's mailbox.
        s.on("POST", "/v1.0/me/messages", req -> {
            String user = req.user();
            if (user == null) return Reply.status(401, "no bearer token");
            JsonObject draft = req.json().getAsJsonObject();
            String id = "AAMk" + UUID.randomUUID().toString().replace("-", "");
            draft.addProperty("id", id);
            draft.addProperty("internetMessageId", "<" + UUID.randomUUID() + "@firm.example>");
            draft.addProperty("isDraft", true);
            JsonObject from = new JsonObject();
            JsonObject address = new JsonObject();
            address.addProperty("address", user);
            from.add("emailAddress", address);
            draft.add("from", from);
            synchronized (data) {
                mailbox(data, user).getAsJsonArray("drafts").add(draft);
            }
            return new Reply(201, "application/json; charset=utf-8", draft.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });

        // Graph: sends a draft, which moves to the sent items.
        s.on("POST", "/v1.0/me/messages/*", req -> {
            String user = req.user();
            if (user == null) return Reply.status(401, "no bearer token");
            String[] p = req.path.substring("/v1.0/me/messages/".length()).split("/");
            // Microsoft Graph also takes other actions on a message under this path, such as
            // reply, forward, move and copy; here any action but send, or a deeper path, gives
            // 404.
            if (p.length != 2 || !"send".equals(p[1])) return Reply.status(404, "no such endpoint");
            synchronized (data) {
                JsonObject box = mailbox(data, user);
                JsonObject draft = find(box.getAsJsonArray("drafts"), "id", p[0]);
                if (draft == null) return Reply.status(404, "no such draft");
                box.getAsJsonArray("drafts").remove(draft);
                draft.addProperty("isDraft", false);
                draft.addProperty("sentDateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.UK).format(new Date()));
                box.getAsJsonArray("sent").add(draft);
            }
            return new Reply(202, "text/plain", new byte[0]);
        });

        // Graph: the newest sent messages ($top of them).
        s.on("GET", "/v1.0/me/mailFolders*", req -> {
            String user = req.user();
            if (user == null) return Reply.status(401, "no bearer token");
            // Any path that contains SentItems is served as the sent items, whereas Microsoft
            // Graph tells folders apart by their path and answers other folders, such as the
            // inbox, with their own messages.
            if (!req.path.contains("SentItems")) return Reply.status(404, "no such folder");
            // Microsoft Graph honours query options such as $filter, $select, $orderby and $search
            // on this list, and adds an @odata.nextLink when more messages remain; this reads only
            // $top, with 10 when it is absent, so a filtered search still gets the newest sent
            // messages unfiltered and never a next link.
            int top = req.query.containsKey("$top") ? Integer.parseInt(req.query.get("$top")) : 10;
            JsonArray value = new JsonArray();
            synchronized (data) {
                JsonArray sent = mailbox(data, user).getAsJsonArray("sent");
                for (int i = sent.size() - 1; i >= 0 && value.size() < top; i--) value.add(sent.get(i).deepCopy());
            }
            JsonObject out = new JsonObject();
            out.addProperty("@odata.context", "https://graph.microsoft.com/v1.0/$metadata#users('" + user + "')/mailFolders('SentItems')/messages");
            out.add("value", value);
            return Reply.json(out);
        });
    }

    /** The V3 envelope: {"body": ...}. */
    private static JsonObject wrap(JsonElement body) {
        JsonObject o = new JsonObject();
        o.add("body", body);
        return o;
    }

    private static JsonObject matter(JsonObject core, String branchId, String appId, String fileId) {
        synchronized (core) {
            for (JsonElement e : core.getAsJsonArray("matters")) {
                JsonObject m = e.getAsJsonObject();
                if (str(m, "branchID").equals(branchId) && str(m, "fileID").equals(fileId)
                        && (appId == null || str(m, "appID").equals(appId))) return m;
            }
        }
        return null;
    }

    private static JsonObject mailbox(JsonObject data, String user) {
        JsonObject boxes = data.getAsJsonObject("mailboxes");
        String key = user.toLowerCase(Locale.UK);
        if (!boxes.has(key)) {
            JsonObject box = new JsonObject();
            box.add("drafts", new JsonArray());
            box.add("sent", new JsonArray());
            boxes.add(key, box);
        }
        return boxes.getAsJsonObject(key);
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }
}
