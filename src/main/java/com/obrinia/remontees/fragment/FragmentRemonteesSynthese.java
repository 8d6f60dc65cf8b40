/*
 * Shows how many lifts are open for each lift type, along with the total open and the last update
 * time. The first values come from the fragment arguments. A swipe refresh sends a synthesis
 * request through ObriniaClient, and OnSocketCompleted parses the reply. Both paths walk
 * listTypesRemontees and match each type name against six fixed labels to fill a counter and show
 * its layout. After that, the layout of each type still unflagged is hidden, using six boolean
 * fields. getUI must run first, because it binds the views and leaves them invisible until data is
 * shown.
 */
package com.obrinia.remontees.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.remontees.R;
import com.obrinia.remontees.objects.TypesRemontees;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRemonteesSynthese extends Fragment implements OnSocketCompleted, SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    /**
     * Counts and date are kept as text, exactly as received or formatted, and are shown after a
     * label prefix.
     */
    private String nbRMOuvertes, nbRMPrevues, dateMajRM;
    private TextView nbTelesiege, nbTapis, nbCabine, nbTeleski, nbTelepherique, nbFuniculaire, dateMaj, ouvertTotal, chargement;
    /**
     * One flag per lift type, set to true when that type is found in listTypesRemontees. They are
     * fields that are only ever set to true, so a type seen once is left out of the GONE pass on
     * later updates.
     */
    private boolean tapis = false, telesiege = false, cabine = false, teleski = false, telepherique = false, funiculaire = false;
    private LinearLayout tapisLayout, telesiegeLayout, cabineLayout, teleskiLayout, telepheriqueLayout, funiculaireLayout;
    private GridLayout gridLayout;
    /**
     * Filled from the arguments; OnSocketCompleted adds the parsed types to the end of whatever it
     * already holds.
     */
    private ArrayList<TypesRemontees> listTypesRemontees = new ArrayList<>();
    /**
     * Holds the last parsed Synthese object, which maps type names to open counts.
     */
    private JSONObject mesRemontees;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Stores the counts and the date as strings and the type list as a Serializable; onCreateView
     * reads them back under the same keys.
     */
    public static FragmentRemonteesSynthese newInstance(ArrayList<TypesRemontees> listRM, String openRM, String prevueRM, String dateMAJ) {
        FragmentRemonteesSynthese fragment = new FragmentRemonteesSynthese();
        Bundle args = new Bundle();
        args.putString("RM_OUVERT", openRM);
        args.putString("RM_PREVU", prevueRM);
        args.putString("DATE_MAJ", dateMAJ);
        args.putSerializable("TYPES_RM", listRM);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentRemonteesSynthese() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getContext();
        View rootView = inflater.inflate(R.layout.fragment_remontees_synthese, container, false);
        // getUI comes before the argument values are written into the views it binds.
        getUI(rootView);
        if (getArguments() != null) {
            listTypesRemontees = (ArrayList<TypesRemontees>) getArguments().getSerializable("TYPES_RM");
            // These values were stored with putString; getSerializable reads them back because
            // String is Serializable.
            nbRMOuvertes = (String) getArguments().getSerializable("RM_OUVERT");
            nbRMPrevues = (String) getArguments().getSerializable("RM_PREVU");
            dateMajRM = (String) getArguments().getSerializable("DATE_MAJ");
            ouvertTotal.setText(getString(R.string.ouverte) + " " + nbRMOuvertes);
            dateMaj.setText(getString(R.string.lastUpdate) + " " + dateMajRM);
            // A type name must match a label exactly, including case and accents; an unknown name
            // changes nothing. If a label appears twice, the later count overwrites the earlier
            // one.
            for (int i = 0; i < listTypesRemontees.size(); i++) {
                if (listTypesRemontees.get(i).getTypeRemontee().equals("Tapis roulant")) {
                    // Appending "" turns the count into text before it is passed to setText.
                    nbTapis.setText(listTypesRemontees.get(i).getNbRMopen() + "");
                    tapisLayout.setVisibility(View.VISIBLE);
                    tapis = true;
                } else if (listTypesRemontees.get(i).getTypeRemontee().equals("Télésièges")) {
                    nbTelesiege.setText(listTypesRemontees.get(i).getNbRMopen() + "");
                    telesiegeLayout.setVisibility(View.VISIBLE);
                    telesiege = true;
                } else if (listTypesRemontees.get(i).getTypeRemontee().equals("Télécabines")) {
                    nbCabine.setText(listTypesRemontees.get(i).getNbRMopen() + "");
                    cabineLayout.setVisibility(View.VISIBLE);
                    cabine = true;
                } else if (listTypesRemontees.get(i).getTypeRemontee().equals("Téléskis")) {
                    nbTeleski.setText(listTypesRemontees.get(i).getNbRMopen() + "");
                    teleskiLayout.setVisibility(View.VISIBLE);
                    teleski = true;
                } else if (listTypesRemontees.get(i).getTypeRemontee().equals("Téléphérique")) {
                    nbTelepherique.setText(listTypesRemontees.get(i).getNbRMopen() + "");
                    telepheriqueLayout.setVisibility(View.VISIBLE);
                    telepherique = true;
                } else if (listTypesRemontees.get(i).getTypeRemontee().equals("Funiculaire")) {
                    nbFuniculaire.setText(listTypesRemontees.get(i).getNbRMopen() + "");
                    funiculaireLayout.setVisibility(View.VISIBLE);
                    funiculaire = true;
                }
            }
            // GONE, not INVISIBLE, so types that are missing take no space in the grid.
            if (!tapis) {
                tapisLayout.setVisibility(View.GONE);
            }
            if (!telesiege) {
                telesiegeLayout.setVisibility(View.GONE);
            }
            if (!cabine) {
                cabineLayout.setVisibility(View.GONE);
            }
            if (!teleski) {
                teleskiLayout.setVisibility(View.GONE);
            }
            if (!telepherique) {
                telepheriqueLayout.setVisibility(View.GONE);
            }
            if (!funiculaire) {
                funiculaireLayout.setVisibility(View.GONE);
            }
            // The loading text is hidden only once the counts are written, and then the grid and
            // the date are revealed.
            chargement.setVisibility(View.INVISIBLE);
            gridLayout.setVisibility(View.VISIBLE);
            dateMaj.setVisibility(View.VISIBLE);
        }

        return rootView;
    }
    public void getUI(View v) {
        dateMaj = v.findViewById(R.id.dateMaj);
        ouvertTotal = v.findViewById(R.id.ouvertTotal);
        chargement = v.findViewById(R.id.chargement);
        gridLayout = v.findViewById(R.id.gridLayout);

        telesiegeLayout = v.findViewById(R.id.telesiegelayout);
        tapisLayout = v.findViewById(R.id.tapisLayout);
        cabineLayout = v.findViewById(R.id.cabineLayout);
        teleskiLayout = v.findViewById(R.id.teleskiLayout);
        telepheriqueLayout = v.findViewById(R.id.telepheriqueLayout);
        funiculaireLayout = v.findViewById(R.id.funiculaireLayout);

        nbTelesiege = v.findViewById(R.id.nbTelesiege);
        nbTapis = v.findViewById(R.id.nbTapis);
        nbCabine = v.findViewById(R.id.nbCabine);
        nbTeleski = v.findViewById(R.id.nbTeleski);
        nbTelepherique = v.findViewById(R.id.nbTelepherique);
        nbFuniculaire = v.findViewById(R.id.nbFuniculaire);

        // INVISIBLE keeps the layout space. Without arguments, these views stay hidden until a
        // successful refresh reply.
        gridLayout.setVisibility(View.INVISIBLE);
        dateMaj.setVisibility(View.INVISIBLE);
        telesiegeLayout.setVisibility(View.INVISIBLE);
        tapisLayout.setVisibility(View.INVISIBLE);
        cabineLayout.setVisibility(View.INVISIBLE);
        teleskiLayout.setVisibility(View.INVISIBLE);
        telepheriqueLayout.setVisibility(View.INVISIBLE);
        funiculaireLayout.setVisibility(View.INVISIBLE);
        swipeRefreshLayout = v.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Unlike the detail request, this one takes only the site id. The reply comes back through
     * OnSocketCompleted.
     */
    private void getSyntheseRemontees() {
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageRemonteeSynthese(ConstantCore.SITE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("rm", "message : " + message);
        new ObriniaClient(this, context).execute(message);
    }

    @Override
    public void onRefresh() {
        getSyntheseRemontees();
        // The indicator is stopped right after the request is sent, not when the reply arrives.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void OnSocketCompleted(String result) {
        // A null result means no reply came back, and it gets the same error toast as a parse
        // failure.
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                Log.d("RMActivity", "response : " + json.toString());
                Boolean status = json.getBoolean("Status");
                Log.d("RMActivity", "status : " + status);
                // The value is not used, but getString throws JSONException when Function is
                // missing, so such a reply ends in the toast.
                json.getString("Function");
                // When Status is false, the views keep what they were showing.
                if (status) {
                    JSONObject resultJson = new JSONObject(result);
                    Log.d("RMActivity", "resultjson : " + resultJson);
                    // Synthese is read as text and parsed again. Each key is a type name and each
                    // value is its open count; for example, {"Téléskis": 4} gives the type
                    // "Téléskis" with 4 open.
                    mesRemontees = new JSONObject(resultJson.getString("Synthese"));
                    Log.d("RMActivity", "listOfTypesRM nb init : " + mesRemontees.length());
                    // An empty Synthese object makes names() return null, so the first type is
                    // logged only when there is one.
                    if (mesRemontees.names() != null) {
                        Log.d("RMActivity", "mesRemontees.names(); : " + mesRemontees.names().get(0));
                        Log.d("RMActivity", "mesRemontees.names(); : " + mesRemontees.getString(mesRemontees.names().get(0).toString()));
                    }
                    String typeRemontee;
                    String nbOpen;
                    // length() equals the number of names(), so each index i matches one key.
                    for (int i = 0; i < mesRemontees.length(); i++) {
                        typeRemontee = mesRemontees.names().get(i).toString();
                        // getInt throws JSONException on a value that is not a number, which leads
                        // to the error toast; the count is then turned into text and parsed back
                        // to an int.
                        nbOpen = String.valueOf(mesRemontees.getInt(mesRemontees.names().get(i).toString()));

                        listTypesRemontees.add(new TypesRemontees(typeRemontee, Integer.parseInt(nbOpen)));

                    }

                    String date = resultJson.getString("DateInfoFlux");
                    // Reformats the date from the "yyyy-MM-dd HH:mm:ss" pattern to "dd/MM/yyyy
                    // HH:mm" for display.
                    dateMajRM = Utils.formateDateFromstring("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm", date);

                    // getString also accepts numeric values and returns them as text.
                    nbRMOuvertes = resultJson.getString("Total_Ouvert");
                    nbRMPrevues = resultJson.getString("Total_Prevu");

                    ouvertTotal.setText(getString(R.string.ouverte) + " " + nbRMOuvertes);
                    dateMaj.setText(getString(R.string.lastUpdate) + " " + dateMajRM);
                    // The same matching as in onCreateView, run over the whole list, including any
                    // entries that came from the arguments.
                    for (int i = 0; i < listTypesRemontees.size(); i++) {
                        if (listTypesRemontees.get(i).getTypeRemontee().equals("Tapis roulant")) {
                            nbTapis.setText(listTypesRemontees.get(i).getNbRMopen() + "");
                            tapisLayout.setVisibility(View.VISIBLE);
                            tapis = true;
                        } else if (listTypesRemontees.get(i).getTypeRemontee().equals("Télésièges")) {
                            nbTelesiege.setText(listTypesRemontees.get(i).getNbRMopen() + "");
                            telesiegeLayout.setVisibility(View.VISIBLE);
                            telesiege = true;
                        } else if (listTypesRemontees.get(i).getTypeRemontee().equals("Télécabines")) {
                            nbCabine.setText(listTypesRemontees.get(i).getNbRMopen() + "");
                            cabineLayout.setVisibility(View.VISIBLE);
                            cabine = true;
                        } else if (listTypesRemontees.get(i).getTypeRemontee().equals("Téléskis")) {
                            nbTeleski.setText(listTypesRemontees.get(i).getNbRMopen() + "");
                            teleskiLayout.setVisibility(View.VISIBLE);
                            teleski = true;
                        } else if (listTypesRemontees.get(i).getTypeRemontee().equals("Téléphérique")) {
                            nbTelepherique.setText(listTypesRemontees.get(i).getNbRMopen() + "");
                            telepheriqueLayout.setVisibility(View.VISIBLE);
                            telepherique = true;
                        } else if (listTypesRemontees.get(i).getTypeRemontee().equals("Funiculaire")) {
                            nbFuniculaire.setText(listTypesRemontees.get(i).getNbRMopen() + "");
                            funiculaireLayout.setVisibility(View.VISIBLE);
                            funiculaire = true;
                        }
                    }
                    // Types that were never flagged are collapsed so that they take no space in
                    // the grid.
                    if (!tapis) {
                        tapisLayout.setVisibility(View.GONE);
                    }
                    if (!telesiege) {
                        telesiegeLayout.setVisibility(View.GONE);
                    }
                    if (!cabine) {
                        cabineLayout.setVisibility(View.GONE);
                    }
                    if (!teleski) {
                        teleskiLayout.setVisibility(View.GONE);
                    }
                    if (!telepherique) {
                        telepheriqueLayout.setVisibility(View.GONE);
                    }
                    if (!funiculaire) {
                        funiculaireLayout.setVisibility(View.GONE);
                    }
                    // Revealed only after every counter and layout has been updated.
                    chargement.setVisibility(View.INVISIBLE);
                    gridLayout.setVisibility(View.VISIBLE);
                    dateMaj.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                // Any missing key, any non-numeric count or any reply that is not JSON ends here,
                // and the views are left as they were.
                Toast.makeText(context, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }
}
