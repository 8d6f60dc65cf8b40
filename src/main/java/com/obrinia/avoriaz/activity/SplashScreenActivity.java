/*
 * Splash screen that asks for location permissions, then reads the saved login state and sends the
 * user to the right screen. onCreate copies the app constants into the shared core module, opens
 * the local pass database and requests a Firebase token. It then either opens a permission dialog
 * or calls checkPrefs directly, and most answers to those dialogs lead back to checkPrefs.
 * checkPrefs waits two seconds and reloads preferences through getPrefs. With a saved email, a
 * saved password and a connection, it sends an authentication message whose reply arrives in
 * OnSocketCompleted. A successful login chains getPinCode, whose reply refills the pass table
 * before the home or terms screen starts with the user's identity as extras.
 */
package com.obrinia.avoriaz.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.obrinia.avoriaz.R;
import com.obrinia.avoriaz.domain.Constant;
import com.obrinia.avoriaz.services.GPS_Service;
import com.obrinia.connexion.activity.CguActivity;
import com.obrinia.connexion.activity.LoginActivity;
import com.obrinia.connexion.activity.MainActivity;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.gestionforfait.domain.ConstantBLE;
import com.obrinia.gestionforfait.services.SQLiteDataBaseBLE;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the OnSocketCompleted listener for both server requests it makes, authentication
 * and pass check. It tells the two replies apart by the reply's Function field.
 */
public class SplashScreenActivity extends AppCompatActivity implements OnSocketCompleted {

    /**
     * Identity fields loaded by getPrefs. The authentication reply overwrites uid, partnerId,
     * firstName and lastName, and they are then forwarded as intent extras to the next screen.
     */
    private String emailPref;
    private String uid;
    private String partnerId;
    private String firstName;
    private String lastName;
    private String passwordPref;
    private String prefVersion;
    /**
     * Written only by the Firebase completion listener, so it stays null until that callback has
     * run. An intent built before then carries a null FIREBASE_TOKEN extra.
     */
    private String firebaseToken;
    private String TAG = "SplashScreenActivity";

    /**
     * Boxed flags filled by getPrefs inside checkPrefs's delayed runnable. They are null until
     * that has run.
     */
    private Boolean cguAcceptPref;
    private Boolean firstLoginPref;

    /**
     * Rating counter. getPrefs resets its stored value to 0 whenever the installed app version
     * changes.
     */
    private int prefNotation;
    /**
     * Counts refused permission answers in onRequestPermissionsResult. The first two refusals show
     * the retry dialog, and the third goes on to checkPrefs.
     */
    private int deny=0;
    /**
     * Set once the background-location dialog has been shown, and never reset for this activity
     * instance.
     */
    private Boolean displayedMessageAllowBackgroundLocation = false;

    private ProgressBar progressBarConnect;

    /**
     * Assigned in getPrefs. OnSocketCompleted writes through it, so checkPrefs must have run
     * before a reply arrives.
     */
    private SharedPreferences mSharedPref;
    /**
     * Local store for the active pass codes received in CHECK_ACTIVATED_PASS replies.
     */
    private SQLiteDataBaseBLE db;

    /**
     * Wraps the base context in one whose locale comes from the saved LANGUAGE preference, so
     * layouts and strings load in the chosen language.
     */
    @Override
    protected void attachBaseContext(Context base) {
        //setter la langue dans l'appli
        Configuration configuration = new Configuration();
        SharedPreferences sharedPref = base.getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE);
        String language =  sharedPref.getString(Constant.LANGUAGE, "");
        Locale locale = Locale.forLanguageTag(language);
        configuration.setLocale(locale);
        Context context = base.createConfigurationContext(configuration);
        super.attachBaseContext(context);
        // Installed after super.attachBaseContext so the activity can reach code and resources
        // from installed feature modules.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        GPS_Service.serviceMovieEnabled = false;
        // Fills ConstantCore first, so the core classes used in the following steps see this app's
        // keys and hosts.
        activateModuleCore();

        getBDD();

        // Only starts the token request; the value lands in firebaseToken later, on the listener
        // callback.
        getFirebaseToken();

        getUI();

        // runtime_permissions returns true when it has opened a dialog, and the dialog path then
        // takes over. checkPrefs is called here only when no location permission is missing.
        if (!runtime_permissions()){
            checkPrefs();
        }


    }

    public void showMessageInfoLocation(Context context) {
        //message d'information sur l'utilisation de la localisation en arrière plan
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage("tetstetsste");
        builder.setPositiveButton(this.getResources().getString(R.string.dialog_box_confirmation), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkPrefs();
            }
        });
        builder.show();
    }

    private void getUI() {
        progressBarConnect =  findViewById(R.id.progressBarConnect);
    }

    private void getBDD() {
        db = new SQLiteDataBaseBLE(this);
    }

    /**
     * Runs the routing after a 2000 ms delay on the current thread's Handler, so the splash stays
     * visible for at least two seconds. Each branch finishes this activity before starting the
     * next screen.
     */
    private void checkPrefs() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                // Shows the progress bar while the routing and any server exchange run.
                progressBarConnect.setVisibility(View.VISIBLE);

                //recuperer les préférences sauvegardées
                getPrefs();

                Boolean connectivityStatus = Utils.getConnectivityStatus(getApplicationContext());

                //ici on avance l'écran de connexion et on vérifie que l'email ou/et le mot de passe ne sont pas vides
                //si oui on envoie l'email et le mot de passe pour vérifier si ils sont corrects
                if (firstLoginPref && !emailPref.isEmpty()  && !passwordPref.isEmpty()){

                    if (connectivityStatus) {
                        //generer le message d'authentification
                        String message = null;

                        String deviceName = Utils.getDeviceName();
                        try {
                            Integer androidVersion = android.os.Build.VERSION.SDK_INT;
                            // The authentication payload carries the credentials, device name, SDK
                            // level, installed app version, MAC address, app id and the Firebase
                            // token as currently held.
                            message = ObriniaHelpers.generateAuthMessage(emailPref, passwordPref, deviceName, androidVersion.toString(), Utils.getAppsVersion(getApplicationContext(), Constant.PACKAGE_NAME), Utils.getMacAddress(getApplicationContext()), Constant.APP_ID, firebaseToken, Constant.APP_ID);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Context context = getApplicationContext();

                        //Creation du client http pour envoyer le message d'identification
                        ObriniaClient httpClient = new ObriniaClient(SplashScreenActivity.this, context);

                        httpClient.execute(message);

                        Log.d("MainActivity", "message d'authentification envoyé");
                    }else{
                        // Offline, the user goes on only if all cached identity fields are
                        // present. If any is empty, the main screen is started instead.
                        if (!uid.isEmpty() && !partnerId.isEmpty() && !firstName.isEmpty() && !lastName.isEmpty()) {

                            Intent intent;
                            // Accepted terms lead straight to HomeActivity; otherwise CguActivity
                            // is shown first. For example, cguAcceptPref false with all four
                            // cached fields set opens CguActivity.
                            if (cguAcceptPref)
                                intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                            else
                                intent = new Intent(SplashScreenActivity.this, CguActivity.class);


                            // Same extra keys as the online path in OnSocketCompleted, so the next
                            // screen receives identical data whether or not the device is
                            // connected.
                            intent.putExtra("UID", uid);
                            intent.putExtra("EMAIL", emailPref);
                            intent.putExtra("PARTNER_ID", partnerId);
                            intent.putExtra("FIRSTNAME", firstName);
                            intent.putExtra("LASTNAME", lastName);
                            intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                            // Finishing the splash removes it from the back stack, so pressing
                            // back on the next screen does not return here.
                            finish();
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                            intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                            finish();
                            startActivity(intent);
                        }

                    }

                }else if(firstLoginPref && !emailPref.isEmpty() && passwordPref.isEmpty()) {
                    Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                    intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                    finish();
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                    finish();
                    startActivity(intent);
                }
            }
        }, 2000);
    }


    /**
     * Reloads every cached field from the PREF file on each call, defaulting to false, 0 or blank
     * strings when a key is absent.
     */
    private void getPrefs() {

        mSharedPref = getApplicationContext().getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE);

        firstLoginPref = mSharedPref.getBoolean(Constant.YST_FIRST_LOGIN, false);
        cguAcceptPref =  mSharedPref.getBoolean(Constant.YST_CGU_ACCEPT, false);
        emailPref = mSharedPref.getString(Constant.YST_USER_MAIL, "");
        passwordPref = mSharedPref.getString(Constant.YST_USER_PASSWORD, "");
        uid = mSharedPref.getString(Constant.YST_UID, "");
        partnerId =  mSharedPref.getString(Constant.PARTNER_ID, "");
        firstName =  mSharedPref.getString(Constant.FIRSTNAME, "");
        lastName =  mSharedPref.getString(Constant.LASTNAME, "");

        prefNotation = mSharedPref.getInt(Constant.NOTATION, 0);
        prefVersion = mSharedPref.getString("VERSION", "1.0");

        // When the saved VERSION differs from the installed one, for example the default 1.0
        // against a newer install, the new version is stored and the rating counter is reset to 0.
        // prefNotation in memory keeps the value read above.
        if (!prefVersion.equals(Utils.getAppsVersion(getApplicationContext(), Constant.PACKAGE_NAME))) {
            SharedPreferences.Editor editor = mSharedPref.edit();
            editor.putString("VERSION", Utils.getAppsVersion(this.getApplicationContext(), Constant.PACKAGE_NAME));
            editor.putInt(Constant.NOTATION, 0);
            editor.apply();
        }

        Log.d("SplashScreenActivity", "firstLoginPref : " + firstLoginPref);
        Log.d("SplashScreenActivity", "cguAcceptPref : " + cguAcceptPref);
        Log.d("SplashScreenActivity", "emailPref : " + emailPref);
        // Only whether a password exists is logged, shown as four asterisks.
        Log.d("SplashScreenActivity", "passwordPref : " + (passwordPref.isEmpty() ? "" : "****"));
        Log.d("SplashScreenActivity", "uid : " + uid);
        Log.d("SplashScreenActivity", "partnerId : " + partnerId);
        Log.d("SplashScreenActivity", "firstName : " + firstName);
        Log.d("SplashScreenActivity", "lastName : " + lastName);

        // apply updates the in-memory preferences at once, so this read already returns the
        // version just written.
        prefVersion = mSharedPref.getString("VERSION", "1.0");

    }

    /**
     * Asks the server which passes are active for the current partnerId and uid. OnSocketCompleted
     * sets both fields before calling this, and the reply returns there with Function
     * CHECK_ACTIVATED_PASS.
     */
    public void getPinCode() {

        String message = null;

        try {
            message = ObriniaHelpers.generateMessageCheckActivatedPass(partnerId,uid, Constant.SITE_ID, Constant.APP_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, message);

        //creation du cliet htpp
        ObriniaClient httpClient = new ObriniaClient(this, getApplicationContext());

        //envoi du message HTTP
        httpClient.execute(message);
    }

    /**
     * Handles both replies. A null reply, or a JSONException outside the pass loop, shows the
     * service-problem toast and falls back to MainActivity. A Function value other than the two
     * handled ones triggers no navigation, so the splash stays on screen.
     */
    @Override
    public void OnSocketCompleted(String response) {

        if (response != null) {
            try {

                JSONObject jsonResponse = new JSONObject(response);

                Log.d("MainActivity","response : " + jsonResponse.toString());

                String function = jsonResponse.getString("Function");

                if (function.equals("AUTHENTIFICATION")) {


                    // A missing LoginState key throws JSONException and takes the fallback to
                    // MainActivity.
                    Boolean status = jsonResponse.getBoolean("LoginState");

                    if (status) {
                        String uidServer = jsonResponse.getString("UID");
                        String partnerIdServer = jsonResponse.getString("PARTNER_ID");
                        String firstNameServer = jsonResponse.getString("FIRSTNAME");
                        String lastNameServer = jsonResponse.getString("LASTNAME");
                        //stocker les variables pour les requettes suivantes
                        SharedPreferences.Editor editor = mSharedPref.edit();
                        editor.putString(Constant.YST_UID, uidServer);
                        editor.apply();

                        uid = uidServer;
                        partnerId = partnerIdServer;
                        firstName = firstNameServer;
                        lastName = lastNameServer;

                        // Chains the second request; navigation waits for its reply.
                        getPinCode();

                    } else {
                        jsonResponse.getString("Status");
                        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                        intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                        finish();
                        startActivity(intent);
                    }

                } else if (function.equals("CHECK_ACTIVATED_PASS")) {

                    // The table is cleared before the status is checked, so a failed check also
                    // leaves it empty.
                    db.deleteTable(ConstantBLE.TABLE_NAME1);
                    // Status is read as a raw Object and compared with Boolean true. Only a JSON
                    // boolean true matches, so a string "true" takes the failure branch.
                    Object status = jsonResponse.get("Status");

                    if (status.equals(true)) {
                        // A missing PINCODE or SUPPORT key, or a malformed entry, is caught here
                        // and logged as no active pass. Rows inserted before the failure stay, and
                        // navigation still proceeds.
                        try {
                            JSONArray jsonCodepassArray = jsonResponse.getJSONArray("PINCODE");
                            String support = jsonResponse.getString("SUPPORT");
                            // Each array entry becomes one row of pincode and uuid, and every row
                            // gets the same SUPPORT value.
                            for (int i = 0; i < jsonCodepassArray.length(); i++) {
                                JSONObject jsonCodepass = jsonCodepassArray.getJSONObject(i);
                                String pincode = jsonCodepass.getString("pincode");
                                String uuid = jsonCodepass.getString("uuid");

                                db.insertDataTable1(pincode, uuid, support);
                            }
                           db.readTable1();

                        } catch (Exception e) {
                            Log.d(TAG, "Pas de pass actif");
                        }

                        // Same choice between home and terms screen as the offline path in
                        // checkPrefs, now using the values just returned by the server.
                        Intent intent;
                        if (cguAcceptPref)
                            intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                        else
                            intent = new Intent(SplashScreenActivity.this, CguActivity.class);

                        intent.putExtra("UID", uid);
                        intent.putExtra("EMAIL", emailPref);
                        intent.putExtra("PARTNER_ID", partnerId);
                        intent.putExtra("FIRSTNAME", firstName);
                        intent.putExtra("LASTNAME", lastName);
                        intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                        finish();
                        startActivity(intent);

                    } else {
                        Toast.makeText(SplashScreenActivity.this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                        intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                        finish();
                        startActivity(intent);
                    }

                }

            } catch (JSONException e) {
                Toast.makeText(SplashScreenActivity.this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                finish();
                startActivity(intent);
            }

        } else {
            Toast.makeText(SplashScreenActivity.this,SplashScreenActivity.this.getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
            intent.putExtra("FIREBASE_TOKEN", firebaseToken);
            finish();
            startActivity(intent);
        }
    }

    /**
     * Returns true when it opened a dialog and false when nothing is missing. The first test
     * applies on API 30 and above when fine location is granted but background location is not.
     * Otherwise, on API 23 and above without fine location, the fine-location explanation opens.
     * For example, API 31 with nothing granted fails the first test and asks for fine location
     * first.
     */
    private boolean runtime_permissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            String message =this.getResources().getString(R.string.active_permissions_background_location);
            showMessageAllowBackgroundLocation(message,this);

            return true;
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            String message = this.getResources().getString(R.string.messageInfoLocalisation);
            showMessageInfoLocalisation(message,this);


            return true;
        }

        return false;
    }

    /**
     * Shows the background explanation only the first time. Confirming requests
     * ACCESS_BACKGROUND_LOCATION with code 100, whose answer arrives in
     * onRequestPermissionsResult.
     */
    public void showMessageAllowBackgroundLocation(String message, Context context){
        if (!displayedMessageAllowBackgroundLocation) {
            //message d'information sur l'utilisation de la localisation en arrière plan
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton(this.getResources().getString(R.string.dialog_box_confirmation), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 100);
                }
            });
            builder.show();
            displayedMessageAllowBackgroundLocation = true;
        }else {
            checkPrefs();
        }
    }

    /**
     * Cannot be dismissed. Confirming requests fine location with the same code 100 used for the
     * background request.
     */
    public void showMessageInfoLocalisation(String message, Context context) {
        //message d'information sur l'utilisation de la localisation
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(this.getResources().getString(R.string.dialog_box_confirmation), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
            }
        });
        builder.show();
    }

    /**
     * Both requests share code 100, so the outcome is worked out again from the current grants
     * rather than from which request was made.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {
            String message ="";


            // On API 30+ a missing background permission, once fine location is granted, goes back
            // to the background dialog. On its second call that dialog method just continues with
            // checkPrefs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                message =this.getResources().getString(R.string.active_permissions_background_location);
                showMessageAllowBackgroundLocation(message,this);
                return;
            }

            Log.d("SplashScreenActivity", "requestCode == 100");
            Log.d("SplashScreenActivity", "grantResults[0] : " + grantResults[0]);
            Log.d("SplashScreenActivity", "permissions[0] : " + permissions[0]);

            // A grant moves on to routing. A refusal increments deny: after three refusals in a
            // row, deny goes 1 and 2 with the retry dialog, and then 3 continues without the
            // permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPrefs();
            }else {
                deny +=1;

                if(deny<=2){
                    message =this.getResources().getString(R.string.active_permissions);
                    showMessage(message, this);
                }else {
                    checkPrefs();
                }

            }
        }
    }

    /**
     * Dialog with a custom view that offers this app's system settings page. Both buttons continue
     * to checkPrefs, and the positive one does so after launching settings.
     */
    private void explainBackgroundLoc() {
        View view = LayoutInflater.from(this).inflate(R.layout.sample_perm_loc, null);
        androidx.appcompat.app.AlertDialog.Builder aBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        aBuilder.setView(view);

        aBuilder.setMessage(Html.fromHtml(getString(R.string.locOnzeTxt)))
                .setTitle(getResources().getString(R.string.locOnzeTitre))
                .setPositiveButton(getString(R.string.changeParams), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getPackageName()));
                        // The settings screen is started in a new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        checkPrefs();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        checkPrefs();
                    }
                })
                .show();
        aBuilder.create();
    }

    public void showMessage(String message,Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Unlike the other dialogs this one can be dismissed, which goes on without the
        // permission. Its button runs the permission check again.
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                checkPrefs();
            }
        });
        builder.setMessage(message);
        builder.setPositiveButton(this.getResources().getString(R.string.dialog_box_confirmation), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Runs the permission check again, which reopens whichever dialog still applies.
                // Its boolean result is not used here.
                runtime_permissions();
            }
        });
        builder.show();
    }

    /**
     * Registers a completion listener that stores the token. The returned value is the field as it
     * stands at call time, and onCreate does not use it.
     */
    public String getFirebaseToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // On failure the exception is logged and firebaseToken keeps its previous value.
                if (!task.isSuccessful()) {
                    Log.w("Firebase Token", task.getException());
                    return;
                }
                // Get new Instance ID token

                firebaseToken = task.getResult().getToken();
                Log.d("Firebase Token", firebaseToken);
            }
        });

        return firebaseToken;
    }


    /**
     * Copies this app's preference keys, host addresses and feature flags into the static
     * ConstantCore fields. TicketingActivity, for one, reads its preference file and language key
     * from there.
     */
    private void activateModuleCore(){
        // The only value built rather than copied: the package name followed by
        // Constant.CLASS_HOME.
        String classHome=getApplicationContext().getPackageName()+Constant.CLASS_HOME;

        ConstantCore.API_HOST=Constant.API_HOST;
        ConstantCore.API_HOST_UPLOAD=Constant.API_HOST_UPLOAD;
        ConstantCore.LINK_CGU=Constant.LINK_CGU;
        ConstantCore.ABOUT_DATA=Constant.ABOUT_DATA;
        ConstantCore.YST_CGU_ACCEPT=Constant.YST_CGU_ACCEPT;
        ConstantCore.PREF=Constant.PREF;
        ConstantCore.YST_USER_MAIL=Constant.YST_USER_MAIL;
        ConstantCore.YST_USER_PASSWORD=Constant.YST_USER_PASSWORD;
        ConstantCore.YST_UID=Constant.YST_UID;
        ConstantCore.PARTNER_ID=Constant.PARTNER_ID;
        ConstantCore.FIRSTNAME=Constant.FIRSTNAME;
        ConstantCore.LASTNAME=Constant.LASTNAME;
        ConstantCore.YST_FIRST_LOGIN=Constant.YST_FIRST_LOGIN;
        ConstantCore.APP_ID=Constant.APP_ID;
        ConstantCore.SITE_ID=Constant.SITE_ID;
        ConstantCore.YST_PATH_IMAGE_PROFIL=Constant.YST_PATH_IMAGE_PROFIL;
        ConstantCore.LATITUDE=Constant.LATITUDE;
        ConstantCore.LONGITUDE=Constant.LONGITUDE;
        ConstantCore.CLASS_HOME=classHome;
        ConstantCore.SKIPASS=Constant.SKIPASS;
        ConstantCore.PHOTOS=Constant.PHOTOS;
        ConstantCore.SKIMOVIE_ENABLED=Constant.SKIMOVIE_ENABLED;
        ConstantCore.ARTICLE_ID=Constant.ARTICLE_ID;
        ConstantCore.LIAISON_PLAN=Constant.LIAISON_PLAN;
        ConstantCore.LANGUAGE=Constant.LANGUAGE;
        ConstantCore.SAISON=Constant.SAISON;
        ConstantCore.PANNEAUX_TUTO_PASS=Constant.PANNEAUX_TUTO_PASS;
        ConstantCore.LAUNCH_TUTO_PASS=Constant.LAUNCH_TUTO_PASS;
        ConstantCore.showTutoPass=Constant.showTutoPass;
        ConstantCore.PACKAGE_NAME=Constant.PACKAGE_NAME;
    }
}
