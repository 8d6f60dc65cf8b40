/*
 * Robolectric tests of the favourite-places screens. The list and the map must show only the
 * enabled places, the locate button must not move the map before any position is known, and a
 * tapped place must open its detail. A place built without a position must hide the itinerary
 * button, and a place name passed as NOMCC must open that place's detail directly. open builds the
 * main screen and waits for its loading view to go; detail checks that an intent targets
 * DetailCoupDeCoeurActivity and builds that activity from the same intent, so the place in its
 * extras reaches the detail screen.
 */
package com.example.coupsdecoeur;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.coupsdecoeur.activity.DetailCoupDeCoeurActivity;
import com.example.coupsdecoeur.activity.MainCoupsDeCoeurActivity;
import com.example.coupsdecoeur.object.CoupDeCoeur;
import com.obrinia.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CoupsDeCoeurTest extends AppTest {

    /** Robolectric doesn't create the manifest's providers as Android does; Picasso needs its own. */

    private static MainCoupsDeCoeurActivity open(Intent intent) throws Exception {
        // setup takes the activity through create, start and resume before waiting on the loading
        // view.
        MainCoupsDeCoeurActivity activity = Robolectric.buildActivity(MainCoupsDeCoeurActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.chargement).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * The view with this id must be a TextView, or the cast throws a ClassCastException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static DetailCoupDeCoeurActivity detail(Intent intent) {
        // Checked first, so a wrong target fails with both class names rather than inside the
        // build.
        assertEquals(DetailCoupDeCoeurActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DetailCoupDeCoeurActivity.class, intent).setup().get();
    }

    @Test
    public void theScreenListsAndMapsTheEnabledPlaces() throws Exception {
        MainCoupsDeCoeurActivity activity = open(identity(MainCoupsDeCoeurActivity.class));
        assertEquals("Favourite places", text(activity.getWindow().getDecorView(), R.id.titleToolbar));
        // Page index 1 is the second tab of the ViewPager, the map.
        assertEquals("Map", ((ViewPager) activity.findViewById(R.id.viewpager_coupsdecoeur)).getAdapter().getPageTitle(1));
        RecyclerView list = activity.findViewById(R.id.recyclerViewCoupsDeCoeur);
        waitFor(() -> list.getChildCount() == 2);
        // The ice cave is disabled; the list comes in a random order.
        assertEquals(new HashSet<>(Arrays.asList("Lindarets lake", "Crêtes viewpoint")),
                new HashSet<>(Arrays.asList(text(list.getChildAt(0), R.id.nomCoupDeCoeur), text(list.getChildAt(1), R.id.nomCoupDeCoeur))));

        MapView map = activity.findViewById(R.id.mapCC);
        Set<Double> latitudes = new HashSet<>();
        // The set is rebuilt from scratch on each round, so it holds only the current markers'
        // latitudes; being a set, two markers at the same latitude would count once.
        waitFor(() -> {
            // Picasso hands on the marker icons in batches, on the clock that Robolectric keeps.
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            latitudes.clear();
            for (Overlay overlay : map.getOverlays()) {
                if (overlay instanceof Marker) {
                    latitudes.add(((Marker) overlay).getPosition().getLatitude());
                }
            }
            return latitudes.size() == 2;
        });
        // The two latitudes are those of Lindarets lake and Crêtes viewpoint, compared exactly.
        assertEquals(new HashSet<>(Arrays.asList(46.1985, 46.1898)), latitudes);
    }

    @Test
    public void locateBeforeTheFirstFixLeavesTheMapWhereItIs() throws Exception {
        MainCoupsDeCoeurActivity activity = open(identity(MainCoupsDeCoeurActivity.class));
        MapView map = activity.findViewById(R.id.mapCC);
        // The zoom before the click is the reference; after three seconds of idle main-looper time
        // it must be unchanged within 1e-9, so the click neither zoomed nor animated the map.
        double zoom = map.getZoomLevelDouble();
        activity.findViewById(R.id.ivBtnLocalisation).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(zoom, map.getZoomLevelDouble(), 1e-9);
    }

    @Test
    public void aPlaceOpensItsDetail() throws Exception {
        MainCoupsDeCoeurActivity activity = open(identity(MainCoupsDeCoeurActivity.class));
        RecyclerView list = activity.findViewById(R.id.recyclerViewCoupsDeCoeur);
        waitFor(() -> list.getChildCount() == 2);
        // The cell is chosen by its name, since the order of the two cells is not fixed.
        View cell = text(list.getChildAt(0), R.id.nomCoupDeCoeur).equals("Lindarets lake") ? list.getChildAt(0) : list.getChildAt(1);
        cell.findViewById(R.id.imgCoupDeCoeur).performClick();

        View page = detail(shadowOf(activity).getNextStartedActivity()).getWindow().getDecorView();
        assertEquals("Lindarets lake", text(page, R.id.btnNomCC));
        assertEquals("A hamlet of chalets around a lake, reached on skis or on foot.", text(page, R.id.descriptionCC));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btnItineraireCC).getVisibility());
    }

    @Test
    public void aPlaceWithoutPositionOffersNoItinerary() {
        // The detail is built directly from an intent, without the main screen; the place's two
        // trailing numbers are 0 and 0, and the button must be GONE, not merely invisible.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailCoupDeCoeurActivity.class)
                .putExtra("COUP_DE_COEUR", new CoupDeCoeur("Old mill", "Somewhere.", "android.resource://com.obrinia.avoriaz/drawable/cc_deselect",
                        "android.resource://com.obrinia.avoriaz/drawable/cc_deselect", 0, 0));
        assertEquals(View.GONE, detail(intent).findViewById(R.id.btnItineraireCC).getVisibility());
    }

    @Test
    public void startedWithAPlacesNameTheScreenOpensItsDetail() throws Exception {
        // With NOMCC naming a place, the main screen itself starts that place's detail once
        // loading is over, with no tap.
        MainCoupsDeCoeurActivity activity = open(identity(MainCoupsDeCoeurActivity.class).putExtra("NOMCC", "Crêtes viewpoint"));
        View page = detail(shadowOf(activity).getNextStartedActivity()).getWindow().getDecorView();
        assertEquals("Crêtes viewpoint", text(page, R.id.btnNomCC));
    }
}
