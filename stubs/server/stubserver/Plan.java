/*
 * Part of the backend stand-in (see StubServer): the resort plan. Per site, the points of interest
 * with their category, texts and coordinates, and the links with the neighbouring area with their
 * states.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class Plan {

    /** The text fields of a point; one the data lacks is sent as null. */
    private static final String[] FIELDS = {"Description", "Accessibilite", "Adresse", "Horaire", "Mail", "Prix", "SiteWeb", "Tel"};

    /** GET_POI_PLAN: the site's points, each with its photo's address on this server or null. */
    static JSONObject pois(JSONObject request) throws Exception {
        JSONObject site = site(request);
        if (site == null) {
            return new JSONObject().put("Status", false);
        }
        JSONArray stored = site.getJSONArray("Poi");
        JSONArray pois = new JSONArray();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject poi = stored.getJSONObject(i);
            JSONObject row = new JSONObject()
                    .put("Nom", poi.getString("Nom"))
                    .put("Categorie", poi.getString("Categorie"))
                    .put("Gps", poi.getJSONArray("Gps"))
                    .put("Photo", poi.has("Photo") ? StubServer.fileUrl(poi.getString("Photo")) : JSONObject.NULL);
            for (String field : FIELDS) {
                row.put(field, poi.has(field) ? poi.get(field) : JSONObject.NULL);
            }
            pois.put(row);
        }
        return new JSONObject().put("Status", true).put("Poi", pois);
    }

    /** GET_LIAISONS: the site's links with the neighbouring area, with their stored states. */
    static JSONObject liaisons(JSONObject request) throws Exception {
        JSONObject site = site(request);
        if (site == null) {
            return new JSONObject().put("Status", false);
        }
        return new JSONObject().put("Status", true).put("Liaisons", site.getJSONArray("Liaisons"));
    }

    private static JSONObject site(JSONObject request) throws Exception {
        return Data.get("plan").getJSONObject("sites").optJSONObject(request.optString("SITE_ID"));
    }
}
