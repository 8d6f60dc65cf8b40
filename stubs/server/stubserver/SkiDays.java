/*
 * Part of the backend stand-in (see StubServer): the statistics of each user's ski days. For each
 * user (by PARTNER_ID, with the UID it belongs to) stats.json stores the days the app recorded: the
 * site, the start, the GPX track file, and each run in order (a lift ride or a slope: its name, km,
 * seconds, top speed and when it was reached, metres climbed or dropped). A run named after one of
 * the site's slopes (pistes.json) is "downhill" with that slope's difficulty, one named after a lift
 * (remontees.json) is "aerial", any other keeps the type and difficulty stored with it. Days from
 * May to October are summer days, the others winter days. The replies total those runs per day and
 * over the season.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class SkiDays {

    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH).withZone(ZoneId.of("GMT"));
    private static final String[] LEVELS = {"advanced", "easy", "intermediate", "novice"};
    /** The types of Typologie, with the name of each one's keys. */
    private static final String[][] TYPES = {{"aerial", "aerialway"}, {"autre", "autre"}, {"downhill", "downhill"}, {"snow_park", "snow_park"}};

    /** GET_GLOBAL_USER_STAT: the user's winter totals, "null" when there is no winter day. */
    static JSONObject global(JSONObject request) throws Exception {
        return global(request, false);
    }

    /** GET_GLOBAL_USER_STAT_SUMMER: the same for the summer days. */
    static JSONObject globalSummer(JSONObject request) throws Exception {
        return global(request, true);
    }

    /** GET_USER_DETAIL_STAT: each winter day, newest first, with its slopes, levels and types. */
    static JSONObject detail(JSONObject request) throws Exception {
        return detail(request, false);
    }

    /** GET_USER_DETAIL_STAT_SUMMER: each summer day, newest first, with its totals only. */
    static JSONObject detailSummer(JSONObject request) throws Exception {
        return detail(request, true);
    }

    private static JSONObject global(JSONObject request, boolean summer) throws Exception {
        List<JSONObject> days = days(request, summer);
        if (days == null) {
            return new JSONObject().put("Status", false);
        }
        if (days.isEmpty()) {
            return new JSONObject().put("Status", true).put("GLOBALSTATS", JSONObject.NULL);
        }
        double km = 0, speed = 0;
        long seconds = 0;
        Set<String> skied = new HashSet<>();
        Set<String> sites = new HashSet<>();
        int slopes = 0;
        for (JSONObject day : days) {
            String site = day.getString("site");
            if (sites.add(site)) {
                slopes += slopes(site).size();
            }
            for (JSONObject run : runs(day)) {
                speed = Math.max(speed, run.getDouble("speed"));
                if (!run.getString("type").equals("aerial")) {
                    km += run.getDouble("km");
                    seconds += run.getLong("seconds");
                    if (run.getString("type").equals("downhill")) {
                        skied.add(site + "/" + run.getString("name"));
                    }
                }
            }
        }
        return new JSONObject().put("Status", true).put("GLOBALSTATS", new JSONObject()
                .put("distance", km(km))
                .put("duree", hours(seconds))
                .put("vitesseMax", km(speed))
                .put("nbjour", String.valueOf(days.size()))
                .put("decouverteDomaine", percent(skied.size(), slopes)));
    }

    private static JSONObject detail(JSONObject request, boolean summer) throws Exception {
        List<JSONObject> days = days(request, summer);
        if (days == null) {
            return new JSONObject().put("Status", false);
        }
        JSONArray list = new JSONArray();
        for (JSONObject day : days) {
            List<JSONObject> runs = runs(day);
            JSONObject stats = new JSONObject()
                    .put("Date", DATE.format(Instant.parse(day.getString("start"))))
                    .put("S3URLGpx", StubServer.fileUrl(day.getString("gpx")))
                    .put("Total", total(day.getString("site"), runs));
            if (!summer) {
                stats.put("DetailPiste", slopeDetail(runs))
                        .put("NiveauPiste", levels(runs))
                        .put("Typologie", types(runs));
            }
            list.put(stats);
        }
        return new JSONObject().put("Status", true).put("USERSTATS", list);
    }

    /** The user's days of that season, newest first; none for an unknown user; null when the request names none. */
    private static List<JSONObject> days(JSONObject request, boolean summer) throws Exception {
        String partnerId = request.optString("PARTNER_ID");
        String uid = request.optString("UID");
        if (partnerId.isEmpty() || uid.isEmpty()) {
            return null;
        }
        List<JSONObject> days = new ArrayList<>();
        JSONObject user = Data.get("stats").optJSONObject(partnerId);
        if (user == null || !user.getString("UID").equals(uid)) {
            return days;
        }
        JSONArray stored = user.getJSONArray("days");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject day = stored.getJSONObject(i);
            int month = ZonedDateTime.parse(day.getString("start")).getMonthValue();
            if ((month >= 5 && month <= 10) == summer) {
                days.add(day);
            }
        }
        days.sort((a, b) -> Instant.parse(b.optString("start")).compareTo(Instant.parse(a.optString("start"))));
        return days;
    }

    /** The site's slopes by name, with their difficulty. */
    private static Map<String, String> slopes(String site) throws Exception {
        Map<String, String> slopes = new LinkedHashMap<>();
        JSONObject stored = Data.get("pistes").optJSONObject(site);
        if (stored != null) {
            JSONArray list = stored.getJSONArray("Pistes");
            for (int i = 0; i < list.length(); i++) {
                slopes.put(list.getJSONObject(i).getString("Name"), list.getJSONObject(i).getString("Difficulty"));
            }
        }
        return slopes;
    }

    /** The day's runs, each with its type and (but for lifts) its difficulty, "none" when it has none. */
    private static List<JSONObject> runs(JSONObject day) throws Exception {
        Map<String, String> slopes = slopes(day.getString("site"));
        Set<String> lifts = new HashSet<>();
        JSONObject site = Data.get("remontees").optJSONObject(day.getString("site"));
        if (site != null) {
            JSONArray aerials = site.getJSONArray("Aerials");
            for (int i = 0; i < aerials.length(); i++) {
                lifts.add(aerials.getJSONObject(i).getString("Name"));
            }
        }
        List<JSONObject> runs = new ArrayList<>();
        JSONArray stored = day.getJSONArray("runs");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject run = new JSONObject(stored.getJSONObject(i).toString());
            String name = run.getString("name");
            if (slopes.containsKey(name)) {
                run.put("type", "downhill").put("difficulty", slopes.get(name));
            } else if (lifts.contains(name)) {
                run.put("type", "aerial").remove("difficulty");
            }
            if (!run.getString("type").equals("aerial") && !run.has("difficulty")) {
                run.put("difficulty", "none");
            }
            runs.add(run);
        }
        return runs;
    }

    /** The runs of the same slope or lift together, in order of first ride: km, seconds and count. */
    private static Map<String, JSONObject> bySlope(List<JSONObject> runs) throws Exception {
        Map<String, JSONObject> slopes = new LinkedHashMap<>();
        for (JSONObject run : runs) {
            JSONObject slope = slopes.get(run.getString("name"));
            if (slope == null) {
                slope = new JSONObject().put("name", run.getString("name")).put("type", run.getString("type"))
                        .put("difficulty", run.optString("difficulty", null)).put("km", 0.0).put("seconds", 0L).put("rides", 0);
                slopes.put(run.getString("name"), slope);
            }
            slope.put("km", slope.getDouble("km") + run.getDouble("km"))
                    .put("seconds", slope.getLong("seconds") + run.getLong("seconds"))
                    .put("rides", slope.getInt("rides") + 1);
        }
        return slopes;
    }

    /** Total: the day's km and time off the lifts, top speed, elevation, favourites and share of the area. */
    private static JSONObject total(String site, List<JSONObject> runs) throws Exception {
        double km = 0, climbed = 0, dropped = 0;
        long seconds = 0;
        JSONObject fastest = null;
        for (JSONObject run : runs) {
            if (fastest == null || run.getDouble("speed") > fastest.getDouble("speed")) {
                fastest = run;
            }
            climbed += Math.max(0, run.getDouble("elevation"));
            dropped += Math.max(0, -run.getDouble("elevation"));
            if (!run.getString("type").equals("aerial")) {
                km += run.getDouble("km");
                seconds += run.getLong("seconds");
            }
        }
        JSONObject longest = null, longestTime = null, liftFav = null;
        Set<String> skied = new HashSet<>();
        Map<String, String> slopes = slopes(site);
        for (JSONObject slope : bySlope(runs).values()) {
            if (slope.getString("type").equals("aerial")) {
                if (liftFav == null || slope.getInt("rides") > liftFav.getInt("rides")) {
                    liftFav = slope;
                }
                continue;
            }
            if (longest == null || slope.getDouble("km") > longest.getDouble("km")) {
                longest = slope;
            }
            if (longestTime == null || slope.getLong("seconds") > longestTime.getLong("seconds")) {
                longestTime = slope;
            }
            if (slopes.containsKey(slope.getString("name"))) {
                skied.add(slope.getString("name"));
            }
        }
        String share = percent(skied.size(), slopes.size());
        JSONObject total = new JSONObject()
                .put("distance", km(km))
                .put("duree", hours(seconds))
                .put("vitesseMax", fastest == null ? "0" : km(fastest.getDouble("speed")))
                .put("vitesseMaxPiste", fastest == null ? "" : fastest.getString("name"))
                .put("vitesseMaxTimestamp", fastest == null ? "" : fastest.getString("at"))
                .put("denivelePos", String.valueOf(Math.round(climbed)))
                .put("deniveleNeg", String.valueOf(Math.round(dropped)))
                .put("decouverteDomaine", share)
                .put("profil", profile(runs))
                .put("aerial_fav", liftFav == null ? "" : liftFav.getString("name"))
                .put("distance_pisteFav_distance", longest == null ? "" : km(longest.getDouble("km")))
                .put("distance_pisteFav_name", longest == null ? "" : longest.getString("name"))
                .put("distance_pisteFav_difficulty", longest == null ? "" : longest.getString("difficulty"))
                .put("duree_pisteFav_duree", longestTime == null ? "" : minutes(longestTime.getLong("seconds")))
                .put("duree_pisteFav_name", longestTime == null ? "" : longestTime.getString("name"))
                .put("duree_pisteFav_difficulty", longestTime == null ? "" : longestTime.getString("difficulty"));
        return total;
    }

    /** The difficulty the day's km off the lifts were mostly skied on. */
    private static String profile(List<JSONObject> runs) throws Exception {
        Map<String, Double> km = new LinkedHashMap<>();
        for (JSONObject run : runs) {
            if (!run.getString("type").equals("aerial")) {
                km.merge(run.getString("difficulty"), run.getDouble("km"), Double::sum);
            }
        }
        String profile = "none";
        for (Map.Entry<String, Double> level : km.entrySet()) {
            if (!km.containsKey(profile) || level.getValue() > km.get(profile)) {
                profile = level.getKey();
            }
        }
        return profile;
    }

    /** DetailPiste: per slope or lift, its km and time; lifts and slopes of no difficulty carry none. */
    private static JSONArray slopeDetail(List<JSONObject> runs) throws Exception {
        JSONArray detail = new JSONArray();
        for (JSONObject slope : bySlope(runs).values()) {
            JSONObject item = new JSONObject()
                    .put("name", slope.getString("name"))
                    .put("type", slope.getString("type"))
                    .put("distance", km(slope.getDouble("km")))
                    .put("duree", minutes(slope.getLong("seconds")));
            if (!slope.getString("type").equals("aerial") && !slope.getString("difficulty").equals("none")) {
                item.put("difficulty", slope.getString("difficulty"));
            }
            detail.put(item);
        }
        return detail;
    }

    /** NiveauPiste: per difficulty, the km, minutes and share of the km skied on the site's slopes. */
    private static JSONObject levels(List<JSONObject> runs) throws Exception {
        double all = 0;
        Map<String, double[]> levels = new LinkedHashMap<>();
        for (String level : LEVELS) {
            levels.put(level, new double[2]);
        }
        for (JSONObject run : runs) {
            double[] level = levels.get(run.getString("type").equals("downhill") ? run.getString("difficulty") : "");
            if (level != null) {
                level[0] += run.getDouble("km");
                level[1] += run.getLong("seconds");
                all += run.getDouble("km");
            }
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, double[]> level : levels.entrySet()) {
            json.put(level.getKey() + "_distance", km(level.getValue()[0]))
                    .put(level.getKey() + "_duree", String.valueOf(Math.round(level.getValue()[1] / 60)))
                    .put(level.getKey() + "_pourcentage", percent(level.getValue()[0], all));
        }
        return json;
    }

    /** Typologie: per type (lifts, slopes, snow park, other), the km, minutes and share of all km. */
    private static JSONObject types(List<JSONObject> runs) throws Exception {
        double all = 0;
        Map<String, double[]> types = new LinkedHashMap<>();
        for (String[] type : TYPES) {
            types.put(type[0], new double[2]);
        }
        for (JSONObject run : runs) {
            double[] type = types.getOrDefault(run.getString("type"), types.get("autre"));
            type[0] += run.getDouble("km");
            type[1] += run.getLong("seconds");
            all += run.getDouble("km");
        }
        JSONObject json = new JSONObject();
        for (String[] type : TYPES) {
            double[] totals = types.get(type[0]);
            json.put(type[1] + "_distance", km(totals[0]))
                    .put(type[1] + "_duree", String.valueOf(Math.round(totals[1] / 60)))
                    .put(type[1] + "_pourcentage", percent(totals[0], all));
        }
        return json;
    }

    private static String km(double km) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(km);
    }

    /** A share in whole percent, 0 of nothing. */
    private static String percent(double part, double all) {
        return String.valueOf(all > 0 ? Math.round(part * 100 / all) : 0);
    }

    /** "2h05" */
    private static String hours(long seconds) {
        long minutes = Math.round(seconds / 60.0);
        return String.format(Locale.US, "%dh%02d", minutes / 60, minutes % 60);
    }

    /** "18 min" */
    private static String minutes(long seconds) {
        return Math.round(seconds / 60.0) + " min";
    }
}
