// Stands in for the app's remote book server: HTTP on 127.0.0.1 (JDK HttpServer), routes, form parsing, the `g` check.
package bookserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BookServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    final State state;

    public static void main(String[] args) throws IOException {
        BookServer s = start(Integer.getInteger("bookserver.port", 18613));
        System.out.println("book server on http://127.0.0.1:" + s.port() + "/");
    }

    /** Starts a server with fresh state on 127.0.0.1:port (0 picks a free port). */
    public static BookServer start(int port) throws IOException {
        return new BookServer(port);
    }

    private BookServer(int port) throws IOException {
        // Binds only the loopback address, so unlike the remote server it stands in for, only
        // clients on this machine can reach it.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        state = new State("http://127.0.0.1:" + http.getAddress().getPort() + "/");
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last SMS code made for a phone (also printed to stdout), or null. */
    public String smsCode(String phone) {
        synchronized (state) {
            State.Code c = state.codes.get(phone);
            return c == null ? null : c.code;
        }
    }

    /** One request's fields: query and form (url-encoded or multipart), and an uploaded file. */
    static final class Req {
        final Map<String, String> f = new HashMap<>();
        byte[] file;

        String s(String k) {
            String v = f.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** Whether `g` equals CFun.CreateGUKey(signed). */
        boolean signed(String signed) {
            return s("g").equals(gu(signed));
        }
    }

    /** CFun.CreateGUKey: MD5 hex (32, zero-padded) of s + "#bridania#gu", one leading '0' dropped. */
    static String gu(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((s + "#bridania#gu").getBytes(UTF_8));
            String h = String.format("%032x", new BigInteger(1, d));
            return h.startsWith("0") ? h.substring(1) : h;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Req r = parse(ex);
            State.Route route = state.routes.get(path);
            if (route != null) {
                Object out;
                synchronized (state) {
                    out = route.answer(r);
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(UTF_8));
            } else if (path.startsWith("img/") || path.startsWith("apptools/")) {
                byte[] img;
                synchronized (state) {
                    img = state.avatars.get(path);
                }
                // Every img/ or apptools/ path that is not an uploaded avatar gets the same
                // placeholder PNG with status 200. So the apptools/app.apk URL that
                // apptools/version hands out answers with an image, not an installable package.
                send(ex, 200, img != null ? "image/jpeg" : "image/png", img != null ? img : PLACEHOLDER);
            } else {
                send(ex, 404, "text/plain", ("no such URL: " + path).getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/")) {
            String b = "--" + ct.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
            Pattern name = Pattern.compile("name=\"([^\"]*)\"");
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote(b))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), val = part.substring(h + 4);
                if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
                Matcher mn = name.matcher(head);
                if (!mn.find()) continue;
                byte[] bytes = val.getBytes(ISO_8859_1);
                if (head.contains("filename=")) r.file = bytes;
                else r.f.put(mn.group(1), new String(bytes, UTF_8));
            }
        } else {
            form(new String(body, UTF_8), r);
        }
        return r;
    }

    private static void form(String s, Req r) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) r.f.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    /** The one plain cover/ad/avatar image: a grey 60x80 PNG with a darker frame. */
    private static final byte[] PLACEHOLDER = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAADwAAABQCAIAAADKqIEEAAAAXElEQVR42u3bQREAAAjDsPl3gDi8oILH7lIFMdBMYSlGb0nQ0NDQ0NDQ0NDQ0NDQ0NDQ0NDQ0NDQ0NDQ0NDQ0NDQ0NDQ0NDQ0NDQ0NDQ0NDQ0NDQ0NDQTWiX3HsHRKPgcwMB2VEAAAAASUVORK5CYII=");
}
