/*
 * Requests the site's discovery routes for the current season once, on creation, and fills the
 * list when the answer comes back through OnSocketCompleted. The reply is parsed into two parallel
 * lists: the routes, and the steps of each route at the same index. Only after every route has
 * been read does it set the adapter and hide the loading text. A tap on a card sends that route
 * and its steps to ParcoursListeActivity as extras. The language saved in the preferences is
 * applied in attachBaseContext, before any layout is inflated.
 */
package com.obrinia.parcoursliste.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.parcoursliste.R;
import com.obrinia.parcoursliste.adapter.ParcoursListAdapter;
import com.obrinia.parcoursliste.object.EtapeParcours;
import com.obrinia.parcoursliste.object.Parcours;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The discovery routes of the site for the current season, one card each. A tap on a card opens
 * the route with its steps.
 */
public class ParcoursListeMainActivity extends AppCompatActivity implements OnSocketCompleted {
    /**
     * Loading text, shown until a valid reply has been handled and then hidden.
     */
    private TextView chargement;
    private RecyclerView recyclerView;
    /**
     * Filled only by OnSocketCompleted; an index here is also the adapter position and the index
     * of the route's steps in listeEtapes.
     */
    private ArrayList<Parcours> listeParcours = new ArrayList<>();
    /**
     * The steps of each route, at the same index as the route in listeParcours.
     */
    private ArrayList<ArrayList<EtapeParcours>> listeEtapes = new ArrayList<>();

    /**
     * Sets the locale from the saved language tag before the activity uses its context, so every
     * resource string follows the user's choice.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration overrideConfiguration = new Configuration();
        String lang = newBase.getSharedPreferences(ConstantCore.PREF, 0).getString(ConstantCore.LANGUAGE, "");
        Locale locale = Locale.forLanguageTag(lang);
        overrideConfiguration.setLocale(locale);
        super.attachBaseContext(newBase.createConfigurationContext(overrideConfiguration));
        // Called after super.attachBaseContext so the activity's context exists; it makes the code
        // and resources of this on-demand module reachable.
        SplitCompat.install(this);
    }

    /**
     * The views are looked up before the request is sent, because the reply handler uses
     * recyclerView and chargement.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcours_liste_main);
        placeToolbar();
        getUI();
        getParcours();
    }

    private void placeToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv = (TextView) findViewById(R.id.titleToolbar);
        tv.setText(getResources().getString(R.string.titleParcoursListe));
        setSupportActionBar(toolbar);
        // Not null here, since setSupportActionBar has just been given the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void getUI() {
        this.chargement = (TextView) findViewById(R.id.chargement);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerViewParcours);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the GET_PARCOURS request for the configured site and season and hands it to
     * ObriniaClient; the answer comes back in OnSocketCompleted. If building fails, the message
     * stays null.
     */
    private void getParcours() {
        String messageForServer = null;
        try {
            messageForServer = ObriniaHelpers.generateMessageGetParcours(ConstantCore.SITE_ID, ConstantCore.SAISON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This activity is passed as the listener whose OnSocketCompleted receives the reply.
        new ObriniaClient(this, getApplicationContext()).execute(messageForServer);
    }

    @Override
    public void OnSocketCompleted(String response) {
        // No reply at all: a toast, and the loading text stays visible.
        if (response == null) {
            Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonResponse = new JSONObject(response);
            // A missing Status or Function key throws JSONException, which ends in the same toast
            // as a false Status.
            if (jsonResponse.getBoolean("Status") && jsonResponse.getString("Function").equals("GET_PARCOURS")) {
                JSONArray parcoursArray = jsonResponse.getJSONArray("Parcours");
                // The steps of a route are read before the route itself, and both are appended
                // together, so the two lists stay the same length.
                for (int i = 0; i < parcoursArray.length(); i++) {
                    JSONObject p = parcoursArray.getJSONObject(i);
                    JSONArray etapesArray = p.getJSONArray("Etapes");
                    ArrayList<EtapeParcours> etapes = new ArrayList<>();
                    for (int j = 0; j < etapesArray.length(); j++) {
                        JSONObject e = etapesArray.getJSONObject(j);
                        // Gps holds latitude then longitude.
                        etapes.add(new EtapeParcours(e.getInt("Ordre"), e.getString("Titre"), e.getString("Description"),
                                e.getString("Type"), e.getString("Niveau"), e.getString("Duree"), e.getString("Distance"),
                                e.getString("Img"), e.getJSONArray("Gps").getDouble(0), e.getJSONArray("Gps").getDouble(1)));
                    }
                    listeParcours.add(new Parcours(p.getString("Nom"), p.getString("Description"), p.getString("Sport"),
                            p.getString("Type"), p.getString("Duree"), p.getString("Distance"), p.getString("Denivele"),
                            p.getString("Niveau"), p.getString("Img"), p.getString("Gpx"), p.getInt("NbEtapes")));
                    // Appended right after its route, so index i in both lists names the same
                    // route.
                    listeEtapes.add(etapes);
                }
                // The adapter gets the filled list of routes and is created once, after the loop.
                ParcoursListAdapter adapter = new ParcoursListAdapter(this, listeParcours);
                adapter.setItemClick(new ParcoursListAdapter.ParcoursListViewHolder.OnClickOnItem() {
                    @Override
                    public void onItemClick(View v, int position) {
                        Intent intent = new Intent(ParcoursListeMainActivity.this, ParcoursListeActivity.class);
                        // The position is also the index in both lists; Parcours and EtapeParcours
                        // are Serializable, so they can travel as extras.
                        intent.putExtra("PARCOURS", listeParcours.get(position));
                        intent.putExtra("ETAPES", listeEtapes.get(position));
                        startActivity(intent);
                    }
                });
                recyclerView.setAdapter(adapter);
                // Hidden only on success; every error path leaves the loading text shown.
                chargement.setVisibility(View.GONE);
            } else {
                Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A malformed reply or missing key stops the loop; routes parsed before the error stay
            // in the lists, but no adapter is set.
            Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }
}
