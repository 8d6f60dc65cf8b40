/*
 * Shows a two-tab pager for one site. It reads a user id and partner id from the launching intent
 * and requests the site's camera list through ObriniaClient, which is handed this activity as its
 * OnSocketCompleted callback. The pager is built only after the reply has been parsed.
 * OnSocketCompleted fills listeCameras, hides the loading text and calls
 * configureViewPagerAndTabs. A null reply, a false status or a JSON error instead shows a
 * service-problem toast and leaves the loading text and an empty pager. attachBaseContext applies
 * the language stored in shared preferences before any resources are read.
 */
package com.obrinia.skimovie.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.skimovie.R;
import com.obrinia.skimovie.adapter.SkiMoviePageAdapter;
import com.obrinia.skimovie.object.CameraSkiMovie;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkiMovieMainActivity extends AppCompatActivity implements OnSocketCompleted {

    private ViewPager vpPager;
    private FragmentPagerAdapter adapterViewPager;
    private ArrayList<CameraSkiMovie> listeCameras = new ArrayList<>();
    private TextView chargement;
    private Toolbar toolbar;
    private String uid;
    private String partnerId;

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences preferences = newBase.getSharedPreferences(
                ConstantCore.PREF, Context.MODE_PRIVATE);
        String lng = preferences.getString(ConstantCore.LANGUAGE, "");
        Configuration conf = new Configuration();
        conf.setLocale(Locale.forLanguageTag(lng));
        // Wrapping the base context in a configuration with the stored locale makes every resource
        // lookup through this activity, and through getBaseContext(), resolve in that language.
        super.attachBaseContext(newBase.createConfigurationContext(conf));
        // Runs after super.attachBaseContext so the wrapped context already exists.
        // SplitCompat.install lets this activity reach code and resources from installed split
        // modules.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ski_movie_main);

        // The ids must be read before the reply arrives, because configureViewPagerAndTabs passes
        // them to the page adapter.
        getInfosIntent();

        // getUI has to come before placeToolbar and before any reply, since both use the toolbar,
        // chargement and vpPager fields it sets.
        getUI();

        placeToolbar();

        //! Web service des webcams du parc
        getCameras();

        vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    //! Recuperation de la liste de webcams du parc
    private void getCameras() {

        String messageCamera = null;

        // If building the message throws, messageCamera stays null and that null is still logged
        // and passed to execute.
        try {
            messageCamera = ObriniaHelpers.generateMessageEmplacementCamera(ConstantCore.SITE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("MyVideosActivity", "message : " + messageCamera);

        new ObriniaClient(this, getApplicationContext()).execute(messageCamera);
    }

    //! Recuperation des ressources (UI)
    private void getUI() {
        chargement = findViewById(R.id.chargementSkiMovie);
        toolbar = findViewById(R.id.toolbar);
        vpPager = findViewById(R.id.viewpager_skimovie);
    }

    //! Configuration de la toolbar principale
    private void placeToolbar() {

        TextView mTitle = findViewById(R.id.titleToolbar);
        mTitle.setText(getResources().getString(R.string.titleSkiMovie));

        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar just installed, so it is non-null here. The up
        // arrow is handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    //! Configuration du view pager (2 fragments)
    private void configureViewPagerAndTabs(){

        // listeCameras is already filled when this runs. getBaseContext() is the localized context
        // from attachBaseContext, so tab titles follow the stored language.
        adapterViewPager = new SkiMoviePageAdapter(getSupportFragmentManager(), getBaseContext(), listeCameras, partnerId, uid);

        vpPager.setAdapter(adapterViewPager);

        //! Creation des tabs
        TabLayout tabsActivities = findViewById(R.id.tab_pager_skimovie);
        // setupWithViewPager creates one tab per adapter page and takes each label from
        // getPageTitle.
        tabsActivities.setupWithViewPager(vpPager);
        tabsActivities.setTabMode(TabLayout.MODE_FIXED);
    }

    //! Reception des informations transmises par l'intent
    private void getInfosIntent(){

        // Both extras are null when the intent lacks them, and they reach the description page
        // unchanged.
        uid = getIntent().getStringExtra("UID");
        partnerId = getIntent().getStringExtra("PARTNER_ID");

    }

    //! Reception des actions sur la toolbar
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // finish() closes the screen, and the item is still passed on to super.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //! Reception des infos des webcams
    @Override
    public void OnSocketCompleted(String output) {
        try {
            // A null output means no usable reply, so only the toast is shown.
            if (output != null) {
                JSONObject object = new JSONObject(output);
                Log.d("WebcamsActivity", "response : " + object.toString());

                // A missing "Status" key throws JSONException, which is caught below and shows the
                // same toast.
                boolean status = object.getBoolean("Status");
                Log.d("WebcamsActivity", "status : " + status);

                if (status) {
                    // The "Camera" value is read as a string and reparsed as an array.
                    JSONArray arrayCameras = new JSONArray(object.getString("Camera"));

                    for (int i = 0; i < arrayCameras.length(); i++) {

                        JSONObject objCamera = new JSONObject(arrayCameras.get(i).toString());
                        // A missing key here or in the next three reads throws and ends the loop.
                        // Cameras parsed earlier stay in listeCameras, but the pager is not built.
                        String isEnable = objCamera.getString("IsEnable");
                        String name = objCamera.getString("ZoneDescription");
                        double lat = objCamera.getDouble("Latitude");
                        double lon = objCamera.getDouble("Longitude");
                        // -100 is kept for both coordinates when Plan_XY is absent or cannot be
                        // read.
                        int x = -100, y = -100;

                        if(objCamera.has("Plan_XY")) {
                            try{
                                // If index 0 reads and index 1 fails, x keeps its value while y
                                // stays -100, because the exception is swallowed.
                                x = objCamera.getJSONArray("Plan_XY").getInt(0);
                                y = objCamera.getJSONArray("Plan_XY").getInt(1);

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        String image = objCamera.getString("Image");

                        CameraSkiMovie camera = new CameraSkiMovie(name, x, y, lat, lon, isEnable, image);

                        // Cameras are appended and the list is never cleared, so a second reply
                        // would add to the first.
                        listeCameras.add(camera);
                    }

                    chargement.setVisibility(View.GONE);

                    // The pager is configured only on a successful status, so its pages exist only
                    // after at least one reply.
                    configureViewPagerAndTabs();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }
}
