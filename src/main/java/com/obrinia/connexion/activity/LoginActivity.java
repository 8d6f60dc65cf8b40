/*
 * Signs the user in against the backend. onCreate wires the form and prefills the e-mail. login
 * checks connectivity and both fields, builds the authentication message and sends it with
 * ObriniaClient. ObriniaClient hands the raw JSON reply back through OnSocketCompleted. On
 * success, that callback saves the session to preferences and passes the identity extras to the
 * next screen; otherwise it shows a toast. email and password stay in fields between login and the
 * callback, because the callback stores the values that were sent, not values read from the reply.
 */
package com.obrinia.connexion.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.connexion.R;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.Utils;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in form. The e-mail is prefilled from the one stored at the last sign-in. A successful
 * sign-in stores what SplashScreenActivity reads at the next start, then opens the terms screen,
 * or the home screen once the terms were accepted.
 */
public class LoginActivity extends AppCompatActivity implements OnSocketCompleted {

    private EditText input_mail, input_password;
    private Button btnLogin, btnForgotPassword;
    private ImageView idLogoApp;
    /**
     * firebaseToken is read from the starting intent and passed to both the auth message and the
     * next screen; it is null when the extra is absent.
     */
    private String firebaseToken, email, password;
    private SharedPreferences mSharedPref;

    @Override
    protected void attachBaseContext(Context base) {
        Configuration newConf = new Configuration();
        SharedPreferences prefs = base.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        // Same locale setup as the other screens: resources follow the saved language tag, and
        // SplitCompat is installed only after the base context is attached.
        String lang = prefs.getString(ConstantCore.LANGUAGE, "");
        Locale loc = Locale.forLanguageTag(lang);
        newConf.setLocale(loc);
        super.attachBaseContext(base.createConfigurationContext(newConf));
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getUI();

        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
        mSharedPref = getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        // The field stays empty when no e-mail was stored.
        input_mail.setText(mSharedPref.getString(ConstantCore.YST_USER_MAIL, ""));

        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                login();
            }
        });

        // The forgotten-password screen gets the e-mail typed here, "" when none.
        btnForgotPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ChangePasswordActivity.class);
                intent.putExtra("MAIL_USER", input_mail.getText().toString());
                startActivity(intent);
            }
        });
    }

    private void login() {
        if (Utils.getConnectivityStatus(getApplicationContext())) {
            // Both fields must pass Utils.checkInput; otherwise nothing is sent.
            if (Utils.checkInput(getApplicationContext(), input_mail) && Utils.checkInput(getApplicationContext(), input_password)) {
                email = input_mail.getText().toString().toLowerCase().replaceAll(" ", "");
                password = input_password.getText().toString();
                String message = null;
                try {
                    Integer androidVersion = android.os.Build.VERSION.SDK_INT;
                    // Built as SplashScreenActivity builds it for the automatic sign-in.
                    message = ObriniaHelpers.generateAuthMessage(email, password, Utils.getDeviceName(), androidVersion.toString(), Utils.getAppsVersion(getApplicationContext(), ConstantCore.PACKAGE_NAME), Utils.getMacAddress(getApplicationContext()), ConstantCore.APP_ID, firebaseToken, ConstantCore.APP_ID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The reply comes back through OnSocketCompleted on this activity, which
                // implements that callback.
                ObriniaClient obriniaClient = new ObriniaClient(this, getApplicationContext());
                obriniaClient.execute(message);
            }
        } else {
            // Offline: nothing is validated or sent, and the user is asked for a connection
            // instead.
            Utils.demandeInternet(this);
        }
    }

    private void getUI() {
        input_mail = findViewById(R.id.input_mail);
        input_password = findViewById(R.id.input_password);
        btnLogin = findViewById(R.id.btnLogin);
        btnForgotPassword = findViewById(R.id.btnForgotPassword);
        idLogoApp = findViewById(R.id.idLogoApp);
        // Per-site logo layout, matching the landing screen. The logo is hidden for one site id,
        // and resized and moved down for another; width and margin are in pixels, as LayoutParams
        // takes them.
        if (ConstantCore.SITE_ID.equals("63")) {
            idLogoApp.setVisibility(View.GONE);
        } else if (ConstantCore.SITE_ID.equals("69")) {
            idLogoApp.getLayoutParams().width = 350;
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) idLogoApp.getLayoutParams();
            m.topMargin = 400;
        }
    }

    @Override
    public void OnSocketCompleted(String result) {
        // A null result ends in the same service_problem toast as an unparsable or incomplete
        // reply.
        if (result != null) {
            try {
                JSONObject jsonResult = new JSONObject(result);
                // getString throws when Function is missing, so even this log line can lead to the
                // service_problem toast.
                Log.d("LoginActivity", "function : " + jsonResult.getString("Function"));

                // A false LoginState is a refused sign-in and shows login_failed. On success, a
                // missing UID, PARTNER_ID, FIRSTNAME or LASTNAME throws before anything is saved.
                if (jsonResult.getBoolean("LoginState")) {
                    String uid = jsonResult.getString("UID");
                    String partnerId = jsonResult.getString("PARTNER_ID");
                    String firstName = jsonResult.getString("FIRSTNAME");
                    String lastName = jsonResult.getString("LASTNAME");

                    // What SplashScreenActivity reads to sign in by itself at the next start.
                    SharedPreferences.Editor editor = mSharedPref.edit();
                    editor.putBoolean(ConstantCore.YST_FIRST_LOGIN, true);
                    editor.putString(ConstantCore.YST_USER_MAIL, email);
                    editor.putString(ConstantCore.YST_USER_PASSWORD, password);
                    editor.putString(ConstantCore.YST_UID, uid);
                    editor.putString(ConstantCore.PARTNER_ID, partnerId);
                    editor.putString(ConstantCore.FIRSTNAME, firstName);
                    editor.putString(ConstantCore.LASTNAME, lastName);
                    // apply writes to disk in the background, but the in-memory preferences
                    // already hold these values when the next screen reads them.
                    editor.apply();

                    Intent intent;
                    // Without accepted terms on this device, the next screen is CguActivity.
                    // CLASS_HOME is loaded by name; if it names no class, the service_problem
                    // toast appears after the session was already saved.
                    if (mSharedPref.getBoolean(ConstantCore.YST_CGU_ACCEPT, false)) {
                        intent = new Intent(this, Class.forName(ConstantCore.CLASS_HOME));
                    } else {
                        intent = new Intent(this, CguActivity.class);
                    }
                    // Both destinations get the same six extras, and the Firebase token is passed
                    // on unchanged.
                    intent.putExtra("UID", uid);
                    intent.putExtra("EMAIL", email);
                    intent.putExtra("PARTNER_ID", partnerId);
                    intent.putExtra("FIRSTNAME", firstName);
                    intent.putExtra("LASTNAME", lastName);
                    intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                    // The landing screen below is closed too, so back from the next screen leaves
                    // the app.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // This screen finishes whatever happens, and CLEAR_TASK removes the rest of
                    // the task as the new screen starts.
                    finish();
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException | ClassNotFoundException e) {
                Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }
}
