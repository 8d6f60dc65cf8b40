/*
 * Part of the backend stand-in (see StubServer): the route planner. Each site stores a graph of its
 * points (position, altitude) and of the links between them, each link named after the slope or
 * lift it follows (pistes.json and remontees.json give its difficulty or type and its state), or a
 * footpath when neither file holds its name. A route is the fastest way through that graph from the
 * point nearest the start to the point nearest the end, leaving out the links the options exclude.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

class Itineraire {

    /** GET_PISTES_AERIALS: the site's slopes and lifts, each placed at the point it starts from. */
    static JSONObject pistesAerials(JSONObject request) throws Exception {
        Site site = Site.of(request.optString("SITE_ID"));
        if (site == null) {
            return new JSONObject().put("Status", false);
        }
        JSONArray pistes = new JSONArray();
        JSONArray aerials = new JSONArray();
        for (JSONObject link : site.links) {
            String name = link.getString("Name");
            JSONArray gps = site.points.get(link.getString("From")).getJSONArray("Gps");
            if (site.pistes.containsKey(name)) {
                pistes.put(new JSONObject().put("Name", name).put("Gps", gps)
                        .put("Difficulty", site.pistes.get(name).getString("Difficulty")).put("Type", JSONObject.NULL));
            } else if (site.lifts.containsKey(name)) {
                aerials.put(new JSONObject().put("Name", name).put("Gps", gps)
                        .put("Difficulty", JSONObject.NULL).put("Type", site.lifts.get(name).getString("Type")));
            }
        }
        return new JSONObject().put("Status", true).put("Pistes", pistes).put("Aerials", aerials);
    }

    /**
     * GET_ITINERAIRE: the route as GPX (route points, each with its desc, then the track), its steps
     * and its totals; GPX null when no route joins the two points.
     */
    static JSONObject itineraire(JSONObject request) throws Exception {
        Site site = Site.of(request.optString("SITE_ID"));
        if (site == null) {
            return new JSONObject().put("Status", false).put("GPX", JSONObject.NULL);
        }
        String vehicle = request.optString("VEHICULE");
        String from = site.nearest(Double.parseDouble(request.getString("LATITUDED")), Double.parseDouble(request.getString("LONGITUDED")));
        String to = site.nearest(Double.parseDouble(request.getString("LATITUDEF")), Double.parseDouble(request.getString("LONGITUDEF")));
        // The stored graph holds the winter links only.
        List<JSONObject> path = vehicle.equals("ski") || vehicle.isEmpty() ? site.fastest(from, to, request) : null;
        if (path == null) {
            return new JSONObject().put("Status", true).put("GPX", JSONObject.NULL);
        }

        JSONArray steps = new JSONArray();
        StringBuilder route = new StringBuilder();
        StringBuilder track = new StringBuilder();
        int minutes = 0, up = 0, down = 0;
        track.append(site.trackPoint(from));
        for (JSONObject link : path) {
            JSONObject start = site.points.get(link.getString("From"));
            int metres = (int) Math.round(site.length(link));
            int stepMinutes = (int) Math.max(1, Math.round(site.seconds(link) / 60));
            int climb = site.points.get(link.getString("To")).getInt("Altitude") - start.getInt("Altitude");
            up += Math.max(climb, 0);
            down += Math.max(-climb, 0);
            minutes += stepMinutes;
            steps.put(new JSONObject().put("name", link.getString("Name")).put("type", site.type(link))
                    .put("difficulty", site.pistes.containsKey(link.getString("Name"))
                            ? site.pistes.get(link.getString("Name")).getString("Difficulty") : JSONObject.NULL)
                    .put("distance", metres).put("time", stepMinutes));
            route.append(routePoint(start, link.getString("Name"), metres, Math.round(site.seconds(link) * 1000)));
            track.append(site.trackPoint(link.getString("To")));
        }
        route.append(routePoint(site.points.get(to), to, 0, 0));

        String gpx = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>\n"
                + "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" xmlns:gh=\"https://graphhopper.com/public/schema/gpx-1.0\""
                + " creator=\"route stand-in\" version=\"1.1\">\n"
                + "<metadata><name>" + xml(from + " - " + to) + "</name></metadata>\n"
                + "<rte>\n" + route + "</rte>\n"
                + "<trk><name>" + xml(from + " - " + to) + "</name><trkseg>\n" + track + "</trkseg></trk>\n"
                + "</gpx>\n";
        JSONObject info = new JSONObject().put("time", String.valueOf(minutes))
                .put("denivelePos", up + " m").put("deniveleNeg", down + " m");
        return new JSONObject().put("Status", true).put("GPX", gpx).put("Itineraire", steps).put("Info", info);
    }

    private static String routePoint(JSONObject point, String desc, int metres, long millis) throws Exception {
        JSONArray gps = point.getJSONArray("Gps");
        return "<rtept lat=\"" + gps.getDouble(0) + "\" lon=\"" + gps.getDouble(1) + "\"><desc>" + xml(desc) + "</desc>"
                + "<extensions><gh:distance>" + metres + "</gh:distance><gh:time>" + millis + "</gh:time></extensions></rtept>\n";
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** One site's graph, with its slopes and lifts by name. */
    private static class Site {
        final Map<String, JSONObject> points = new HashMap<>();
        final List<JSONObject> links = new ArrayList<>();
        final Map<String, JSONObject> pistes = new HashMap<>();
        final Map<String, JSONObject> lifts = new HashMap<>();

        static Site of(String siteId) throws Exception {
            JSONObject graph = Data.get("itineraire").optJSONObject(siteId);
            JSONObject pistes = Data.get("pistes").optJSONObject(siteId);
            JSONObject lifts = Data.get("remontees").optJSONObject(siteId);
            if (graph == null || pistes == null || lifts == null) {
                return null;
            }
            Site site = new Site();
            JSONArray points = graph.getJSONArray("Points");
            for (int i = 0; i < points.length(); i++) {
                site.points.put(points.getJSONObject(i).getString("Name"), points.getJSONObject(i));
            }
            JSONArray links = graph.getJSONArray("Links");
            for (int i = 0; i < links.length(); i++) {
                site.links.add(links.getJSONObject(i));
            }
            JSONArray slopes = pistes.getJSONArray("Pistes");
            for (int i = 0; i < slopes.length(); i++) {
                site.pistes.put(slopes.getJSONObject(i).getString("Name"), slopes.getJSONObject(i));
            }
            JSONArray aerials = lifts.getJSONArray("Aerials");
            for (int i = 0; i < aerials.length(); i++) {
                site.lifts.put(aerials.getJSONObject(i).getString("Name"), aerials.getJSONObject(i));
            }
            return site;
        }

        /** The stored point closest to a position. */
        String nearest(double lat, double lon) throws Exception {
            String best = null;
            double bestMetres = Double.MAX_VALUE;
            for (JSONObject point : points.values()) {
                JSONArray gps = point.getJSONArray("Gps");
                double metres = metres(lat, lon, gps.getDouble(0), gps.getDouble(1));
                if (metres < bestMetres) {
                    bestMetres = metres;
                    best = point.getString("Name");
                }
            }
            return best;
        }

        /** "downhill" for a slope, the lift's type for a lift, "connection" for a footpath. */
        String type(JSONObject link) throws Exception {
            String name = link.getString("Name");
            if (pistes.containsKey(name)) {
                return "downhill";
            }
            return lifts.containsKey(name) ? lifts.get(name).getString("Type") : "connection";
        }

        /** Whether the options let a route take this link. */
        boolean allowed(JSONObject link, JSONObject options) throws Exception {
            String name = link.getString("Name");
            JSONObject piste = pistes.get(name);
            JSONObject lift = lifts.get(name);
            JSONObject stored = piste != null ? piste : lift;
            if (stored != null && options.optBoolean("ROUTEOPEN") && !stored.getString("Status").equals("O")) {
                return false;
            }
            if (piste != null) {
                String difficulty = piste.getString("Difficulty");
                return !(options.optBoolean("WITHOUTNOIRE") && (difficulty.equals("advanced") || difficulty.equals("expert")))
                        && !(options.optBoolean("WITHOUTROUGE") && difficulty.equals("intermediate"));
            }
            return lift == null || !(options.optBoolean("WITHOUTTK") && isDrag(lift.getString("Type")));
        }

        private static boolean isDrag(String type) {
            return type.equals("t-bar") || type.equals("j-bar") || type.equals("platter")
                    || type.equals("drag_lift") || type.equals("rope_tow");
        }

        /** Length of a link in metres, along the slope between its two points. */
        double length(JSONObject link) throws Exception {
            JSONObject a = points.get(link.getString("From"));
            JSONObject b = points.get(link.getString("To"));
            double flat = metres(a.getJSONArray("Gps").getDouble(0), a.getJSONArray("Gps").getDouble(1),
                    b.getJSONArray("Gps").getDouble(0), b.getJSONArray("Gps").getDouble(1));
            double climb = b.getInt("Altitude") - a.getInt("Altitude");
            return Math.sqrt(flat * flat + climb * climb);
        }

        /** Time on a link in seconds: its length at the speed of its lift type or slope difficulty. */
        double seconds(JSONObject link) throws Exception {
            String name = link.getString("Name");
            double speed; // metres a second
            if (pistes.containsKey(name)) {
                switch (pistes.get(name).getString("Difficulty")) {
                    case "novice": speed = 4; break;
                    case "easy": speed = 6; break;
                    case "intermediate": speed = 8; break;
                    default: speed = 9; break;
                }
            } else if (lifts.containsKey(name)) {
                String type = lifts.get(name).getString("Type");
                switch (type) {
                    case "magic_carpet": speed = 0.8; break;
                    case "chair_lift": speed = 2.3; break;
                    case "mixed_lift": speed = 3; break;
                    case "gondola": speed = 5; break;
                    case "cable_car": speed = 8; break;
                    case "funicular": speed = 7; break;
                    default: speed = 2.5; break;
                }
            } else {
                speed = 1.2;
            }
            return length(link) / speed;
        }

        /** Dijkstra over the allowed links: the fastest chain of links, or null when none joins them. */
        List<JSONObject> fastest(String from, String to, JSONObject options) throws Exception {
            Map<String, Double> best = new HashMap<>();
            Map<String, JSONObject> via = new HashMap<>();
            PriorityQueue<Object[]> queue = new PriorityQueue<>((x, y) -> Double.compare((Double) x[1], (Double) y[1]));
            best.put(from, 0d);
            queue.add(new Object[]{from, 0d});
            while (!queue.isEmpty()) {
                Object[] head = queue.poll();
                String point = (String) head[0];
                double time = (Double) head[1];
                if (time > best.get(point)) {
                    continue;
                }
                if (point.equals(to)) {
                    break;
                }
                for (JSONObject link : links) {
                    if (link.getString("From").equals(point) && allowed(link, options)) {
                        String next = link.getString("To");
                        double arrival = time + seconds(link);
                        if (arrival < best.getOrDefault(next, Double.MAX_VALUE)) {
                            best.put(next, arrival);
                            via.put(next, link);
                            queue.add(new Object[]{next, arrival});
                        }
                    }
                }
            }
            if (!best.containsKey(to)) {
                return null;
            }
            List<JSONObject> path = new ArrayList<>();
            for (String point = to; !point.equals(from); point = via.get(point).getString("From")) {
                path.add(via.get(point));
            }
            Collections.reverse(path);
            return path;
        }

        String trackPoint(String name) throws Exception {
            JSONObject point = points.get(name);
            return "<trkpt lat=\"" + point.getJSONArray("Gps").getDouble(0) + "\" lon=\"" + point.getJSONArray("Gps").getDouble(1)
                    + "\"><ele>" + point.getInt("Altitude") + "</ele></trkpt>\n";
        }

        /** Distance in metres between two positions on the Earth (haversine). */
        static double metres(double lat1, double lon1, double lat2, double lon2) {
            double dLat = Math.toRadians(lat2 - lat1);
            double dLon = Math.toRadians(lon2 - lon1);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
            return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        }
    }
}
