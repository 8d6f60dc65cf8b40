/*
 * Shows the park's cameras on an osmdroid map. newInstance stores the camera list in the arguments
 * and onCreate reads it back. onCreateView sets the tile cache, inflates the map, configures it in
 * initMap and adds one marker per enabled camera. The overlays stack in order: the tap receiver at
 * index 0, then rotation, location and the markers on top. Taps on bare map reach
 * singleTapConfirmedHelper through MapEventsReceiver.
 */
package com.obrinia.skimovie.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.obrinia.core.domain.ConstantCore;
import com.obrinia.skimovie.R;
import com.obrinia.skimovie.object.CameraSkiMovie;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Map tab: one marker per enabled camera; its bubble shows the camera's description and image.
 * At most one bubble is open, and a tap on the empty map closes it.
 */
public class FragmentSkiMovieCarte extends Fragment implements MapEventsReceiver {

    private static final String LISTE_CAMERAS = "LISTE_CAMERAS";

    /**
     * Starts empty so the marker loop in onCreateView still runs, adding no markers, when no
     * arguments were set.
     */
    private ArrayList<CameraSkiMovie> listeCameras = new ArrayList<>();
    private MapView mapSkiMovie;

    public FragmentSkiMovieCarte() {
        // Required empty public constructor
    }

    public static FragmentSkiMovieCarte newInstance(ArrayList<CameraSkiMovie> listeCameras) {
        FragmentSkiMovieCarte fragment = new FragmentSkiMovieCarte();
        Bundle args = new Bundle();
        args.putSerializable(LISTE_CAMERAS, listeCameras);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Unchecked cast: the Bundle returns the Serializable list that newInstance stored.
            listeCameras = (ArrayList<CameraSkiMovie>) getArguments().getSerializable(LISTE_CAMERAS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tile cache goes to an app-private directory before the map view is inflated.
        File cacheDir = getContext().getDir("TileCacheOSM", Context.MODE_PRIVATE);
        // This Configuration is osmdroid's settings singleton, not
        // android.content.res.Configuration.
        Configuration.getInstance().setOsmdroidTileCache(cacheDir);

        View view = inflater.inflate(R.layout.fragment_ski_movie_carte, container, false);
        mapSkiMovie = view.findViewById(R.id.mapSkiMovie);

        initMap();

        for (CameraSkiMovie camera : listeCameras) {
            if (camera.isEnabled()) {
                setMarker(camera);
            }
        }
        // Redraws the map so the markers just added appear.
        mapSkiMovie.invalidate();

        return view;
    }

    private void initMap() {
        // Tiles run from zoom 1 to 20, are 256 pixels square and in PNG, and are fetched from the
        // single base address given.
        XYTileSource tileS = new XYTileSource("Obrinia",
                1, 20, 256, ".png", new String[] {
                "https://tiles.carte-tuiles.example/"});
        mapSkiMovie.setTileSource(tileS);
        mapSkiMovie.setMultiTouchControls(true);
        mapSkiMovie.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        // The map opens at zoom 14, centred on the coordinates in ConstantCore.
        mapSkiMovie.getController().setZoom(14.0);
        mapSkiMovie.getController().setCenter(new GeoPoint(ConstantCore.LATITUDE, ConstantCore.LONGITUDE));

        // Beneath the other overlays, so it gets only the taps no marker takes.
        mapSkiMovie.getOverlays().add(0, new MapEventsOverlay(this));

        // Lets the user turn the map with a two-finger twist.
        RotationGestureOverlay rotation = new RotationGestureOverlay(mapSkiMovie);
        rotation.setEnabled(true);
        mapSkiMovie.getOverlays().add(rotation);

        // Draws the device's position from GPS, and enableMyLocation starts the location updates.
        MyLocationNewOverlay locationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(getContext()), mapSkiMovie);
        locationOverlay.enableMyLocation();
        mapSkiMovie.getOverlays().add(locationOverlay);
    }

    private void setMarker(final CameraSkiMovie camera) {
        Marker mark = new Marker(mapSkiMovie);
        mark.setPosition(new GeoPoint(camera.getLatitude(), camera.getLongitude()));
        // The camera icon is centred on the camera's coordinates rather than pinned by its bottom
        // edge.
        mark.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
        mark.setTitle(camera.getName());
        mark.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.camera_skimovie, null));

        // Each marker gets its own bubble, whose onOpen reads the camera captured from this call;
        // the bubble layout is inflated into mView.
        mark.setInfoWindow(new InfoWindow(R.layout.view_marker_skimovie, mapSkiMovie) {
            @Override
            public void onOpen(Object item) {
                // Only one bubble open at a time.
                InfoWindow.closeAllInfoWindowsOn(mapSkiMovie);

                TextView nomCamera = mView.findViewById(R.id.nomCamera);
                ImageView imgCamera = mView.findViewById(R.id.imgCamera);
                nomCamera.setText(camera.getName());
                // With no image address (empty or the text "null"), the image view is removed from
                // the layout so the bubble shrinks to the name alone.
                if (!camera.getImage().equals("") && !camera.getImage().equals("null")) {
                    imgCamera.setVisibility(View.VISIBLE);
                    // A height of 0 keeps the aspect ratio at a width of 300 px.
                    Picasso.get().load(camera.getImage()).resize(300, 0).into(imgCamera);
                } else {
                    imgCamera.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClose() {
            }
        });

        // Added after initMap, so markers sit above the tap receiver and get their taps first.
        mapSkiMovie.getOverlays().add(mark);
    }

    @Override
    public boolean singleTapConfirmedHelper(GeoPoint p) {
        // Returning true marks the tap as handled.
        InfoWindow.closeAllInfoWindowsOn(mapSkiMovie);
        return true;
    }

    @Override
    public boolean longPressHelper(GeoPoint p) {
        // Returning false leaves long presses unhandled here.
        return false;
    }
}
