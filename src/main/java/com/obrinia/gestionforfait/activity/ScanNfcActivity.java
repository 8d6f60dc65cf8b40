/*
 * Lets the user link a wristband or ski card to a pass by reading its ID, either from an NFC tag
 * dispatched to this activity or from a hex code typed by hand. Both inputs end in uuidCard, after
 * which checkEnabledRfidPass asks the server, through ObriniaClient, whether that card already
 * carries a pass. The reply comes back in OnSocketCompleted, which dispatches on its Function name
 * and, depending on the intent flags read at startup, sends the follow-up request for a support
 * change, a pass activation or a holder update, whose own reply returns to the same callback.
 * Fields such as uuidCard, message and finishActivity carry state between these asynchronous
 * steps. When a step completes, the activity closes itself and the detail screen and makes the
 * pass list reload, all through static accessors of those activities.
 */
package com.obrinia.gestionforfait.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.gestionforfait.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanNfcActivity extends AppCompatActivity implements OnSocketCompleted {

    private static String TAG = "ScanNfcActivity";
    /**
     * Read once from the launching intent, these decide which request follows a successful card
     * check: only changeSupport true changes the support, both false subscribes, only
     * launchFromRfidInfosCustomer true updates the holder, and both true sends nothing further.
     */
    private Boolean changeSupport, launchFromRfidInfosCustomer;
    /**
     * uuidCard starts empty and holds the card ID as uppercase hex without separators once a tag
     * is read or a manual code is adapted; it goes into the check, support change and subscribe
     * requests. message holds the last request built and is reset to null before each new one.
     */
    private String uuidCard = "", idPass, activedPass, customerNumberHolderPass, firstNameNewHolder, lastNameNewHolder,
            birthdayNewHolder, passType, email, partnerId, firstName, lastName, firebaseToken, uid, message;
    ProgressBar progressBar;
    NfcAdapter nfcAdapter;
    private Button btnSendUid;
    PendingIntent pendingIntent;
    private TextView noPermNFC, placementBracelet, instructionNfcInputTextView;
    private EditText uidSkicardEditText;
    private ImageView imageViewNfc;
    /**
     * Set only once updateHolder has built its request; from then on an empty or unparsable server
     * reply closes both this screen and the detail screen instead of leaving the user here.
     */
    Boolean finishActivity = false;

    @Override
    protected void attachBaseContext(Context baseContext) {
        // Applies the language saved in preferences before the base context is attached, so every
        // resource string this activity loads, including the toolbar title and dialog texts, uses
        // that locale.
        SharedPreferences pref = baseContext.getSharedPreferences(ConstantCore.PREF, 0);
        String lang = pref.getString(ConstantCore.LANGUAGE, "");
        Locale locale = Locale.forLanguageTag(lang);
        Configuration configuration = new Configuration();
        configuration.setLocale(locale);
        baseContext = baseContext.createConfigurationContext(configuration);
        super.attachBaseContext(baseContext);
        // SplitCompat.install lets this activity reach code and resources from installed on-demand
        // split modules; it needs the context attached just above.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_nfc);
        placeToolbar();
        // Views must be looked up before the branches below change their visibility and attach
        // listeners.
        getUI();
        getInfosIntent();

        // Récupération du support NFC
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // Si le device n'a pas de nfc
        if (nfcAdapter == null) {
            // Without NFC hardware the scan illustration and hints are hidden, and typing the card
            // code is the only input.
            imageViewNfc.setVisibility(View.INVISIBLE);
            placementBracelet.setVisibility(View.INVISIBLE);
            noPermNFC.setVisibility(View.INVISIBLE);
            btnSendUid.setVisibility(View.VISIBLE);
            uidSkicardEditText.setVisibility(View.VISIBLE);
            instructionNfcInputTextView.setVisibility(View.VISIBLE);

            btnSendUid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The typed code is uppercased and passed through adaptCode, which reverses
                    // its byte order; a scanned tag goes through toReversedHex instead and keeps
                    // the order read from the tag.
                    uuidCard = uidSkicardEditText.getText().toString().toUpperCase();
                    uuidCard = adaptCode(uuidCard);
                    progressBar.setVisibility(View.VISIBLE);
                    // Disabling the button blocks a second submission while the check is pending;
                    // nothing in this class enables it again.
                    btnSendUid.setEnabled(false);

                    checkEnabledRfidPass();
                }
            });

        } else {
            Log.d("NFCLOG", "NFC connu");
            // With NFC hardware, manual entry stays available alongside scanning, and the hint
            // text says so.
            btnSendUid.setVisibility(View.VISIBLE);
            uidSkicardEditText.setVisibility(View.VISIBLE);
            placementBracelet.setText(getResources().getString(R.string.placementBraceletOuModeManuel));

            btnSendUid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    uuidCard = uidSkicardEditText.getText().toString().toUpperCase();
                    uuidCard = adaptCode(uuidCard);
                    progressBar.setVisibility(View.VISIBLE);
                    btnSendUid.setEnabled(false);

                    checkEnabledRfidPass();
                }
            });

            // Si le nfc est désactivé on ouvre une fenêtre popup qui demande son activation
            if (nfcAdapter.isEnabled() == false) {
                // When NFC is present but switched off, the dialog offers the system NFC settings;
                // declining reveals the noPermNFC notice, and manual entry remains usable either
                // way.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.titreNfc);
                builder.setMessage(R.string.messageNfc);
                // bouton activer NFC
                builder.setPositiveButton(R.string.activerNfc, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Redirection vers les paramètres systeme (sans-fil) pour activer le NFC
                        Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                        startActivity(intent);
                    }
                });
                // bouton annuler
                builder.setNegativeButton(R.string.fermerNfc, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        noPermNFC.setVisibility(View.VISIBLE);
                    }
                });
                builder.show();
            }
        }

        // The pending intent reopens this same activity with SINGLE_TOP, so a tag detected while
        // it is on top arrives through onNewIntent on this instance rather than in a new one. From
        // API level S a mutability flag is mandatory, and it must be mutable so the system can add
        // the tag extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Mise en place de la toolbar avec son titre et le bouton retour
     */
    private void placeToolbar() {
        // On attribue la toolbar pour remplacer l'actionbar
        Toolbar mToolbar = findViewById(R.id.toolbar);
        TextView mTitle = findViewById(R.id.titleToolbar);
        // On récupère la string pour le titre pour la mettre dans la toolbar
        String str = getResources().getString(R.string.scanRfid);
        mTitle.setText(str);
        setSupportActionBar(mToolbar);
        // Showing the up arrow makes the toolbar emit android.R.id.home, which
        // onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Methode qui récupère le clic sur le bouton retour de la toolbar
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow only closes this screen, returning to whichever activity launched it.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // Récupération des vues du layout
    private void getUI() {
        progressBar = findViewById(R.id.simpleProgressBar);
        noPermNFC = findViewById(R.id.noPermNFC);
        imageViewNfc = findViewById(R.id.imageViewNfc);
        placementBracelet = findViewById(R.id.placementBracelet);
        btnSendUid = findViewById(R.id.btnSendUid);
        uidSkicardEditText = findViewById(R.id.uidSkicard);
        instructionNfcInputTextView = findViewById(R.id.instructionNfcInput);
    }

    // récupération des données envoyées par l'activity précédente
    private void getInfosIntent() {
        // Missing boolean extras default to false, which selects the subscribe path in
        // OnSocketCompleted; missing string extras stay null.
        changeSupport = getIntent().getBooleanExtra("changeSupport", false);
        launchFromRfidInfosCustomer = getIntent().getBooleanExtra("launchFromRfidInfosCustomer", false);
        customerNumberHolderPass = getIntent().getStringExtra("customerNumberHolderPass");
        activedPass = getIntent().getStringExtra("activedPass");
        idPass = getIntent().getStringExtra("idPass");
        firstNameNewHolder = getIntent().getStringExtra("firstNameNewHolder");
        lastNameNewHolder = getIntent().getStringExtra("lastNameNewHolder");
        birthdayNewHolder = getIntent().getStringExtra("birthdayNewHolder");
        passType = getIntent().getStringExtra("passType");
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");

        Log.d(TAG, "uid : " + uid);
        Log.d(TAG, "email : " + email);
        Log.d(TAG, "partnerId : " + partnerId);
        Log.d(TAG, "firstName : " + firstName);
        Log.d(TAG, "lastName : " + lastName);
        // Only the token's presence is logged, never its value.
        Log.d(TAG, "firebaseToken : " + (firebaseToken != null ? "***" : "null"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Récupère l'intent Tag de Android
        Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tagFromIntent != null) {
            Log.d(TAG, "TAG IS NOT NULL");
        }
        // Replacing the activity intent keeps getIntent in step with the latest tag intent; the
        // launch extras are not lost because getInfosIntent already copied them into fields in
        // onCreate.
        setIntent(intent);
        resolveIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Foreground dispatch with null filters and tech lists routes every discovered tag to this
        // activity while it is resumed; the null check covers devices without NFC.
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dispatch must be switched off before the activity leaves the foreground, mirroring
        // onResume.
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    private void resolveIntent(Intent intent) {
        Log.d("NFC", "passe dans ResolveIntent");
        String action = intent.getAction();
        // On test l'action
        Log.d("NFC", "action = " + action);
        // Any of the three tag actions is accepted, so NDEF, tech-specific and plain tag
        // discoveries all trigger a check; other intents are ignored.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            // On récupère le tag
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            Log.d(TAG, "************TAG : " + tag);
            // La lecture du tag renseigne uuidCard
            detectTagData(tag).getBytes();
            // By this point detectTagData has stored the tag ID in uuidCard, which
            // checkEnabledRfidPass sends to the server.
            progressBar.setVisibility(View.VISIBLE);
            checkEnabledRfidPass();
        }
    }

    /**
     * The card ID reaches the rest of the class through the uuidCard field that toReversedHex
     * writes, not through a value returned here.
     */
    private String detectTagData(Tag tag) {
        StringBuilder sb = new StringBuilder();
        byte[] id = tag.getId();
        toReversedHex(id);
        return sb.toString();
    }

    // Convertit l'identifiant du tag en hexadécimal majuscule sans espaces dans uuidCard
    private void toReversedHex(byte[] bytes) {
        // Each byte becomes two hex digits, and the spaces put between bytes are stripped
        // afterwards. Example: ID bytes 0x04, 0xA1, 0x3F give "04 a1 3f", then "04A13F"; byte
        // order is kept as read.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; ++i) {
            if (i > 0) {
                sb.append(" ");
            }
            // Masking with 0xff undoes Java's sign extension, so 0xA1 becomes 161 rather than -95.
            int b = bytes[i] & 0xff;
            // Values below 0x10 would print as one digit, e.g. 0x04 as "4", so a 0 is prefixed.
            if (b < 0x10)
                sb.append('0');
            sb.append(Integer.toHexString(b));
        }
        uuidCard = sb.toString().toUpperCase();
        uuidCard = uuidCard.replace(" ", "");
    }

    // Inverse l'ordre des octets (paires de caractères hexadécimaux) du code saisi
    private String adaptCode(String code) {
        // Example: "A13F4" is padded to "0A13F4", then read backwards two characters at a time
        // with i at 5, 3 and 1, giving "F4", "13", "0A" and the result "F4130A". An empty code
        // yields an empty result.
        String result = "";
        // An odd count of digits gets a leading 0, so every digit belongs to a byte pair.
        if (code.length() % 2 != 0)
            code = "0" + code;

        for (int i = code.length() - 1; i >= 0; i = i - 2) {
            result += code.substring(i - 1, i + 1);
        }
        return result;
    }

    // Vérification si le forfait est deja activé
    private void checkEnabledRfidPass(){

        // Resetting message means a failed build leaves null rather than resending the previous
        // request.
        message = null;
        try{
            message = ObriniaHelpers.generateMessageCheckEnabledRfidPass(partnerId, uid, uuidCard, passType);
        }catch (JSONException e){
            e.printStackTrace();
        }
        Log.d (TAG,message);
        // ObriniaClient sends the request and delivers the server reply to OnSocketCompleted on
        // this activity, which is passed in as the callback.
        new ObriniaClient(this, this).execute(message);

    }

    @Override
    public void OnSocketCompleted(String result) {
        // A null result is treated as a service failure, handled in the final else of this method.
        if (result != null) {
            try {
                JSONObject response = new JSONObject(result);
                Log.d(TAG, "OnSocketCompleted : " + response.toString());

                // Function names the request this reply answers; an unknown name is ignored, and a
                // missing Function key throws and lands in the catch below.
                String functionName = response.getString("Function");

                /**
                 *  VERIFICATION DE L'ACTIVATION DU BRACELET
                 */
                if (functionName.equals("CHECK_ENABLED_RFID_PASS")) {
                    // Only a JSON boolean true counts as success, since get returns a Boolean that
                    // equals the autoboxed true; a string "true" would not match.
                    if (response.get("Status").equals(true)) {
                        // JSONObject.NULL equals null, so this branch means the server sent PASS
                        // as JSON null, meaning the card carries no pass yet and can be linked. A
                        // missing PASS key throws instead and reaches the catch.
                        if (response.get("PASS").equals(null)) {
                            // With changeSupport and launchFromRfidInfosCustomer both true, none
                            // of these branches matches, so no further request is sent.
                            if (changeSupport && !launchFromRfidInfosCustomer) {
                                changeSupportPass();
                            } else if (!changeSupport && !launchFromRfidInfosCustomer) {
                                subscribePass(partnerId);
                            } else if (!changeSupport && launchFromRfidInfosCustomer) {
                                updateHolder(firstNameNewHolder, lastNameNewHolder, birthdayNewHolder);
                            }
                        } else {
                            // A card that already carries a pass is refused and the screen closes.
                            Toast.makeText(this, R.string.passUsed, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(this, R.string.service_problem, Toast.LENGTH_SHORT).show();
                    }
                }
                /**
                 * CHANGE LE SUPPORT DU FORFAIT
                 */
                else if (functionName.equals("CHANGE_SUPPORT_PASS")) {
                    // The screen is finished before the status is read, so it closes on success
                    // and failure alike.
                    finish();
                    if (response.get("Status").equals(true)) {
                        // On success the pass list resends its requests through its static
                        // accessor, and the detail screen is closed on a separate thread.
                        ChoixForfaitListActivity.getPassActivity().sendRequests();
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                DetailForfaitActivity.getDetailForfait().finish();
                            }
                        };
                        thread.start();
                    } else {
                        Toast.makeText(this, R.string.service_problem, Toast.LENGTH_SHORT).show();
                    }
                }
                /**
                 * ACTIVATION DU FORFAIT
                 */
                else if (functionName.equals("ACTIVE_PASS")) {
                    // Same flow as the support change, except that the detail screen may be
                    // absent, hence the null check below.
                    finish();
                    if (response.get("Status").equals(true)) {
                        ChoixForfaitListActivity.getPassActivity().sendRequests();
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                // No detail screen exists when the activation started from the list.
                                if (DetailForfaitActivity.getDetailForfait() != null) DetailForfaitActivity.getDetailForfait().finish();
                            }
                        };
                        thread.start();
                    } else {
                        Toast.makeText(this, R.string.service_problem, Toast.LENGTH_SHORT).show();
                    }
                }
                /**
                 * MISE A JOUR DES INFORMATIONS DU TITULAIRE
                 */
                else if (functionName.equals("UPDATE_HOLDER_WITHOUT_ACCOUNT")) {
                    if (response.get("Status").equals(true)) {
                        // After the holder is updated, the pass is subscribed with customer number
                        // "0", which subscribePass keeps instead of substituting the holder's
                        // number.
                        subscribePass("0");
                    } else {
                        Toast.makeText(this, R.string.service_problem, Toast.LENGTH_SHORT).show();
                        // A failed holder update closes this screen and the detail screen
                        // together.
                        finish();
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                DetailForfaitActivity.getDetailForfait().finish();
                            }
                        };
                        thread.start();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.service_problem, Toast.LENGTH_SHORT).show();
                // Parsing failures and null replies close both screens only once updateHolder has
                // set finishActivity; otherwise the user stays here after the toast.
                if (finishActivity) {
                    finish();
                    DetailForfaitActivity.getDetailForfait().finish();
                }
            }
        } else {
            Toast.makeText(this, R.string.service_problem, Toast.LENGTH_SHORT).show();
            if (finishActivity) {
                finish();
                DetailForfaitActivity.getDetailForfait().finish();
            }
        }
    }

    /**
     * CHANGE LE SUPPORT DU FORFAIT
     */
    private void changeSupportPass() {

        // The pass list's reloadUI runs before the support change is requested; the server reply
        // then goes to the CHANGE_SUPPORT_PASS branch.
        ChoixForfaitListActivity.getPassActivity().reloadUI();

        message = null;
        try {
            // The request names the medium "Rfid" and carries the scanned uuidCard together with
            // the pass in activedPass.
            message = ObriniaHelpers.generateMessageChangeSupportPass(ConstantCore.SITE_ID, partnerId, uid, activedPass, "Rfid", uuidCard);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, message);
        new ObriniaClient(this, this).execute(message);
    }

    /**
     * ACTIVATION DU FORFAIT
     */
    private void subscribePass(String customerNumber) {

        ChoixForfaitListActivity.getPassActivity().reloadUI();

        Log.d("TESTSCAN", "customernumber = " + customerNumber);

        // customerNumber arrives as partnerId from the card check, or as "0" after a holder
        // update. Example: holder number "1234" with partnerId "77" sends "1234", "0" stays "0",
        // and an empty holder number leaves partnerId unchanged.
        if (!customerNumberHolderPass.isEmpty() && !customerNumber.equals("0")) {
            customerNumber = customerNumberHolderPass;
        }

        message = null;
        try {
            // The reply is handled in the ACTIVE_PASS branch of OnSocketCompleted.
            message = ObriniaHelpers.generateMessageSubscribePass(partnerId, uid, ConstantCore.APP_ID, ConstantCore.SITE_ID, activedPass, idPass, "Rfid", customerNumber, uuidCard);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, message);
        new ObriniaClient(this, this).execute(message);
    }

    /**
     * MISE A JOUR DES INFORMATIONS DU TITULAIRE
     */
    private void updateHolder(String firstNameNewHolder, String lastNameNewHolder, String birthdayNewHolder) {
        message = null;
        try {
            message = ObriniaHelpers.generateMessageUpdateHolderWithoutAccount(partnerId, uid, activedPass, firstNameNewHolder, lastNameNewHolder, birthdayNewHolder, "Rfid");
            // finishActivity is set only after the message was built; a build failure leaves it
            // false.
            finishActivity = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, message);
        // The reply comes back under UPDATE_HOLDER_WITHOUT_ACCOUNT, whose success path goes on to
        // subscribePass.
        new ObriniaClient(this, this).execute(message);
    }
}
