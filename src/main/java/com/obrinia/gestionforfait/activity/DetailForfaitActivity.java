/*
 * Shows one pass and lets the user activate, give, cancel or move it to another support. onCreate
 * reads the pass and the user's identity from intent extras, binds the views, then setUI sets what
 * is visible and which buttons appear. Each button opens one or more confirmation dialogs. Each
 * path then ends in one of three ways: a ScanNfcActivity launch, one of two customer-info
 * fragments, or a JSON request that ObriniaClient sends with this activity as its callback. The
 * list screen is reached through the static ChoixForfaitListActivity.passActivity: reloadUI is
 * called before every request, and sendRequests after every reply.
 */
package com.obrinia.gestionforfait.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.squareup.picasso.Picasso;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.gestionforfait.R;
import com.obrinia.gestionforfait.domain.ConstantBLE;
import com.obrinia.gestionforfait.fragments.RfidInfosCustomerFragment;
import com.obrinia.gestionforfait.fragments.SmartphoneInfosCustomerFragment;
import com.obrinia.gestionforfait.objects.Pass;
import com.obrinia.gestionforfait.objects.QRCodeHelper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one Pass received through intent extras. setUI picks which actions are visible
 * from the pass status, holder and support. Each action sends a request through ObriniaClient,
 * and the reply comes back in OnSocketCompleted, which closes the screen on success.
 */
public class DetailForfaitActivity extends AppCompatActivity implements OnSocketCompleted {

    /**
     * Assigned in onCreate and returned by getDetailForfait. It is overwritten on each creation,
     * so it points to the most recently created detail screen.
     */
    static DetailForfaitActivity detailForfaitActivity;

    /**
     * Filled by getInfosIntent from the launching intent and copied onto outgoing intents by
     * setInfosIntent. partnerId is the current user's customer number, which setUI compares with
     * the pass holder and buyer numbers.
     */
    private String uid, email, partnerId, firstName, lastName, firebaseToken;

    private TextView etatForfait, typeForfait, dateExpiration, proprioForfait, uidRfidPass;
    private ImageView imgFondForfait, imgQRCode, imgSupport;
    private Button btnAnnulerActiver, btnChangerSupport, btnActiverMoi, btnAnnulerAttribuer, btnActiver, btnAttribuerQqun;


    private Pass pass;
    /**
     * Comes from the "ACTIVEPASS" extra and defaults to false. It only decides between the two
     * "credited" branches of setUI, that is, whether "activate for me" is offered.
     */
    private boolean onePassAlreadyActiveForMe;

    private LinearLayout layoutExpiration, linearChangerSupport, linearLayoutOptions, bandeauBasLinearlayout;

    private View separateurExpiration;

    private RfidInfosCustomerFragment rfidInfosCustomerFragment;
    private SmartphoneInfosCustomerFragment smartphoneInfosCustomerFragment;

    /**
     * Returns the instance stored by onCreate. It is null until a detail screen has been created.
     */
    public static DetailForfaitActivity getDetailForfait() {
        return detailForfaitActivity;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // A fresh Configuration carries only the locale override, so the other settings of newBase
        // are kept by createConfigurationContext.
        Configuration override = new Configuration();
        SharedPreferences preferences = newBase.getSharedPreferences(ConstantCore.PREF, 0);
        // The language tag saved under ConstantCore.LANGUAGE becomes the locale applied to every
        // resource this activity resolves.
        Locale locale = Locale.forLanguageTag(preferences.getString(ConstantCore.LANGUAGE, ""));
        override.setLocale(locale);
        // The override must be in place before super.attachBaseContext returns, so layouts and
        // strings inflated later use the chosen language.
        super.attachBaseContext(newBase.createConfigurationContext(override));
        // SplitCompat is installed on the wrapped context so this activity can access code and
        // resources delivered by on-demand feature modules.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_forfait);

        // Published before any UI work, so getDetailForfait returns this screen from the start of
        // creation.
        detailForfaitActivity = this;

        // The "PASS" extra must hold a serialized Pass. setUI dereferences it at once, and there
        // is no fallback when it is absent.
        pass = (Pass) getIntent().getSerializableExtra("PASS");
        onePassAlreadyActiveForMe = getIntent().getBooleanExtra("ACTIVEPASS",false);

        // Must run before setUI, which reads partnerId, firstName and lastName to pick the holder
        // branch and to show the owner's name.
        getInfosIntent();

        placeToolbar();

        // Views and fragments are bound here because setUI and enableButtons use every field this
        // call assigns.
        getUI();

        setUI();
    }

    @SuppressLint("RestrictedApi")
    private void getUI(){

        layoutExpiration = findViewById(R.id.layoutExpiration);
        dateExpiration = findViewById(R.id.end_validity_pass_textView);
        etatForfait = findViewById(R.id.tvEtatForfait);
        typeForfait = findViewById(R.id.name_pass_textView);
        proprioForfait = findViewById(R.id.holder_pass_textView);
        imgSupport = findViewById(R.id.ivSupport);
        imgFondForfait = findViewById(R.id.imgFondForfait);
        imgQRCode = findViewById(R.id.imgQRCode);
        btnActiverMoi = findViewById(R.id.btnActiverMoi);
        btnAttribuerQqun = findViewById(R.id.btnAttribuerQqun);
        btnAnnulerActiver = findViewById(R.id.btnAnnulerActiver);
        btnChangerSupport = findViewById(R.id.btnChangerSupport);
        btnActiver = findViewById(R.id.btnActiver);
        btnAnnulerAttribuer = findViewById(R.id.btnAnnulerAttribution);
        linearChangerSupport = findViewById(R.id.linearChangerSupport);
        separateurExpiration = findViewById(R.id.separateurExpiration);
        linearLayoutOptions = findViewById(R.id.linearLayoutOptions);
        bandeauBasLinearlayout = findViewById(R.id.bandeauBasLinearlayout);

        uidRfidPass = findViewById(R.id.uid_rfid_pass_textView);

        // The fragment is declared in the layout and found by its id. The cast requires that the
        // declared class is SmartphoneInfosCustomerFragment. It starts hidden and is shown only by
        // showSmartphoneInfosCustomerFragment.
        smartphoneInfosCustomerFragment = (SmartphoneInfosCustomerFragment) getSupportFragmentManager().findFragmentById(R.id.smartphone_infos_customer_fragment);
        smartphoneInfosCustomerFragment.hide();

        // Same pattern for the RFID customer fragment, which is shown by
        // showRfidInfosCustomerFragment.
        rfidInfosCustomerFragment = (RfidInfosCustomerFragment) getSupportFragmentManager().findFragmentById(R.id.rfid_infos_customer_fragment);
        rfidInfosCustomerFragment.hide();
    }

    /**
     * Writes the identity fields under the same keys that getInfosIntent reads, so the started
     * screen can recover the user exactly as this one did.
     */
    private void setInfosIntent(Intent intent) {
        intent.putExtra("UID", uid);
        intent.putExtra("EMAIL", email);
        intent.putExtra("PARTNER_ID", partnerId);
        intent.putExtra("FIRSTNAME", firstName);
        intent.putExtra("LASTNAME", lastName);
        intent.putExtra("FIREBASE_TOKEN", firebaseToken);
    }


    @SuppressLint("SetTextI18n")
    private void setUI(){

        //
        // BACKGROUND
        //
        if (!( (pass.getImage()).equals("") || (pass.getImage()).equals("null") )){
            // Picasso loads the background only when the image value is neither empty nor the
            // literal text "null". Otherwise the layout's default image stays.
            Picasso.get().load(pass.getImage()).into(imgFondForfait);
        }

        // SRC_ATOP paints cardForfaitTransp over the opaque pixels of whatever image is shown, so
        // the text on the card stays readable over any background.
        imgFondForfait.setColorFilter(getResources().getColor(R.color.cardForfaitTransp), PorterDuff.Mode.SRC_ATOP);


        //
        // BAND DOWN COLOR
        //
        bandeauBasLinearlayout.setBackgroundColor( getResources().getColor(R.color.secondaire) );


        //
        // OPTIONS TEXT
        //
        if( (pass.getOptions().isEmpty()) ) {
            // INVISIBLE, not GONE, so the options area keeps its space and the card height does
            // not change with or without options.
            linearLayoutOptions.setVisibility(View.INVISIBLE);
        }
        else {
            // Each option string becomes one centered 15sp TextView in the tvBasicText style,
            // appended in list order. For example, two options give two stacked lines.
            linearLayoutOptions.setVisibility(View.VISIBLE);

            for( int i = 0; i < pass.getOptions().size(); i++ )
            {
                TextView myText = new TextView(this, null, 0, R.style.tvBasicText);
                myText.setText(pass.getOptions().get(i));
                myText.setTextSize( 15.0F );
                myText.setGravity(Gravity.CENTER);
                linearLayoutOptions.addView(myText);
            }
        }


        // hidden for the moment
        uidRfidPass.setVisibility(View.GONE);
        // The RFID uid text is filled for every pass but stays hidden. It is shown later only in
        // the "activated for me with Rfid support" branch and in the "activated for someone else"
        // branch.
        uidRfidPass.setText( pass.getRfidUid() );
        dateExpiration.setText( pass.getEndValidity() );
        typeForfait.setText( pass.getPassName() );

        // in case of multiple use
        if( pass.getCredit() != -1 ) {
            // A credit of -1 leaves the plain pass name. Any other value is appended: a pass named
            // "Day" with credit 3 shows "Day | 3 credit(s)".
            typeForfait.setText( pass.getPassName() + " | " + pass.getCredit() + " credit(s)" );
        }


        //
        // personalizate the pass depending status activated, background, imageqrcode
        //
        if (pass.getStatus().equals("activated")) {
            // Activated passes show the support icon and a green band. This if/else always
            // replaces the secondary color set just above, so the band ends up either green or
            // colorNiveauMoyen.
            imgSupport.setVisibility(View.VISIBLE);
            bandeauBasLinearlayout.setBackgroundColor( getResources().getColor(R.color.colorGreen) );
        }
        else {
            imgSupport.setVisibility(View.GONE);
            bandeauBasLinearlayout.setBackgroundColor( getResources().getColor(R.color.colorNiveauMoyen) );
        }

        if (pass.getSupport().equals("Rfid")) {
            // Rfid and Ecard_BLT each get their own logo. These two branches do not touch
            // imgQRCode, so its visibility stays as the layout defines it.
            imgSupport.setImageDrawable(getDrawable(R.drawable.rfid_logo));
        } else
        if(pass.getSupport().equals("Ecard_BLT")) {
            imgSupport.setImageDrawable(getDrawable(R.drawable.ble_logo));
        } else
            {
                // Any other support is treated as a QR code pass. The icon is hidden and a QR
                // bitmap is built from getActivedPass with error correction level Q and a margin
                // of 2.
                imgSupport.setVisibility(View.GONE);

                Bitmap bitmap = QRCodeHelper.newInstance(this).setContent(pass.getActivedPass()).setErrorCorrectionLevel(ErrorCorrectionLevel.Q). setMargin(2).getQRCOde();
                imgQRCode.setImageBitmap(bitmap);

                if (pass.getStatus().equals("activated")) {
                    // The generated QR code is shown only when the pass is activated, so a
                    // credited pass never displays a scannable code.
                    imgQRCode.setVisibility(View.VISIBLE);
                } else {
                    imgQRCode.setVisibility(View.GONE);
                }
            }

        // pass first access warning it can't be cancel anymore
        if (pass.getStatus().equals("activated") && !pass.getFirstAccessInfo() && !pass.getFirstAccessInfoPda()) {
            // Cancelling is offered only for an activated pass whose two first-access flags are
            // both false. Once either flag is set, the button stays hidden.
            btnAnnulerActiver.setVisibility(View.VISIBLE);
        } else btnAnnulerActiver.setVisibility(View.GONE);

        // set the click listeners of the buttons
        enableButtons();

        //
        // Personalized for different status
        //
        // to myself // can't give it
        if (pass.getStatus().equals("activated") && (pass.getCustomerNumberHolder().isEmpty() || pass.getCustomerNumberHolder().equals(partnerId))) {

            // The first matching branch wins. An activated pass with an empty holder, or a holder
            // equal to partnerId, belongs to the current user and shows no activate or give
            // button. For example, holder "" or holder equal to partnerId lands here, while holder
            // "0" falls through to the next branch.
            btnActiverMoi.setVisibility(View.GONE);
            btnAnnulerAttribuer.setVisibility(View.GONE);
            btnActiver.setVisibility(View.GONE);
            btnAttribuerQqun.setVisibility(View.GONE);

            // The owner's name comes from the intent extras, not from the pass, because the
            // current user is the holder here.
            proprioForfait.setText(firstName + " " + lastName);

            //Couleur ETAT Vert
            etatForfait.setBackgroundTintList(getColorStateList(R.color.colorGreen));
            etatForfait.setText(getString(R.string.forfaitAct));

            //si support etait de type smartphone
            if (pass.getSupport().equals("Ecard_BLT")) {

                //on permet de changer de support si autorisé
                if ( (pass.getSupportAuthorized()).contains("Rfid") ) {
                    // Moving from smartphone to card is offered only when "Rfid" is in the
                    // authorized supports. The size check at the end of setUI can still hide it.
                    btnChangerSupport.setVisibility(View.VISIBLE);
                }
                else{
                    btnChangerSupport.setVisibility(View.GONE);
                }

            } else if (pass.getSupport().equals("Rfid")) {   //si le support etait de type rfid

                // The card uid becomes visible only for an RFID pass held by the current user.
                uidRfidPass.setVisibility(View.VISIBLE);

                //on permet de changer de support si autorisé
                if ( (pass.getSupportAuthorized()).contains("Ecard_BLT") ) {
                    // Moving from card to smartphone is offered only when "Ecard_BLT" is
                    // authorized.
                    btnChangerSupport.setVisibility(View.VISIBLE);
                }
                else{
                    btnChangerSupport.setVisibility(View.GONE);
                }
            }
        }

        // To someone else
        else if (pass.getStatus().equals("activated") && pass.getCustomerNumberHolder().equals("0")) {

            // Activated with holder "0" means the pass was given to someone else. Every action is
            // hidden, and the holder name shown comes from the pass.
            btnActiverMoi.setVisibility(View.GONE);
            btnAnnulerAttribuer.setVisibility(View.GONE);
            btnActiver.setVisibility(View.GONE);
            btnAttribuerQqun.setVisibility(View.GONE);
            btnChangerSupport.setVisibility(View.GONE);

            linearChangerSupport.setVisibility(View.VISIBLE);

            proprioForfait.setText(pass.getHolderFirstname() + " " + pass.getHolderLastname());

            separateurExpiration.setVisibility(View.VISIBLE);

            //Couleur ETAT Vert
            etatForfait.setBackgroundTintList(getColorStateList(R.color.colorGreen));
            etatForfait.setText(getString(R.string.forfaitAct));


            uidRfidPass.setVisibility(View.VISIBLE);
        }

        // given to someone else, not activated yet: activate it or cancel the attribution
        else if (pass.getStatus().equals("credited") && pass.getCustomerNumberHolder().equals("0")) {

            // Credited with holder "0": the pass was given but not yet activated, so only
            // "activate" and "cancel attribution" appear. The expiration is hidden because
            // validity has not started.
            btnActiverMoi.setVisibility(View.GONE);
            btnAnnulerAttribuer.setVisibility(View.VISIBLE);
            btnActiver.setVisibility(View.VISIBLE);
            btnAttribuerQqun.setVisibility(View.GONE);

            btnChangerSupport.setVisibility(View.GONE);
            linearChangerSupport.setVisibility(View.GONE);

            proprioForfait.setText(pass.getHolderFirstname() + " " + pass.getHolderLastname());

            etatForfait.setBackgroundTintList(getColorStateList(R.color.colorNiveauMoyen));
            etatForfait.setText(getString(R.string.forfaitInact));

            layoutExpiration.setVisibility(View.GONE);

            proprioForfait.setVisibility(View.VISIBLE);
        }

        // a pass is already active for me: this one can only be given
        else if (pass.getStatus().equals("credited") && (onePassAlreadyActiveForMe) ) {

            // Credited with a holder other than "0" while another pass is already active for the
            // user. Only "give to someone" is offered, and the buyer check below may hide it too.
            btnActiverMoi.setVisibility(View.GONE);

            btnAnnulerAttribuer.setVisibility(View.GONE);
            btnActiver.setVisibility(View.GONE);

            btnAttribuerQqun.setVisibility(View.VISIBLE);

            btnChangerSupport.setVisibility(View.GONE);
            linearChangerSupport.setVisibility(View.GONE);

            proprioForfait.setText(getString(R.string.nonAttr));

            etatForfait.setBackgroundTintList(getColorStateList(R.color.colorNiveauMoyen));
            etatForfait.setText(getString(R.string.forfaitInact));

            layoutExpiration.setVisibility(View.GONE);

            proprioForfait.setVisibility(View.GONE);
        }

        // no pass active for me: activate it for me or give it
        else if (pass.getStatus().equals("credited") && (!onePassAlreadyActiveForMe) ) {

            // Credited and no pass active for the user: both "activate for me" and "give to
            // someone" are offered.
            btnActiverMoi.setVisibility(View.VISIBLE);

            btnAnnulerAttribuer.setVisibility(View.GONE);
            btnActiver.setVisibility(View.GONE);

            btnAttribuerQqun.setVisibility(View.VISIBLE);

            btnChangerSupport.setVisibility(View.GONE);
            linearChangerSupport.setVisibility(View.GONE);

            proprioForfait.setText(getString(R.string.nonAttr));

            etatForfait.setBackgroundTintList(getColorStateList(R.color.colorNiveauMoyen));
            etatForfait.setText(getString(R.string.forfaitInact));

            layoutExpiration.setVisibility(View.GONE);

            proprioForfait.setVisibility(View.GONE);
        }

        //Forfait EXPIRE
        else if (pass.getStatus().equals("archived")) {

            // Archived passes hide every action and use the grey state color. A status matching no
            // branch leaves these buttons as the layout defines them.
            btnActiverMoi.setVisibility(View.GONE);
            btnAnnulerAttribuer.setVisibility(View.GONE);
            btnActiver.setVisibility(View.GONE);
            btnAttribuerQqun.setVisibility(View.GONE);

            btnChangerSupport.setVisibility(View.GONE);
            linearChangerSupport.setVisibility(View.GONE);

            proprioForfait.setText(getString(R.string.nonAttr));

            //Couleur ETAT Gris
            etatForfait.setBackgroundTintList(getColorStateList(R.color.colorGrey));
            etatForfait.setText(getString(R.string.forfaitExp));
        }

        // only the buyer can give the pass to someone else
        if (!pass.getCustomerNumberBuyer().equals(partnerId)){
            // Runs after every branch, so only the buyer (buyer number equal to partnerId) can
            // ever see the give button.
            btnAttribuerQqun.setVisibility(View.GONE);
        }

        //on ne permet pas de changer le support s'il n'a pas d'autre choix possible
        if( (pass.getSupportAuthorized()).size() < 2 ) {
            // Also runs last. With fewer than two authorized supports there is nothing to switch
            // to, so this overrides any branch that showed the button.
            btnChangerSupport.setVisibility(View.GONE);
        }
    }

    /**
     * Listeners are attached to all six buttons whatever their visibility. Only setUI decides
     * which ones the user can reach.
     */
    private void enableButtons() {

        //to myself -> scan his cardrfid or not and then activate the pass
        btnActiverMoi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSubscribePass();
            }
        });

        //to other -> remove the holder card rfid
        btnAnnulerAttribuer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelHolderRfid();
            }
        });

        //going to choice of the way of subscribe
        btnActiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When QR is authorized, activation is sent directly with holder "0" and no scan
                // step. Otherwise the user is asked whether they have a card, which leads to the
                // NFC scan.
                if ((pass.getSupportAuthorized()).contains("Qr_code"))
                    subscribePassQrCode("0");
                else
                    havingSupport(false);
            }
        });

        //pass acheter, it can be transfered to other people (if has authorized it) or me
        btnAttribuerQqun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSupportPassForOther();
            }
        });

        btnChangerSupport.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                confirmChangeSupportPass();
            }
        });

        btnAnnulerActiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCancelActivatedPass();
            }
        });
    }

    /**
     * Hides both customer fragments and closes the detail screen, so whoever calls it also ends
     * this screen.
     */
    public void hideFragments() {
        smartphoneInfosCustomerFragment.hide();
        rfidInfosCustomerFragment.hide();
        finish();
    }

    public void showSmartphoneInfosCustomerFragment() {
        // The fragment receives the pass, this activity's original intent (which carries the
        // identity extras) and this activity, so it can call back into the public launch methods.
        smartphoneInfosCustomerFragment.setPass(pass, getIntent(), this);
        smartphoneInfosCustomerFragment.show();
    }

    public void showRfidInfosCustomerFragment() {
        rfidInfosCustomerFragment.setPass(pass, getIntent(), this);
        rfidInfosCustomerFragment.show();
    }

    private void confirmChangeSupportPass(){

        // If the support is neither Ecard_BLT nor Rfid, the message stays empty and "yes" below
        // does nothing.
        String mensaje = "";

        // we are on smartphone and want to change to the card
        if(pass.getSupport().equals( "Ecard_BLT" ) ) {
            mensaje = getResources().getString(R.string.dialog_box_confirm_support_card_title);
        }

        // go to smartphone
        if(pass.getSupport().equals("Rfid")) {
            mensaje = getResources().getString(R.string.dialog_box_confirm_support_bluetooth_title);
        }

        AlertDialog.Builder builder =new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // From smartphone to card, a card must be scanned first: havingSupport(true) leads
                // to ScanNfcActivity with changeSupport set. From card to smartphone,
                // changeSupportPass sends the request directly.
                if(pass.getSupport().equals( "Ecard_BLT" ) ) {
                    havingSupport( true );
                }
                // if support pass is carte then swtich on this
                else if(pass.getSupport().equals( "Rfid" ) ) {
                    changeSupportPass();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {}
        });

        // Not cancelable, so the dialog closes only through yes or cancel. Cancel does nothing.
        builder.setCancelable(false);
        builder.setMessage(mensaje).setTitle("");

        AlertDialog dialog=builder.create();
        dialog.show();
    }

    private void confirmCancelActivatedPass(){

        AlertDialog.Builder builder =new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The request is sent only after explicit confirmation. Its reply is handled under
                // CANCEL_ACTIVED_PASS in OnSocketCompleted.
                cancelActivatedPass();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {}
        });

        builder.setCancelable(false);
        builder.setMessage(R.string.dialog_box_confirm_cancel_activated_pass_title).setTitle("");

        AlertDialog dialog=builder.create();
        dialog.show();
    }

    private void chooseSupportPassForOther(){

        AlertDialog.Builder builder =new AlertDialog.Builder(this);

        // go to smartphone
        if ((pass.getSupportAuthorized()).contains("Ecard_BLT"))
            builder.setNegativeButton(R.string.smartphone, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int id) {
                    showSmartphoneInfosCustomerFragment();
                }
            });


        // go to rfid
        if ((pass.getSupportAuthorized()).contains("Rfid"))
            builder.setPositiveButton(R.string.carteRFID, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showRfidInfosCustomerFragment();
                    }
            });

        // go to qr code
        if ((pass.getSupportAuthorized()).contains("Qr_code"))
            builder.setPositiveButton("QR CODE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showRfidInfosCustomerFragment();
                    }
            });

        // Cancel sits in the neutral slot because the other two slots hold the support choices.
        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {}
        });

        builder.setCancelable(false);
        builder.setMessage(R.string.dialog_box_choose_support_pass_title).setTitle("");

        AlertDialog dialog=builder.create();
        dialog.show();
    }

    private void confirmSubscribePass(){

        AlertDialog.Builder builder =new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Confirming activation for oneself opens the support choice dialog; declining
                // does nothing.
                chooseSupportPass();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {}
        });

        builder.setCancelable(false);
        builder.setMessage(R.string.dialog_box_confirm_subscribe_pass_title).setTitle("");

        AlertDialog dialog=builder.create();
        dialog.show();
    }


    private void dialogInfoPassBLE() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The BLE activation request is sent only after the information dialog is
                // acknowledged, with partnerId as the holder.
                subscribePass( partnerId, "Ecard_BLT" );
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.setMessage(R.string.dialog_box_info_ble).setTitle(R.string.infoble);

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    private void chooseSupportPass(){

        AlertDialog.Builder builder =new AlertDialog.Builder(this);

        // go to smartphone
        if ((pass.getSupportAuthorized()).contains("Ecard_BLT"))
            builder.setNegativeButton(R.string.smartphoneSoonAvailable, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialogInfoPassBLE();
                }
            });

        // go to rfid
        if ((pass.getSupportAuthorized()).contains("Rfid"))
            builder.setPositiveButton(R.string.carteRFID, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The RFID choice does not send a request itself. It asks whether the user has
                    // a card, and the NFC scan screen then continues the activation.
                    havingSupport(false);
                }
            });

        // go to qr code
        if ((pass.getSupportAuthorized()).contains("Qr_code"))
            builder.setNeutralButton("QR CODE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The QR choice sends the activation at once with partnerId as holder and
                    // "Qr_code" as support.
                    subscribePass( partnerId, "Qr_code" );
                }
            });

        // Cancelable, so back or an outside tap dismisses without a request. With no authorized
        // support, the dialog has no buttons and can only be dismissed this way.
        builder.setCancelable(true);
        builder.setMessage(R.string.dialog_box_choose_support_pass_title).setTitle("");

        AlertDialog dialog=builder.create();
        dialog.show();
    }

    private void havingSupport(Boolean changeSupport){

        AlertDialog.Builder builder =new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // "Yes" starts the NFC scan with no new-holder details and
                // launchFromRfidInfosCustomer false. changeSupport is passed through so the scan
                // screen knows whether it is moving the pass to a card or activating it.
                launchScanNfc( changeSupport, DetailForfaitActivity.this, pass, "", "", "", false );
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // "No" only shows an explanatory message. Nothing is sent and the screen stays
                // open.
                Utils.showMessage(getResources().getString(R.string.dialog_box_no_support_title), getResources().getString(R.string.dialog_box_no_support_text), DetailForfaitActivity.this);
            }
        });

        builder.setCancelable(false);
        builder.setMessage(R.string.dialog_box_having_support_pass_title).setTitle("");

        AlertDialog dialog=builder.create();
        dialog.show();
    }

    /**
     * Builds the same intent to ScanNfcActivity as launchScanNfc. The intent is created and
     * started with the given context, while the identity extras always come from this activity's
     * fields through setInfosIntent.
     */
    public void launchScanRfid( Boolean changeSupport, Context context, Pass pass, String firstNameNewHolder, String lastNameNewHolder, String birthdayNewHolder, Boolean launchFromRfidInfosCustomer )
    {
        Intent intent = new Intent( context, ScanNfcActivity.class );
        intent.putExtra( "changeSupport", changeSupport );
        intent.putExtra( "launchFromRfidInfosCustomer", launchFromRfidInfosCustomer );
        intent.putExtra( "firstNameNewHolder", firstNameNewHolder );
        intent.putExtra( "lastNameNewHolder", lastNameNewHolder );
        intent.putExtra( "birthdayNewHolder", birthdayNewHolder );
        // The pass fields that the scan screen needs are copied individually: holder number,
        // activated-pass id, pass id and pass type.
        intent.putExtra( "customerNumberHolderPass", pass.getCustomerNumberHolder() );
        intent.putExtra( "activedPass", pass.getActivedPass() );
        intent.putExtra( "idPass", pass.getPassId() );
        intent.putExtra( "passType", pass.getPassType() );
        setInfosIntent(intent);
        context.startActivity( intent );
    }

    /**
     * Used by havingSupport with empty new-holder details. Callers that know the new holder pass
     * the first name, last name and birthday so the scan screen can forward them.
     */
    public void launchScanNfc( Boolean changeSupport, Context context, Pass pass, String firstNameNewHolder, String lastNameNewHolder, String birthdayNewHolder, Boolean launchFromRfidInfosCustomer )

    {
        Intent intent = new Intent( context, ScanNfcActivity.class );
        intent.putExtra( "changeSupport", changeSupport );
        intent.putExtra( "launchFromRfidInfosCustomer", launchFromRfidInfosCustomer );
        intent.putExtra( "firstNameNewHolder", firstNameNewHolder );
        intent.putExtra( "lastNameNewHolder", lastNameNewHolder );
        intent.putExtra( "birthdayNewHolder", birthdayNewHolder );
        intent.putExtra( "customerNumberHolderPass", pass.getCustomerNumberHolder() );
        intent.putExtra( "activedPass", pass.getActivedPass() );
        intent.putExtra( "idPass", pass.getPassId() );
        intent.putExtra( "passType", pass.getPassType() );
        setInfosIntent(intent);
        context.startActivity( intent );
    }

    private void cancelHolderRfid() {

        // The list screen is asked to reload before the request is built, which requires
        // ChoixForfaitListActivity.passActivity to be set.
        ChoixForfaitListActivity.passActivity.reloadUI();

        String message = null;
        try {
            // The helper builds the JSON request from the user ids and the activated-pass id. If
            // it throws, the stack trace is printed and message stays null.
            message = ObriniaHelpers.generateMessageCancelHolderRfid(partnerId, uid, pass.getActivedPass());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d( "DETAILFORFAIT", message );

        // A new client is used for each request. Its reply reaches OnSocketCompleted on this
        // activity.
        ObriniaClient obriniaClient = new ObriniaClient(this,  getApplicationContext());
        obriniaClient.execute( message );
    }

    private void subscribePassQrCode(String customerNumberHolder) {

        ChoixForfaitListActivity.passActivity.reloadUI();

        // The argument is replaced by the pass's holder only when the pass has a holder and the
        // argument is not "0". The shown caller passes "0", so "0" is sent as the holder.
        if( (!(( pass.getCustomerNumberHolder() ).isEmpty())) && (!customerNumberHolder.equals("0")) )  customerNumberHolder = pass.getCustomerNumberHolder();

        String message = null;
        try {
            message = ObriniaHelpers.generateMessageSubscribePass(partnerId, uid, ConstantCore.APP_ID, ConstantCore.SITE_ID, pass.getActivedPass(), pass.getPassId(), "Qr_code", customerNumberHolder, "" );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d( "DETAILFORFAIT", message );

        ObriniaClient obriniaClient = new ObriniaClient(this,  getApplicationContext());
        obriniaClient.execute( message );
    }

    private void changeSupportPass(){

        ChoixForfaitListActivity.passActivity.reloadUI();

        String message = null;
        try {
            // The target support is fixed to Ecard_BLT because this path is reached only from an
            // Rfid pass. Moving to a card goes through the scan screen instead.
            message = ObriniaHelpers.generateMessageChangeSupportPass(ConstantCore.SITE_ID, partnerId, uid, pass.getActivedPass(), "Ecard_BLT", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d( "DETAILFORFAIT", message );

        ObriniaClient obriniaClient = new ObriniaClient(this,  getApplicationContext());
        obriniaClient.execute( message );
    }

    private void cancelActivatedPass(){

        ChoixForfaitListActivity.passActivity.reloadUI();

        String message = null;
        try {
            // Builds the cancellation request for the activated pass. Its reply is handled under
            // CANCEL_ACTIVED_PASS.
            message = ObriniaHelpers.generateMessageCancelActivedPass(ConstantCore.SITE_ID, partnerId, uid, pass.getActivedPass());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d( "DETAILFORFAIT", message );

        ObriniaClient obriniaClient = new ObriniaClient(this,  getApplicationContext());
        obriniaClient.execute( message );
    }

    private void subscribePass( String buyerCustomerNumber, String selectedSupport ){


        ChoixForfaitListActivity.passActivity.reloadUI();

        String message = null;
        try {
            // buyerCustomerNumber goes into the holder position of the request. Both callers pass
            // partnerId, so the pass is activated for the current user with the chosen support.
            message = ObriniaHelpers.generateMessageSubscribePass(partnerId, uid, ConstantCore.APP_ID, ConstantCore.SITE_ID, pass.getActivedPass(), pass.getPassId(), selectedSupport, buyerCustomerNumber,  "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d( "DETAILFORFAIT", message );

        ObriniaClient obriniaClient = new ObriniaClient(this,  getApplicationContext());
        obriniaClient.execute( message );
    }


    public void placeToolbar(){

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleToolbar = findViewById(R.id.titleToolbar);
        String appCode = ConstantCore.SITE_ID;

        // A SITE_ID of "51" selects a different toolbar title string, and every other site uses
        // titlePasses.
        if (appCode.equals("51")) {
            titleToolbar.setText(getResources().getString(R.string.titlePassesVI));

        } else {
            titleToolbar.setText(getResources().getString(R.string.titlePasses));
        }
        setSupportActionBar(toolbar);
        // Enabling the up arrow makes it arrive as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent = new Intent();
        // RESULT_OK is set for any selected item before the id is checked. Only the home item
        // closes the screen.
        setResult(RESULT_OK, intent);

        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Reads the same keys that setInfosIntent writes. A missing extra leaves the field null.
     */
    private void getInfosIntent(){
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
    }

    /**
     * Dispatches the reply on its "Function" field. For each of the five known functions, a true
     * Status closes the screen and anything else shows a toast. An unknown function does nothing
     * beyond the final sendRequests call.
     */
    @Override
    public void OnSocketCompleted(String message) {

        String function;
        JSONObject json;

        if (message != null) {

            try {

                json = new JSONObject(message);
                Log.d( "DETAILFORFAIT", "OnSocketCompleted : " + json.toString() );

                function = json.getString("Function");

                if (function.equals("ACTIVE_PASS")) {

                    // equals(true) matches only a JSON boolean true. A string "true" or a number
                    // fails the test and shows the service problem toast.
                    if (json.get("Status").equals(true)) {

                        // A successful activation also clears ConstantBLE.TABLE_NAME1 through the
                        // list screen's database before closing.
                        ChoixForfaitListActivity.passActivity.getDb().deleteTable(ConstantBLE.TABLE_NAME1);

                        finish();
                    }

                    else {
                        Toast.makeText(this, R.string.service_problem, Toast.LENGTH_SHORT).show();
                    }
                }

                else if (function.equals("RESET_PASS")) {

                    if (json.get("Status").equals(true)) {
                        finish();
                    }

                    else {
                        Toast.makeText(this, R.string.service_problem, Toast.LENGTH_SHORT).show();
                    }
                }

                else if (function.equals("CANCEL_HOLDER_RFID")) {

                    if (json.get("Status").equals(true)) {
                        finish();
                    }

                    else {
                        Toast.makeText(this, R.string.service_problem, Toast.LENGTH_SHORT).show();
                    }
                }

                else if (function.equals("CHANGE_SUPPORT_PASS")) {

                    if (json.get("Status").equals(true)) {
                        finish();
                    }

                    else {
                        Toast.makeText(this, R.string.service_problem, Toast.LENGTH_SHORT).show();
                    }
                }

                else if (function.equals("CANCEL_ACTIVED_PASS")) {

                    if (json.get("Status").equals(true)) {
                        finish();
                    }

                    else {
                        Toast.makeText(this, R.string.service_problem, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            catch (JSONException e) {

                e.printStackTrace();
                Toast.makeText(this, R.string.service_problem, Toast.LENGTH_SHORT).show();
            }
        }

        else {
            // A null reply is treated as a failure and the screen stays open.
            Toast.makeText(this, R.string.service_problem, Toast.LENGTH_SHORT).show();
        }

        // Runs in every case (success, failure, null or unparsable reply), so the list screen
        // always sends its requests again after each reply.
        ChoixForfaitListActivity.passActivity.sendRequests();
    }
}
