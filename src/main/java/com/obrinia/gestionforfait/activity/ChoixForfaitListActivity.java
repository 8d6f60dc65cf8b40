/*
 * Shows the signed-in user's passes in two tabs (current and archived) and drives the Bluetooth
 * e-card from what the server returns. onCreate reads the user identifiers from the launching
 * Intent, builds the UI and sends two requests through ObriniaClient, with this activity as the
 * callback. Every reply arrives in OnSocketCompleted and is routed by its "Function" field. The
 * pass list fills the two ArrayLists and the ViewPager. The activated-pass reply rewrites a local
 * SQLite table, and checkBLE then reads that table to start or stop the Bluetooth e-card. A third
 * request, for the password, is sent only from the purchase button, and its reply opens a
 * site-specific purchase screen.
 */
package com.obrinia.gestionforfait.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.gestionforfait.R;
import com.obrinia.gestionforfait.adapters.ForfaitPageAdapater;
import com.obrinia.gestionforfait.objects.Pass;
import com.obrinia.gestionforfait.services.Bluetooth;
import com.obrinia.gestionforfait.services.SQLiteDataBaseBLE;
import com.obrinia.tutopass.activity.MainTutoForfaitActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.obrinia.core.domain.ConstantCore.APP_ID;
import static com.obrinia.core.domain.ConstantCore.LANGUAGE;
import static com.obrinia.core.domain.ConstantCore.LAUNCH_TUTO_PASS;
import static com.obrinia.core.domain.ConstantCore.PREF;
import static com.obrinia.core.domain.ConstantCore.SITE_ID;
import static com.obrinia.core.domain.ConstantCore.YST_USER_PASSWORD;
import static com.obrinia.core.domain.ConstantCore.showTutoPass;
import static com.obrinia.gestionforfait.domain.ConstantBLE.TABLE_NAME1;

public class ChoixForfaitListActivity extends AppCompatActivity implements OnSocketCompleted, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Gets every parsed pass whose status is not "archived", including "activated" ones, in server
     * order. It is handed by reference to the page adapter in configureViewPagerAndTabs.
     */
    private final ArrayList<Pass> passList = new ArrayList<>();
    /**
     * Gets the passes whose status is exactly "archived". The GET_MY_PASS branch clears it before
     * parsing, while passList is only cleared by reloadUI.
     */
    private final ArrayList<Pass> passListArchived = new ArrayList<>();
    private TextView chargement;
    private TabLayout tabs;
    private ForfaitPageAdapater adapterViewPager;
    private ViewPager vpPager;
    private ImageView infoButton;
    private ImageView crossInfoImageView;
    private CardView ContainerInfoCardView;
    private Button btnAchatForfait;
    private RelativeLayout largeContainerRelativeLayout;
    private String uid;
    private String partnerId;
    private String email;
    private String firstName;
    private String lastName;
    private String firebaseToken;
    /**
     * Becomes true during a GET_MY_PASS parse when any pass is "activated" and has no holder or a
     * holder equal to partnerId. It is reset to false at the start of each successful parse and
     * then passed to the adapter.
     */
    private Boolean onePassAlreadyActiveForMe = false;

    /**
     * Static reference to the most recently created instance, set in onCreate. Code that has no
     * reference to this activity can use it to reach getDb, reloadUI or launchScanRfid.
     */
    static ChoixForfaitListActivity passActivity;
    private Bluetooth bluetooth;
    private SQLiteDataBaseBLE db;
    /**
     * Request code for the system "enable Bluetooth" prompt started in checkBLE. onActivityResult
     * only reacts to results that carry this code.
     */
    private int REQUEST_ENABLE_BLE = 4827;

    /**
     * Returns null until onCreate has run at least once, because the field is only assigned there.
     */
    public static ChoixForfaitListActivity getPassActivity() {
        return passActivity;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Builds a configuration whose locale comes from the language saved in the app
        // preferences. Every resource string on this screen then follows the in-app language
        // choice rather than the device locale.
        Configuration overrideConfiguration = new Configuration();
        SharedPreferences prefs = base.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String language = prefs.getString(LANGUAGE, "");
        overrideConfiguration.setLocale(Locale.forLanguageTag(language));
        Context context = base.createConfigurationContext(overrideConfiguration);
        super.attachBaseContext(context);
        // SplitCompat.install lets this activity load code and resources from on-demand feature
        // modules. goToForfait depends on this, because it loads purchase activities by class
        // name.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. getUI must run before closeInfo and before the tab setup, because
        // they use the views it finds. getInfosIntent must run before sendRequests, because the
        // request messages are built from partnerId and uid.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choix_forfait_list);
        getUI();
        getInfosIntent();
        placeToolbar();
        // Published before the requests are sent, so the instance can already be reached while
        // replies are pending.
        passActivity = this;
        db = new SQLiteDataBaseBLE(this);

        // Sends both requests at once. The replies can arrive in any order, and each one is
        // handled on its own in OnSocketCompleted.
        sendRequests();

        closeInfo();
        // Une fois l'activity prête, on lance automatiquement le tuto pass si besoin
        if (LAUNCH_TUTO_PASS && showTutoPass) {
            // The global flag is cleared before the tutorial starts, so a later onCreate does not
            // open it again while the flag stays false.
            showTutoPass = false;
            Intent tutoIntent = new Intent(this, MainTutoForfaitActivity.class);
            setInfosIntent(tutoIntent);
            startActivity(tutoIntent);
        }
    }

    // Fonction de placement de la toolbar.
    private void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleToolbar = findViewById(R.id.titleToolbar);
        // Titre spécifique pour le site 51
        if (SITE_ID.equals("51")) {
            // SITE_ID is compared as a string. Only this one value picks the alternative title
            // string.
            titleToolbar.setText(getResources().getString(R.string.titlePassesVI));
        } else {
            titleToolbar.setText(getResources().getString(R.string.titlePasses));
        }
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose press is handled by onOptionsItemSelected through
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // recupération des infos de l'activité précedente.
    private void getInfosIntent() {
        // getStringExtra returns null for a missing key, so any of these fields can be null. They
        // are forwarded to the next screens as they are.
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
    }

    // Passage d'infos à l'activité suivante.
    private void setInfosIntent(Intent intent) {
        // Uses the same six keys that getInfosIntent reads, so the next activity can read them the
        // same way.
        intent.putExtra("UID", uid);
        intent.putExtra("EMAIL", email);
        intent.putExtra("PARTNER_ID", partnerId);
        intent.putExtra("FIRSTNAME", firstName);
        intent.putExtra("LASTNAME", lastName);
        intent.putExtra("FIREBASE_TOKEN", firebaseToken);
    }

    /**
     * Puts the screen back into its loading state and empties both lists.
     * setVisibilityAfterReload, or configureViewPagerAndTabs when it sees both views hidden, shows
     * the pager again.
     */
    public void reloadUI() {
        passList.clear();
        passListArchived.clear();
        vpPager.setVisibility(View.GONE);
        tabs.setVisibility(View.GONE);
        chargement.setVisibility(View.VISIBLE);
        chargement.setText(getResources().getString(R.string.loading).toUpperCase());
    }

    /**
     * Undoes the GONE state that reloadUI sets on the pager and the tabs.
     */
    public void setVisibilityAfterReload() {
        vpPager.setVisibility(View.VISIBLE);
        tabs.setVisibility(View.VISIBLE);
    }

    /**
     * Starts ScanNfcActivity from the given context instead of this activity, so a caller in
     * another window can start it. The new holder fields and the flags go to the scanner together
     * with the pass identifiers and the user extras.
     */
    public void launchScanRfid(Boolean changeSupport, Context context, Pass pass, String firstNameNewHolder, String lastNameNewHolder, String birthdayNewHolder, Boolean launchFromRfidInfosCustomer) {
        Intent intent = new Intent(context, ScanNfcActivity.class);
        intent.putExtra("changeSupport", changeSupport);
        intent.putExtra("launchFromRfidInfosCustomer", launchFromRfidInfosCustomer);
        intent.putExtra("firstNameNewHolder", firstNameNewHolder);
        intent.putExtra("lastNameNewHolder", lastNameNewHolder);
        intent.putExtra("birthdayNewHolder", birthdayNewHolder);
        intent.putExtra("customerNumberHolderPass", pass.getCustomerNumberHolder());
        intent.putExtra("activedPass", pass.getActivedPass());
        intent.putExtra("idPass", pass.getPassId());
        intent.putExtra("passType", pass.getPassType());
        setInfosIntent(intent);
        context.startActivity(intent);
    }

    public SQLiteDataBaseBLE getDb() {
        return db;
    }

    /**
     * Asks for the pass list first and then for the activated pins. Both go through separate
     * client instances, and no call waits for the other.
     */
    public void sendRequests() {
        getPassRequest();
        getPinCode();
    }

    public void getPinCode(){
        String msg = null;
        try {
            // Builds the activated-pass request. The reply is handled in the CHECK_ACTIVATED_PASS
            // branch of OnSocketCompleted, which rewrites the pin table and then runs checkBLE.
            msg = ObriniaHelpers.generateMessageCheckActivatedPass(partnerId, uid, SITE_ID, APP_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("PIN", msg);
        ObriniaClient request = new ObriniaClient(this, getApplicationContext());
        request.execute(msg);
    }

    private void getMdpBD() {
        //On envoie la demande de récupération au serveur
        String msg = null;
        try {
            // Requests the stored password. Its reply is handled in the GET_PASSWORD branch, which
            // calls goToForfait only when the password is not empty.
            msg = ObriniaHelpers.generateMessageGetMotDePasse(partnerId, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ObriniaClient request = new ObriniaClient(this, getApplicationContext());
        request.execute(msg);
    }

    // Fonction pour la requête de récupération de mes pass auprès du serveur yst.
    private void getPassRequest() {
        String message = null;
        try {
            // Builds the request for the user's passes. Its reply fills passList and
            // passListArchived in the GET_MY_PASS branch.
            message = ObriniaHelpers.generateMessageGetMyPass(partnerId, uid, SITE_ID, APP_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ObriniaClient request = new ObriniaClient(this, getApplicationContext());
        request.execute(message);
    }

    // Affiche la page d'infos.
    private void openInfo() {
        // The full-screen container sits behind the info card, so a tap outside the card reaches
        // its listener and closes the panel.
        largeContainerRelativeLayout.setVisibility(View.VISIBLE);
        ContainerInfoCardView.setVisibility(View.VISIBLE);
    }

    // Ferme la page d'infos.
    private void closeInfo() {
        largeContainerRelativeLayout.setVisibility(View.GONE);
        ContainerInfoCardView.setVisibility(View.GONE);
    }

    // recupération de l'ui.
    private void getUI() {
        chargement = findViewById(R.id.chargement);
        tabs = findViewById(R.id.tab_pager_forfaits);
        vpPager = findViewById(R.id.viewpager_forfaits);
        infoButton = findViewById(R.id.infoButton);
        crossInfoImageView = findViewById(R.id.crossInfoImageView);
        largeContainerRelativeLayout = findViewById(R.id.largeContainerRelativeLayout);
        ContainerInfoCardView = findViewById(R.id.ContainerInfoCardView);
        btnAchatForfait = findViewById(R.id.btnAchatForfait);

        // Au clic sur le pivot achat forfait.
        btnAchatForfait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check co internet
                if (Utils.getConnectivityStatus(ChoixForfaitListActivity.this)) {
                    // A saved non-empty password skips the network round trip. An empty one
                    // triggers getMdpBD, and goToForfait then runs later from the reply.
                    SharedPreferences storage = getApplicationContext().getSharedPreferences(PREF, MODE_PRIVATE);
                    String mdp = storage.getString(YST_USER_PASSWORD, "");
                    if (mdp.equals("")) {
                        getMdpBD();
                    } else {
                        goToForfait(mdp);
                    }
                } else {
                    Utils.demandeInternetForService(ChoixForfaitListActivity.this);
                }
            }
        });
        // au clic sur le pivot d'info.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInfo();
            }
        });
        // au clic en dehors de la card d'info.
        largeContainerRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInfo();
            }
        });
        // au clic sur le croix de la page d'info.
        crossInfoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInfo();
            }
        });
        // For this one site, both the purchase entry and the info entry are hidden, so the
        // purchase flow cannot be started from this screen.
        if (SITE_ID.equals("51")) {
            btnAchatForfait.setVisibility(View.GONE);
            infoButton.setVisibility(View.GONE);
        }
    }

    // Applique les actions au clic sur la flèche retour.
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Finishing removes this screen. The call then falls through to the super implementation
        // for all items.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // Configuration des onglets.
    private void configureViewPagerAndTabs() {
        // A new adapter is built on every call, and it reads the current lists and the active-pass
        // flag. The lists must be filled before this runs.
        adapterViewPager = new ForfaitPageAdapater(getSupportFragmentManager(), getBaseContext(), passList, passListArchived, onePassAlreadyActiveForMe);
        vpPager.setAdapter(adapterViewPager);
        tabs.setupWithViewPager(vpPager);
        tabs.setTabMode(TabLayout.MODE_FIXED);
        // This path covers the case where reloadUI hid both views. The views are shown again only
        // once the new data is bound.
        if (tabs.getVisibility() == View.GONE && vpPager.getVisibility() == View.GONE) {
            setVisibilityAfterReload();
        }
        // si il y a un onglet precedement selectionné avant l'activité, on le selectionne
        if (getIntent().getExtras().containsKey("POS")) {
            // POS is set by onRefresh to the tab selected before the restart, so the user comes
            // back to the same tab. Without it, the pager stays on its default tab.
            tabs.getTabAt(getIntent().getIntExtra("POS", 0)).select();
        }
    }

    //Redirige vers l'application de gestion de forfait de l'enceinte.
    private void goToForfait(String mdp) {
        // Each of the four SITE_ID values maps to a purchase activity in another module, which
        // gets the user extras plus the password under "MDP". Any other SITE_ID does nothing.
        if (SITE_ID.equals("63")) {
            try {
                // The class is looked up by name at runtime, so this module needs no compile-time
                // dependency on the site modules. If the class is absent, the exception is only
                // printed and the user stays here.
                Class c = Class.forName("com.obrinia.fontromeu.activity.AchatForfaitActivity");
                Intent intentTuto = new Intent(this, c);
                setInfosIntent(intentTuto);
                intentTuto.putExtra("MDP", mdp);
                startActivity(intentTuto);
                // Finishing takes this list out of the back stack once the purchase screen has
                // started.
                finish();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (SITE_ID.equals("62")) {
            try {
                Class c = Class.forName("com.obrinia.skyvall.activity.AchatForfaitObriniaActivity");
                Intent intentTuto = new Intent(this, c);
                setInfosIntent(intentTuto);
                intentTuto.putExtra("MDP", mdp);
                startActivity(intentTuto);
                finish();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (SITE_ID.equals("68")) {
            try {
                Class c = Class.forName("com.obrinia.pelvoux_vallouise.activity.AchatForfaitObriniaActivity");
                Intent intentTuto = new Intent(this, c);
                setInfosIntent(intentTuto);
                intentTuto.putExtra("MDP", mdp);
                startActivity(intentTuto);
                finish();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (SITE_ID.equals("69")) {
            try {
                Class c = Class.forName("com.obrinia.grand_bornand.activity.AchatForfaitObriniaActivity");
                Intent intentTuto = new Intent(this, c);
                setInfosIntent(intentTuto);
                intentTuto.putExtra("MDP", mdp);
                startActivity(intentTuto);
                finish();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    // -> Fonction qui adapte la réponse du code Yst à afficher par rapport au code de serialisation.
    //      (Elle inverse l'ordre des groupes de caractères 2 a 2)
    private String adaptCode(String code) {
        // Walks from the end of the string in steps of two and appends each two-character pair.
        // For example, "A1B2C3" gives "C3B2A1". An empty string gives an empty result.
        String newCode = "";
        for (int i = code.length() - 1; i >= 0; i -= 2) {
            newCode += code.substring(i - 1, i + 1);
        }
        return newCode;
    }

    // Réception de l'information JSON du serveur pour les pass.
    @Override
    public void OnSocketCompleted(String result) {
        // A null result and any JSONException both end in setOfflineMode. A parse error inside a
        // pass therefore drops the rest of that reply.
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The value read here is compared in the first and third branches, while the
                // GET_PASSWORD branch reads the field again with get.
                String function = jsonObject.getString("Function");
                if (function.equals("GET_MY_PASS")) { // si la réponse est la liste des pass
                    // equals(true) matches only a JSON boolean true. A string "true" or a missing
                    // value does not take this branch.
                    if (jsonObject.get("Status").equals(true)) {
                        // Cleared before the loop, so the flag reflects only the passes in this
                        // reply.
                        onePassAlreadyActiveForMe = false;
                        JSONArray passTab = jsonObject.getJSONArray("PASS");
                        // si on a des pass associés a nos UID
                        if (passTab.length() != 0) {
                            // Only the archived list is reset here. Current passes are added to
                            // whatever passList already holds.
                            passListArchived.clear();
                            for (int i = 0; i < passTab.length(); i++) { // on parcourt tous les pass
                                JSONObject jsonObjectPass = passTab.getJSONObject(i);
                                Log.d("ChoixForfaitListActivity", "pass : " + jsonObjectPass);
                                // Recuperation des clefs et nom du pass
                                String activedPass = jsonObjectPass.getString("Actived_Pass");
                                String passId = jsonObjectPass.getString("Pass_ID");
                                String passName = jsonObjectPass.getString("Pass_Name");
                                String passImageUrl = jsonObjectPass.getString("Pass_Image");
                                String activateDate = jsonObjectPass.getString("Activate_Date");
                                // org.json getString turns a JSON null into the text "null", so
                                // each nullable field is compared with that text and replaced by
                                // an empty string.
                                if (activateDate.equals("null")) {
                                    activateDate = "";
                                }
                                // recuperation du statut (actif ou archivé)
                                String status = jsonObjectPass.getString("Status");
                                // recuperation du support du pass
                                String supportType = jsonObjectPass.getString("Support_Type");
                                // recuperation du numero client du porteur
                                String customerNumberHolder = jsonObjectPass.getString("CustomerNumber_Holder");
                                if (customerNumberHolder.equals("null")) {
                                    customerNumberHolder = "";
                                }
                                // recuperation du numero client de l'acheteur
                                String customerNumberBuyer = jsonObjectPass.getString("CustomerNumber_Buyer");
                                if (customerNumberBuyer.equals("null")) {
                                    customerNumberBuyer = "";
                                }
                                // recuperation des informations du porteur
                                String holderFirstName = jsonObjectPass.getString("Holder_Firstname");
                                if (holderFirstName.equals("null")) {
                                    holderFirstName = "";
                                }

                                String holderLastName = jsonObjectPass.getString("Holder_Lastname");
                                if (holderLastName.equals("null")) {
                                    holderLastName = "";
                                }

                                String holderBirthday = jsonObjectPass.getString("Holder_Birthday");
                                if (holderBirthday.equals("null")) {
                                    holderBirthday = "";
                                }
                                // recuperation de l'etat du premierAcces pour le pass
                                Boolean firstAccessInfo = jsonObjectPass.getBoolean("First_Access_Info");
                                // droits d'accès toujours autorisés
                                Boolean authorizedAccess = true;
                                // recuperation des validités
                                String startValidity = jsonObjectPass.getString("Start_Validity");
                                if (startValidity.equals("null")) {
                                    startValidity = "";
                                }

                                String endValidity = jsonObjectPass.getString("End_Validity");
                                if (endValidity.equals("null")) {
                                    endValidity = "";
                                }
                                // recuperation du credit de jours
                                String credit = jsonObjectPass.getString("Credit");
                                //recuperation du code rfid du badge
                                String rfidUid = jsonObjectPass.getString("Rfid_Uid");
                                if (rfidUid.equals("null")) {
                                    rfidUid = "";
                                }
                                // on adapte le code pour la serialisation
                                String rfidUidAdapted = adaptCode(rfidUid);

                                // recuperation des options
                                ArrayList<String> passOption = new ArrayList<>();
                                // Each option object must have a "Libelle" field that holds a
                                // string. Any other type makes the cast throw a
                                // ClassCastException, which the JSONException handler does not
                                // catch.
                                JSONArray options = jsonObjectPass.getJSONArray("Option");
                                for (int j = 0; j < options.length(); j++) {
                                    JSONObject jsonObjectOption = options.getJSONObject(j);
                                    passOption.add((String) jsonObjectOption.get("Libelle"));
                                }
                                // transformation du credit en int
                                int creditInt;
                                // A null credit becomes -1 as a marker for "no credit value".
                                // Otherwise the text is parsed, so "3" gives 3.
                                if (credit.equals("null")) {
                                    creditInt = -1;
                                } else {
                                    creditInt = Integer.parseInt(credit);
                                }
                                //Formatage des date
                                if (!startValidity.isEmpty()) // si la valeur n'est pas vide
                                {
                                    // Formatting runs only on non-empty values, so a missing start
                                    // date stays empty.
                                    startValidity = transformDate(startValidity);
                                }
                                //Si une date de fin est envoyée, on la transforme
                                if (!endValidity.isEmpty()) {
                                    // The end date keeps its hours and minutes, while the start
                                    // date keeps only the day.
                                    endValidity = transformDateWithHour(endValidity);
                                } else { //Sinon, c'est que son forfait n'a pas encore été utilisé
                                    // An empty end validity is replaced by a "waiting for first
                                    // use" text. Pass therefore always gets a non-empty display
                                    // string here.
                                    endValidity = getString(R.string.waitPremierPassage);
                                }
                                //on check si un forfait me correspondant est actif
                                if (status.equals("activated") && (customerNumberHolder.isEmpty() || customerNumberHolder.equals(partnerId))) {
                                    // A pass counts as mine when it has no recorded holder or when
                                    // its holder number equals the partnerId from the Intent.
                                    onePassAlreadyActiveForMe = true;
                                }
                                // recuperation des supports autorisés
                                ArrayList<String> authorisedSupport = new ArrayList<>();
                                // Supports are read as plain strings, in the order the server
                                // sends them.
                                JSONArray supportsTab = jsonObjectPass.getJSONArray("Support_Authorized");
                                for (int k = 0; k < supportsTab.length(); k++) {
                                    authorisedSupport.add(supportsTab.getString(k));
                                }
                                // recuperation du type du pass
                                String passType = jsonObjectPass.getString("Pass_Type");
                                Log.d("ChoixForfaitListActivity", "passType : " + passType);
                                // assignation des infos dans l'objet Pass
                                Pass pass = new Pass(activedPass, passId, passName, activateDate, status, supportType, customerNumberHolder, holderFirstName, holderLastName, holderBirthday, firstAccessInfo, authorizedAccess, startValidity, endValidity, creditInt, passOption, authorisedSupport, passImageUrl, customerNumberBuyer, rfidUidAdapted, passType);
                                //mise du pass dans un tableau
                                if (status.equals("archived")) {
                                    // Any status other than "archived" puts the pass in the first
                                    // tab.
                                    passListArchived.add(pass);
                                } else {
                                    passList.add(pass);
                                }
                            }
                            // The tabs are built only when at least one pass came back. An empty
                            // array leaves the loading text in place, now showing the no-pass
                            // message.
                            chargement.setVisibility(View.GONE);
                            configureViewPagerAndTabs();
                        } else {
                            // The pager is not configured in this case, so the tabs stay as they
                            // were.
                            chargement.setText(getString(R.string.noPass).toUpperCase());
                        }

                    } else {
                        // A false or non-boolean Status in the pass reply is treated like a
                        // network failure.
                        setOfflineMode();
                    }
                } else if (jsonObject.get("Function").equals("GET_PASSWORD")) {
                    // The reply is parsed a second time only to read "Mdp". An empty password ends
                    // the flow without any message.
                    JSONObject jsonObject2 = new JSONObject(result);
                    String mdp = jsonObject2.getString("Mdp");
                    if (!mdp.equals("")) {
                        goToForfait(mdp);
                    }
                } else if (function.equals("CHECK_ACTIVATED_PASS")) { // si la réponse est la liste des pins
                    if (jsonObject.get("Status").equals(true)) {
                        // The table is emptied before inserting, so after a successful reply it
                        // holds only the pins from that reply.
                        db.deleteTable(TABLE_NAME1);
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("PINCODE");
                            // SUPPORT is read once for the whole reply and stored on every pin
                            // row.
                            String support = jsonObject.getString("SUPPORT");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                String pinCode = jsonObject1.getString("pincode");
                                String uuid = jsonObject1.getString("uuid");
                                // A failed insert is only logged, and the loop carries on with the
                                // next pin.
                                if (db.insertDataTable1(pinCode, uuid, support)) {
                                    Log.d("PIN", "isInserted pinCode OK");
                                } else {
                                    Log.d("PIN", "isInserted pinCode FAIL");
                                }
                            }
                        } catch (Exception e) {
                            // Any exception here, such as a missing PINCODE array, stops the loop.
                            // Rows already inserted stay, and the table may stay empty after the
                            // delete.
                            Log.d("PIN", "Pas de pass actif");
                        }
                    }
                    // Runs for both Status values. When Status is not true, the table is not
                    // touched, and checkBLE uses what is already stored.
                    checkBLE();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply of any kind, whether for passes, the password or pins, ends
                // here without changing the lists.
                setOfflineMode();
            }
        } else {
            // A null result means the request produced no reply. It is handled the same way as a
            // parse failure.
            setOfflineMode();
        }
    }

    /**
     * Only the first stored row decides the outcome. If its support column equals "Ecard_BLT",
     * Bluetooth is either requested or started. An empty table or any other support stops the
     * e-card.
     */
    public void checkBLE() {
        Boolean launch = false;
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        Cursor res1 = db.getAllData(TABLE_NAME1);
        if (res1.getCount() != 0) { // si il y a un resultat dans la table
            // A new cursor sits before the first row, so move(1) lands on the first row.
            res1.move(1); //on se met sur le premier resultat
            // Column index 3 is read as the support value that insertDataTable1 stored with each
            // pin.
            if (res1.getString(3).equals("Ecard_BLT")) { // si le champ support est ecard_BLT (support BLE)
                launch = true;
            }
            if (launch) { // si le champ support est ecard_BLT (support BLE)
                    Log.d("BLE", "lancement BLE");
                    // When the adapter is off, the system prompt is shown. launchBLE then runs
                    // later from onActivityResult through a second checkBLE.
                    if (!bluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLE);
                    } else {
                        launchBLE();
                    }
                } else { // sinon on stop le BLE
                    Log.d("BLE", "stop BLE");
                    stopBLE();
                }
        } else {
            Log.d("BLE", "stop BLE");
            stopBLE();
        }
        // The cursor is closed on every path, because all branches above return here.
        res1.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // checkBLE runs again only when Bluetooth is now enabled. A refusal shows a message, and
        // the e-card stays stopped.
        if (requestCode == REQUEST_ENABLE_BLE) {
            if (!isBluetoothEnabled()) {
                // Alert Dialog when Bluetooth stays off
                AlertDialog.Builder builderError = new AlertDialog.Builder(this);
                // Setting the dialog message
                builderError.setMessage(getResources().getString(R.string.ble_denied));
                AlertDialog alertError = builderError.create();
                alertError.show();
            } else {
                // The table is read again instead of calling launchBLE directly, so a table that
                // changed in the meantime is still respected.
                checkBLE();
            }
        }
    }

    /**
     * Reads the default adapter directly, while checkBLE gets it through BluetoothManager.
     */
    public boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter.isEnabled();
    }

    public void launchBLE() {
        // A running e-card is stopped first, or its reference would be lost and it could never be stopped.
        stopBLE();
        // Each launch makes a new Bluetooth instance for the current partnerId. It replaces the
        // one that stopBLE just stopped.
        bluetooth = new Bluetooth(this, partnerId);
        bluetooth.launchBLE();
    }

    public void stopBLE() {
        // The null check makes stopBLE usable before any launch. Clearing the field lets a later
        // launchBLE tell that nothing is running.
        if (bluetooth != null) {
            bluetooth.stopBLE();
        }
        bluetooth = null;
    }

    private void setOfflineMode() {
    }

    // -> Fonction qui transforme le format de date en enlevant l'heure
    private String transformDate(String startValidity) {
        //Format bien la date d'expiration
        try {
            // Parses the server format, such as a weekday, a comma, then day, English month
            // abbreviation, year and time. If parsing fails, the exception is printed and the
            // input is returned unchanged.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE,dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
            Date date = sdf.parse(startValidity);
            // The output pattern keeps only day/month/year and uses the device's default locale.
            sdf = new SimpleDateFormat("dd/MM/yyyy");
            startValidity = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return startValidity;
    }

    // -> Fonction qui transforme le format de date en enlevant les secondes
    private String transformDateWithHour(String endValidity) {
        //Format bien la date d'expiration
        try {
            // Uses the same input pattern as transformDate, so both validity fields must come in
            // the same server format.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE,dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
            Date date = sdf.parse(endValidity);
            // Keeps hours and minutes and drops the seconds. On a parse error, the original text
            // is returned as it is.
            sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            endValidity = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return endValidity;
    }


    @Override
    public void onRefresh() {
        // The selected tab is read before finishing, so it can be restored in the restarted
        // instance.
        int pos = tabs.getSelectedTabPosition();

        final Intent intent = getIntent();
        // The same Intent is reused, so the user extras stay. The flags and the zero transitions
        // make the restart look like a refresh in place.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(0, 0);
        // POS is added after finish, and the new instance reads it in configureViewPagerAndTabs to
        // select that tab again.
        intent.putExtra("POS", pos);
        startActivity(intent);
    }
}
