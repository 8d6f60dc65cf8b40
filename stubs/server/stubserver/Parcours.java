/*
 * Part of the backend stand-in (see StubServer): the discovery routes. Each site stores its routes,
 * each for one season ("hiver" or "ete"), with its texts, level, image and GPX track (files served
 * by this server) and its steps: order, title, type (poi, piste or an OSM lift type), slope level,
 * duration, distance, image and coordinates.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Parcours {

    /** GET_PARCOURS: the site's routes of the requested season, each with its steps in their order. */
    static JSONObject parcours(JSONObject request) throws Exception {
        JSONObject site = Data.get("parcours").optJSONObject(request.optString("SITE_ID"));
        if (site == null) {
            return new JSONObject().put("Status", false);
        }
        JSONArray stored = site.getJSONArray("Parcours");
        JSONArray parcours = new JSONArray();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject route = stored.getJSONObject(i);
            if (!route.getString("Saison").equals(request.optString("SAISON"))) {
                continue;
            }
            JSONArray etapes = etapes(route.getJSONArray("Etapes"));
            parcours.put(new JSONObject()
                    .put("Nom", route.getString("Nom"))
                    .put("Description", route.getString("Description"))
                    .put("Sport", route.getString("Sport"))
                    .put("Type", route.getString("Type"))
                    .put("Duree", route.getString("Duree"))
                    .put("Distance", route.getString("Distance"))
                    .put("Denivele", route.optString("Denivele", ""))
                    .put("Niveau", route.getString("Niveau"))
                    .put("Img", StubServer.fileUrl(route.getString("Img")))
                    .put("Gpx", StubServer.fileUrl(route.getString("Gpx")))
                    .put("NbEtapes", etapes.length())
                    .put("Etapes", etapes));
        }
        return new JSONObject().put("Status", true).put("Parcours", parcours);
    }

    /** The steps sorted by their order; what a step lacks is sent as null, an image as "" when none. */
    private static JSONArray etapes(JSONArray stored) throws Exception {
        List<JSONObject> sorted = new ArrayList<>();
        for (int i = 0; i < stored.length(); i++) {
            sorted.add(stored.getJSONObject(i));
        }
        sorted.sort(Comparator.comparingInt(etape -> etape.optInt("Ordre")));
        JSONArray etapes = new JSONArray();
        for (JSONObject etape : sorted) {
            etapes.put(new JSONObject()
                    .put("Ordre", etape.getInt("Ordre"))
                    .put("Titre", etape.getString("Titre"))
                    .put("Description", etape.getString("Description"))
                    .put("Type", etape.getString("Type"))
                    .put("Niveau", etape.has("Niveau") ? etape.get("Niveau") : JSONObject.NULL)
                    .put("Duree", etape.has("Duree") ? etape.get("Duree") : JSONObject.NULL)
                    .put("Distance", etape.has("Distance") ? etape.get("Distance") : JSONObject.NULL)
                    .put("Img", etape.has("Img") ? StubServer.fileUrl(etape.getString("Img")) : "")
                    .put("Gps", etape.getJSONArray("Gps")));
        }
        return etapes;
    }
}
