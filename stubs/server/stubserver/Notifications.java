/*
 * Part of the backend stand-in (see StubServer): each user's notifications, keyed by PARTNER_ID,
 * with their seen state. Listing them marks them seen; the count is of those not seen yet.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Notifications {

    /** The stored notifications of the request's user (none for an unknown user). */
    private static JSONArray of(JSONObject request) throws Exception {
        JSONArray notifications = Data.get("notifications").getJSONObject("users")
                .optJSONArray(request.optString("PARTNER_ID"));
        return notifications != null ? notifications : new JSONArray();
    }

    /** GET_COUNT_NEW_NOTIFICATION: NOTIFICATION = [{count}], the user's notifications not seen yet. */
    static synchronized JSONObject countNew(JSONObject request) throws Exception {
        JSONArray notifications = of(request);
        int count = 0;
        for (int i = 0; i < notifications.length(); i++) {
            if (!notifications.getJSONObject(i).getBoolean("Seen")) {
                count++;
            }
        }
        return new JSONObject().put("Status", true)
                .put("NOTIFICATION", new JSONArray().put(new JSONObject().put("count", String.valueOf(count))));
    }

    /**
     * GET_NOTIFICATION: the user's notifications, newest first, each with "New" if it was not seen
     * before; they are all seen from now on.
     */
    static synchronized JSONObject list(JSONObject request) throws Exception {
        JSONArray stored = of(request);
        List<JSONObject> sorted = new ArrayList<>();
        for (int i = 0; i < stored.length(); i++) {
            sorted.add(stored.getJSONObject(i));
        }
        // "yyyy-MM-dd HH:mm:ss" sorts as text
        sorted.sort((a, b) -> b.optString("Date").compareTo(a.optString("Date")));
        JSONArray rows = new JSONArray();
        for (JSONObject notification : sorted) {
            rows.put(new JSONObject()
                    .put("NotificationID", notification.getString("NotificationID"))
                    .put("Date", notification.getString("Date"))
                    .put("Subject", notification.getString("Subject"))
                    .put("Message", notification.getString("Message"))
                    .put("SubjectEn", notification.getString("SubjectEn"))
                    .put("MessageEn", notification.getString("MessageEn"))
                    .put("New", !notification.getBoolean("Seen")));
            notification.put("Seen", true);
        }
        return new JSONObject().put("Status", true).put("NOTIFICATION", rows);
    }
}
