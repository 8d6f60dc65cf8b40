/*
 * Drives the SOS screen with location and call permissions granted before it is built. It covers
 * map set-up, positions arriving from a simulated GPS reading or a location_update broadcast, and
 * the confirmed emergency call. Each test gets a fresh activity and map from open(), and overlay()
 * finds the marker or position overlay by type. The call tests count the stub server's SOS records
 * before acting, so records left by earlier tests do not affect them.
 */
package com.obrinia.avoriaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obrinia.avoriaz.activity.SOSActivity;
import com.obrinia.testing.AppTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.Sos;

@RunWith(RobolectricTestRunner.class)
public class SOSActivityTest extends AppTest {

    private SOSActivity activity;
    private MapView map;

    @Before
    public void open() {
        // Granted before the activity is built, so any permission check it makes during setup
        // already succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        activity = Robolectric.buildActivity(SOSActivity.class, identity(SOSActivity.class)).setup().get();
        map = activity.findViewById(R.id.mapView);
    }

    /**
     * Returns the first overlay of the type in list order, or null when there is none; the tests
     * take null to mean no marker was placed.
     */
    private <T extends Overlay> T overlay(Class<T> type) {
        for (Overlay overlay : map.getOverlays()) {
            if (type.isInstance(overlay)) {
                return type.cast(overlay);
            }
        }
        return null;
    }

    /** Locate is pressed too early, a GPS fix at the resort reaches the map's position overlay, then locate is pressed again. */
    private void locate() throws Exception {
        // This first click comes before any GPS reading exists, the case the toast test shows is
        // answered with a message and no marker.
        activity.findViewById(R.id.btnLocalisation).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.1907);
        fix.setLongitude(6.7725);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // The screen is laid out first, as a user sees it; then the first fix shows the status and the coordinates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Both texts must match before the second click. The latitude is shown with a leading
        // space, so " 46.1907" is the expected form.
        waitFor(() -> text(R.id.geolocOK).equals("You are located") && text(R.id.latitudeNumb).equals(" 46.1907"));
        activity.findViewById(R.id.btnLocalisation).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheMap() {
        assertEquals("SOS", text(R.id.titleToolbar));
        assertEquals("", activity.getSupportActionBar().getTitle().toString().trim());
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals("Obrinia", map.getTileProvider().getTileSource().name());
        assertTrue(overlay(MyLocationNewOverlay.class).isFollowLocationEnabled());
    }

    @Test
    public void locateButtonPutsTheMarkerAndTheCoordinates() throws Exception {
        locate();
        waitFor(() -> overlay(Marker.class) != null);
        assertEquals(46.1907, overlay(Marker.class).getPosition().getLatitude(), 1e-9);
        assertEquals(6.7725, overlay(Marker.class).getPosition().getLongitude(), 1e-9);
        assertEquals(" 46.1907", text(R.id.latitudeNumb));
        assertEquals(" 6.7725", text(R.id.longitudeNumb));
    }

    @Test
    public void aBroadcastPositionPutsTheMarkerAndTheCoordinates() throws Exception {
        // The coordinates travel as one string, longitude first then latitude, separated by a
        // space. setPackage confines the broadcast to this app.
        activity.sendBroadcast(new Intent("location_update").setPackage(activity.getPackageName()).putExtra("coordinates", "6.7725 46.1907"));
        waitFor(() -> overlay(Marker.class) != null);
        assertEquals(" 46.1907", text(R.id.latitudeNumb));
        assertEquals(" 6.7725", text(R.id.longitudeNumb));
    }

    @Test
    public void locatingBeforeAnyFixSaysSoAndTheCallStillGoesOut() throws Exception {
        // Taking the count first keeps the test independent of calls that other tests recorded on
        // the same stub server.
        int before = Sos.calls().length();
        activity.findViewById(R.id.btnLocalisation).performClick();
        assertEquals("Your position is not known yet.", ShadowToast.getTextOfLatestToast());
        assertNull(overlay(Marker.class));

        activity.findViewById(R.id.sosCall).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:112", shadowOf(activity).getNextStartedActivity().getDataString());
        // The toast signals that the stub server recorded the call; the count must then have grown
        // by exactly one.
        waitFor(() -> "Appel SOS enregistré".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, Sos.calls().length());
    }

    @Test
    public void confirmingSendsThePositionThenPlacesTheCall() throws Exception {
        int before = Sos.calls().length();
        locate();
        activity.findViewById(R.id.sosCall).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:112", call.getDataString());

        waitFor(() -> "Appel SOS enregistré".equals(ShadowToast.getTextOfLatestToast()));
        // Index before is the first record this test added, holding the partner id and the
        // position that locate() supplied.
        JSONObject recorded = Sos.calls().getJSONObject(before);
        assertEquals("1001", recorded.getString("PARTNER_ID"));
        assertEquals(46.1907, recorded.getDouble("LATITUDE"), 1e-9);
        assertEquals(6.7725, recorded.getDouble("LONGITUDE"), 1e-9);
    }
}
