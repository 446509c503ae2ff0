// Stand-in for the app's server (not available): the plain HTTP side, the order list (JSON), the booking pages (HTML forms, naming the signed user), the web login, user icons and the G1 promo pages (recommended apps, ad pictures).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Web {
    /** What the app's web requests are signed over (HttpClientFactory.signRequest). */
    static final String TOUCH = "zcw/booking/touch";

    final StubServer server;
    final List<Rec> orders = new java.util.concurrent.CopyOnWriteArrayList<Rec>();

    Web(StubServer server) {
        this.server = server;
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = form(ex.getRequestURI().getRawQuery());
        form.putAll(form(new String(read(ex.getRequestBody()), "UTF-8")));
        if (path.startsWith("/icon/")) {
            for (Methods.User u : server.methods.users.values()) {
                if (path.equals("/icon/" + u.id) && u.icon != null) {
                    StubServer.send(ex, 200, "image/png", u.icon);
                    return;
                }
            }
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        if (path.startsWith("/download/")) {
            // the update package getNewVersion names, from stubs/server/data/files
            byte[] file = StubServer.download(path.substring("/download/".length()), null);
            StubServer.send(ex, file.length == 0 ? 404 : 200, "application/vnd.android.package-archive", file);
            return;
        }
        if (path.endsWith("/promo/xianquanrecommendapp.jspx")) {
            // the recommended apps of the asked place and system
            List<Object> list = new ArrayList<Object>();
            for (String[] a : server.methods.data.apps) {
                if (a[1].equals(form.get("position")) && a[2].equals(form.get("sys"))) {
                    list.add(new Rec("").with("id", a[0]).with("name", a[3]).with("url", a[4]).with("versions", a[5])
                            .with("summary", a[6]).with("systemmark", Integer.parseInt(a[2])).with("appmark", a[7]));
                }
            }
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("rs", "succ");
            answer.put("list", list);
            StubServer.send(ex, 200, "application/json; charset=utf-8", Methods.json(answer).getBytes("UTF-8"));
            return;
        }
        if (path.endsWith("/promo/advertpic_aj.jspx")) {
            // an ad or logo picture by its id, from stubs/server/data/files
            byte[] file = StubServer.download(form.get("id"), null);
            StubServer.send(ex, file.length == 0 ? 404 : 200, "image/png", file);
            return;
        }
        String account = server.account(ex, TOUCH);
        if (path.endsWith("/orderlist.jspx")) {
            List<Object> list = new ArrayList<Object>();
            for (Rec o : orders) {
                if (o.get("account").equals(account) && (form.get("type") == null || form.get("type").equals(o.get("state")))) {
                    list.add(o);
                }
            }
            StubServer.send(ex, account == null ? 403 : 200, "application/json; charset=utf-8", Methods.json(list).getBytes("UTF-8"));
            return;
        }
        if (path.endsWith("/loginforweb") && account != null && form.containsKey("ref")) {
            // the web login: the signed user goes on to the page it names
            ex.getResponseHeaders().set("Location", server.url() + form.get("ref"));
            StubServer.send(ex, 302, "text/plain", new byte[0]);
            return;
        }
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>订票</title></head><body>");
        if (account != null) {
            page.append("<p>").append(account).append("</p>");
        }
        if (path.endsWith("/book") && account != null) {
            int count = Math.max(1, Integer.parseInt(form.getOrDefault("count", "1")));
            String when = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            Rec o = new Rec("").with("id", String.valueOf(orders.size() + 1)).with("state", "waitdepart")
                    .with("createTime", when).with("type", 1).with("amount", 30.0 * count).with("count", count)
                    .with("name", form.get("fromStation") + "—" + form.get("toStation")).with("down", form.get("toStation"))
                    .with("departTime", form.getOrDefault("departDate", when.substring(0, 10)) + " 08:00");
            orders.add(o.with("account", account));
            page.append("<p>已下单：").append(o.get("name")).append("，").append(count).append("张</p>");
        } else if (path.endsWith("/book")) {
            page.append("<p>请先登录</p>");
        }
        page.append("<form method=\"post\" action=\"book\">");
        for (String k : new String[]{"fromCity", "fromStation", "toCity", "toStation", "departDate", "count"}) {
            page.append("<p>").append(k).append(" <input name=\"").append(k).append("\" value=\"")
                    .append(form.getOrDefault(k, "").replace("\"", "&quot;").replace("<", "&lt;")).append("\"></p>");
        }
        page.append("<p><input type=\"submit\" value=\"预订\"></p></form></body></html>");
        StubServer.send(ex, 200, "text/html; charset=utf-8", page.toString().getBytes("UTF-8"));
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        return m;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }
}
