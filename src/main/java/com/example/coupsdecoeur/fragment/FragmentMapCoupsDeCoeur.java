package com.example.coupsdecoeur.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.example.coupsdecoeur.R;
import com.example.coupsdecoeur.object.CoupDeCoeur;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.obrinia.core.domain.ConstantCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Map tab. Places one marker per entry, keeps at most one info window open, and receives taps on
 * the empty map.
 */
public class FragmentMapCoupsDeCoeur extends Fragment implements MapEventsReceiver {

    private static final String LISTE_CC = "LISTE_CC";

    private ArrayList<CoupDeCoeur> listCoupsDeCoeur;
    // POUR INITIALISER LA CARTE :
    private MapView mapCC;
    private MapController mapCtrl;
    private GeoPoint currentPos;
    // Permets de setup la localisation + le bouton pour revenir à la position de l'utilisateur
    private MyLocationNewOverlay mLocationOverlay;
    private Marker marker;
    private ImageView btnGeoloc;
    private double longitudeMap = 0, latitudeMap = 0;

    /**
     * Set in onCreate. It is null until the first fragment is created and then refers to the
     * newest one. Other code can reach openCC through it.
     */
    private static FragmentMapCoupsDeCoeur instance;

    int size;
    //Permets de savoir si le "point d'interet" actuellement ouvert doit se fermer
    boolean lastOpenedInfoWindow = false;

    // POUR AJOUTER DES INFOWINDOWS, MARKERS, etc. :
    private List<Target> targets = new ArrayList<>();
    private ArrayList<Marker> listMarkers = new ArrayList<>();

    public static FragmentMapCoupsDeCoeur newInstance(ArrayList<CoupDeCoeur> listCoupsDeCoeur){

        FragmentMapCoupsDeCoeur fragment = new FragmentMapCoupsDeCoeur();

        Bundle args = new Bundle();
        args.putSerializable(LISTE_CC, listCoupsDeCoeur);

        fragment.setArguments(args);
        return fragment;
    }

    public static FragmentMapCoupsDeCoeur getInstance() {
        return instance;
    }

    public FragmentMapCoupsDeCoeur() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.listCoupsDeCoeur = (ArrayList<CoupDeCoeur>) getArguments().getSerializable(LISTE_CC);
        }
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("TEST CACHE 1", Configuration.getInstance().getOsmdroidTileCache().getAbsolutePath());
        // The tile cache is redirected to an app-private directory before the map view is
        // inflated.
        File lOSMDroidCacheDir = getContext().getDir("TileCacheOSM", Context.MODE_PRIVATE);
        Configuration.getInstance().setOsmdroidTileCache(lOSMDroidCacheDir);
        Log.d("TEST CACHE 2", Configuration.getInstance().getOsmdroidTileCache().getAbsolutePath());

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_coups_de_coeur, container, false);
        getUI(view);
        mapCtrl = (MapController) mapCC.getController();

        btnGeoloc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //On ferme toutes les infoWindows ouvertes
                InfoWindow.closeAllInfoWindowsOn(mapCC);

                // getMyLocation is null before the first location fix, and the map then stays
                // where it is. Otherwise it moves to zoom 18 over 2000 ms.
                GeoPoint myLocation = mLocationOverlay.getMyLocation();
                if (myLocation != null) {
                    mapCC.getController().animateTo(myLocation, 18.0, 2000l);
                }
            }
        });

        initMap();

        // Markers enter listMarkers in the same order as listCoupsDeCoeur, and openCC relies on
        // that index match.
        listMarkers.clear();
        for (int i = 0; i < listCoupsDeCoeur.size(); i++) {
            setMarker(listCoupsDeCoeur.get(i));
        }

        return view;
    }

    private void getUI(View view) {
        mapCC = view.findViewById(R.id.mapCC);
        btnGeoloc = view.findViewById(R.id.ivBtnLocalisation);
    }

    public void initMap(){

        // Tiles are 256-pixel png images at zoom levels 1 to 20, fetched from a single base URL.
        XYTileSource tileS = new XYTileSource("Obrinia",
                1, 20, 256, ".png", new String[] {
                "https://tiles.carte-tuiles.example/"});
        mapCC.setTileSource(tileS);
        mapCC.setVisibility(View.VISIBLE);
        mapCC.setMultiTouchControls(true);
        mapCC.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        mapCC.getController().setCenter(new GeoPoint(ConstantCore.LATITUDE, ConstantCore.LONGITUDE));

        MapEventsOverlay mapEventsOverlay = new MapEventsOverlay(this);

        // Index 0 puts the events overlay beneath the others. Markers see taps first, and only
        // taps nobody claims reach singleTapConfirmedHelper.
        mapCC.getOverlays().add(0, mapEventsOverlay);


        RotationGestureOverlay mRotationGestureOverlay = new RotationGestureOverlay(mapCC);
        mRotationGestureOverlay.setEnabled(true);
        mapCC.getOverlays().add(mRotationGestureOverlay);

        // ICI C'EST POUR LA POSITION DE L'UTILISATEUR :
        mLocationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(getContext()), mapCC);
        mLocationOverlay.enableMyLocation();
        mapCC.getOverlays().add(this.mLocationOverlay);

        // Starts at 0,0 and is updated in place on the first fix. It stays 0,0 if no fix arrives.
        currentPos = new GeoPoint(0.0, 0.0);

        mLocationOverlay.runOnFirstFix(new Runnable() {
            @Override
            public void run() {
                // If reading the fix throws, the exception is swallowed and the coordinates keep
                // their earlier values.
                try {
                    //Get the current location :
                    latitudeMap = mLocationOverlay.getMyLocation().getLatitude();
                    longitudeMap = mLocationOverlay.getMyLocation().getLongitude();
                    currentPos.setLatitude(latitudeMap);
                    currentPos.setLongitude(longitudeMap);
                }
                catch (Exception e)
                {}
            }
        });

        // The cast requires R.drawable.person to be a bitmap drawable.
        Bitmap bmPhoto = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.person, null)).getBitmap();
        // 48 dp converted to pixels, for example 96 px at density 2.0.
        BitmapDrawable ibmPhoto = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(bmPhoto, (int)(48* getResources().getDisplayMetrics().density), (int)(48 * getResources().getDisplayMetrics().density), true));

        marker = new Marker(mapCC);
        marker.setIcon(ibmPhoto);

        mLocationOverlay.setPersonIcon(bmPhoto);

        mapCtrl.setZoom(14);

        mapCC.invalidate();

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

    public void setMarker(CoupDeCoeur coupDeCoeur){

        final Marker mark = new Marker(mapCC);
        GeoPoint pos = new GeoPoint(coupDeCoeur.getLatitude(), coupDeCoeur.getLongitude());
        mark.setPosition(pos);
        // Anchor at bottom centre, so the tip of the icon sits on the coordinate.
        mark.setAnchor(0.5f, 1.0f);

        InfoWindow markWind = new InfoWindow(R.layout.view_marker_cc, mapCC) {
            @Override
            public void onOpen(Object item) {

                //on ne peut pas ouvrir plusieurs POI en même temps, donc on check avant si on n'a déjà un POI d'ouvert avant d'en ouvrir un autre
                if(lastOpenedInfoWindow == true){
                    //Si un autre POI est déjà ouvert, on l'efface afin de n'en avoir qu'un d'ouvert en même temps
                    InfoWindow.closeAllInfoWindowsOn(mapCC);
                }

                //étant donné qu'on ouvre un POI, on sauvegarde le fait qu'un POI est ouvert
                lastOpenedInfoWindow = true;

                TextView nomMarker = this.mView.findViewById(R.id.nomCC);
                ImageView imageMarker = this.mView.findViewById(R.id.imgCC);
                Button btnItineraire = this.mView.findViewById(R.id.btnCC);
                nomMarker.setText(coupDeCoeur.getNom());
                // A height of 0 keeps the aspect ratio at a width of 300 px.
                Picasso.get().load(coupDeCoeur.getPaysage()).resize(300, 0).into(imageMarker);
                btnItineraire.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InfoWindow.closeAllInfoWindowsOn(mapCC);
                        try {
                            // Pour ce site, on lance l'itinéraire via Google Maps et non pas via l'activité d'itinéraire
                            if (ConstantCore.SITE_ID.equals("69")) {
                                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + coupDeCoeur.getLatitude() + "," + coupDeCoeur.getLongitude());
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                mapIntent.setPackage("com.google.android.apps.maps");
                                startActivity(mapIntent);
                            } else {
                                Class<?> newClass = Class.forName("com.obrinia.itineraire.activity.ItineraireActivity");

                                Intent intent = new Intent(getContext(), newClass);
                                intent.putExtra("LAT_DECOUV_ITI", coupDeCoeur.getLatitude());
                                intent.putExtra("LONG_DECOUV_ITI", coupDeCoeur.getLongitude());
                                startActivity(intent);
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onClose() {
                //étant donné qu'on ferme le POI, on sauvegarde le fait qu'aucun POI n'est ouvert
                lastOpenedInfoWindow = false;
            }

            @Override
            public void setRelatedObject(Object o) {

            }
        };
        mark.setInfoWindow(markWind);

        // Icon size in pixels, taken from a dimension resource.
        size = (int)getResources().getDimension(R.dimen.pt_photo_size);
        // The marker joins the map only once its icon loads. On failure it is never drawn but
        // still sits in listMarkers.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Dropping the kept reference lets this target be collected once it is done.
                targets.remove(this);
                // Si on trouve la photo, alors on applique cette photo comme icône, on la redimensionne...
                BitmapDrawable ibmPhoto = new BitmapDrawable(getResources(),   Bitmap.createScaledBitmap(bitmap, size, size, true));
                mark.setIcon(ibmPhoto);
                mapCC.getOverlays().add(mark);
                mapCC.invalidate();
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                targets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // Picasso ne garde qu'une référence faible sur le target : on le conserve jusqu'au chargement
        targets.add(target);

        // Resolved by name. getIdentifier returns 0 when no drawable has that name.
        int resId = getResources().getIdentifier("cc_deselect", "drawable", getContext().getPackageName());
        // On met dans le target la photo par défaut
        Picasso.get().load(resId).into(target);

        listMarkers.add(mark);
    }

    @Override
    public boolean singleTapConfirmedHelper(GeoPoint p) {
        //on clique sur la carte, donc on ferme le POI s'il y en a un d'ouvert
        InfoWindow.closeAllInfoWindowsOn(mapCC);
        // Returning true consumes the tap.
        return true;
    }

    @Override
    public boolean longPressHelper(GeoPoint p) {
        // Long presses are not consumed.
        return false;
    }

    /**
     * Matches entries by name. Each match opens the marker at the same index and moves the map to
     * it, so duplicate names open several in turn.
     */
    public void openCC(String cc){
        Log.d("CC", "markers = " + listMarkers.size() + " list = " + listCoupsDeCoeur.size());
        for(int i = 0 ; i < listCoupsDeCoeur.size(); i++){
            if(listCoupsDeCoeur.get(i).getNom().equals(cc)){
                listMarkers.get(i).showInfoWindow();
                mapCtrl.animateTo(new GeoPoint(listCoupsDeCoeur.get(i).getLatitude(), listCoupsDeCoeur.get(i).getLongitude()));
            }
        }
    }

}
