/*
 * Part of the backend stand-in (see StubServer): the videos the cameras made of each user, per
 * site, with their files served by this server.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

class MyVideos {

    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH).withZone(ZoneId.of("GMT"));

    /** GET_ALL_MOVIE_OF_USER_SITE: the user's videos on that site, each with its file's address. */
    static JSONObject movies(JSONObject request) throws Exception {
        String partnerId = request.optString("PARTNER_ID");
        String uid = request.optString("UID");
        String siteId = request.optString("SITE_ID");
        if (partnerId.isEmpty() || uid.isEmpty()) {
            return new JSONObject().put("STATUS", false);
        }
        JSONArray stored = Data.get("myvideos").getJSONArray("videos");
        JSONArray movies = new JSONArray();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject video = stored.getJSONObject(i);
            if (video.getString("PARTNER_ID").equals(partnerId) && video.getString("UID").equals(uid)
                    && video.getString("SITE_ID").equals(siteId)) {
                movies.put(new JSONObject()
                        .put("Name", video.getString("Name"))
                        .put("DateCreation", DATE.format(Instant.parse(video.getString("Created"))))
                        .put("S3URLMovie", StubServer.fileUrl(video.getString("File"))));
            }
        }
        return new JSONObject().put("STATUS", true).put("LISTOFYOUSTIMOVIE", movies);
    }
}
