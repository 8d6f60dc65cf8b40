/*
 * Displays a GPX track as polylines on an osmdroid map inside a fragment. newInstance stores the
 * track URL in the arguments, and onCreate copies it to urlGpx. onCreateView moves the tile cache,
 * inflates the layout, sets up the map through getUI and initMap, then calls parseGpxOnMap. The
 * parser hands its result to drawGpx. On a null result drawGpx centres on the site's default
 * position; otherwise it draws each track segment and zooms to the bounds of the points read so
 * far.
 */
package com.obrinia.statistiques.fragments;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obrinia.core.domain.ConstantCore;
import com.obrinia.statistiques.R;

import io.ticofab.androidgpxparser.parser.GPXParser;
import io.ticofab.androidgpxparser.parser.domain.Gpx;
import io.ticofab.androidgpxparser.parser.domain.Track;
import io.ticofab.androidgpxparser.parser.domain.TrackPoint;
import io.ticofab.androidgpxparser.parser.domain.TrackSegment;
import io.ticofab.androidgpxparser.parser.task.GpxFetchedAndParsed;

import java.io.File;
import java.util.ArrayList;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polyline;

/**
 * Shows one GPX track on an osmdroid map. The track URL arrives only through the fragment
 * arguments (URL_GPX), as newInstance sets them.
 */
public  class FragmentStatsFourthPage extends Fragment   {

    /**
     * Bundle key shared by newInstance, which writes the URL, and onCreate, which reads it back.
     */
    private static final String URL_GPX = "URL_GPX";

    /**
     * Written by drawGpx for each segment and read by the posted zoom runnable, which reads the
     * field when it runs, so it uses whichever box was stored last by then.
     */
    private BoundingBox boundingBox;

    private MapView mMap;

    /**
     * Starts as the four-letter text "null", not a null reference; onCreate replaces it only when
     * arguments exist, and Bundle.getString gives a real null when URL_GPX is absent.
     */
    private String urlGpx = "null";


    /**
     * The URL travels in the arguments bundle, which the system keeps when it recreates the
     * fragment, whereas a field set directly would be lost.
     */
    public static FragmentStatsFourthPage newInstance(String url) {

        FragmentStatsFourthPage fragment = new FragmentStatsFourthPage();

        Bundle args = new Bundle();
        args.putString(URL_GPX, url);
        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            urlGpx =getArguments().getString(URL_GPX);
            Log.d("GPX_LOG","gpx = "+urlGpx);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("TEST CACHE 1",Configuration.getInstance().getOsmdroidTileCache().getAbsolutePath());
        // The tile cache is moved to a private app directory before the layout is inflated, so the
        // MapView created from it uses that path; the two logs show the path before and after.
        File pathCache = getContext().getDir("TileCacheOSM", Context.MODE_PRIVATE);
        Configuration .getInstance().setOsmdroidTileCache(pathCache);
        Log.d("TEST CACHE 2",Configuration.getInstance().getOsmdroidTileCache().getAbsolutePath());

        View view = inflater.inflate(R.layout.fragment_stats_fourth_page, container, false);
        getUI(view);
        initMap();

        Log.d("URLGPXLOG", "" + urlGpx);

        if (urlGpx != null) {
            parseGpxOnMap();
        }

        return view;
    }


    private void getUI(View view) {

        mMap = view.findViewById(R.id.mapView);

    }


    private void initMap() {


        XYTileSource stationTileSource;


        // Site "51" takes its tiles from another server; both sources use zoom 1 to 20, 256-pixel
        // tiles and the .png extension.
        if (ConstantCore.SITE_ID.equals("51")) {

            stationTileSource = new XYTileSource("Obrinia",
                            1, 20, 256, ".png", new String[]{"https://tiles-resort.maps.example/"});

        } else {

            stationTileSource = new XYTileSource("Obrinia",
                            1, 20, 256, ".png", new String[]{"https://tiles.maps.example/"});
        }

        mMap.setTileSource(stationTileSource);

        // Zoom buttons are hidden, leaving pinch zoom; the user can zoom between levels 8 and 20,
        // starting at 18 on the site's default coordinates.
        mMap.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        mMap.setMultiTouchControls(true);
        mMap.setMinZoomLevel(8.0);
        mMap.setMaxZoomLevel(20.0);
        mMap.getController().setZoom(18.0);
        mMap.getController().setCenter(new GeoPoint(ConstantCore.LATITUDE, ConstantCore.LONGITUDE));
        mMap.invalidate();

    }


    public void parseGpxOnMap(){
        GPXParser parser = new GPXParser();

        // Any map change happens only once this callback fires, since it just forwards the result
        // to drawGpx.
        parser.parse(urlGpx, new GpxFetchedAndParsed() {
            @Override
            public void onGpxFetchedAndParsed(final Gpx parsedGpx) {

                drawGpx(parsedGpx);

            }
        });

    }


    public void drawGpx(Gpx parsedGpx) {

        // With no parsed track, the map is only centred on the default position at zoom 20 and
        // shown.
        if ((parsedGpx == null)) {

            IMapController mapController = mMap.getController();
            mapController.setZoom(20D);
            GeoPoint startPoint = new GeoPoint(ConstantCore.LATITUDE, ConstantCore.LONGITUDE);
            mapController.setCenter(startPoint);
            mMap.setVisibility(View.VISIBLE);

        } else {

            // -100 sert de valeur "non initialisée"
            Double maxLat = -100.0;
            Double minLat = -100.0;
            Double maxLon = -100.0;
            Double minLon = -100.0;

            // The bounds are declared outside both loops, so they accumulate: the box for the
            // second segment also covers the first. Example: latitudes 45.1 and 45.3, longitudes
            // 6.2 and 6.0 give minLat 45.1, maxLat 45.3, minLon 6.0, maxLon 6.2.
            for (Track track : parsedGpx.getTracks()) {
                for (TrackSegment trackSegment : track.getTrackSegments()) {

                    try{

                        Polyline line = new Polyline(mMap);

                        ArrayList<GeoPoint> lineGP = new ArrayList<>();

                        for (TrackPoint trackPoint : trackSegment.getTrackPoints()) {

                            // Points with latitude -100 are left out of both the line and the
                            // bounds.
                            if((trackPoint.getLatitude() != -100) & (trackPoint.getLatitude() != -100)) {


                                    lineGP.add(new GeoPoint(trackPoint.getLatitude(), trackPoint.getLongitude()));


                                // The first accepted point seeds every bound still at -100, so the
                                // comparisons below start from a real coordinate.
                                if(minLat == -100.0){minLat = trackPoint.getLatitude();}
                                if(maxLat == -100.0){maxLat = trackPoint.getLatitude();}
                                if(minLon == -100.0){minLon = trackPoint.getLongitude();}
                                if(maxLon == -100.0){maxLon = trackPoint.getLongitude();}

                                if(trackPoint.getLatitude() < minLat){minLat = trackPoint.getLatitude();}
                                if(trackPoint.getLatitude() > maxLat){maxLat = trackPoint.getLatitude();}
                                if(trackPoint.getLongitude() < minLon){minLon= trackPoint.getLongitude();}
                                if(trackPoint.getLongitude() > maxLon){maxLon= trackPoint.getLongitude();}
                            }
                        }

                        line.getPaint().setStrokeCap(Paint.Cap.ROUND);
                        line.setColor(getResources().getColor(R.color.principale));
                        line.setPoints(lineGP);
                        line.setInfoWindow(null);

                        // Index 0 puts the track first in the overlay list, so osmdroid draws it
                        // beneath overlays added earlier.
                        mMap.getOverlays().add(0, line);

                        Log.d("onGpxFetchedAndParsed", String.valueOf(minLat));
                        Log.d("onGpxFetchedAndParsed", String.valueOf(minLon));
                        Log.d("onGpxFetchedAndParsed", String.valueOf(maxLat));
                        Log.d("onGpxFetchedAndParsed", String.valueOf(maxLon));

                        double top,bottom,right,left;

                        // Once a point has been read, min never exceeds max, so the else branches
                        // are the ones taken.
                        if (minLat > maxLat) {
                            top = minLat;
                            bottom = maxLat;
                        } else {
                            top = maxLat;
                            bottom = minLat;
                        }

                        if (minLon > maxLon) {
                            right = minLon;
                            left = maxLon;
                        } else {
                            right = maxLon;
                            left = minLon;
                        }

                        boundingBox = new BoundingBox(top,right,bottom, left);

                        // Posting defers the zoom until after pending layout, when the map has a
                        // size to fit the box into.
                        mMap.post(new Runnable() {
                            @Override
                            public void run() {
                                mMap.zoomToBoundingBox(boundingBox, false);
                            }
                        });

                        mMap.setVisibility(View.VISIBLE);
                        mMap.getTileProvider().clearTileCache();
                    }catch (Exception e){
                        Log.e("ParcoursDetailE", "" + e.getMessage());
                    }

                }

            }

        }

    }

}
