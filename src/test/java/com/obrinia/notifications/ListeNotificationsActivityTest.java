/*
 * Robolectric tests for the notification list. They read the server's count of new notifications
 * through ObriniaClient to show that viewing the list marks the notifications as seen. They also
 * check the row texts in the app language stored in shared preferences, and the toast and message
 * shown when the request fails.
 */
package com.obrinia.notifications;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.notifications.activity.ListeNotificationsActivity;
import com.obrinia.testing.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListeNotificationsActivityTest extends AppTest {

    /** The count of new notifications the server gives the home screen's badge. */
    private static String countNew(String partnerId) throws Exception {
        // A one-element array lets the callback lambda store the reply, and the test polls until
        // it is filled.
        String[] reply = new String[1];
        new ObriniaClient(response -> reply[0] = response, RuntimeEnvironment.getApplication())
                .execute(ObriniaHelpers.generateMessageCountNotif(ConstantCore.APP_ID, "uid-1", partnerId, null));
        waitFor(() -> reply[0] != null);
        // The reply's NOTIFICATION field is a string that holds a JSON array, so it is parsed
        // twice. For example, {"NOTIFICATION":"[{\"count\":\"2\"}]"} gives "2".
        return new JSONArray(new JSONObject(reply[0]).getString("NOTIFICATION")).getJSONObject(0).getString("count");
    }

    /** The list once its rows arrived. */
    private static RecyclerView open(Intent intent) throws Exception {
        ListeNotificationsActivity activity = Robolectric.buildActivity(ListeNotificationsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerViewNotifications);
        // The adapter is set only once the data arrives, so both the adapter and the child count
        // are checked.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUsersNotificationsNewestFirstThenNoneIsNew() throws Exception {
        // Before the list is opened, partner 1001 has two new notifications.
        assertEquals("2", countNew("1001"));

        RecyclerView list = open(identity(ListeNotificationsActivity.class));
        assertEquals(3, list.getAdapter().getItemCount());
        View newest = list.getChildAt(0);
        assertEquals("16/12/2026 18:30", text(newest, R.id.dateNotification));
        assertEquals("Fresh snow", text(newest, R.id.titreNotification));
        assertEquals("25 cm of fresh snow overnight.", text(newest, R.id.messageNotification));
        // The newest row shows the new marker, and the oldest row, checked below, has it GONE.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.nouvelleNotification).getVisibility());
        View oldest = list.getChildAt(2);
        assertEquals("Welcome", text(oldest, R.id.titreNotification));
        assertEquals(View.GONE, oldest.findViewById(R.id.nouvelleNotification).getVisibility());

        // Opening the list dropped the server's new count to zero.
        assertEquals("0", countNew("1001"));
    }

    @Test
    public void showsTheTextsInTheAppsLanguage() throws Exception {
        // commit() writes synchronously, so the French setting is in place before the activity
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE)
                .edit().putString(ConstantCore.LANGUAGE, "fr").commit();
        // Partner 1002's first notification is the one checked in French.
        View row = open(identity(ListeNotificationsActivity.class).putExtra("PARTNER_ID", "1002")).getChildAt(0);
        assertEquals("Forfait activé", text(row, R.id.titreNotification));
        assertEquals("Votre forfait est prêt.", text(row, R.id.messageNotification));
        assertEquals("Nouveau", text(row, R.id.nouvelleNotification));
    }

    @Test
    public void failedRequestShowsTheServiceProblem() throws Exception {
        // Port 1 on localhost is expected to refuse the connection, so the list request fails.
        ConstantCore.API_HOST = "http://localhost:1/api";
        ListeNotificationsActivity activity = Robolectric.buildActivity(ListeNotificationsActivity.class,
                identity(ListeNotificationsActivity.class)).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The service is unavailable, please try again later.", ShadowToast.getTextOfLatestToast());
        // The same service message is also written into the list screen's message view.
        assertEquals(ShadowToast.getTextOfLatestToast(), text(activity.getWindow().getDecorView(), R.id.messageNotifications));
    }
}
