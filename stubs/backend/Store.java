/*
 * Stand-in for the app's servers: the in-memory store, started from stubs/backend/seed.json, that
 * every request reads and changes. Tests read it through BackendServer.store().
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {
    /** The seed's collections (accounts, waybills, orders, boxes, stations, messages, ...), changed in place. */
    public final JsonObject data;
    /** Signed-in sessions: STOKEN, CAS ticket or CAS TGT -> phone of the account. */
    public final Map<String, String> sessions = new HashMap<>();
    /** Session USS cookie value for each STOKEN. */
    public final Map<String, String> uss = new HashMap<>();
    /** Codes sent by SMS (phone -> code) and captcha answers (token -> text). */
    public final Map<String, String> smsSent = new HashMap<>();
    public final Map<String, String> captchas = new HashMap<>();
    /** One-time pass tokens (SMS check, SSN, set password) -> phone. */
    public final Map<String, String> tokens = new HashMap<>();
    /** Uploaded images and served downloads (plugin zips, APK) by file name. */
    public final Map<String, byte[]> files = new HashMap<>();
    private int seq = 100;

    Store(String seedJson) {
        data = JsonParser.parseString(seedJson).getAsJsonObject();
    }

    /** Adds a seed file's collections to the ones already held. */
    void add(String seedJson) {
        JsonParser.parseString(seedJson).getAsJsonObject().entrySet().forEach(e -> {
            if (e.getValue().isJsonArray()) list(e.getKey()).addAll(e.getValue().getAsJsonArray());
        });
    }

    public JsonArray list(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    /** find and all hold the server's lock, as each request does, so that a test's look-up never meets a request's change. */
    public JsonObject find(String name, String key, String value) {
        synchronized (BackendServer.class) {
            for (JsonElement e : list(name)) {
                JsonObject o = e.getAsJsonObject();
                if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
            }
            return null;
        }
    }

    public List<JsonObject> all(String name, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (BackendServer.class) {
            for (JsonElement e : list(name)) {
                JsonObject o = e.getAsJsonObject();
                if (value == null || (o.has(key) && o.get(key).getAsString().equals(value))) out.add(o);
            }
        }
        return out;
    }

    public JsonObject account(String phoneOrUid) {
        JsonObject a = find("accounts", "phone", phoneOrUid);
        if (a == null) a = find("accounts", "uid", phoneOrUid);
        return a == null ? find("accounts", "emp_no", phoneOrUid) : a;
    }

    /** Opens a session for the account and returns its STOKEN. */
    public String signIn(String phone) {
        String stoken = token("ST");
        sessions.put(stoken, phone);
        uss.put(stoken, token("USS"));
        return stoken;
    }

    public String token(String prefix) {
        return prefix + "-" + UUID.randomUUID().toString().replace("-", "");
    }

    public String nextId(String prefix) {
        return prefix + (++seq);
    }

    static String s(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
