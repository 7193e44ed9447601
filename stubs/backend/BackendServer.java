/*
 * Stand-in for the app's servers (driver API, sign-in, upload, plugins, upgrade, push, logs), run on
 * this machine: HTTPS on 127.0.0.1:443 for every host in stubs/backend/hosts, plain HTTP on
 * 127.0.0.1:80 for the log collector. The JVM reaches it with -Djdk.net.hosts.file=stubs/backend/hosts
 * and trusts it with -Djavax.net.ssl.trustStore=stubs/backend/backend.p12 (password below).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    public static final String KEYSTORE_PASSWORD = "backend";
    private static HttpsServer https;
    private static HttpServer http;
    private static Store store;
    /** Daemon threads, so a test JVM ends without stop(). */
    private static final java.util.concurrent.ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });

    private BackendServer() {
    }

    /** Binds 127.0.0.1:443 (HTTPS) and 127.0.0.1:80 (HTTP); a second call does nothing. */
    public static synchronized void start() throws Exception {
        if (https != null) return;
        store();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = open("backend.p12")) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", BackendServer::serve);
        s.setExecutor(POOL);
        HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        h.createContext("/", BackendServer::serve);
        h.setExecutor(POOL);
        s.start();
        h.start();
        https = s;
        http = h;
    }

    public static synchronized void stop() {
        if (https == null) return;
        https.stop(0);
        http.stop(0);
        https = null;
        http = null;
    }

    /** Puts the store back to the seed data. */
    public static synchronized void reset() {
        store = new Store(read("seed.json"));
    }

    public static synchronized Store store() {
        if (store == null) reset();
        return store;
    }

    /** The README's start command: java ... backend.BackendServer */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in on 127.0.0.1:443 and :80");
    }

    /** Files beside this class: on the class path, else stubs/backend from the working directory up. */
    static InputStream open(String name) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream(name);
        if (in != null) return in;
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path p = d.resolve("stubs/backend").resolve(name);
            if (Files.exists(p)) return Files.newInputStream(p);
        }
        throw new IOException("stubs/backend/" + name + " not found");
    }

    static String read(String name) {
        try (InputStream in = open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req req = Req.parse(ex);
            synchronized (BackendServer.class) {
                resp = Routes.handle(store(), req);
            }
        } catch (Exception e) {
            resp = Resp.json(Routes.env(-1, "server error: " + e, null));
        }
        resp.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.code, resp.body.length == 0 ? -1 : resp.body.length);
        if (resp.body.length > 0) ex.getResponseBody().write(resp.body);
        ex.close();
    }

    /** One request: host, path, all parameters (query, form, JSON top level, multipart fields), files, cookies. */
    static final class Req {
        String host = "";
        String path = "";
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> cookies = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        JsonObject json = new JsonObject();

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        static Req parse(HttpExchange ex) throws IOException {
            Req r = new Req();
            String h = ex.getRequestHeaders().getFirst("Host");
            r.host = h == null ? "" : h.replaceAll(":\\d+$", "");
            r.path = ex.getRequestURI().getPath();
            ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
            form(ex.getRequestURI().getRawQuery(), r.params);
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String c : cookie.split(";")) {
                    int i = c.indexOf('=');
                    if (i > 0) r.cookies.put(c.substring(0, i).trim(), c.substring(i + 1).trim());
                }
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
            } else if (type.contains("json") || (body.length > 0 && body[0] == '{')) {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) {
                    r.json = e.getAsJsonObject();
                    r.json.entrySet().forEach(en -> r.params.put(en.getKey(),
                            en.getValue().isJsonPrimitive() ? en.getValue().getAsString() : en.getValue().toString()));
                }
            } else {
                form(new String(body, StandardCharsets.UTF_8), r.params);
            }
            return r;
        }

        static void form(String s, Map<String, String> into) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }

        private static void multipart(byte[] body, String boundary, Req r) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String data = part.substring(split + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                String name = head.replaceAll("(?s)^.*?[; ]name=\"([^\"]*)\".*", "$1");
                byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) r.files.put(name, bytes);
                else r.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** A reply: status, type, body and extra headers (Set-Cookie). */
    static final class Resp {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new HashMap<>();

        static Resp json(JsonElement e) {
            Resp r = new Resp();
            r.body = e.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Resp bytes(byte[] b, String type) {
            Resp r = new Resp();
            r.body = b;
            r.type = type;
            return r;
        }

        static Resp status(int code, String msg) {
            Resp r = bytes(msg.getBytes(StandardCharsets.UTF_8), "text/plain");
            r.code = code;
            return r;
        }

        Resp cookie(String name, String value) {
            headers.put("Set-Cookie", name + "=" + value + "; Path=/");
            return this;
        }
    }
}
