/*
 * Stand-in, not product code: the replacement server's file-history endpoints (see StubServer):
 * a matter's document history, its balances (summed from ledger entries), a document's file and
 * its PDF rendition, the stored e-mails and their attachments, the e-mail look-up of a case, MLS
 * sending (documents and messages) and sending a document by e-mail. Data: stubs/server/data/fh.json
 * (histories, ledger, sent MLS messages and mails) and the files under stubs/server/data/files/;
 * the case contacts come from contacts.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

final class FileHistoryApi {
    private FileHistoryApi() {}

    static void register(StubServer s) {
        JsonObject fh = s.data("fh");
        JsonObject core = s.data("core");

        // The app joins a base ending in "/" with an endpoint starting with "/", so both forms come.
        StubServer.Handler histories = req -> {
            if (user(req) == null) return Reply.status(401, "no bearer token");
            JsonObject body = req.json().getAsJsonObject();
            String ref = str(body, "matterRef");
            JsonObject page = body.has("dataSourceRequestViewModel") ? body.getAsJsonObject("dataSourceRequestViewModel") : new JsonObject();
            int skip = page.has("skip") ? page.get("skip").getAsInt() : 0;
            int take = page.has("take") ? page.get("take").getAsInt() : 50;
            List<JsonObject> found = new ArrayList<>();
            synchronized (fh) {
                for (JsonElement e : fh.getAsJsonArray("histories")) {
                    JsonObject item = e.getAsJsonObject();
                    boolean match = ref != null ? ref.equalsIgnoreCase(str(item, "matterReferenceNo"))
                            : num(body, "branchId") == num(item, "branchID") && num(body, "appId") == num(item, "appID")
                            && num(body, "fileId") == num(item, "fileNumber");
                    if (match) found.add(item.deepCopy());
                }
            }
            found.sort((a, b) -> str(b, "dateDone").compareTo(str(a, "dateDone")));
            JsonArray rows = new JsonArray();
            for (int i = skip; i < Math.min(found.size(), skip + take); i++) {
                JsonObject row = found.get(i);
                row.remove("file");
                rows.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("data", rows);
            data.addProperty("total", found.size());
            data.add("aggregates", JsonNull.INSTANCE);
            data.add("group", JsonNull.INSTANCE);
            return Reply.success(data);
        };
        s.on("POST", "/api//File/GetDocumentHistories", histories);
        s.on("POST", "/api/File/GetDocumentHistories", histories);

        s.on("GET", "/api/LedgerCard/GetMatterBalances", req -> {
            if (user(req) == null) return Reply.status(401, "no bearer token");
            String ref = req.query.get("matterRef");
            if (CoreApi.matter(core, ref) == null) return Reply.fail("No such matter.");
            JsonObject data = new JsonObject();
            synchronized (fh) {
                for (JsonElement k : fh.getAsJsonArray("balanceKinds")) data.addProperty(k.getAsString(), 0.0);
                for (JsonElement e : fh.getAsJsonArray("ledger")) {
                    JsonObject entry = e.getAsJsonObject();
                    if (!ref.equalsIgnoreCase(str(entry, "matterRef"))) continue;
                    String kind = str(entry, "balance");
                    double sum = Math.round((data.get(kind).getAsDouble() + entry.get("amount").getAsDouble()) * 100) / 100.0;
                    data.addProperty(kind, sum);
                }
            }
            return Reply.success(data);
        });

        // A document's file, as stored; the download carries the token in the query.
        s.on("GET", "/api/File/GetDpsFileWithDiaryEntry/", req -> {
            if (user(req) == null) return Reply.status(401, "no access token");
            JsonObject item = document(fh, req.query.get("diaryId"));
            if (item == null || !str(item, "letter_name").equals(req.query.get("letterName"))) return Reply.status(404, "no such document");
            return file(str(item, "file"));
        });

        // Where the document can be fetched from (xml and tiff documents are shown from there).
        s.on("GET", "/api/File/GetDpsFileWithDiaryEntry", req -> {
            if (user(req) == null) return Reply.status(401, "no bearer token");
            JsonObject item = document(fh, req.query.get("diaryId"));
            if (item == null || !str(item, "letter_name").equals(req.query.get("letterName"))) return Reply.fail("No such document.");
            String token = req.headers.get("authorization").substring(7).trim();
            return Reply.success("https://" + req.host + "/api/File/GetDpsFileWithDiaryEntry/?diaryId=" + str(item, "diary_UID")
                    + "&letterName=" + enc(str(item, "letter_name")) + "&password=&downloadable=false&access_token=" + enc(token)
                    + "&dps_selected_database=");
        });

        // The PDF rendition of an office document.
        s.on("GET", "/api/Drive/GetDpsFileDataWithDiaryEntry/", req -> {
            if (user(req) == null) return Reply.status(401, "no access token");
            JsonObject item = document(fh, req.query.get("diaryId"));
            if (item == null) return Reply.status(404, "no such document");
            return str(item, "file").endsWith(".pdf") ? file(str(item, "file")) : Reply.status(422, "no PDF rendition");
        });

        s.on("GET", "/api/File/GetMSGTypeDpsFile", req -> {
            if (user(req) == null) return Reply.status(401, "no bearer token");
            JsonObject item = document(fh, req.query.get("diaryId"));
            if (item == null || !str(item, "file").endsWith(".msg.json")) return Reply.fail("The document is not a stored e-mail.");
            return Reply.success(message(str(item, "file")));
        });

        s.on("GET", "/api/File/GetMSGtypeAttachmentOfMSGtypeDpsFile", req -> {
            if (user(req) == null) return Reply.status(401, "no bearer token");
            JsonObject attachment = attachment(fh, req.query.get("diaryId"), req.query.get("attachmentName"));
            if (attachment == null || !str(attachment, "file").endsWith(".msg.json")) return Reply.fail("The attachment is not an e-mail.");
            return Reply.success(message(str(attachment, "file")));
        });

        s.on("GET", "/api/File/GetAttachmentOfMSGtypeDpsFile/", req -> {
            if (user(req) == null) return Reply.status(401, "no access token");
            JsonObject attachment = attachment(fh, req.query.get("diaryId"), req.query.get("attachmentName"));
            return attachment == null ? Reply.status(404, "no such attachment") : file(str(attachment, "file"));
        });

        s.on("GET", "/api/Drive/GetAttachmentDataInMsg/", req -> {
            if (user(req) == null) return Reply.status(401, "no access token");
            String name = req.query.containsKey("fileName") ? req.query.get("fileName") : req.query.get("attachmentName");
            JsonObject attachment = attachment(fh, req.query.get("diaryId"), name);
            if (attachment == null) return Reply.status(404, "no such attachment");
            return str(attachment, "file").endsWith(".pdf") ? file(str(attachment, "file")) : Reply.status(422, "no PDF rendition");
        });

        // The case's contacts that have an e-mail address, with the suggested review date and note.
        s.on("POST", "/api/Contacts/GetEmailLookupListByCase", req -> {
            if (user(req) == null) return Reply.status(401, "no bearer token");
            JsonObject body = req.json().getAsJsonObject();
            JsonObject contacts = s.data("contacts");
            JsonArray list = new JsonArray();
            synchronized (contacts) {
                for (JsonElement e : contacts.getAsJsonArray("contacts")) {
                    JsonObject c = e.getAsJsonObject();
                    if (num(c, "branchId") == num(body, "BranchId") && num(c, "appId") == num(body, "AppId")
                            && num(c, "fileId") == num(body, "FileId") && !str(c, "email").isEmpty()) {
                        JsonObject row = c.deepCopy();
                        row.remove("mlsUser");
                        list.add(row);
                    }
                }
            }
            JsonObject data = new JsonObject();
            Calendar review = Calendar.getInstance();
            synchronized (fh) {
                review.add(Calendar.DATE, fh.get("reviewDays").getAsInt());
                data.add("reviewNote", fh.get("reviewNote"));
            }
            data.addProperty("reviewDate", new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.UK).format(review.getTime()));
            data.add("contactList", list);
            return Reply.success(data);
        });

        // Documents (by diary id) or a message sent to the MLS inboxes of registered contacts.
        s.on("POST", "/api/MLS/SendDocsToMLSAsync", req -> {
            String from = user(req);
            if (from == null) return Reply.status(401, "no bearer token");
            JsonObject body = req.json().getAsJsonObject();
            String ref = str(body, "matterRef");
            if (CoreApi.matter(core, ref) == null) return Reply.fail("No such matter.");
            JsonArray to = body.has("emailAddresses") ? body.getAsJsonArray("emailAddresses") : new JsonArray();
            if (to.size() == 0) return Reply.fail("No recipient.");
            for (JsonElement address : to) {
                if (!mlsUser(s.data("contacts"), address.getAsString())) return Reply.fail(address.getAsString() + " is not registered with MLS.");
            }
            JsonArray files = body.has("dpsFileCredentials") ? body.getAsJsonArray("dpsFileCredentials") : new JsonArray();
            for (JsonElement f : files) {
                JsonObject item = document(fh, f.getAsJsonObject().get("diaryId").getAsString());
                if (item == null || !ref.equalsIgnoreCase(str(item, "matterReferenceNo"))) return Reply.fail("No such document.");
            }
            JsonObject sent = body.deepCopy();
            sent.addProperty("from", from);
            synchronized (fh) {
                fh.getAsJsonArray("mlsSent").add(sent);
            }
            return Reply.success(true);
        });

        // A mail with the given documents attached, as PDF when asked.
        s.on("POST", "/api/MailBox/DPSDocumentAsMailAttachment", req -> {
            String from = user(req);
            if (from == null) return Reply.status(401, "no bearer token");
            JsonObject body = req.json().getAsJsonObject();
            String ref = str(body, "matterRef");
            if (CoreApi.matter(core, ref) == null) return Reply.fail("No such matter.");
            JsonArray to = body.has("toRecipients") ? body.getAsJsonArray("toRecipients") : new JsonArray();
            if (to.size() == 0) return Reply.fail("No recipient.");
            boolean asPdf = body.has("asPDF") && body.get("asPDF").getAsBoolean();
            JsonArray attachments = new JsonArray();
            for (JsonElement f : body.getAsJsonArray("dpsFileCredentials")) {
                JsonObject item = document(fh, f.getAsJsonObject().get("diaryId").getAsString());
                if (item == null || !ref.equalsIgnoreCase(str(item, "matterReferenceNo"))) return Reply.fail("No such document.");
                String name = str(item, "letter_name");
                attachments.add(asPdf && name.contains(".") ? name.substring(0, name.lastIndexOf('.')) + ".pdf" : name);
            }
            JsonObject mail = new JsonObject();
            mail.addProperty("from", from);
            mail.addProperty("matterRef", ref);
            mail.add("toRecipients", to);
            JsonArray cc = new JsonArray();
            if (body.has("ccRecipients")) {
                for (JsonElement c : body.getAsJsonArray("ccRecipients")) if (!c.getAsString().trim().isEmpty()) cc.add(c);
            }
            mail.add("ccRecipients", cc);
            mail.add("htmlBody", body.get("htmlBody"));
            mail.add("attachments", attachments);
            mail.add("reviewDate", body.get("reviewDate"));
            mail.add("reviewNote", body.get("reviewNote"));
            synchronized (fh) {
                fh.getAsJsonArray("mailsSent").add(mail);
            }
            return Reply.success(true);
        });
    }

    /** The signed-in user: the bearer token's unique_name, or that of an access_token query value. */
    static String user(Request req) {
        String user = req.user();
        String token = req.query.get("access_token");
        if (user != null || token == null) return user;
        String[] parts = token.split("\\.");
        if (parts.length < 2) return null;
        try {
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            return claims.has("unique_name") ? claims.get("unique_name").getAsString() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject document(JsonObject fh, String diaryId) {
        synchronized (fh) {
            for (JsonElement e : fh.getAsJsonArray("histories")) {
                if (str(e.getAsJsonObject(), "diary_UID").equals(diaryId)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject attachment(JsonObject fh, String diaryId, String name) throws Exception {
        JsonObject item = document(fh, diaryId);
        if (item == null || !str(item, "file").endsWith(".msg.json")) return null;
        for (JsonElement a : JsonParser.parseString(read(str(item, "file"))).getAsJsonObject().getAsJsonArray("attachments")) {
            if (str(a.getAsJsonObject(), "name").equals(name)) return a.getAsJsonObject();
        }
        return null;
    }

    /** A stored e-mail as the app reads it: the files behind its attachments stay on the server. */
    private static JsonObject message(String file) throws Exception {
        JsonObject message = JsonParser.parseString(read(file)).getAsJsonObject();
        for (JsonElement a : message.getAsJsonArray("attachments")) a.getAsJsonObject().remove("file");
        return message;
    }

    private static boolean mlsUser(JsonObject contacts, String address) {
        synchronized (contacts) {
            for (JsonElement e : contacts.getAsJsonArray("contacts")) {
                JsonObject c = e.getAsJsonObject();
                if (address.equalsIgnoreCase(str(c, "email")) && c.get("mlsUser").getAsBoolean()) return true;
            }
        }
        return false;
    }

    private static Reply file(String name) throws Exception {
        byte[] bytes = Files.readAllBytes(Paths.get(System.getProperty("stub.server.data", "stubs/server/data"), "files", name));
        String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html" : name.endsWith(".rtf") ? "application/rtf"
                : name.endsWith(".json") ? "application/vnd.ms-outlook" : "text/plain";
        return new Reply(200, type, bytes);
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get(System.getProperty("stub.server.data", "stubs/server/data"), "files", name)),
                StandardCharsets.UTF_8);
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static long num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : Long.MIN_VALUE;
    }
}
