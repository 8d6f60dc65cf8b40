/*
 * Part of the backend stand-in (see StubServer): the weather. Each zone stores its forecasts for
 * today and the next two days; the reply dates them from today.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Iterator;

class Meteo {

    /** GET_METEO: METEOJ, METEOJ1 and METEOJ2, one row per zone for today, tomorrow and the day after. */
    static JSONObject forecasts(JSONObject request) throws Exception {
        JSONArray zones = Data.get("meteo").getJSONArray("zones");
        JSONObject reply = new JSONObject().put("Status", true);
        String[] keys = {"METEOJ", "METEOJ1", "METEOJ2"};
        for (int day = 0; day < keys.length; day++) {
            JSONArray rows = new JSONArray();
            for (int i = 0; i < zones.length(); i++) {
                JSONObject zone = zones.getJSONObject(i);
                JSONObject forecast = zone.getJSONArray("days").getJSONObject(day);
                JSONObject row = new JSONObject()
                        .put("Date", LocalDate.now().plusDays(day).toString())
                        .put("Zone", zone.getString("Zone"))
                        .put("PlanX", zone.getInt("PlanX"))
                        .put("PlanY", zone.getInt("PlanY"));
                for (Iterator<String> it = forecast.keys(); it.hasNext(); ) {
                    String key = it.next();
                    row.put(key, forecast.get(key));
                }
                rows.put(row);
            }
            reply.put(keys[day], rows);
        }
        return reply;
    }
}
