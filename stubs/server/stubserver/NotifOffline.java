/*
 * Part of the backend stand-in (see StubServer): the zones of each site that trigger a notification
 * when the user enters them, and those notifications (texts in French and English, the zones they
 * belong to, and DureeExclusion, the hours before the same notification may be shown again). The app
 * stores both so that the notifications can be shown without a network.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class NotifOffline {

    private static JSONObject site(JSONObject request) throws Exception {
        return Data.get("notifoffline").optJSONObject(request.optString("SITE_ID"));
    }

    /** GET_ZONES_NOTIF_OFFLINE: Zones, the site's zones, enabled or not. */
    static JSONObject zones(JSONObject request) throws Exception {
        JSONObject site = site(request);
        if (site == null) {
            return new JSONObject().put("Status", false);
        }
        return new JSONObject().put("Status", true).put("Zones", site.getJSONArray("Zones"));
    }

    /**
     * GET_NOTIFICATION_OFFLINE: Notification, the site's notifications, each with only those of its
     * zones that the site has.
     */
    static JSONObject notifications(JSONObject request) throws Exception {
        JSONObject site = site(request);
        if (site == null) {
            return new JSONObject().put("Status", false);
        }
        JSONArray zones = site.getJSONArray("Zones");
        JSONArray rows = new JSONArray();
        JSONArray stored = site.getJSONArray("Notifications");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject row = new JSONObject(stored.getJSONObject(i).toString());
            JSONArray known = new JSONArray();
            JSONArray of = row.getJSONArray("Zones");
            for (int j = 0; j < of.length(); j++) {
                for (int k = 0; k < zones.length(); k++) {
                    if (zones.getJSONObject(k).getString("Zone_Id").equals(String.valueOf(of.getInt(j)))) {
                        known.put(of.getInt(j));
                    }
                }
            }
            rows.put(row.put("Zones", known));
        }
        return new JSONObject().put("Status", true).put("Notification", rows);
    }
}
