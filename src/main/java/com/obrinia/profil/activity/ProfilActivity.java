/*
 * Shows the signed-in user's profile screen and runs its actions. The user's uid, email and
 * partner id come from the launching intent. Each time the screen resumes, a profile request goes
 * out through ObriniaClient, and the reply comes back in OnSocketCompleted. That method fills the
 * views, stores the names in shared preferences and swaps the loading text for the content. The
 * same callback also handles replies to the reset-password button, told apart by the reply's
 * Function field. The edit and ski-pass buttons pass the identity and the values on screen to the
 * next activity through setInfosIntent.
 */
package com.obrinia.profil.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.profil.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnSocketCompleted lets each ObriniaClient created here, which receives this
 * activity as its callback, hand the server reply back to OnSocketCompleted.
 */
public class ProfilActivity extends AppCompatActivity implements OnSocketCompleted {

    private TextView pays, ville, codePostal, chargement, numeroForfait;
    private TextView adresse1, adresse2, telephone, mailProfil, pseudo, tvAdresse, tvMdp, tvForfait, titleNomPrenom;
    private Button resetMdp, editProfile, btnForfait;
    private Toolbar toolbar;
    private TextView titleToolbar;
    private CircleImageView imageProfil;
    /**
     * nom and prenom are set only from a profile reply, so they stay null until the first reply
     * has been parsed.
     */
    private String nom;
    private String prenom;
    private String image;
    private LinearLayout linearLayout, adresse, motdepasse, forfait, blocAdresse;
    private ImageView imgAdresse, imgMdp, imgForfait;
    private String email;
    private String uid;
    private String partnerId;
    private String firstName;
    private String lastName;

    /**
     * Content type used for the request body posted by taskResetMdp.
     */
    private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * response and retour are written on the worker thread of taskResetMdp; retour is what
     * doInBackground returns.
     */
    private Response response = null;
    private String retour = null;
    private final OkHttpClient httpClient = new OkHttpClient();


    private SharedPreferences mSharedPref;
    private SharedPreferences.Editor editor;

    //Create AsyncTask to send email
    final AsyncTask<String, Void, String> taskResetMdp = new AsyncTask<String, Void, String>() {
        // doInBackground methods runs on a worker thread
        @Override
        protected String doInBackground(String... strings) {

            // The message names the server Function, and the non-85 branch adds the app id and
            // email. Only that branch builds an OkHttp request and posts the JSON text to
            // API_HOST, blocking this worker thread until the reply arrives.
            JSONObject message = new JSONObject();

            try {
                if(ConstantCore.SITE_ID.equals("85")) {
                    message.put("Function","RESET_PASSWORD_JB");
                    message.put("EMAIL", email);
                    Log.d("RESET_MDP","Reset mdp JB");
                } else {
                    message.put("Function", "REQUEST_RESETPASSWORD");
                    message.put("APP_ID", ConstantCore.APP_ID);
                    message.put("EMAIL", email);

                    RequestBody body = RequestBody.create(JSON, String.valueOf(message));
                    Request request = new Request.Builder().url(ConstantCore.API_HOST).post(body).build();

                    try {
                        response = httpClient.newCall(request).execute();

                        // The whole reply body is read into a string; on an IOException retour
                        // keeps its previous value.
                        retour = response.body().string();

                    } catch (IOException e) {
                        Log.d("connexionObrinia", e.getMessage());
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return retour;
        }

        // onPostExecute runs on the UI thread after doInBackground
        @Override
        protected void onPostExecute(String s) {
            // The toast is shown whatever string doInBackground returned.
            Toast.makeText(ProfilActivity.this, getResources().getString(R.string.email_password_sent), Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * Attr: Get the locale before first layout to override resources & fonts
     * @param base : base context
     */
    @Override
    protected void attachBaseContext(Context base) {
        //Create the configuration
        Configuration configuration = new Configuration();

        //Set configuration locale
        configuration.setLocale(Locale.forLanguageTag(base
                .getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE)
                .getString(ConstantCore.LANGUAGE,"")));

        //Create a new localized context
        Context localizedContext = base.createConfigurationContext(configuration);

        //Force font scale to 1.0f to avoid big text
        configuration.fontScale = 1.0f;

        // An override configuration must be applied before the activity's resources are first
        // read, so it is set here, before super.attachBaseContext. It carries the same locale plus
        // the fixed font scale.
        applyOverrideConfiguration(configuration);

        super.attachBaseContext(localizedContext);
        // Installed after the base context is attached so that this activity can reach code and
        // resources delivered in a Play feature split.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: getInfosIntent must run before getUI, because getUI writes the
        // email into mailProfil. The toolbar views must exist before the PARK colours are applied.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil);

        //Récupération des infos de l'intent
        getInfosIntent();

        getUI();

        placeToolbar();

        Bundle bundle = getIntent().getExtras();

        //Changement des couleurs de la page en fonction du parc
        if(bundle != null && bundle.containsKey("PARK")) {
            // Only the values Aqualand and Walygator change the toolbar background, but any PARK
            // extra turns the title white.
            String park = bundle.getString("PARK", "");
            if(park.equals("Aqualand")){
                toolbar.setBackgroundColor(getResources().getColor(R.color.bleuFonceAqualand));
            }else if(park.equals("Walygator")) {
                toolbar.setBackgroundColor(getResources().getColor(R.color.vertFonceWalygator));
            }

            titleToolbar.setTextColor(getResources().getColor(R.color.colorWhite));
        }

        //Drawable des icônes
        imgAdresse.setImageDrawable(getResources().getDrawable(R.drawable.home_white));
        imgAdresse.setColorFilter(getResources().getColor(R.color.iconTitleProfil));
        tvAdresse.setText(getResources().getString(R.string.adresse));

        imgMdp.setImageDrawable(getDrawable(R.drawable.mdp_white));
        imgMdp.setColorFilter(getResources().getColor(R.color.iconTitleProfil));
        tvMdp.setText(getString(R.string.mdp));

        // When SKIPASS is off, both the ski-pass title row and its button are removed from the
        // layout.
        if (ConstantCore.SKIPASS) {
            imgForfait.setImageDrawable(getDrawable(R.drawable.assoc_forfait));
            imgForfait.setColorFilter(getResources().getColor(R.color.iconTitleProfil));
            tvForfait.setText(getString(R.string.skipass));
        } else {
            forfait.setVisibility(View.GONE);
            btnForfait.setVisibility(View.GONE);
        }

        // The editor is created here so that the profile reply, which is requested from onResume
        // after onCreate, can persist the names.
        mSharedPref = getApplicationContext().getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        editor = mSharedPref.edit();

        //Action du bouton Edit Profile
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen receives the values currently shown, read through
                // setInfosIntent.
                Intent intent = new Intent(ProfilActivity.this, ModifProfilActivity.class);
                setInfosIntent(intent);
                startActivity(intent);
            }
        });

        //Action du bouton Reset Password
        resetMdp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button prevents duplicate reset requests; OnSocketCompleted
                // re-enables it on every reply path, and sendMail re-enables it when offline.
                resetMdp.setClickable(false);
                //Envoi du mail pour reset le mdp
                sendMail();
            }
        });

        //Action du bouton Forfait
        btnForfait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Class classToLaunch = null;
                try {
                    // The ski-pass activity is looked up by name at runtime, so this module needs
                    // no compile-time dependency on that class.
                    classToLaunch = Class.forName("com.obrinia.forfait.activity.FillForfaitActivity");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(ProfilActivity.this, classToLaunch);
                // Tags the intent with the value profil under DECLENCHEUR.
                intent.putExtra("DECLENCHEUR", "profil");

                setInfosIntent(intent);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting the profile on every resume refreshes the screen after returning from the
        // edit activity.
        getProfil();
    }

    /* Envoi du mail pour le reset du mdp
     */
    private void sendMail() {

        // Without a connection the user is prompted and the button is re-enabled, because no reply
        // will arrive to do it.
        if (Utils.getConnectivityStatus(getApplicationContext())) {

            String generateMotDePasse = "";
            String mail = email.toLowerCase();
            String emailToSend = mail.replaceAll(" ", "");
            try {
                if (ConstantCore.SITE_ID.equals("85")) {
                    generateMotDePasse = ObriniaHelpers.generateChangementPasswordMessageJB(emailToSend);
                } else {
                    // Only the first two characters of APP_ID are passed, so APP_ID must be at
                    // least two characters long or substring throws.
                    generateMotDePasse = ObriniaHelpers.generateChangementPasswordMessage(emailToSend, ConstantCore.APP_ID.substring(0, 2));
                }
                Log.d("generateMotDePasse ", generateMotDePasse);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The reset reply reaches OnSocketCompleted, which recognises it by its Function
            // value.
            ObriniaClient connexionTask = new ObriniaClient( this, getApplicationContext());
            connexionTask.execute(generateMotDePasse);
        } else {

            Utils.demandeInternet(ProfilActivity.this);
            resetMdp.setClickable(true);
        }
    }



    /* Récupération des éléments du layout
     */
    private void getUI() {
        chargement = findViewById(R.id.chargement);

        //Photo de profil ronde
        imageProfil = findViewById(R.id.imgTourismHr);
        telephone = findViewById(R.id.telephone);
        mailProfil = findViewById(R.id.mailProfil);
        mailProfil.setText(email);
        adresse1 = findViewById(R.id.adresse1);
        adresse2 = findViewById(R.id.adresse2);
        ville = findViewById(R.id.ville);
        codePostal = findViewById(R.id.codePostal);
        pays = findViewById(R.id.pays);
        resetMdp = findViewById(R.id.btnResetMdp);
        editProfile = findViewById(R.id.btnEditProfile);
        titleNomPrenom = findViewById(R.id.nomPrenom);
        pseudo = findViewById(R.id.pseudo);
        linearLayout = findViewById(R.id.linearLayout2);

        blocAdresse = findViewById(R.id.blocAddress);

        //ADDRESS LAYOUT
        adresse = findViewById(R.id.addressTitle);
        // The three title rows reuse one layout with the same tvTitre and imgTitre ids. Each
        // lookup is therefore scoped to its own row container so the ids do not collide.
        tvAdresse = adresse.findViewById(R.id.tvTitre);
        imgAdresse = adresse.findViewById(R.id.imgTitre);

        //PASSWORD LAYOUT
        motdepasse = findViewById(R.id.pwdTitle);
        tvMdp = motdepasse.findViewById(R.id.tvTitre);
        imgMdp = motdepasse.findViewById(R.id.imgTitre);

        //FORFAIT LAYOUT
        forfait = findViewById(R.id.forfaitTitle);
        tvForfait = forfait.findViewById(R.id.tvTitre);
        imgForfait = forfait.findViewById(R.id.imgTitre);

        btnForfait = findViewById(R.id.btnForfait);
        numeroForfait = findViewById(R.id.numeroForfait);

    }

    /* Toolbar: ajout du titre et du bouton retour
     */
    private void placeToolbar() {
        toolbar = findViewById(R.id.toolbar);
        titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.titleProfil));

        setSupportActionBar(toolbar);
        // Shows the up arrow, whose item id android.R.id.home is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /* Bouton retour
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow simply closes this screen, returning to whichever activity launched it.
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /* Récupération des données dans l'intent
     */
    private void getInfosIntent() {
        // Any missing extra leaves its field null; setInfosIntent later forwards these same values
        // unchanged.
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");

        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
    }

    /* Envoi requête API get profil (du user)
     */
    private void getProfil() {
        String messageGetProfil = null;

        try {
            // The request is built from partnerId, uid and APP_ID, so those extras must be present
            // for the profile to load.
            messageGetProfil = ObriniaHelpers.generateMessageGetProfil(partnerId, uid, ConstantCore.APP_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("ProfilActivity", "message : " + messageGetProfil);

        ObriniaClient connexionTask = new ObriniaClient( this, getApplicationContext());

        connexionTask.execute(messageGetProfil);
    }

    /**
     * Static, so the last decoded photo bytes are shared across instances of this activity.
     */
    static byte[] decodeString;

    /* Requête API informations utilisateur
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void OnSocketCompleted(String response) {

        if (response != null) {
            try {

                JSONObject getInfos = new JSONObject(response);
                Log.d("ProfilActivity", "response : " + getInfos);

                boolean status = false;
                boolean statusMaj = false;

                if(getInfos.has("Status"))
                    status = getInfos.getBoolean("Status");
                if(getInfos.has("STATUS"))
                    statusMaj = getInfos.getBoolean("STATUS");

                Log.d("ProfilActivity", "status : " + status);

                // A success flag is accepted under either "Status" or "STATUS". A response with
                // neither counts as a failure: only the reset button becomes clickable again.
                if (status || statusMaj) {
                    Log.d ("DEBUG_RESET_MDP", "dans status || statusmaj");
                    // Any successful reply whose Function is not GET_INFO_ACCOUNT is treated as a
                    // reset reply. Functions other than the two reset names are ignored, and the
                    // button then stays unclickable.
                    if(!getInfos.get("Function").equals("GET_INFO_ACCOUNT"))
                    {
                        if(getInfos.get("Function").equals("REQUEST_RESETPASSWORD")) {
                            Log.d("DEBUG_RESET_MDP", "dans le request password normal");
                            Toast.makeText(this, getResources().getString(R.string.email_password_sent), Toast.LENGTH_SHORT).show();
                            // The reset button was made unclickable on tap and becomes clickable
                            // again here, on a successful reset response, or on a failed reply.
                            resetMdp.setClickable(true);
                        } else if(getInfos.get("Function").equals("RESET_PASSWORD_JB")) {
                            Log.d("DEBUG_RESET_MDP", "dans le reset password jb");
                            Toast.makeText(this, getResources().getString(R.string.email_password_sent), Toast.LENGTH_SHORT).show();
                            resetMdp.setClickable(true);
                        }
                    } else {
                        Log.d ("DEBUG_RESET_MDP", "get_info_account");

                        // INFORMATION and PHOTO arrive as JSON text inside strings, so each is
                        // parsed a second time.
                        JSONArray info_array = new JSONArray(getInfos.getString("INFORMATION"));
                        JSONObject photo = new JSONObject(getInfos.getString("PHOTO"));

                        Log.d("profildebug", info_array + "");
                        Log.d("profildebug", ConstantCore.APP_ID + "");

                        image = photo.getString("picture");
                        decodeString = Base64.decode(image, Base64.NO_WRAP);
                        Bitmap decodeByte;

                        // The literal picture value None selects the bundled photo_de_profil
                        // drawable, found by name. Any other value is treated as Base64 image
                        // bytes.
                        if (image.equals("None")) {
                            int imageResource = getBaseContext().getResources().getIdentifier(
                                    "photo_de_profil", "drawable", getBaseContext().getPackageName());
                            decodeByte = BitmapFactory.decodeResource(getBaseContext().getResources(), imageResource);
                        } else {
                            decodeByte = BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length);
                        }
                        imageProfil.setImageBitmap(decodeByte);
                        // Each entry of the first INFORMATION row is a "label:value" string, and
                        // the text after the first colon is kept and trimmed. For example, "Nom:
                        // Dupont" gives "Dupont", and a value containing another colon is cut at
                        // it. Index 0 is read as the last name and index 1 as the first name.
                        nom = info_array.getJSONArray(0).optString(0).split(":")[1].trim();
                        prenom = info_array.getJSONArray(0).optString(1).split(":")[1].trim();

                        Log.d("ProfilActivity", "nom : " + nom);
                        Log.d("ProfilActivity", "prenom : " + prenom);

                        // An empty first address line hides both the address title and the address
                        // block, and an address shows them again (after an edit). The other address
                        // fields are left with whatever text they already had.
                        if (info_array.getJSONArray(0).optString(3).split(":")[1].trim().equals("")) {
                            adresse.setVisibility(View.GONE);
                            blocAdresse.setVisibility(View.GONE);
                        }else {
                            adresse.setVisibility(View.VISIBLE);
                            blocAdresse.setVisibility(View.VISIBLE);
                            // Further fixed positions in the row: 4 is the second address line, 7
                            // the city, 6 the postal code and 8 the country.
                            adresse1.setText(info_array.getJSONArray(0).optString(3).split(":")[1].trim());
                            adresse2.setText(info_array.getJSONArray(0).optString(4).split(":")[1].trim());
                            ville.setText(info_array.getJSONArray(0).optString(7).split(":")[1].trim());
                            codePostal.setText(info_array.getJSONArray(0).optString(6).split(":")[1].trim());
                            pays.setText(info_array.getJSONArray(0).optString(8).split(":")[1].trim());
                        }

                        // Index 5 fills the phone and index 10 the pseudo; indexes 2 and 9 are not
                        // read here.
                        telephone.setText(info_array.getJSONArray(0).optString(5).split(":")[1].trim());

                        pseudo.setText(info_array.getJSONArray(0).optString(10).split(":")[1].trim());

                        // For SITE_ID 52 the pseudo is still filled, so setInfosIntent forwards
                        // it, but it is hidden from view.
                        if (ConstantCore.SITE_ID.equals("52"))
                            pseudo.setVisibility(View.GONE);

                        // The parsed names are stored under the shared FIRSTNAME and LASTNAME
                        // keys; apply writes them asynchronously.
                        editor.putString(ConstantCore.FIRSTNAME, prenom);
                        editor.putString(ConstantCore.LASTNAME, nom);
                        editor.apply();

                        titleNomPrenom.setText(prenom + " " + nom);

                        // The content appears only after a fully parsed profile reply; on any
                        // failure the loading text stays visible.
                        chargement.setVisibility(View.INVISIBLE);
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    Log.d("PROFIL", "dans le else");
                    resetMdp.setClickable(true);
                }

            } catch (JSONException e) {
                // A malformed reply, or one whose success flag or Function has the wrong type,
                // ends here. Only the reset button is restored, and the views keep their earlier
                // contents.
                Log.d("PROFIL", "dans le catch");
                resetMdp.setClickable(true);
            }
        } else {
            Log.d("PROFIL", "dans le else 2");
            resetMdp.setClickable(true);
        }
    }

    /* Ajout données à l'intent
     */
    private void setInfosIntent(Intent intent) {
        // UID, EMAIL and PARTNER_ID are the intent values received by this screen, forwarded
        // unchanged.
        intent.putExtra("UID", uid);
        intent.putExtra("EMAIL", email);
        intent.putExtra("PARTNER_ID", partnerId);

        // The names come from the last profile reply, and the remaining extras are read from the
        // TextViews. The next screen therefore gets exactly what is displayed, or empty strings if
        // no reply has filled them yet.
        intent.putExtra("FIRSTNAME", prenom);
        intent.putExtra("LASTNAME", nom);
        intent.putExtra("PSEUDO", pseudo.getText().toString());
        intent.putExtra("TEL", telephone.getText().toString());
        intent.putExtra("ADDR1", adresse1.getText().toString());
        intent.putExtra("ADDR2", adresse2.getText().toString());
        intent.putExtra("VILLE", ville.getText().toString());
        intent.putExtra("CP", codePostal.getText().toString());
        intent.putExtra("PAYS", pays.getText().toString());
    }
}
