/*
 * Runs the settings screen: it contacts the station by phone or email, switches the app language,
 * toggles the newsletter and deletes the account. onCreate gets the views, preferences, toolbar
 * and the user identity extras, then sets each control from stored preferences and attaches its
 * listener. Newsletter, language and deletion changes each send one ObriniaClient request, and the
 * reply comes back through OnSocketCompleted. A language change is applied locally first and also
 * starts a Play Core language split install; when that install completes, the screen restarts
 * itself and carries the identity extras forward through setInfosIntent.
 */
package com.obrinia.avoriaz.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.obrinia.avoriaz.R;
import com.obrinia.avoriaz.domain.Constant;
import com.obrinia.avoriaz.services.GPS_Service;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen for contact, language, newsletter and account deletion. It implements
 * OnSocketCompleted, so every ObriniaClient request started here replies to OnSocketCompleted,
 * which tells them apart by the reply's "Function" field.
 */
public class SettingsActivity extends AppCompatActivity implements OnSocketCompleted {

    Button btnMailToSki;
    Button btnMailToDev;
    Button btnUnsubscribe;
    RadioButton btnEnglish;
    RadioButton btnFrench;
    private Switch switchNL;
    Button btnTelToSki;

    /**
     * Opened by getPrefs from ConstantCore.PREF; the shared editor is written only when the server
     * confirms a newsletter change.
     */
    SharedPreferences settings;
    SharedPreferences.Editor settingsEditor;

    Configuration config;

    private TextView cguObrinia;
    private TextView cguApp;

    SharedPreferences.OnSharedPreferenceChangeListener languageListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (key.equals(Constant.LANGUAGE)) {
                Intent intent = new Intent(SettingsActivity.this, SettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                setInfosIntent(intent);
                finish();
                overridePendingTransition(0,0);
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        }
    };

    private String uid;
    private String firebaseToken;

    /**
     * Holds the split install listener from the latest language tap, so it can be unregistered on
     * the next tap or in onDestroy.
     */
    private SplitInstallStateUpdatedListener installListener;

    private String email;
    private String partnerId;
    private String firstName;
    private String lastName;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Lets this activity load resources from language splits installed at runtime by
        // setLanguage.
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // getUI must run after setContentView, because findViewById returns views only from the
        // layout already set.
        getUI();
        getPrefs();
        placeToolbar();
        getInfosIntent();

        // The newsletter flag is stored as the string "true" or "false", and a missing key counts
        // as "false".
        if(settings.getString(Constant.NEWSLETTER, "false").equals("true"))
        {
            // The switch is checked here before its listener is attached further down, so
            // restoring the saved state does not send a SET_NEWSLETTER request.
            switchNL.setChecked(true);
        }

        config = new Configuration();

        String lang = settings.getString(ConstantCore.LANGUAGE,"");

        // Only "fr" selects French. An empty or missing value, or any other code, selects English.
        if (lang != null && lang.equals("fr")) {
        btnFrench.setChecked(true);
        } else {
        btnEnglish.setChecked(true);
        }


        btnTelToSki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL in openDialog needs CALL_PHONE. Without it the permission is
                // requested under code 100, and onRequestPermissionsResult opens the dialog once
                // it is granted.
                if (ContextCompat.checkSelfPermission(
                        SettingsActivity.this,
                        Manifest.permission.CALL_PHONE
                )
                        != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(SettingsActivity.this,
                            Manifest.permission.CALL_PHONE)) {
                        ActivityCompat.requestPermissions(
                                SettingsActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE},
                                100);

                    } else {
                        ActivityCompat.requestPermissions(
                                SettingsActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE},
                                100);
                    }
                } else {
                    openDialog();
                }


            }
        });

        btnMailToSki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type restricts the chooser to apps that handle email. If no
                // app can take the intent, a toast is shown and the activity is not left.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{Constant.CONTACT_STATION_MAIL});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mailStationSubject));
                try {
                    startActivity(Intent.createChooser(intent, getString(R.string.sendMail)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SettingsActivity.this, getString(R.string.noEmailClient), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnMailToDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                // The developer mail reuses the station mail subject. Only the recipient differs
                // from the station mail button.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{Constant.CONTACT_DEV_MAIL});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mailStationSubject));
                try {
                    startActivity(Intent.createChooser(intent, getString(R.string.sendMail)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SettingsActivity.this, getString(R.string.noEmailClient), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnUnsubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDeleteDialog();
            }
        });

        btnEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The lowercase code drives the local locale and preference, and the uppercase
                // code is what the server receives. The toast is hard-coded in the target language
                // because it may appear before resources are reloaded.
                setLanguage("en");
                setLanguageWS("EN");
                Toast.makeText(SettingsActivity.this, "A reopening of the app may be necessary.",
                        Toast.LENGTH_LONG).show();


            }
        });


        btnFrench.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setLanguage("fr");
                setLanguageWS("FR");
                Toast.makeText(SettingsActivity.this, "Une réouverture de l'application peut être nécessaire.",
                        Toast.LENGTH_LONG).show();

            }
        });

        languageListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                if (ConstantCore.LANGUAGE.equals(key)) {

                }
            }
        };

        //register the listener
        settings.registerOnSharedPreferenceChangeListener(languageListener);

        switchNL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
               // Called for every user toggle. The stored preference changes only after the server
               // answers SET_NEWSLETTER with Status true.
               setNewsletter(isChecked);
            }
        });

        enableLinks();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request code 100 is the one used by the call button. An empty grantResults array, as
        // happens when the request is interrupted, is treated as a denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openDialog();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.permissionCall), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sends the newsletter choice, where subscribed + "" becomes "true" or "false", under
     * ConstantCore.APP_ID. The reply is handled in the SET_NEWSLETTER branch of OnSocketCompleted.
     */
    private void setNewsletter(boolean subscribed){

        ObriniaClient socketService;
        String message = null;

        try {
            message = ObriniaHelpers.generateMessageSetNewsletter(ConstantCore.APP_ID,partnerId, uid, subscribed +"");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("SETDEBUG", "message newsletter : " + message);

        // A new client is created for each request, and this activity is passed as the callback
        // target for the reply.
        socketService = new ObriniaClient(this, getApplicationContext());
        socketService.execute(message);
    }

    /**
     * Sends the server an uppercase language code ("EN" or "FR") keyed by Constant.SITE_ID, unlike
     * the newsletter and delete requests, which use ConstantCore.APP_ID.
     */
    private void setLanguageWS(String languageCode) {

        ObriniaClient socketService;
        String message = null;

        try {
            message = ObriniaHelpers.generateMessageSetLanguage(Constant.SITE_ID,partnerId, languageCode,uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("SETDEBUG", "message langue : " + message);

        socketService = new ObriniaClient(this, getApplicationContext());
        socketService.execute(message);

    }

    @Override
    public void OnSocketCompleted(String result) {

        JSONObject response;

        Log.d("SETDEBUG", "result :" + result);

        if (result != null) {

            try {
                response = new JSONObject(result);
                Log.d("SETDEBUG", "response : " + response.toString());
                String function = response.getString("Function");
                Log.d("SETDEBUG", "function : " + function);


                if (function.equals("SET_NEWSLETTER")) {

                    // Status must be the JSON boolean true. A string "true" is not equal to
                    // Boolean.TRUE and takes the failure branch.
                    if (response.get("Status").equals(Boolean.TRUE)) {
                        // The saved value is the switch state when the reply arrives, not the
                        // value that was sent. Two quick toggles therefore store the latest state.
                        settingsEditor.putString(Constant.NEWSLETTER, switchNL.isChecked()+"");
                        settingsEditor.apply();
                        Toast.makeText(SettingsActivity.this, getResources().getString(R.string.newsletterPref), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SettingsActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                    }
                }

                else if (function.equals("SET_LANGUAGE")) {

                    // On success nothing happens, because setLanguage already applied and saved
                    // the language before the request was sent.
                    if (response.get("Status").equals(Boolean.TRUE)) {

                    } else {
                        Toast.makeText(SettingsActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                    }
                }

                else if (function.equals("DELETE_ACCOUNT")) {

                    if (response.get("Status").equals(Boolean.TRUE)) {
                        // This reads Constant.PREF, while the rest of the screen uses
                        // ConstantCore.PREF.
                        SharedPreferences pref = getApplicationContext().getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // The language is read before the clear and written back afterwards, so
                        // deleting the account keeps the display language. If no language was
                        // stored, the string "none" is written.
                        String previousLanguage = pref.getString(ConstantCore.LANGUAGE,"none");
                        // The clear is applied through its own editor before the put below, so the
                        // clear cannot erase the restored language.
                        pref.edit().clear().apply();

                        editor.putString(ConstantCore.LANGUAGE,previousLanguage );
                        editor.apply();

                        Intent stopIntent = new Intent(this, GPS_Service.class);
                        // The location service is stopped before returning to the splash screen,
                        // so it does not keep running for a deleted account.
                        stopService(stopIntent);

                        Intent intent = new Intent(this, SplashScreenActivity.class);
                        // finish comes before startActivity, so this settings screen is not left
                        // in the back stack under the splash screen.
                        finish();
                        startActivity(intent);
                    } else {
                        Toast.makeText(SettingsActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (JSONException e) {
                Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Each terms text view opens its Constant URL in a viewing app when tapped. LinkMovementMethod
     * also makes any links inside the text tappable.
     */
    public void enableLinks() {
        cguApp.setMovementMethod(LinkMovementMethod.getInstance());
        cguApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(Constant.LINK_CGU);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        cguObrinia.setMovementMethod(LinkMovementMethod.getInstance());
        cguObrinia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(Constant.ABOUT_DATA);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }


    /**
     * Applies a language locally in four steps: the JVM default locale, a split install request,
     * the base context resources, and the saved preference. For example, setLanguage("fr") sets
     * Locale("fr") as default, requests the fr split, sets Locale.FRENCH on the resources and
     * stores "fr" under ConstantCore.LANGUAGE.
     */
    public void setLanguage(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();

        // The manager is created anew on every call. The listener below must therefore be
        // unregistered from a manager too, as onDestroy does with its own factory instance.
        final SplitInstallManager manager = SplitInstallManagerFactory.create(this);
        if (language.equals("fr")) {
            SplitInstallRequest request =
                    SplitInstallRequest
                            .newBuilder()
                            .addLanguage(Locale.forLanguageTag(language))
                            .build();
            manager.startInstall(request);
            configuration.setLocale(Locale.FRENCH);
        } else {
            SplitInstallRequest request =
                    SplitInstallRequest
                            .newBuilder()
                            .addLanguage(Locale.forLanguageTag("en"))
                            .build();
            manager.startInstall(request);
            configuration.setLocale(Locale.ENGLISH);
        }


        // Updates only the base context resources of this activity. Views that are already
        // inflated keep their text until the restart triggered by the install listener.
        getBaseContext().getResources().updateConfiguration(configuration,
                getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE).edit();
        // This is the same key that onCreate reads to check the radio button, and that
        // SoutienActivity reads to build its locale.
        editor.putString(ConstantCore.LANGUAGE, language);
        editor.apply();

        // The screen is rebuilt only when the split install session reports INSTALLED. Other
        // statuses, including failures, only leave the locale and preference already set above.
        // The listener of an earlier tap is unregistered first, and the last one at destroy.
        if (installListener != null) {
            manager.unregisterListener(installListener);
        }
        installListener = new SplitInstallStateUpdatedListener() {
            public void onStateUpdate(SplitInstallSessionState state) {
                if (state.status() == SplitInstallSessionStatus.INSTALLED) {
                    Log.d("LANGUE", "installed");

                    Intent intent = new Intent(SettingsActivity.this, SettingsActivity.class);
                    // The restart sequence removes the transition animation on both finish and
                    // start, so the language reload looks like an in-place refresh. setInfosIntent
                    // passes uid, partner and token so the new instance can still send requests.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    setInfosIntent(intent);
                    finish();
                    overridePendingTransition(0,0);
                    startActivity(intent);
                    overridePendingTransition(0,0);

                }
            }
        };
        manager.registerListener(installListener);

    }

    /**
     * Asks for confirmation before dialling. It is reached only when CALL_PHONE is granted, either
     * directly from the button or after the permission result.
     */
    public void openDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.contactStationTitle));
        builder.setMessage(getResources().getString(R.string.contactStationText));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int id) {
                // trim removes surrounding whitespace from the configured number before it is put
                // into the tel: URI.
                String uri = "tel:" + Constant.CONTACT_STATION_TEL.trim();
                // ACTION_CALL places the call directly instead of opening the dialer, which is why
                // the call button first checks CALL_PHONE.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Confirms account deletion. Yes sends DELETE_ACCOUNT with partner and uid, and the local
     * cleanup happens only in OnSocketCompleted once Status is true; No just cancels the dialog.
     */
    public void openDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.deleteAccountTitle));
        builder.setMessage(getResources().getString(R.string.deleteAccountText));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int id) {

                ObriniaClient socketService;
                String message = null;

                try {
                    message = ObriniaHelpers.generateMessageDeleteAccount(ConstantCore.APP_ID,partnerId, uid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("SETDEBUG", "message langue : " + message);

                socketService = new ObriniaClient(SettingsActivity.this, getApplicationContext());
                socketService.execute(message);

            }
        })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Binds the view fields that the listeners and OnSocketCompleted use. onResume calls it again,
     * which rebinds the same views.
     */
    public void getUI() {
        btnEnglish = findViewById(R.id.languageEnglish);
        btnFrench = findViewById(R.id.languageFrench);
        btnTelToSki = findViewById(R.id.btnTelToSki);
        btnMailToSki = findViewById(R.id.btnMailToSki);
        btnMailToDev = findViewById(R.id.btnMailToDev);
        btnUnsubscribe = findViewById(R.id.btnUnsubscribe);
        cguApp = findViewById(R.id.cguApp);
        cguObrinia = findViewById(R.id.cguObrinia);
        switchNL = findViewById(R.id.switchNL);
    }

    private void getPrefs() {
        settings = getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        // One editor is created per getPrefs call and reused by OnSocketCompleted for the
        // newsletter flag.
        settingsEditor = settings.edit();
    }

    public void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleTextView = findViewById(R.id.titleToolbar);
        titleTextView.setText(getResources().getString(R.string.titleSettings));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null after setSupportActionBar. The up arrow it enables is
        // handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow finishes this activity instead of navigating to a parent activity.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the same six extra keys that getInfosIntent reads. A key renamed in only one of the
     * two would leave that field null after a restart.
     */
    private void setInfosIntent(Intent intent) {
        intent.putExtra("UID",uid);
        intent.putExtra("EMAIL",email);
        intent.putExtra("PARTNER_ID",partnerId);
        intent.putExtra("FIRSTNAME",firstName);
        intent.putExtra("LASTNAME",lastName);
        intent.putExtra("FIREBASE_TOKEN",firebaseToken);
    }

    /**
     * Any extra that is absent leaves its field null, and the null is then passed into the request
     * messages.
     */
    private void getInfosIntent() {
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
    }

    @Override
    protected void onResume() {
        // The preference listener is registered again on each resume.
        settings.registerOnSharedPreferenceChangeListener(languageListener);
        super.onResume();
        getUI();
        getPrefs();
        // Views, preferences, toolbar and extras are set up again on each resume, after the
        // preference listener is registered.
        placeToolbar();
        getInfosIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (installListener != null) {
            // The install listener is detached so that a late INSTALLED event cannot restart a
            // destroyed activity.
            SplitInstallManagerFactory.create(this).unregisterListener(installListener);
        }
    }


}
