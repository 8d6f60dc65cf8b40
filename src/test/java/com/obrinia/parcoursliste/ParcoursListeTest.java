/*
 * Robolectric tests for the route screens: the season's list of routes, and one route's
 * description, map and steps pages in a ViewPager. A route is opened the way a tap on its first
 * card opens it, by taking the started intent and building the route activity from it. The map
 * helper advances Robolectric's clock until Picasso has delivered the marker icons. Other tests
 * drive the link between map markers and step rows, the location button and overlay, the pause and
 * resume lifecycle, and the rebinding of a reused step row.
 */
package com.obrinia.parcoursliste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obrinia.parcoursliste.activity.ParcoursListeActivity;
import com.obrinia.parcoursliste.activity.ParcoursListeMainActivity;
import com.obrinia.parcoursliste.fragment.FragmentParcoursCarte;
import com.obrinia.parcoursliste.object.EtapeParcours;
import com.obrinia.parcoursliste.object.ParcoursViewHolder;
import com.obrinia.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParcoursListeTest extends AppTest {

    /** Robolectric doesn't create the manifest's providers as Android does; Picasso needs its own. */

    private ParcoursListeMainActivity openList() throws Exception {
        // The route cards load in the background, so the helper waits until at least one is laid
        // out.
        ParcoursListeMainActivity activity = Robolectric.buildActivity(ParcoursListeMainActivity.class,
                identity(ParcoursListeMainActivity.class)).setup().get();
        RecyclerView cards = activity.findViewById(R.id.recyclerViewParcours);
        waitFor(() -> cards.getChildCount() > 0);
        return activity;
    }

    /** Opens the first route, the Lindarets loop, as a tap on its card does. */
    private ParcoursListeActivity openRoute() throws Exception {
        return routeController().get();
    }

    /**
     * Returns the controller rather than the activity, so tests can pause and resume the route.
     */
    private ActivityController<ParcoursListeActivity> routeController() throws Exception {
        ParcoursListeMainActivity list = openList();
        ((RecyclerView) list.findViewById(R.id.recyclerViewParcours)).getChildAt(0).performClick();
        // The tap does not start the route itself; Robolectric only records the intent, which is
        // checked and then used to build the activity.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ParcoursListeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ParcoursListeActivity.class, intent).setup();
    }

    /** The route's map, once its track and its step markers are drawn. */
    private static MapView map(ParcoursListeActivity route) throws Exception {
        ((ViewPager) route.findViewById(R.id.viewpager_parcoursliste)).setCurrentItem(1);
        // The map view can be found only after page 1 is selected and built.
        MapView map = route.findViewById(R.id.mapView);
        // Picasso hands on the marker icons in batches, on the clock that Robolectric keeps; it holds
        // their targets weakly, so a collection meanwhile must not lose them.
        waitFor(() -> {
            System.gc();
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            // The Lindarets loop is expected to draw six step markers and a single track.
            return overlays(map, Marker.class).size() == 6 && overlays(map, Polyline.class).size() == 1;
        });
        return map;
    }

    /**
     * Keeps the overlays of the given type in the map's drawing order.
     */
    private static <T extends Overlay> List<T> overlays(MapView map, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Overlay overlay : map.getOverlays()) {
            if (type.isInstance(overlay)) {
                found.add(type.cast(overlay));
            }
        }
        return found;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsEachRouteOfTheSeason() throws Exception {
        ParcoursListeMainActivity activity = openList();
        assertEquals("Discovery routes", text(activity.getWindow().getDecorView(), R.id.titleToolbar));
        RecyclerView cards = activity.findViewById(R.id.recyclerViewParcours);
        // The summer walk is not a winter route.
        assertEquals(2, cards.getAdapter().getItemCount());
        View loop = cards.getChildAt(0);
        assertEquals("Lindarets loop", text(loop, R.id.nomParcours));
        assertEquals("Easy", text(loop, R.id.difficulte));
        // The card reads the step count, duration, distance and elevation gain from the route
        // data.
        assertEquals("6 steps", text(loop, R.id.nbEtapes));
        assertEquals("2h30 - 6.2km - Elevation gain 450m", text(loop, R.id.tpsDistance));
        View ridge = cards.getChildAt(1);
        assertEquals("Hard", text(ridge, R.id.difficulte));
        assertEquals("2 steps", text(ridge, R.id.nbEtapes));
        // The ridge route has no elevation gain, so that part of the card text is left out.
        assertEquals("1h - 3.5km", text(ridge, R.id.tpsDistance));
    }

    @Test
    public void aRouteShowsItsDescriptionItsMapAndItsSteps() throws Exception {
        ParcoursListeActivity route = openRoute();
        View page = route.getWindow().getDecorView();
        assertEquals("Lindarets loop", text(page, R.id.titleToolbar));
        ViewPager pager = route.findViewById(R.id.viewpager_parcoursliste);
        assertEquals("Map", pager.getAdapter().getPageTitle(1));
        assertEquals("From the village to the frozen lake of Lindarets and back by the rope tow.", text(page, R.id.tvDescription));
        assertEquals("Alpine skiing", text(page, R.id.tvSport));
        assertEquals("6.2km", text(page, R.id.tvDistance));
        assertEquals("450m", text(page, R.id.tvDenivele));
        // An easy route shows only the easy level label.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvNiveauFacile).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tvNiveauDifficile).getVisibility());

        MapView map = map(route);
        // The track drawn for the six steps holds seven points.
        assertEquals(7, overlays(map, Polyline.class).get(0).getActualPoints().size());

        pager.setCurrentItem(2);
        RecyclerView steps = route.findViewById(R.id.recyclerViewEtapes);
        // More than two children must be laid out because row index 2 is read below.
        waitFor(() -> steps.getChildCount() > 2);
        assertEquals(6, steps.getAdapter().getItemCount());
        // The server sends the steps in their order.
        assertEquals("1. Prodains chairlift", text(steps.getChildAt(0), R.id.titreEtape));
        assertEquals("Chairlift", text(steps.getChildAt(0), R.id.typeEtape));
        assertEquals("00:09:00", text(steps.getChildAt(0), R.id.dureeEtape));
        assertEquals("Blue run", text(steps.getChildAt(1), R.id.typeEtape));
        assertEquals("3. Snowy chapel", text(steps.getChildAt(2), R.id.titreEtape));
        // The third step's row hides its detail block.
        assertEquals(View.GONE, steps.getChildAt(2).findViewById(R.id.detailEtape).getVisibility());
    }

    @Test
    public void aPointOfInterestsButtonOnTheMapShowsThatStep() throws Exception {
        ParcoursListeActivity route = openRoute();
        MapView map = map(route);
        for (Marker marker : overlays(map, Marker.class)) {
            // Exact comparison finds the marker placed at latitude 46.1985, whose bubble is the
            // Lindarets lake step.
            if (marker.getPosition().getLatitude() == 46.1985) {
                marker.showInfoWindow();
            }
        }
        // The info window's view is added inside the map view, so its title is found by searching
        // the map.
        assertEquals("Lindarets lake", text(map, R.id.titreEtape));
        map.findViewById(R.id.btnPoi).performClick();

        // The point-of-interest button switches to the steps page (index 2) and scrolls to that
        // step.
        assertEquals(2, ((ViewPager) route.findViewById(R.id.viewpager_parcoursliste)).getCurrentItem());
        RecyclerView steps = route.findViewById(R.id.recyclerViewEtapes);
        LinearLayoutManager layout = (LinearLayoutManager) steps.getLayoutManager();
        // Scrolling happens after the page switch, so the test waits until the first visible row
        // is no longer row 0.
        waitFor(() -> layout.findFirstVisibleItemPosition() > 0);
        // Adapter position 4 holds step 5, the lake.
        assertEquals("5. Lindarets lake", text(layout.findViewByPosition(4), R.id.titreEtape));
    }

    @Test
    public void aStepsLocateActionOpensItsBubbleOnTheMap() throws Exception {
        ParcoursListeActivity route = openRoute();
        ViewPager pager = route.findViewById(R.id.viewpager_parcoursliste);
        MapView map = map(route);
        pager.setCurrentItem(2);
        RecyclerView steps = route.findViewById(R.id.recyclerViewEtapes);
        waitFor(() -> steps.getChildCount() > 1);
        // The locate action on step row 1 must switch to the map page and open that step's bubble.
        steps.getChildAt(1).findViewById(R.id.btnGeoloc).performClick();

        assertEquals(1, pager.getCurrentItem());
        // Exactly one bubble is open on the map.
        assertEquals(1, InfoWindow.getOpenedInfoWindowsOn(map).size());
        assertEquals("Arare run", text(map, R.id.titreEtape));
        // Not a point of interest: no button to the steps.
        assertEquals(View.GONE, map.findViewById(R.id.btnPoi).getVisibility());

        // The same map fragment makes its view anew: the step's bubble opens on the new map.
        FragmentManager fragments = route.getSupportFragmentManager();
        // getInstance() returns the same fragment each time, and detaching then attaching it makes
        // it build a new map view. commitNow applies each change before the next line runs.
        fragments.beginTransaction().detach(FragmentParcoursCarte.getInstance()).commitNow();
        fragments.beginTransaction().attach(FragmentParcoursCarte.getInstance()).commitNow();
        steps.getChildAt(1).findViewById(R.id.btnGeoloc).performClick();
        // The map is looked up again because the view fetched earlier was replaced.
        assertEquals(1, InfoWindow.getOpenedInfoWindowsOn(route.findViewById(R.id.mapView)).size());
    }

    @Test
    public void locateBeforeTheFirstFixLeavesTheMapThenAFixZoomsOnIt() throws Exception {
        // The permission is granted before the route opens, so its location overlay can be
        // enabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ParcoursListeActivity route = openRoute();
        MapView map = map(route);
        double zoom = map.getZoomLevelDouble();
        route.findViewById(R.id.ivBtnLocalisation).performClick();
        // Three seconds of idling let any map animation finish. With no fix yet, the zoom must
        // stay unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(zoom, map.getZoomLevelDouble(), 1e-9);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.1907);
        fix.setLongitude(6.7725);
        fix.setTime(System.currentTimeMillis());
        // The fix is fed through the shadow LocationManager, and the overlay is polled until it
        // reports that location.
        shadowOf(route.getSystemService(LocationManager.class)).simulateLocation(fix);
        waitFor(() -> overlays(map, MyLocationNewOverlay.class).get(0).getMyLocation() != null);
        route.findViewById(R.id.ivBtnLocalisation).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(46.1907, map.getMapCenter().getLatitude(), 1e-4);
        // With a fix, the locate button centres the map on it and sets the zoom to 18.
        assertEquals(18, map.getZoomLevelDouble(), 1e-9);
    }

    @Test
    public void locationStopsWhileTheRouteIsPausedAndStartsAgainOnResume() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<ParcoursListeActivity> route = routeController();
        MyLocationNewOverlay location = overlays(map(route.get()), MyLocationNewOverlay.class).get(0);
        assertTrue(location.isMyLocationEnabled());
        // Pausing the route disables the location overlay, and resuming enables it again.
        route.pause();
        assertFalse(location.isMyLocationEnabled());
        route.resume();
        assertTrue(location.isMyLocationEnabled());
    }

    @Test
    public void aReusedStepRowShowsWhatItsNewStepHas() throws Exception {
        // Inflating with a parent but without attaching gives the row its layout params while
        // leaving it free for a holder.
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.layout_row_etape, new FrameLayout(RuntimeEnvironment.getApplication()), false);
        ParcoursViewHolder holder = new ParcoursViewHolder(row);
        ImageView photo = row.findViewById(R.id.imgPOI);
        // The first step's image URI points at a drawable inside the app, which Picasso loads
        // asynchronously.
        holder.bind(new EtapeParcours(3, "Chapel", "", "poi", "null", "null", "null",
                "android.resource://com.obrinia.avoriaz/drawable/poi_parcours", 46.1, 6.7), 3, 1);
        waitFor(() -> {
            // Advancing Robolectric's clock lets Picasso deliver the loaded image.
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return photo.getDrawable() != null;
        });
        // The new step has an empty image string, so the photo must be cleared instead of keeping
        // the chapel's image.
        holder.bind(new EtapeParcours(2, "Lake", "", "poi", "null", "null", "null", "", 46.1, 6.7), 2, 1);
        // A point of interest without an image shows no earlier step's image.
        assertNull(photo.getDrawable());
        // The point-of-interest bind leaves the detail block and the dashes hidden.
        assertEquals(View.GONE, row.findViewById(R.id.detailEtape).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tirets).getVisibility());

        // Binding a rope_tow step with a duration and a distance makes the detail, dashes,
        // duration and distance views visible again.
        holder.bind(new EtapeParcours(1, "Tow", "", "rope_tow", "null", "00:03:00", "0.3", "", 46.1, 6.7), 2, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.detailEtape).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tirets).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.linearDureeEtape).getVisibility());
        // The rope_tow type is shown as "Drag lift".
        assertEquals("Drag lift", text(row, R.id.typeEtape));
        assertEquals(View.VISIBLE, row.findViewById(R.id.linearDistanceEtape).getVisibility());
    }
}
