/*
 * Part of the backend stand-in (see StubServer): the lifts. Each site stores its lifts, each with
 * its type, sector (null when none), state (O open, F closed, P planned), position on the plan
 * image and hours (null when none), and the time those states were last updated. The synthesis
 * counts the open lifts of each type and the open and planned lifts in all.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

class Remontees {

    /** The name the synthesis gives a lift type, or null for a type it does not count. */
    private static String typeName(String type) {
        switch (type) {
            case "chair_lift":
            case "mixed_lift":
                return "Télésièges";
            case "t-bar":
            case "j-bar":
            case "platter":
            case "drag_lift":
            case "rope_tow":
                return "Téléskis";
            case "gondola":
                return "Télécabines";
            case "cable_car":
                return "Téléphérique";
            case "magic_carpet":
                return "Tapis roulant";
            case "funicular":
                return "Funiculaire";
            default:
                return null;
        }
    }

    /** GET_AERIAL_SYNTHESE: per type present, its open lifts; the open and planned totals; the update time. */
    static JSONObject synthese(JSONObject request) throws Exception {
        JSONObject site = Data.get("remontees").optJSONObject(request.optString("SITE_ID"));
        if (site == null) {
            return new JSONObject().put("Status", false);
        }
        JSONArray lifts = site.getJSONArray("Aerials");
        JSONObject synthese = new JSONObject();
        int open = 0, planned = 0;
        for (int i = 0; i < lifts.length(); i++) {
            JSONObject lift = lifts.getJSONObject(i);
            boolean isOpen = lift.getString("Status").equals("O");
            String name = typeName(lift.getString("Type"));
            if (name != null) {
                synthese.put(name, synthese.optInt(name) + (isOpen ? 1 : 0));
            }
            open += isOpen ? 1 : 0;
            planned += lift.getString("Status").equals("P") ? 1 : 0;
        }
        return new JSONObject().put("Status", true).put("Synthese", synthese)
                .put("Total_Ouvert", open).put("Total_Prevu", planned)
                .put("DateInfoFlux", site.getString("DateInfoFlux"));
    }

    /** GET_AERIALS: the site's lifts, grouped by sector. */
    static JSONObject remontees(JSONObject request) throws Exception {
        JSONObject site = Data.get("remontees").optJSONObject(request.optString("SITE_ID"));
        if (site == null) {
            return new JSONObject().put("Status", false);
        }
        return new JSONObject().put("Status", true).put("Aerials", bySector(site.getJSONArray("Aerials")))
                .put("DateInfoFlux", site.getString("DateInfoFlux"));
    }

    /** The entries grouped by "Secteur", the sectors in the order they first appear. */
    static JSONArray bySector(JSONArray entries) throws Exception {
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            groups.computeIfAbsent(entry.optString("Secteur"), k -> new JSONArray()).put(entry);
        }
        JSONArray grouped = new JSONArray();
        for (JSONArray group : groups.values()) {
            for (int i = 0; i < group.length(); i++) {
                grouped.put(group.get(i));
            }
        }
        return grouped;
    }
}
