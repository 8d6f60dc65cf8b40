/*
 * Stand-in for the app's backend (the API_HOST server), which can't be had here. A JDK HttpServer
 * on this machine that reads each posted JSON request, dispatches on its "Function" and answers from
 * the data files in stubs/server/data, changing that data when a request asks it to, and serves the
 * files the app downloads from stubs/server/data/files. Tests start it in their own JVM; main()
 * starts it alone.
 */
package stubserver;

import com.obrinia.avoriaz.domain.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class StubServer {

    /** Answers one request: the reply's fields, without "Function", which the server adds. */
    interface Handler {
        JSONObject handle(JSONObject request) throws Exception;
    }

    private static final Map<String, Handler> HANDLERS = new HashMap<>();

    static {
        HANDLERS.put("GET_METEO", Meteo::forecasts);
        HANDLERS.put("AUTHENTIFICATION", Accounts::authenticate);
        HANDLERS.put("SET_NEWSLETTER", Accounts::setNewsletter);
        HANDLERS.put("SET_LANGUAGE", Accounts::setLanguage);
        HANDLERS.put("GET_INFO_ACCOUNT", Accounts::info);
        HANDLERS.put("UPDATE_INFO_ACCOUNT", Accounts::update);
        HANDLERS.put("REQUEST_RESETPASSWORD", Accounts::resetPassword);
        HANDLERS.put("DELETE_ACCOUNT", Accounts::delete);
        HANDLERS.put("GET_INFO_HOME_PAGE", Home::overview);
        HANDLERS.put("GET_ZONES_NOTIF_OFFLINE", NotifOffline::zones);
        HANDLERS.put("GET_NOTIFICATION_OFFLINE", NotifOffline::notifications);
        HANDLERS.put("GET_COUNT_NEW_NOTIFICATION", Notifications::countNew);
        HANDLERS.put("GET_NOTIFICATION", Notifications::list);
        HANDLERS.put("SOSCALL", Sos::call);
        HANDLERS.put("GET_CAMERAS", SkiMovie::cameras);
        HANDLERS.put("ACTIVESOUSCRIPTION", SkiMovie::activate);
        HANDLERS.put("GET_ALL_MOVIE_OF_USER_SITE", MyVideos::movies);
        HANDLERS.put("GET_AERIAL_SYNTHESE", Remontees::synthese);
        HANDLERS.put("GET_AERIALS", Remontees::remontees);
        HANDLERS.put("GET_PISTES", Pistes::pistes);
        HANDLERS.put("GET_POI_PLAN", Plan::pois);
        HANDLERS.put("GET_LIAISONS", Plan::liaisons);
        HANDLERS.put("GET_MY_PASS", Passes::myPasses);
        HANDLERS.put("CHECK_ACTIVATED_PASS", Passes::pinCodes);
        HANDLERS.put("GET_PASSWORD", Passes::password);
        HANDLERS.put("ACTIVE_PASS", Passes::activate);
        HANDLERS.put("RESET_PASS", Passes::resetPass);
        HANDLERS.put("CANCEL_HOLDER_RFID", Passes::cancelHolder);
        HANDLERS.put("CHANGE_SUPPORT_PASS", Passes::changeSupport);
        HANDLERS.put("CANCEL_ACTIVED_PASS", Passes::cancelActivation);
        HANDLERS.put("CHECK_ENABLED_RFID_PASS", Passes::checkCard);
        HANDLERS.put("UPDATE_HOLDER_WITHOUT_ACCOUNT", Passes::updateHolder);
        HANDLERS.put("GET_TEMPS_ATTENTE", Attentes::list);
        HANDLERS.put("GET_GLOBAL_USER_STAT", SkiDays::global);
        HANDLERS.put("GET_USER_DETAIL_STAT", SkiDays::detail);
        HANDLERS.put("GET_GLOBAL_USER_STAT_SUMMER", SkiDays::globalSummer);
        HANDLERS.put("GET_USER_DETAIL_STAT_SUMMER", SkiDays::detailSummer);
        HANDLERS.put("GET_PISTES_AERIALS", Itineraire::pistesAerials);
        HANDLERS.put("GET_ITINERAIRE", Itineraire::itineraire);
        HANDLERS.put("GET_PARCOURS", Parcours::parcours);
        HANDLERS.put("GET_POI_V2", CoupsDeCoeur::pois);
    }

    private static HttpServer server;

    /** Where the files the app downloads (stubs/server/data/files) are served. */
    private static final String FILES = "/files/";

    /** Starts the server once, on the port of Constant.API_HOST. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        URI uri = URI.create(Constant.API_HOST);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        server.createContext(uri.getPath(), StubServer::api);
        server.createContext(FILES, StubServer::file);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Server stand-in listening at " + Constant.API_HOST);
    }

    private static void api(HttpExchange exchange) throws IOException {
        String function = null;
        JSONObject reply;
        try {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            function = request.optString("Function", null);
            Handler handler = HANDLERS.get(function);
            reply = handler != null ? handler.handle(request) : new JSONObject().put("Status", false);
        } catch (Exception e) {
            reply = new JSONObject();
            try {
                reply.put("Status", false).put("Error", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
                // put on a fresh object with a string value does not fail
            }
        }
        try {
            reply.put("Function", function);
        } catch (Exception ignored) {
            // put with a string key does not fail
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The address of a file of stubs/server/data/files on this server (host and port of API_HOST). */
    static String fileUrl(String name) {
        URI uri = URI.create(Constant.API_HOST);
        return uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort() + FILES + name;
    }

    /** GET of one file of stubs/server/data/files; 404 for anything else. */
    private static void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(FILES.length());
        Path dir = Paths.get(Data.dir(), "files").toAbsolutePath().normalize();
        Path path = dir.resolve(name).normalize();
        if (!path.startsWith(dir) || !Files.isRegularFile(path)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = Files.probeContentType(path);
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, Files.size(path));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(path, out);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
