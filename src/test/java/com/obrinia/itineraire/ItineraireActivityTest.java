/*
 * Tests the route planner, the result screen and the map point picker against the app's route
 * service. open waits for the slopes and lifts to fill the arrival field's adapter. launch types
 * the start and end, checks the given switches, taps launch and waits for either a started screen
 * or a toast, so a null return means the launch failed. stepNames reads the step names from the
 * JSON array that the planner passes in the itinerairedata extra. Several tests point
 * ConstantCore.API_HOST at an unreachable or silent port before the request it should affect,
 * which drives the error paths.
 */
package com.obrinia.itineraire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obrinia.avoriaz.domain.Constant;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.itineraire.activity.ChooseMapActivity;
import com.obrinia.itineraire.activity.ItineraireActivity;
import com.obrinia.itineraire.activity.ResultatItineraireActivity;
import com.obrinia.itineraire.objects.InstantAutoComplete;
import com.obrinia.itineraire.objects.Point;
import com.obrinia.testing.AppTest;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItineraireActivityTest extends AppTest {

    @Before
    public void grantLocation() {
        // Fine location is granted to the application before each test, so the position paths run
        // as if the user had accepted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The planner once the slopes and lifts arrived in its fields. */
    private static ItineraireActivity open(Intent intent) throws Exception {
        // setup runs the whole lifecycle, but the points load asynchronously, so the screen is not
        // ready yet.
        ItineraireActivity planner = Robolectric.buildActivity(ItineraireActivity.class, intent).setup().get();
        InstantAutoComplete field = planner.findViewById(R.id.autoTextA);
        // The arrival field gets an adapter only once the points have arrived, which marks the
        // load as done.
        waitFor(() -> field.getAdapter() != null);
        return planner;
    }

    /** Fills the fields, sets the switches, launches, and returns the screen it started (or null). */
    private static Intent launch(ItineraireActivity planner, String start, String end, int... switches) throws Exception {
        ((InstantAutoComplete) planner.findViewById(R.id.autoText)).setText(start, false);
        // A null end leaves the arrival field as the screen filled it, for example from a
        // favourite place.
        if (end != null) {
            ((InstantAutoComplete) planner.findViewById(R.id.autoTextA)).setText(end, false);
        }
        for (int id : switches) {
            ((Switch) planner.findViewById(id)).setChecked(true);
        }
        planner.findViewById(R.id.btnLaunch).performClick();
        // Either outcome ends the wait. Because ShadowToast keeps the latest toast, an older toast
        // also ends it unless it was reset first.
        waitFor(() -> shadowOf(planner).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        // getNextStartedActivity consumes the intent, while the peek above did not; it returns
        // null when only a toast appeared.
        return shadowOf(planner).getNextStartedActivity();
    }

    private static List<String> stepNames(Intent result) throws Exception {
        // Each step object must have a name field, or getString throws JSONException.
        JSONArray steps = new JSONArray(result.getStringExtra("itinerairedata"));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < steps.length(); i++) {
            names.add(steps.getJSONObject(i).getString("name"));
        }
        return names;
    }

    private static ResultatItineraireActivity result() throws Exception {
        // A route between two named points, opened on the result screen with the intent the
        // planner started.
        Intent shown = launch(open(identity(ItineraireActivity.class)), "Summit Gondola", "Col Chair");
        return Robolectric.buildActivity(ResultatItineraireActivity.class, shown).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int image(View view, int id) {
        // Compares drawables by the resource id they were created from, not by their pixels.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bothFieldsOfferEverySlopeAndLift() throws Exception {
        ItineraireActivity planner = open(identity(ItineraireActivity.class));
        for (int id : new int[]{R.id.autoText, R.id.autoTextA}) {
            InstantAutoComplete field = planner.findViewById(id);
            ListAdapter points = field.getAdapter();
            // Both fields share one list that holds slopes and lifts together.
            assertEquals(6 + 8, points.getCount());
            assertEquals("Bunny Hill", points.getItem(0).toString());
            // enoughToFilter holds with whatever text the field has, so suggestions can show
            // without typing.
            assertTrue(field.enoughToFilter());
            // Position 3 is a black slope: its row carries the name and the black slope icon.
            View eagle = points.getView(3, null, (ViewGroup) field.getParent());
            assertEquals("Eagle Couloir", text(eagle, R.id.nomPoint));
            assertEquals(R.drawable.ic_piste_noire, image(eagle, R.id.imgPoint));
        }
    }

    @Test
    public void launchingShowsTheStepsAndTheMap() throws Exception {
        ResultatItineraireActivity result = result();
        ViewPager pager = result.findViewById(R.id.viewpager_itineraire);
        // The result screen opens on page 1, the steps; page 0 is the map, as the map icon test
        // shows.
        assertEquals(1, pager.getCurrentItem());
        // These show the total time and the height climbed and descended over the route.
        assertEquals("8 min", text(result.getWindow().getDecorView(), R.id.time));
        assertEquals("660 m", text(result.getWindow().getDecorView(), R.id.denivelePos));
        assertEquals("410 m", text(result.getWindow().getDecorView(), R.id.deniveleNeg));

        ViewGroup steps = result.findViewById(R.id.itineraire);
        assertEquals(2, steps.getChildCount());
        View lift = steps.getChildAt(0), slope = steps.getChildAt(1);
        // Step names are uppercased and framed by tabs and a dash.
        assertEquals("\t -\t SUMMIT GONDOLA \t ", text(lift, R.id.text));
        // Each step shows its distance in metres and its time in minutes.
        assertEquals("2186 m - 7 min", text(lift, R.id.dist));
        assertEquals(R.drawable.cabine, image(lift, R.id.imgType));
        // A lift step has no colour marker, while a slope step shows its difficulty icon.
        assertEquals(View.GONE, lift.findViewById(R.id.couleurEtape).getVisibility());
        assertEquals("\t -\t EAGLE COULOIR \t ", text(slope, R.id.text));
        assertEquals("717 m - 1 min", text(slope, R.id.dist));
        assertEquals(R.drawable.skieur, image(slope, R.id.imgType));
        assertEquals(R.drawable.ic_piste_noire, image(slope, R.id.couleurEtape));
        // Only the last step loses the line down to the next one.
        assertTrue(lift.findViewById(R.id.line) != null);
        assertNull(slope.findViewById(R.id.line));

        MapView map = result.findViewById(R.id.map);
        List<String> markers = new ArrayList<>();
        int trackPoints = 0;
        // Markers are collected in overlay order; only the point count of the last polyline is
        // kept.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) {
                markers.add(((Marker) overlay).getTitle());
            } else if (overlay instanceof Polyline) {
                trackPoints = ((Polyline) overlay).getActualPoints().size();
            }
        }
        // Start and end, then the route's later points: where the couloir starts, and its end.
        assertEquals(Arrays.asList("Summit Gondola", "Col Chair", "Eagle Couloir", "Combe"), markers);
        assertEquals(3, trackPoints);
    }

    @Test
    public void aStepsMapIconSwitchesToTheMap() throws Exception {
        ResultatItineraireActivity result = result();
        ViewGroup steps = result.findViewById(R.id.itineraire);
        // The map icon of a step switches the pager to page 0, the map.
        steps.getChildAt(1).findViewById(R.id.imgMap).performClick();
        assertEquals(0, ((ViewPager) result.findViewById(R.id.viewpager_itineraire)).getCurrentItem());
    }

    @Test
    public void newItineraryReturnsToThePlanner() throws Exception {
        ResultatItineraireActivity result = result();
        result.findViewById(R.id.nouvelItineraire).performClick();
        // The new-itinerary button finishes the result screen, which leaves the planner
        // underneath.
        assertTrue(result.isFinishing());
    }

    @Test
    public void aPointPickedOnTheMapFillsTheField() throws Exception {
        ItineraireActivity planner = open(identity(ItineraireActivity.class));
        // imgDepart starts the map picker for the start field.
        planner.findViewById(R.id.imgDepart).performClick();
        Intent pick = shadowOf(planner).getNextStartedActivity();
        ChooseMapActivity chooser = Robolectric.buildActivity(ChooseMapActivity.class, pick).setup().get();

        MapView map = chooser.findViewById(R.id.mapChoix);
        // Drawing the map once gives the projection a laid-out view, so it can turn a coordinate
        // into pixels.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        android.graphics.Point summit = map.getProjection().toPixels(new GeoPoint(46.2050, 6.7900), null);
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof MapEventsOverlay) {
                // The tap is sent at the summit's pixel to every event overlay, as a user tap
                // would be.
                overlay.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, summit.x, summit.y, 0), map);
            }
        }
        chooser.findViewById(R.id.btnValider).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The picker's result is handed to the planner explicitly, as onActivityResult would
        // receive it.
        shadowOf(planner).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        String field = ((TextView) planner.findViewById(R.id.autoText)).getText().toString();
        // The pattern allows for pixel rounding: latitude 46.204x or 46.205x, longitude 6.78xx or
        // 6.79xx.
        assertTrue(field, field.matches("Mon départ \\(46\\.20[45]\\d;6\\.7[89]\\d\\d\\)"));
        // The route starts from the point picked: the summit, down the couloir.
        Intent shown = launch(planner, field, "Col Chair");
        // The route request carries the picked start as a Point named after the field's label.
        assertEquals("Mon départ", ((Point) shown.getSerializableExtra("valeurDepart")).getNom());
        assertEquals(Arrays.asList("Eagle Couloir"), stepNames(shown));
    }

    @Test
    public void avoidingBlackSlopesTakesAnotherWay() throws Exception {
        // With switch2 checked, the route takes the gondola and then a trail instead of the
        // couloir.
        Intent shown = launch(open(identity(ItineraireActivity.class)), "Summit Gondola", "Col Chair", R.id.switch2);
        assertEquals(Arrays.asList("Summit Gondola", "Summit Trail"), stepNames(shown));
    }

    @Test
    public void anEndWithoutRouteShowsTheError() throws Exception {
        ItineraireActivity planner = open(identity(ItineraireActivity.class));
        // A picked start whose coordinates were cut short names no point.
        assertNull(launch(planner, "Mon départ (46.2050", "Col Chair"));
        assertEquals("No route found between these two points.", ShadowToast.getTextOfLatestToast());
        // Reset so that the next launch stops waiting on its own toast, not on this one.
        ShadowToast.reset();
        // No slope leads down to the valley station.
        assertNull(launch(planner, "Summit Gondola", "Valley Cable Car"));
        assertEquals("No route found between these two points.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedRouteRequestShowsNoEarlierRoute() throws Exception {
        ItineraireActivity planner = open(identity(ItineraireActivity.class));
        // A successful first launch, so the failure below must not show that earlier route again.
        assertNotNull(launch(planner, "Summit Gondola", "Col Chair"));
        // Nothing listens on port 1 on localhost, so the route request fails to connect.
        ConstantCore.API_HOST = "http://localhost:1/api";
        assertNull(launch(planner, "Summit Gondola", "Col Chair"));
        assertEquals("The route service could not be reached.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMapFollowsThePositionOnlyWhileShown() throws Exception {
        Intent shown = launch(open(identity(ItineraireActivity.class)), "Summit Gondola", "Col Chair");
        ActivityController<ResultatItineraireActivity> screen = Robolectric.buildActivity(ResultatItineraireActivity.class, shown).setup();
        MapView map = screen.get().findViewById(R.id.map);
        // Locate before any fix leaves the map as it is.
        double zoom = map.getZoomLevelDouble();
        // Locating before any position is known must leave the zoom as it was; idling three
        // seconds lets any delayed action run first.
        screen.get().findViewById(R.id.btnGeoloc).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(zoom, map.getZoomLevelDouble(), 0);

        // If several position overlays exist, the last one found is the one checked.
        MyLocationNewOverlay position = null;
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof MyLocationNewOverlay) {
                position = (MyLocationNewOverlay) overlay;
            }
        }
        assertTrue(position.isMyLocationEnabled());
        // Stopping the screen turns position tracking off, and restarting and resuming turn it
        // back on.
        screen.pause().stop();
        assertFalse(position.isMyLocationEnabled());
        screen.restart().resume();
        assertTrue(position.isMyLocationEnabled());
    }

    @Test
    public void aMissingTrackFileShowsTheDefaultMap() throws Exception {
        Intent shown = launch(open(identity(ItineraireActivity.class)), "Summit Gondola", "Col Chair");
        // The track path points to a file that does not exist.
        ResultatItineraireActivity result = Robolectric.buildActivity(ResultatItineraireActivity.class,
                shown.putExtra("gpxFilepath", "/missing/route.gpx")).setup().get();
        // The map falls back to its default centre, near latitude 43.245.
        assertEquals(43.245089, ((MapView) result.findViewById(R.id.map)).getMapCenter().getLatitude(), 1e-4);
    }

    @Test
    public void theScreenShowsWhileTheSlopesAreOnTheirWay() throws Exception {
        // A server socket that never replies keeps the points request pending, and closing it when
        // the block ends makes the request fail.
        try (ServerSocket slow = new ServerSocket(0)) {
            ConstantCore.API_HOST = "http://localhost:" + slow.getLocalPort() + "/api";
            ItineraireActivity planner = Robolectric.buildActivity(ItineraireActivity.class, identity(ItineraireActivity.class)).setup().get();
            // No reply yet: the screen is up, with no slopes offered and no error.
            assertNull(((InstantAutoComplete) planner.findViewById(R.id.autoText)).getAdapter());
            assertNull(ShadowToast.getLatestToast());
        }
        // The server went away: the screen says so.
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void withoutTheSlopesAPickedStartStillGetsARoute() throws Exception {
        // The points request fails, yet the planner still opens; its error toast is awaited and
        // then cleared.
        ConstantCore.API_HOST = "http://localhost:1/api";
        ItineraireActivity planner = Robolectric.buildActivity(ItineraireActivity.class, identity(ItineraireActivity.class)
                .putExtra("LAT_DECOUV_ITI", 46.2008).putExtra("LONG_DECOUV_ITI", 6.7947)).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        ShadowToast.reset();
        // The real host is restored for the route request that follows.
        ConstantCore.API_HOST = Constant.API_HOST;
        planner.findViewById(R.id.imgDepart).performClick();
        // A point delivered as a GeoPoint under ItineraireActivity.POINT fills the start field,
        // even without the slope list.
        shadowOf(planner).receiveResult(shadowOf(planner).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(ItineraireActivity.POINT, (Parcelable) new GeoPoint(46.2050, 6.7900)));
        String start = ((TextView) planner.findViewById(R.id.autoText)).getText().toString();
        // A null end keeps the arrival that the latitude and longitude extras set.
        assertEquals(Arrays.asList("Eagle Couloir"), stepNames(launch(planner, start, null)));
    }

    @Test
    public void aFavouritePlaceFillsTheArrival() throws Exception {
        // The latitude and longitude extras fill the arrival field with a named point at those
        // coordinates.
        ItineraireActivity planner = open(identity(ItineraireActivity.class)
                .putExtra("LAT_DECOUV_ITI", 46.2008).putExtra("LONG_DECOUV_ITI", 6.7947));
        assertEquals("Mon arrivée (46.2008;6.7947)", ((TextView) planner.findViewById(R.id.autoTextA)).getText().toString());
        // From the resort's position (no location yet) to the point nearest the place.
        Intent shown = launch(planner, "", null);
        assertEquals("Mon arrivée", ((Point) shown.getSerializableExtra("valeurArrivee")).getNom());
        // The route runs from the default start to the point nearest the place: the gondola, then
        // the couloir.
        assertEquals(Arrays.asList("Summit Gondola", "Eagle Couloir"), stepNames(shown));
    }

    @Test
    public void aFailedRequestShowsTheServiceProblem() throws Exception {
        // Here the points request fails while the planner loads.
        ConstantCore.API_HOST = "http://localhost:1/api";
        Robolectric.buildActivity(ItineraireActivity.class, identity(ItineraireActivity.class)).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The planner shows the generic service error rather than the route error.
        assertEquals("The service is unavailable, please try again later.", ShadowToast.getTextOfLatestToast());
    }
}
