/*
 * Lets the user edit and resend their profile. attachBaseContext applies the language saved in
 * preferences before any layout is built. onCreate sets up the toolbar, binds the fields, fills
 * them from the intent extras and wires the save button. Saving checks connectivity and the two
 * name fields, then builds one update message from every field's trimmed text plus the uid and
 * partner id from the intent. It hands that message to the client with this activity as the
 * callback.
 */
package com.obrinia.profil.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.Utils;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.profil.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile edit form, prefilled from the values ProfilActivity passes. Saving sends the whole
 * profile and closes; ProfilActivity fetches it again when it resumes.
 */
public class ModifProfilActivity extends AppCompatActivity implements OnSocketCompleted {

    /**
     * Bound once in getUI and null until then, so getInfosIntent and save must run after it.
     */
    private EditText editPrenom, editNom, editPseudo, editTel, editAdresse1, editAdresse2, editCodePostal, editVille, editPays;
    private Button btnSave;
    /**
     * Read from the intent and never shown, but both are sent back in the update message to
     * identify the account.
     */
    private String uid, partnerId;

    @Override
    protected void attachBaseContext(Context base) {
        // The language tag saved in preferences becomes the locale of both the context passed to
        // super and the override configuration, so strings load in the language chosen in the app
        // rather than the system's.
        Configuration configuration = new Configuration();
        configuration.setLocale(Locale.forLanguageTag(base
                .getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE)
                .getString(ConstantCore.LANGUAGE, "")));
        Context localizedContext = base.createConfigurationContext(configuration);
        // A font scale of 1 in the override keeps text at its designed size whatever the system
        // font setting.
        configuration.fontScale = 1.0f;
        applyOverrideConfiguration(configuration);
        super.attachBaseContext(localizedContext);
        // Called after super.attachBaseContext, once the activity has a base context, so the
        // activity can use code and resources from split modules.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modif_profil);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getString(R.string.titleModifProfil));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getUI must come first, because getInfosIntent writes into the fields it binds.
        getUI();
        getInfosIntent();

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void getUI() {
        editPrenom = findViewById(R.id.editPrenom);
        editNom = findViewById(R.id.editNom);
        editPseudo = findViewById(R.id.editPseudo);
        editTel = findViewById(R.id.editTel);
        editAdresse1 = findViewById(R.id.editAdresse1);
        editAdresse2 = findViewById(R.id.editAdresse2);
        editCodePostal = findViewById(R.id.editCodePostal);
        editVille = findViewById(R.id.editVille);
        editPays = findViewById(R.id.editPays);
        btnSave = findViewById(R.id.btnSave);
    }

    private void getInfosIntent() {
        uid = getIntent().getStringExtra("UID");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        // A missing extra yields null, and setText(null) leaves that field empty.
        editPrenom.setText(getIntent().getStringExtra("FIRSTNAME"));
        editNom.setText(getIntent().getStringExtra("LASTNAME"));
        editPseudo.setText(getIntent().getStringExtra("PSEUDO"));
        editTel.setText(getIntent().getStringExtra("TEL"));
        editAdresse1.setText(getIntent().getStringExtra("ADDR1"));
        editAdresse2.setText(getIntent().getStringExtra("ADDR2"));
        editCodePostal.setText(getIntent().getStringExtra("CP"));
        editVille.setText(getIntent().getStringExtra("VILLE"));
        editPays.setText(getIntent().getStringExtra("PAYS"));
    }

    private void save() {
        // When offline, nothing is validated or sent, and demandeInternet asks the user to connect
        // instead.
        if (Utils.getConnectivityStatus(getApplicationContext())) {
            // Only first and last name are checked, so the other fields may be sent empty. The &&
            // stops at the first failing check, so the last name is not checked while the first
            // name fails.
            if (Utils.checkInput(getApplicationContext(), editPrenom) && Utils.checkInput(getApplicationContext(), editNom)) {
                String message = null;
                try {
                    message = ObriniaHelpers.generateMessageUpdateProfil(partnerId, uid, ConstantCore.APP_ID,
                            text(editPrenom), text(editNom), text(editPseudo), text(editTel), text(editAdresse1),
                            text(editAdresse2), text(editCodePostal), text(editVille), text(editPays));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("ModifProfilActivity", "message : " + message);
                // This activity is passed as the OnSocketCompleted callback, so the reply is
                // handled further down.
                ObriniaClient obriniaClient = new ObriniaClient(this, getApplicationContext());
                obriniaClient.execute(message);
            }
        } else {
            Utils.demandeInternet(this);
        }
    }

    private static String text(EditText editText) {
        // Trims surrounding spaces, so "  Anne " is sent as "Anne" and a field of only spaces as
        // an empty string.
        return editText.getText().toString().trim();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the form without saving, so any edits are lost.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On success the form closes; otherwise it stays open so the user can try again.
     */
    @Override
    public void OnSocketCompleted(String result) {
        if (result != null) {
            try {
                JSONObject jsonResult = new JSONObject(result);
                // Success needs both the function name UPDATE_INFO_ACCOUNT and a true Status. A
                // reply for another function, a false Status, a missing key (getString and
                // getBoolean throw JSONException) or unparsable text all reach the error toast.
                if (jsonResult.getString("Function").equals("UPDATE_INFO_ACCOUNT") && jsonResult.getBoolean("Status")) {
                    Toast.makeText(this, getString(R.string.profil_saved), Toast.LENGTH_SHORT).show();
                    finish();
                    // Returning here keeps the error toast below from also showing.
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(this, getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
    }
}
