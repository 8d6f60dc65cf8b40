/*
 * Robolectric tests of the home screen. They cover the overview counts, the avalanche level and
 * weather, the unread-notification badge, the cover flow, the tiles and drawer entries, the rating
 * prompt, logout, the storing of the server's zones and their handing to geofencing, and the
 * notifications shown on entering a zone. open builds a fresh HomeActivity, keeps its controller,
 * and returns once the overview count and the customer name in the drawer header have both
 * arrived. started consumes the next started intent and checks its screen and its PARTNER_ID.
 * Preferences are read from Constant.PREF, and the recorded geofences are cleared before each
 * test.
 */
package com.obrinia.avoriaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.google.android.material.navigation.NavigationView;
import com.martinappl.components.ui.containers.FeatureCoverFlow;
import com.obrinia.avoriaz.activity.HomeActivity;
import com.obrinia.avoriaz.activity.SOSActivity;
import com.obrinia.avoriaz.activity.SettingsActivity;
import com.obrinia.avoriaz.activity.SplashScreenActivity;
import com.obrinia.avoriaz.activity.TicketingActivity;
import com.obrinia.avoriaz.domain.Constant;
import com.obrinia.avoriaz.geofencing.GeofenceBroadcastReceiver;
import com.obrinia.avoriaz.geofencing.GeofenceHelper;
import com.obrinia.avoriaz.services.GPS_Service;
import com.obrinia.core.bdd.SQLiteDataBaseHelper;
import com.obrinia.meteoliste.activity.ListeMeteoActivity;
import com.obrinia.notation.activity.NotationMainActivity;
import com.obrinia.notifications.activity.ListeNotificationsActivity;
import com.obrinia.pistes.activity.PistesMainActivity;
import com.obrinia.plan.activity.PlanActivity;
import com.obrinia.profil.activity.ProfilActivity;
import com.obrinia.remontees.activity.RemonteesMainActivity;
import com.obrinia.testing.AppTest;
import com.obrinia.testing.RecordingGeofencingClient;
import com.obrinia.webcams.activity.WebcamsActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Data;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTest {

    /**
     * Kept so the last test can hand a new intent to the same running activity through newIntent.
     */
    private ActivityController<HomeActivity> controller;

    @Before
    public void forgetGeofences() {
        // RecordingGeofencingClient.geofences is static, so without this it would keep the entries
        // of earlier tests.
        RecordingGeofencingClient.geofences.clear();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new activity, so three calls stand for three starts of the home screen.
     */
    private HomeActivity open() throws Exception {
        controller = Robolectric.buildActivity(HomeActivity.class, identity(HomeActivity.class)).setup();
        HomeActivity home = controller.get();
        // The overview and the profile (its reply stores the names) have come.
        waitFor(() -> text(home, R.id.pistesOuvertes).length() > 0 && "Anne Martin".equals(
                ((TextView) ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tvNameCustomer)).getText().toString()));
        return home;
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** The next screen the home screen started, checked against the expected one. */
    private static Intent started(HomeActivity home, Class<?> screen) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // "1001" is the same user id whose notifications are counted in
        // showsTheOverviewAndTheNewNotificationCount.
        assertEquals("1001", intent.getStringExtra("PARTNER_ID"));
        return intent;
    }

    private static void tap(View view, float x) {
        // A press and a release at the same point, 10 ms apart and at the view's vertical middle,
        // form a single tap at x.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void showsTheOverviewAndTheNewNotificationCount() throws Exception {
        // Unread means Seen is false; e.g. entries with Seen true, false, false give 2, and the
        // badge is only checked when the count is above 0.
        JSONArray mine = Data.get("notifications").getJSONObject("users").getJSONArray("1001");
        int unseen = 0;
        for (int i = 0; i < mine.length(); i++) {
            unseen += mine.getJSONObject(i).getBoolean("Seen") ? 0 : 1;
        }
        HomeActivity home = open();
        // Slopes: 4 open and 1 planned; lifts: 5 open and 1 planned; the highest risk today is 3.
        assertEquals(" 4", text(home, R.id.pistesOuvertes));
        assertEquals(" 1", text(home, R.id.pistesPrevues));
        assertEquals(" 5", text(home, R.id.remonteesOuvertes));
        assertEquals(" 1", text(home, R.id.remonteesPrevues));
        assertEquals("3/5", text(home, R.id.niveauAvalanche));
        assertEquals(R.drawable.avalanche3, shadowOf(((ImageView) home.findViewById(R.id.avalancheImg)).getDrawable()).getCreatedFromResId());
        // The expected weather depends on the hour the test runs: before noon -4°C with sun, from
        // noon on 1°C with clouds.
        boolean morning = LocalTime.now().getHour() < 12;
        assertEquals(morning ? "-4°C" : "1°C", text(home, R.id.meteoTemp));
        assertEquals(morning ? R.drawable.meteo_soleil : R.drawable.meteo_nuageux,
                shadowOf(((ImageView) home.findViewById(R.id.meteoImg)).getDrawable()).getCreatedFromResId());
        assertEquals("open", text(home, R.id.pO));
        if (unseen > 0) {
            int expected = unseen;
            waitFor(() -> home.findViewById(R.id.frameLayout).getVisibility() == View.VISIBLE);
            assertEquals(String.valueOf(expected), text(home, R.id.countNotif));
        }
    }

    @Test
    public void aTapOnTheCentredCoverOpensItAndOnASideCoverCentresIt() throws Exception {
        HomeActivity home = open();
        FeatureCoverFlow covers = home.findViewById(R.id.coverFlow);
        assertEquals(7, covers.getChildCount());
        float centre = covers.getWidth() / 2f;
        // One cover width right of the centre lands on the cover next to the centred one.
        float next = centre + covers.getChildAt(1).getWidth();

        tap(covers, next);
        // The side tap starts no screen and only scrolls that cover, position 1, to the centre;
        // the next tap at the centre then opens it, the map, and sets PARKING to true.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(1, covers.getScrollPosition());

        tap(covers, centre);
        started(home, PlanActivity.class);
        assertTrue(prefs().getBoolean("PARKING", false));
    }

    @Test
    public void theTilesBellSosTicketingAndDrawerOpenTheirScreens() throws Exception {
        HomeActivity home = open();
        // Pairs of a button id and the screen it must start; because started consumes each intent,
        // every check sees only the start caused by its own click.
        Object[][] buttons = {{R.id.btnMeteo, ListeMeteoActivity.class}, {R.id.btnRemontees, RemonteesMainActivity.class},
                {R.id.btnPistes, PistesMainActivity.class}, {R.id.btnWebcams, WebcamsActivity.class},
                {R.id.notification, ListeNotificationsActivity.class}, {R.id.btnSos, SOSActivity.class},
                {R.id.btnCaddie, TicketingActivity.class}};
        for (Object[] button : buttons) {
            home.findViewById((Integer) button[0]).performClick();
            started(home, (Class<?>) button[1]);
        }
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // performIdentifierAction selects the drawer entry as a tap on it would.
        drawer.getMenu().performIdentifierAction(R.id.itemProfil, 0);
        started(home, ProfilActivity.class);
        drawer.getMenu().performIdentifierAction(R.id.itemSettings, 0);
        started(home, SettingsActivity.class);
    }

    @Test
    public void theRatingOpensOnTheThirdStart() throws Exception {
        // With the counter stored at 1, the first open starts nothing, the second starts the
        // rating screen, and the third starts nothing again.
        prefs().edit().putInt(Constant.NOTATION, 1).commit();
        assertNull(shadowOf(open()).getNextStartedActivity());
        started(open(), NotationMainActivity.class);
        assertNull(shadowOf(open()).getNextStartedActivity());
    }

    @Test
    public void logoutKeepsOnlyTheLanguageAndReturnsToTheSplash() throws Exception {
        // The language and a password are stored beforehand, so after logout the single remaining
        // entry must be the language, still "en".
        prefs().edit().putString(Constant.LANGUAGE, "en").putString(Constant.YST_USER_PASSWORD, "Neige-2026").commit();
        HomeActivity home = open();
        home.findViewById(R.id.btnDeconnection).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the confirmation run before the started screen, the finishing
        // state and the stopped service are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SplashScreenActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals(GPS_Service.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, prefs().getAll().size());
        assertEquals("en", prefs().getString(Constant.LANGUAGE, ""));
    }

    @Test
    public void zonesFromTheServerAreStoredAndHandedToGeofencing() throws Exception {
        // The fine-location permission is granted before opening, as the zones are expected to
        // reach geofencing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        SQLiteDataBaseHelper db = new SQLiteDataBaseHelper(RuntimeEnvironment.getApplication());
        waitFor(() -> {
            // Any exception is wrapped in an unchecked AssertionError, so the lambda throws no
            // checked exception and a database failure ends the test.
            try {
                return db.getNotificationsOfflines("22") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertNotNull(db.getZoneOffline("3"));
        assertNotNull(db.getZoneOffline("7"));
        // A disabled zone is neither stored nor handed to geofencing; a disabled notification is not stored.
        assertNull(db.getZoneOffline("9"));
        // Each geofence is named "Notif " followed by its zone id, here zones 3 and 7 in that
        // order.
        assertEquals(Arrays.asList("Notif 3", "Notif 7"), RecordingGeofencingClient.geofences);
        // A notification's zones are stored as ids each followed by a space, so zones 3 and 7 give
        // "3 7 ".
        assertEquals("3 7 ", db.getNotificationsOfflines("22").zones);
        assertNull(db.getNotificationsOfflines("23"));
    }

    @Test
    public void enteringAZoneShowsItsNotificationsOnceAndTheirTapOpensTheList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        prefs().edit().putString(Constant.LANGUAGE, "fr").commit();
        SQLiteDataBaseHelper db = new SQLiteDataBaseHelper(app);
        // Notifications 21 and 22 list zone 3 and number 24 lists only zone 7, so entering zone 3
        // must show 21 and 22, with their French titles since the language is "fr".
        db.insertDataTableNotifOffline("21", "Snow park", "Casque obligatoire.", "Snow park", "Helmets required.", null, 24, "3 ");
        db.insertDataTableNotifOffline("22", "Vent fort", "Rafales.", "Strong wind", "Gusts.", null, 12, "3 7 ");
        db.insertDataTableNotifOffline("24", "Sommet", "Dernière montée à 16 h.", "Summit", "Last ride at 4 pm.", null, 12, "7 ");

        Geofence zone = new GeofenceHelper(app).getGeofence("Notif 3", 46.1931, 6.7702, 150, Geofence.GEOFENCE_TRANSITION_ENTER);
        ArrayList<byte[]> zones = new ArrayList<>();
        // The geofence is serialized to bytes and put, with the transition, under the extras keys
        // of the intent Play services' geofencing delivers.
        zones.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) zone));
        Intent entered = new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", zones);
        GeofenceBroadcastReceiver receiver = new GeofenceBroadcastReceiver();
        receiver.onReceive(app, entered);
        // Delivered twice, yet only two notifications are expected, so the second entry must show
        // none of them again.
        receiver.onReceive(app, entered);

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        List<String> titles = new ArrayList<>();
        for (Notification notification : shown) {
            titles.add(notification.extras.getString(Notification.EXTRA_TITLE));
        }
        assertEquals(Arrays.asList("Snow park", "Vent fort"), titles);
        prefs().edit().putString(Constant.LANGUAGE, "en").commit();

        HomeActivity home = open();
        // The second notification, number 22, must reopen HomeActivity with
        // FLAG_ACTIVITY_SINGLE_TOP; handed to the running home through newIntent, it must start
        // the notifications list.
        Intent tap = shadowOf(shown.get(1).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        controller.newIntent(tap);
        started(home, ListeNotificationsActivity.class);
        // Showing notification 22 recorded lastShown in the database.
        assertFalse(db.getNotificationsOfflines("22").lastShown == null);
    }
}
