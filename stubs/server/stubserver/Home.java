/*
 * Part of the backend stand-in (see StubServer): the home screen's overview. The open and planned
 * lifts and slopes are counted from the stored lifts (remontees) and slopes (pistes) of the site;
 * the avalanche risk, sky and temperature come from today's stored weather (meteo).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalTime;

class Home {

    /** The number of entries in that state (O open, P planned). */
    private static int count(JSONArray entries, String state) throws Exception {
        int n = 0;
        for (int i = 0; i < entries.length(); i++) {
            n += entries.getJSONObject(i).getString("Status").equals(state) ? 1 : 0;
        }
        return n;
    }

    /**
     * GET_INFO_HOME_PAGE: Ouvert_Aerial, Prevu_Aerial, Ouvert_Piste, Prevu_Piste; Avalanche, the
     * highest risk (1-5) forecast today in any zone, "0" when none is known; Ciel (sky code 1-7) and
     * Temperature of the first zone (the village), the morning's before noon, else the afternoon's.
     */
    static JSONObject overview(JSONObject request) throws Exception {
        JSONObject lifts = Data.get("remontees").optJSONObject(request.optString("SITE_ID"));
        JSONObject slopes = Data.get("pistes").optJSONObject(request.optString("SITE_ID"));
        if (lifts == null || slopes == null) {
            return new JSONObject().put("Status", false);
        }
        JSONArray zones = Data.get("meteo").getJSONArray("zones");
        int avalanche = 0;
        for (int i = 0; i < zones.length(); i++) {
            String risk = zones.getJSONObject(i).getJSONArray("days").getJSONObject(0).getString("Avalanche");
            if (risk.matches("[1-5]")) {
                avalanche = Math.max(avalanche, Integer.parseInt(risk));
            }
        }
        JSONObject today = zones.getJSONObject(0).getJSONArray("days").getJSONObject(0);
        boolean morning = LocalTime.now().getHour() < 12;
        return new JSONObject().put("Status", true)
                .put("Ouvert_Aerial", String.valueOf(count(lifts.getJSONArray("Aerials"), "O")))
                .put("Prevu_Aerial", String.valueOf(count(lifts.getJSONArray("Aerials"), "P")))
                .put("Ouvert_Piste", String.valueOf(count(slopes.getJSONArray("Pistes"), "O")))
                .put("Prevu_Piste", String.valueOf(count(slopes.getJSONArray("Pistes"), "P")))
                .put("Avalanche", String.valueOf(avalanche))
                .put("Ciel", today.getString(morning ? "Matin" : "Apm"))
                .put("Temperature", today.getString(morning ? "TpMatin" : "TpApm"));
    }
}
