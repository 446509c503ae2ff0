// Stand-in for the app's server (not available): the made-up transit data (stubs/server/data/transit.txt, or -Dserver.data=FILE) and the searches over it.
package server;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Transit {
    static final double WALK = 80, BUS = 330, METRO = 580, COACH = 1000; // metres a minute
    static final double NEAR = 1500; // farthest walk to a station, metres

    final List<String[]> cities = new ArrayList<String[]>(); // code, name, pinyin, province, lng, lat, metro
    final Map<String, String[]> stations = new LinkedHashMap<String, String[]>(); // id, city, name, lng, lat
    final Map<String, String[]> lines = new LinkedHashMap<String, String[]>(); // id, city, name, type, first, last, ids
    final Map<String, String[]> backs = new LinkedHashMap<String, String[]>(); // each line's other direction, the same fields
    final List<String[]> pois = new ArrayList<String[]>(); // id, city, name, address, lng, lat
    final List<String[]> users = new ArrayList<String[]>(); // mobile, password, nick
    final List<String[]> fqas = new ArrayList<String[]>(); // category, category name, topic, solution
    final List<String[]> apps = new ArrayList<String[]>(); // id, position, system, name, logo picture, versions, summary, app mark

    Transit() throws IOException {
        String file = System.getProperty("server.data", "stubs/server/data/transit.txt");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            for (String row; (row = in.readLine()) != null; ) {
                if (row.startsWith("#") || row.trim().isEmpty()) {
                    continue;
                }
                String[] c = row.split("\t");
                String[] rest = java.util.Arrays.copyOfRange(c, 1, c.length);
                switch (c[0]) {
                    case "city": cities.add(rest); break;
                    case "station": stations.put(rest[0], rest); break;
                    case "line": lines.put(rest[0], rest); backs.put(other(rest[0]), back(rest)); break;
                    case "poi": pois.add(rest); break;
                    case "user": users.add(rest); break;
                    case "fqa": fqas.add(rest); break;
                    case "app": apps.add(rest); break;
                    default: throw new IOException("bad row: " + row);
                }
            }
        }
    }

    /** The line run the other way: its id with "_r", its stops reversed. */
    private static String[] back(String[] l) {
        List<String> ids = new ArrayList<String>(java.util.Arrays.asList(l[6].split(",")));
        Collections.reverse(ids);
        String[] r = l.clone();
        r[0] = other(l[0]);
        r[6] = String.join(",", ids);
        return r;
    }

    /** The id of a line direction's other direction. */
    static String other(String id) {
        return id.endsWith("_r") ? id.substring(0, id.length() - 2) : id + "_r";
    }

    /** A line direction by id: a line as the data gives it, or its other direction. */
    String[] line(String id) {
        return lines.containsKey(id) ? lines.get(id) : backs.get(id);
    }

    /** The line of a direction: the data's row. */
    String[] base(String[] l) {
        return lines.containsKey(l[0]) ? l : lines.get(other(l[0]));
    }

    static boolean surface(String[] l) {
        return "bus".equals(l[3]) || "metro".equals(l[3]);
    }

    static double speed(String[] l) {
        return "metro".equals(l[3]) ? METRO : "coach".equals(l[3]) ? COACH : BUS;
    }

    String cityName(String code) {
        for (String[] c : cities) {
            if (c[0].equals(code) || c[1].equals(code)) {
                return c[1];
            }
        }
        return "";
    }

    static double[] point(String s) {
        String[] p = s == null ? new String[0] : s.split(",");
        try {
            return p.length < 2 ? null : new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double[] point(String[] row, int at) {
        return new double[]{Double.parseDouble(row[at]), Double.parseDouble(row[at + 1])};
    }

    /** Metres between two lng,lat points on a sphere of radius 6371 km. */
    static double metres(double[] a, double[] b) {
        double la1 = Math.toRadians(a[1]), la2 = Math.toRadians(b[1]), dl = Math.toRadians(b[0] - a[0]);
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371000.0 * Math.asin(Math.sqrt(h));
    }

    String[] nearestCity(double[] p) {
        String[] best = null;
        for (String[] c : cities) {
            if (best == null || metres(p, point(c, 4)) < metres(p, point(best, 4))) {
                best = c;
            }
        }
        return best;
    }

    /** Stations within the walking distance of p, nearest first. */
    List<String[]> near(final double[] p, double within) {
        List<String[]> r = new ArrayList<String[]>();
        for (String[] s : stations.values()) {
            if (metres(p, point(s, 3)) <= within) {
                r.add(s);
            }
        }
        Collections.sort(r, new Comparator<String[]>() {
            public int compare(String[] a, String[] b) {
                return Double.compare(metres(p, point(a, 3)), metres(p, point(b, 3)));
            }
        });
        return r;
    }

    List<String> stops(String[] line) {
        return java.util.Arrays.asList(line[6].split(","));
    }

    List<String[]> linesAt(String stationId) {
        List<String[]> r = new ArrayList<String[]>();
        for (String[] l : lines.values()) {
            if (stops(l).contains(stationId)) {
                r.add(l);
            }
        }
        return r;
    }

    /** Both directions of the lines stopping at the station. */
    List<String[]> directionsAt(String stationId) {
        List<String[]> r = new ArrayList<String[]>();
        for (String[] l : linesAt(stationId)) {
            r.add(l);
            r.add(backs.get(other(l[0])));
        }
        return r;
    }

    /** One ride from station a to station b along the line direction's order: the stop ids passed, or null. */
    List<String> ride(String[] line, String a, String b) {
        List<String> s = stops(line);
        int i = s.indexOf(a), j = s.indexOf(b);
        return i < 0 || j <= i ? null : new ArrayList<String>(s.subList(i, j + 1));
    }

    double length(List<String> ids) {
        double m = 0;
        for (int i = 1; i < ids.size(); i++) {
            m += metres(point(stations.get(ids.get(i - 1)), 3), point(stations.get(ids.get(i)), 3));
        }
        return m;
    }

    /**
     * A place the app names: "lng,lat" (an accuracy after them or not), a station or POI id, or a station or
     * POI name, the name of its city in front or not ("广州 北京路", "北京路").
     */
    double[] place(String s) {
        double[] p = point(s);
        if (p != null) {
            return p;
        }
        String name = s.replace(" ", "");
        for (String[] st : stations.values()) {
            if (st[0].equals(s) || st[2].equals(name) || (cityName(st[1]) + st[2]).equals(name)) {
                return point(st, 3);
            }
        }
        for (String[] poi : pois) {
            if (poi[0].equals(s) || poi[2].equals(name) || (cityName(poi[1]) + poi[2]).equals(name)) {
                return point(poi, 4);
            }
        }
        return null;
    }

    /** Plans from s to d in a city: walk, one ride or two rides with a change at a shared station, walk; fastest first. */
    List<List<Object[]>> plans(double[] s, double[] d) {
        List<List<Object[]>> plans = new ArrayList<List<Object[]>>();
        for (String[] a : near(s, NEAR)) {
            for (String[] b : near(d, NEAR)) {
                for (String[] l1 : directionsAt(a[0])) {
                    List<String> r1 = ride(l1, a[0], b[0]);
                    if (r1 != null && surface(l1)) {
                        plans.add(plan(s, d, new Object[]{l1, r1}));
                    }
                    for (String t : stops(l1)) {
                        for (String[] l2 : directionsAt(t)) {
                            List<String> x = ride(l1, a[0], t), y = ride(l2, t, b[0]);
                            if (base(l2) != base(l1) && x != null && y != null && surface(l1) && surface(l2)) {
                                plans.add(plan(s, d, new Object[]{l1, x}, new Object[]{l2, y}));
                            }
                        }
                    }
                }
            }
        }
        return fastest(plans);
    }

    /**
     * Plans from s to d in another city: in the start's city to a stop of an intercity line (of the kind, any
     * kind when null), the line along its order to a stop in the destination's city, on from there to d.
     */
    List<List<Object[]>> intercity(double[] s, double[] d, String kind) {
        String from = nearestCity(s)[0], to = nearestCity(d)[0];
        List<List<Object[]>> plans = new ArrayList<List<Object[]>>();
        for (String[] l : lines.values()) {
            for (String[] line : new String[][]{l, backs.get(other(l[0]))}) {
                if (surface(line) || (kind != null && !kind.equals(line[3]))) {
                    continue;
                }
                List<String> ids = stops(line);
                for (int i = 0; i < ids.size(); i++) {
                    for (int j = i + 1; j < ids.size(); j++) {
                        String[] a = stations.get(ids.get(i)), b = stations.get(ids.get(j));
                        if (!a[1].equals(from) || !b[1].equals(to)) {
                            continue;
                        }
                        List<Object[]> before = reach(s, point(a, 3)), after = reach(point(b, 3), d);
                        if (before != null && after != null) {
                            List<Object[]> legs = new ArrayList<Object[]>(before);
                            legs.add(ride(line, new ArrayList<String>(ids.subList(i, j + 1))));
                            legs.addAll(after);
                            plans.add(legs);
                        }
                    }
                }
            }
        }
        return fastest(plans);
    }

    /** The fastest way from s to d in a city: its fastest plan, or a walk when that is as fast or none goes; null when none. */
    private List<Object[]> reach(double[] s, double[] d) {
        List<List<Object[]>> plans = plans(s, d);
        List<Object[]> walk = new ArrayList<Object[]>();
        walk(walk, s, d);
        if (metres(s, d) <= NEAR && (plans.isEmpty() || minutes(walk) <= minutes(plans.get(0)))) {
            return walk;
        }
        return plans.isEmpty() ? null : plans.get(0);
    }

    private List<List<Object[]>> fastest(List<List<Object[]>> plans) {
        Collections.sort(plans, new Comparator<List<Object[]>>() {
            public int compare(List<Object[]> a, List<Object[]> b) {
                return Integer.compare(minutes(a), minutes(b));
            }
        });
        List<List<Object[]>> r = new ArrayList<List<Object[]>>();
        for (List<Object[]> p : plans) {
            if (r.size() < 5 && !same(r, p)) {
                r.add(p);
            }
        }
        return r;
    }

    private boolean same(List<List<Object[]>> taken, List<Object[]> p) {
        for (List<Object[]> q : taken) {
            if (names(q).equals(names(p))) {
                return true;
            }
        }
        return false;
    }

    String names(List<Object[]> plan) {
        StringBuilder b = new StringBuilder();
        for (Object[] leg : plan) {
            if (leg[0] != null) {
                b.append(b.length() > 0 ? "→" : "").append(((String[]) leg[0])[2]);
            }
        }
        return b.toString();
    }

    /** Legs are {line or null for a walk, stop ids or {from, to} points, metres, minutes}. */
    private List<Object[]> plan(double[] s, double[] d, Object[]... rides) {
        List<Object[]> legs = new ArrayList<Object[]>();
        double[] at = s;
        for (Object[] r : rides) {
            @SuppressWarnings("unchecked") List<String> ids = (List<String>) r[1];
            walk(legs, at, point(stations.get(ids.get(0)), 3));
            legs.add(ride((String[]) r[0], ids));
            at = point(stations.get(ids.get(ids.size() - 1)), 3);
        }
        walk(legs, at, d);
        return legs;
    }

    /** A ride leg: its stops, metres and minutes (5 of them waiting). */
    private Object[] ride(String[] line, List<String> ids) {
        double m = length(ids);
        return new Object[]{line, ids, m, (int) Math.ceil(m / speed(line)) + 5};
    }

    /** A walk leg, left out when the two points are the same station. */
    private static void walk(List<Object[]> legs, double[] a, double[] b) {
        double m = metres(a, b);
        if (m >= 1) {
            legs.add(new Object[]{null, new double[][]{a, b}, m, (int) Math.ceil(m / WALK)});
        }
    }

    static int minutes(List<Object[]> plan) {
        int t = 0;
        for (Object[] leg : plan) {
            t += (Integer) leg[3];
        }
        return t;
    }
}
