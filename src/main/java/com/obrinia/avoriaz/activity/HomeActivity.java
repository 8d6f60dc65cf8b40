/*
 * Drives the app's home screen: it applies the saved language, warns about connectivity, GPS and
 * background restrictions, builds a seven-entry carousel plus bottom buttons that open feature
 * screens, and starts a GPS service and a Play in-app update check. Every screen it launches
 * receives the same six identity extras that this activity read from its own starting intent.
 * Server requests go out through new ObriniaClient objects with this activity as callback, and
 * OnSocketCompleted dispatches each JSON reply on its Function field to refresh the notification
 * badge, the piste and lift counts, the weather and avalanche blocks, the profile, and locally
 * stored geofenced zones and notifications. onCreate must open preferences before setting the
 * language and find the views before building the carousel and listeners. onResume then re-applies
 * language and labels and fires the refresh requests each time the screen returns.
 */
package com.obrinia.avoriaz.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.example.coupsdecoeur.activity.MainCoupsDeCoeurActivity;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.martinappl.components.ui.containers.FeatureCoverFlow;
import com.rd.PageIndicatorView;
import com.rd.draw.controller.DrawController;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.obrinia.avoriaz.R;
import com.obrinia.avoriaz.adapter.CarrouselAdapter;
import com.obrinia.avoriaz.domain.Constant;
import com.obrinia.avoriaz.geofencing.GeofenceHelper;
import com.obrinia.avoriaz.objects.ElementCarrousel;
import com.obrinia.avoriaz.services.GPS_Service;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.bdd.SQLiteDataBaseHelper;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.gestionforfait.services.Bluetooth;
import com.obrinia.gestionforfait.services.SQLiteDataBaseBLE;
import com.obrinia.itineraire.activity.ItineraireActivity;
import com.obrinia.meteoliste.activity.ListeMeteoActivity;
import com.obrinia.notation.activity.NotationMainActivity;
import com.obrinia.notifications.activity.ListeNotificationsActivity;
import com.obrinia.parcoursliste.activity.ParcoursListeMainActivity;
import com.obrinia.pistes.activity.PistesMainActivity;
import com.obrinia.plan.activity.PlanActivity;
import com.obrinia.profil.activity.ProfilActivity;
import com.obrinia.remontees.activity.RemonteesMainActivity;
import com.obrinia.statistiques.activity.StatsActivity;
import com.obrinia.tempsattentehisto.activity.TempsAttenteHistoMainActivity;
import com.obrinia.webcams.activity.WebcamsActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnSocketCompleted {

    private Toolbar toolbar;
    private ImageView hamburgerIV;
    private NavigationView navigationView;
    private DrawerLayout drawer;
    private Button btnDeconnection;
    private Button btnSos;
    /**
     * Carousel view; its adapter is replaced by each setCarrousel call, and its scroll position is
     * mirrored in currentPositionCarrousel.
     */
    private FeatureCoverFlow coverFlow;
    /**
     * Dots under the carousel; the count is set from the list size in initDataCaroussel, and the
     * view is hidden below API 23 because no scroll listener keeps it in step there.
     */
    private PageIndicatorView pageIndicatorView;
    private ImageView notification;

    private ImageView ivCloseMenu;
    private TextView tvNameCustomer;
    private CircleImageView ivProfil;

    private RelativeLayout btnMeteo, btnPistes, btnRemontees;
    private LinearLayout btnWebcams;

    /**
     * Badge container and count text for unread notifications; the container starts invisible in
     * onCreate and is shown only when a count reply is not "0".
     */
    private TextView countNotif;
    private FrameLayout frameLayout;

    private ImageView btnFacebook, btnTwitter, btnYoutube, btnInstagram;

    private String language;

    /**
     * Identity values copied from the starting intent by getInfosIntent and forwarded to every
     * launched screen and to GPS_Service; firstName and lastName are then overwritten from
     * preferences by setUserInfosInDrawer.
     */
    private String uid, email, partnerId, firstName, lastName, firebaseToken;
    private CarrouselAdapter carrouselAdapter;

    private TextView pistesOuvertes, pistesPrevues, remonteesOuvertes, remonteesPrevues;
    private TextView weatherBloc, slopesBloc, dragsBloc;
    private ImageView meteoImg;
    private TextView meteoTemp;
    private TextView niveauAvalanche;
    private ImageView avalancheImg;
    private TextView avalRisk;

    private LinearLayout btnCaddie;
    private Context context;

    private TextView pO, pP, rmO, rmP;

    /**
     * Backing list handed to CarrouselAdapter; initDataCaroussel appends to it, so it must be
     * cleared before any rebuild or every entry appears twice.
     */
    private List<ElementCarrousel> elementCarrouselList = new ArrayList<>();
    /**
     * Index of the centred carousel item; a tap launches a screen only when it lands on this
     * index.
     */
    private int currentPositionCarrousel;

    /**
     * Checked by onBackPressed; while it is false, back shows the exit confirmation.
     */
    private boolean fragment;

    /**
     * Language code used for the locale and for picking dialog illustrations; it stays "en" unless
     * a saved value or a French device language selects something else.
     */
    private String appLangue="en";
    /**
     * Last PHOTO object parsed from an account reply.
     */
    private JSONObject imageJson;
    private Bitmap bitmap;

    private Bluetooth bluetooth;

    private SQLiteDataBaseBLE db;

    /**
     * Main preference file Constant.PREF and one shared editor; getPrefs reopens both on every
     * onResume, and several methods write through this editor.
     */
    private SharedPreferences mSharedPref;
    private SharedPreferences.Editor editor;

    /**
     * Stored launch count as read before notation() increments it.
     */
    private int prefNotation;
    private String TAG = "HomeActivity";

    /**
     * Local database that the POI, zone and offline-notification replies upsert into.
     */
    private SQLiteDataBaseHelper dbNotif;
    /**
     * Registers and removes geofences; created in onCreate before the first zone request is sent,
     * so it exists when the reply arrives.
     */
    private GeofencingClient geofencingClient;
    /**
     * Builds geofence objects, requests, the pending intent and readable error strings for
     * addGeofence.
     */
    private GeofenceHelper geofencingHelper;

    private int REQUEST_ENABLE_BLE = 4827;
    boolean forfaitBLEisActive = false;
    boolean alert50PercentsIssued = false;

    @Override
    protected void attachBaseContext(Context base) {
        Configuration configuration = new Configuration();
        SharedPreferences sharedPrefsCore = base.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        String lang = sharedPrefsCore.getString(Constant.LANGUAGE, "");
        configuration.setLocale(Locale.forLanguageTag(lang));
        Context context = base.createConfigurationContext(configuration);
        super.attachBaseContext(context);


        // Installed after super.attachBaseContext so code and resources of on-demand feature
        // modules are reachable from this activity.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        context = getApplicationContext();


        // getPrefs must run before setLanguage, which reads mSharedPref and writes through editor.
        getPrefs();

        setLanguage();

        String wakeLockTag = "";
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.M){
            if(Build.MANUFACTURER.equals("Huawei")){
                wakeLockTag="LocationManagerService";
            }
        }
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);

        // Each dialog checks a different manufacturer, so at most one appears; both stop appearing
        // once the shared skip flag is set.
        alertDialogForHuawey();
        alertDialogForXiaomi();

        // The warning does not stop start-up; the rest of onCreate runs whatever the answer.
        if (!Utils.getConnectivityStatus(getApplicationContext())) {
            Utils.alertMessageWithConfirm(getResources().getString(R.string.internet_connexion), getResources().getString(R.string.dialog_box_internet_open_menu), this, false);
        }

        // Same for GPS: the settings menu is opened but onCreate continues.
        if (!Utils.checkGps(getApplicationContext())) {
            Log.d("MainActivity", "view : gps désactivé");
            Utils.openGpsMenu(this);
        }


        // Views must be found before setCarrousel and the listener setup below, which all
        // dereference these fields.
        getUi();


        // First build happens with an empty list that initDataCaroussel fills; onResume builds it
        // again through setUi.
        setCarrousel();


        // Identity extras are read before anything that forwards them: notation, launchGpsService
        // and the click handlers.
        getInfosIntent();

        getNavigationMenu();

        // Replaces the names taken from the intent with the values saved in preferences.
        setUserInfosInDrawer();

        notation();

        // The badge stays hidden until a count reply says otherwise.
        frameLayout.setVisibility(View.INVISIBLE);

        launchGpsService();

        checkUpdate();

        ivCloseMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.START);
            }
        });

        enableButtonsBottom();

        btnDeconnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeconnexion(HomeActivity.this);
            }
        });

        // Notifications, the shop and most feature screens open only when connectivity is
        // reported; offline, the user gets the internet prompt instead.
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.getConnectivityStatus(HomeActivity.this)) {
                    Intent intent = new Intent(HomeActivity.this, ListeNotificationsActivity.class);
                    setInfosIntent(intent);
                    startActivity(intent);
                }else{
                    Utils.demandeInternetForService(HomeActivity.this);
                }
            }
        });

        btnSos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SOS opens with no connectivity check, so it is reachable offline.
                Intent intent = new Intent(HomeActivity.this, SOSActivity.class);
                setInfosIntent(intent);
                startActivity(intent);
            }
        });

        btnCaddie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.getConnectivityStatus(HomeActivity.this)) {
                    Intent intent = new Intent(HomeActivity.this, TicketingActivity.class);
                    setInfosIntent(intent);
                    startActivity(intent);
                }else{
                    Utils.demandeInternetForService(HomeActivity.this);
                }
            }
        });

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page opens in whichever app handles ACTION_VIEW for this URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.facebook_url_station));
                startActivity(intent);
            }
        });
        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTwitterHandle(Constant.twitter_station, HomeActivity.this);
            }
        });
        btnYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent youtube = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.youtube_station));
                youtube.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                youtube.setPackage("com.google.android.youtube");
                startActivity(youtube);
            }
        });
        btnInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInstagram();
            }
        });

        // Geofencing objects have to exist before any zone or POI reply is handled, which is why
        // they are created before getZoneOffline is sent.
        geofencingClient = LocationServices.getGeofencingClient(this);
        geofencingHelper = new GeofenceHelper(this);

        dbNotif = new SQLiteDataBaseHelper(this);

        // Persists partnerId and uid from the intent in the main preference file so other
        // components can read them; an absent extra writes null.
        SharedPreferences.Editor ed;
        ed = mSharedPref.edit();

        ed.putString(Constant.PARTNER_ID, partnerId);
        ed.putString(Constant.YST_UID, uid);

        ed.apply();

        // Starts the offline-data chain: the zone reply stores zones and geofences and then
        // triggers getNotifOffline.
        getZoneOffline();
    }

    /**
     * Asks Play for update info asynchronously; only when an update is available and the immediate
     * type is allowed does it start the full-screen immediate update flow, using request code 678.
     * A flexible-only update or no update leaves the screen as it is.
     */
    private void checkUpdate() {


        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            Log.d("MAJ", "ENTER UPDATE "+appUpdateInfo.updateAvailability()+" "+appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)+appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE));
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)){
                Log.d("MAJ", "UPDATE AVAILABLE");
                // Request the update.
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this,678);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("TEST", "on new intent");
        setNotifRedirection();
    }

    /**
     * Same connectivity-gated launch as the notification icon.
     */
    private void setNotifRedirection() {
        if(Utils.getConnectivityStatus(this)) {
            Intent intent = new Intent(HomeActivity.this, ListeNotificationsActivity.class);
            setInfosIntent(intent);
            startActivity(intent);
        }else{
            Utils.demandeInternetForService(HomeActivity.this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Resolves appLangue from preferences; with no saved value it stores "fr" for a French device
     * and "en" otherwise, so later runs take the saved branch. Example: device language "de" with
     * nothing saved stores "en", and appLangue keeps its initial "en".
     */
    public void setLanguage(){
        String lang = mSharedPref.getString(Constant.LANGUAGE,"none");
        if(lang.equals("none")){
            String deviceLanguage = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage();
            if(deviceLanguage.equals("fr")) {
                editor.putString(Constant.LANGUAGE, "fr");
                editor.commit();
                appLangue = "fr";
            }else{
                editor.putString(Constant.LANGUAGE, "en");
                editor.commit();
            }
        }else{
            appLangue = lang;
        }
        // Applies the locale both as the JVM default and to the base context resources, so
        // getString calls made afterwards, such as those in setUi, return the chosen language.
        Locale locale = new Locale(appLangue);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Targets the Instagram app through its package first; when no activity matches, the
     * ActivityNotFoundException leads to a second plain ACTION_VIEW on the web profile URL.
     */
    public void openInstagram(){
        Uri uri;
        Intent likeIng=null;

        uri = Uri.parse( "https://www.instagram.com/"+Constant.instagram_station);
        likeIng = new Intent(Intent.ACTION_VIEW, uri);
        likeIng.setPackage("com.instagram.android");
        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/"+Constant.instagram_station)));
        }
    }

    /**
     * Uses the Twitter package as the test: getPackageInfo throws when it is not installed, and
     * the catch builds a browser URL with the same identifier instead.
     */
    public void openTwitterHandle ( final String uniqueID, final Activity activity ) {
        Intent intent = null;
        try {
            activity.getPackageManager ().getPackageInfo ( "com.twitter.android", 0 );
            intent = new Intent ( Intent.ACTION_VIEW, Uri.parse ( "twitter://user?user_id=" + uniqueID ) );
            intent.addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK );
        } catch ( final Exception e ) {
            intent = new Intent ( Intent.ACTION_VIEW, Uri.parse ( "https://twitter.com/" + uniqueID ) );
        }
        activity.startActivity ( intent );
    }

    /**
     * Starts GPS_Service with the same six identity extras that setInfosIntent adds; calling it
     * again on a running service delivers a new start command rather than creating a second
     * instance.
     */
    private void launchGpsService() {
        Intent serviceIntent = new Intent(this, GPS_Service.class);

        serviceIntent.putExtra("UID", uid);
        serviceIntent.putExtra("EMAIL", email);
        serviceIntent.putExtra("PARTNER_ID", partnerId);
        serviceIntent.putExtra("FIRSTNAME", firstName);
        serviceIntent.putExtra("LASTNAME", lastName);
        serviceIntent.putExtra("FIREBASE_TOKEN", firebaseToken);

        startService(serviceIntent);
    }

    /**
     * Wires the four summary buttons; each opens its screen only when connectivity is reported,
     * otherwise it shows the internet prompt.
     */
    private void enableButtonsBottom() {

        btnMeteo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.getConnectivityStatus(context)){
                    launchMeteo();
                }else{
                    Utils.demandeInternetForService(HomeActivity.this);
                }

            }
        });
        btnWebcams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.getConnectivityStatus(HomeActivity.this)) {
                    Intent intent = new Intent(HomeActivity.this, WebcamsActivity.class);
                    setInfosIntent(intent);
                    startActivity(intent);
                }else{
                    Utils.demandeInternetForService(HomeActivity.this);
                }
            }
        });
        btnRemontees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.getConnectivityStatus(HomeActivity.this)) {
                    Intent intent = new Intent(HomeActivity.this, RemonteesMainActivity.class);
                    setInfosIntent(intent);
                    startActivity(intent);
                }else{
                    Utils.demandeInternetForService(HomeActivity.this);
                }
            }
        });
        btnPistes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.getConnectivityStatus(HomeActivity.this)){
                    Intent intent = new Intent(HomeActivity.this, PistesMainActivity.class);
                setInfosIntent(intent);
                startActivity(intent);}else{
                    Utils.demandeInternetForService(HomeActivity.this);
                }
            }
        });
    }

    /**
     * Creates a new adapter over elementCarrouselList, fills the list and resets to the first
     * item, then attaches listeners that keep currentPositionCarrousel and the indicator in step.
     * setUi calls it again after clearing the list, so every call replaces the adapter and all
     * listeners.
     */
    private void setCarrousel() {

        carrouselAdapter = new CarrouselAdapter(elementCarrouselList,this);
        coverFlow.setAdapter(carrouselAdapter);

        coverFlow.setAdjustPositionMultiplier(0.5f);

        initDataCaroussel();
        coverFlow.scrollToPosition(0);

        // View.setOnScrollChangeListener exists only from API 23; below that the indicator is
        // hidden and the centred index changes only through taps.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            coverFlow.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    Log.d("MainActivity","view : "+view.toString());
                    Log.d("MainActivity","coverFlow : "+coverFlow.getScrollPosition());
                    Log.d("MainActivity","scrollX : "+scrollX);

                    currentPositionCarrousel = coverFlow.getScrollPosition();
                    pageIndicatorView.setSelection(coverFlow.getScrollPosition());

                }
            });
        }else{
            pageIndicatorView.setVisibility(View.GONE);
        }


        // Tapping a dot scrolls to that item and makes it the centred index, so the next tap on
        // the item launches it.
        pageIndicatorView.setClickListener(new DrawController.ClickListener() {
            @Override
            public void onIndicatorClicked(int position) {
                coverFlow.scrollToPosition(position);
                currentPositionCarrousel = position;
                pageIndicatorView.setSelected(position);
            }
        });

        // Two-tap behaviour: a tap on a side item only centres it, and a tap on the already
        // centred item launches its screen. Example: with index 0 centred, tapping index 1 scrolls
        // and sets the index to 1; tapping index 1 again opens the Plan screen.
        coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("MainActivity","onItemClick : "+position);
                if(position == currentPositionCarrousel) {

                    Class<?> activity = elementCarrouselList.get(position).getActivity();
                    // Statistics and wait-time screens need only connectivity.
                    if(activity == StatsActivity.class || activity == TempsAttenteHistoMainActivity.class){
                        if(Utils.getConnectivityStatus(HomeActivity.this)) {
                            Intent intent = new Intent(HomeActivity.this, activity);
                            setInfosIntent(intent);
                            startActivity(intent);
                        } else {
                            Utils.demandeInternetForService(HomeActivity.this);
                        }
                    }else if (activity == PlanActivity.class) {
                        // Resets nine category flags in Constant.PREF to true before the map
                        // opens; commit writes them synchronously, so they are stored before the
                        // next screen starts.
                        editor.putBoolean("INFO", true);
                        editor.putBoolean("RESTAU", true);
                        editor.putBoolean("SECOURS", true);
                        editor.putBoolean("TOILETTES", true);
                        editor.putBoolean("CULTUREL", true);
                        editor.putBoolean("NATURE", true);
                        editor.putBoolean("BILLETERIE", true);
                        editor.putBoolean("BUS", true);
                        editor.putBoolean("PARKING", true);
                        editor.commit();
                        if(Utils.getConnectivityStatus(context)) {
                            Intent intent = new Intent(HomeActivity.this, activity);
                            setInfosIntent(intent);
                            startActivity(intent);
                        }else{
                            Utils.demandeInternetForService(HomeActivity.this);
                        }
                    }else if(activity == ParcoursListeMainActivity.class || activity == ItineraireActivity.class){
                        if(Utils.checkInternetAndGps(HomeActivity.this)){
                            Intent intent = new Intent(context, activity);
                            setInfosIntent(intent);
                            startActivity(intent);
                        }
                    }else{
                        // The remaining entries open with no check.
                        Intent intent = new Intent(HomeActivity.this, activity);
                        setInfosIntent(intent);
                        startActivity(intent);
                    }
                }
                // Runs after every tap, launching or not, so the tapped item ends up centred.
                coverFlow.scrollToPosition(position);
                currentPositionCarrousel = position;
            }
        });




    }

    /**
     * Appends seven entries in fixed order, each pairing a localized title and description, a
     * drawable and the screen class to open; the list index is what onItemClick and the indicator
     * use. Strings are read at call time, so a rebuild after a language change picks up the new
     * texts.
     */
    private void initDataCaroussel(){

        elementCarrouselList.add(new ElementCarrousel(getResources().getString(R.string.titleParcours),R.drawable.bouton_parcours,getResources().getString(R.string.descriptionParcours), ParcoursListeMainActivity.class));
        elementCarrouselList.add(new ElementCarrousel(getResources().getString(R.string.titlePlan),R.drawable.bouton_plans,getResources().getString(R.string.descriptionPlan), PlanActivity.class));
        elementCarrouselList.add(new ElementCarrousel(getResources().getString(R.string.titlePlanPdS),R.drawable.bouton_plans,getResources().getString(R.string.descriptionPlanPdS), PlanPdSActivity.class));
        elementCarrouselList.add(new ElementCarrousel(getResources().getString(R.string.titletempsAttente),R.drawable.bouton_temps_attente,getResources().getString(R.string.descriptionTempsAttente), TempsAttenteHistoMainActivity.class));
        elementCarrouselList.add(new ElementCarrousel(getResources().getString(R.string.titleItineraire),R.drawable.bouton_itineraire,getResources().getString(R.string.descriptionItineraire), ItineraireActivity.class));
        elementCarrouselList.add(new ElementCarrousel(getResources().getString(R.string.titleStats),R.drawable.bouton_stats,getResources().getString(R.string.descriptionStats), StatsActivity.class));
        elementCarrouselList.add(new ElementCarrousel(getResources().getString(R.string.titleCC),R.drawable.menu_cc,getResources().getString(R.string.descriptionCC), MainCoupsDeCoeurActivity.class));

        pageIndicatorView.setCount(elementCarrouselList.size());
    }

    /**
     * Shared by both manufacturer dialogs: whichever dialog was built last owns these references,
     * and the positive-button handlers change their visibility.
     */
    private CheckBox dontShowAgain;
    private Button btnNegative;
    /**
     * Shown only when the manufacturer matches case-insensitively, the API level is 26 or higher
     * and skipProtectedAppCheck in the ProtectedApps file is unset. The dialog explains a
     * background-restriction setting with an illustration chosen by appLangue, and its positive
     * button opens a system settings screen by explicit component name.
     */
    public void alertDialogForXiaomi() {
        SharedPreferences preferences = getSharedPreferences("ProtectedApps", MODE_PRIVATE);
        boolean skipMessage = preferences.getBoolean("skipProtectedAppCheck", false);
        if  ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && !skipMessage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final SharedPreferences.Editor edit = preferences.edit();

            // Ticking the box writes skipProtectedAppCheck at once; alertDialogForHuawey reads the
            // same key, so one choice suppresses both dialogs.
            dontShowAgain = new CheckBox(this);
            dontShowAgain.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent)));
            dontShowAgain.setText(getResources().getString(R.string.notShowAgain));
            dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    edit.putBoolean("skipProtectedAppCheck", isChecked);
                    edit.apply();
                }
            });

            Bitmap image;
            if(appLangue.equals("fr")) {
                image = BitmapFactory.decodeResource(HomeActivity.this.getResources(), R.drawable.powerkeeper_xiaomi_fr);
            }else{
                image = BitmapFactory.decodeResource(HomeActivity.this.getResources(), R.drawable.powerkeeper_xiaomi_en);
            }
            // Scaled to a fixed 550 by 550 pixels regardless of screen density.
            Bitmap newImage = Bitmap.createScaledBitmap(image, 550, 550, true);

            ImageView imv = new ImageView(this);
            imv.setImageBitmap(newImage);

            //LinearLayout for image
            LinearLayout linearLayoutImage = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 50, 0, 0);
            linearLayoutImage.setLayoutParams(params);
            linearLayoutImage.setGravity(Gravity.CENTER);

            // The checkbox sits in its own centred row with a 50 pixel top margin under the image.
            linearLayoutImage.addView(dontShowAgain);

            //LinearLayout for parent
            LinearLayout llao = new LinearLayout(this);
            llao.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            llao.setGravity(Gravity.CENTER);
            llao.setOrientation(LinearLayout.VERTICAL);
            llao.addView(imv);
            llao.addView(linearLayoutImage);

            // setCancelable(false) means back and outside taps cannot close the dialog, only its
            // buttons; the message is a format string that receives the app name.
            AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this)
                    .setTitle(Build.MANUFACTURER + " " + "Protected Apps")
                    .setMessage(String.format("\n" + getResources().getString(R.string.msgXiaomi) + "\n", getString(R.string.app_name)))
                    .setView(llao)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.okXiaomi),
                            new DialogInterface.OnClickListener() {


                                // Tries the settings screen, and any failure, such as the
                                // component not existing, shows a toast instead; the dialog still
                                // closes on click. The following alertDialogForHuawey call only
                                // shows something on its own manufacturer.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent();
                                    try {
                                        intent.setClassName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
                                        intent.putExtra("package_name", HomeActivity.this.getPackageName());
                                        intent.putExtra("package_label", getText(R.string.app_name));
                                        HomeActivity.this.startActivity(intent);
                                    } catch (Exception e) {
                                        Toast.makeText(HomeActivity.this, getResources().getString(R.string.fail_open_params_huawey), Toast.LENGTH_LONG).show();
                                    }
                                    alertDialogForHuawey();
                                    btnNegative.setVisibility(View.VISIBLE);
                                    dontShowAgain.setVisibility(View.VISIBLE);
                                }
                            })


                    .setNegativeButton(getString(R.string.cancel),
                            null)
                    .show();
            // Buttons and the message view exist only after show(), so styling happens afterwards;
            // one params object with weight 10 is given to both buttons, so they share the row
            // equally.
            Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            TextView text = alertDialog.findViewById(android.R.id.message);
            text.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positive.getLayoutParams();
            layoutParams.weight = 10;
            positive.setLayoutParams(layoutParams);
            btnNegative.setLayoutParams(layoutParams);
        }
    }

    /**
     * Same structure as alertDialogForXiaomi with its own message, illustration and settings
     * component, but it first displays only the positive button. Its positive handler calls this
     * method again, so while the skip flag is unset a fresh dialog appears; the handler then makes
     * that new dialog's OK button and checkbox visible, because by then btnNegative and
     * dontShowAgain point at the new dialog.
     */
    public void alertDialogForHuawey() {
        SharedPreferences preferences = getSharedPreferences("ProtectedApps", MODE_PRIVATE);
        boolean skipMessage = preferences.getBoolean("skipProtectedAppCheck", false);
        if  ("huawei".equalsIgnoreCase(Build.MANUFACTURER) && !skipMessage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final SharedPreferences.Editor edit = preferences.edit();

            dontShowAgain = new CheckBox(this);
            dontShowAgain.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent)));
            dontShowAgain.setText(getResources().getString(R.string.notShowAgain));
            dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    edit.putBoolean("skipProtectedAppCheck", isChecked);
                    edit.apply();
                }
            });

            Bitmap image;
                image = BitmapFactory.decodeResource(HomeActivity.this.getResources(), R.drawable.obrinia_optimisation_batterie);
            // Fixed 540 by 526 pixel scaling.
            Bitmap newImage = Bitmap.createScaledBitmap(image, 540, 526, true);

            ImageView imv = new ImageView(this);
            imv.setImageBitmap(newImage);

            //LinearLayout for image
            LinearLayout linearLayoutImage = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 50, 0, 0);
            linearLayoutImage.setLayoutParams(params);
            linearLayoutImage.setGravity(Gravity.CENTER);

            linearLayoutImage.addView(dontShowAgain);

            //LinearLayout for parent
            LinearLayout llao = new LinearLayout(this);
            llao.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            llao.setGravity(Gravity.CENTER);
            llao.setOrientation(LinearLayout.VERTICAL);
            llao.addView(imv);
            llao.addView(linearLayoutImage);

            AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this)
                    .setTitle(Build.MANUFACTURER + " " + "Protected Apps")
                    .setMessage(String.format("\n" + getResources().getString(R.string.msgHuawei) + "\n", getString(R.string.app_name)))
                    .setView(llao)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.okHuawei),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent();
                                    try {
                                        intent.setComponent(new ComponentName("com.huawei.systemmanager",
                                                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Toast.makeText(HomeActivity.this, getResources().getString(R.string.fail_open_params_huawey), Toast.LENGTH_LONG).show();
                                    }
                                    // Re-shows the dialog; the visibility changes below therefore
                                    // act on the new instance, giving the user the checkbox and OK
                                    // on the second appearance.
                                    alertDialogForHuawey();
                                    btnNegative.setVisibility(View.VISIBLE);
                                    dontShowAgain.setVisibility(View.VISIBLE);
                                }
                            })


                    .setNegativeButton("OK",
                            null)
                    .show();
            Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            TextView text = alertDialog.findViewById(android.R.id.message);
            text.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positive.getLayoutParams();
            layoutParams.weight = 10;
            positive.setLayoutParams(layoutParams);
            btnNegative.setLayoutParams(layoutParams);
            // Hidden on first display and revealed only on the dialog created from the positive
            // button.
            btnNegative.setVisibility(View.GONE);
            dontShowAgain.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the main preference file and a fresh editor; must run before setLanguage and before
     * any method that writes through editor.
     */
    private void getPrefs() {
        mSharedPref = getApplicationContext().getSharedPreferences(Constant.PREF, MODE_PRIVATE);
        editor = mSharedPref.edit();
    }

    /**
     * Looks up every view used by the class; the header fields come from the drawer's first header
     * view, which is cast to LinearLayout.
     */
    private void getUi() {
        toolbar = findViewById(R.id.toolbar);
        hamburgerIV = findViewById(R.id.hamburger);
        navigationView = findViewById(R.id.nav_view);
        drawer = findViewById(R.id.drawer_layout);
        btnDeconnection = findViewById(R.id.btnDeconnection);
        btnSos = findViewById(R.id.btnSos);
        coverFlow = findViewById(R.id.coverFlow);
        pageIndicatorView = findViewById(R.id.pageIndicatorView);
        notification = findViewById(R.id.notification);

        LinearLayout headerView = (LinearLayout) navigationView.getHeaderView(0);
        ivCloseMenu = headerView.findViewById(R.id.ivCloseMenu);
        tvNameCustomer = headerView.findViewById(R.id.tvNameCustomer);
        ivProfil = headerView.findViewById(R.id.ivProfil);

        btnMeteo = findViewById(R.id.btnMeteo);
        btnPistes = findViewById(R.id.btnPistes);
        btnWebcams = findViewById(R.id.btnWebcams);
        btnRemontees = findViewById(R.id.btnRemontees);

        countNotif = findViewById(R.id.countNotif);
        frameLayout = findViewById(R.id.frameLayout);

        btnFacebook = findViewById(R.id.btnFacebook);
        btnTwitter = findViewById(R.id.btnTwitter);
        btnYoutube = findViewById(R.id.btnYoutube);
        btnInstagram = findViewById(R.id.btnInstagram);

        //views for overview
        pistesOuvertes = findViewById(R.id.pistesOuvertes);
        pistesPrevues = findViewById(R.id.pistesPrevues);
        remonteesOuvertes = findViewById(R.id.remonteesOuvertes);
        remonteesPrevues = findViewById(R.id.remonteesPrevues);

        //Bloc text
        weatherBloc = findViewById(R.id.weatherBloc);
        slopesBloc = findViewById(R.id.slopesBloc);
        dragsBloc = findViewById(R.id.dragsBloc);

        btnWebcams = findViewById(R.id.btnWebcams);

        //Bloc weather icon
        meteoImg = findViewById(R.id.meteoImg);
        meteoTemp = findViewById(R.id.meteoTemp);

        niveauAvalanche = findViewById(R.id.niveauAvalanche);
        avalancheImg = findViewById(R.id.avalancheImg);
        avalRisk = findViewById(R.id.avalRisk);

        btnCaddie = findViewById(R.id.btnCaddie);

        pO = findViewById(R.id.pO);
        pP = findViewById(R.id.pP);
        rmO = findViewById(R.id.rmO);
        rmP = findViewById(R.id.rmP);
    }

    /**
     * Reapplies every label through getString so the current locale shows each time the activity
     * resumes, then clears and rebuilds the carousel so titles and descriptions are read again.
     * Example: after setLanguage switches to "fr", all seven carousel titles are re-read in
     * French.
     */
    private void setUi() {
        //bloc text
        weatherBloc.setText(getString(R.string.titleMeteo));
        slopesBloc.setText(getString(R.string.titlePiste));
        dragsBloc.setText(getString(R.string.titleRemontees));

        avalRisk.setText(getString(R.string.avalRisk));

        //drawer
        Menu nav_Menu = navigationView.getMenu();
        nav_Menu.findItem(R.id.itemProfil).setTitle(getString(R.string.action_profil));
        nav_Menu.findItem(R.id.itemSettings).setTitle(getString(R.string.action_settings));
        btnDeconnection.setText(getString(R.string.button_deconnection));

        //overview
        pO.setText(getString(R.string.opened));
        pP.setText(getString(R.string.provided));
        rmO.setText(getString(R.string.opened));
        rmP.setText(getString(R.string.provided));

        /*** RESET CARROUSEL WITH NEW TEXT ***/
        elementCarrouselList.clear();
        setCarrousel();
    }


    /**
     * Increments a stored counter on each onCreate and opens the rating screen only when the new
     * value equals 3. Example: stored 2 becomes 3 and the rating screen opens; stored 3 becomes 4
     * and nothing happens, so the prompt appears once unless the preference file is cleared, as
     * logout does.
     */
    private void notation(){
        prefNotation = mSharedPref.getInt(Constant.NOTATION, 0);

        SharedPreferences.Editor edit = mSharedPref.edit();
        int notation = prefNotation + 1;
        edit.putInt(Constant.NOTATION, notation);
        edit.apply();

        Log.d("NOTATION", "pref "+prefNotation+" notation "+notation);

        if(notation == 3){
            Intent intent = new Intent(HomeActivity.this, NotationMainActivity.class);
            setInfosIntent(intent);
            startActivity(intent);
        }
    }

    /**
     * Reads the six identity extras; a missing extra leaves its field null, and that null is
     * forwarded to later screens and the service. The values are also attached to crash reports as
     * custom keys, with appLangue as set by setLanguage earlier in onCreate.
     */
    private void getInfosIntent(){
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");

        Log.d("HomeActivity", "uid : "+uid);
        Log.d("HomeActivity", "email : "+email);
        Log.d("HomeActivity", "partnerId : "+partnerId);
        Log.d("HomeActivity", "firstName : "+firstName);
        Log.d("HomeActivity", "lastName : "+lastName);
        Log.d("HomeActivity", "firebaseToken : "+firebaseToken);

        FirebaseCrashlytics.getInstance().setCustomKey("partner_id", partnerId);
        FirebaseCrashlytics.getInstance().setCustomKey("email", email);
        FirebaseCrashlytics.getInstance().setCustomKey("site_id", ConstantCore.SITE_ID);
        FirebaseCrashlytics.getInstance().setCustomKey("langue", appLangue);
    }

    /**
     * Installs the toolbar, a drawer toggle whose slide callback hides the carousel, and a click
     * handler on the custom hamburger image. The toggle's own indicator is disabled, so
     * hamburgerIV is the toolbar control that opens and closes the drawer.
     */
    private void getNavigationMenu(){
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close){
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Hide the carousel while the drawer is moving, fade it back in once closed
                Log.d(TAG,"onDrawerSlide : "+slideOffset);
                // An offset of 0 means fully closed, and the carousel comes back with a 500 ms
                // fade; any other offset, up to fully open at 1, keeps it invisible.
                if(slideOffset == 0){
                    coverFlow.setVisibility(View.VISIBLE);
                    AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(500);
                    coverFlow.startAnimation(anim);
                }else{
                    coverFlow.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }
            @Override
            public void onDrawerClosed(View drawerView) { }
            @Override
            public void onDrawerStateChanged(int newState) {}
        };
        drawer.addDrawerListener(toggle);
        // syncState aligns the toggle with the drawer's current state before its indicator is
        // disabled below.
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        toggle.setDrawerIndicatorEnabled(false);

        hamburgerIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(drawer.isDrawerOpen(GravityCompat.START)){
                    drawer.closeDrawer(GravityCompat.START);
                }else{
                    drawer.openDrawer(Gravity.START);
                }
            }
        });
    }

    /**
     * Copies the six identity fields onto an outgoing intent; every screen launch in this class
     * goes through it, so child screens all receive the same user values.
     */
    private void setInfosIntent(Intent intent){
        intent.putExtra("UID", uid);
        intent.putExtra("EMAIL", email);
        intent.putExtra("PARTNER_ID", partnerId);
        intent.putExtra("FIRSTNAME", firstName);
        intent.putExtra("LASTNAME", lastName);
        intent.putExtra("FIREBASE_TOKEN", firebaseToken);
        intent.putExtra("","");
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

       if (id == R.id.itemProfil) {
            if(Utils.getConnectivityStatus(HomeActivity.this)) {
                Intent intent = new Intent(HomeActivity.this, ProfilActivity.class);
                setInfosIntent(intent);
                startActivity(intent);
            }else{
                Utils.demandeInternetForService(HomeActivity.this);
            }
        } else if (id == R.id.itemSettings) {
            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
            setInfosIntent(intent);
            startActivity(intent);

        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        com.obrinia.avoriaz.Utils.stopServiceIfAppKilled(this);

        Log.d(TAG, "onDestroy");
    }

    private void launchMeteo() {
        Intent intent = new Intent(this, ListeMeteoActivity.class);
        setInfosIntent(intent);
        startActivity(intent);
    }

    /**
     * On confirmation it wipes web cookies, clears the main preference file except the language,
     * stops GPS_Service, finishes this activity and opens the splash screen. The ProtectedApps
     * file is not touched, so the background-restriction dialogs stay suppressed after logout.
     */
    public void confirmDeconnexion(Context context) {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
        alertDialogBuilder.setPositiveButton(R.string.dialog_box_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Clearing removes every cookie held for web views; flush persists the cleared
                // state.
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();

                // clear the preferences but keep the chosen language
                SharedPreferences prefs = getApplicationContext().getSharedPreferences(Constant.PREF, MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                // Both editors apply in call order, so the clear lands first and the language is
                // written back after it. Example: LANGUAGE "fr" before logout leaves only LANGUAGE
                // "fr"; with nothing saved, "none" is written, which setLanguage treats as unset.
                String tmpLanguage = prefs.getString(Constant.LANGUAGE,"none");
                prefs.edit().clear().apply();
                prefsEditor.putString(Constant.LANGUAGE,tmpLanguage);
                prefsEditor.apply();


                Intent gpsIntent = new Intent(HomeActivity.this, GPS_Service.class);
                // GPS_Service is stopped so it no longer runs with the previous user's extras.
                stopService(gpsIntent);

                Intent intent = new Intent(HomeActivity.this, SplashScreenActivity.class);
                // Finishing removes this instance from the back stack, so the splash screen is the
                // only way back to a home screen.
                finish();
                HomeActivity.this.startActivity(intent);

            }
        });
        alertDialogBuilder.setNegativeButton(R.string.dialog_box_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.setMessage(R.string.dialog_box_deconnexion_texte).setTitle(R.string.dialog_box_deconnexion_titre);
        androidx.appcompat.app.AlertDialog dialog = alertDialogBuilder.create();

        dialog.show();
    }

    /**
     * Fills the drawer header from preferences rather than the intent; missing names give a lone
     * space. Any exception from loading the stored image URL is swallowed, leaving the header's
     * default picture.
     */
    private void setUserInfosInDrawer(){
        firstName = mSharedPref.getString(Constant.FIRSTNAME,"");
        lastName = mSharedPref.getString(Constant.LASTNAME,"");
        tvNameCustomer.setText(firstName + " " + lastName);

        try {
            String imageProfil = mSharedPref.getString(Constant.YST_PATH_IMAGE_PROFIL, "");

            if (imageProfil != null) {
                Picasso.get().load(imageProfil).into(ivProfil);
            }
        }catch (Exception e){

        }
    }

    /**
     * Builds a subscription message stamped with the current local time in yyyy-MM-dd HH:mm:ss
     * format and sends it through a new client whose reply comes back to OnSocketCompleted.
     */
    private void activeSkiMovie() {
        String message = null;
        try {
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            message= ObriniaHelpers.generateMessageActiveSkiMovie(partnerId,uid,Constant.SITE_ID,Constant.ARTICLE_ID,s.format(date),"SkiMovie", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("homeActivity", "message : " + message);
        new ObriniaClient(this, getApplicationContext()).execute(message);
    }

    /**
     * Requests the unread count for this app, user and push token; the reply comes back to
     * OnSocketCompleted, which shows or hides the badge.
     */
    private void getCountNotif() {
        String message = null;
        try {
            message= ObriniaHelpers.generateMessageCountNotif(Constant.APP_ID,uid,partnerId,firebaseToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("ListeNotification", "message : " + message);
        new ObriniaClient(this, getApplicationContext()).execute(message);
    }

    /**
     * Requests the home summary for the site; the reply is dispatched by OnSocketCompleted like
     * every other request here.
     */
    private void getHome() {
        String message = null;
        try {
            message= ObriniaHelpers.generateMessageInfosHome(Constant.SITE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("ListeNotification", "message : " + message);
        new ObriniaClient(this, getApplicationContext()).execute(message);
    }

    /**
     * Tries the saved profile image URL first and asks the server for the account only when that
     * load fails, either through Picasso's onError callback or a thrown exception; the account
     * reply then supplies the picture and names.
     */
    private void getProfil() {
        Log.d(TAG, "getProfil");


        String message = null;
        String imageProfil = "";

        try {
            imageProfil = mSharedPref.getString(Constant.YST_PATH_IMAGE_PROFIL, "");

            if (imageProfil != null) {
                Log.d("HomeActivity2", "image trouvé");
                // Loading is asynchronous: onSuccess or onError runs later on the main thread,
                // after getProfil has returned.
                Picasso.get().load(imageProfil).into(ivProfil, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.d("HomeActivity2", "image bien chargée");
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.d("HomeActivity2", "image non chargée");


                        Log.d("HomeActivity2", "chargement image echoue");
                        String message = null;
                        try {
                            message = ObriniaHelpers.generateMessageGetProfil(partnerId, uid, Constant.APP_ID);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        Log.d("HomeActivity2", "message : " + message);
                        new ObriniaClient(HomeActivity.this, getApplicationContext()).execute(message);
                    }
                });
            }
        }catch (Exception e){
            Log.d("HomeActivity2", "chargement image echoue");


            try {
                message = ObriniaHelpers.generateMessageGetProfil(partnerId, uid, Constant.APP_ID);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            Log.d("HomeActivity2", "message : " + message);
            new ObriniaClient(this, getApplicationContext()).execute(message);
        }
    }

    @Override
    public void OnSocketCompleted(String response) {

        if(response != null) {
            try {
                JSONObject object = new JSONObject(response);
                Log.d(TAG, "response : "+object.toString());
                boolean status = true;
                if(object.has("Status")){
                    status = object.getBoolean("Status");
                    Log.d(TAG, "status : "+status);
                }
                if(status == false){
                    hidePistesRemontees();
                    Toast.makeText(this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
                    return;
                }

                // object.get throws JSONException when Function is missing, which lands in the
                // outer catch.
                if(object.get("Function").equals("GET_COUNT_NEW_NOTIFICATION")){
                    try {
                        JSONObject json = new JSONObject(response);
                        // NOTIFICATION holds a JSON array encoded as a string, so it is parsed a
                        // second time, and only the first element's count is used. Example: count
                        // "3" shows the badge with 3; "0" hides it.
                        JSONArray informationJson = new JSONArray(json.getString("NOTIFICATION"));
                        JSONObject countJson = informationJson.getJSONObject(0);
                        String countNotifStr = countJson.getString("count");
                        if(!countNotifStr.equals("0")){
                            frameLayout.setVisibility(View.VISIBLE);
                            countNotif.setText(countNotifStr);
                        }else{
                            frameLayout.setVisibility(View.INVISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(object.get("Function").equals("GET_INFO_HOME_PAGE")) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // A leading space separates each number from its label. Example:
                        // Ouvert_Piste "42" is displayed as " 42".
                        String remonteesOuvertesStr = " " + json.getString("Ouvert_Aerial");
                        String remonteesPrevuesStr = " " + json.getString("Prevu_Aerial");
                        String pistesOuvertesStr = " " + json.getString("Ouvert_Piste");
                        String pistesPrevuesStr = " " + json.getString("Prevu_Piste");
                        String avalanche = json.getString("Avalanche");
                        String ciel = json.getString("Ciel");
                        String temperature = json.getString("Temperature");

                        // Made visible again in case an earlier failed reply hid them.
                        pistesOuvertes.setVisibility(View.VISIBLE);
                        pistesPrevues.setVisibility(View.VISIBLE);
                        remonteesOuvertes.setVisibility(View.VISIBLE);
                        remonteesPrevues.setVisibility(View.VISIBLE);

                        pistesOuvertes.setText(pistesOuvertesStr);
                        pistesPrevues.setText(pistesPrevuesStr);
                        remonteesOuvertes.setText(remonteesOuvertesStr);
                        remonteesPrevues.setText(remonteesPrevuesStr);

                        if(meteoTemp != null) {
                            meteoTemp.setText(temperature + "°C");
                        }
                        // Avalanche "0" means unknown: the text says so and the icon is hidden.
                        // Values "1" to "5" pick the matching icon and display as, for example,
                        // "3/5"; any other non-zero value still displays "n/5" but leaves the
                        // previous icon in place.
                        if(avalanche != null && !avalanche.equals("0")){
                            niveauAvalanche.setText(avalanche+"/5");
                            switch (avalanche) {
                                case "1": {
                                    avalancheImg.setImageDrawable(HomeActivity.this.context.getResources().getDrawable(R.drawable.avalanche1));
                                }
                                break;
                                case "2": {
                                    avalancheImg.setImageDrawable(HomeActivity.this.context.getResources().getDrawable(R.drawable.avalanche2));
                                }
                                break;
                                case "3": {
                                    avalancheImg.setImageDrawable(HomeActivity.this.context.getResources().getDrawable(R.drawable.avalanche3));
                                }
                                break;
                                case "4": {
                                    avalancheImg.setImageDrawable(HomeActivity.this.context.getResources().getDrawable(R.drawable.avalanche4));
                                }
                                break;
                                case "5": {
                                    avalancheImg.setImageDrawable(HomeActivity.this.context.getResources().getDrawable(R.drawable.avalanche5));
                                }
                                break;
                            }
                        }else{
                            niveauAvalanche.setText(getString(R.string.notKnown));
                            avalancheImg.setVisibility(View.GONE);

                        }
                        // Sky code "0" hides the weather icon; "1" to "7" select one of seven
                        // drawables, and any other code leaves the icon unchanged.
                        if(!ciel.equals("0")) {
                            switch (ciel) {
                                case "1": {
                                    meteoImg.setImageDrawable(HomeActivity.this.context.getResources().getDrawable(R.drawable.meteo_soleil));
                                }
                                break;
                                case "2": {
                                    meteoImg.setImageDrawable(HomeActivity.this.context.getResources().getDrawable(R.drawable.meteo_nuageux));
                                }
                                break;
                                case "3": {
                                    meteoImg.setImageDrawable(HomeActivity.this.context.getResources().getDrawable(R.drawable.meteo_couvert));
                                }
                                break;
                                case "4": {
                                    meteoImg.setImageDrawable(HomeActivity.this.context.getResources().getDrawable(R.drawable.meteo_pluie));
                                }
                                break;
                                case "5": {
                                    meteoImg.setImageDrawable(HomeActivity.this.context.getResources().getDrawable(R.drawable.meteo_neige));
                                }
                                break;
                                case "6": {
                                    meteoImg.setImageDrawable(HomeActivity.this.context.getResources().getDrawable(R.drawable.meteo_orage));
                                }
                                break;
                                case "7": {
                                    meteoImg.setImageDrawable(HomeActivity.this.context.getResources().getDrawable(R.drawable.meteo_grele));
                                }
                                break;
                            }
                        }else{
                            meteoImg.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else if(object.get("Function").equals("GET_POI_V2")) {
                    // Each POI's Gps array holds latitude then longitude, and Radius arrives as a
                    // string parsed to int. Only enabled entries are handled: a stored POI is
                    // updated, a new one inserted, and in both cases a geofence with id "PoiV2 "
                    // plus the POI id is registered, which replaces any geofence registered under
                    // that same id.
                    JSONArray poi_array = new JSONObject(response).getJSONArray("Poi");

                    List<String> ids = new ArrayList<>();

                    for (int i = 0; i < poi_array.length(); i++) {
                        JSONObject poi = new JSONObject(poi_array.get(i).toString());
                        Double latitude = poi.getJSONArray("Gps").getDouble(0);
                        Double longitude = poi.getJSONArray("Gps").getDouble(1);
                        String IdPoi = poi.getString("IdPoi");
                        boolean IsEnable = poi.getBoolean("IsEnable");
                        String label = poi.getString("Nom");
                        int radius = Integer.parseInt(poi.getString("Radius"));

                        if(IsEnable) {
                            if (dbNotif.getPoiV2(IdPoi) != null) {
                                ids.add(IdPoi);
                                geofencingClient.removeGeofences(ids);
                                ids.remove(0);
                                dbNotif.updatePoiV2(IdPoi, latitude.floatValue(), longitude.floatValue(), label, radius, "");
                            } else {
                                dbNotif.insertDataTablePoiv2(IdPoi, latitude.floatValue(), longitude.floatValue(), label, radius, null, "");
                            }

                            addGeofence("PoiV2 " + IdPoi, latitude, longitude, radius);
                        }
                    }
                }else if(object.get("Function").equals("GET_ZONES_NOTIF_OFFLINE")) {
                    // Same upsert for offline zones keyed by Zone_Id: a known zone has its "Notif
                    // "-prefixed geofence removed before its row is updated, and the geofence is
                    // then added again with the new centre and radius. Disabled zones are skipped,
                    // leaving any stored row and geofence as they were.
                    JSONArray zones_array = new JSONObject(response).getJSONArray("Zones");

                    for (int i = 0; i < zones_array.length(); i++) {
                        JSONObject zone = new JSONObject(zones_array.get(i).toString());
                        Double latitude = zone.getJSONArray("Gps_Point").getDouble(0);
                        Double longitude = zone.getJSONArray("Gps_Point").getDouble(1);
                        String IdZone = zone.getString("Zone_Id");
                        boolean IsEnable = zone.getBoolean("Enabled");
                        String label = zone.getString("Zone_Name");
                        int radius = Integer.parseInt(zone.getString("Radius"));

                        List<String> idsNOTIF = new ArrayList<>();

                        if(IsEnable) {
                            if (dbNotif.getZoneOffline(IdZone) != null) {
                                idsNOTIF.add("Notif " + IdZone);
                                geofencingClient.removeGeofences(idsNOTIF);
                                idsNOTIF.remove(0);
                                dbNotif.updateZoneOffline(IdZone, latitude.floatValue(), longitude.floatValue(), label, radius);
                            } else {
                                dbNotif.insertDataTableZoneOffline(IdZone, latitude.floatValue(), longitude.floatValue(), label, radius);
                            }

                            addGeofence("Notif " + IdZone, latitude, longitude, radius);
                        }
                    }

                    // Offline notifications are requested only after every zone in this reply has
                    // been processed.
                    getNotifOffline();
                }else if(object.get("Function").equals("GET_NOTIFICATION_OFFLINE")) {

                    JSONArray notification_array = new JSONObject(response).getJSONArray("Notification");

                    for (int i = 0; i < notification_array.length(); i++) {
                        JSONObject notification = new JSONObject(notification_array.get(i).toString());
                        String IdNotification = notification.getString("NotificationID");
                        boolean IsEnable = notification.getBoolean("Enabled");
                        String Subject = notification.getString("Subject");
                        String Message = notification.getString("Message");
                        String SubjectEn = notification.getString("SubjectEn");
                        String MessageEn = notification.getString("MessageEn");
                        int DureeExclusion = notification.getInt("DureeExclusion");
                        JSONArray Zones = notification.getJSONArray("Zones");

                        if(IsEnable) {
                            String Zones_split = "";

                            // Zone ids are joined with a space after each one. Example: [3, 7]
                            // becomes "3 7 ".
                            for (int j = 0; j < Zones.length(); j++) {
                                Zones_split += String.valueOf(Zones.getInt(j))+" ";
                            }

                            Log.d("NOTIFICATION_OFFLINE", Zones_split);

                            // Upserts by NotificationID; disabled notifications are skipped
                            // entirely.
                            if (dbNotif.getNotificationsOfflines(IdNotification) != null) {
                                dbNotif.updateNotifOffline(IdNotification, Subject, Message, SubjectEn, MessageEn, DureeExclusion, Zones_split);
                            } else {
                                dbNotif.insertDataTableNotifOffline(IdNotification, Subject, Message, SubjectEn, MessageEn, null, DureeExclusion, Zones_split);
                            }

                        }
                    }
                }else if(object.get("Function").equals("ACTIVESOUSCRIPTION")){
                    Log.d(TAG,"activeSkiMovie : "+new JSONObject(response).getBoolean("STATUS"));
                }else if(object.get("Function").equals("GET_INFO_ACCOUNT")){
                    JSONObject json = new JSONObject(response);
                    JSONArray informationJson = new JSONArray(json.getString("INFORMATION"));
                    // PHOTO is a JSON object encoded as a string. A picture of "None" selects the
                    // bundled drawable looked up by name; anything else is decoded as Base64
                    // without line wraps into a bitmap.
                    imageJson = new JSONObject(json.getString("PHOTO"));
                    String photo = imageJson.getString("picture");
                    Bitmap bitmap;
                    if (photo.equals("None")) {
                        Resources resources = HomeActivity.this.getBaseContext().getResources();
                        int resourceId = resources.getIdentifier("photo_de_profil", "drawable", HomeActivity.this.getBaseContext().getPackageName());
                        bitmap = BitmapFactory.decodeResource(HomeActivity.this.getBaseContext().getResources(), resourceId);
                    } else{
                        byte[] decodedString = Base64.decode(photo, Base64.NO_WRAP);
                        bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    }
                    ivProfil.setImageBitmap(bitmap);


                    // Each INFORMATION entry is a label-colon-value string; the value is the text
                    // after the first colon and before any second one, trimmed. Example: "label :
                    // Smith" yields "Smith". Index 0 holds the last name and index 1 the first
                    // name.
                    String strLastName = (informationJson.getJSONArray(0).optString(0)).split(":")[1].trim();
                    String strFirstName = (informationJson.getJSONArray(0).optString(1)).split(":")[1].trim();


                    tvNameCustomer.setText(strFirstName+" "+strLastName);

                    editor.putString(ConstantCore.FIRSTNAME, strFirstName);
                    editor.putString(ConstantCore.LASTNAME, strLastName);
                    editor.apply();


                }

            } catch (JSONException e) {
                //cacher pistes et remontees
                hidePistesRemontees();
                Toast.makeText(this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
            } catch (ParseException e) {
                //cacher pistes et remontees
                hidePistesRemontees();
                Toast.makeText(this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
            }
        }else{
            //cacher pistes et remontees
            hidePistesRemontees();
            Toast.makeText(this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides only the counters that never received text, so values from an earlier successful reply
     * stay on screen. Example: if the pistes already show " 42" but the lifts are empty, only the
     * two lift views disappear.
     */
    private void hidePistesRemontees() {
        if(pistesOuvertes.getText().length() == 0) {
            pistesOuvertes.setVisibility(View.GONE);
        }
        if(pistesPrevues.getText().length() == 0) {
            pistesPrevues.setVisibility(View.GONE);
        }
        if(remonteesOuvertes.getText().length() == 0){
            remonteesOuvertes.setVisibility(View.GONE);
        }
        if(remonteesPrevues.getText().length() == 0){
            remonteesPrevues.setVisibility(View.GONE);
        }
    }

    /**
     * Yes calls the superclass onBackPressed directly, bypassing this class's override so the
     * dialog is not shown again; no leaves the activity open.
     */
    public void confirmCloseAppli(Context context) {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
        alertDialogBuilder.setPositiveButton(R.string.dialog_box_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                HomeActivity.super.onBackPressed();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.dialog_box_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialogBuilder.setMessage(R.string.dialog_box_exit_texte).setTitle("");
        androidx.appcompat.app.AlertDialog dialog = alertDialogBuilder.create();

        dialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        setLanguage();
        getPrefs();
        getProfil();
        getCountNotif();
        getHome();

        setUi();

    }

    @Override
    public void onBackPressed() {
        tellFragments();


        // When fragment is false the exit dialog is shown, but popBackStack below still runs
        // straight away without waiting for the answer; with no back stack entries that pop does
        // nothing.
        if(!fragment){
            // ask for confirmation before closing the app
            confirmCloseAppli(this);

        }

        List<Fragment> s = getSupportFragmentManager().getFragments();
        for(Fragment f : s){
        }

        getSupportFragmentManager().popBackStack();
    }

    private void tellFragments(){
        List<Fragment> fragments=getSupportFragmentManager().getFragments();
        for(Fragment f:fragments){
        }
    }

    /**
     * Requests the site's POIs through a new client; the reply reaches OnSocketCompleted.
     */
    private void getPoiV2(){

        String message = null;

        try {
            message= ObriniaHelpers.generateMessageGetPointsRemarquables(Constant.SITE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("GetPoiV2", "message "+message);

        new ObriniaClient(this, getApplicationContext()).execute(message);

    }

    /**
     * Registers one enter-transition geofence from the helper's request and pending intent.
     * Without fine location permission it returns before registering anything, and no permission
     * request is made here; success and failure are only logged.
     */
    private void addGeofence(String id, double latitude, double longitude, float radius) {
        Geofence geofence = geofencingHelper.getGeofence(id, latitude, longitude, radius, Geofence.GEOFENCE_TRANSITION_ENTER);
        GeofencingRequest geofencingRequest = geofencingHelper.getGeofencingRequest(geofence);
        PendingIntent pendingIntent = geofencingHelper.getPendingIntent();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        geofencingClient.addGeofences(geofencingRequest, pendingIntent)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("Geofence", "Added geofence : "+id);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        String errorMessage = geofencingHelper.getErrorString(e);
                        Log.d("Geofence", "Failure geofence : "+errorMessage);
                    }
                });
    }


    /**
     * Requests offline notifications for this site and user; called from the zone branch, so it
     * follows zone storage.
     */
    private void getNotifOffline(){

        String message = null;

        try {
            message= ObriniaHelpers.generateMessageGetNotifOffline(Constant.SITE_ID, partnerId, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("GetNotifOffline", "message "+message);

        new ObriniaClient(this, getApplicationContext()).execute(message);

    }


    /**
     * Requests offline zones for the site; sent once from onCreate and starts the
     * zone-then-notification chain.
     */
    private void getZoneOffline(){

        String message = null;

        try {
            message= ObriniaHelpers.generateMessageGetZoneOffline(Constant.SITE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("GetZoneOffline", "message "+message);

        new ObriniaClient(this, getApplicationContext()).execute(message);

    }



}
