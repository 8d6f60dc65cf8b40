/*
 * Lets the user ask for a password-change email. onCreate binds the views, pre-fills the address
 * from the MAIL_USER extra and wires the button to sendMail, which checks connectivity and the
 * input, normalises the address and sends the request through ObriniaClient. The reply comes back
 * through OnSocketCompleted, which closes the screen on success.
 */
package com.obrinia.connexion.activity;

import android.content.Context;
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
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity implements OnSocketCompleted {


    private Button btnSendMail;
    private EditText input_mail;
    private ImageView idLogoApp;

    @Override
    protected void attachBaseContext(Context base) {
        // Applies the locale saved under ConstantCore.LANGUAGE to the base context before
        // resources load, then installs SplitCompat for this activity.
        Configuration newConf = new Configuration();
        SharedPreferences prefs = base.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        String lang = prefs.getString(ConstantCore.LANGUAGE, "");
        Locale loc = Locale.forLanguageTag(lang);
        newConf.setLocale(loc);
        super.attachBaseContext(base.createConfigurationContext(newConf));
        SplitCompat.install(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);
        getUI();

        // The launching Intent must carry extras with a non-null MAIL_USER; an empty value leaves
        // the field blank for the user to fill in.
        Bundle bundle = getIntent().getExtras();
        String mailIntent = bundle.getString("MAIL_USER");
        if(!mailIntent.equals("")) {
            input_mail.setText(mailIntent);
        }

        btnSendMail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendMail();
            }
        });
    }

    private void sendMail() {
        // With no connection only Utils.demandeInternet is called; otherwise Utils.checkInput must
        // accept the field before anything is sent.
        if (Utils.getConnectivityStatus(getApplicationContext())) {
            if (Utils.checkInput(getApplicationContext(), input_mail)) {
                // The address is lower-cased and every space is removed, so a value typed with
                // capitals and a trailing space is sent in lower case without the space.
                String user_mail = input_mail.getText().toString().toLowerCase();
                String message = "";
                user_mail = user_mail.replaceAll(" ", "");
                try {
                    message = ObriniaHelpers.generateChangementPasswordMessage(user_mail, ConstantCore.APP_ID);
                    Log.d("generateMotDePasse ", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ObriniaClient obriniaClient = new ObriniaClient(this, getApplicationContext());
                obriniaClient.execute(message);
            }
        } else {Utils.demandeInternet(this);
        }
    }

    private void getUI() {
        btnSendMail = findViewById(R.id.btnSendMail);
        input_mail = findViewById(R.id.input_mail);
        idLogoApp =  findViewById(R.id.idLogoApp);
        // Site ID "63" hides the logo; "69" makes it 350 pixels wide with a 400-pixel top margin.
        if(ConstantCore.SITE_ID.equals("63")){
            idLogoApp.setVisibility(View.GONE);
        }else if(ConstantCore.SITE_ID.equals("69")) {
            idLogoApp.getLayoutParams().width = 350;
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) idLogoApp.getLayoutParams();
            m.topMargin = 400;
        }
    }

    /**
     * Récupérer le retour du webservice changer de mot de passe
     */
    @Override
    public void OnSocketCompleted(String result) {

        boolean status;
        if (result != null) {
            try {
                JSONObject jsonResult = new JSONObject(result);
                // The flag is read from the upper-case STATUS key; a missing key or malformed JSON
                // only prints a stack trace and shows no toast.
                status = jsonResult.getBoolean("STATUS");
                // On success a long toast is shown and the screen closes; on failure the screen
                // stays open so the user can try again.
                if (status) {
                    Toast.makeText(this, getResources().getString(R.string.email_password_sent), Toast.LENGTH_LONG).show();
                   finish();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.error_send_mail_password), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_send_mail_password), Toast.LENGTH_SHORT).show();
        }
    }
}
