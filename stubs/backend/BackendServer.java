/*
 * Stand-in for the app's servers (driver API, sign-in, upload, plugins, upgrade, push, logs), run on
 * this machine: HTTPS on :443 of the loopback address that stubs/backend/hosts gives all its hosts, plain HTTP on
 * :80 for the log collector. The JVM reaches it with -Djdk.net.hosts.file=stubs/backend/hosts
 * and trusts it with -Djavax.net.ssl.trustStore=stubs/backend/backend.p12 (password below).
 * HTTP/1.1 is served over plain sockets, one exchange a connection, so that reply headers keep the
 * exact names a real server sends (the JDK's HttpServer turns "Set-Cookie" into "Set-cookie").
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    public static final String KEYSTORE_PASSWORD = "backend";
    private static volatile ServerSocket https;
    private static volatile ServerSocket http;
    private static Store store;
    /** Tests run the app in several class loaders, each with its own copy of this class: the copy that
     * holds the ports leaves this in the JVM-wide system properties, so a later start() takes them over. */
    private static final String RUNNING = "backend.server.running";
    private static final java.io.Closeable SELF = BackendServer::stop;
    /** Daemon threads, so a test JVM ends without stop(). */
    private static final java.util.concurrent.ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });

    private BackendServer() {
    }

    /** Binds :443 (HTTPS) and :80 (HTTP) on the hosts file's address; a second call does nothing. */
    public static synchronized void start() throws Exception {
        if (https != null && !https.isClosed()) return;
        Object other = System.getProperties().get(RUNNING);
        if (other instanceof java.io.Closeable) ((java.io.Closeable) other).close();
        store();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = open("backend.p12")) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // the address the hosts file gives the app's hosts (a loopback one)
        InetAddress local = InetAddress.getByName("app.example");
        // a server just closed (by a test run in another class loader) may hold the ports a moment longer
        for (int i = 0; ; i++) {
            try {
                https = ssl.getServerSocketFactory().createServerSocket(443, 50, local);
                http = new ServerSocket(80, 50, local);
                break;
            } catch (java.net.BindException e) {
                if (https != null) https.close();
                https = null;
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
        accept(https, true);
        accept(http, false);
        System.getProperties().put(RUNNING, SELF);
    }

    public static synchronized void stop() {
        if (https == null) return;
        ServerSocket[] open = {https, http};
        https = null;
        http = null;
        for (ServerSocket server : open) {
            try {
                server.close();
            } catch (IOException ignored) {
                // closed already
            }
        }
        System.getProperties().remove(RUNNING, SELF);
    }

    private static void accept(ServerSocket server, boolean tls) {
        POOL.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    // close() lets a blocked accept take a connection that came in as stop() ran: that one is not served
                    if (server != https && server != http) {
                        s.close();
                        break;
                    }
                    POOL.execute(() -> exchange(s, tls));
                } catch (IOException e) {
                    // the server socket was closed by stop()
                }
            }
        });
    }

    /** Puts the store back to the seed data: seed.json, then each part's collections. */
    public static synchronized void reset() {
        store = new Store(read("seed.json"));
        for (String part : new String[] {"home", "route", "collect", "deliver", "handover", "centre", "device"}) store.add(read("seed-" + part + ".json"));
        long days = ChronoUnit.DAYS.between(SEED_DAY, LocalDate.now());
        for (String name : new String[] {"waybills", "orders"}) store.list(name).forEach(e -> shiftDates(e, days));
    }

    /** The day the seed's waybills are written for: reset() moves them (created, started, their stops' and orders' times)
     *  by whole days so that this day is the day the stand-in starts, as the app lists the last month's tasks. */
    private static final LocalDate SEED_DAY = LocalDate.of(2024, 6, 1);

    /** Moves the dates under [e] by [days]: "yyyy-MM-dd..." texts, and create_time in seconds. */
    private static void shiftDates(JsonElement e, long days) {
        if (e.isJsonArray()) e.getAsJsonArray().forEach(x -> shiftDates(x, days));
        if (!e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        for (String key : new ArrayList<>(o.keySet())) {
            JsonElement v = o.get(key);
            if (!v.isJsonPrimitive()) shiftDates(v, days);
            else if (key.equals("create_time") && v.getAsJsonPrimitive().isNumber()) o.addProperty(key, v.getAsLong() + days * 86400);
            else if (v.getAsString().matches("\\d{4}-\\d{2}-\\d{2}.*"))
                o.addProperty(key, LocalDate.parse(v.getAsString().substring(0, 10)).plusDays(days) + v.getAsString().substring(10));
        }
    }

    public static synchronized Store store() {
        if (store == null) reset();
        return store;
    }

    /** The README's start command: java ... backend.BackendServer */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in on " + https.getInetAddress().getHostAddress() + ":443 and :80");
        Thread.currentThread().join(); // serve until the process is stopped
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

    /** One HTTP/1.1 exchange: reads the request, writes the reply with "Connection: close" and closes. */
    private static void exchange(Socket socket, boolean tls) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int i = h.indexOf(':');
                if (i > 0) headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) body.write(in.readNBytes(n));
                while (!readLine(in).isEmpty()) continue;
            } else {
                body.write(in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0"))));
            }
            Resp resp;
            try {
                Req req = Req.parse(line.length > 1 ? line[1] : "/", headers, body.toByteArray(), tls);
                synchronized (BackendServer.class) {
                    resp = Routes.handle(store(), req);
                }
            } catch (Exception e) {
                resp = Resp.json(Routes.env(-1, "server error: " + e, null));
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 " + resp.code + (resp.code == 200 ? " OK" : " Error"));
            head.append("\r\nContent-Type: ").append(resp.type).append("\r\nContent-Length: ").append(resp.body.length)
                    .append("\r\nConnection: close");
            resp.headers.forEach(h -> head.append("\r\n").append(h));
            out.write(head.append("\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
            if (!"HEAD".equals(line[0])) out.write(resp.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away or sent no request
        }
    }

    /** A header line, without its CR LF. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    /** One request: host, path, all parameters (query, form, JSON top level, multipart fields), files, cookies. */
    static final class Req {
        String host = "";
        /** Scheme and Host header as the client named them, for links back to this server. */
        String origin = "";
        String path = "";
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> cookies = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        JsonObject json = new JsonObject();
        /** The body as text (not multipart). */
        String text = "";

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        static Req parse(String target, Map<String, String> headers, byte[] body, boolean tls) {
            Req r = new Req();
            String h = headers.getOrDefault("host", "");
            r.host = h.replaceAll(":\\d+$", "");
            r.origin = (tls ? "https://" : "http://") + h;
            int q = target.indexOf('?');
            r.path = q < 0 ? target : target.substring(0, q);
            r.headers.putAll(headers);
            form(q < 0 ? null : target.substring(q + 1), r.params);
            String cookie = headers.get("cookie");
            if (cookie != null) {
                for (String c : cookie.split(";")) {
                    int i = c.indexOf('=');
                    if (i > 0) r.cookies.put(c.substring(0, i).trim(), c.substring(i + 1).trim());
                }
            }
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("multipart/")) {
                multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
                return r;
            }
            r.text = new String(body, StandardCharsets.UTF_8);
            if (type.contains("json") || (body.length > 0 && body[0] == '{')) {
                JsonElement e;
                try {
                    e = JsonParser.parseString(r.text);
                } catch (RuntimeException notJson) {
                    return r; // a JSON-typed body that isn't JSON, e.g. a log line: kept as text
                }
                if (e.isJsonObject()) {
                    r.json = e.getAsJsonObject();
                    r.json.entrySet().forEach(en -> r.params.put(en.getKey(),
                            en.getValue().isJsonPrimitive() ? en.getValue().getAsString() : en.getValue().toString()));
                }
            } else {
                form(r.text, r.params);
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

    /** A reply: status, type, body and extra header lines ("Set-Cookie: ..."), sent as written. */
    static final class Resp {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final List<String> headers = new ArrayList<>();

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
            headers.add("Set-Cookie: " + name + "=" + value + "; Path=/");
            return this;
        }
    }
}
