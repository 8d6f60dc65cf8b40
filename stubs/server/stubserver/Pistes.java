/*
 * Part of the backend stand-in (see StubServer): the slopes. Each site stores its slopes, each with
 * its difficulty, sector (null when none), state (O open, F closed, P planned), position on the plan
 * image and hours (null when none).
 */
package stubserver;

import org.json.JSONObject;

class Pistes {

    /** GET_PISTES, the slopes twin of GET_AERIALS: the site's slopes, grouped by sector. */
    static JSONObject pistes(JSONObject request) throws Exception {
        JSONObject site = Data.get("pistes").optJSONObject(request.optString("SITE_ID"));
        if (site == null) {
            return new JSONObject().put("Status", false);
        }
        return new JSONObject().put("Status", true).put("Pistes", Remontees.bySector(site.getJSONArray("Pistes")));
    }
}
