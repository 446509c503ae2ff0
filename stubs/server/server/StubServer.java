// Stand-in for the app's server (not available): a plain HTTP server on 127.0.0.1 speaking the app's RPC protocol over the made-up data in stubs/server/data.
package server;

import app.cache.core.CodecUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** start(), url(), stop(); codes holds the last SMS or e-mail code sent to each mobile or address. */
public final class StubServer {
    /** The account and secret the app signs with before anyone logs in. */
    static final String SYSTEM_ACCOUNT = "$android@site.example";
    static final String SYSTEM_SECRET = com.norsato.zuoche.user.ZuocheUser.systemPassword;

    public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    /** The text of the last captcha image made for each key. */
    public final Map<String, String> images = new ConcurrentHashMap<String, String>();
    /** Release notes and version getNewVersion names, with the package's address, to any older version. */
    public volatile String newVersion = "";
    public volatile String latestVersion = "";

    final Methods methods;
    final Web web = new Web(this);
    private HttpServer http;
    private int port;

    public StubServer() throws IOException {
        methods = new Methods(this, new Transit());
    }

    public synchronized StubServer start() throws IOException {
        // A restart after stop() comes back on the same port, as a server that was down would.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        port = http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** "http://127.0.0.1:PORT"; the RPC answers on every path, the app's own paths included. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (!"POST".equals(ex.getRequestMethod()) || type == null || !type.startsWith("x-omni/hex")) {
                web.handle(ex);
                return;
            }
            String account = account(ex, ex.getRequestURI().getPath());
            if (account == null) {
                send(ex, 403, "text/plain", new byte[0]);
                return;
            }
            Map<String, Object> req = Wire.read(ex.getRequestBody());
            if ("download".equals(req.get("_method"))) {
                // G1 RemoteCaller.download: the file's bytes, or nothing when it is missing or not
                // newer than the client's copy.
                send(ex, 200, "application/octet-stream", download((String) req.get("id"), (java.util.Date) req.get("lastModified")));
                return;
            }
            int id = (Integer) req.get("_id");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Object result;
            int status = 0;
            try {
                result = methods.call((String) req.get("_method"), req, account);
            } catch (Methods.Refused e) {
                status = 1;
                result = e.getMessage();
            }
            Wire.write(out, id, status, result);
            send(ex, 200, "x-omni/hex", out.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    /** The signing account when Z-SIGN is md5(secret + Z-KEY + tail) with its secret, else null. */
    String account(HttpExchange ex, String tail) throws IOException {
        String key = ex.getRequestHeaders().getFirst("Z-KEY");
        String sign = ex.getRequestHeaders().getFirst("Z-SIGN");
        if (key == null || sign == null || key.indexOf('-') < 0) {
            return null;
        }
        String account = URLDecoder.decode(key.substring(key.indexOf('-') + 1), "UTF-8");
        String secret = SYSTEM_ACCOUNT.equals(account) ? SYSTEM_SECRET : methods.secretOf(account);
        boolean ok = secret != null && sign.equals(CodecUtil.md5Utf8(secret + key + tail));
        return ok ? account : null;
    }

    /** A file from stubs/server/data/files by id. */
    static byte[] download(String id, java.util.Date lastModified) throws IOException {
        java.io.File dir = new java.io.File(System.getProperty("server.data", "stubs/server/data/transit.txt")).getParentFile();
        java.io.File f = new java.io.File(new java.io.File(dir, "files"), new java.io.File(String.valueOf(id)).getName());
        if (!f.isFile() || (lastModified != null && f.lastModified() <= lastModified.getTime())) {
            return new byte[0];
        }
        return java.nio.file.Files.readAllBytes(f.toPath());
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    /** The operators' side: a system message to the user with this mobile, announced by push. */
    public void notice(String mobile, String title, String content) {
        methods.notice(mobile, title, content);
    }

    /** The operators' side: the user's consultation ends with a satisfaction survey, announced by push. */
    public void survey(String mobile) {
        methods.survey(mobile);
    }

    /** The total the app has synced for a counter (syncCounter). */
    public int counter(String id) {
        return methods.counters.getOrDefault(id, 0);
    }

    /** What the app sent of one kind ("feedback", "consult", "score"), oldest first. */
    public java.util.List<Map<String, Object>> received(String kind) {
        java.util.List<Map<String, Object>> r = new java.util.ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : methods.feedback) {
            if (kind.equals(f.get("_kind"))) {
                r.add(f);
            }
        }
        return r;
    }
}
