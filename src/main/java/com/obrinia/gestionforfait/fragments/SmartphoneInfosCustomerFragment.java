/*
 * Is driven by its host: setPass supplies the pass, the ids and the context, show and hide toggle
 * the view, and the close icon asks the detail activity to hide its fragments. Validating checks
 * the typed number, locks the form with the progress bar showing, and posts a subscribe message
 * through ObriniaClient. The reply comes back to OnSocketCompleted on the main thread, which
 * either closes everything and refreshes the pass list or unlocks the form after a toast.
 */
package com.obrinia.gestionforfait.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.Utils;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.gestionforfait.R;
import com.obrinia.gestionforfait.activity.ChoixForfaitListActivity;
import com.obrinia.gestionforfait.activity.DetailForfaitActivity;
import com.obrinia.gestionforfait.objects.Pass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives the pass to another account's phone: the form takes that person's customer number, then
 * the pass is activated on support Ecard_BLT with that customer as holder. The twin of
 * RfidInfosCustomerFragment, declared in the detail layout and shown from its support chooser.
 */
public class SmartphoneInfosCustomerFragment extends Fragment implements OnSocketCompleted {

    private String TAG = "SmartphoneInfosCustomerFragment";

    /**
     * Both are read from the intent extras "UID" and "PARTNER_ID" in setPass and stay null until
     * then.
     */
    private String uid, partnerId;

    private Pass mainPass;

    private ImageView closeInfosCustomerFragmentImageView;
    private ProgressBar progressBar;
    private Button validateFriendButton;
    private EditText customerNumberEditText;

    /**
     * Set only by setPass. The input check, the request and the toast all receive it, so setPass
     * has to come first.
     */
    private Context context;

    private DetailForfaitActivity detailForfaitActivity;

    public SmartphoneInfosCustomerFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smartphone_infos_customer, container, false);

        getUI(view);
        enableButtons();

        // Assigned after the listeners are set, which is enough because they only read it when
        // clicked. The host must be DetailForfaitActivity or this cast throws.
        detailForfaitActivity = (DetailForfaitActivity) getActivity();

        return view;
    }

    private void getUI(View view) {
        closeInfosCustomerFragmentImageView = view.findViewById(R.id.close_smartphone_customer_fragment_imageView);
        progressBar = view.findViewById(R.id.smartphoneProgressBar);
        validateFriendButton = view.findViewById(R.id.validate_smartphone_friend_button);
        customerNumberEditText = view.findViewById(R.id.input_customer_number_friend);
    }

    private void enableButtons() {
        closeInfosCustomerFragmentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailForfaitActivity.hideFragments();
            }
        });

        validateFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when Utils.checkInput accepts the field, and the number
                // is trimmed first.
                if (Utils.checkInput(context, customerNumberEditText)) {
                    subscribePassSmartphone(customerNumberEditText.getText().toString().trim());
                }
            }
        });
    }

    // Activates the pass on the other customer's phone.
    private void subscribePassSmartphone(String customerNumber) {
        disableUI();

        // If building the message throws, message stays null. ObriniaClient then returns null
        // without sending anything, so OnSocketCompleted shows the service-problem toast and
        // unlocks the form.
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageSubscribePass(partnerId, uid, ConstantCore.APP_ID, ConstantCore.SITE_ID,
                    mainPass.getActivedPass(), mainPass.getPassId(), "Ecard_BLT", customerNumber, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "give pass " + mainPass.getPassId() + " to customer " + customerNumber);
        new ObriniaClient(this, context).execute(message);
    }

    private void disableUI() {
        progressBar.setVisibility(View.VISIBLE);
        // The whole fragment view goes to enableDisableView with false and stays locked until
        // enableUI passes true.
        RfidInfosCustomerFragment.enableDisableView(getView(), false);
    }

    private void enableUI() {
        progressBar.setVisibility(View.INVISIBLE);
        RfidInfosCustomerFragment.enableDisableView(getView(), true);
    }

    public void hide() {
        // getView is null before onCreateView and after the view is destroyed, so show and hide
        // must only be called while the view exists.
        getView().setVisibility(View.GONE);
    }

    public void show() {
        getView().setVisibility(View.VISIBLE);
    }

    /**
     * Must be called before the validate button is used: the pass, the user's ids and the
     * context of the requests come from here.
     */
    public void setPass(Pass pass, Intent intentFromActivity, Context contextFromActivity) {
        mainPass = pass;
        context = contextFromActivity;
        uid = intentFromActivity.getStringExtra("UID");
        partnerId = intentFromActivity.getStringExtra("PARTNER_ID");
    }

    /**
     * ACTIVE_PASS true closes the form and the detail and reloads the list. Otherwise the form
     * stays open, with the service problem shown, so the number can be corrected.
     */
    @Override
    public void OnSocketCompleted(String answer) {
        if (answer != null) {
            try {
                JSONObject jsonObject = new JSONObject(answer);
                // Success needs Function equal to ACTIVE_PASS and Status a JSON boolean true. A
                // string "true" is not equal to Boolean.TRUE, and a missing Function throws a
                // JSONException that falls through to the toast.
                if (jsonObject.getString("Function").equals("ACTIVE_PASS") && jsonObject.get("Status").equals(true)) {
                    detailForfaitActivity.hideFragments();
                    // The list activity is reached through its static accessor. It is reloaded
                    // before its requests are sent again.
                    ChoixForfaitListActivity.getPassActivity().reloadUI();
                    ChoixForfaitListActivity.getPassActivity().sendRequests();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached for a null answer, unparsable JSON, or any reply that is not a successful
        // ACTIVE_PASS.
        Toast.makeText(context, R.string.service_problem, Toast.LENGTH_SHORT).show();
        enableUI();
    }
}
