/*
 * Shows a user's summer statistics: a global summary and one entry per day in a RecyclerView.
 * onCreate finds the views, reads the user identity from the launching intent, then sends two
 * requests through ObriniaClient, with this activity as the OnSocketCompleted callback for both.
 * Each reply is routed by its "Function" value: the global one stores totals in fields, and the
 * detail one builds a StatsDetailE per day, then fills the summary views from those stored totals,
 * so the totals shown are whatever the global reply had set by then. A button switches to the
 * winter statistics activity with the same identity extras.
 */
package com.obrinia.statistiquesete.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.statistiquesete.R;
import com.obrinia.statistiquesete.adapter.StatAdapterE;
import com.obrinia.statistiquesete.objects.StatsDetailE;
import com.obrinia.statistiquesete.objects.StatsE;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsActivityE extends AppCompatActivity implements OnSocketCompleted {
    private TextView vitesseMaxTV,debutStat,inputVitesseMax,inputDistanceTotale,inputTempsTotal,inputDecouverteDomaine,noResult;
    private RecyclerView recyclerView;
    private StatAdapterE mAdapter;
    private LinearLayout linearLayout;
    private List<StatsE> statsList;
    /**
     * Created once and only appended to: each detail reply adds one entry per day, and the adapter
     * receives this same list.
     */
    private List<StatsDetailE> statsDetailList = new ArrayList<>();

    /**
     * Read from the launching intent; partnerId and uid go into both requests, and all five are
     * forwarded to the winter screen.
     */
    private String uid, partnerId, email, firstName, lastName;

    //Stat details utilisateurs
    private String difficulte = null;
    /**
     * These fields persist across days in the detail loop. Those of the optional keys are emptied
     * for each day, but distanceTotale and vitesseMax, which the summary reads as numbers, keep the
     * previous day's value when their key is missing. Fields never assigned here are passed on as
     * null.
     */
    private String distance = null;
    private String duree = null;
    private String type = null;
    private String nom = null;
    private String advancedDistance = null;
    private String advancedDuree = null;
    private String advancedPourcentage = null;
    private String easyDistance = null;
    private String easyDuree = null;
    private String easyPourcentage = null;
    private String intermediateDistance = null;
    private String intermediateDuree = null;
    private String intermediatePourcentage = null;
    private String noviceDistance = null;
    private String noviceDuree = null;
    private String novicePourcentage = null;
    private String decouverte = null;
    private String distanceTotale = null;
    private String dureeTotale = null;
    private String profil = null;
    private String vitesseMax = null;
    private String vitesseMaxPiste = null;
    private String vitesseMaxTimestamp = null;
    private String aerialDistance = null;
    private String aerialDuree = null;
    private String aerialPourcentage = null;
    private String autreDistance = null;
    private String autreDuree = null;
    private String autrePourcentage = null;
    private String downhillDistance = null;
    private String downhillDuree = null;
    private String downhillPourcentage = null;
    private String snowparkDistance = null;
    private String snowparkDuree = null;
    private String snowparkPourcentage = null;

    private String denivelePos = null;
    private String deniveleNeg = null;


    //stat récupérées globales
    private String decouverteG = null;
    private String distanceG = null;
    private String dureeG = null;
    private String vitesseMaxG = null;
    /**
     * Formatted date of the day being processed, passed as the first argument of StatsDetailE.
     */
    private String date;
    /**
     * Day count from the global reply; shown in the discovery box, and in the speed box as well on
     * site "12".
     */
    private String nbJours = null;

    String domainePourcent = null;

    private String distancePisteFavKm = null;
    private String distancePisteFavName = null;
    private String distancePisteFavDifficulty = null;
    private String dureePisteFavTps = null;
    private String dureePisteFavName = null;
    private String dureePisteFavDifficulty = null;
    private String aerialFav = null;

    private String gpx = null;

    private Button voirStatsHiver = null;


    @Override
    protected void attachBaseContext(Context context) {

        // Wraps the incoming context in one configured with the language tag saved in preferences,
        // so this activity's resources load in that language. SplitCompat.install comes after
        // super.attachBaseContext and gives the activity access to code and resources of installed
        // on-demand feature modules.
        Configuration configuration = new Configuration();
        SharedPreferences prefs = context.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        Locale locale = Locale.forLanguageTag(prefs.getString(ConstantCore.LANGUAGE, ""));
        configuration.setLocale(locale);
        context = context.createConfigurationContext(configuration);
        super.attachBaseContext(context);

        SplitCompat.install(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats_ete);

        // getUI comes first because the button listener and the reply handler use the views it
        // finds; getInfosIntent must precede both requests, which embed partnerId and uid.
        getUI();
        placeToolbar();

        getInfosIntent();

        // Nothing here waits for the first reply before the second request is sent.
        getStat();
        getUserStatDetail();

        voirStatsHiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The winter activity is looked up by name, so this module needs no
                    // compile-time reference to it; if the class cannot be loaded, the stack trace
                    // is printed and this screen stays open.
                    Class<?> c = Class.forName("com.obrinia.statistiques.activity.StatsActivity");

                    Intent intent = new Intent(StatsActivityE.this, c);
                    // finish only marks this activity to close; the extras and startActivity below
                    // still run, and the back stack then skips this screen.
                    finish();
                    setInfosIntent(intent);
                    startActivity(intent);

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    public void getUI(){

        vitesseMaxTV = findViewById(R.id.vitesseMaxTV);
        debutStat = findViewById(R.id.debutStat);
        inputVitesseMax = findViewById(R.id.inputVitesseMax);
        inputDistanceTotale = findViewById(R.id.inputDistanceTotale);
        inputTempsTotal = findViewById(R.id.inputTempsTotal);
        inputDecouverteDomaine = findViewById(R.id.inputDecouverteTotale);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        linearLayout = findViewById(R.id.linearLayout);
        noResult = findViewById(R.id.noResult);

        // Both the results block and the empty-state text start invisible; the global reply
        // reveals one of them.
        linearLayout.setVisibility(View.INVISIBLE);
        noResult.setVisibility(View.INVISIBLE);

        voirStatsHiver = findViewById(R.id.voirStatsH);

    }

    /**
     * place le toolbar personnalisé
     */
    private void placeToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView text = findViewById(R.id.titleToolbar);
        text.setText(getResources().getString(R.string.titleStats));

        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these two
        // calls must keep this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the activity; the item is still passed to super afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * récupère les informations de l'activity d'appel
     */
    private void getInfosIntent() {

        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");

    }

    /**
     * permet de transférer les informations à l'activity appelée
     */
    private void setInfosIntent(Intent intent) {

        intent.putExtra("UID",uid);
        intent.putExtra("EMAIL",email);
        intent.putExtra("PARTNER_ID",partnerId);
        intent.putExtra("FIRSTNAME",firstName);
        intent.putExtra("LASTNAME",lastName);

    }



    /**
     * Asks for the global summer summary, built from partnerId, uid and the app id; ObriniaClient
     * sends it and reports back through OnSocketCompleted.
     */
    private void getStat() {

        String message = null;


        try {
            message = ObriniaHelpers.generateMessageStatSummer(partnerId,uid,ConstantCore.APP_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("Statistiques", "message : " + message);

        ObriniaClient obriniaClient = new ObriniaClient(this, getApplicationContext());
        obriniaClient.execute(message);

    }

    /**
     * Same flow as getStat, but the detail request is keyed by the site id instead of the app id.
     */
    private void getUserStatDetail() {

        String message = null;


        try {
            message = ObriniaHelpers.generateMessageStatDetailUserSummer(partnerId,uid,ConstantCore.SITE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("Statistiques", "message : " + message);

        ObriniaClient obriniaClient = new ObriniaClient(this, getApplicationContext());
        obriniaClient.execute(message);


    }


    @Override
    public void OnSocketCompleted(String jsonString) {

        // A null reply, a missing or false Status, or any JSONException while reading either reply
        // ends in the same service_problem toast.
        if(jsonString != null) {

            try {

                JSONObject json = new JSONObject(jsonString);

                Log.d("Statistiques", "response : " + json.toString());

                Boolean status = json.getBoolean("Status");

                Log.d("Statistiques", "status : " + status);

                if (status) {

                    // A reply whose Function matches neither name is ignored.
                    if(json.get("Function").equals("GET_GLOBAL_USER_STAT_SUMMER")) {
                        // GLOBALSTATS holds JSON as text and is parsed a second time below; the
                        // literal text "null" means no stats and shows the empty-state message.
                        String globalStats = json.getString("GLOBALSTATS");


                        if (globalStats.equals("null")) {
                            noResult.setVisibility(View.VISIBLE);

                        } else {

                            JSONObject jsonGlobal = new JSONObject(globalStats);

                            linearLayout.setVisibility(View.VISIBLE);

                            decouverteG = null;
                            // Each key read here is required: a missing one throws, which skips
                            // the rest of the reply and shows the toast, although the results
                            // block has already been made visible.
                            distanceG = jsonGlobal.getString("distance");
                            dureeG = jsonGlobal.getString("duree");
                            vitesseMaxG = jsonGlobal.getString("vitesseMax");
                            nbJours = jsonGlobal.getString("nbjour");

                        }

                    }else if(json.get("Function").equals("GET_USER_DETAIL_STAT_SUMMER")){
                        // USERSTATS is likewise JSON text, parsed into an array with one object
                        // per day.
                        String userStats = json.getString("USERSTATS");
                        JSONArray arrayStat = new JSONArray(userStats);

                        List<String> listeDate = new ArrayList<>();

                        for (int i=0; i<arrayStat.length(); i++){


                            // Total, S3URLGpx and Date are required in every day; a missing one
                            // throws and abandons the whole reply, so days already added stay in
                            // statsDetailList but no adapter is set.
                            JSONObject jo = arrayStat.getJSONObject(i);
                            // on va chercher le résumé de la journée
                            JSONObject jsonUserDetailStat = jo.getJSONObject("Total");

                            Log.d("Statistiques", "" +jsonUserDetailStat);

                            String urlGpx = jo.getString("S3URLGpx");

                            Log.d("URL GPX", "" +urlGpx);

                            // The date arrives in the first pattern and is rewritten in the
                            // second: weekday name, then dd-MM-yyyy.
                            listeDate.add(Utils.formateDateFromstring("EEE, dd MMM yyyy HH:mm:ss zzz","EEEE dd-MM-yyyy", jo.getString("Date")));

                            // Each day gets its own new empty list for StatsDetailE; nothing adds
                            // to it here.
                            statsList = new ArrayList<>();

                            // listeDate gains exactly one entry per iteration, so index i is the
                            // date just added.
                            date = listeDate.get(i);


                            // decouverteDomaine is read with getString, so it is required; a day
                            // without it throws and ends the reply in the toast.
                            decouverte = jsonUserDetailStat.getString("decouverteDomaine");

                            // A day lacking an optional key shows it empty, not the previous day's value.
                            dureeTotale = profil = vitesseMaxPiste = vitesseMaxTimestamp = denivelePos = deniveleNeg = "";
                            distancePisteFavKm = distancePisteFavName = distancePisteFavDifficulty = aerialFav = "";
                            dureePisteFavTps = dureePisteFavName = dureePisteFavDifficulty = "";



                            if(jsonUserDetailStat.has("distance")){
                                distanceTotale = jsonUserDetailStat.getString("distance");
                            }
                            if(jsonUserDetailStat.has("duree")){
                                dureeTotale = jsonUserDetailStat.getString("duree");
                            }
                            if(jsonUserDetailStat.has("profil")){
                                profil = jsonUserDetailStat.getString("profil");
                            }
                            if(jsonUserDetailStat.has("vitesseMax")){
                                vitesseMax = jsonUserDetailStat.getString("vitesseMax");
                            }
                            if(jsonUserDetailStat.has("vitesseMaxPiste")){
                                vitesseMaxPiste = jsonUserDetailStat.getString("vitesseMaxPiste");
                            }
                            if(jsonUserDetailStat.has("vitesseMaxTimestamp")){
                                vitesseMaxTimestamp = jsonUserDetailStat.getString("vitesseMaxTimestamp");
                            }
                            if(jsonUserDetailStat.has("denivelePos")){
                                denivelePos = jsonUserDetailStat.getString("denivelePos");
                            }
                            if(jsonUserDetailStat.has("deniveleNeg")){
                                deniveleNeg = jsonUserDetailStat.getString("deniveleNeg");
                            }
                            if(jsonUserDetailStat.has("distance_pisteFav_distance")){
                                distancePisteFavKm = jsonUserDetailStat.getString("distance_pisteFav_distance");
                            }
                            if(jsonUserDetailStat.has("distance_pisteFav_name")){
                                distancePisteFavName = jsonUserDetailStat.getString("distance_pisteFav_name");
                            }
                            if(jsonUserDetailStat.has("distance_pisteFav_difficulty")){
                                distancePisteFavDifficulty = jsonUserDetailStat.getString("distance_pisteFav_difficulty");
                            }
                            if(jsonUserDetailStat.has("duree_pisteFav_duree")){
                                dureePisteFavTps = jsonUserDetailStat.getString("duree_pisteFav_duree");
                            }
                            if(jsonUserDetailStat.has("duree_pisteFav_name")){
                                dureePisteFavName = jsonUserDetailStat.getString("duree_pisteFav_name");
                            }
                            if(jsonUserDetailStat.has("duree_pisteFav_difficulty")){
                                dureePisteFavDifficulty = jsonUserDetailStat.getString("duree_pisteFav_difficulty");
                            }
                            if(jsonUserDetailStat.has("aerial_fav")){
                                aerialFav = jsonUserDetailStat.getString("aerial_fav");
                            }

                            // getString above already required this key, so the test always passes
                            // here and domainePourcent ends up equal to decouverte.
                            if(jsonUserDetailStat.has("decouverteDomaine")){
                                domainePourcent = jsonUserDetailStat.getString("decouverteDomaine");
                            }

                            statsDetailList.add(new StatsDetailE(date, statsList, advancedDistance, advancedDuree,
                                    advancedPourcentage, easyDistance, easyDuree, easyPourcentage,
                                    intermediateDistance, intermediateDuree, intermediatePourcentage,
                                    noviceDistance, noviceDuree, novicePourcentage,decouverte, distanceTotale,
                                    dureeTotale, profil, vitesseMax,vitesseMaxPiste,vitesseMaxTimestamp,
                                    aerialDistance, aerialDuree, aerialPourcentage,autreDistance, autreDuree,autrePourcentage,
                                    downhillDistance,downhillDuree, downhillPourcentage,snowparkDistance,
                                    snowparkDuree, snowparkPourcentage, denivelePos, deniveleNeg,distancePisteFavKm,
                                    distancePisteFavName,distancePisteFavDifficulty,dureePisteFavTps,
                                    dureePisteFavName,dureePisteFavDifficulty,aerialFav,domainePourcent,urlGpx
                                    ));
                        }

                        // With no days, nothing further changes: the summary views keep their
                        // layout text and no adapter is attached.
                        if (arrayStat.length() > 0) {
                            // The last entry is taken as the start date, which presumes the most
                            // recent day comes first; split on spaces, part 1 is the dd-MM-yyyy
                            // text after the weekday, appended to the label's current text.
                            String dateDebut = listeDate.get(listeDate.size() - 1);
                            String[] dateParts = dateDebut.split(" ");
                            String currentDate = debutStat.getText()+" "+dateParts[1];
                            debutStat.setText(currentDate);

                            // On site "12" the first box shows the day count under the days-skied
                            // label instead of the maximum speed.
                            if (ConstantCore.SITE_ID.equals("12")) {

                                inputVitesseMax.setText(nbJours);
                                vitesseMaxTV.setText(getResources().getString(R.string.joursSkiTot_e));

                            } else {

                                inputVitesseMax.setText(vitesseMaxG + " \nKM/H");
                                vitesseMaxTV.setText(getResources().getString(R.string.record_vitesse_max_e));

                            }

                            // The unit follows a line break, so value and unit sit on two lines.
                            inputDistanceTotale.setText(distanceG + " \nKM");
                            inputTempsTotal.setText(dureeG);
                            inputDecouverteDomaine.setText(nbJours);

                            // The adapter receives the date list and the detail list, one entry
                            // per day in the same order.
                            mAdapter = new StatAdapterE(listeDate, statsDetailList);
                            recyclerView.setAdapter(mAdapter);


                        }
                    }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                    }

                } catch(JSONException e){
                Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }

    }



}
