/*
 * Shows a user's ski statistics: a summary block of overall totals and a list of per-day details.
 * onCreate reads the user identifiers from the launching intent, then sends two socket requests,
 * each using this activity as its completion callback. OnSocketCompleted tells the responses apart
 * by their Function field. The global response fills the fields ending in G and reveals the
 * summary layout. The per-day response builds one StatsDetail per day, writes the summary texts
 * from those G fields and attaches the adapter. A button can pass the same user extras on to
 * another statistics activity loaded by class name.
 */
package com.obrinia.statistiques.activity;

import android.content.Context;
import android.content.Intent;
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
import com.obrinia.statistiques.R;
import com.obrinia.statistiques.adapter.StatAdapter;
import com.obrinia.statistiques.objects.Stats;
import com.obrinia.statistiques.objects.StatsDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsActivity extends AppCompatActivity implements OnSocketCompleted {
    /**
     * Summary views. vitesseMaxTV is the label over inputVitesseMax, and both its text and the
     * value shown depend on the site ID.
     */
    private TextView vitesseMaxTV, debutStat, inputVitesseMax, inputDistanceTotale, inputTempsTotal, inputDecouverteDomaine, noResult;
    private RecyclerView recyclerView;
    private StatAdapter mAdapter;
    /**
     * Parsing scratch fields, overwritten for every piste and every day in OnSocketCompleted, so
     * they only hold the last values read. The fields ending in G keep the global totals, and uid,
     * email, partnerId, firstName and lastName keep the intent extras.
     */
    private String distance, difficulte, nom, duree, type, date, advancedDistance, advancedDuree, advancedPourcentage,
            easyDistance, easyDuree, easyPourcentage, intermediateDistance, intermediateDuree, intermediatePourcentage, noviceDistance,
            noviceDuree, novicePourcentage, decouverte, distanceTotale, dureeTotale, profil, vitesseMax, vitesseMaxPiste,
            vitesseMaxTimestamp, aerialDistance, aerialDuree, aerialPourcentage, autreDistance, autreDuree, autrePourcentage,
            downhillDistance, downhillDuree, downhillPourcentage, snowparkDistance, snowparkDuree, snowparkPourcentage,
            denivelePos, deniveleNeg, distancePisteFavKm, distancePisteFavName, distancePisteFavDifficulty, dureePisteFavTps,
            dureePisteFavName, dureePisteFavDifficulty, aerialFav, vitesseMaxG, distanceG, dureeG, decouverteG, email, uid,
            firstName, lastName, gpx, partnerId, nbJours;
    /**
     * Replaced with a fresh list for each day and handed to that day's StatsDetail, so each day
     * keeps its own pistes.
     */
    private List<Stats> statsList;
    /**
     * Created once with the activity and only appended to, one entry per day in USERSTATS order.
     */
    private List<StatsDetail> statsDetailList = new ArrayList<>();
    String domainePourcent;
    private LinearLayout linearLayout;
    private Button voirStatsEte;

    /**
     * Builds a Configuration carrying the language saved in shared preferences and wraps the base
     * context with it, so resources resolve in that language. SplitCompat.install then runs so
     * this activity can use code and resources from on-demand feature modules.
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        Configuration config = new Configuration();

        config.setLocale(Locale.forLanguageTag(newBase.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE).getString(ConstantCore.LANGUAGE, "")));

        super.attachBaseContext(newBase.createConfigurationContext(config));

        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        // Views are looked up first because the later steps and the socket callback write to them.
        getUI();

        placeToolbar();

        // Must run before both requests, which read partnerId and uid.
        getInfosIntent();

        getStat();

        getUserStatDetail();

        // The button is hidden for this fixed set of site IDs, including any ID that starts with
        // 74.
        if (ConstantCore.SITE_ID.equals("68") || ConstantCore.SITE_ID.equals("12") || ConstantCore.SITE_ID.equals("70") || ConstantCore.SITE_ID.equals("69") || ConstantCore.SITE_ID.startsWith("74") || ConstantCore.SITE_ID.equals("51") || ConstantCore.SITE_ID.equals("811")) {
            voirStatsEte.setVisibility(View.GONE);
        }

        voirStatsEte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The target is resolved by name at run time, so this module needs no
                    // compile-time reference to it. If the class cannot be found, the exception is
                    // only printed and finish() is never reached, so the user stays on this
                    // screen.
                    Class aClass = Class.forName("com.obrinia.statistiquesete.activity.StatsActivityE");

                    Intent i = new Intent(StatsActivity.this, aClass);
                    // finish() only schedules this activity's end; the intent built below is still
                    // started, carrying the same five user extras.
                    finish();
                    setInfosIntent(i);
                    startActivity(i);

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Both the summary layout and noResult start invisible. OnSocketCompleted later shows one of
     * them, depending on whether global stats exist.
     */
    public void getUI() {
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
        linearLayout.setVisibility(View.INVISIBLE);
        noResult.setVisibility(View.INVISIBLE);
        voirStatsEte = findViewById(R.id.voirStatsEte);
    }

    /**
     * Sets the title and enables the up arrow, which onOptionsItemSelected handles.
     */
    private void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.titleToolbar)).setText(getResources().getString(R.string.titleStats));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An absent extra leaves its field null. setInfosIntent writes the same five keys back for the
     * next activity.
     */
    private void getInfosIntent() {
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
    }

    private void setInfosIntent(Intent i) {
        i.putExtra("UID", uid);
        i.putExtra("EMAIL", email);
        i.putExtra("PARTNER_ID", partnerId);
        i.putExtra("FIRSTNAME", firstName);
        i.putExtra("LASTNAME", lastName);
    }

    /**
     * Builds the global-stats request from partnerId, uid and the app ID. A JSON error while
     * building is printed and not rethrown.
     */
    private void getStat() {
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageStat(partnerId, uid, ConstantCore.APP_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("Statistiques", "message : " + message);
        new ObriniaClient(this, getApplicationContext()).execute(message);
    }

    /**
     * Same pattern as getStat, but it asks for per-day detail and sends the site ID instead of the
     * app ID.
     */
    private void getUserStatDetail() {
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageStatDetailUser(partnerId, uid, ConstantCore.SITE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("Statistiques", "message : " + message);
        new ObriniaClient(this, getApplicationContext()).execute(message);
    }

    @Override
    public void OnSocketCompleted(String response) {
        JSONObject responseObject;

        if (response != null) {
            try {
                responseObject = new JSONObject(response);
                Log.d("Statistiques", "response : " + responseObject.toString());

                // A missing Status key throws and ends in the same toast.
                Boolean st = responseObject.getBoolean("Status");
                Log.d("Statistiques", "status : " + st);

                if (st) {
                    if (responseObject.get("Function").equals("GET_GLOBAL_USER_STAT")) {

                        String responseString = responseObject.getString("GLOBALSTATS");


                        // GLOBALSTATS arrives as a string, and the literal text null means there
                        // are no global stats. In that case only noResult is shown and the G
                        // fields stay unset.
                        if ("null".equals(responseString)) {
                            noResult.setVisibility(View.VISIBLE);
                        } else {

                            // GLOBALSTATS holds JSON encoded inside a string, so it is parsed a
                            // second time.
                            JSONObject globalStats = new JSONObject(responseString);
                            linearLayout.setVisibility(View.VISIBLE);

                            decouverteG = globalStats.getString("decouverteDomaine");
                            distanceG = globalStats.getString("distance");
                            dureeG = globalStats.getString("duree");
                            vitesseMaxG = globalStats.getString("vitesseMax");
                            nbJours = globalStats.getString("nbjour");
                        }

                    } else if (responseObject.get("Function").equals("GET_USER_DETAIL_STAT")) {

                        // USERSTATS is likewise a JSON array encoded as a string. Each element is
                        // one day carrying DetailPiste (itself a string-encoded array),
                        // NiveauPiste, Total, Typologie, S3URLGpx and Date.
                        JSONArray days = new JSONArray(responseObject.getString("USERSTATS"));
                        List<String> dateList = new ArrayList<>();

                        for (int j = 0; j < days.length(); j++) {

                            JSONObject day = days.getJSONObject(j);

                            JSONArray detailPiste = new JSONArray(day.getString("DetailPiste"));
                            Log.d("Statistiques", "" + detailPiste);

                            JSONObject pourcentagePiste = day.getJSONObject("NiveauPiste");
                            Log.d("Statistiques", "" + pourcentagePiste);

                            JSONObject total = day.getJSONObject("Total");
                            Log.d("Statistiques", "" + total);

                            JSONObject typologie = day.getJSONObject("Typologie");
                            Log.d("Statistiques", "" + typologie);

                            String urlGpx = day.getString("S3URLGpx");
                            Log.d("URL GPX", "" + urlGpx);

                            // The saved language, defaulting to en, chooses the date format. Only
                            // fr goes through the helper; every other language falls to the
                            // English branch.
                            String langue = getApplicationContext().getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE).getString(ConstantCore.LANGUAGE, "en");
                            if (langue.equals("fr")) {
                                // The raw date is parsed with a weekday, day, month-name, year,
                                // time and zone pattern, then rewritten as the full weekday name,
                                // a space, then day-month-year.
                                dateList.add(Utils.formateDateFromstring("EEE, dd MMM yyyy HH:mm:ss zzz", "EEEE dd-MM-yyyy", day.getString("Date")));
                            } else {
                                // The raw string goes through the Date(String) constructor and is
                                // rewritten in English as the weekday name, a space, then
                                // month-day-year. Both branches put one word and one space before
                                // the date part, which the start-date code below relies on.
                                SimpleDateFormat format = new SimpleDateFormat("EEEE MM-dd-yyyy", new Locale("en"));
                                String enDate = format.format(new Date(day.getString("Date")));
                                dateList.add(enDate);
                            }

                            // ON INITIE LA LISTE DES OBJETS Stats DE LA JOURNEE
                            statsList = new ArrayList<>();

                            // ICI ON APPELLE CHAQUES ELEMENTS DU JSON DETAILPiSTE ET ON DECLINE CHAQUES ELEMENTS
                            for (int i = 0; i < detailPiste.length(); i++) {

                                // Each piste entry becomes one Stats, kept in DetailPiste order.
                                JSONObject jDetailPiste = detailPiste.getJSONObject(i);

                                // UN ELEMENT A 4 CHAMPS N'A PAS DE DIFFICULTE, ON MET ALORS "none"
                                if (jDetailPiste.length() == 4) {
                                    difficulte = "none";
                                } else {
                                    // For any key count other than four, difficulty must be
                                    // present. If it is missing, getString throws and the whole
                                    // response ends in the service_problem toast.
                                    difficulte = jDetailPiste.getString("difficulty");
                                }

                                distance = jDetailPiste.getString("distance");
                                duree = jDetailPiste.getString("duree");
                                nom = jDetailPiste.getString("name");
                                type = jDetailPiste.getString("type");


                                // ON ENVOIE TOUT ALORS DANS UN OBJETS Stats
                                statsList.add(new Stats(difficulte, distance, duree, nom, type));

                                Log.d("StatistiquesDebug", "i : " + i);
                                Log.d("StatistiquesDebug", "difficulte : " + difficulte);
                                Log.d("StatistiquesDebug", "distance : " + distance);
                                Log.d("StatistiquesDebug", "duree : " + duree);
                                Log.d("StatistiquesDebug", "nom : " + nom);
                            }

                            // Exactly one date is appended per day before this line, so index j is
                            // this day's formatted date.
                            date = dateList.get(j);

                            // Distance, time and share for the advanced, easy, intermediate and
                            // novice levels. Every read uses getString, so any missing key aborts
                            // the parse.
                            advancedDistance = pourcentagePiste.getString("advanced_distance");
                            advancedDuree = pourcentagePiste.getString("advanced_duree");
                            advancedPourcentage = pourcentagePiste.getString("advanced_pourcentage");
                            easyDistance = pourcentagePiste.getString("easy_distance");
                            easyDuree = pourcentagePiste.getString("easy_duree");
                            easyPourcentage = pourcentagePiste.getString("easy_pourcentage");
                            intermediateDistance = pourcentagePiste.getString("intermediate_distance");
                            intermediateDuree = pourcentagePiste.getString("intermediate_duree");
                            intermediatePourcentage = pourcentagePiste.getString("intermediate_pourcentage");
                            noviceDistance = pourcentagePiste.getString("novice_distance");
                            noviceDuree = pourcentagePiste.getString("novice_duree");
                            novicePourcentage = pourcentagePiste.getString("novice_pourcentage");

                            // decouverte and, further down, domainePourcent are both read from the
                            // decouverteDomaine key and passed to StatsDetail in two separate
                            // positions.
                            decouverte = total.getString("decouverteDomaine");
                            distanceTotale = total.getString("distance");
                            dureeTotale = total.getString("duree");
                            profil = total.getString("profil");
                            vitesseMax = total.getString("vitesseMax");
                            vitesseMaxPiste = total.getString("vitesseMaxPiste");
                            vitesseMaxTimestamp = total.getString("vitesseMaxTimestamp");

                            // Elevation gain and loss, then the favourite piste by distance and by
                            // time, each given as value, name and difficulty.
                            denivelePos = total.getString("denivelePos");
                            deniveleNeg = total.getString("deniveleNeg");
                            distancePisteFavKm = total.getString("distance_pisteFav_distance");
                            distancePisteFavName = total.getString("distance_pisteFav_name");
                            distancePisteFavDifficulty = total.getString("distance_pisteFav_difficulty");
                            dureePisteFavTps = total.getString("duree_pisteFav_duree");
                            dureePisteFavName = total.getString("duree_pisteFav_name");
                            dureePisteFavDifficulty = total.getString("duree_pisteFav_difficulty");

                            aerialFav = total.getString("aerial_fav");
                            domainePourcent = total.getString("decouverteDomaine");

                            // Distance, time and share for aerialway, other, downhill and
                            // snow-park terrain.
                            aerialDistance = typologie.getString("aerialway_distance");
                            aerialDuree = typologie.getString("aerialway_duree");
                            aerialPourcentage = typologie.getString("aerialway_pourcentage");
                            autreDistance = typologie.getString("autre_distance");
                            autreDuree = typologie.getString("autre_duree");
                            autrePourcentage = typologie.getString("autre_pourcentage");
                            downhillDistance = typologie.getString("downhill_distance");
                            downhillDuree = typologie.getString("downhill_duree");
                            downhillPourcentage = typologie.getString("downhill_pourcentage");
                            snowparkDistance = typologie.getString("snow_park_distance");
                            snowparkDuree = typologie.getString("snow_park_duree");
                            snowparkPourcentage = typologie.getString("snow_park_pourcentage");

                            // The argument order must match the StatsDetail constructor exactly.
                            // Every argument after statsList is a String, so a swapped pair would
                            // still compile.
                            statsDetailList.add(new StatsDetail(date, statsList, advancedDistance, advancedDuree,
                                    advancedPourcentage, easyDistance, easyDuree, easyPourcentage, intermediateDistance,
                                    intermediateDuree, intermediatePourcentage, noviceDistance, noviceDuree, novicePourcentage,
                                    decouverte, distanceTotale, dureeTotale, profil, vitesseMax, vitesseMaxPiste, vitesseMaxTimestamp,
                                    aerialDistance, aerialDuree, aerialPourcentage, autreDistance, autreDuree, autrePourcentage,
                                    downhillDistance, downhillDuree, downhillPourcentage, snowparkDistance, snowparkDuree,
                                    snowparkPourcentage, denivelePos, deniveleNeg, distancePisteFavKm, distancePisteFavName,
                                    distancePisteFavDifficulty, dureePisteFavTps, dureePisteFavName, dureePisteFavDifficulty,
                                    aerialFav, domainePourcent, urlGpx));
                        }

                        // AFFICHAGE DE LA DATE DU DEBUT DES STATISTIQUES
                        if (days.length() > 0) {
                            // The last formatted date is taken as the start. Splitting on spaces
                            // makes index 1 the date part after the weekday name. The existing
                            // debutStat text stays as a prefix, and that date is appended after a
                            // space.
                            String[] dateDebut = dateList.get(dateList.size() - 1).split(" ");
                            String debut = debutStat.getText() + " " + dateDebut[1];
                            debutStat.setText(debut);

                            // For this site ID the speed slot shows nbJours under the joursSkiTot
                            // label. Every other site shows vitesseMaxG with a line break before
                            // the unit, so 42 becomes 42, a new line, then KM/H. Both values come
                            // from the global-stats branch.
                            if (ConstantCore.SITE_ID.equals("12")) {
                                inputVitesseMax.setText(nbJours);
                                vitesseMaxTV.setText(getResources().getString(R.string.joursSkiTot));
                                Log.d("SITeSTAT", "c'est 12");
                            } else {
                                Log.d("SITeSTAT", "pas 12");
                                inputVitesseMax.setText(String.format("%s \nKM/H", vitesseMaxG));
                                vitesseMaxTV.setText(getResources().getString(R.string.record_vitesse_max));
                            }


                            // Distance uses the same line-break layout. Discovery gets a space and
                            // a percent sign, so 35 becomes 35 %.
                            inputDistanceTotale.setText(String.format("%s \nKM", distanceG));
                            inputTempsTotal.setText(dureeG);
                            inputDecouverteDomaine.setText(String.format("%s %s", decouverteG, "%"));
                            // The adapter gets the dates and the details as parallel lists in the
                            // same day order. With an empty USERSTATS array this block is skipped
                            // and the list stays without an adapter.
                            mAdapter = new StatAdapter(dateList, statsDetailList);
                            recyclerView.setAdapter(mAdapter);
                        }
                    }
                } else {
                    // Status was false.
                    Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        } else {
            // No response text was delivered.
            Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }
}
