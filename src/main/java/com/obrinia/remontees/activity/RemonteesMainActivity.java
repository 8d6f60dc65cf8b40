/*
 * Shows the lift status screen: on creation it sends two requests through ObriniaClient, one for a
 * summary by lift type and one for per-lift details, and every answer comes back through
 * OnSocketCompleted. Each successful answer fills shared fields (type list, type flags, update
 * date, open and planned counts, lift list) and sets its own done flag. The view pager and tab
 * strip are built and the loading text hidden only when both flags are set, so the two answers can
 * be handled in either order. The legend button reads the type flags at click time.
 */
package com.obrinia.remontees.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.remontees.R;
import com.obrinia.remontees.adapter.RemonteesPageAdapter;
import com.obrinia.remontees.objects.DialogLegendeRM;
import com.obrinia.remontees.objects.Remontees;
import com.obrinia.remontees.objects.TypesRemontees;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemonteesMainActivity extends AppCompatActivity implements OnSocketCompleted {

    private ViewPager vpPager;
    private RemonteesPageAdapter adapterViewPager;
    private TextView chargement ;
    /**
     * Filled one entry per lift from the GET_AERIALS answer and handed to the page adapter.
     */
    private ArrayList<Remontees> listRemontees= new ArrayList<> ();
    /**
     * Filled one entry per key of the summary's Synthese object, pairing the type name with its
     * count.
     */
    private ArrayList<TypesRemontees> listTypesRemontees=new ArrayList<> ();
    private JSONObject mesRemontees;
    /**
     * Done flags, one per request; both must be true before the pages are built.
     */
    private boolean syntheseRM =false;
    private boolean detailRM =false;
    private TabLayout tabs;
    /**
     * Set to true when the summary holds the matching type name; passed to the legend dialog.
     */
    private boolean telesiege = false;
    private boolean tapis = false;
    private boolean cabine = false;
    private boolean teleski = false;
    private boolean funiculaire = false;
    private boolean telepherique = false;
    /**
     * Update date, already reformatted for display, taken from the summary answer.
     */
    private String dateMAJ;
    private String nbRMOuvertes;
    private String nbRMPrevues;


    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration config = new Configuration();
        SharedPreferences pref = newBase.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        // Builds a configuration whose locale comes from the language tag saved in preferences.
        config.setLocale(Locale.forLanguageTag(pref.getString(ConstantCore.LANGUAGE, "")));
        Context newContext = newBase.createConfigurationContext(config);
        super.attachBaseContext(newContext);
        // Runs after super.attachBaseContext so that the Play Core split support is installed on
        // the attached context.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_remontees_main);
        getUI ();
        placeToolbar ();
        // Both requests are sent back to back; the handler does not depend on which answer arrives
        // first.
        getSyntheseRemontees();
        getDetailRemontees();

        Button btnLegende = ((Button) findViewById(R.id.btnLegende));
        btnLegende.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // A new dialog is built on each click, so it shows the flags as they stand once the
               // summary has been handled.
               new DialogLegendeRM(RemonteesMainActivity.this, telesiege, tapis, cabine, teleski, funiculaire, telepherique).show();
            }
        });
    }

    private void configureViewPagerAndTabs (){
        // Receives the lists and strings as they are once both answers are in, which is why it is
        // only called from the completion check.
        adapterViewPager= new RemonteesPageAdapter(getSupportFragmentManager (), getBaseContext (), listTypesRemontees, nbRMOuvertes, nbRMPrevues,dateMAJ, listRemontees);
        vpPager.setAdapter (adapterViewPager);
        // Attaches the view pager to the tab strip
        tabs.setupWithViewPager(vpPager);
        tabs.setTabMode(TabLayout.MODE_FIXED);
        // For that site id the pager is moved to the second page; the switch is posted so that it
        // runs after the adapter and tabs set up above.
        if ("68".equals(ConstantCore.SITE_ID)){
            vpPager.post(new Runnable() {
                @Override
                public void run() {
                    vpPager.setCurrentItem(1);
                }
            });
        }
    }

    private void getUI () {
        chargement = (TextView) findViewById (R.id.chargement) ;
        tabs = (TabLayout) findViewById(R.id.tab_pager_remontees);
        vpPager=(ViewPager) findViewById (R.id.viewpager_remontees);
    }

    private void placeToolbar () {
        Toolbar toolbar = (Toolbar) findViewById (R.id.toolbar);
        TextView title = (TextView) findViewById (R.id.titleToolbar);
        title.setText (getResources ().getString (R.string.titleRemontees));
        setSupportActionBar (toolbar);
        getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
    }

    @Override
    public  boolean onOptionsItemSelected(MenuItem item){
        // The toolbar's up arrow closes the screen.
        if (item.getItemId () == android.R.id.home) {
            finish ();
        }
        return super.onOptionsItemSelected (item);
    }

    private void getSyntheseRemontees (){
        String message = null;
        try {
            // If building the message throws, the exception is only printed and message stays null
            // when passed to execute.
            message = ObriniaHelpers.generateMessageRemonteeSynthese(ConstantCore.SITE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d ("SYNTHESE", "message : "+message);
        new ObriniaClient (this, this.getBaseContext()).execute(message);
    }

    private void getDetailRemontees (){
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageRemontee(ConstantCore.SITE_ID,ConstantCore.SAISON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d ("rm", "message : "+message);
        new ObriniaClient (this, this.getBaseContext()).execute(message);

    }
    @Override
    public void OnSocketCompleted(String response) {
        // A null response shows the service problem message.
        if (response!=null){
            try {
                JSONObject jsonResp;
                jsonResp = new JSONObject (response);
                Log.d ("RMActivity", "response : "+jsonResp.toString());
                // getBoolean and getString throw JSONException when the key is missing; the catch
                // below shows the service problem message.
                boolean status = jsonResp.getBoolean("Status");
                Log.d ("RMActivity", "status : "+status);
                String function = jsonResp.getString ("Function");
                if (function.equals ("GET_AERIAL_SYNTHESE")) {
                    // A false status for a known function shows nothing and leaves its flag false,
                    // so the loading text stays.
                    if (status) {
                        JSONObject jsonRes = new JSONObject(response);
                        Log.d ("RMActivity", "resultjson : "+jsonRes);
                        // Synthese holds its object as a string, so it is parsed a second time.
                        mesRemontees = new JSONObject(jsonRes.getString("Synthese"));
                        for (int i = 0; i < mesRemontees.length(); i++) {
                            // Each key becomes a type entry with its int count, e.g. "Téléskis": 5
                            // gives ("Téléskis", 5) and also sets teleski below.
                            listTypesRemontees.add(new TypesRemontees(mesRemontees.names().get(i).toString(), mesRemontees.getInt(mesRemontees.names().get(i).toString())));
                            Log.d ("RMREFRESH", mesRemontees.names().get(i) + "");

                            if (mesRemontees.names().get(i).equals( "Tapis roulant")){
                                tapis=true;
                            }else if (mesRemontees.names().get(i).equals( "Télésièges")){
                                telesiege=true;
                            }else if (mesRemontees.names().get(i).equals( "Télécabines")){
                                cabine=true;
                            }else if (mesRemontees.names().get(i).equals( "Téléskis")){
                                teleski=true;
                            }else if (mesRemontees.names().get(i).equals( "Téléphérique")){
                                telepherique=true;
                            }else if (mesRemontees.names().get(i).equals( "Funiculaire")){
                                funiculaire=true;
                            }
                        }
                        // Converts the feed date from year-month-day with seconds to
                        // day/month/year without seconds.
                        dateMAJ = Utils.formateDateFromstring ("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm", jsonRes.getString ("DateInfoFlux"));
                        nbRMOuvertes = jsonRes.getString ("Total_Ouvert");
                        nbRMPrevues = jsonRes.getString ("Total_Prevu");
                        syntheseRM=true;

                    }
                }else if (function.equals ("GET_AERIALS")) {
                    if (status){
                        JSONObject jsonRes= new JSONObject(response);
                        // Aerials holds a JSON array as a string, so it is parsed again here.
                        JSONArray jsonRemontees = new JSONArray(jsonRes.getString("Aerials"));
                        for (int i=0; i<jsonRemontees.length (); i++){
                            JSONObject remontee =new JSONObject(jsonRemontees.get(i).toString());
                            String name = remontee.getString("Name");
                            String secteur = remontee.getString("Secteur");
                            String type = remontee.getString("Type");
                            String etat = remontee.getString("Status");
                            // -100 marks a lift with no usable map position; it stays when Plan_XY
                            // is absent or cannot be read.
                            int planX = -100, planY = -100;
                            if (remontee.has("Plan_XY")) {
                                try {
                                    planX = remontee.getJSONArray("Plan_XY").getInt(0);
                                    planY = remontee.getJSONArray("Plan_XY").getInt(1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            String horaire =  remontee.getString("Horaire");
                            // The server can send the literal text "null", or a text with no
                            // dash; it becomes a zero opening and closing time.
                            if (horaire.equals ("null") || !horaire.contains ("-"))
                            {
                                horaire="0 - 0";
                            }
                            // "08:30 - 16:45" splits into "08:30 " and " 16:45", trimmed below to
                            // opening and closing times; with several dashes, only the first two
                            // pieces are used.
                            String arrayHoraires[] = horaire.split ("-");
                            listRemontees.add(new Remontees(name, etat, type, secteur, planX, planY, arrayHoraires[0].trim(), arrayHoraires[1].trim() ));

                        }
                        detailRM = true;
                    }
                }else{
                    // An unknown Function value shows the service problem message.
                    Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                }
                // Checked after every answer, so whichever of the two requests completes last
                // triggers the page setup.
                if (syntheseRM&&detailRM){
                    configureViewPagerAndTabs ();
                    chargement.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }
}
