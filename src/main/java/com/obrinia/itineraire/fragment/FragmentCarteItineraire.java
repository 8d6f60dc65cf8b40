/*
 * Shows a route on an osmdroid map: start and end markers, dashed lines for each GPX track
 * segment, markers for route points, and the device position. Inputs go into the argument Bundle
 * in newInstance and are read back in onCreate. onCreateView then sets the tile cache, inflates
 * the layout and runs getUI, initMap, setMarkerDepartArrivee and getRoute in that order, because
 * each later step uses the map view and overlays made by the earlier ones. getRoute parses the GPX
 * file and passes the result to drawGpx, which draws each segment with drawLine, adds route-point
 * markers and fits the map to the bounds kept in minLat, maxLat, minLong and maxLong. The location
 * overlay is switched on in onStart and off in onStop.
 */
package com.obrinia.itineraire.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.obrinia.core.domain.ConstantCore;
import com.obrinia.itineraire.R;
import com.obrinia.itineraire.objects.Point;

import io.ticofab.androidgpxparser.parser.GPXParser;
import io.ticofab.androidgpxparser.parser.domain.Gpx;
import io.ticofab.androidgpxparser.parser.domain.Track;
import io.ticofab.androidgpxparser.parser.domain.TrackPoint;
import io.ticofab.androidgpxparser.parser.domain.TrackSegment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;
import org.xmlpull.v1.XmlPullParserException;

    /**
     * As a MapEventsReceiver it gets taps and long presses from the map through mapEventsOverlay,
     * and both handlers at the end return false.
     */
    public class FragmentCarteItineraire extends Fragment implements MapEventsReceiver {

    private MapEventsOverlay mapEventsOverlay;

    private MyLocationNewOverlay mLocationOverlay;
    private MapView mapOSM;

    private Point pointDepart;
    private Point pointArrivee;

    // the fragment initialization parameters
    private static final String ARG_VALDEP = "valeur_depart";
    private static final String ARG_VALARR = "valeur_arrivee";
    private static final String ARG_GPXDATA = "gpx_data";
    private static final String ARG_GPX_FILEPATH = "gpx_filepath";
    private static final String ARG_LIST_ITINERAIRE = "list_itineraire";

    /**
     * Titles for route-point markers; setMarkersItineraire reads it at the same index as the
     * coordinates parsed from gpxData.
     */
    private ArrayList<String> listItineraire = new ArrayList<>();

    private Marker marker;
    private ImageView btnGeoloc;

    Marker startMarker;
    Marker endMarker;

    //Gpx
    private String gpxData;
    private String gpxFilePath;

    private Matcher matcherLat;
    private Matcher matcherLong;
    private Matcher matcherCoord;

    /**
     * Bounds of the drawn track points. drawGpx resets them to -100 to mean "not set yet",
     * drawLine widens them and centerMap reads them.
     */
    private Double minLat;
    private Double minLong;
    private Double maxLat;
    private Double maxLong;

    public FragmentCarteItineraire() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param pointDepart Point de départ.
     * @param pointArrivee Point d'arrivée.
     * @return A new instance of fragment FragmentCarteItineraire.
     */
    public static FragmentCarteItineraire newInstance(Point pointDepart, Point pointArrivee, String gpxData, String gpxFilePath, ArrayList<String> listItineraire) {
        // Every value goes through the argument Bundle so the system can rebuild the fragment with
        // the empty constructor; putSerializable needs Point to be Serializable.
        FragmentCarteItineraire fragment = new FragmentCarteItineraire();
        Bundle args = new Bundle();
        args.putSerializable(ARG_VALDEP, pointDepart);
        args.putSerializable(ARG_VALARR, pointArrivee);
        args.putString(ARG_GPXDATA, gpxData);
        args.putString(ARG_GPX_FILEPATH, gpxFilePath);
        args.putStringArrayList(ARG_LIST_ITINERAIRE, listItineraire);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the points and paths stay null and listItineraire stays the empty list
        // it was initialised with.
        if (getArguments() != null) {
            pointDepart = (Point) getArguments().getSerializable(ARG_VALDEP);
            pointArrivee = (Point) getArguments().getSerializable(ARG_VALARR);
            gpxData = getArguments().getString(ARG_GPXDATA);
            gpxFilePath = getArguments().getString(ARG_GPX_FILEPATH);
            listItineraire = getArguments().getStringArrayList(ARG_LIST_ITINERAIRE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tile cache is moved to the app-private directory TileCacheOSM before the layout, and
        // so the MapView, is inflated; the two log lines show the path before and after the
        // change.
        Log.d("TEST CACHE 1", Configuration.getInstance().getOsmdroidTileCache().getAbsolutePath());
        File fileCache = getContext().getDir("TileCacheOSM", Context.MODE_PRIVATE);
        Configuration.getInstance().setOsmdroidTileCache(fileCache);
        Log.d("TEST CACHE 2", Configuration.getInstance().getOsmdroidTileCache().getAbsolutePath());
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_carte_itineraire, container, false);

        // The order matters: initMap needs mapOSM from getUI, and the location overlay it creates
        // is used by the button below and by onStart.
        getUI(v);

        initMap();

        setMarkerDepartArrivee();

        getRoute();

        btnGeoloc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Animates to the last fix at zoom 18 over 2000 ms. Before any fix there is none,
                // and the map stays where it is.
                GeoPoint myLocation = mLocationOverlay.getMyLocation();
                if (myLocation != null) {
                    mapOSM.getController().animateTo(myLocation, 18.0, 2000L);
                }
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        mLocationOverlay.enableMyLocation();
    }

    @Override
    public void onStop() {
        // The position is followed only while the screen is shown; onStart follows it again.
        mLocationOverlay.disableMyLocation();
        super.onStop();
    }

    /**
     * Récuperation des objets de l'interface.
     * @param v View
     */
    private void getUI(View v) {
        mapOSM = v.findViewById(R.id.map);
        btnGeoloc = v.findViewById(R.id.btnGeoloc);
    }

    /**
     * Initialisation du fond de carte
     */
    private void initMap() {
        // Tiles come from one base URL at zoom 1 to 20, as 256-pixel PNG images.
        XYTileSource tileSource =  new XYTileSource("MapTiles",
                1, 20, 256, ".png", new String[] {"https://tiles.example/"});
        mapOSM.setTileSource(tileSource);

        mapOSM.getZoomController().
                setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        mapOSM.setMultiTouchControls(true);

        // The zoom range 8 to 20 stays inside the tile source's 1 to 20; until a route is drawn
        // the view starts at zoom 18 on the ConstantCore coordinates.
        mapOSM.setMinZoomLevel(8.0);
        mapOSM.setMaxZoomLevel(20.0);
        mapOSM.getController().setZoom(18.0);
        mapOSM.getController().setCenter(new GeoPoint(ConstantCore.LATITUDE, ConstantCore.LONGITUDE));

        this.mLocationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(getContext()), mapOSM);
        this.mLocationOverlay.enableMyLocation();

        mapEventsOverlay = new MapEventsOverlay(this);

        // Index 0 puts the events overlay beneath every overlay added after it.
        mapOSM.getOverlays().add(0, mapEventsOverlay);
        mapOSM.getOverlays().add(this.mLocationOverlay);
        // The cast needs R.drawable.person to be a bitmap drawable. The copy is scaled to 48 dp,
        // for example 96 by 96 pixels at density 2.0, and set on marker, while the location
        // overlay gets the unscaled bitmap.
        Bitmap icon = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.person, null)).getBitmap();
        Bitmap resizedIcon = Bitmap.createScaledBitmap(icon, (int) (48 * getResources().getDisplayMetrics().density), (int) (48 * getResources().getDisplayMetrics().density), true);
        Drawable iconDrawable = new BitmapDrawable(getResources(), resizedIcon);
        marker = new Marker(mapOSM);
        marker.setIcon(iconDrawable);
        mLocationOverlay.setPersonIcon(icon);
        mapOSM.invalidate();
    }

    /**
     * Placement des marqueurs départ et arrivée sur la carte.
     */
    private void setMarkerDepartArrivee() {
        // Needs pointDepart and pointArrivee from the arguments; getCoord gives the marker
        // position and getNom the title.
        startMarker = new Marker(mapOSM);
        startMarker.setPosition(pointDepart.getCoord());
        startMarker.setIcon(getContext().getResources().getDrawable(R.drawable.ic_depart));
        startMarker.setTitle(pointDepart.getNom());
        mapOSM.getOverlays().add(startMarker);

        endMarker = new Marker(mapOSM);
        endMarker.setPosition(pointArrivee.getCoord());
        endMarker.setIcon(getContext().getResources().getDrawable(R.drawable.ic_arrivee));
        endMarker.setTitle(pointArrivee.getNom());
        mapOSM.getOverlays().add(endMarker);
        mapOSM.invalidate();
    }

    public void getRoute() {
        // The path comes from the arguments, and a file that cannot be opened is only logged.
        Gpx parsedGpx = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(new File(gpxFilePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        GPXParser parser = new GPXParser();
        try {
            // Any parse failure, or a file that could not be opened, leaves parsedGpx null, which
            // makes drawGpx fall back to defaultDraw.
            if (in != null) {
                parsedGpx = parser.parse(in);
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        drawGpx(parsedGpx);
    }

    public void drawGpx(Gpx parsedGpx) {
        // Without parsed GPX there are no bounds to fit, so the map shows a fixed point instead.
        if (parsedGpx == null) {
            defaultDraw();
        } else {
            // -100 marks a bound as not set; drawLine replaces it with the first track point's
            // value.
            minLong = -100d;
            maxLong = -100d;
            minLat = -100d;
            maxLat = -100d;
            List<Track> tracks  = parsedGpx.getTracks();

            // Regex used to catch all routepoint coordinates.
            final String PATTERN_COORDINATES = "<rtept (.*?)><desc>";
            // Route points are read from the raw text in gpxData, not from the parsed file. Each
            // match keeps the attributes between "<rtept " and "><desc>", and the matches are
            // joined with nothing between them. For example, two points give lat="45.1"
            // lon="6.2"lat="45.2" lon="6.3".
            Pattern pattern = Pattern.compile(PATTERN_COORDINATES);
            matcherCoord = pattern.matcher(gpxData);
            String coords = "";
            while(matcherCoord.find()){
                coords += matcherCoord.group(1);
            }

            // Lat and Long into arrays.
            final String PATTERN_LAT = "lat=\"(.*?)\" lon=";
            // On the joined text above, this pattern yields 45.1 and 45.2, and the lon pattern
            // below yields 6.2 and 6.3, because the lazy groups stop at the first closing quote.
            Pattern patternLat = Pattern.compile(PATTERN_LAT);
            matcherLat = patternLat.matcher(coords);

            final String PATTERN_LONG = " lon=\"(.*?)\"";
            Pattern patternLong = Pattern.compile(PATTERN_LONG);
            matcherLong = patternLong.matcher(coords);


            for (Track track : tracks) {

                List<TrackSegment> segments = track.getTrackSegments();

                for (TrackSegment trkseg : segments) {

                    try {
                        // If one segment fails, the catch below logs it and the loop goes on with
                        // the next segment.
                        drawLine(trkseg);

                        // Arraylists Lat and Long filling.
                        List<Double> allLat = new ArrayList<>();
                        List<Double> allLong = new ArrayList<>();

                        // The two lists are filled by separate loops, so their entries pair up by
                        // index only when every lat has a matching lon.
                        while(matcherLat.find()){
                            allLat.add(Double.parseDouble(matcherLat.group(1)));
                        }
                        while(matcherLong.find()){
                            allLong.add(Double.parseDouble(matcherLong.group(1)));
                        }
                        setMarkersItineraire(allLat, allLong);

                        // This runs after each segment, so the map ends up fitted to the bounds of
                        // all segments drawn so far.
                        centerMap();
                    } catch (Exception e) {
                        Log.e("ParcoursDetailE", e.getMessage());
                    }
                }
            }
        }
    }

    public void centerMap() {
        double latNorth;
        double latSouth;
        // drawLine keeps minLat at or below maxLat, so the else branch is the usual one; the
        // comparison only orders the two values as north and south, and the block below does the
        // same for east and west.
        if (minLat > maxLat) {
            latNorth = minLat;
            latSouth = maxLat;
        } else {
            latNorth = maxLat;
            latSouth = minLat;
        }
        double longEast;
        double longWest;
        if (minLong > maxLong) {
            longEast = minLong;
            longWest = maxLong;
        } else {
            longEast = maxLong;
            longWest = minLong;
        }
        // BoundingBox takes north, east, south and west, in that order.
        final BoundingBox boundingBox = new BoundingBox(
                latNorth,
                longEast,
                latSouth,
                longWest
        );
        // zoomToBoundingBox is posted so it runs on a later pass of the UI thread, after the view
        // has had a chance to be laid out and sized.
        mapOSM.post(new Runnable() {
            @Override
            public void run() {
                mapOSM.zoomToBoundingBox(boundingBox, false);
            }
        });
        mapOSM.setVisibility(View.VISIBLE);
        // Drops the tiles cached in memory so the new area's tiles are loaded again.
        mapOSM.getTileProvider().clearTileCache();
    }

    public void defaultDraw() {
        // The fallback view is zoom 20 on a point hard-coded here, not the ConstantCore centre
        // used by initMap.
        IMapController mapC =  mapOSM.getController();
        mapC.setZoom(20.0);
        GeoPoint point =  new GeoPoint(43.245089,0.081539);
        mapC.setCenter(point);
        mapOSM.setVisibility(View.VISIBLE);
    }

    /**
     * Draws one segment and widens the bounds. For example, latitudes 43.2, 43.5, 43.1 give minLat
     * 43.1 and maxLat 43.5.
     */
    public void drawLine (TrackSegment trkseg) {
        Polyline line = new Polyline(mapOSM);
        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        for (TrackPoint trkpt: trkseg.getTrackPoints()) {
            GeoPoint point = new GeoPoint(trkpt.getLatitude(), trkpt.getLongitude());
            geoPoints.add(point);
            // These -100 checks fire only for the first point after drawGpx resets the bounds;
            // later points go through the comparisons below.
            if (minLat == -100d) {
                minLat = trkpt.getLatitude();
            }
            if (maxLat == -100d) {
                maxLat = trkpt.getLatitude();
            }
            if (minLong == -100d) {
                minLong = trkpt.getLongitude();
            }
            if (maxLong == -100d) {
                maxLong = trkpt.getLongitude();
            }
            if (trkpt.getLatitude() < minLat) {
                minLat = trkpt.getLatitude();
            }
            if (trkpt.getLatitude() > maxLat) {
                maxLat = trkpt.getLatitude();
            }
            if (trkpt.getLongitude() < minLong) {
                minLong = trkpt.getLongitude();
            }
            if (trkpt.getLongitude() > maxLong) {
                maxLong = trkpt.getLongitude();
            }
        }
        line.setPoints(geoPoints);
        line.setInfoWindow(null);
        // Colour #FF00E5, drawn as 30-pixel dashes with 15-pixel gaps.
        line.setColor(Color.parseColor("#FF00E5"));
        line.getPaint().setPathEffect(new DashPathEffect(new float[]{30, 15}, 0));
        // Index 0 puts the line below the markers and the other overlays already added.
        mapOSM.getOverlays().add(0, line);
        mapOSM.invalidate();
    }

    public void setMarkersItineraire(List<Double> allLat, List<Double> allLong) {
        // The loop starts at index 1, so the first route point gets no marker. allLat and
        // listItineraire must be at least as long as allLong, since the same index reads all
        // three.
        for (int i = 1; i < allLong.size();i++) {
            Marker markerItineraire = new Marker(mapOSM);
            GeoPoint point = new GeoPoint(allLat.get(i), allLong.get(i));
            markerItineraire.setPosition(point);
            markerItineraire.setIcon(getContext().getResources().getDrawable(R.drawable.ic_itineraire));
            markerItineraire.setTitle(listItineraire.get(i));
            mapOSM.getOverlays().add(markerItineraire);
        }
        mapOSM.invalidate();
    }

    @Override
    public boolean singleTapConfirmedHelper(GeoPoint p) {
        return false;
    }

    @Override
    public boolean longPressHelper(GeoPoint p) {
        return false;
    }
}
