/*
 * Part of the backend stand-in (see StubServer): the resort's favourite places. Each site stores
 * its places with their texts, landscape and portrait photos (files served by this server),
 * coordinates, the radius of the zone that notifies a user nearby, and whether staff have enabled
 * them.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class CoupsDeCoeur {

    /** GET_POI_V2: every place of the site, disabled ones too, with its photos' addresses on this server. */
    static JSONObject pois(JSONObject request) throws Exception {
        JSONObject site = Data.get("coupsdecoeur").optJSONObject(request.optString("SITE_ID"));
        if (site == null) {
            return new JSONObject().put("Status", false);
        }
        JSONArray stored = site.getJSONArray("Poi");
        JSONArray pois = new JSONArray();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject poi = stored.getJSONObject(i);
            pois.put(new JSONObject()
                    .put("IdPoi", poi.getString("IdPoi"))
                    .put("Nom", poi.getString("Nom"))
                    .put("Description", poi.getString("Description"))
                    .put("Photo", StubServer.fileUrl(poi.getString("Photo")))
                    .put("Photo2", StubServer.fileUrl(poi.getString("Photo2")))
                    .put("Gps", poi.getJSONArray("Gps"))
                    .put("IsEnable", poi.getBoolean("IsEnable"))
                    .put("Radius", poi.getString("Radius")));
        }
        return new JSONObject().put("Status", true).put("Poi", pois);
    }
}
