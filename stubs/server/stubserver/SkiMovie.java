/*
 * Part of the backend stand-in (see StubServer): the SkiMovie service. Each site stores its cameras;
 * activating the service records the user's subscription, one per user, site and product.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkiMovie {

    /** GET_CAMERAS: the site's cameras, each with its image's address on this server. */
    static JSONObject cameras(JSONObject request) throws Exception {
        JSONObject site = Data.get("skimovie").getJSONObject("sites").optJSONObject(request.optString("SITE_ID"));
        if (site == null) {
            return new JSONObject().put("Status", false);
        }
        JSONArray stored = site.getJSONArray("cameras");
        JSONArray cameras = new JSONArray();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject camera = new JSONObject(stored.getJSONObject(i).toString());
            String file = (String) camera.remove("File");
            camera.put("Image", file.isEmpty() ? "" : StubServer.fileUrl(file));
            cameras.put(camera);
        }
        return new JSONObject().put("Status", true).put("Camera", cameras);
    }

    /** ACTIVESOUSCRIPTION: records (or renews) the user's subscription on a site that has SkiMovie. */
    static JSONObject activate(JSONObject request) throws Exception {
        JSONObject data = Data.get("skimovie");
        String partnerId = request.optString("PARTNER_ID");
        String uid = request.optString("UID");
        String siteId = request.optString("SITE_ID");
        String product = request.optString("PRODUCT");
        if (partnerId.isEmpty() || uid.isEmpty() || product.isEmpty() || !data.getJSONObject("sites").has(siteId)) {
            return new JSONObject().put("STATUS", false);
        }
        synchronized (data) {
            JSONObject subscription = find(partnerId, uid, siteId, product);
            if (subscription == null) {
                subscription = new JSONObject().put("PARTNER_ID", partnerId).put("UID", uid)
                        .put("SITE_ID", siteId).put("PRODUCT", product);
                data.getJSONArray("subscriptions").put(subscription);
            }
            subscription.put("ARTICLE_ID", request.optString("ARTICLE_ID"))
                    .put("DATE", request.optString("DATE"))
                    .put("RENEWAL", request.optString("RENEWAL"));
        }
        return new JSONObject().put("STATUS", true);
    }

    /** The recorded subscription of that user to that product on that site, or null. */
    public static JSONObject find(String partnerId, String uid, String siteId, String product) throws Exception {
        JSONArray subscriptions = Data.get("skimovie").getJSONArray("subscriptions");
        for (int i = 0; i < subscriptions.length(); i++) {
            JSONObject s = subscriptions.getJSONObject(i);
            if (s.getString("PARTNER_ID").equals(partnerId) && s.getString("UID").equals(uid)
                    && s.getString("SITE_ID").equals(siteId) && s.getString("PRODUCT").equals(product)) {
                return s;
            }
        }
        return null;
    }
}
