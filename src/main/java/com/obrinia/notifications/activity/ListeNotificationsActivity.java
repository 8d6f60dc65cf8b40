/*
 * Fetches the user's notifications from the server and shows them in a list under a title bar.
 * onCreate reads the user and partner ids from the intent, finds the views and reads the saved
 * language. It then sends a request built from the app id and both ids. The response comes back
 * through OnSocketCompleted, which either fills the list or shows the service problem text and a
 * toast. The saved language decides which server fields become the subject and the message.
 */
package com.obrinia.notifications.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.notifications.R;
import com.obrinia.notifications.adapter.NotificationAdapter;
import com.obrinia.notifications.object.Notification;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The user's notifications, newest first as the server sends them, in the app's language. The
 * server marks them seen when it sends them, so the home screen's count of new notifications
 * falls back to zero once this list has been opened.
 */
public class ListeNotificationsActivity extends AppCompatActivity implements OnSocketCompleted {

    //UI
    private RecyclerView recyclerView;
    /**
     * One text view serves three states: the "no notification" text, the service problem text, or
     * hidden when there are rows.
     */
    private TextView messageNotifications;

    //UTILISATEUR
    private String uid;
    /**
     * Both ids come from the launching intent and go into the request, and they are read before
     * getNotifications runs.
     */
    private String partnerId;

    private String language;

    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration config = new Configuration();
        SharedPreferences sharedpreferences = newBase.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        Locale locale = Locale.forLanguageTag(sharedpreferences.getString(ConstantCore.LANGUAGE, ""));
        config.setLocale(locale);
        Context context = newBase.createConfigurationContext(config);
        super.attachBaseContext(context);
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liste_notifications);

        placeToolbar();
        getInfosIntent();
        getUI();

        // Only "fr" gets the French texts, as the other screens choose their pages.
        language = getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE).getString(ConstantCore.LANGUAGE, "");

        // The layout manager is set before the request goes out; the adapter arrives only with the
        // response.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // This is called last, after the language, the ids and the views are set, because the
        // response handler reads all of them.
        getNotifications();
    }

    private void getUI() {
        recyclerView = findViewById(R.id.recyclerViewNotifications);
        messageNotifications = findViewById(R.id.messageNotifications);
    }

    private void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.titleNotifications));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void getInfosIntent() {
        uid = getIntent().getStringExtra("UID");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
    }

    private void getNotifications() {
        String message = null;
        try {
            // Builds the request body from the app id and the two ids read from the intent.
            message = ObriniaHelpers.generateMessageGetNotifications(ConstantCore.APP_ID, uid, partnerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("ListeNotification", "message : " + message);
        // The activity is passed as the callback, so the server's answer comes back to
        // OnSocketCompleted.
        new ObriniaClient(this, getApplicationContext()).execute(message);
    }

    /**
     * Expects a boolean "Status" and the array "NOTIFICATION", each item with "Date", "Subject",
     * "Message", "SubjectEn", "MessageEn" and "New". Anything else shows the service problem.
     */
    @Override
    public void OnSocketCompleted(String response) {
        if (response != null) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getBoolean("Status")) {
                    // Only the exact tag "fr" picks the French fields; any other saved language,
                    // or none, gets the English ones.
                    boolean french = language.equals("fr");
                    JSONArray array = object.getJSONArray("NOTIFICATION");
                    List<Notification> notifications = new ArrayList<>();
                    // A missing key in any one item throws JSONException. That drops the whole
                    // list and falls through to the service problem text.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        notifications.add(new Notification(item.getString("Date"),
                                item.getString(french ? "Subject" : "SubjectEn"),
                                item.getString(french ? "Message" : "MessageEn"),
                                item.getBoolean("New")));
                    }
                    // The adapter is set even for an empty list, so the rows are replaced either
                    // way.
                    recyclerView.setAdapter(new NotificationAdapter(notifications));
                    // With no items the message stays visible and shows the "no notification"
                    // text; otherwise it is hidden so that only the rows show.
                    if (notifications.isEmpty()) {
                        messageNotifications.setText(getResources().getString(R.string.aucuneNotification));
                    } else {
                        messageNotifications.setVisibility(View.GONE);
                    }
                    // Returning here skips the error display below. That display is reached on a
                    // null response, a false Status or any JSONException.
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        messageNotifications.setText(getResources().getString(R.string.service_problem));
        Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish closes the list, and the item still goes on to super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
