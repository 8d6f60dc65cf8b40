/*
 * Part of the backend stand-in (see StubServer): the stored data, read once from the JSON files in
 * stubs/server/data and kept in memory, where the handlers read and change it.
 */
package stubserver;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Data {

    private static final Map<String, JSONObject> FILES = new HashMap<>();

    /**
     * The stored data of one file of stubs/server/data, by its name without ".json". Public so that
     * a test can change the stored state the way the resort's staff would.
     */
    public static synchronized JSONObject get(String name) throws Exception {
        JSONObject data = FILES.get(name);
        if (data == null) {
            try (InputStream in = new FileInputStream(dir() + "/" + name + ".json")) {
                data = new JSONObject(StubServer.read(in));
            }
            FILES.put(name, data);
        }
        return data;
    }

    /** The data folder: stubs/server/data under the project, where the build and tests run. */
    static String dir() {
        return System.getProperty("stubserver.data", "stubs/server/data");
    }
}
