/*
 * Runs an emergency screen: an osmdroid map follows the device location and shows its coordinates,
 * and a call button, once the phone permission is granted and the user confirms, sends an SOS
 * message with the partner id, site id, current position and time, then dials the emergency
 * number. The position lives in currentPos and the time in currentTime; three paths update them:
 * the overlay's first fix, the location button, and location_update broadcasts once onResume has
 * registered the receiver. sendSOSCall reads whatever those hold at confirm time, and the server
 * reply comes back through OnSocketCompleted as a toast.
 */
package com.obrinia.avoriaz.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.obrinia.avoriaz.R;
import com.obrinia.avoriaz.domain.Constant;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class SOSActivity extends AppCompatActivity implements OnSocketCompleted {

    //UI
    Button btnCall;
    TextView latitude, longitude;
    ImageView btnLoc;
    MapView mapView;
    TextView geolocOk;

    //UTILISATEUR
    private String uid;
    private String email;
    /**
     * partnerId is the one user extra that goes into the SOS message.
     */
    private String partnerId;
    private String firstName;
    private String lastName;

    //MAP
    private MapController mapCtrl = null;
    private MyLocationNewOverlay mLocationOverlay;
    /**
     * Written only by the first-fix callback; later positions go straight into currentPos.
     */
    private double longitudeMap = 0;
    private double latitudeMap = 0;
    /**
     * A single marker is reused: each addMarker call moves it and, once its icon bitmap is loaded,
     * adds it to the map overlays.
     */
    private Marker marker;

    //LOCATION
    private GeoPoint currentPos;// Position actuelle (lat/lon)
    /**
     * Created by locationUpdate on the first onResume, registered on each resume and unregistered
     * in onDestroy when it exists.
     */
    private BroadcastReceiver broadcastReceiver;
    private SimpleDateFormat formatDate;
    private String currentTime;// Date/heure actuelle sous le format AAAA-MM-JJ HH:MM:SS

    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration config = new Configuration();
        SharedPreferences sharedpreferences = newBase.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        Locale locale = Locale.forLanguageTag(sharedpreferences.getString(ConstantCore.LANGUAGE, ""));
        config.setLocale(locale);
        Context context = newBase.createConfigurationContext(config);
        super.attachBaseContext(context);
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //cache osmdroid
        Log.d("TEST CACHE 1", org.osmdroid.config.Configuration.getInstance().getOsmdroidTileCache().getAbsolutePath());
        // The tile cache is pointed at a private app directory before the layout, and with it the
        // MapView, is inflated; the two logs print the path before and after the change.
        File basePath = new File(getDir("TileCacheOSM", Context.MODE_PRIVATE).getAbsolutePath());
        org.osmdroid.config.Configuration.getInstance().setOsmdroidTileCache(basePath);
        Log.d("TEST CACHE 2", org.osmdroid.config.Configuration.getInstance().getOsmdroidTileCache().getAbsolutePath());

        setContentView(R.layout.activity_sos);

        getUI();
        placeToolbar();
        getInfosIntent();

        Context ctx = getApplicationContext();
        org.osmdroid.config.Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));
        // getUI has already assigned mapView, so its controller can be taken here.
        mapCtrl = (MapController) mapView.getController();
        formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // currentTime starts at the moment the screen opens, so an SOS sent before any fix still
        // carries a time in this pattern.
        currentTime = formatDate.format(new Date());
        // initMap uses mapCtrl and formatDate, so it must come after both are set.
        initMap();


        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //gestion des permissions (classe CompatActivity)
                if (ContextCompat.checkSelfPermission(SOSActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 100 ties this request to onRequestPermissionsResult, which
                    // opens the confirmation dialog once the permission is granted; both branches
                    // make the same request.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(SOSActivity.this, Manifest.permission.CALL_PHONE)) {

                        ActivityCompat.requestPermissions(SOSActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 100);

                    } else {
                        ActivityCompat.requestPermissions(SOSActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 100);
                    }
                } else {
                    //ouvre le dialog
                    openDialog();
                    //demande de confirmation
                }
            }
        });

        btnLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the overlay's latest fix, if any, to move the marker, recenter the map and
                // refresh the coordinate texts.
                getCurrentLocation();
            }
        });
    }

    /**
     * Must run right after setContentView: every later step in onCreate uses these views.
     */
    public void getUI() {
        btnCall = findViewById(R.id.sosCall);
        longitude = findViewById(R.id.longitudeNumb);
        latitude = findViewById(R.id.latitudeNumb);
        btnLoc = findViewById(R.id.btnLocalisation);
        mapView = findViewById(R.id.mapView);
        geolocOk = findViewById(R.id.geolocOK);
    }

    //AFFICHAGE DE LA TOOLBAR
    private void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        //titre de la toolbar
        TextView titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.titleSOS));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void getInfosIntent() {
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //clic sur le btn back
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is only created on the first onResume, so the null check covers an activity
        // destroyed before that.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    //gestion permissions : si oui ouverture du dialogue
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request 100 is handled here; grantResults can be empty when the request is
        // interrupted, so its length is checked before the first result is read.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openDialog();
            } else {
                Toast.makeText(this, getResources().getString(R.string.permissionCall), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets the tile source, gestures and the following location overlay, registers the first-fix
     * callback, prepares the marker icon and zooms in to 18.
     */
    public void initMap() {
        //CHOIX DE LA CARTE
        final XYTileSource tileSource = new XYTileSource("Obrinia", 1, 20, 256, ".png", new String[]{"https://tiles.mapprovider.example/"});

        // The source allows zoom levels 1 to 20 with 256-pixel PNG tiles; the zoom of 18 set at
        // the end of this method falls inside that range.
        mapView.setTileSource(tileSource);

        mapView.setVisibility(View.VISIBLE);
        mapView.setMultiTouchControls(true);//action tactile avec la map
        mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);//enlever bouton zoom

        //ROTATION DE LA MAP AVEC LE DOIGT
        RotationGestureOverlay mRotationgestureOverlay = new RotationGestureOverlay(mapView);
        mRotationgestureOverlay.setEnabled(true);
        mapView.getOverlays().add(mRotationgestureOverlay);

        //PUNAISE EN TEMPS REEL
        mLocationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(this), mapView);
        // enableMyLocation starts location updates for the overlay and enableFollowLocation keeps
        // the map centered on them as they arrive.
        mLocationOverlay.enableMyLocation();
        mLocationOverlay.enableFollowLocation();
        mapView.getOverlays().add(this.mLocationOverlay);

        // Starts at latitude 0, longitude 0: until a fix or broadcast replaces it, an SOS message
        // carries 0.0 for both and the texts stay empty.
        currentPos = new GeoPoint((double) 0, (double) 0);

        // Runs once on the first GPS fix, on the overlay's thread. It copies the position into
        // currentPos, then refreshes the time and the on-screen coordinates on the UI thread.
        mLocationOverlay.runOnFirstFix(new Runnable() {
            public void run() {
                // capture des coordonnées de l'utilisateur//
                try {
                    // Any exception here, such as a missing location, is swallowed, so the texts
                    // and currentTime keep their previous values.
                    latitudeMap = mLocationOverlay.getMyLocation().getLatitude();
                    longitudeMap = mLocationOverlay.getMyLocation().getLongitude();
                    currentPos.setLatitude(latitudeMap);
                    currentPos.setLongitude(longitudeMap);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            geolocOk.setText(getString(R.string.beGeoloc));
                            currentTime = formatDate.format(new Date());
                            setLocationText();
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
        //REDIMENSIONNEMENT DE L'ICONE DE GEOLOCALISATION
        Bitmap iconLoc = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.person, null)).getBitmap();
        // The icon is scaled to 48 density-independent pixels: density 1.5 gives 72 by 72, and
        // density 1.33 gives 63 because the int cast drops the 0.84.
        BitmapDrawable iconResize = new BitmapDrawable(getResources(),
                Bitmap.createScaledBitmap(iconLoc,
                        (int) (48 * getResources().getDisplayMetrics().density),
                        (int) (48 * getResources().getDisplayMetrics().density), true));

        //ajout d'un markeur personnalisé
        marker = new Marker(mapView);
        // The marker gets the scaled icon now but only joins the map in addMarker.
        marker.setIcon(iconResize);

        // The overlay's own person icon uses the bitmap unscaled.
        mLocationOverlay.setPersonIcon(iconLoc);

        mapCtrl.setZoom(18);
        mapView.invalidate();
    }

    public void setLocationText() {
        // Each coordinate is shown after one space, so a longitude of 6.5 displays as " 6.5".
        longitude.setText(" " + currentPos.getLongitude());
        latitude.setText(" " + currentPos.getLatitude());
    }

    public void getCurrentLocation() {
        // Takes the overlay's latest fix. Before any fix there is none: currentPos keeps its value
        // and only a toast is shown.
        GeoPoint myLocation = mLocationOverlay.getMyLocation();
        if (myLocation != null) {
            // currentPos now refers to the point the overlay returned, replacing the earlier
            // object.
            currentPos = myLocation;
            currentTime = formatDate.format(new Date());
            addMarker(currentPos);
            setLocationText();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.noLocation), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves the shared marker to the point, asks Picasso for its icon and recenters the map there
     * at zoom 18.
     */
    public void addMarker(GeoPoint geoPoint) {
        marker.setPosition(geoPoint);
        // Anchor 0.5, 1.0 sets the bottom center of the icon on the point, so the tip of the pin
        // marks the position.
        marker.setAnchor(0.5f, 1.0f);
        //icon marker personalisé
        Target target = new Target() {
            // The marker is rescaled to 48 dp, added to the overlays and the map redrawn only when
            // Picasso delivers the bitmap; on failure nothing is added.
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                BitmapDrawable iconResize = new BitmapDrawable(getResources(),
                        Bitmap.createScaledBitmap(bitmap,
                                (int) (48 * getResources().getDisplayMetrics().density),
                                (int) (48 * getResources().getDisplayMetrics().density), true));

                marker.setIcon(iconResize);
                mapView.getOverlays().add(marker);
                mapView.invalidate();
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        Bitmap iconLoc = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.person, null)).getBitmap();
        BitmapDrawable iconResize = new BitmapDrawable(getResources(),
                Bitmap.createScaledBitmap(iconLoc,
                        (int) (48 * getResources().getDisplayMetrics().density),
                        (int) (48 * getResources().getDisplayMetrics().density), true));

        // The marker appears when onBitmapLoaded runs, not when this call returns.
        Picasso.get().load(R.drawable.person).into(target);

        //centre sur la lat et longitude
        mapCtrl.animateTo(geoPoint);
        mapCtrl.setZoom(18.0);
    }

    /**
     * Asks for confirmation before the emergency call; this is reached only once CALL_PHONE is
     * granted, either directly from the button or after the permission result.
     */
    public void openDialog() {
        AlertDialog.Builder alertDiag = new AlertDialog.Builder(this);
        //titre et message
        alertDiag.setTitle(getResources().getString(R.string.sosContactTitle));
        alertDiag.setMessage(getResources().getString(R.string.sosContactText));

        //affichage bouton avec listener
        alertDiag.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The SOS message goes out first, with the position and time held at this moment,
                // then the number is dialed directly; ACTION_CALL relies on the CALL_PHONE
                // permission checked before this dialog opened.
                sendSOSCall();
                // Trimming keeps stray spaces in the configured number out of the tel URI.
                String posSos = "tel:" + Constant.URGENCE_TEL.trim();
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(posSos));
                SOSActivity.this.startActivity(intent);
            }
        })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = alertDiag.create();
        alert.show();
    }

    @Override
    protected void onResume() {
        Log.d("StartActivityDebug", "onResume");
        Log.d("StartActivityDebug", "broadcastReceiver : " + broadcastReceiver);
        super.onResume();
        // osmdroid expects the activity's resume to be forwarded to the MapView.
        mapView.onResume();
        // The receiver is created once by locationUpdate, then registered for "location_update"
        // on each resume; registration errors are only logged.
        if (broadcastReceiver == null) {
            locationUpdate();
        }
        try {
            registerReceiver(broadcastReceiver, new IntentFilter("location_update"));
        } catch (Exception e) {
            Log.d("StartActivityDebug", e.getMessage());
        }
    }

    /**
     * Builds the location_update receiver once; registering it is left to onResume.
     */
    public void locationUpdate() {
        if (broadcastReceiver == null) {
            // /* On mémoise les données reçues si elles sont les bonnes :*/
            broadcastReceiver = new BroadcastReceiver() {
                // A receiver registered without a handler gets onReceive on the main thread, so it
                // can update views and the map directly.
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d("StartActivityDebug", "OnReceive");
                    Log.d("StartActivityDebug", "" + intent.getExtras().get("coordinates"));
                    // The extra holds longitude then latitude separated by one space: "1.5 2.5"
                    // gives longitude 1.5 and latitude 2.5.
                    if (intent.getExtras().get("coordinates") != null) {
                        String latLong = intent.getExtras().get("coordinates").toString();
                        String[] parts = latLong.split(" ");
                        Log.d("StartActivityDebug", parts[0]);
                        Double receivedLatitude = Double.parseDouble(parts[1]);
                        Double receivedLongitude = Double.parseDouble(parts[0]);
                        // The values are written into the existing currentPos object, so the next
                        // SOS message and the texts use them.
                        currentPos.setLatitude(receivedLatitude);
                        currentPos.setLongitude(receivedLongitude);
                        setLocationText();
                        addMarker(currentPos);
                        String coordinates = String.valueOf(intent.getExtras().get("coordinates"));
                        Log.d("StartActivityDebug", coordinates);
                    }
                }
            };
        }

    }

    /**
     * Builds the SOS message from partnerId, the site id and the current position and time, then
     * hands it to ObriniaClient, which gets this activity, an OnSocketCompleted implementation, as
     * its first argument.
     */
    private void sendSOSCall() {
        final String logMsg = "AppelSOS";
        String msg = null;

        try {
            // The coordinates are sent as decimal strings, e.g. "0.0" before any fix.
            msg = ObriniaHelpers.generateMessageAppelSOS(partnerId, Constant.SITE_ID, String.valueOf(currentPos.getLatitude()), String.valueOf(currentPos.getLongitude()), currentTime);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            Log.d(logMsg, "echec");
        }
        Log.d(logMsg, "message : " + msg);

        ObriniaClient obriniaClient = new ObriniaClient(this, getApplicationContext());
        obriniaClient.execute(msg);
    }

    /**
     * A null result, JSON that cannot be parsed or lacks the Status or Function key, or a false
     * status all show the service_problem toast; only a true status shows the confirmation toast.
     */
    @Override
    public void OnSocketCompleted(String result) {

        if (result != null) {
            // réponse de la requête : juste affichage...
            try {
                JSONObject jsonObject = new JSONObject(result);
                Log.d("SOSActivitytest", "response : " + jsonObject.toString());

                Boolean status = jsonObject.getBoolean("Status");
                Log.d("SOSActivitytest", "status : " + status);

                String function = jsonObject.getString("Function");
                Log.d("SOSActivitytest", "function : " + function);

                if (status) {
                    function.equals("SOSCALL");
                    Toast.makeText(this, "Appel SOS enregistré", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }
}
