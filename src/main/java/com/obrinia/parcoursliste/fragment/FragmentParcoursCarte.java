/*
 * Shows one route on an osmdroid map: its GPX track drawn as polylines and fitted to the screen,
 * one numbered marker per step with an info bubble, and the user's GPS position. newInstance
 * stores the route and its steps as serializable arguments. onCreateView then sets the tile cache
 * and tile source, calls initMap to add the event, rotation and location overlays, starts the GPX
 * parse and creates the step markers. Bubbles are kept in listInfoWindow in step order, so
 * openEtapeGeoloc can open the one for a step index. The most recently created fragment is kept in
 * a static field that getInstance returns.
 */
package com.obrinia.parcoursliste.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.obrinia.core.Utils;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.parcoursliste.R;
import com.obrinia.parcoursliste.activity.ParcoursListeActivity;
import com.obrinia.parcoursliste.object.EtapeParcours;
import com.obrinia.parcoursliste.object.Parcours;

import io.ticofab.androidgpxparser.parser.GPXParser;
import io.ticofab.androidgpxparser.parser.domain.Gpx;
import io.ticofab.androidgpxparser.parser.domain.Track;
import io.ticofab.androidgpxparser.parser.domain.TrackPoint;
import io.ticofab.androidgpxparser.parser.domain.TrackSegment;
import io.ticofab.androidgpxparser.parser.task.GpxFetchedAndParsed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class FragmentParcoursCarte extends Fragment implements MapEventsReceiver {
    /**
     * Starts at 0,0 and is set from the first location fix only.
     */
    private GeoPoint currentPos;
    private Parcours parcours;
    private ArrayList<EtapeParcours> listEtapesParcours;
    private MapController mapCtrl;
    private MapView mMap;
    private ImageView btnGeoloc;
    private MyLocationNewOverlay mLocationOverlay;
    private SharedPreferences mSharedPref;

    /**
     * Written in onCreate, so getInstance returns the latest fragment created, or null before any
     * onCreate.
     */
    private static FragmentParcoursCarte instance;

    /**
     * True while a step bubble is open. onOpen uses it to close the previous bubble first, and
     * onClose clears it.
     */
    boolean lastOpenedInfoWindow = false;

    private BoundingBox boundingBox;

    private Marker marker;
    /**
     * Picasso keeps its targets only by weak reference, so each pending marker target is held here
     * until it loads or fails and removes itself.
     */
    private List<Target> targets = new ArrayList<>();
    /**
     * Holds one window per step, in the same order as listEtapesParcours, and openEtapeGeoloc
     * depends on that index match.
     */
    private ArrayList<InfoWindow> listInfoWindow = new ArrayList<>();

    /**
     * Coordinates of the first location fix, written by the runOnFirstFix task in initMap.
     */
    private double longitudeMap = 0.0;
    private double latitudeMap = 0.0;

    String gpxParcours;

    public static FragmentParcoursCarte getInstance() {
        return instance;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FragmentParcoursCarte.
     */
    public static FragmentParcoursCarte newInstance(Parcours parc,ArrayList<EtapeParcours> liste) {
        // Both values must be Serializable, and onCreateView reads them back under the same two
        // keys.
        FragmentParcoursCarte fragment = new FragmentParcoursCarte();
        Bundle args = new Bundle();
        args.putSerializable("PARCOURS", parc);
        args.putSerializable("ETAPES",liste);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //Initialisation cache carte osm
        Log.d("TEST CACHE 1",Configuration.getInstance().getOsmdroidTileCache().getAbsolutePath());
        // The tile cache is moved to a private app directory before the layout holding the MapView
        // is inflated.
        File cacheFolder = getContext().getDir("TileCacheOSM", Context.MODE_PRIVATE);
        Configuration.getInstance().setOsmdroidTileCache(cacheFolder);
        Log.d("TEST CACHE 2",Configuration.getInstance().getOsmdroidTileCache().getAbsolutePath());

        View view = inflater.inflate(R.layout.fragment_parcours_carte, container, false);
        // A fragment can create its view again, so the bubble flag and window list are reset
        // before setMarker refills the list with one window per step.
        lastOpenedInfoWindow = false;
        listInfoWindow.clear();

        mMap = view.findViewById(R.id.mapView);
        btnGeoloc = view.findViewById(R.id.ivBtnLocalisation);
        // The cast expects osmdroid's MapController to be the map's controller, because mapCtrl is
        // used later to set the zoom.
        mapCtrl = (MapController) mMap.getController();

        btnGeoloc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InfoWindow.closeAllInfoWindowsOn(mMap);
                // Zooms to level 18 over 2000 ms on the last known position. Before the first fix
                // there is none, and the map stays where it is.
                GeoPoint myLocation = mLocationOverlay.getMyLocation();
                if (myLocation != null) {
                    mMap.getController().animateTo(myLocation, 18.d, 2000L);
                }
            }
        });

        initMap();
        XYTileSource tile;
        // The site constant chooses between two tile servers, and the choice replaces the source
        // set in initMap. Both sources use zoom levels 1 to 20 and 256-pixel PNG tiles.
        if (ConstantCore.SITE_ID.equals("51")) {
            tile = new XYTileSource("Obrinia", 1, 20, 256, ".png", new String[]{"https://tiles-station.example"});
        } else {
            tile = new XYTileSource("Obrinia", 1, 20, 256, ".png", new String[]{"https://tiles.example/"});
        }
        mMap.setTileSource(tile);
        mMap.setMultiTouchControls(true);
        mMap.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);

        // Without arguments the map keeps the defaults from initMap, with no track and no markers.
        if (getArguments() != null) {
            parcours = (Parcours) getArguments().getSerializable("PARCOURS");
            listEtapesParcours = (ArrayList<EtapeParcours>) getArguments().getSerializable("ETAPES");
            // parcours and listEtapesParcours must be non-null here. Markers are created in list
            // order, so each step's bubble lands at the same index as the step.
            gpxParcours = parcours.getGpx();
            Log.d("PARCOURS","parcours gpx = "+gpxParcours);
            parseGpxOnMap();
            for(int k = 0; k<listEtapesParcours.size();k++)
            {
                setMarker(listEtapesParcours.get(k));
            }

        }

        return view;
    }

    public void initMap(){
        XYTileSource tile = new XYTileSource("Obrinia", 1, 20, 256, ".png", new String[]{"https://tiles.example/"});
        mMap.setTileSource(tile);
        mMap.setVisibility(View.VISIBLE);
        mMap.setMultiTouchControls(true);
        mMap.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        // The map is centred on the configured default point until the track or a step moves it.
        mMap.getController().setCenter(new GeoPoint(ConstantCore.LATITUDE, ConstantCore.LONGITUDE));
        MapEventsOverlay overlay = new MapEventsOverlay(this);
        // Placed at index 0, beneath every other overlay, so markers handle their own taps first
        // and the remaining taps reach singleTapConfirmedHelper.
        mMap.getOverlays().add(0, overlay);

        RotationGestureOverlay rotationGestureOverlay = new RotationGestureOverlay(mMap);
        rotationGestureOverlay.setEnabled(true);
        mMap.getOverlays().add(rotationGestureOverlay);

        // GPS updates start right away. onPause and onResume stop and restart them from then on.
        mLocationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(getContext()), mMap);
        mLocationOverlay.enableMyLocation();
        mMap.getOverlays().add(mLocationOverlay);


        currentPos = new GeoPoint(0.0, 0.0);

        // Runs once when the first location arrives. The empty catch drops any failure, such as a
        // null location, and leaves currentPos at 0,0.
        mLocationOverlay.runOnFirstFix(new Runnable() {
            @Override
            public void run() {
                try {
                    latitudeMap = mLocationOverlay.getMyLocation().getLatitude();
                    longitudeMap = mLocationOverlay.getMyLocation().getLongitude();
                    currentPos.setLatitude(latitudeMap);
                    currentPos.setLongitude(longitudeMap);
                } catch (Exception ex) {
                }
            }
        });

        Drawable markerIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.person, null);
        // The cast needs the person drawable to be a bitmap. The copy scaled to 48 dp, 96 px at
        // density 2, goes to the marker field, while the location overlay gets the unscaled
        // bitmap.
        Bitmap placeholder = ((BitmapDrawable) markerIcon).getBitmap();
        Bitmap resizedMarker = Bitmap.createScaledBitmap(placeholder, (int) (48 * getResources().getDisplayMetrics().density),
                (int) (48 * getResources().getDisplayMetrics().density), true);
        BitmapDrawable newBitmapDrawable = new BitmapDrawable(getResources(), resizedMarker);
        // Add a marker
        marker = new Marker(mMap);
        marker.setIcon(newBitmapDrawable);

        mLocationOverlay.setPersonIcon(placeholder);

        // Zoom 14 is only the starting view. drawGpx later fits the map to the track, or sets zoom
        // 20 when there is none.
        mapCtrl.setZoom(14);
        mMap.invalidate();
    }


    // Location updates stop while the screen is paused and start again when it resumes.
    @Override
    public void onResume() {
        super.onResume();
        mLocationOverlay.enableMyLocation();
    }

    @Override
    public void onPause() {
        mLocationOverlay.disableMyLocation();
        super.onPause();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean singleTapConfirmedHelper(GeoPoint p) {
        // A tap on empty map closes every bubble and consumes the tap.
        InfoWindow.closeAllInfoWindowsOn(mMap);
        return true;
    }

    @Override
    public boolean longPressHelper(GeoPoint p) {
        // Long presses are not consumed here.
        return false;
    }

    public void parseGpxOnMap() {
        GPXParser parser = new GPXParser();
        // The parser's asynchronous overload takes the route's GPX string and calls back with the
        // result. drawGpx treats a null result as having no track.
        parser.parse(gpxParcours, new GpxFetchedAndParsed() {
            @Override
            public void onGpxFetchedAndParsed(Gpx parsedGpx) {
                drawGpx(parsedGpx);
            }
        });

    }

    public void drawGpx(Gpx parsedGpx) {

        if (parsedGpx == null) {
            // With no track, the map zooms to level 20 on the default point.
            IMapController mapController = mMap.getController();
            mapController.setZoom(20.0);
            mapController.setCenter(new GeoPoint(ConstantCore.LATITUDE, ConstantCore.LONGITUDE));
            mMap.setVisibility(View.VISIBLE);
        } else {
            // The value -100.0 marks a bound as unset, because no latitude lies below -90, and
            // each bound takes the first point's value. The four bounds are shared by every
            // segment and track, so each box covers all the points read so far.
            Double latitudeMin = -100.0;
            Double longitudeMin = -100.0;
            Double latitudeMax = -100.0;
            Double longitudeMax = -100.0;

            List<Track> tracks = parsedGpx.getTracks();
            for (int i = 0; i < tracks.size(); i++) {
                Track track = tracks.get(i);
                List<TrackSegment> segments = track.getTrackSegments();
                for (TrackSegment segment : segments) {
                    try {
                        List<TrackPoint> trackPoints = segment.getTrackPoints();
                        Polyline polyline = new Polyline(mMap);
                        List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
                        for (TrackPoint tp : trackPoints) {
                            double lat = tp.getLatitude();
                            double longit = tp.getLongitude();
                            geoPoints.add(new GeoPoint(lat, longit));
                            if (latitudeMin == -100.0) {
                                latitudeMin = tp.getLatitude();
                            }
                            if (latitudeMax == -100.0) {
                                latitudeMax = tp.getLatitude();
                            }
                            if (longitudeMin == -100.0) {
                                longitudeMin = tp.getLongitude();
                            }
                            if (longitudeMax == -100.0) {
                                longitudeMax = tp.getLongitude();
                            }

                            //LATITUDE MIN
                            if (tp.getLatitude() < latitudeMin) {
                                latitudeMin = tp.getLatitude();
                            }
                            //LATITUDE MAX
                            if (tp.getLatitude() > latitudeMax) {
                                latitudeMax = tp.getLatitude();
                            }
                            //LONGITUDE MIN
                            if (tp.getLongitude() < longitudeMin) {
                                longitudeMin = tp.getLongitude();
                            }
                            //LONGITUDE MAX
                            if (tp.getLongitude() > longitudeMax) {
                                longitudeMax = tp.getLongitude();
                            }
                        }
                        // The four bounds computed above give the box. For points (45.1, 6.2) then
                        // (45.3, 6.0), they become latitude 45.1 to 45.3 and longitude 6.0 to 6.2,
                        // so north is 45.3, east 6.2, south 45.1 and west 6.0.
                        polyline.getPaint().setStrokeCap(Paint.Cap.ROUND);
                        polyline.setColor(getResources().getColor(R.color.principale));

                        polyline.setPoints(geoPoints);
                        // With a null info window, tapping the line opens no bubble. Adding it at
                        // index 0 draws the line beneath the markers and the location icon.
                        polyline.setInfoWindow(null);
                        mMap.getOverlays().add(0, polyline);

                        Log.d("onGpxFetchedAndParsed", String.valueOf(latitudeMin));
                        Log.d("onGpxFetchedAndParsed", String.valueOf(longitudeMin));
                        Log.d("onGpxFetchedAndParsed", String.valueOf(latitudeMax));
                        Log.d("onGpxFetchedAndParsed", String.valueOf(longitudeMax));

                        double north, east, south, west;
                        if (latitudeMin > latitudeMax) {
                            north = latitudeMin;
                            south = latitudeMax;
                        } else {
                            north = latitudeMax;
                            south = latitudeMin;
                        }

                        if (longitudeMin > longitudeMax) {
                            east = longitudeMin;
                            west = longitudeMax;
                        } else {
                            east = longitudeMax;
                            west = longitudeMin;
                        }

                        boundingBox = new BoundingBox(north, east, south, west);
                        // Posted so the zoom runs later on the UI thread, after pending layout,
                        // because fitting a box needs the map's size. Each segment posts again,
                        // and each run reads the boundingBox field, so it uses the box current
                        // when it runs.
                        mMap.post(new Runnable() {
                            @Override
                            public void run() {
                                mMap.zoomToBoundingBox(boundingBox, false);
                            }
                        });

                        mMap.setVisibility(View.VISIBLE);
                        mMap.getTileProvider().clearTileCache();
                    } catch (Exception e) {
                        Log.e("ParcoursDetailE", e.getMessage());
                    }
                }
            }
        }
    }

    public void setMarker(final EtapeParcours etape) {
        final Marker mark = new Marker(mMap);
        // planX is used as the latitude and planY as the longitude.
        mark.setPosition(new GeoPoint(etape.getPlanX(), etape.getPlanY()));
        mark.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);

        final InfoWindow infoWindow = new InfoWindow(R.layout.view_marker_parcoursliste, mMap) {
            @Override
            public void onOpen(Object o) {
                // If another bubble is open, all are closed first so only one step bubble shows.
                // Closing runs onClose, which clears the flag that is set again on the next line.
                if (lastOpenedInfoWindow) {
                    InfoWindow.closeAllInfoWindowsOn(mMap);
                }
                lastOpenedInfoWindow = true;
                TextView tvTitre = (TextView) mView.findViewById(R.id.titreEtape);
                ImageView ivImage = (ImageView) mView.findViewById(R.id.imgPoi);
                Button btnPoi = (Button)mView.findViewById(R.id.btnPoi);

                tvTitre.setText(etape.getTitre());
                // Only steps of type "poi" get the image and the button. The image also needs a
                // value other than the text "null" or an empty string.
                if (etape.getType().equals("poi")) {
                    if (!etape.getImg().equals("null") && !etape.getImg().equals("")) {
                        ivImage.setVisibility(View.VISIBLE);
                        Picasso.get().load(etape.getImg()).into(ivImage);
                    }

                    btnPoi.setVisibility(View.VISIBLE);
                    btnPoi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Switches the host activity's tab bar to the tab at index 2 and asks
                            // the list fragment to scroll to this step's order number. This needs
                            // the host to be ParcoursListeActivity and FragmentParcoursListe to
                            // have an instance.
                            TabLayout tabCategories = ((ParcoursListeActivity) getActivity()).findViewById(R.id.tab_pager_parcoursliste);
                            tabCategories.getTabAt(2).select();
                            FragmentParcoursListe.getInstance().scrollToEtapePoi(etape.getOrdre());
                        }
                    });
                }
            }

            @Override
            public void onClose() {
                lastOpenedInfoWindow = false;
            }

            @Override
            public void setRelatedObject(Object o) {

            }
        };

        mark.setInfoWindow(infoWindow);
        // The window is added even if the icon load below fails, which keeps listInfoWindow
        // aligned with the step list.
        listInfoWindow.add(infoWindow);

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The marker joins the map only here, once the load succeeds. Its icon is the
                // layout_marker_icon view scaled to 90 × 90 px.
                targets.remove(this);

                Bitmap layoutBitmap = createBitmapFromLayout();
                BitmapDrawable newBitmapDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(layoutBitmap, 90, 90, true));
                mark.setIcon(newBitmapDrawable);

                Canvas canvas = new Canvas(Utils.drawableToBitmap(newBitmapDrawable));
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setTextSize(40);
                paint.setTextAlign(Paint.Align.CENTER);
                // Align.CENTER centres the number horizontally, and y moves the baseline by half
                // of descent plus ascent. For example, height 90, ascent -37 and descent 10 give
                // 45 + 13.5 = 58.
                int x = (canvas.getWidth() / 2);
                int y = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
                canvas.drawText(String.valueOf(etape.getOrdre()), x, y, paint);

                mMap.getOverlays().add(mark);
                mMap.invalidate();
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // On failure the target is released, and this step gets no marker on the map,
                // though its bubble still exists.
                targets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        // Registered before the load starts, so the target stays reachable for as long as Picasso
        // works on it.
        targets.add(target);
        Picasso.get().load(R.drawable.icon_poi).into(target);
    }

    private Bitmap createBitmapFromLayout() {
        // Inflated without a parent and measured with UNSPECIFIED specs, so marker_head takes its
        // natural size. It is laid out at that size, and its drawing cache is returned as the
        // bitmap.
        View view = getLayoutInflater().inflate(R.layout.layout_marker_icon, null);
        View markerHead = view.findViewById(R.id.marker_head);
        markerHead.setDrawingCacheEnabled(true);
        markerHead.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        markerHead.layout(0, 0, markerHead.getMeasuredWidth(), markerHead.getMeasuredHeight());
        markerHead.buildDrawingCache(true);
        return markerHead.getDrawingCache();
    }

    public void openEtapeGeoloc(int i){
        // i indexes both lists, so it must be below the step count, and the windows must already
        // exist from onCreateView. The bubble opens 45 px above the step's point, and the map is
        // centred on that point.
        GeoPoint pos = new GeoPoint(listEtapesParcours.get(i).getPlanX(), listEtapesParcours.get(i).getPlanY());
        listInfoWindow.get(i).open(listEtapesParcours.get(i),pos,0,-45);
        mMap.setExpectedCenter(new GeoPoint(listEtapesParcours.get(i).getPlanX(), listEtapesParcours.get(i).getPlanY()));
    }
}
