/*
 * Part of the backend stand-in (see StubServer): the SOS calls, each recorded with the user, the
 * site, the position and the time it was sent.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class Sos {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** SOSCALL: records the call; a position or time that can't be read is refused. */
    static synchronized JSONObject call(JSONObject request) throws Exception {
        double latitude = Double.parseDouble(request.getString("LATITUDE"));
        double longitude = Double.parseDouble(request.getString("LONGITUDE"));
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            return new JSONObject().put("Status", false);
        }
        LocalDateTime.parse(request.getString("DATE"), DATE);
        calls().put(new JSONObject()
                .put("PARTNER_ID", request.optString("PARTNER_ID"))
                .put("SITE_ID", request.optString("SITE_ID"))
                .put("LATITUDE", latitude)
                .put("LONGITUDE", longitude)
                .put("DATE", request.getString("DATE")));
        return new JSONObject().put("Status", true);
    }

    /** The recorded calls, oldest first (public so that tests can see what was recorded). */
    public static synchronized JSONArray calls() throws Exception {
        return Data.get("sos").getJSONArray("calls");
    }
}
