/*
 * Draws the recorded route of one statistics record on an osmdroid map. onCreate points the
 * osmdroid tile cache at a private app directory, inflates the layout, reads the record from the
 * intent and starts parsing its GPX URL. The parser's callback hands the result to drawGpx.
 * drawGpx turns each track segment into a red polyline, keeps a running latitude/longitude box
 * over all points seen, and zooms the map to that box; with no parsed GPX it centres on a fixed
 * default point instead.
 */
package com.obrinia.statistiquesete.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.statistiquesete.R;
import com.obrinia.statistiquesete.objects.StatsDetailE;

import io.ticofab.androidgpxparser.parser.GPXParser;
import io.ticofab.androidgpxparser.parser.domain.Gpx;
import io.ticofab.androidgpxparser.parser.domain.Track;
import io.ticofab.androidgpxparser.parser.domain.TrackPoint;
import io.ticofab.androidgpxparser.parser.domain.TrackSegment;
import io.ticofab.androidgpxparser.parser.task.GpxFetchedAndParsed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polyline;

public class TrajetActivityE extends AppCompatActivity {

    private MapView mapView;
    private StatsDetailE statsDetail;
    private String urlGpx;
    /**
     * Written by drawGpx for each segment and read later by the Runnable posted to the map view.
     */
    private BoundingBox boundingBox;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Same locale wrapping as in the stats detail screen: the stored language tag becomes this
        // context's locale, then SplitCompat.install exposes this split's code and resources.
        Configuration newconfig = new Configuration();
        String langue = newBase.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE).getString(ConstantCore.LANGUAGE, "");
        newconfig.setLocale(Locale.forLanguageTag(langue));

        Context context = newBase.createConfigurationContext(newconfig);
        super.attachBaseContext(context);
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tile cache directory is set before super.onCreate and setContentView, so it is
        // already in place when the layout creates the MapView.
        File mydir = this.getBaseContext().getDir("TileCacheOSM", MODE_PRIVATE);
        org.osmdroid.config.Configuration.getInstance().setOsmdroidTileCache(mydir);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trajet_ete);
        placeToolbar();
        getUI();

        statsDetail = (StatsDetailE) getIntent().getSerializableExtra("Object");

        // Only the URL is kept; the parser fetches the file from it.
        urlGpx = statsDetail.getUrlGpx();

        parseGpxOnMap();

    }

    private void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.titleStats));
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

    private void getUI() {
        mapView = findViewById(R.id.mapView);
    }


    public void parseGpxOnMap() {
        GPXParser parser = new GPXParser(); //Parser d'après la bibliothèque

        // Parsing happens through the library's callback, so drawing starts only once a parsed
        // result is delivered; drawGpx also accepts null.
        parser.parse(urlGpx, new GpxFetchedAndParsed() {
            @Override
            public void onGpxFetchedAndParsed(Gpx parsedGpx) {
                drawGpx(parsedGpx);
            }
        });
    }

    public void drawGpx(Gpx parsedGpx) {
        if (parsedGpx == null) {
            // No GPX to draw: the map is centred at zoom 20 on the default coordinates from
            // ConstantCore and still made visible.
            IMapController mapController = mapView.getController();
            mapController.setZoom(20d);
            GeoPoint startPoint = new GeoPoint(ConstantCore.LATITUDE, ConstantCore.LONGITUDE);
            mapController.setCenter(startPoint);
            mapView.setVisibility(View.VISIBLE);
        } else {
            // -100 marks a bound that is not set yet; the first track point replaces all four.
            // They are declared outside the loops, so the box grows over every segment of every
            // track instead of being reset for each segment.
            Double latitudeMin = -100.0;
            Double latitudeMax = -100.0;
            Double longMin = -100.0;
            Double longMax = -100.0;
            List<Track> tracks = parsedGpx.getTracks();
            for (Track track : tracks) {
                List<TrackSegment> trackSegments = track.getTrackSegments();
                for (TrackSegment trackSegment : trackSegments) {
                    try {
                        Polyline line = new Polyline(mapView);
                        List<GeoPoint> geoPoints = new ArrayList<>();
                        List<TrackPoint> pointsTrajet = trackSegment.getTrackPoints();
                        for (TrackPoint trackPoint : pointsTrajet) {
                            double latitude = trackPoint.getLatitude();
                            double longitude = trackPoint.getLongitude();
                            geoPoints.add(new GeoPoint(latitude, longitude));

                            if (latitudeMin == -100) {
                                latitudeMin = trackPoint.getLatitude();
                            }
                            if (latitudeMax == -100) {
                                latitudeMax = trackPoint.getLatitude();
                            }
                            if (longMin == -100) {
                                longMin = trackPoint.getLongitude();
                            }
                            if (longMax == -100) {
                                longMax = trackPoint.getLongitude();
                            }

                            // After the first point, each coordinate widens the box only when it
                            // lies outside it; for example, points (48.1, -1.7) then (48.3, -1.5)
                            // give latitudes 48.1 to 48.3 and longitudes -1.7 to -1.5.
                            if (trackPoint.getLatitude() < latitudeMin) {
                                latitudeMin = trackPoint.getLatitude();
                            }

                            if (trackPoint.getLatitude() > latitudeMax) {
                                latitudeMax = trackPoint.getLatitude();
                            }
                            if (trackPoint.getLongitude() < longMin) {
                                longMin = trackPoint.getLongitude();
                            }

                            if (trackPoint.getLongitude() > longMax) {
                                longMax = trackPoint.getLongitude();
                            }
                        }

                        // Round stroke caps for the red route line; setInfoWindow(null) leaves the
                        // line without a popup window.
                        line.getPaint().setStrokeCap(Paint.Cap.ROUND);
                        line.setColor(Color.RED);
                        line.setPoints(geoPoints);
                        line.setInfoWindow(null);
                        // Inserting at index 0 puts the route first in the overlay list, so it is
                        // drawn beneath overlays added after it.
                        mapView.getOverlays().add(0, line);
                        // The bounds so far are logged, then ordered into BoundingBox(north, east,
                        // south, west): the larger latitude and longitude become north and east.
                        // With the example above the box is 48.3, -1.5, 48.1, -1.7.
                        Log.d("onGpxFetchedAndParsed", String.valueOf(latitudeMin));
                        Log.d("onGpxFetchedAndParsed", String.valueOf(longMin));
                        Log.d("onGpxFetchedAndParsed", String.valueOf(latitudeMax));
                        Log.d("onGpxFetchedAndParsed", String.valueOf(longMax));


                        //BoundingBox(north, east, south, west)
                        if (latitudeMin > latitudeMax) {
                            boundingBox = new BoundingBox(latitudeMin, (longMin > longMax) ? longMin : longMax, latitudeMax, (longMin > longMax) ? longMax : longMin);
                        } else {
                            boundingBox = new BoundingBox(latitudeMax, (longMin > longMax) ? longMin : longMax, latitudeMin, (longMin > longMax) ? longMax : longMin);
                        }

                        // The zoom is posted to the map view's queue instead of being called at
                        // once, and it reads the field when it runs, so a run after later segments
                        // uses the box that covers them as well.
                        mapView.post(new Runnable() {
                            @Override
                            public void run() {
                                mapView.zoomToBoundingBox(boundingBox, false);
                            }
                        });

                        mapView.setVisibility(View.VISIBLE);
                        mapView.getTileProvider().clearTileCache();
                    } catch (Exception e) {
                        // A failure in one segment is logged and the loop moves on to the next
                        // segment, keeping the lines already added.
                        Log.e("ParcoursDetailE", e.getMessage());
                    }
                }
            }
        }
    }
}
