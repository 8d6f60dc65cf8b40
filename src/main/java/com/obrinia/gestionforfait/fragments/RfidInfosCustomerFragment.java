/*
 * Collects a pass holder's first name, last name and birth date and sends them to the server,
 * either for an RFID card or for a QR code, depending on which supports the pass allows. setPass
 * must run before the validate button is used: it supplies the pass, the context and the
 * identifiers read from the intent. Each request goes through ObriniaClient with this fragment as
 * callback, and the updateHolderQrCode flag tells OnSocketCompleted which flow the answer belongs
 * to. In the QR flow, a successful holder update chains into a pass subscription request.
 */
package com.obrinia.gestionforfait.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.gestionforfait.R;
import com.obrinia.gestionforfait.activity.ChoixForfaitListActivity;
import com.obrinia.gestionforfait.activity.DetailForfaitActivity;
import com.obrinia.gestionforfait.objects.Pass;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RfidInfosCustomerFragment extends Fragment implements OnSocketCompleted {

    /**
     * Log tag used by every Log.d call here.
     */
    private String TAG = "RfidInfosCustomerFragment";

    private Intent intent;
    /**
     * Filled from the intent extras by getInfosIntent; uid and partnerId are sent in every
     * request, and firstName and lastName are shadowed by the click handler's locals.
     */
    private String uid, email, partnerId, firstName, lastName, firebaseToken;

    private Pass mainPass;

    private ImageView closeInfosCustomerFragmentImageView;

    private ProgressBar progressBar;

    private Button validateFriendButton;

    private EditText firstNameEditText;
    private EditText lastNameEditText;

    private DatePicker datePicker;

    private Context context;

    private DetailForfaitActivity detailForfaitActivity;

    /**
     * True while the answer to a QR-code holder update is awaited; it selects the second branch of
     * OnSocketCompleted and is cleared at the end of that callback.
     */
    private Boolean updateHolderQrCode = false;

    public RfidInfosCustomerFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rfid_infos_customer, container, false);

        getUI(view);
        enableButtons();

        // The host must be a DetailForfaitActivity, otherwise this cast throws ClassCastException.
        detailForfaitActivity = (DetailForfaitActivity) getActivity();

        return view;
    }

    private void getUI(View view) {
        closeInfosCustomerFragmentImageView = view.findViewById(R.id.close_infos_customer_fragment_imageView);

        progressBar = view.findViewById(R.id.simpleProgressBar);

        validateFriendButton = view.findViewById(R.id.validate_friend_button);

        firstNameEditText = view.findViewById(R.id.input_first_name_friend);
        lastNameEditText = view.findViewById(R.id.input_last_name_friend);

        datePicker = view.findViewById(R.id.date_picker);
    }

    private void enableButtons() {
        // Keeps focus out of the picker's inner fields, so the date is changed through its own
        // controls and not typed in.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        closeInfosCustomerFragmentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailForfaitActivity.hideFragments();
            }
        });

        validateFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only proceeds when both name fields pass Utils.checkInput, which is checked
                // against the context given in setPass.
                if(Utils.checkInput(context, firstNameEditText) && Utils.checkInput(context, lastNameEditText)) {
                    final String firstName = firstNameEditText.getText().toString();
                    final String lastName = lastNameEditText.getText().toString();

                    Date date = Utils.getDateFromDatePicker(datePicker);
                    // Formats the picked date as, for example, 1990-05-14 08:30:00.
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    final String birthday = dateFormat.format(date);

                    // RFID is tested first, so a pass allowing both supports takes the RFID path;
                    // a pass allowing neither does nothing.
                    if(mainPass.getSupportAuthorized().contains("Rfid")) {
                        havingSupport(firstName, lastName, birthday);
                    } else if (mainPass.getSupportAuthorized().contains("Qr_code")) {
                        updateHolderQrCode(firstName, lastName, birthday, mainPass);
                    }
                }
            }
        });
    }



    /**
     * Asks whether the holder already owns an RFID support. "Yes" hands over to the activity's
     * RFID scan with the entered identity. "No" registers the holder without one. The dialog
     * cannot be dismissed without choosing.
     */
    private void havingSupport(String firstName, String lastName, String birthday) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // User already has a RFID
                        detailForfaitActivity.launchScanRfid(false, context, mainPass, firstName, lastName, birthday, true);
                        detailForfaitActivity.hideFragments();
                    }
                });

        builder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // User has no RFID, we update holder without Account
                        updateHolder(firstName, lastName, birthday, mainPass);
                    }
                });

        builder.setCancelable(false);

        builder.setMessage(R.string.dialog_box_having_support_title).setTitle("");
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Disables the form, clears the QR flag so the answer is read by the first branch of
     * OnSocketCompleted, then sends an update-holder-without-account message with support "Rfid".
     */
    private void updateHolder(String firstName, String lastName, String birthday, Pass pass) {
        disableUI();

        updateHolderQrCode = false;

        String message = null;
        try {
            message = ObriniaHelpers.generateMessageUpdateHolderWithoutAccount(partnerId, uid, pass.getActivedPass(), firstName, lastName, birthday, "Rfid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, message);
        new ObriniaClient(this, context).execute(message);
    }


    // Update holder, when we want to add QrCode to correspondant pass
    private void updateHolderQrCode(String firstName, String lastName, String birthday, Pass pass) {
        disableUI();

        // Set before sending, so the answer is routed to the QR branch of OnSocketCompleted.
        updateHolderQrCode = true;

        String message = null;
        try {
            message = ObriniaHelpers.generateMessageUpdateHolderWithoutAccount(partnerId, uid, pass.getActivedPass(), firstName, lastName, birthday, "Qr_code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, message);
        new ObriniaClient(this, context).execute(message);
    }


    // Subscribe pass with QrCode
    private void subscribePassQrCode(String customerNumber) {
        ChoixForfaitListActivity.getPassActivity().reloadUI();

        // The holder's own customer number replaces the argument only when the holder has one and
        // the argument is not "0"; with the "0" passed from OnSocketCompleted, "0" is sent
        // unchanged.
        if(!mainPass.getCustomerNumberHolder().isEmpty() && !customerNumber.equals("0")) {
            customerNumber = mainPass.getCustomerNumberHolder();
        }

        String message = null;
        try {
            // Subscribes the active pass to the "Qr_code" support for the resolved customer
            // number.
            message = ObriniaHelpers.generateMessageSubscribePass(partnerId, uid, ConstantCore.APP_ID, ConstantCore.SITE_ID,
                    mainPass.getActivedPass(), mainPass.getPassId(), "Qr_code", customerNumber, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, message);
        new ObriniaClient(this, context).execute(message);
    }


    /**
     * Shows the progress bar and disables every view in the fragment while a request is pending.
     */
    private void disableUI() {
        progressBar.setVisibility(View.VISIBLE);
        enableDisableView(getView(), false);
    }

    private void enableUI() {
        progressBar.setVisibility(View.INVISIBLE);
        enableDisableView(getView(), true);
    }


    /**
     * getView is null before onCreateView or after the view is destroyed, so this must only be
     * called while the view exists.
     */
    public void hide() {
        View view = getView();
        view.setVisibility(View.GONE);
    }

    /**
     * Walks the view tree depth first, setting each view and every descendant to the same enabled
     * state.
     */
    public static void enableDisableView(View view, boolean enabled) {
        view.setEnabled(enabled);
        if ( view instanceof ViewGroup ) {
            ViewGroup group = (ViewGroup)view;

            for ( int idx = 0 ; idx < group.getChildCount() ; idx++ ) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }

    public void show() {
        View view = getView();
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Must run before the validate button is pressed, since mainPass, context, uid and partnerId
     * are only set here.
     */
    public void setPass(Pass pass, Intent intentFromActivity, Context contextFromActivity) {
        mainPass = pass;
        intent = intentFromActivity;
        context = contextFromActivity;

        getInfosIntent();
    }

    /**
     * Reads the user's identifiers from the launching intent's extras; a missing extra leaves the
     * field null.
     */
    private void getInfosIntent(){
        uid = intent.getStringExtra("UID");
        email = intent.getStringExtra("EMAIL");
        partnerId = intent.getStringExtra("PARTNER_ID");
        firstName = intent.getStringExtra("FIRSTNAME");
        lastName = intent.getStringExtra("LASTNAME");
        firebaseToken = intent.getStringExtra("FIREBASE_TOKEN");

        Log.d(TAG, "uid : " + uid);
        Log.d(TAG, "email : " + email);
        Log.d(TAG, "partnerId : " + partnerId);
        Log.d(TAG, "firstName : " + firstName);
        Log.d(TAG, "lastName : " + lastName);
    }






    /**
     * Method called with JSON answer
     * @param answer JSON
     */
    @Override
    public void OnSocketCompleted(String answer) {
        // First branch: answers to the RFID holder update, and to any request sent after the QR
        // flag was cleared.
        if(!updateHolderQrCode) {
            if (answer != null) {
                try {
                    JSONObject jsonObject = new JSONObject(answer);
                    Log.d(TAG, "OnSocketCompleted : " + jsonObject.toString());

                    String function = jsonObject.getString("Function");
                    if (function.equals("UPDATE_HOLDER_WITHOUT_ACCOUNT")) {
                        // Matches only a JSON boolean true; a string "true" takes the failure
                        // path.
                        if (jsonObject.get("Status").equals(true)) {
                            Utils.showMessage(getResources().getString(R.string.dialog_box_no_support_title), getResources().getString(R.string.dialog_box_no_support_text2), context);
                        } else {
                            Toast.makeText(context, R.string.service_problem, Toast.LENGTH_SHORT).show();
                        }

                        // Whatever the status, the fragment is closed and the pass list is redrawn
                        // and requested again.
                        detailForfaitActivity.hideFragments();
                        ChoixForfaitListActivity.getPassActivity().reloadUI();
                        ChoixForfaitListActivity.getPassActivity().sendRequests();
                    } else if (function.equals("ACTIVE_PASS")) {
                        if (jsonObject.get("Status").equals(true)) {
                            detailForfaitActivity.hideFragments();
                            ChoixForfaitListActivity.getPassActivity().reloadUI();
                            ChoixForfaitListActivity.getPassActivity().sendRequests();
                        } else {
                            Toast.makeText(context, R.string.service_problem, Toast.LENGTH_SHORT).show();
                            detailForfaitActivity.hideFragments();
                            ChoixForfaitListActivity.getPassActivity().reloadUI();
                            ChoixForfaitListActivity.getPassActivity().sendRequests();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.service_problem, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, R.string.service_problem, Toast.LENGTH_SHORT).show();
            }
            // Re-enables the form after any answer handled in this branch, including null or
            // malformed ones.
            enableUI();
        } else {
            // QR branch: a successful holder update goes straight on to the subscription, while
            // any failure closes the fragment without re-enabling the form.
            if (answer != null) {
                try {
                    JSONObject jsonObject = new JSONObject(answer);
                    Log.d(TAG, "OnSocketCompleted : " + jsonObject.toString());

                    String function = jsonObject.getString("Function");
                    if (function.equals("UPDATE_HOLDER_WITHOUT_ACCOUNT")) {
                        if (jsonObject.get("Status").equals(true)) {
                            // The form stays disabled here, because the subscription's answer is
                            // handled by the first branch, which calls enableUI.
                            subscribePassQrCode("0");
                        } else {
                            Toast.makeText(context, R.string.service_problem, Toast.LENGTH_LONG).show();
                            detailForfaitActivity.hideFragments();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.service_problem, Toast.LENGTH_LONG).show();
                    detailForfaitActivity.hideFragments();
                }
            } else {
                Toast.makeText(context, R.string.service_problem, Toast.LENGTH_LONG).show();
                detailForfaitActivity.hideFragments();
            }
        }

        // Cleared after subscribePassQrCode has sent its request, so the subscription's answer is
        // read by the first branch.
        updateHolderQrCode = false;
    }
}
