/*
 * Lets the user turn on the SkiMovie service. newInstance stores the partner id and uid in the
 * arguments and onCreate reads them back. The button built in onCreateView sends one activation
 * message stamped with the current time. OnSocketCompleted answers with a toast for success or
 * failure.
 */
package com.obrinia.skimovie.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.skimovie.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description tab: what the SkiMovie service does, and the button that activates it for the user.
 */
public class FragmentSkiMovieDescr extends Fragment implements OnSocketCompleted {

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String PARTNER_ID = "PARTNER_ID";
    private static final String UID = "UID";

    private String partnerId;
    private String uid;
    private Button btnActive;
    // Kept so that a reply arriving after the fragment left its activity can still be shown.
    private Context appContext;

    public FragmentSkiMovieDescr() {
        // Required empty public constructor
    }

    public static FragmentSkiMovieDescr newInstance(String partnerId, String uid) {
        FragmentSkiMovieDescr fragment = new FragmentSkiMovieDescr();
        Bundle args = new Bundle();
        args.putString(PARTNER_ID, partnerId);
        args.putString(UID, uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            partnerId = getArguments().getString(PARTNER_ID);
            uid = getArguments().getString(UID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ski_movie_descr, container, false);
        // Set along with the view, so it exists before the button can be pressed.
        appContext = getContext().getApplicationContext();

        btnActive = view.findViewById(R.id.btnActiveSkiMovie);
        btnActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeSkiMovie();
            }
        });
        return view;
    }

    //! Activation du service SkiMovie pour l'utilisateur
    private void activeSkiMovie() {
        String message = null;
        try {
            // Local date and time, written as year-month-day and then the 24-hour clock with
            // seconds, in the device's default zone.
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            // Besides the account, the message carries the site and article ids from ConstantCore,
            // the service name "SkiMovie" and a fixed "0".
            message = ObriniaHelpers.generateMessageActiveSkiMovie(partnerId, uid, ConstantCore.SITE_ID, ConstantCore.ARTICLE_ID, s.format(date), "SkiMovie", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("FragmentSkiMovieDescr", "message : " + message);
        // A new client is made for each press, with this fragment as the OnSocketCompleted
        // callback and the application context rather than the activity's.
        new ObriniaClient(this, appContext).execute(message);
    }

    @Override
    public void OnSocketCompleted(String output) {
        // The activity's context shows the text in the chosen language; the application's once the
        // fragment has left it.
        Context context = getContext() != null ? getContext() : appContext;
        try {
            // The key here is STATUS in capitals. A null output, unparsable text, a missing key or
            // a false value all lead to the error toast.
            if (output != null && new JSONObject(output).getBoolean("STATUS")) {
                Toast.makeText(context, context.getString(R.string.skiMovieActive), Toast.LENGTH_SHORT).show();
                // Skips the error toast below.
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(context, context.getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
    }
}
