// Stand-in for the app's server (not available): the RPC methods the app calls, each computed from its parameters, the transit data and the in-memory state.
package server;

import app.cache.core.CodecUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

final class Methods {
    /** An answer with a non-zero status; the message is the result the app shows. */
    static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    static final class User {
        final int id;
        final String mobile;
        String secret, nick = "", info = "", address = "", iconUrl = "";
        byte[] icon;
        /** Made by a code login and has no password of its own yet. */
        boolean token;
        final Set<String> plans = new LinkedHashSet<String>(), courses = new LinkedHashSet<String>();
        final Map<String, Rec> pois = new LinkedHashMap<String, Rec>();
        final BlockingQueue<Rec> inbox = new LinkedBlockingQueue<Rec>();

        User(int id, String mobile, String secret) {
            this.id = id;
            this.mobile = mobile;
            this.secret = secret;
        }
    }

    final StubServer server;
    final Transit data;
    final Map<String, User> users = new ConcurrentHashMap<String, User>();
    final Map<String, Rec> planById = new ConcurrentHashMap<String, Rec>();
    final Map<String, Integer> counters = new ConcurrentHashMap<String, Integer>();
    final Map<String, Rec> notices = new ConcurrentHashMap<String, Rec>();
    final List<Map<String, Object>> feedback = new java.util.concurrent.CopyOnWriteArrayList<Map<String, Object>>();
    final Random random = new Random();

    Methods(StubServer server, Transit data) {
        this.server = server;
        this.data = data;
        for (String[] u : data.users) {
            User user = addUser(u[0], CodecUtil.md5Utf8(u[1]));
            user.nick = u[2];
        }
    }

    String secretOf(String account) {
        User u = users.get(account);
        return u == null ? null : u.secret;
    }

    private User addUser(String mobile, String secret) {
        User u = new User(users.size() + 1, mobile, secret);
        users.put(mobile, u);
        return u;
    }

    private static String s(Map<String, Object> p, String key) {
        Object v = p.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static int i(Map<String, Object> p, String key) {
        Object v = p.get(key);
        return v instanceof Number ? ((Number) v).intValue() : v == null || "".equals(v) ? 0 : Integer.parseInt(v.toString());
    }

    private User user(String account) {
        User u = users.get(account);
        if (u == null) {
            throw new Refused("请先登录");
        }
        return u;
    }

    Object call(String method, Map<String, Object> p, String account) throws IOException, InterruptedException {
        switch (method) {
            case "updateKyJson": return cityJson();
            case "metroMapCitys": return metroJson();
            case "getLocateCity": return cityEntry(data.nearestCity(place(s(p, "point"))));
            case "stationsLocate": return stations(data.near(place(s(p, "point")), Transit.NEAR));
            case "courseMatch": return courseMatches(cityOf(s(p, "word")), wordOf(s(p, "word")));
            case "stationMatch": return stations(stationsNamed(cityOf(s(p, "word")), wordOf(s(p, "word"))));
            case "searchcourse": return courses(s(p, "city"), s(p, "keyword"));
            case "searchStation": return stations(stationsNamed(s(p, "c"), s(p, "key")));
            case "coursesOfStation": return linesAt(plain(s(p, "stid")));
            case "get": return get(s(p, "id"));
            case "getPoint": return getPoint(plain(s(p, "id")));
            case "getRegularRoutes": return regularRoutes(s(p, "cid"), i(p, "start"), i(p, "end"));
            case "planSearch": return planSearch(s(p, "s"), s(p, "d"), i(p, "opt"));
            case "poiMatch": return poiMatch(s(p, "city"), s(p, "word"));
            case "login": return userRec(user(account));
            case "smsCode": return sendCode(s(p, "mobile"), s(p, "verifyKey"), s(p, "verifyNum"), false);
            case "getbackPswVerify": return sendCode(s(p, "mobile"), s(p, "verifyKey"), s(p, "verifyNum"), true);
            case "getVerify": return verifyImage(s(p, "key"));
            case "loginWithCode": return loginWithCode(s(p, "mobile"), s(p, "vertifyCode"));
            case "getBanner": return banner(i(p, "place"));
            case "getAdvLink": return server.url() + "/";
            case "addCourseComment": return store(account, "CourseComment", p);
            case "searchCourseComment": return posts("CourseComment", "cid", s(p, "cid"), p.get("last"));
            case "addInteresting": return store(account, "Interesting", p);
            case "searchInteresting": return posts("Interesting", "topic", s(p, "topic"), p.get("last"));
            case "pushMessage": return hotspots(s(p, "last"), p.get("ids"));
            case "register": return register(s(p, "loginName"), s(p, "nickname"), s(p, "password"));
            case "resetPassword": return resetPassword(s(p, "mobile"), s(p, "code"), s(p, "vcode"), s(p, "psw"));
            case "setPassword": return setPassword(user(account), s(p, "verify"), s(p, "pass"));
            case "resetPsw": return resetPsw(user(account), s(p, "oldpsw"), s(p, "newpsw"));
            case "sendResetEmail": sendCode(s(p, "account"), s(p, "verifyKey"), s(p, "verifyNum"), false); return null; // the app takes any text for an error
            case "unRegister": return unRegister(s(p, "account"), s(p, "verifyKey"), s(p, "verifyNum"));
            case "updateUserInfo": return userRec(user(account));
            case "upLoadUserIcon": return uploadIcon(user(account), (byte[]) p.get("image"));
            case "modifyUserInfo": return modifyUserInfo(user(account), s(p, "nick"), s(p, "info"), s(p, "address"));
            case "favsPlanSync": return syncPlans(user(account), p);
            case "courseSync": return syncCourses(user(account), p);
            case "syncPoi": return syncPois(user(account), p);
            case "syncCounter": return syncCounter(p);
            case "poll": return poll(account, p.get("pts"), i(p, "timeout"));
            case "pushMsgDetial": return pushMsgDetail(s(p, "id"));
            case "createCsConsult": return consult(account, p);
            case "consultScore": store(account, "score", p); return feedback.get(feedback.size() - 1).get("_date"); // the app reads the date
            case "feedback": return store(account, "feedback", p);
            case "getNewVersion": return newVersion(s(p, "version"));
            case "loadFqaCategotys": return fqaCategories();
            case "loadCommFqaList": return fqaItems(null);
            case "categoryFqaList": return fqaItems(s(p, "id"));
            default: throw new Refused("未知方法：" + method);
        }
    }

    private double[] place(String s) {
        double[] p = data.place(s);
        if (p == null) {
            throw new Refused("无法识别的地点：" + s);
        }
        return p;
    }

    // ---- cities

    private String cityJson() {
        List<Object> cities = new ArrayList<Object>();
        for (String[] c : data.cities) {
            List<Object> sts = new ArrayList<Object>();
            for (String[] st : data.stations.values()) {
                if (st[1].equals(c[0])) {
                    sts.add(new Rec("").with("n", st[2]).with("c", st[0]).with("py", "").with("k", st[2]));
                }
            }
            cities.add(new Rec("").with("n", c[1]).with("c", c[0]).with("py", c[2]).with("k", c[1] + c[2]).with("sts", sts));
        }
        return json(cities);
    }

    private String metroJson() {
        List<Object> cities = new ArrayList<Object>();
        for (String[] c : data.cities) {
            if ("1".equals(c[6])) {
                cities.add(new Rec("").with("adcode", c[0]).with("cityname", c[1]));
            }
        }
        return json(cities);
    }

    private Rec cityEntry(String[] c) {
        return new Rec("CityEntry").with("id", Integer.parseInt(c[0])).with("n", c[1]).with("py", c[2]).with("p", c[3])
                .with("v", 1).with("k", c[1] + c[2]).with("c", 1).with("ep", c[1] + "市");
    }

    private String cityName(String code) {
        return data.cityName(code);
    }

    private boolean inCity(String rowCity, String city) {
        return city == null || city.isEmpty() || rowCity.equals(city) || cityName(rowCity).equals(city.replace("市", ""));
    }

    // ---- lines and stations

    private List<String[]> stationsNamed(String city, String word) {
        List<String[]> r = new ArrayList<String[]>();
        for (String[] st : data.stations.values()) {
            if (!word.isEmpty() && st[2].contains(word) && inCity(st[1], city)) {
                r.add(st);
            }
        }
        return r;
    }

    private Rec station(String[] st) {
        StringBuilder lines = new StringBuilder();
        for (String[] l : data.linesAt(st[0])) {
            lines.append(lines.length() > 0 ? "," : "").append(l[2]);
        }
        return new Rec("Station").with("id", st[0]).with("name", st[2]).with("caption", lines.toString())
                .with("point", st[3] + "," + st[4]).with("timestamp", new Date()).with("city", st[1])
                .with("full_name", cityName(st[1]) + st[2]);
    }

    private List<Object> stations(List<String[]> rows) {
        List<Object> r = new ArrayList<Object>();
        for (String[] st : rows) {
            r.add(station(st));
        }
        return r;
    }

    private String ends(String[] l) {
        List<String> ids = data.stops(l);
        return data.stations.get(ids.get(0))[2] + "—" + data.stations.get(ids.get(ids.size() - 1))[2];
    }

    /** The input tips send "city word" (the city the screen searches in, a space, what was typed). */
    private static String cityOf(String cityWord) {
        return cityWord.indexOf(' ') < 0 ? null : cityWord.substring(0, cityWord.indexOf(' '));
    }

    private static String wordOf(String cityWord) {
        return cityWord.substring(cityWord.indexOf(' ') + 1).trim();
    }

    private List<Object> courseMatches(String city, String word) {
        List<Object> r = new ArrayList<Object>();
        for (String[] l : data.lines.values()) {
            if (!word.isEmpty() && l[2].contains(word) && inCity(l[1], city)) {
                r.add(new Rec("CourseMatch").with("cid", l[0]).with("name", l[2]).with("subject", ends(l)));
            }
        }
        return r;
    }

    private Rec course(String[] l) {
        // A line direction's stations go as "id!name" (the app shows the name after the '!'); "metros" holds,
        // per station, the other metro lines stopping there (',' between lines, ';' between stations);
        // "reverse" names the line's other direction. Not synced: no "sync_date" (a line the app keeps goes
        // in its next sync's "add").
        List<String> ids = data.stops(l);
        List<String> stops = new ArrayList<String>();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            stops.add(ids.get(i) + "!" + data.stations.get(ids.get(i))[2]);
            StringBuilder metros = new StringBuilder();
            for (String[] other : data.linesAt(ids.get(i))) {
                if (other != data.base(l) && "metro".equals(other[3])) {
                    metros.append(metros.length() > 0 ? "," : "").append(other[2]);
                }
            }
            names.append(i > 0 ? ";" : "").append(metros);
        }
        double m = data.length(ids);
        return new Rec("TrafficCourse").with("id", l[0]).with("company", cityName(l[1]) + "公交").with("cosy", 0)
                .with("depart_info", data.stations.get(ids.get(0))[2]).with("first_time", minutes(l[4]))
                .with("full_fare", fare(l, m)).with("full_time", (int) Math.ceil(m / Transit.speed(l)))
                .with("last_time", minutes(l[5])).with("att_date", null).with("fav_date", null)
                .with("name", l[2]).with("stations", stops.toArray(new String[0])).with("metros", names.toString())
                .with("timestamp", new Date()).with("map_name", data.stations.get(ids.get(ids.size() - 1))[2])
                .with("type", l[3]).with("sync_date", null).with("reverse", Transit.other(l[0]))
                .with("type_name", "metro".equals(l[3]) ? "地铁" : "coach".equals(l[3]) ? "长途汽车" : "公交").with("city", l[1]);
    }

    /** A data file clock (hhmm, e.g. 2230) as the minutes of the day the app reads. */
    private static int minutes(String hhmm) {
        int t = Integer.parseInt(hhmm);
        return t / 100 * 60 + t % 100;
    }

    /** In fen, as the app reads fares: bus 2 yuan; metro 2 yuan for 4 km and 1 more for each further 4 km begun; coach 5 jiao a km begun. */
    private static int fare(String[] l, double metres) {
        return "coach".equals(l[3]) ? 50 * (int) Math.ceil(metres / 1000)
                : "metro".equals(l[3]) ? 200 + 100 * (int) Math.max(0, Math.ceil((metres - 4000) / 4000)) : 200;
    }

    /** The line search answers line descriptors (TrafficCourseVo), as the app's line list reads them. */
    private List<Object> courses(String city, String keyword) {
        List<Object> r = new ArrayList<Object>();
        for (String[] l : data.lines.values()) {
            if (inCity(l[1], city) && l[2].contains(keyword)) {
                r.add(lineInfo(l));
            }
        }
        return r;
    }

    private Rec lineInfo(String[] l) {
        List<String> ids = data.stops(l);
        return new Rec("TrafficCourseVo").with("cid", l[0]).with("name", l[2])
                .with("startstaion", data.stations.get(ids.get(0))[2])
                .with("deststaion", data.stations.get(ids.get(ids.size() - 1))[2])
                .with("firsttime", minutes(l[4])).with("lasttime", minutes(l[5])).with("type", l[3]);
    }

    private List<Object> linesAt(String stid) {
        List<Object> r = new ArrayList<Object>();
        for (String[] l : data.linesAt(stid)) {
            r.add(lineInfo(l));
        }
        return r;
    }

    /** The app sends an id as it holds it, with its type ("Station$gz04", "Course$gz_b2") or without. */
    private static String plain(String id) {
        return id == null ? null : id.substring(id.indexOf('$') + 1);
    }

    private Object get(String id) {
        id = plain(id);
        if (data.line(id) != null) {
            return course(data.line(id));
        }
        if (data.stations.containsKey(id)) {
            return station(data.stations.get(id));
        }
        if (planById.containsKey(id)) {
            return planById.get(id);
        }
        for (String[] poi : data.pois) {
            if (poi[0].equals(id)) {
                return poi(poi);
            }
        }
        throw new Refused("没有此项：" + id);
    }

    /** "lng,lat" of a place the app holds by id: a coordinate text ("lng,lat,accuracy" too), a station, a POI or a place name. */
    private String getPoint(String id) {
        double[] p = place(id);
        return p[0] + "," + p[1];
    }

    /** Departures each hour from the first bus, with the ride time and fare between the start and end stops; clocks in minutes of the day. */
    private List<Object> regularRoutes(String cid, int start, int end) {
        String[] l = data.line(plain(cid));
        if (l == null) {
            throw new Refused("没有此线路：" + cid);
        }
        List<String> ids = data.stops(l);
        if (start < 0 || end >= ids.size() || start >= end) {
            throw new Refused("站点序号不对");
        }
        double m = data.length(ids.subList(start, end + 1));
        int ride = (int) Math.ceil(m / Transit.speed(l));
        List<Object> r = new ArrayList<Object>();
        for (int t = minutes(l[4]); t <= minutes(l[5]); t += 60) {
            r.add(new Rec("CourseRegularRoute").with("start", start).with("end", end).with("name", l[2]).with("type", l[3])
                    .with("leaveTime", t).with("arriveTime", t + ride).with("fare", fare(l, m)).with("sell_url", ""));
        }
        return r;
    }

    // ---- plans

    /** Plans in a city, or between two cities on the intercity lines of the kind opt's low bits ask (6 coach, 3 train, 5 flight, else any). */
    private Rec planSearch(String s, String d, int opt) {
        double[] from = place(s), to = place(d);
        boolean across = !data.nearestCity(from)[0].equals(data.nearestCity(to)[0]);
        int v = opt & 0xFFF;
        String kind = v == 6 ? "coach" : v == 3 ? "train" : v == 5 ? "flight" : null;
        List<Object> plans = new ArrayList<Object>();
        for (List<Object[]> legs : across ? data.intercity(from, to, kind) : data.plans(from, to)) {
            plans.add(plan(s, d, legs, opt, across));
        }
        List<String> starts = new ArrayList<String>(), dests = new ArrayList<String>();
        for (String[] st : data.near(from, Transit.NEAR)) {
            starts.add(st[2]);
        }
        for (String[] st : data.near(to, Transit.NEAR)) {
            dests.add(st[2]);
        }
        return new Rec("ZcPlanSet").with("id", CodecUtil.md5Utf8(s + "|" + d + "|" + opt)).with("start", s).with("dest", d)
                .with("plans", plans).with("starts", starts.toArray(new String[0])).with("dests", dests.toArray(new String[0]))
                .with("options", opt).with("obscured_start", data.point(s) == null ? 1 : 0)
                .with("obscured_dest", data.point(d) == null ? 1 : 0);
    }

    /**
     * A plan as the app reads it: fares in fen, "flag" 4096 in a city and 8192 between cities, and between
     * cities the route text "boarding station<C>line</C>alighting station" of each intercity ride. Not synced:
     * no "sync_date" (a plan the app keeps goes in its next sync's "add").
     */
    private Rec plan(String s, String d, List<Object[]> legs, int opt, boolean across) {
        List<Object> json = new ArrayList<Object>();
        int fare = 0;
        String first = null, last = null;
        StringBuilder route = new StringBuilder();
        for (Object[] leg : legs) {
            String[] line = (String[]) leg[0];
            double m = (Double) leg[2];
            Rec r = new Rec("").with("distance", (int) Math.round(m)).with("time", leg[3]);
            if (line == null) {
                double[][] ab = (double[][]) leg[1];
                r.with("start", "").with("dest", "").with("stTop", ab[0][0] + "," + ab[0][1])
                        .with("dtTop", ab[1][0] + "," + ab[1][1]).with("fare", 0).with("mode", 0).with("inner", 0)
                        .with("direct", "").with("walkFlag", 0).with("courseList", "[]");
            } else {
                @SuppressWarnings("unchecked") List<String> ids = (List<String>) leg[1];
                String[] a = data.stations.get(ids.get(0)), b = data.stations.get(ids.get(ids.size() - 1));
                List<String> stops = data.stops(line);
                String toward = data.stations.get(stops.get(stops.size() - 1))[2];
                int f = fare(line, m), mode = "metro".equals(line[3]) ? 2 : "coach".equals(line[3]) ? 16 : 1;
                fare += f;
                first = first == null ? a[2] : first;
                last = b[2];
                if (!Transit.surface(line)) {
                    route.append(a[2]).append("<C>").append(line[2]).append("</C>").append(b[2]);
                }
                List<Object> lines = new ArrayList<Object>();
                lines.add(new Rec("").with("cid", line[0] + "!" + line[2]).with("flag", mode));
                r.with("start", a[0] + "!" + a[2]).with("dest", b[0] + "!" + b[2]).with("stTop", a[0]).with("dtTop", b[0])
                        .with("fare", f).with("mode", mode).with("inner", ids.size() - 1)
                        .with("direct", toward).with("walkFlag", 0).with("courseList", json(lines));
            }
            r.with("id", line == null ? "walk" : line[0]);
            json.add(r);
        }
        String id = CodecUtil.md5Utf8(s + "|" + d + "|" + data.names(legs));
        Rec plan = new Rec("ZcPlan").with("id", id).with("start", s).with("dest", d).with("startname", first)
                .with("destname", last).with("content", data.names(legs)).with("long_content", route.toString())
                .with("flag", across ? 8192 : 4096).with("fav_date", null).with("segments", json(json)).with("showable", "")
                .with("time", Transit.minutes(legs)).with("fare", fare).with("mode", opt).with("sync_date", null);
        planById.put(id, plan);
        return plan;
    }

    private Rec poi(String[] poi) {
        return new Rec("Poi").with("id", poi[0]).with("name", poi[2]).with("nick_name", "").with("fav_date", null)
                .with("att_date", null).with("caption", poi[3]).with("timestamp", new Date()).with("point", poi[4] + "," + poi[5])
                .with("sync_date", new Date()).with("city", cityName(poi[1])).with("is_station", 0).with("visible", 1);
    }

    private Rec poiMatch(String city, String word) {
        List<Object> r = new ArrayList<Object>();
        for (String[] poi : data.pois) {
            if (inCity(poi[1], city) && !word.isEmpty() && (poi[2].contains(word) || poi[3].contains(word))) {
                r.add(poi(poi));
            }
        }
        return new Rec("PoiMatchResult").with("showtips", r.isEmpty() ? 1 : 0).with("pois", r);
    }

    // ---- accounts

    private Rec userRec(User u) {
        return new Rec("ZuocheUser").with("id", String.valueOf(u.id)).with("login_name", u.mobile).with("nick_name", u.nick).with("nickname", u.nick)
                .with("password", u.secret).with("address", u.address).with("info", u.info).with("iconUrl", u.iconUrl)
                .with("token_login_name", u.mobile).with("token_login", u.token ? 1 : 0).with("p_timestamp", System.currentTimeMillis())
                .with("icon", "").with("img_update", null).with("account", u.mobile);
    }

    private String sendCode(String to, String imageKey, String imageCode, boolean registered) {
        String want = server.images.get(imageKey);
        if (want != null && !want.equalsIgnoreCase(imageCode)) {
            throw new Refused("图片验证码不对");
        }
        if (registered && !users.containsKey(to)) {
            throw new Refused("该账号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        server.codes.put(to, code);
        return "验证码已发送";
    }

    private Rec verifyImage(String key) throws IOException {
        if (key.isEmpty()) {
            key = Long.toHexString(random.nextLong());
        }
        String code = String.format("%04d", random.nextInt(10000));
        server.images.put(key, code);
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.BLUE);
        g.drawString(code, 20, 20);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return new Rec("VerifyImage").with("key", key).with("image", png.toByteArray());
    }

    private String code(String to) {
        String code = server.codes.get(to);
        if (code == null) {
            throw new Refused("请先获取验证码");
        }
        return code;
    }

    private Rec loginWithCode(String mobile, String vertifyCode) {
        String code = code(mobile);
        if (!CodecUtil.md5Utf8(mobile + code).equals(vertifyCode)) {
            throw new Refused("验证码不对");
        }
        User u = users.get(mobile);
        if (u == null) {
            u = addUser(mobile, null);
            u.token = true;
        }
        u.secret = CodecUtil.md5Utf8(code);
        server.codes.remove(mobile);
        return userRec(u);
    }

    /** G1 registration: a new account with the md5 of its password. */
    private Rec register(String loginName, String nickname, String secret) {
        if (loginName.isEmpty() || secret.isEmpty() || users.containsKey(loginName)) {
            throw new Refused(loginName.isEmpty() || secret.isEmpty() ? "请输入登录名和密码" : "该账号已注册");
        }
        User u = addUser(loginName, secret);
        u.nick = nickname;
        return userRec(u);
    }

    private Object resetPassword(String mobile, String code, String vcode, String psw) {
        String sms = code(mobile);
        User u = users.get(mobile);
        if (u == null || !CodecUtil.md5Utf8(CodecUtil.md5Utf8(sms) + mobile).equals(code)
                || !CodecUtil.md5Utf8(mobile + sms).equals(vcode)) {
            throw new Refused("验证码不对");
        }
        u.secret = CodecUtil.md5Utf8(psw);
        server.codes.remove(mobile);
        return null;
    }

    private Object setPassword(User u, String verify, String pass) {
        // verify is the secret the code login gave
        if (!u.secret.equals(verify)) {
            throw new Refused("验证码不对");
        }
        u.secret = CodecUtil.md5Utf8(pass);
        u.token = false;
        return null;
    }

    private Object resetPsw(User u, String oldpsw, String newpsw) {
        if (!CodecUtil.md5Utf8(oldpsw).equals(u.secret)) {
            throw new Refused("原密码不对");
        }
        u.secret = CodecUtil.md5Utf8(newpsw);
        return null; // the app takes any text for an error
    }

    /** The account is cancelled against the captcha image made for verifyKey. */
    private Object unRegister(String account, String verifyKey, String verifyNum) {
        String want = server.images.get(verifyKey);
        if (want == null || !want.equalsIgnoreCase(verifyNum)) {
            throw new Refused("图片验证码不对");
        }
        if (users.remove(account) == null) {
            throw new Refused("该账号未注册");
        }
        server.images.remove(verifyKey);
        return null;
    }

    private Object uploadIcon(User u, byte[] image) {
        u.icon = image;
        u.iconUrl = server.url() + "/icon/" + u.id;
        return u.iconUrl;
    }

    private Object modifyUserInfo(User u, String nick, String info, String address) {
        u.nick = nick;
        u.info = info;
        u.address = address;
        return null;
    }

    // ---- sync: the stored set, less what was deleted, plus what was added

    private static Collection<String> strings(Object v) {
        List<String> r = new ArrayList<String>();
        if (v instanceof Object[]) {
            v = java.util.Arrays.asList((Object[]) v);
        }
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) {
                r.add(o instanceof Map ? String.valueOf(((Map<?, ?>) o).get("id")) : String.valueOf(o));
            }
        } else if (v != null && !"".equals(v)) {
            r.addAll(java.util.Arrays.asList(String.valueOf(v).split(";")));
        }
        return r;
    }

    /** Ids as the app sends them ("Course$gz_b2", "ZcPlan$..."), kept plain. */
    private static void merge(Set<String> set, Map<String, Object> p) {
        for (String id : strings(p.get("add"))) {
            set.add(plain(id));
        }
        for (String id : strings(p.get("delete"))) {
            set.remove(plain(id));
        }
    }

    private List<Object> syncPlans(User u, Map<String, Object> p) {
        merge(u.plans, p);
        List<Object> r = new ArrayList<Object>();
        for (String id : u.plans) {
            if (planById.containsKey(id)) {
                Rec kept = new Rec("ZcPlan"); // a kept plan carries its favourite date
                kept.putAll(planById.get(id));
                r.add(kept.with("fav_date", new Date()));
            }
        }
        return r;
    }

    private List<Object> syncCourses(User u, Map<String, Object> p) {
        merge(u.courses, p);
        List<Object> r = new ArrayList<Object>();
        for (String id : u.courses) {
            if (data.line(id) != null) {
                r.add(course(data.line(id)).with("att_date", new Date())); // a kept line carries its favourite date
            }
        }
        return r;
    }

    @SuppressWarnings("unchecked")
    private List<Object> syncPois(User u, Map<String, Object> p) {
        Object add = p.get("add");
        for (Object o : add instanceof Collection ? (Collection<Object>) add : new ArrayList<Object>()) {
            Map<String, Object> m = (Map<String, Object>) o;
            Rec r = new Rec("Poi");
            for (String k : new String[]{"id", "name", "nick_name", "fav_date", "att_date", "caption", "timestamp",
                    "point", "sync_date", "city", "is_station", "visible"}) {
                Object v = m.get(k);
                r.with(k, v == null && (k.equals("is_station") || k.equals("visible")) ? 0 : v);
            }
            r.put("sync_date", new Date());
            u.pois.put(String.valueOf(m.get("id")), r);
        }
        for (String id : strings(p.get("delete"))) {
            u.pois.remove(id);
        }
        return new ArrayList<Object>(u.pois.values());
    }

    /** Adds each counter's value to the server's total; answers the totals, item by item (CounterStore keeps them as "hold"). */
    @SuppressWarnings("unchecked")
    private List<Object> syncCounter(Map<String, Object> p) {
        Object list = p.get("list");
        List<Object> totals = new ArrayList<Object>();
        for (Object o : list instanceof Collection ? (Collection<Object>) list : new ArrayList<Object>()) {
            Map<String, Object> m = (Map<String, Object>) o;
            totals.add(counters.merge(String.valueOf(m.get("id")), i(m, "value"), Integer::sum));
        }
        return totals;
    }

    /** For a version older than the latest: the package's address with version, notes and force flag as the app reads them. */
    private String newVersion(String version) throws IOException {
        if (server.latestVersion.compareTo(version) <= 0) {
            return "";
        }
        return server.url() + "/download/zuoche.apk?version=" + server.latestVersion + "&content="
                + java.net.URLEncoder.encode(server.newVersion, "UTF-8") + "&force=false";
    }

    // ---- messages

    /** Waits a short while for the next message to this account: a chat reply or a pushed notice. */
    private Object poll(String account, Object pts, int timeout) throws InterruptedException {
        User u = users.get(account);
        // pts at its maximum is the app's opening call of a polling round: it takes no message.
        if (u == null || Long.valueOf(Long.MAX_VALUE).equals(pts)) {
            return null;
        }
        long wait = timeout <= 0 ? 2000 : Math.min(timeout, 2000);
        return u.inbox.poll(wait, TimeUnit.MILLISECONDS);
    }

    /** Queues a message for a user, as the operators' side would; poll hands it over. */
    Rec push(String mobile, String subject, String content, String reference) {
        Rec m = new Rec("PushMessage").with("id", String.valueOf(System.nanoTime())).with("content", content)
                .with("expiry", 0).with("from", "客服").with("reference", reference).with("sendTime", new Date())
                .with("subject", subject).with("timestamp", System.currentTimeMillis()).with("type", 80);
        user(mobile).inbox.add(m);
        return m;
    }

    /** The operators close the user's consultation (conversation "c" + user id) and ask for a rating. */
    void survey(String mobile) {
        push(mobile, "c" + user(mobile).id + "!zc_survey", "请对本次服务评价", "");
    }

    /** A system message to a user: kept for pushMsgDetial and announced by a "system_msg" push naming it. */
    Rec notice(String mobile, String title, String content) {
        Rec n = new Rec("SysMessage").with("id", "n" + (notices.size() + 1)).with("content", content).with("picUrl", "")
                .with("linkUrl", "").with("sendTime", new Date()).with("title", title).with("type", 0);
        notices.put((String) n.get("id"), n);
        push(mobile, "system_msg", title, (String) n.get("id"));
        return n;
    }

    private Rec pushMsgDetail(String id) {
        if (notices.containsKey(id)) {
            return notices.get(id);
        }
        for (Map<String, Object> f : feedback) {
            if (id.equals(f.get("_id").toString())) {
                return new Rec("SysMessage").with("id", id).with("content", s(f, "content")).with("picUrl", "")
                        .with("linkUrl", "").with("sendTime", f.get("_date")).with("title", s(f, "_kind")).with("type", 0);
            }
        }
        throw new Refused("没有此消息：" + id);
    }

    private Date consult(String account, Map<String, Object> p) {
        store(account, "consult", p);
        if (users.containsKey(account)) {
            push(account, "zc_consultreply", "已收到您的咨询：" + s(p, "content"), "");
        }
        return new Date();
    }

    private Object store(String account, String kind, Map<String, Object> p) {
        Map<String, Object> f = new LinkedHashMap<String, Object>(p);
        f.put("_kind", kind);
        f.put("_account", account);
        f.put("_date", new Date());
        f.put("_id", feedback.size() + 1);
        feedback.add(f);
        return null;
    }

    // ---- G1 banners, comments and hotspots

    /** The banner of a place is the file "banner<place>" of stubs/server/data/files, if any. */
    private Rec banner(int place) {
        java.io.File f = new java.io.File(new java.io.File(new java.io.File(System.getProperty("server.data", "stubs/server/data/transit.txt")).getParentFile(), "files"), "banner" + place);
        if (!f.exists()) {
            return null;
        }
        return new Rec("Banner").with("id", String.valueOf(place)).with("remote_id", f.getName())
                .with("end_time", new Date(f.lastModified() + 30L * 24 * 3600 * 1000)).with("timestamp", new Date())
                .with("url", server.url() + "/");
    }

    /** Course comments or interesting posts stored for the key, newer than last when given. */
    private List<Object> posts(String kind, String keyName, String key, Object last) {
        List<Object> r = new ArrayList<Object>();
        for (Map<String, Object> f : feedback) {
            Date date = (Date) f.get("_date");
            if (!kind.equals(f.get("_kind")) || !key.equals(s(f, keyName))
                    || (last instanceof Date && !date.after((Date) last))) {
                continue;
            }
            Rec rec = new Rec(kind).with("id", String.valueOf(f.get("_id"))).with("author", author(s(f, "_account")))
                    .with("content", s(f, "content")).with("timestamp", date);
            if ("CourseComment".equals(kind)) {
                rec.with("course_id", key).with("environment", i(f, "environment")).with("service", i(f, "service"))
                        .with("coach_name", s(f, "coachName")).with("create_time", date).with("take_date", f.get("takeDate"));
            } else {
                rec.with("topic", key).with("appear_date", date).with("has_image", f.get("image") instanceof byte[] ? 1 : 0);
            }
            r.add(rec);
        }
        return r;
    }

    /** A post's author as the app reads it: the account, "!", the name shown (the nickname, else the account). */
    private String author(String account) {
        User u = users.get(account);
        return account + "!" + (u == null || u.nick.isEmpty() ? account : u.nick);
    }

    /** A hotspot for each comment on the given courses after the comment id last. */
    private List<Object> hotspots(String last, Object ids) {
        List<Object> r = new ArrayList<Object>();
        Collection<String> courses = strings(ids);
        int after = last.isEmpty() ? 0 : Integer.parseInt(last);
        for (Map<String, Object> f : feedback) {
            int id = (Integer) f.get("_id");
            String cid = s(f, "cid");
            if (id > after && "CourseComment".equals(f.get("_kind")) && courses.contains(cid)) {
                // shown for a week after the comment (the app lists the hotspots not ended)
                String[] line = data.lines.get(cid);
                r.add(new Rec("Hotspot").with("id", String.valueOf(id)).with("subject", line == null ? cid : line[2])
                        .with("content", s(f, "content")).with("iss_date", f.get("_date")).with("readed", 0)
                        .with("source", "CourseComment")
                        .with("end_date", new Date(((Date) f.get("_date")).getTime() + 7L * 24 * 3600 * 1000)).with("timestamp", f.get("_date")));
            }
        }
        return r;
    }

    // ---- FQA

    private List<Object> fqaCategories() {
        Map<String, Rec> r = new LinkedHashMap<String, Rec>();
        for (String[] f : data.fqas) {
            r.put(f[0], new Rec("FqaCategory").with("id", f[0]).with("icon", "").with("name", f[1]));
        }
        return new ArrayList<Object>(r.values());
    }

    private List<Object> fqaItems(String category) {
        List<Object> r = new ArrayList<Object>();
        for (int n = 0; n < data.fqas.size(); n++) {
            String[] f = data.fqas.get(n);
            if (category == null || category.equals(f[0])) {
                r.add(new Rec("FqaItem").with("id", String.valueOf(n + 1)).with("topic", f[2]).with("solution", f[3]));
            }
        }
        return r;
    }

    // ---- JSON for the answers the app parses as JSON text

    static String json(Object v) {
        if (v instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(b.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return b.append('}').toString();
        }
        if (v instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Object o : (List<?>) v) {
                b.append(b.length() > 1 ? "," : "").append(json(o));
            }
            return b.append(']').toString();
        }
        if (v instanceof Number || v == null) {
            return String.valueOf(v);
        }
        return '"' + v.toString().replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
