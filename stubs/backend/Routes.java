/*
 * Stand-in for the app's servers: the table of handlers. The driver API (POST /driver/... on every
 * host, errno/errmsg/data/st envelope, errno 110003/110004 when the session is missing/unknown),
 * image upload, plugin list, upgrade, push bind and log intake; sign-in is in SignIn.
 */
package backend;

import backend.BackendServer.Req;
import backend.BackendServer.Resp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Routes {
    /** A driver call: the store, the request and the signed-in account; returns the reply's data. */
    interface H {
        JsonElement run(Store st, Req r, JsonObject me) throws Exception;
    }

    /** An errno reply. */
    static final class Fail extends RuntimeException {
        final int errno;

        Fail(int errno, String msg) {
            super(msg);
            this.errno = errno;
        }
    }

    static final Map<String, H> DRIVER = new HashMap<>();

    static Resp handle(Store st, Req r) throws Exception {
        String path = r.path.startsWith("/cas/") ? r.path.substring(4) : r.path;
        Resp signIn = SignIn.handle(st, r, path);
        if (signIn != null) return signIn;
        if (path.startsWith("/files/")) {
            plugins(st);
            upgrade(st, r);
            byte[] b = st.files.get(path.substring(7));
            return b == null ? Resp.status(404, "no such file") : Resp.bytes(b, "application/octet-stream");
        }
        // the web pages the app opens (the privacy policy), as the store holds them
        if (path.startsWith("/static/")) {
            JsonObject page = st.find("pages", "path", path);
            return page == null ? Resp.status(404, "no such page") : Resp.bytes(s(page, "content").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        }
        try {
            switch (path) {
                case "/driver/uploadimg": return Resp.json(env(0, "", upload(st, r)));
                case "/fox/api/apppluginlist": return Resp.json(env(0, "", plugins(st)));
                case "/lg/client": case "/reaper/log/reap": return Resp.json(env(0, "", log(st, r)));
                default:
            }
            if (path.equals("/driver/epod")) return Resp.bytes(epod(st, me(st, r), need(r, "waybill_id")), "application/pdf");
            if (path.endsWith("/devicebind")) return Resp.json(env(0, "", bind(st, r)));
            if (path.contains("upgrade")) return Resp.json(env(0, "", upgrade(st, r)));
            H h = DRIVER.get(path);
            if (h == null) return Resp.json(env(404, "unknown path " + path, null));
            return Resp.json(env(0, "", h.run(st, r, me(st, r))));
        } catch (Fail f) {
            return Resp.json(env(f.errno, f.getMessage(), null));
        }
    }

    static JsonObject env(int errno, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("errno", errno);
        o.addProperty("errmsg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        o.addProperty("st", System.currentTimeMillis() / 1000);
        return o;
    }

    /** The account of the session named by STOKEN (with its USS) or CAS_TICKET, as parameters or cookies. */
    static JsonObject me(Store st, Req r) {
        String stoken = or(r.p("STOKEN"), r.cookies.get("STOKEN"));
        String uss = or(r.p("USS"), r.cookies.get("USS"));
        String ticket = or(r.p("CAS_TICKET"), r.cookies.get("CAS_TICKET"));
        if (stoken.isEmpty() && ticket.isEmpty()) throw new Fail(110003, "not logged in");
        String phone = st.sessions.get(stoken);
        if (phone != null && !uss.isEmpty() && !uss.equals(st.uss.get(stoken)) && !uss.equals(phone)) phone = null;
        if (phone == null) phone = st.sessions.get(ticket);
        if (phone == null) throw new Fail(110004, "login expired, please log in again");
        return st.account(phone);
    }

    static String or(String a, String b) {
        return a != null && !a.isEmpty() ? a : b == null ? "" : b;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** A time of the store ("yyyy-MM-dd HH:mm" or epoch seconds) as the app parses it, epoch seconds; "" when unset. */
    static String secs(String t) {
        if (t.isEmpty() || t.matches("\\d+")) return t;
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(t).getTime() / 1000);
        } catch (java.text.ParseException e) {
            throw new Fail(10001, "bad time " + t);
        }
    }

    static String s(JsonObject o, String k) {
        return Store.s(o, k);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonArray arr(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static String need(Req r, String key) {
        String v = r.p(key);
        if (v.isEmpty()) throw new Fail(10001, key + " is required");
        return v;
    }

    // ---- waybills -------------------------------------------------------------------------------

    static JsonObject waybill(Store st, JsonObject me, String id) {
        JsonObject w = st.find("waybills", "waybill_id", id);
        if (w == null || !s(w, "driver_phone").equals(s(me, "phone"))) throw new Fail(20001, "waybill " + id + " not found");
        return w;
    }

    static List<JsonObject> mine(Store st, JsonObject me, String... states) {
        List<JsonObject> out = st.all("waybills", "driver_phone", s(me, "phone"));
        if (states.length > 0) out.removeIf(w -> !List.of(states).contains(s(w, "waybill_status")));
        return out;
    }

    static JsonObject station(Store st, String id) {
        JsonObject s = st.find("stations", "station_id", id);
        return s == null ? obj("station_id", id) : s;
    }

    static JsonObject sort(JsonObject w, String sort) {
        for (JsonElement e : w.getAsJsonArray("sorts")) {
            if (s(e.getAsJsonObject(), "sort").equals(sort)) return e.getAsJsonObject();
        }
        throw new Fail(20002, "stop " + sort + " not on waybill " + s(w, "waybill_id"));
    }

    /** The first stop not finished, or null when all are. */
    static JsonObject currentSort(JsonObject w) {
        for (JsonElement e : w.getAsJsonArray("sorts")) {
            if (!s(e.getAsJsonObject(), "sort_status").equals("3000")) return e.getAsJsonObject();
        }
        return null;
    }

    /** Moves the waybill on after a stop changed: some stops done -> 3000, all done -> 9000. */
    static void settle(JsonObject w) {
        int done = 0, n = w.getAsJsonArray("sorts").size();
        for (JsonElement e : w.getAsJsonArray("sorts")) if (s(e.getAsJsonObject(), "sort_status").equals("3000")) done++;
        w.addProperty("waybill_status", done == n ? "9000" : done > 0 ? "3000" : s(w, "waybill_status"));
    }

    static JsonObject route(Store st, JsonObject sort) {
        JsonObject s = station(st, s(sort, "station_id"));
        return obj("station_id", s(s, "station_id"), "station_name", s(s, "station_name"), "station_address", s(s, "station_address"),
                "sort", s(sort, "sort"), "city_name", s(s, "city_name"), "eta", secs(s(sort, "eta")), "station_flag", s(s, "station_type"),
                "sort_status", s(sort, "sort_status"));
    }

    static JsonArray routes(Store st, JsonObject w) {
        JsonArray a = new JsonArray();
        w.getAsJsonArray("sorts").forEach(e -> a.add(route(st, e.getAsJsonObject())));
        return a;
    }

    static JsonObject statistic(Store st, JsonObject me) {
        return obj("running_task", mine(st, me, "2000", "3000").size(), "tobe_scanned", toScan(st).size(),
                "chosen_station_num", st.all("stations", "is_selected", "true").size());
    }

    static List<JsonObject> toScan(Store st) {
        List<JsonObject> out = st.all("orders", "waybill_id", "");
        out.removeIf(o -> !s(o, "status").equals("0"));
        return out;
    }

    static JsonArray boxes(Store st, String orderId) {
        return arr(st.all("boxes", "order_id", orderId));
    }

    static JsonObject current(Store st, Req r, JsonObject me) {
        String id = r.p("waybill_id");
        List<JsonObject> running = mine(st, me, "2000", "3000");
        JsonObject w = !id.isEmpty() ? waybill(st, me, id) : running.isEmpty() ? null : running.get(0);
        if (w == null) return null;
        JsonObject cur = r.p("sort").isEmpty() ? currentSort(w) : sort(w, r.p("sort"));
        JsonArray sorts = w.getAsJsonArray("sorts");
        JsonObject next = null;
        for (int i = 0; cur != null && i < sorts.size() - 1; i++) if (sorts.get(i) == cur) next = sorts.get(i + 1).getAsJsonObject();
        JsonObject detail = obj("waybill_id", s(w, "waybill_id"), "waybill_remark", s(w, "waybill_remark"), "sort_count", sorts.size(),
                "total_task_count", String.valueOf(st.all("orders", "waybill_id", s(w, "waybill_id")).size()),
                "waybill_status", s(w, "waybill_status"), "is_upload_position", "1", "forbid_photo", "0", "is_external", 0,
                "merge_arrive_deliver", 0, "is_double_check", s(w, "is_sealed").equals("1") ? "0" : "1");
        JsonObject station = null, nextStation = null;
        if (cur != null) {
            JsonObject s = station(st, s(cur, "station_id"));
            station = obj("sort_status", s(cur, "sort_status"), "station_id", s(s, "station_id"), "station_type", s(s, "station_type"),
                    "station_name", s(s, "station_name"), "station_address", s(s, "station_address"), "parking_address", s(s, "station_address"),
                    "parking_lat", s(s, "parking_lat"), "parking_lng", s(s, "parking_lng"), "eta", secs(s(cur, "eta")), "ata", secs(s(cur, "ata")), "sort", s(cur, "sort"),
                    "contact_list", arr(List.of(obj("contact_name", s(s, "station_name"), "contact_phone", s(s, "phone")))));
        }
        if (next != null) {
            JsonObject s = station(st, s(next, "station_id"));
            nextStation = obj("station_name", s(s, "station_name"), "station_id", s(s, "station_id"), "eta", secs(s(next, "eta")), "ata", secs(s(next, "ata")));
        }
        return obj("detail", detail, "current_station", station, "next_station", nextStation, "truck", obj("plate_number", s(w, "plate_number")));
    }

    // ---- messages -------------------------------------------------------------------------------

    static List<JsonObject> messages(Store st, JsonObject me) {
        List<JsonObject> m = st.all("messages", "phone", s(me, "phone"));
        m.sort((a, b) -> Long.compare(Long.parseLong(s(b, "create_time")), Long.parseLong(s(a, "create_time"))));
        return m;
    }

    // ---- upload, plugins, upgrade, push, logs ---------------------------------------------------

    static JsonElement upload(Store st, Req r) {
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) throw new Fail(10001, "file is required");
        String name = st.nextId("img") + ".jpg";
        st.files.put(name, file);
        st.data.getAsJsonObject("uploads").addProperty(name, file.length);
        // data is the stored picture's url, as UploadPicModel, the reply model of every uploader the app sets up, reads it
        return new JsonPrimitive("https://uploads.example/files/" + name);
    }

    static JsonElement plugins(Store st) throws Exception {
        JsonArray out = new JsonArray();
        for (JsonObject p : st.all("plugins", null, null)) {
            String page = s(p, "file").replace(".zip", ".html");
            byte[] zip = zip(page, s(p, "content"), "config.json", obj("plugin_id", s(p, "plugin_id"), "plugin_version", s(p, "version"),
                    "pages", arr(List.of(obj("name", or(s(p, "page"), "index"), "file", page)))).toString());
            st.files.put(s(p, "file"), zip);
            out.add(obj("plugin_id", s(p, "plugin_id"), "plugin_version", s(p, "version"),
                    "plugin_url", "https://h5.example/files/" + s(p, "file"), "plugin_md5", md5(zip),
                    "plugin_content", p.get("content_desc"), "notice_type", p.get("notice_type")));
        }
        return obj("plugins", out);
    }

    /** The upgrade check (com.evrario.upgrade's /upgrade/api[/v2]/checkUpdate): the seeded release as update_info,
     *  its APK served under /files/; the app compares the version itself. */
    static JsonElement upgrade(Store st, Req r) throws Exception {
        JsonObject u = st.data.getAsJsonObject("upgrade");
        byte[] apk = s(u, "content").getBytes(StandardCharsets.UTF_8);
        st.files.put(s(u, "file"), apk);
        return obj("update_info", obj("r_title", s(u, "title"), "r_content", s(u, "desc"), "r_version", s(u, "version_name"),
                "r_force", s(u, "force"), "r_url", "https://h5.example/files/" + s(u, "file"), "r_size", String.valueOf(apk.length)));
    }

    /** The push server's apps: access id -> key (the manifest's SF_PUSH_ACCESS_ID and SF_PUSH_ACCESS_KEY). */
    static final Map<String, String> PUSH_APPS = Map.of("driver", "driver");

    /** Push bind (sfmixpush DeviceBindTask): the sign must be the MD5 of appid=..#cuid=..#devicetype=..#sdk=..#status=..#token=..#k=
     *  and the app's key; the device is stored once per token. */
    static JsonElement bind(Store st, Req r) throws Exception {
        String key = PUSH_APPS.get(r.p("appid"));
        String signed = "appid=" + r.p("appid") + "#cuid=" + r.p("cuid") + "#devicetype=" + r.p("devicetype") + "#sdk=" + r.p("sdk")
                + "#status=" + r.p("status") + "#token=" + r.p("token") + "#k=" + key;
        if (key == null || r.p("token").isEmpty() || !md5(signed.getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(r.p("sign"))) throw new Fail(10002, "bad sign");
        JsonObject d = obj("appid", r.p("appid"), "cuid", r.p("cuid"), "devicetype", r.p("devicetype"), "sdk", r.p("sdk"), "status", r.p("status"),
                "token", r.p("token"), "time", now());
        JsonObject known = st.find("devices", "token", r.p("token"));
        if (known != null) st.list("devices").remove(known);
        st.list("devices").add(d);
        return d;
    }

    static JsonElement log(Store st, Req r) {
        JsonObject entry = obj("path", r.path, "params", JsonParser.parseString(new com.google.gson.Gson().toJson(r.params)), "body", r.json, "text", r.text);
        st.list("logs").add(entry);
        return new JsonPrimitive(true);
    }

    /** The e-POD of a waybill (download with the session cookie): a one-page PDF listing its delivered orders. */
    static byte[] epod(Store st, JsonObject me, String id) {
        JsonObject w = waybill(st, me, id);
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 40 800 Td 14 TL (e-POD " + id + " " + s(w, "line_name") + ") Tj");
        for (JsonObject o : st.all("orders", "waybill_id", id)) {
            text.append(" T* (").append(s(o, "order_id")).append(' ').append(s(o, "customer_order_code"))
                    .append(s(o, "status").equals("2") ? " delivered" : " open").append(") Tj");
        }
        text.append(" ET");
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer << /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static String md5(byte[] b) throws Exception {
        StringBuilder s = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** A zip of the given name, content pairs. */
    static byte[] zip(String... nameContent) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(out)) {
            for (int i = 0; i < nameContent.length; i += 2) {
                java.util.zip.ZipEntry e = new java.util.zip.ZipEntry(nameContent[i]);
                e.setTime(0);
                z.putNextEntry(e);
                z.write(nameContent[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toByteArray();
    }

    static {
        DriverApi.register(DRIVER);
        HomeApi.register(DRIVER);
        RouteApi.register(DRIVER);
        CollectApi.register(DRIVER);
        DeliverApi.register(DRIVER);
        HandoverApi.register(DRIVER);
        CentreApi.register(DRIVER);
        DeviceApi.register(DRIVER);
    }
}
