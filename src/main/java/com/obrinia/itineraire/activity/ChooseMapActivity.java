/*
 * The caller's intent extra "depart" (default true) picks the instruction text and the marker's
 * icon and title, and is sent back with the result, so ItineraireActivity can tell which end of
 * the route the point fills. The map opens on ConstantCore's coordinates at zoom 14. A tap or a
 * long press reaches singleTapConfirmedHelper through the events overlay, which stores the point
 * and enables the confirm button. Leaving through the up arrow finishes without setting a result,
 * so the caller gets RESULT_CANCELED.
 */
package com.obrinia.itineraire.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.itineraire.R;

import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;

import java.io.File;
import java.util.Locale;

/**
 * Picks the departure or the arrival of a route on the map: a tap places the marker, the button
 * hands the point back to ItineraireActivity ("point", and "depart/arrivee" telling which field).
 */
public class ChooseMapActivity extends AppCompatActivity implements MapEventsReceiver {

    private MapView mapChoix;
    private Button btnValider;
    private Marker marker;
    private GeoPoint point;
    private boolean depart;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Rebuilds the base context with the language saved in the app preferences, so the strings
        // here follow the language chosen in the app rather than the device's.
        Configuration newOverride = new Configuration();
        SharedPreferences pref = newBase.getSharedPreferences(ConstantCore.PREF, 0);
        newOverride.setLocale(Locale.forLanguageTag(pref.getString(ConstantCore.LANGUAGE, "")));
        super.attachBaseContext(newBase.createConfigurationContext(newOverride));
        // Runs after the base context is attached and gives this activity the code and resources
        // of its on-demand module.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File fileCache = getDir("TileCacheOSM", Context.MODE_PRIVATE);
        // The tile cache is set before setContentView, because the MapView is created when the
        // layout is inflated.
        org.osmdroid.config.Configuration.getInstance().setOsmdroidTileCache(fileCache);
        setContentView(R.layout.activity_choose_map);
        depart = getIntent().getBooleanExtra("depart", true);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.titleToolbar)).setText(getString(R.string.titreChoixCarteI));
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.consigneCarte)).setText(depart ? R.string.consigneDepartI : R.string.consigneArriveeI);

        mapChoix = findViewById(R.id.mapChoix);
        // Tiles are 256-pixel PNGs for zoom levels 1 to 20, while the view itself is held between
        // 8 and 20.
        mapChoix.setTileSource(new XYTileSource("MapTiles", 1, 20, 256, ".png", new String[] {"https://tiles.example/"}));
        mapChoix.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        mapChoix.setMultiTouchControls(true);
        mapChoix.setMinZoomLevel(8.0);
        mapChoix.setMaxZoomLevel(20.0);
        mapChoix.getController().setZoom(14.0);
        mapChoix.getController().setCenter(new GeoPoint(ConstantCore.LATITUDE, ConstantCore.LONGITUDE));
        // Added at index 0, so it sits beneath the marker that is added later.
        mapChoix.getOverlays().add(0, new MapEventsOverlay(this));

        btnValider = findViewById(R.id.btnValider);
        // Stays disabled until the first tap, so the result never carries a null point.
        btnValider.setEnabled(false);
        btnValider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                // The cast picks the Parcelable overload of putExtra, since GeoPoint implements
                // Parcelable.
                data.putExtra(ItineraireActivity.POINT, (Parcelable) point);
                data.putExtra("depart/arrivee", depart);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /** A tap places (or moves) the marker there and allows confirming. */
    @Override
    public boolean singleTapConfirmedHelper(GeoPoint p) {
        point = p;
        // The marker is built on the first tap only, and depart fixes its icon and title for the
        // rest of the activity's life.
        if (marker == null) {
            marker = new Marker(mapChoix);
            marker.setIcon(getResources().getDrawable(depart ? R.drawable.ic_depart : R.drawable.ic_arrivee));
            marker.setTitle(getString(depart ? R.string.departI : R.string.arriveeI));
            mapChoix.getOverlays().add(marker);
        }
        marker.setPosition(p);
        btnValider.setEnabled(true);
        // Redraws the map so the moved marker shows at once.
        mapChoix.invalidate();
        return true;
    }

    @Override
    public boolean longPressHelper(GeoPoint p) {
        // A long press counts as a tap, so either gesture sets the point.
        return singleTapConfirmedHelper(p);
    }
}
