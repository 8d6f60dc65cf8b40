/*
 * Lets the user pick a departure and an arrival, asks a remote API for a route between them and
 * hands the resulting GPX track to ResultatItineraireActivity. On creation it reads user extras,
 * starts a last-known-location lookup and runs PistesTask, which posts GET_PISTES_AERIALS and
 * turns the pistes and lifts of the reply into a name-sorted pointList that feeds the autocomplete
 * fields. The launch button parses that stored reply again, then RouteTask resolves each field's
 * text to a Point (device or default position, coordinates shown as a label, or a name looked up
 * in pointList), posts GET_ITINERAIRE and, back on the UI thread, writes the GPX to route.gpx and
 * extracts its step descriptions. Both tasks share the response and retour fields and one
 * OkHttpClient. Points chosen on a map come back through onActivityResult with request codes 0 and
 * 1.
 */
package com.obrinia.itineraire.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.itineraire.R;
import com.obrinia.itineraire.adapter.PointAdapter;
import com.obrinia.itineraire.objects.InstantAutoComplete;
import com.obrinia.itineraire.objects.Point;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

/**
 * Itinéraire activity
 */
public class ItineraireActivity extends AppCompatActivity {

    /**
     * Extra key under which the chosen GeoPoint is read back in onActivityResult.
     */
    public static final String POINT = "point";
    /**
     * Prefix of the departure field's text when it holds raw coordinates. defDepartureArrival
     * recognises this prefix and parses the numbers that follow it, so the text format "label
     * (lat;lng)" must stay in step with that parser.
     */
    public static final String LABEL_DEPART = "Mon départ";
    /**
     * Arrival counterpart of LABEL_DEPART, used in the same "label (lat;lng)" format both by
     * onCreate and onActivityResult when they fill the arrival field.
     */
    public static final String LABEL_ARRIVEE = "Mon arrivée";
    public static final String LABEL_DEFAUT = "Position Perso";
    /**
     * Value of saison that selects winter behaviour: the ski vehicle in RouteTask and the
     * autocomplete adapters in PistesTask.
     */
    public final int WINTER = 0;

    private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared by RouteTask and PistesTask. Each task overwrites it with its own HTTP reply.
     */
    private Response response = null;
    /**
     * Body text of the last reply read by either task. Both tasks return this field, so the value
     * a task returns can come from the other task if its own call does not assign it.
     */
    private String retour = null;
    private OkHttpClient httpClient = new OkHttpClient();
    /**
     * Replaced by the absolute path of the local route.gpx once createGpxFile has written a route.
     * onPostExecute only opens the result screen when this path is a readable file.
     */
    private String gpxFilePath = "https://static.routes.example/trace/13/cauterets.gpx";
    JSONObject infoItineraire;
    JSONArray itineraireData ;
    private Double longA = null;
    private Double longB = null;
    private Double latA = null;
    private Double latB = null;
    /**
     * Raw GET_PISTES_AERIALS reply kept by PistesTask so the launch button can parse it again on
     * every click.
     */
    String res;
    ProgressDialog dialog;
    private InstantAutoComplete textView;
    private InstantAutoComplete textViewA;
    String ptDepart;
    String ptArrivee;
    Point depart;
    Point arrivee;
    String vehicule;
    Switch switch1;
    Switch switch2;
    Switch switch3;
    String time;
    String denivelePos;
    String deniveleNeg;
    String gpxData;
    /**
     * Points built from the pistes and lifts reply, sorted by name. It is the list findPoint
     * searches and the one the autocomplete adapters show.
     */
    ArrayList pointList;
    private List<String> listDist;
    /**
     * Names of the same points, sorted. It always has the same length as pointList because
     * jsonToPointArray fills both from one loop, and findPoint takes its loop bound from it.
     */
    List nameList;
    /**
     * Text of each <desc> element of the last GPX, in document order, passed to the result screen.
     */
    private List<String> listItineraire = new ArrayList<>();
    private Matcher matcherDist;
    Button btnLaunch;
    private Matcher matcherTime;
    private Boolean mLocationPermissionsGranted = true;
    public Location currentLocation;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Season code forwarded to ChooseMapActivity and compared to WINTER.
     */
    public int saison;
    private int couleurEtape;
    private String firstName;
    private String lastName;
    private String uid;
    private String partnerId;
    private String email;
    private double longDecouvIti;
    private double latDecouvIti;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The preferred language is read from the shared preferences and applied through a
        // configuration context, so every resource of this activity, including toolbar titles and
        // toasts, resolves in that language.
        Configuration newOverride = new Configuration();
        //appel sharedpreference pour récupérer la langue préférée si il y en a une qui est sauvegardée
        SharedPreferences pref = newBase.getSharedPreferences(ConstantCore.PREF,0);
        String newLang = pref.getString(ConstantCore.LANGUAGE, "");
        newOverride.setLocale(Locale.forLanguageTag(newLang));
        Context context = newBase.createConfigurationContext(newOverride);
        super.attachBaseContext(context);
        // Installed after super.attachBaseContext so that code and resources delivered by
        // on-demand modules are reachable from this activity.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itineraire);

        placeToolbar();
        getInfosIntent();
        // Starts an asynchronous lookup. currentLocation stays null until its listener runs, and
        // RouteTask falls back to a default position if it is still null.
        getDeviceLocation();
        // Must run before the bundle is read below, because it assigns textViewA. It also replaces
        // the layout set above with the route form layout.
        toMainView();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Both coordinates are required. The arrival field then gets the same "Mon arrivée
            // (lat;lng)" text that defDepartureArrival parses, for example "Mon arrivée
            // (42.9;-0.11)" gives 42.9 and -0.11.
            if (bundle.containsKey("LAT_DECOUV_ITI") && bundle.containsKey("LONG_DECOUV_ITI") ) {
                latDecouvIti = bundle.getDouble("LAT_DECOUV_ITI");
                longDecouvIti = bundle.getDouble("LONG_DECOUV_ITI");
                textViewA.setText(LABEL_ARRIVEE + " (" + latDecouvIti + ";" + longDecouvIti+ ")");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Add toolbar
     */
    private void placeToolbar() {
        Toolbar myToolbar = findViewById(R.id.toolbar);
        TextView toolbarTextView = findViewById(R.id.titleToolbar);
        toolbarTextView.setText(getResources().getString(R.string.titleItineraire));
        setSupportActionBar(myToolbar);
        // Assumes the layout holds a toolbar, since getSupportActionBar is only non-null after
        // setSupportActionBar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Data from duifferent intents
     */
    private void getInfosIntent() {
        // Each extra is null when the starting intent did not supply it.
        Intent intent = getIntent();
        uid = intent.getStringExtra("UID");
        email = intent.getStringExtra("EMAIL");
        partnerId = intent.getStringExtra("PARTNER_ID");
        firstName = intent.getStringExtra("FIRSTNAME");
        lastName = intent.getStringExtra("LASTNAME");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the activity instead of navigating to a parent screen.
            finish(); // close this activity as oppose to navigating up
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays empty when the map screen was cancelled, so the matching field is cleared in that
        // case.
        String p = "";
        if (resultCode == RESULT_OK) {
            GeoPoint point = data.getParcelableExtra(POINT);
            // The label is chosen from this flag, defaulting to departure, and not from the
            // request code.
            boolean isDepart = data.getBooleanExtra("depart/arrivee", true);

            String label = isDepart? LABEL_DEPART : LABEL_ARRIVEE;
            Point mPoint = new Point(label, point);
            // Coordinates are cut to four decimals toward zero, for example 43.123456 and
            // -0.156789 give "Mon départ (43.1234;-0.1567)", the format defDepartureArrival parses
            // back.
            p = mPoint.getNom() + " (" +truncateDecimal(mPoint.getCoord().getLatitude(), 4) + ";" + truncateDecimal(mPoint.getCoord().getLongitude(), 4) + ")";
        }

        // Request code 0 comes from the departure map button and 1 from the arrival one, see
        // chooseOnMapButton.
        if (requestCode == 0) {
            textView.setText(p);

        } else if (requestCode == 1) {
            textViewA.setText(p);
        }
    }

    /**
     * Calcul itinéraire main view
     */
    private void toMainView() {
        // Replaces the layout set in onCreate, so every view looked up from here on, including the
        // toolbar below, belongs to this layout.
        setContentView(R.layout.activity_calcul_itineraire);

        nameList = new ArrayList();
        pointList = new ArrayList();
        //Prepare toolbar
        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Called from onCreate on the UI thread, so the runnable executes at once.
        // AsyncTask.execute must be called from that thread.
        ItineraireActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PistesTask task = new PistesTask();
                task.execute("Do task");
            }
        });


        btnLaunch = findViewById(R.id.btnLaunch);
        textView = findViewById(R.id.autoText);
        textViewA = findViewById(R.id.autoTextA);
        btnLaunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("ItineraireActivity", "clic");

                // Without a readable reply obj stays empty, and pointList is rebuilt empty.
                JSONObject obj = new JSONObject();
                try {
                    // When res is null, String.valueOf gives the text "null", which is not a JSON
                    // object, so this throws and obj keeps its empty value.
                    obj = new JSONObject(String.valueOf(res));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONArray pistes = null;
                JSONArray aerials = null;
                try {
                    // On an empty or partial object get throws, leaving one or both arrays null.
                    // concatArray treats null arrays as empty, so pointList can end up empty and
                    // every name lookup then gives null.
                    pistes = (JSONArray) obj.get("Pistes");
                    aerials = (JSONArray) obj.get("Aerials");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // pointList is rebuilt from the raw reply before RouteTask runs, because
                    // defDepartureArrival looks up typed names in it.
                    jsonToPointArray(concatArray(pistes,aerials));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ItineraireActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RouteTask task = new RouteTask();
                        task.execute("Do task");
                    }
                });
            }
        });

        chooseOnMapButton();

    }

    /**
     * Intent on choosing departure/arrival on map
     */
    public void chooseOnMapButton() {
        // Both buttons open the same map screen and differ only in the "depart" flag and the
        // request code that onActivityResult uses to pick the field to fill.
        ImageView imgDepart = findViewById(R.id.imgDepart);
        ImageView imgArrivee = findViewById(R.id.imgArrivee);

        imgDepart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent myIntent = new Intent(ItineraireActivity.this, ChooseMapActivity.class);
                    myIntent.putExtra("saison", saison);
                    myIntent.putExtra("depart", true);
                    // Any exception while starting the map screen is logged and the click is
                    // ignored.
                    startActivityForResult(myIntent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        imgArrivee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(ItineraireActivity.this, ChooseMapActivity.class);
                myIntent.putExtra("saison", saison);
                myIntent.putExtra("depart", false);
                startActivityForResult(myIntent, 1);
            }
        });
    }

    /**
     * Makes the three switches mutually exclusive: checking one unchecks the other two. Unchecking
     * fires the other listeners with isChecked false, which do nothing, so the calls do not
     * cascade.
     */
    public void defineSwitchBehaviour(){
        switch1 = findViewById(R.id.switch1);
        switch2 = findViewById(R.id.switch2);
        switch3 = findViewById(R.id.switch3);

        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 if(isChecked){
                    switch2.setChecked(false);
                    switch3.setChecked(false);
                 }
            }
        });
        switch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 if(isChecked){
                     switch1.setChecked(false);
                     switch3.setChecked(false);
                 }
            }
        });
        switch3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    switch1.setChecked(false);
                    switch2.setChecked(false);
                }
            }
        });
    }


    ///////////////////////////////////////////////////////////////////////ASYNCTASKS//////////////////////////////////////////////////////////////////////////////
    /**
     * Connexion to calculate path
     */
    class RouteTask extends AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute() {
            // Stored in the shared dialog field so onPostExecute can dismiss it.
            dialog = new ProgressDialog(ItineraireActivity.this);
            dialog.setMessage("Loading...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Runs off the UI thread. Whatever it returns, including the canned reply of the else
            // branch, is handed to onPostExecute.
            JSONObject monJson = new JSONObject();

            try {
                defDepartureArrival();
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                // A label whose coordinates were edited away names no point.
                depart = null;
                arrivee = null;
            }

            // If either end could not be resolved, no request is sent and the canned reply further
            // down is returned instead.
            if (arrivee != null && depart != null) {
                latA = depart.getCoord().getLatitude();
                longA = depart.getCoord().getLongitude();
                latB = arrivee.getCoord().getLatitude();
                longB = arrivee.getCoord().getLongitude();
                vehicule = "";

                // These switches are sent below as route exclusions, while the same switch fields
                // also select the vehicle in the branch that follows.
                Switch withoutTk = findViewById(R.id.switch3);
                Switch withoutNoire = findViewById(R.id.switch2);
                Switch withoutRouge = findViewById(R.id.switch1);
                Switch routeOpen = findViewById(R.id.switch4);

                // Vehicle from the season and the switches
                if (saison == WINTER) {
                    vehicule = "ski";
                } else if (switch1.isChecked()) {
                    vehicule = "mtb";
                } else if (switch2.isChecked()){
                    vehicule = "foot";
                } else if (switch3.isChecked()){
                    vehicule = "bike";
                }

                try {
                    monJson.put("Function", "GET_ITINERAIRE");
                    monJson.put("LATITUDED", String.valueOf(latA));
                    monJson.put("LONGITUDED", String.valueOf(longA));
                    monJson.put("LATITUDEF", String.valueOf(latB));
                    monJson.put("LONGITUDEF", String.valueOf(longB));
                    monJson.put("VEHICULE", vehicule);
                    monJson.put("ROUTEOPEN", routeOpen.isChecked());
                    monJson.put("WITHOUTNOIRE", withoutNoire.isChecked());
                    monJson.put("WITHOUTROUGE", withoutRouge.isChecked());
                    monJson.put("WITHOUTTK", withoutTk.isChecked());
                    // Coordinates are sent as strings while the four exclusion flags go as
                    // booleans.
                    monJson.put("SITE_ID", ConstantCore.SITE_ID);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The whole payload is posted to the API host as a UTF-8 JSON body.
                RequestBody body = RequestBody.create(JSON, String.valueOf(monJson));

                Request request = new Request.Builder()
                        .url(ConstantCore.API_HOST)
                        .post(body)
                        .build();

                try {
                    response = httpClient.newCall(request).execute();
                    // retour is a field shared with PistesTask. When the call throws, it is
                    // cleared, so no earlier reply is returned.
                    retour = response.body().string();
                    Log.d("RETOUR2", retour);

                } catch (IOException e) {
                    Log.d("connexionApi", e.getMessage());
                    retour = null;
                }

            } else {
                // Canned reply with a null GPX, so onPostExecute shows the no-route message
                // exactly as for a server reply that found no route.
                retour = "{\"Function\":\"GET_ITINERAIRE\",\"GPX\":null,\"Status\":true}";
            }

            return retour;
        }

        private void defDepartureArrival() {
            // Resolves the two field texts into the depart and arrivee points. The departure has
            // three cases: empty, coordinate label or piste name. The arrival has only the last
            // two.
            ptDepart = textView.getText().toString();
            ptArrivee = textViewA.getText().toString();

            // Empty departure means the user's position: the last known location when the GPS
            // provider is on and a location has arrived, otherwise the fixed default coordinates
            // from ConstantCore.
            if (ptDepart.equals("")) {
                LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
                boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

                if (gps_enabled & currentLocation != null) {
                    depart = new Point("Ma position", new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude()));
                } else {
                    depart = new Point("Ma position", new GeoPoint(ConstantCore.LATITUDE, ConstantCore.LONGITUDE));
                }

            } else if (ptDepart.startsWith(LABEL_DEPART)) {
                // Skips the label plus " (" and drops the final ")". "Mon départ" is 10
                // characters, so for "Mon départ (43.1234;-0.1567)" the substring runs from index
                // 12 and yields "43.1234;-0.1567".
                String point = ptDepart.substring(LABEL_DEPART.length() +2, ptDepart.length() - 1);
                String gps [] = point.split(";");
                double lat = Double.parseDouble(gps[0]);
                double lng = Double.parseDouble(gps[1]);

                depart = new Point(LABEL_DEPART, new GeoPoint(lat, lng));
            } else {
                // Returns null when no point has exactly this name. The match is case-sensitive,
                // so typed text must equal a list entry.
                depart = findPoint(ptDepart, pointList);
            }

            if (ptArrivee.startsWith(LABEL_ARRIVEE)) {
                // Same parsing as the departure, starting after the 11 characters of "Mon arrivée"
                // and the " (" that follows.
                String point = ptArrivee.substring(LABEL_ARRIVEE.length() +2, ptArrivee.length() - 1);
                String gps [] = point.split(";");
                double lat = Double.parseDouble(gps[0]);
                double lng = Double.parseDouble(gps[1]);

                arrivee = new Point(LABEL_ARRIVEE, new GeoPoint(lat, lng));
            } else {
                // An empty arrival field matches no named point, so arrivee becomes null and
                // doInBackground falls back to its canned reply.
                arrivee = findPoint(ptArrivee, pointList);
            }
        }

        private void createGpxFile(String s) {
            try {
                // Reset before any write, so the step list never carries entries from a previous
                // route.
                listItineraire = new ArrayList<>();

                File gpxfile = null;
                Context c = getApplicationContext();
                // Always the same file name, so each new route overwrites the last one.
                gpxfile = new File(c.getFilesDir().getPath() + "/route.gpx");
                FileWriter gpxwriter = new FileWriter(gpxfile);
                BufferedWriter out = new BufferedWriter(gpxwriter);
                out.write(s);
                Log.d("createGpxFile: ",s);
                out.flush();
                out.close();

                gpxFilePath = gpxfile.getAbsolutePath();

                // Non-greedy match, so each <desc> yields its own text. Without the DOTALL flag a
                // description that spans several lines is not matched at all.
                Pattern itineraire = Pattern.compile("<desc>(.*?)</desc>");
                Matcher matcherItineraire = itineraire.matcher(s);

                // Find all matches
                while (matcherItineraire.find()) {
                    // Get the matching string
                    String startInstruc = matcherItineraire.group(1);
                    listItineraire.add(startInstruc);
                }

                Pattern time = Pattern.compile("<time>(.*?)</time>");
                matcherTime = time.matcher(s);
                List<String> listTime = new ArrayList<>();

                // Find all matches
                while (matcherTime.find()) {
                    // Get the matching string
                    listTime.add( matcherTime.group(1));

                }

                // Each distance gets an "m" suffix, for example <gh:distance>152.3</gh:distance>
                // gives "152.3m".
                Pattern distance = Pattern.compile("<gh:distance>(.*?)</gh:distance>");
                matcherDist = distance.matcher(s);

                listDist = new ArrayList<>();
                while (matcherDist.find()) {

                        // Get the matching string
                        listDist.add( matcherDist.group(1) + "m");
                }
            } catch (IOException e) {
                // On a write failure gpxFilePath keeps its previous value, which decides whether
                // onPostExecute finds a readable file.
                Log.d("PostExecute","Erreur gpx file " + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String s) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Log.d("postExecute-result", String.valueOf(s));

            // Cleared first, so a failed request (null reply) leaves gpxData null instead of the
            // previous route's GPX.
            gpxData = null;
            try {
                JSONObject obj = new JSONObject(String.valueOf(s));
                // A JSON null under "GPX" becomes the text "null" here. That is the value the
                // errorRoute check below matches, as opposed to gpxData left null when no reply
                // was read.
                gpxData = String.valueOf(obj.get("GPX"));
                // Read before the file is written. If "Itineraire" is missing this throws, the
                // file is not written, and gpxData keeps the text already assigned above.
                itineraireData = (JSONArray) obj.get("Itineraire");
                Log.d("onPostExecute: ", itineraireData.toString());
                // Written on the UI thread because onPostExecute runs there.
                createGpxFile(gpxData);

                // "Info" holds the route summary as JSON text with the keys time, denivelePos and
                // deniveleNeg. If it is absent the GPX file is already written but those three
                // fields keep their previous values.
                String info = obj.getString("Info");

                if(info != "null") {
                    JSONObject object = new JSONObject(info);
                    time = object.getString("time");
                    denivelePos = object.getString("denivelePos");
                    deniveleNeg = object.getString("deniveleNeg");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("BUG", e.getMessage());
            }

            try {
                // The checks run in this order, so a failed request wins over a missing vehicle,
                // and a missing vehicle wins over a route that came back without GPX.
                if (gpxData == null) {
                    Toast.makeText(ItineraireActivity.this, getString(R.string.accessError), Toast.LENGTH_SHORT).show();
                } else if ("".equals(vehicule)) {
                    Toast.makeText(ItineraireActivity.this, getString(R.string.vehicleError), Toast.LENGTH_SHORT).show();
                } else if (gpxData.equals("null")) {
                    Toast.makeText(ItineraireActivity.this, getString(R.string.errorRoute), Toast.LENGTH_SHORT).show();
                } else {
                    File file = new File(gpxFilePath);
                    // The result screen opens only when route.gpx could be read. Otherwise the
                    // request ends silently with no message.
                    if (file.canRead()) {
                        Intent intent = new Intent(ItineraireActivity.this, ResultatItineraireActivity.class);
                        intent.putExtra("time", time);
                        intent.putExtra("denivelePos", denivelePos);
                        intent.putExtra("deniveleNeg", deniveleNeg);
                        intent.putExtra("itinerairedata", itineraireData.toString());
                        intent.putExtra("valeurDepart", depart);
                        intent.putExtra("valeurArrivee", arrivee);
                        intent.putExtra("gpxFilepath", gpxFilePath);
                        intent.putExtra("gpxData", gpxData);
                        // Cast to ArrayList because the extra needs that concrete type.
                        // listItineraire is always assigned an ArrayList.
                        intent.putStringArrayListExtra("listItineraire", (ArrayList<String>) listItineraire);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Connexion to get all pistes and lifts
     */
    class PistesTask extends AsyncTask<String, Void, String>
    {

        @Override
        protected String doInBackground(String... params) {

            JSONObject monJson = new JSONObject();
            try {
                monJson.put("Function", "GET_PISTES_AERIALS");
                monJson.put("SITE_ID", ConstantCore.SITE_ID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("monJson", monJson.toString());
            RequestBody body = RequestBody.create(JSON, String.valueOf(monJson));

            Request request = new Request.Builder()
                    .url(ConstantCore.API_HOST)
                    .post(body)
                    .build();
            try {
                response = httpClient.newCall(request).execute();
                Log.d("TEST RESPONSE", String.valueOf(response.isSuccessful()));
                Log.d("RETOUR", String.valueOf(response.toString()));
                retour = response.body().string();
                Log.d("RETOUR2", retour);

            } catch (IOException e) {
                // On an IOException retour is not assigned here, so the returned value is whatever
                // the field last held, which is null before any call has succeeded.
                Log.d("connexionApi", e.getMessage());
            }
            return retour;
        }

        @Override
        protected void onPostExecute(String s) {
            // Stored even when null, so the launch button later works on an empty object and an
            // empty pointList.
            res = s;
            if(s != null){
                try {
                    JSONObject obj = new JSONObject(s);
                    JSONArray pistes = (JSONArray) obj.get("Pistes");
                    JSONArray aerials = (JSONArray) obj.get("Aerials");

                    jsonToPointArray(concatArray(pistes,aerials));

                    // Autocomplete is only set up in winter. Otherwise the fields work as plain
                    // text inputs, and findPoint still searches pointList.
                    if (saison == WINTER) {
                        // The adapter keeps the list instance current at this point. The launch
                        // button later assigns a new list to pointList.
                        final PointAdapter adapter = new PointAdapter(ItineraireActivity.this, R.layout.custom_row, pointList);
                        textView.setAdapter(adapter);
                        // Asks for suggestions as soon as the field gains input instead of waiting
                        // for several typed characters.
                        textView.setThreshold(0);
                        textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {

                                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Choosing a suggestion hides the soft keyboard so the form stays
                                // visible.
                                in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                            }
                        });
                        textView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Filtering with null resets the adapter to the full list before
                                // the drop-down opens, so a field that already holds text still
                                // shows every point. Returning false lets the field handle the
                                // touch as usual.
                                if (pointList.size() > 0) {
                                    if (!textView.getText().toString().equals("")) {
                                        adapter.getFilter().filter(null);
                                    }
                                    textView.showDropDown();
                                }
                                return false;
                            }
                        });

                        // Separate adapter for the arrival field so each field filters
                        // independently.
                        final PointAdapter adapterA = new PointAdapter(ItineraireActivity.this, R.layout.custom_row, pointList);
                        textViewA.setAdapter(adapterA);
                        textViewA.setThreshold(0);
                        textViewA.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {

                                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                            }
                        });
                        textViewA.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (pointList.size() > 0) {
                                    if (!textViewA.getText().toString().equals("")) {
                                        adapterA.getFilter().filter(null);
                                    }
                                    textViewA.showDropDown();
                                }
                                return false;
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("BUG", e.getMessage());
                }
            }else{
                Toast.makeText(ItineraireActivity.this, getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
            }
        }
    }


    /***************************** UTILS *****************************/
    /**
     * Concat two jsonarray
     */
    private JSONArray concatArray(JSONArray arr1, JSONArray arr2) throws JSONException {

        // Builds a new array with the first array's elements followed by the second's, for example
        // 3 pistes and 2 lifts give 5 entries with the pistes first. A null argument counts as
        // empty.
        JSONArray result = new JSONArray();

        if(arr1 != null) {
            for (int i = 0; i < arr1.length(); i++) {
                result.put(arr1.get(i));
            }
        }
        if(arr2 != null) {
            for (int i = 0; i < arr2.length(); i++) {
                result.put(arr2.get(i));
            }
        }
        Log.d("concatArray: ",result.toString());
        return result;
    }

    /**
     * Truncate to DecimalDigit value
     */
    private static BigDecimal truncateDecimal(double dec, int DecimalDigit)
    {
        // Truncates toward zero by rounding positives down and negatives up. For example 43.123456
        // gives 43.1234 and -0.156789 gives -0.1567. Zero takes the else branch and gives 0.0000.
        BigDecimal retour;
        if(dec>0) {
            // Going through the decimal string avoids the long binary expansion that new
            // BigDecimal(double) would give, so 0.1 stays 0.1.
            String decS = String.valueOf(dec);
            BigDecimal bigDecimal = new BigDecimal(decS);
            retour = bigDecimal.setScale(DecimalDigit, BigDecimal.ROUND_FLOOR);
        }else{
            String decS = String.valueOf(dec);
            BigDecimal bigDecimal = new BigDecimal(decS);
            retour = bigDecimal.setScale(DecimalDigit, BigDecimal.ROUND_CEILING);
        }
        return retour;
    }

    /**
     * Transform JSONArray in ArrayList<Point>
     */
    protected void jsonToPointArray(JSONArray array) throws JSONException {
        // New lists are created instead of clearing the old ones. An element that is not a JSON
        // object throws and leaves both lists partly filled.
        pointList = new ArrayList();
        nameList = new ArrayList();

        int size = array.length();
        for(int i = 0; i < size ; i++) {
            JSONObject point = array.getJSONObject(i);
            Point p =  setPoint(point);
            nameList.add(p.getNom());
            pointList.add(p);
        }

        // nameList ends in ascending order. pointList is sorted descending and then reversed
        // just below, so it is ascending too. Both lists hold one entry per array element, so they always
        // have the same length.
        Collections.sort(nameList);
        Collections.sort(pointList, new Comparator<Point>() {
            @Override
            public int compare(Point t1, Point t2) {
                return t2.getNom().compareTo(t1.getNom());
            }
        });
        Collections.reverse(pointList);
        Log.d("jsonToPointArray: ", pointList.toString());
    }

    /**
     * Transform json object in point
     */
    public Point setPoint(JSONObject jsonObject) throws JSONException {
        // A missing "Name" or "Gps" throws, and the whole conversion in jsonToPointArray fails
        // with it.
        String name = jsonObject.getString("Name");
        String difficulty = "Sans difficulté";
        String type = "piste";
        JSONArray gps = jsonObject.getJSONArray("Gps");
        Double lat = 0.0;
        Double lng = 0.0;
        int icon = R.drawable.ic_depart;

        // isNull is true for a missing key as well as a JSON null. With no difficulty but a type
        // the point is a lift and its type picks the icon. With neither it stays a plain piste
        // with the departure icon. With a difficulty the point is always a piste.
        if(jsonObject.isNull("Difficulty") == true){
            if(jsonObject.isNull("Type") == false){
                type = jsonObject.getString("Type");
                difficulty = "";
            }
        }else{
            difficulty = jsonObject.getString("Difficulty");
            type="piste";
        }



        if(gps != null) {
            // The array holds latitude first, then longitude. With fewer than two values getDouble
            // throws.
            lat = gps.getDouble(0);
            lng = gps.getDouble(1);
        }

        GeoPoint coord = new GeoPoint(lat, lng);
        // Difficulty picks the piste colour: "easy" blue, "novice" green, "intermediate" red,
        // "advanced" and "expert" black. Lifts have an empty difficulty and fall through to the
        // type switch, as does an unknown difficulty, whose type "piste" then gets the skier icon.
        switch(difficulty){

            case "easy":
                icon = R.drawable.ic_piste_bleue;
                break;
            case "novice":
                icon = R.drawable.ic_piste_verte;
                break;
            case "intermediate":
                icon = R.drawable.ic_piste_rouge;
                break;
            case "advanced":
            case "expert":
                icon = R.drawable.ic_piste_noire;
                break;

            case "Sans difficulté":
                icon = R.drawable.ic_depart;
                break;
            default:
                switch(type){
                    case "chair_lift" :
                    case "mixed_lift" :
                        icon = R.drawable.telesiege_white;
                        break;
                    case "cable_car" :
                        icon = R.drawable.ic_picto_tph;
                        break;
                    case "platter" :
                    case "drag_lift" :
                    case "rope_tow" :
                    case "j-bar" :
                    case "t-bar" :
                        icon = R.drawable.teleski_white;
                        break;
                    case "gondola" :
                        icon = R.drawable.cabine;
                        break;
                    case "magic_carpet" :
                        icon = R.drawable.tapis_roulant;
                        break;
                    case "funicular" :
                        icon = R.drawable.ic_picto_funi;
                        break;
                    default:
                        icon = R.drawable.skieur;
                        break;
                }
                break;

        }
        return new Point(name, coord, icon, type , true) ;

    }

    /**
     * Find name in pointList
     */
    public Point findPoint(String name, ArrayList pointList) {

        // Returns the last point whose name equals the text exactly, or null if none does. The
        // loop bound comes from nameList, which jsonToPointArray keeps the same length as
        // pointList.
        Point save = null;
        for (int i = 0; i < nameList.size(); i++) {
            Point p = (Point) pointList.get(i);
                if (p.getNom().equals(name))
                    save = p;
        }
        return save;
    }

    /*************** RECUPERER POSITION ACTUELLE *******************/
    private void getDeviceLocation(){
        Log.d("getDeviceLocation", "getDeviceLocation: getting the devices current location");
        // Cleared first, so until the new lookup completes RouteTask uses the default position.
        currentLocation = null;

        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        try {
            // The flag starts true. If the location permission is missing, getLastLocation throws
            // the SecurityException caught below and currentLocation stays null.
            if (mLocationPermissionsGranted) {
                Task location = mFusedLocationProviderClient.getLastLocation();
                location.addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            Log.d("onComplete: ", "found location!");
                            // A successful task can still yield null when no last location is
                            // known. defDepartureArrival checks for null and uses the default
                            // coordinates.
                            currentLocation = (Location) task.getResult();
                        } else {
                            Log.d("getDeviceLocation", "onComplete: current location is null");
                        }
                    }
                });
            }
        } catch (SecurityException e) {
            Log.e("getDeviceLocation", "getDeviceLocation: SecurityException: " + e.getMessage());
        }
    }
}
