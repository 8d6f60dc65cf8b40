/*
 * Binds a list of Pass objects to cards on a list screen and turns taps on those cards into
 * dialogs and server requests. getView reuses or inflates a row, looks its views up into shared
 * fields, reloads the user identity from the intent extras, wires the detail button and then
 * styles the card from the pass status and holder. Dialog answers lead to request methods that
 * call reloadUI on the host activity, build a JSON message through ObriniaHelpers and send it with
 * ObriniaClient, passing this adapter as the callback. OnSocketCompleted reports each reply with a
 * toast and then calls the activity's sendRequests.
 */
package com.obrinia.gestionforfait.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.gestionforfait.R;
import com.obrinia.gestionforfait.activity.ChoixForfaitListActivity;
import com.obrinia.gestionforfait.activity.DetailForfaitActivity;
import com.obrinia.gestionforfait.domain.ConstantBLE;
import com.obrinia.gestionforfait.objects.Pass;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context given to the constructor must be a ChoixForfaitListActivity, because getView casts
 * it to reach reloadUI, launchScanRfid, getDb and sendRequests on the host screen.
 */
public class PassListAdapter extends ArrayAdapter<Pass> implements OnSocketCompleted {

    private String TAG = PassListAdapter.class.getSimpleName();
    private Context context;
    /**
     * These view fields hold the views of whichever row getView bound last. getUI refreshes them
     * on every call, so they describe only the row being bound at that moment.
     */
    private TextView namePassTextView;
    private TextView tvEtatForfait;
    private TextView startValidityPassTextView;
    private TextView endValidityPassTextView;
    private TextView supportPassTextView;
    private TextView holderPassTextView;
    private TextView creditPassTextView;
    private TextView datePassTextView;
    private TextView firstAccessPassTextView;
    private Button voirForfaitDetail;
    private LinearLayout linearExpiration;
    private LinearLayout bandeauBasForfait;
    private LinearLayout mainView;
    private Button activatePassButton;
    private Button activatePassButtonForOther;
    private Button cancelActivatePassButton;
    private Button resetPassButton;
    private Button changeSupportButton;
    private Button attributPassButton;
    private Button cancelPassButton;
    private Button btnActiverForfait;
    private ImageView imgPass;
    private ImageView ivSupport;

    /**
     * Shared by all request methods; each one overwrites it with the message it is about to send.
     */
    private String message;
    private Intent intent;
    /**
     * User identity read from the intent extras on each getView and forwarded to the detail
     * screen. partnerId is also compared with a pass's holder number to decide whether the pass
     * belongs to this user.
     */
    private String uid, partnerId, email, firstName, lastName, firebaseToken;
    /**
     * Set at the end of every getView. Request and dialog callbacks only run after a row has been
     * bound, so they find it set.
     */
    private ChoixForfaitListActivity passActivity;
    /**
     * Whether the user already has an active pass. It is unboxed by the == comparisons in
     * updateUI, so it must not be null. It decides whether credited passes offer the activation
     * button, and it is sent to the detail screen.
     */
    private Boolean onePassAlreadyActiveForMe;

    private CardView cardView;
    private LinearLayout linearCard;


    /**
     * The resource id passed to super is 0 because getView inflates pass_item_layout itself and
     * never uses ArrayAdapter's default inflation.
     */
    public PassListAdapter(Context context, ArrayList<Pass> passes, Intent intent, Boolean onePassAlreadyActiveForMe) {
        super(context, 0, passes);
        this.context = context;
        this.intent = intent;
        this.onePassAlreadyActiveForMe = onePassAlreadyActiveForMe;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Pass pass = getItem(position);
        // A recycled row is reused as it is, so every property that updateUI changes for one
        // status has to be set again for the others. This is why updateUI starts by restoring
        // opacity and tint.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pass_item_layout,
                    parent, false);
        }
        // getUI must run before anything else touches the view fields, since until then they still
        // point at the previously bound row.
        getUI(convertView);
        getInfosIntent();

        // A new listener is set on every bind. A recycled row that was archived, where updateUI
        // replaced this listener with a no-op, therefore opens the detail screen again once it
        // shows a live pass.
        voirForfaitDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent detailIntent = new Intent(getContext(), DetailForfaitActivity.class);
                // Pass can be put as an extra only because it is Serializable or Parcelable. The
                // detail screen gets the pass, the active-pass flag and the same six identity
                // extras this adapter received.
                detailIntent.putExtra("PASS", pass);
                detailIntent.putExtra("ACTIVEPASS", onePassAlreadyActiveForMe);
                setInfosIntent(detailIntent);
                getContext().startActivity(detailIntent);
            }
        });

        // updateUI runs after the detail listener is set so that its archived branch can override
        // that listener.
        updateUI(pass);

        passActivity = (ChoixForfaitListActivity) context;
        return convertView;

    }

    private void getUI(View convertView) {
        mainView = convertView.findViewById(R.id.mainView);
        namePassTextView = convertView.findViewById(R.id.name_pass_textView);
        ivSupport = convertView.findViewById(R.id.ivSupport);
        imgPass = convertView.findViewById(R.id.imgForfait);
        endValidityPassTextView = convertView.findViewById(R.id.end_validity_pass_textView);
        holderPassTextView = convertView.findViewById(R.id.holder_pass_textView);
        tvEtatForfait = convertView.findViewById(R.id.tvEtatForfait);
        voirForfaitDetail = convertView.findViewById(R.id.voirForfaitDetail);
        bandeauBasForfait = convertView.findViewById(R.id.bandeauBasForfait);
        linearExpiration = convertView.findViewById(R.id.linearExpiration);
        btnActiverForfait = convertView.findViewById(R.id.activerForfait);
        cardView = convertView.findViewById(R.id.idCardView);
        linearCard = convertView.findViewById(R.id.linearCard);


    }

    /*--- Requests function ---*/

    private void getInfosIntent(){
        // Reads the same six keys that setInfosIntent writes; a missing extra comes back as null.
        uid = intent.getStringExtra("UID");
        email = intent.getStringExtra("EMAIL");
        partnerId = intent.getStringExtra("PARTNER_ID");
        firstName = intent.getStringExtra("FIRSTNAME");
        lastName = intent.getStringExtra("LASTNAME");
        firebaseToken = intent.getStringExtra("FIREBASE_TOKEN");
    }

    private void setInfosIntent(Intent intent){

        intent.putExtra("UID", uid);
        intent.putExtra("EMAIL", email);
        intent.putExtra("PARTNER_ID", partnerId);
        intent.putExtra("FIRSTNAME", firstName);
        intent.putExtra("LASTNAME", lastName);
        intent.putExtra("FIREBASE_TOKEN", firebaseToken);
    }

    /**
     * Each request method follows the same order. It first calls reloadUI on the activity, then
     * builds the JSON message from partnerId, uid and the pass's getActivedPass value. It then
     * sends the message through a new ObriniaClient that gets this adapter as its
     * OnSocketCompleted callback, so the reply is handled in OnSocketCompleted.
     */
    private void resetPass(Pass pass) {
        passActivity.reloadUI();

        message = null;
        try {
            message = ObriniaHelpers.generateMessageResetPass(partnerId, uid, pass.getActivedPass());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, message);

        new ObriniaClient(this, context).execute(message);

    }

    /**
     * Sends a cancel-holder message for the pass, following the same steps as resetPass.
     */
    private void cancelHolderRfid(Pass pass) {
        passActivity.reloadUI();

        message = null;
        try {
            message = ObriniaHelpers.generateMessageCancelHolderRfid(partnerId, uid, pass.getActivedPass());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, message);

        new ObriniaClient(this, context).execute(message);
    }

    /**
     * Offers only the supports that the pass allows, then either subscribes the pass directly or
     * asks about a physical card first.
     */
    private void chooseSupportPass(Pass pass) {


        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Each support has its own dialog slot: positive for smartphone (Ecard_BLT), negative for
        // RFID card and neutral for QR code. If the allowed supports include Ecard_BLT and
        // Qr_code, only the smartphone and QR CODE buttons appear. With none of the three, only
        // the title shows, and the dialog can still be dismissed because it is cancelable.
        if(pass.getSupportAuthorized().contains("Ecard_BLT")){
            builder.setPositiveButton(R.string.smartphone, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    subscribePass(partnerId, pass, "Ecard_BLT");
                }
            });
        }

        if(pass.getSupportAuthorized().contains("Rfid")){
            builder.setNegativeButton(R.string.carteRFID, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An RFID card is not subscribed directly. The user is first asked whether
                    // they own a card, and a yes starts the card scan.
                    havingSupport(false, pass);
                }
            });
        }

        if(pass.getSupportAuthorized().contains("Qr_code")){
            builder.setNeutralButton("QR CODE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    subscribePass(partnerId, pass, "Qr_code");
                }
            });
        }

        builder.setCancelable(true);
        builder.setMessage("").setTitle(R.string.dialog_box_choose_support_pass_title);
        AlertDialog dialog2 = builder.create();
        dialog2.show();
    }

    private void chooseSupportPassForOther(Pass pass) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.smartphone, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(R.string.carteRFID, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);
        builder.setMessage("").setTitle(R.string.dialog_box_choose_support_pass_title);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Always asks for the move to Ecard_BLT, with an empty last argument. The opposite move, to a
     * card, goes through havingSupport(true) and the card scan instead, as chosen in
     * confirmChangeSupportPass.
     */
    private void changeSupportPass(Pass pass) {
        passActivity.reloadUI();

        message = null;
        try {
            message = ObriniaHelpers.generateMessageChangeSupportPass(ConstantCore.SITE_ID, partnerId, uid, pass.getActivedPass(), "Ecard_BLT", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, message);
        new ObriniaClient(this, context).execute(message);
    }

    /**
     * The email parameter shadows the field of the same name, so the message carries whatever the
     * caller passes; chooseSupportPass passes partnerId. The message also holds the pass id, its
     * activation id, the app and site constants and the chosen support.
     */
    private void subscribePass(String email, Pass pass, String support){
        passActivity.reloadUI();

        message = null;
        try {
            message = ObriniaHelpers.generateMessageSubscribePass(partnerId, uid,
                    ConstantCore.APP_ID, ConstantCore.SITE_ID, pass.getActivedPass(),
                    pass.getPassId(), support, email, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, message);
        new ObriniaClient((OnSocketCompleted) this, context).execute(message);
    }

    /**
     * Unlike resetPass and cancelHolderRfid, this message also carries the site id.
     */
    private void cancelActivatedPass(Pass pass) {
        passActivity.reloadUI();

        message = null;
        try {
            message = ObriniaHelpers.generateMessageCancelActivedPass(ConstantCore.SITE_ID, partnerId, uid, pass.getActivedPass());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, message);
        new ObriniaClient(this, context).execute(message);

    }

    /*--- Show dialog function ---*/

    private void havingSupport(Boolean changeSupport, Pass pass) {
        // Asks whether the user already holds a physical card. Yes hands the pass to the
        // activity's RFID scan; changeSupport is true when reached from the change-support
        // confirmation and false when reached while activating. No only shows an explanation and
        // sends nothing. The dialog is not cancelable, so one of the two answers must be chosen.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                passActivity.launchScanRfid(changeSupport, context, pass,"","","",false);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.showMessage(context.getString(R.string.dialog_box_no_support_title), context.getString(R.string.dialog_box_no_support_text), context);
            }
        });

        builder.setCancelable(false);
        builder.setMessage("").setTitle(R.string.dialog_box_having_support_pass_title);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void confirmSubscribePass(Pass pass) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                chooseSupportPass(pass);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);
        builder.setMessage("").setTitle(R.string.dialog_box_confirm_subscribe_pass_title);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void confirmCancelActivatedPass(Pass pass) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelActivatedPass(pass);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);
        builder.setMessage("").setTitle(R.string.dialog_box_confirm_cancel_activated_pass_title);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Both the title and the action follow the current support. A pass on Ecard_BLT gets the card
     * title and, on yes, the card scan with changeSupport true. A pass on Rfid gets the Bluetooth
     * title and, on yes, the request that moves it to Ecard_BLT. Any other support, such as
     * Qr_code, leaves an empty title, and yes does nothing.
     */
    private void confirmChangeSupportPass(Pass pass) {
        String title = "";
        if (pass.getSupport().equals("Ecard_BLT")) {
            title = context.getString(R.string.dialog_box_confirm_support_card_title);
        } else if (pass.getSupport().equals("Rfid"))
            title = context.getString(R.string.dialog_box_confirm_support_bluetooth_title);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (pass.getSupport().equals("Ecard_BLT")) {
                    havingSupport(true, pass);
                } else if (pass.getSupport().equals("Rfid"))
                    changeSupportPass(pass);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);
        builder.setMessage("").setTitle(title);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /*--- Responses function ---*/

    @Override
    public void OnSocketCompleted(String responseToString) {
        // A null response skips parsing and shows only the generic service error.
        if (responseToString != null) {

            try {

                // A body that is not a JSON object, or that lacks the Function key, throws
                // JSONException and ends in the same error toast.
                JSONObject response = new JSONObject(responseToString);
                Log.d(TAG, "OnSocketCompleted : " + response.toString());

                // Function names the request that the reply answers; a value not matched below
                // shows no toast.
                String functionResponse = response.getString("Function");

                if (functionResponse.equals("ACTIVE_PASS")) {
                    // Status counts as success only when it parses to the Boolean true. A quoted
                    // "true" is a String and falls into the failure toast.
                    if (response.get("Status").equals(true)) {
                        // On a successful activation, the activity's local table
                        // ConstantBLE.TABLE_NAME1 is emptied.
                        passActivity.getDb().deleteTable(ConstantBLE.TABLE_NAME1);

                    } else {
                        Toast.makeText(context, R.string.service_problem, Toast.LENGTH_SHORT).show();
                    }
                } else if (functionResponse.equals("RESET_PASS")) {
                    if (response.get("Status").equals(true)) {
                        Toast.makeText(context, "reset", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.service_problem, Toast.LENGTH_SHORT).show();
                    }
                } else if (functionResponse.equals("CANCEL_HOLDER_RFID")) {
                    if (response.get("Status").equals(true)) {
                        Toast.makeText(context, "effectué", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.service_problem, Toast.LENGTH_SHORT).show();
                    }
                } else if (functionResponse.equals("CHANGE_SUPPORT_PASS")) {
                    if (response.get("Status").equals(true)) {
                        Toast.makeText(context, "effectué", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.service_problem, Toast.LENGTH_SHORT).show();
                    }
                } else if (functionResponse.equals("CANCEL_ACTIVED_PASS")) {
                    if (response.get("Status").equals(true)) {
                        Toast.makeText(context, "effectué", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.service_problem, Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, R.string.service_problem, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, R.string.service_problem, Toast.LENGTH_SHORT).show();
        }
        // Runs after each of the branches above, including null and unparsable replies.
        passActivity.sendRequests();
    }

    /*--- UI function ---*/

    private void updateUI(Pass pass) {

        // Recycled views may come from an archived row that was dimmed to 0.5 and greyed, so
        // opacity and the grey filter are reset before the status branches run.
        mainView.setAlpha(1.0f);
        cardView.getBackground().clearColorFilter();

        // The image load is skipped when the URL is empty or the literal text "null".
        if (!pass.getImage().equals("") && !pass.getImage().equals("null")) {
            Picasso.get().load(pass.getImage()).into(imgPass);
        }
        // The translucent color is applied with SRC_ATOP on every bind, so it only covers the
        // image's opaque pixels.
        imgPass.setColorFilter(context.getResources().getColor(R.color.cardForfaitTransp), PorterDuff.Mode.SRC_ATOP);

        namePassTextView.setText(pass.getPassName());
        // A credit of -1 leaves the plain name. Any other value is appended: for example, name Ski
        // with credit 3 gives "Ski | 3 credit(s)".
        if (pass.getCredit() != -1) {
            namePassTextView.setText(pass.getPassName() + " | " + pass.getCredit() + " credit(s)");
        }

        Log.d("SUPPORT", "support = " + pass.getSupport());
        // A support other than the three known values leaves the icon the view already had.
        if (pass.getSupport().equals("Rfid")) {
            ivSupport.setImageDrawable(getContext().getDrawable(R.drawable.rfid_logo));
        } else if (pass.getSupport().equals("Ecard_BLT")) {
            ivSupport.setImageDrawable(getContext().getDrawable(R.drawable.ble_logo));
        } else if (pass.getSupport().equals("Qr_code")) {
            ivSupport.setImageDrawable(getContext().getDrawable(R.drawable.qrcode_logo));
        }
        endValidityPassTextView.setText(pass.getEndValidity());

        //gestion de la card
        if (pass.getStatus().equals("credited") && onePassAlreadyActiveForMe == false && (pass.getCustomerNumberHolder().isEmpty() || pass.getCustomerNumberHolder().equals(partnerId))) {
            // Reached only for a credited pass that the user may activate: the user has no active
            // pass yet, and the holder number is empty or equals partnerId. It shows the
            // activation button and hides the holder, expiry and support icon. This branch tints
            // tvEtatForfait, while every other branch tints bandeauBasForfait.
            btnActiverForfait.setVisibility(View.VISIBLE);
            holderPassTextView.setVisibility(View.GONE);
            linearExpiration.setVisibility(View.GONE);
            ivSupport.setVisibility(View.GONE);
            tvEtatForfait.setText(getContext().getString(R.string.forfaitInact));
            tvEtatForfait.setBackgroundTintList(getContext().getColorStateList(R.color.colorNiveauMoyen));

            Log.d("TEST", "pass credited passe là");
            // The click opens a confirmation with the BLE information text. Yes continues to
            // chooseSupportPass for this pass, and no does nothing.
            btnActiverForfait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            chooseSupportPass(pass);
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setCancelable(false);
                    builder.setMessage(context.getString(R.string.infoble) + " " + context.getString(R.string.dialog_box_info_ble)).setTitle(context.getString(R.string.dialog_box_confirm_subscribe_pass_title));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });

        } else {
            // Every other pass hides the activation button and shows the support icon; the chain
            // below then sets the holder line and colors by status.
            btnActiverForfait.setVisibility(View.GONE);
            ivSupport.setVisibility(View.VISIBLE);
            tvEtatForfait.setText(getContext().getString(R.string.forfaitInact));
            bandeauBasForfait.setBackgroundTintList(getContext().getColorStateList(R.color.colorNiveauFacile));
        }


        // The chain is checked in order and the first match wins. An empty holder number, or one
        // equal to partnerId, means the user's own pass and shows firstName and lastName from the
        // intent; "0" shows the holder names stored on the pass. For example, a credited pass with
        // holder "" and onePassAlreadyActiveForMe false passes the block above and lands in the
        // last credited branch. That branch tints the banner and sets the not-assigned text on the
        // holder line that the block above hid.
        if (pass.getStatus().equals("activated") && (pass.getCustomerNumberHolder().isEmpty() || pass.getCustomerNumberHolder().equals(partnerId))) {
            holderPassTextView.setText(firstName + " " + lastName);
            holderPassTextView.setVisibility(View.VISIBLE);
            bandeauBasForfait.setBackgroundTintList(getContext().getColorStateList(R.color.colorNiveauFacile));
            tvEtatForfait.setText(getContext().getString(R.string.forfaitAct));
            linearExpiration.setVisibility(View.VISIBLE);

        } else if (pass.getStatus().equals("activated") && pass.getCustomerNumberHolder().equals("0")) {
            holderPassTextView.setText(pass.getHolderFirstname() + " " + pass.getHolderLastname());
            holderPassTextView.setVisibility(View.VISIBLE);
            bandeauBasForfait.setBackgroundTintList(getContext().getColorStateList(R.color.colorNiveauFacile));
            tvEtatForfait.setText(getContext().getString(R.string.forfaitAct));
            linearExpiration.setVisibility(View.VISIBLE);

        } else if (pass.getStatus().equals("credited") && pass.getCustomerNumberHolder().equals("0")) {
            holderPassTextView.setText(pass.getHolderFirstname() + " " + pass.getHolderLastname());
            bandeauBasForfait.setBackgroundTintList(getContext().getColorStateList(R.color.colorNiveauMoyen));
            tvEtatForfait.setText(getContext().getString(R.string.forfaitInact));
            ivSupport.setVisibility(View.GONE);

        } else if (pass.getStatus().equals("credited") && onePassAlreadyActiveForMe == true) {
            holderPassTextView.setText(getContext().getString(R.string.nonAttr));
            bandeauBasForfait.setBackgroundTintList(getContext().getColorStateList(R.color.colorNiveauMoyen));
            tvEtatForfait.setText(getContext().getString(R.string.forfaitInact));
            ivSupport.setVisibility(View.GONE);

        } else if (pass.getStatus().equals("credited") && onePassAlreadyActiveForMe == false) {
            // Covers the remaining credited passes while the user has no active pass. Those that
            // belong to the user already had their support icon hidden by the activation block.
            holderPassTextView.setText(getContext().getString(R.string.nonAttr));
            bandeauBasForfait.setBackgroundTintList(getContext().getColorStateList(R.color.colorNiveauMoyen));
            tvEtatForfait.setText(getContext().getString(R.string.forfaitInact));

        } else if (pass.getStatus().equals("archived")) {
            // Archived rows are dimmed to half opacity and greyed; the reset at the top of this
            // method undoes both when the view is recycled.
            holderPassTextView.setText(getContext().getString(R.string.nonAttr));
            ivSupport.setVisibility(View.GONE);
            mainView.setAlpha(0.5f);
            cardView.getBackground().setColorFilter(context.getResources().getColor(R.color.grisExpire), PorterDuff.Mode.SRC_ATOP);
            bandeauBasForfait.setBackgroundTintList(getContext().getColorStateList(R.color.grisExpire));
            tvEtatForfait.setText(getContext().getString(R.string.forfaitExp));
        }

        // This check runs after getView has set the detail listener, so it replaces that listener
        // for archived passes only; the next bind sets a fresh one.
        if (pass.getStatus().equals("archived")) {
            // archived passes do not open the detail screen
            voirForfaitDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    private void enableButtons(Pass pass) {

        cancelPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelHolderRfid(pass);
            }
        });

        activatePassButtonForOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                havingSupport(false, pass);
            }
        });

        attributPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseSupportPassForOther(pass);
            }
        });


        changeSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmChangeSupportPass(pass);
            }
        });

        cancelActivatePassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmCancelActivatedPass(pass);
            }
        });

    }


}
