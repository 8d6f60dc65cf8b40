/*
 * Part of the backend stand-in (see StubServer): the lifts' wait times. For each lift of
 * remontees.json that has a wait sensor, a site stores the reliability of its measures and today's
 * waiting seconds per start hour. The reply gives each such lift with its type and that histogram,
 * and its level at the current hour of the resort's clock: Fluide under 5 minutes, Modéré under 10,
 * Dense from 10; "NC" (not known) for both level and reliability when the lift isn't open or has no
 * measure at that hour.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Clock;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Iterator;

public class Attentes {

    /** The resort's clock; a test may set a fixed one to choose the current hour. */
    public static Clock clock = Clock.system(ZoneId.of("Europe/Paris"));

    /** The name the wait-time list gives a lift type. */
    private static String typeName(String type) {
        switch (type) {
            case "chair_lift":
            case "mixed_lift":
                return "Remontée mécanique";
            case "gondola":
                return "Télécabine";
            case "magic_carpet":
                return "Tapis roulant";
            case "cable_car":
                return "Téléphérique";
            case "funicular":
                return "Funiculaire";
            case "t-bar":
            case "j-bar":
            case "platter":
            case "drag_lift":
            case "rope_tow":
                return "Téléski";
            default:
                return type;
        }
    }

    private static String level(int seconds) {
        return seconds < 300 ? "Fluide" : seconds < 600 ? "Modéré" : "Dense";
    }

    /** GET_TEMPS_ATTENTE: the current hour and, per lift with a sensor, its level and histogram. */
    static JSONObject list(JSONObject request) throws Exception {
        String siteId = request.optString("SITE_ID");
        JSONObject sensors = Data.get("tempsattente").optJSONObject(siteId);
        JSONObject site = Data.get("remontees").optJSONObject(siteId);
        if (sensors == null || site == null) {
            return new JSONObject().put("Status", false);
        }
        int hour = LocalTime.now(clock).getHour();
        JSONArray lifts = site.getJSONArray("Aerials");
        JSONArray list = new JSONArray();
        for (int i = 0; i < lifts.length(); i++) {
            JSONObject lift = lifts.getJSONObject(i);
            JSONObject sensor = sensors.optJSONObject(lift.getString("Name"));
            if (sensor == null) {
                continue;
            }
            JSONObject seconds = sensor.getJSONObject("Secondes");
            JSONObject affluence = new JSONObject();
            for (Iterator<String> it = seconds.keys(); it.hasNext(); ) {
                String start = it.next();
                affluence.put(start + ".0", String.valueOf(seconds.getInt(start)));
            }
            boolean known = lift.getString("Status").equals("O") && seconds.has(String.valueOf(hour));
            list.put(new JSONObject()
                    .put("Usage_Name", lift.getString("Name"))
                    .put("Type", typeName(lift.getString("Type")))
                    .put("NiveauAttente", known ? level(seconds.getInt(String.valueOf(hour))) : "NC")
                    .put("Fiabilite", known ? sensor.getString("Fiabilite") : "NC")
                    .put("Affluence", affluence));
        }
        return new JSONObject().put("Status", true).put("DateNow", hour).put("ATTENTELIST", list);
    }
}
