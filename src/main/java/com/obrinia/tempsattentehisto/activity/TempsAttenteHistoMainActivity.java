/*
 * Loads the wait-time histograms for the user identified by the launch intent and shows them in a
 * two-tab pager. onCreate reads the intent extras, binds the views and sends one request through
 * ObriniaClient, which reports back to OnSocketCompleted. That callback parses the reply into
 * listTpsAttHisto, date and hOuverture, sorts every histogram and only then builds the pager,
 * because the adapter copies date and hOuverture when it is constructed. A swipe refresh restarts
 * the activity and passes the selected tab in POS so that configureViewPagerAndTabs can select it
 * again.
 */
package com.obrinia.tempsattentehisto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.tempsattentehisto.R;
import com.obrinia.tempsattentehisto.adapter.TpsAttHistoPageAdapter;
import com.obrinia.tempsattentehisto.object.Histogramme;
import com.obrinia.tempsattentehisto.object.TempsAttente;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen with two tabs of wait-time histograms. It sends one request through ObriniaClient and
 * builds the tabs in OnSocketCompleted once the reply arrives.
 */
public class TempsAttenteHistoMainActivity extends AppCompatActivity implements OnSocketCompleted, SwipeRefreshLayout.OnRefreshListener {

    private ViewPager vpPager;
    private TabLayout tabs;

    private TpsAttHistoPageAdapter pageAdapter;
    private TextView chargement;

    /**
     * Only OnSocketCompleted fills this list, and it only appends; nothing in this class clears
     * it, so a refresh gets a fresh list by restarting the activity. The adapter receives this
     * same list instance.
     */
    private ArrayList<TempsAttente> listTpsAttHisto = new ArrayList<>();

    /**
     * Comes from the reply's DateNow field and is passed unchanged to both fragments.
     */
    private int date;
    // The earliest start hour of the reply's slots, 24 until one is read.
    private int hOuverture = 24;

    private SwipeRefreshLayout swipeRefreshLayout;

    private String uid, email, partnerId, firstName, lastName;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temps_attente_histo_main);
        // The intent extras must be read before getTpsAttHisto, because the request message uses
        // partnerId and uid. getUI must also run before any reply arrives, because
        // OnSocketCompleted uses vpPager, tabs and chargement.
        getInfosIntent();
        getUI();
        placeToolbar();

        getTpsAttHisto();
    }

    private void getUI(){
        vpPager = findViewById(R.id.viewpager_tpsAttHisto);
        tabs = findViewById(R.id.tab_pager_tpsAttHisto);
        chargement = findViewById(R.id.chargementTpsAttHisto);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        // A pull gesture on this layout calls onRefresh below.
        swipeRefreshLayout.setOnRefreshListener(this);
    }


    private void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.titleTempsAttente));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is the only case, so there is no break; after finish the call still falls
                // through to super.
                this.finish();
        }
        return super.onOptionsItemSelected(item);
    }


    private void getTpsAttHisto(){
        String data = null;
        try {
            // If building the message throws, the stack trace is printed and data stays null, and
            // that null is still passed to execute below.
            data = ObriniaHelpers.generateMessageTempsAttente(partnerId, uid, ConstantCore.SITE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("Piste", "message : " + data);
        // The activity is passed as the OnSocketCompleted callback, so the reply is delivered to
        // OnSocketCompleted in this class.
        ObriniaClient obriniaClient = new ObriniaClient(this, getApplicationContext());
        obriniaClient.execute(data);
    }



    private void getInfosIntent(){
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
    }


    private void configureViewPagerAndTabs() {
        // The adapter gets date and hOuverture as they are now, so this must run after parsing has
        // finished.
        pageAdapter = new TpsAttHistoPageAdapter(getSupportFragmentManager(), getBaseContext(), listTpsAttHisto, date, hOuverture);
        vpPager.setAdapter(pageAdapter);
        tabs.setupWithViewPager(vpPager);
        tabs.setTabMode(TabLayout.MODE_FIXED);
        // When POS is present, that tab is selected; otherwise the pager keeps its first tab.
        if (getIntent().getExtras().containsKey("POS")){
            TabLayout.Tab tab = tabs.getTabAt(getIntent().getIntExtra("POS", 0));
            tab.select();
        }
    }

    @Override
    public void OnSocketCompleted(String result) {
        JSONObject json;
        // A null result, a false Status or a JSONException each show the same service_problem
        // toast and leave the loading text visible.
        if (result != null){
            try {
                json = new JSONObject(result);
                Log.d("TempsAttente", "response : " + json.toString());
                boolean status = json.getBoolean("Status");
                Log.d("TempsAttente", "status : " + status);
                if (status){
                    date = json.getInt("DateNow");
                    Log.d("DATE", "date = "+date);

                    JSONArray jArray = new JSONArray(json.getString("ATTENTELIST"));

                    Log.w("JSON", "" + json);
                    for (int i = 0; i < jArray.length(); i++){
                        JSONObject remontee = new JSONObject(jArray.get(i).toString());

                        String nomRemontee = remontee.getString("Usage_Name");
                        String niveauAttente = remontee.getString("NiveauAttente");
                        String fiabilite = remontee.getString("Fiabilite");
                        String type = remontee.getString("Type");

                        // Affluence maps hour keys to waits. For example, "9.5": "12" gives
                        // heureDebut 9 (the cast truncates), heureFin 10 and a wait of 12.
                        JSONObject jsonObject = remontee.getJSONObject("Affluence");

                        ArrayList<Histogramme> histogrammes = new ArrayList<>();
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String tempAttente = jsonObject.getString(key);
                            // The key is parsed as a float first, so decimal keys such as "14.0"
                            // are accepted before the cast to int.
                            int heureDebut = (int) Float.parseFloat(key);
                            int heureFin = heureDebut + 1 ;
                            int myTpsAttente = Integer.parseInt(tempAttente);
                            histogrammes.add(new Histogramme(heureDebut, heureFin, myTpsAttente));
                            // After the loops this holds the earliest start hour of all entries.
                            hOuverture = Math.min(hOuverture, heureDebut);
                        }


                        listTpsAttHisto.add(new TempsAttente(nomRemontee, niveauAttente, fiabilite, type, histogrammes));
                    }

                    // keys() returns the keys in no guaranteed order, so each histogram is sorted
                    // ascending by start hour. For example, keys 14, 9, 11 become 9, 11, 14.
                    for (int i = 0; i < listTpsAttHisto.size(); i++){
                        Collections.sort(listTpsAttHisto.get(i).getHistogramme(), new Comparator<Histogramme>() {
                            @Override
                            public int compare(Histogramme h1, Histogramme h2) {
                                return Integer.compare(h1.getHeureDebut(), h2.getHeureDebut());
                            }
                        });
                    }

                    // The pager is built only once the list is complete and sorted; after that the
                    // loading text is hidden.
                    configureViewPagerAndTabs();
                    chargement.setVisibility(View.GONE);

                }else{
                    Toast.makeText(TempsAttenteHistoMainActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(TempsAttenteHistoMainActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(TempsAttenteHistoMainActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Restarts the activity with the current tab stored in POS (the first one while no tab is built
     * yet), so the new instance reselects that tab after reloading.
     */
    @Override
    public void onRefresh() {
        // Returns -1 when no tab is selected, which the max below turns into 0.
        int active = tabs.getSelectedTabPosition();

        // The launch intent is reused, so UID, PARTNER_ID and the other extras carry over to the
        // new instance along with POS.
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(0, 0);
        intent.putExtra("POS", Math.max(active, 0));
        startActivity(intent);
    }
}
