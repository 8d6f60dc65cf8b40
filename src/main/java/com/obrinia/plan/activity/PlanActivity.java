package com.obrinia.plan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.plan.R;
import com.obrinia.plan.adapter.ElementLiaisonAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The resort plan: the points of interest of the site on a map, one marker each, shown by category
 * through nine switches whose state is kept in the preferences (HomeActivity sets all nine to true
 * before each opening). A tap on a marker opens PlanDetailPoisActivity. When LIAISON_PLAN is set,
 * the links with the neighbouring area are listed below the map with their state.
 */
public class PlanActivity extends AppCompatActivity implements OnSocketCompleted {

    // Each category is both the "Categorie" value of a point in the GET_POI_PLAN reply and the key
    // of its visibility flag in the preferences.
    private static final String[] CATEGORIES = {"INFO", "RESTAU", "SECOURS", "TOILETTES", "CULTUREL", "NATURE", "BILLETERIE", "BUS", "PARKING"};

    // Same order as CATEGORIES.
    private final int[] checkIds = {R.id.checkInfo, R.id.checkRestau, R.id.checkSecours, R.id.checkToilettes, R.id.checkCulturel, R.id.checkNature, R.id.checkBilleterie, R.id.checkBus, R.id.checkParking};
    private final int[] icons = {R.drawable.poi_info, R.drawable.poi_restau, R.drawable.poi_secours, R.drawable.poi_toilettes, R.drawable.poi_culturel, R.drawable.poi_nature, R.drawable.poi_billeterie, R.drawable.poi_bus, R.drawable.poi_parking};

    private MapView mapPlan;
    private TextView chargement;
    private LinearLayout layoutLiaisons;

    // One marker per point, with the category of each at the same index.
    private ArrayList<Marker> listMarkers = new ArrayList<>();
    private ArrayList<String> listCategories = new ArrayList<>();

    private ArrayList<Pair<String, String>> listLiaisons = new ArrayList<>();
    private ElementLiaisonAdapter liaisonAdapter;

    private SharedPreferences mSharedPref;

    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration cfg = new Configuration();
        SharedPreferences mSharedPrefSplitInstall = newBase.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        cfg.setLocale(Locale.forLanguageTag(mSharedPrefSplitInstall.getString(ConstantCore.LANGUAGE, "")));
        super.attachBaseContext(newBase.createConfigurationContext(cfg));
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tile cache goes to an app-private directory before the map view is inflated.
        File lOSMDroidCacheDir = getDir("TileCacheOSM", Context.MODE_PRIVATE);
        org.osmdroid.config.Configuration.getInstance().setOsmdroidTileCache(lOSMDroidCacheDir);

        setContentView(R.layout.activity_plan);

        getPrefs();
        getUI();
        placeToolbar();
        initMap();
        initCategories();

        getPois();

        // The links with the neighbouring area are shown only for a site that has them.
        if (ConstantCore.LIAISON_PLAN) {
            layoutLiaisons.setVisibility(View.VISIBLE);
            RecyclerView recyclerLiaisons = findViewById(R.id.recyclerLiaisons);
            recyclerLiaisons.setLayoutManager(new LinearLayoutManager(this));
            liaisonAdapter = new ElementLiaisonAdapter(listLiaisons);
            recyclerLiaisons.setAdapter(liaisonAdapter);
            getLiaisons();
        } else {
            layoutLiaisons.setVisibility(View.GONE);
        }
    }

    private void getUI() {
        mapPlan = findViewById(R.id.mapPlan);
        chargement = findViewById(R.id.chargement);
        layoutLiaisons = findViewById(R.id.layoutLiaisons);
    }

    private void placeToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleToolbar = (TextView) findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.titlePlan));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initMap() {
        XYTileSource tileS = new XYTileSource("Obrinia",
                1, 20, 256, ".png", new String[] {
                "https://tiles.carte-tuiles.example/"});
        mapPlan.setTileSource(tileS);
        mapPlan.setMultiTouchControls(true);
        mapPlan.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        mapPlan.getController().setZoom(15.0);
        mapPlan.getController().setCenter(new GeoPoint(ConstantCore.LATITUDE, ConstantCore.LONGITUDE));
    }

    /**
     * Each switch starts from its stored flag (a category never stored is shown) and writes the
     * flag back when changed, so the choice is kept until HomeActivity resets it.
     */
    private void initCategories() {
        for (int i = 0; i < CATEGORIES.length; i++) {
            final String categorie = CATEGORIES[i];
            CheckBox check = findViewById(checkIds[i]);
            check.setChecked(mSharedPref.getBoolean(categorie, true));
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mSharedPref.edit().putBoolean(categorie, isChecked).apply();
                    showMarkers();
                }
            });
        }
    }

    /** Puts on the map the markers of the categories switched on, and only those. */
    private void showMarkers() {
        mapPlan.getOverlays().removeAll(listMarkers);
        for (int i = 0; i < listMarkers.size(); i++) {
            if (mSharedPref.getBoolean(listCategories.get(i), true)) {
                mapPlan.getOverlays().add(listMarkers.get(i));
            }
        }
        mapPlan.invalidate();
    }

    private void getPois() {
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageGetPoiPlan(ConstantCore.SITE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ObriniaClient(this, getApplicationContext()).execute(message);
    }

    private void getLiaisons() {
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageGetLiaisons(ConstantCore.SITE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ObriniaClient(this, getApplicationContext()).execute(message);
    }

    @Override
    public void OnSocketCompleted(String result) {
        // A missing reply, a false Status, an unknown Function or a malformed reply all end in
        // the same toast; what already arrived stays shown.
        if (result == null) {
            serviceProblem();
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            String function = object.getString("Function");
            if (object.getBoolean("Status") && function.equals("GET_POI_PLAN")) {
                JSONArray pois = object.getJSONArray("Poi");
                for (int i = 0; i < pois.length(); i++) {
                    addMarker(pois.getJSONObject(i));
                }
                showMarkers();
                chargement.setVisibility(View.GONE);
            } else if (object.getBoolean("Status") && function.equals("GET_LIAISONS")) {
                JSONArray liaisons = object.getJSONArray("Liaisons");
                for (int i = 0; i < liaisons.length(); i++) {
                    JSONObject liaison = liaisons.getJSONObject(i);
                    listLiaisons.add(new Pair<>(liaison.getString("Name"), liaison.getString("Status")));
                }
                liaisonAdapter.notifyDataSetChanged();
            } else {
                serviceProblem();
            }
        } catch (JSONException e) {
            serviceProblem();
        }
    }

    private void serviceProblem() {
        Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
    }

    /** One marker for a point of one of the nine categories; a point of another category is left out. */
    private void addMarker(final JSONObject poi) throws JSONException {
        int index = Arrays.asList(CATEGORIES).indexOf(poi.getString("Categorie"));
        if (index < 0) {
            return;
        }
        final double latitude = poi.getJSONArray("Gps").getDouble(0);
        final double longitude = poi.getJSONArray("Gps").getDouble(1);

        Marker mark = new Marker(mapPlan);
        mark.setPosition(new GeoPoint(latitude, longitude));
        // Anchor at bottom centre, so the tip of the icon sits on the coordinate.
        mark.setAnchor(0.5f, 1.0f);
        mark.setIcon(ResourcesCompat.getDrawable(getResources(), icons[index], null));
        mark.setTitle(poi.getString("Nom"));
        mark.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker, MapView mapView) {
                openDetail(poi, latitude, longitude);
                return true;
            }
        });
        listMarkers.add(mark);
        listCategories.add(poi.getString("Categorie"));
    }

    /** PlanDetailPoisActivity reads every text extra and hides a row whose text is "null". */
    private void openDetail(JSONObject poi, double latitude, double longitude) {
        Intent intent = new Intent(PlanActivity.this, PlanDetailPoisActivity.class);
        intent.putExtra("NOM", poi.optString("Nom", "null"));
        intent.putExtra("DESC", poi.optString("Description", "null"));
        intent.putExtra("IMAGE", poi.optString("Photo", "null"));
        intent.putExtra("ACCESSIBILITE", poi.optString("Accessibilite", "null"));
        intent.putExtra("ADRESSE", poi.optString("Adresse", "null"));
        intent.putExtra("HORAIRE", poi.optString("Horaire", "null"));
        intent.putExtra("MAIL", poi.optString("Mail", "null"));
        intent.putExtra("PRIX", poi.optString("Prix", "null"));
        intent.putExtra("SITE_WEB", poi.optString("SiteWeb", "null"));
        intent.putExtra("TEL", poi.optString("Tel", "null"));
        intent.putExtra("LATITUDE", latitude);
        intent.putExtra("LONGITUDE", longitude);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapPlan.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapPlan.onPause();
    }

    private void getPrefs() {
        mSharedPref = getApplicationContext().getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
    }
}
