/*
 * Shows the weather of each zone for the configured site from the METEOJ1 array of the reply, one
 * zone per row, and offers a button that opens a weather web page in the browser. onCreateView
 * wires the views, reads the preferences and the button, and sends the request. OnSocketCompleted
 * parses the reply into parallel morning and afternoon lists for a new MeteoAdapter and hides the
 * loading text. A null reply, a false Status or a JSON error shows a short toast instead.
 */
package com.obrinia.meteoliste.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.meteoliste.R;
import com.obrinia.meteoliste.adapter.MeteoAdapter;
import com.obrinia.meteoliste.object.Meteo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragMeteoListeDem extends Fragment implements OnSocketCompleted {

    /**
     * The morning list and the afternoon list stay aligned: entry i in both is the same zone, in
     * reply order.
     */
    private List<Meteo> listeDemainMatin = new ArrayList<>();
    private List<Meteo> listeDemainAprem = new ArrayList<>();
    /**
     * Stores each zone's two items as a pair, with the latest zone first. It is refilled with the
     * other lists but not passed to the adapter.
     */
    private List<Meteo> listeDem = new ArrayList<>();

    private MeteoAdapter mAdapter;
    private RecyclerView recyclerView;
    private TextView chargement;
    private Button btnBulletin;

    /**
     * Set in onCreateView, before the button listener can run.
     */
    private SharedPreferences mSharedPref;

    public static FragMeteoListeDem newInstance() {
        return new FragMeteoListeDem();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_meteo_liste_dem, container, false);

        this.getUI(v);

        // A one-span grid gives a plain vertical list.
        GridLayoutManager mGridLayoutManager= new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(mGridLayoutManager);

        mSharedPref = this.getContext().getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);

        // Opens a fixed web address through ACTION_VIEW in whichever app handles it. If no app can
        // view it, startActivity throws ActivityNotFoundException.
        btnBulletin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSharedPref.getString(ConstantCore.LANGUAGE,"");
                Uri uri = Uri.parse("https://chamonix-meteo.com/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // Sent on every view creation, so returning to this page fetches the data again.
        getMeteo();

        return v;
    }

    private void getUI(View v){
        chargement = v.findViewById(R.id.chargement);
        recyclerView = v.findViewById(R.id.recyclerViewMeteoDem);
        btnBulletin = v.findViewById(R.id.btnBulletin);
    }

    /**
     * Builds the request text for ConstantCore.SITE_ID and gives it to a new ObriniaClient, with
     * this fragment as its OnSocketCompleted listener. If building the text throws, the trace is
     * printed and null is what execute receives.
     */
    public void getMeteo() {
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageMeteo(ConstantCore.SITE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("MeteoApdemFrag","message : "+message);
        ObriniaClient mSocket = new ObriniaClient(this, this.getContext());
        mSocket.execute(message);

    }
    @Override
    public void OnSocketCompleted(String result) {
        // A reply that comes after the page was left has no screen to fill.
        if (!isAdded()) return;

        Log.d("MeteoApdemFrag","result : "+result);

        // A null reply, a Status of false, and any JSONException (bad JSON, or a missing or
        // mistyped key) all end in the same service-problem toast.
        if (result != null) {
            try {
                JSONObject response = new JSONObject(result);
                Log.d("MeteoApdemFrag", "response : " + response.toString());
                Boolean status = response.getBoolean("Status");
                Log.d("MeteoApdemFrag", "status : " + status);

                if (status) {

                    response = new JSONObject(result);

                    // The value is taken as text and parsed into an array, so the field may hold a
                    // real array or a string that contains one.
                    JSONArray list = new JSONArray(response.getString("METEOJ1"));
                    // Emptied first, so each reply lists every zone once, however often the view
                    // is made.
                    listeDemainMatin.clear();
                    listeDemainAprem.clear();
                    listeDem.clear();
                    // All thirteen keys read below must be present in each entry. The first
                    // missing key aborts the loop, so the toast shows and the loading text stays.
                    for (int i = 0; i < list.length(); i++) {

                        String date = list.getJSONObject(i).getString("Date");
                        String zone = list.getJSONObject(i).getString("Zone");
                        String matin = list.getJSONObject(i).getString("Matin");
                        String apm = list.getJSONObject(i).getString("Apm");
                        String tpApm = list.getJSONObject(i).getString("TpApm");
                        String tpMatin = list.getJSONObject(i).getString("TpMatin");
                        String vent = list.getJSONObject(i).getString("Vent");
                        String ventDirection = list.getJSONObject(i).getString("VentDirection");
                        String limiteIsotherme = list.getJSONObject(i).getString("LimiteIsotherme");
                        String tpRessentie = list.getJSONObject(i).getString("TpRessentie");
                        String avalanche = list.getJSONObject(i).getString("Avalanche");
                        // getInt also reads numeric strings and truncates decimals, so 7.5 gives
                        // 7.
                        int planX = list.getJSONObject(i).getInt("PlanX");
                        int planY = list.getJSONObject(i).getInt("PlanY");

                        Log.d("MeteoDebug", "matin date : " + date);
                        Log.d("MeteoDebug", "matin zone : " + zone);
                        Log.d("MeteoDebug", "matin matin : " + matin);
                        Log.d("MeteoDebug", "matin apm : " + apm);
                        Log.d("MeteoDebug", "matin tpApm : " + tpApm);
                        Log.d("MeteoDebug", "matin tpMatin : " + tpMatin);
                        Log.d("MeteoDebug", "matin vent : " + vent);
                        Log.d("MeteoDebug", "matin ventDirection : " + ventDirection);
                        Log.d("MeteoDebug", "plan x : " + planX);
                        Log.d("MeteoDebug", "plan y : " + planY);
                        Log.d("MeteoDebug", "avalanche : " + avalanche);

                        // The pair shares zone, wind, felt temperature, isotherm, avalanche and
                        // plan position. The morning item uses Matin and TpMatin, and the
                        // afternoon item uses Apm and TpApm.
                        listeDemainMatin.add(new Meteo(zone, matin, vent, ventDirection, tpMatin, tpRessentie, limiteIsotherme, avalanche, planX, planY));
                        listeDemainAprem.add(new Meteo(zone, apm, vent, ventDirection, tpApm, tpRessentie, limiteIsotherme, avalanche, planX, planY));

                        Meteo meteoMatin = new Meteo(zone, matin, vent, ventDirection, tpMatin, tpRessentie, limiteIsotherme, avalanche, planX, planY);
                        Meteo meteoAprem = new Meteo(zone, apm, vent, ventDirection, tpApm, tpRessentie, limiteIsotherme, avalanche, planX, planY);
                        // Each pair goes in at the front, so zones A then B leave [B morning, B
                        // afternoon, A morning, A afternoon].
                        listeDem.add(0, meteoMatin);
                        listeDem.add(1, meteoAprem);

                    }

                    // A new adapter is built over the filled lists on each successful reply. Only
                    // this path hides the loading text.
                    mAdapter = new MeteoAdapter(listeDemainMatin, listeDemainAprem, "DEMAIN");
                    recyclerView.setAdapter(mAdapter);
                    chargement.setVisibility(View.GONE);


                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(getContext(), getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(getContext(), getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }
}
