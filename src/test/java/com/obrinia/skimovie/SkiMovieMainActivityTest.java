/*
 * Robolectric tests of the SkiMovie main screen. Each test opens the activity through open(),
 * which hands it over only once the activate button is in the view tree. One test reads the two
 * ViewPager pages and then the camera markers on the map page. The other clicks activate and
 * checks both the toast and the subscription record that SkiMovie.find returns from the stubserver
 * data.
 */
package com.obrinia.skimovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obrinia.skimovie.activity.SkiMovieMainActivity;
import com.obrinia.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.SkiMovie;

@RunWith(RobolectricTestRunner.class)
public class SkiMovieMainActivityTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume, but the screen's content can
     * arrive later, so the method waits for the activate button before returning the activity.
     */
    private SkiMovieMainActivity open() throws Exception {
        SkiMovieMainActivity activity = Robolectric.buildActivity(SkiMovieMainActivity.class,
                identity(SkiMovieMainActivity.class)).setup().get();
        waitFor(() -> activity.findViewById(R.id.btnActiveSkiMovie) != null);
        return activity;
    }

    @Test
    public void showsTheDescriptionAndTheCameraMap() throws Exception {
        SkiMovieMainActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.chargementSkiMovie).getVisibility());
        ViewPager pager = activity.findViewById(R.id.viewpager_skimovie);
        assertEquals("Description", pager.getAdapter().getPageTitle(0));
        assertEquals("Cameras", pager.getAdapter().getPageTitle(1));
        assertTrue(((TextView) activity.findViewById(R.id.tvDescrSkiMovie)).getText().toString()
                .startsWith("Cameras along the slopes film you"));

        // The map view is looked up only after switching to page 1 and waiting for it, since it is
        // found through findViewById only once that page is built.
        pager.setCurrentItem(1);
        waitFor(() -> activity.findViewById(R.id.mapSkiMovie) != null);
        MapView map = activity.findViewById(R.id.mapSkiMovie);
        List<Marker> markers = new ArrayList<>();
        // Only Marker overlays are kept, in overlay order, so markers.get(i) follows the order in
        // which the map holds them.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        // The disabled camera has no marker.
        assertEquals(2, markers.size());
        assertEquals("Summit, top of the slalom run", markers.get(0).getTitle());
        // Latitudes are doubles, so they are compared with a 1e-9 tolerance rather than exactly.
        assertEquals(46.1791, markers.get(1).getPosition().getLatitude(), 1e-9);

        // showInfoWindow puts the marker's info window into the map, which is why nomCamera and
        // imgCamera are then found through map.findViewById.
        markers.get(1).showInfoWindow();
        assertEquals("Snowpark, big air", ((TextView) map.findViewById(R.id.nomCamera)).getText().toString());
        assertEquals(View.VISIBLE, map.findViewById(R.id.imgCamera).getVisibility());
    }

    @Test
    public void activatingRecordsTheSubscriptionAndSaysSo() throws Exception {
        SkiMovieMainActivity activity = open();
        activity.findViewById(R.id.btnActiveSkiMovie).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("SkiMovie is active: your runs in front of the cameras will be filmed.",
                ShadowToast.getTextOfLatestToast());
        // A non-null record for partner 1001, uid-1, site 90 and the SkiMovie name shows that the
        // click stored the subscription, not only that the toast appeared.
        assertNotNull(SkiMovie.find("1001", "uid-1", "90", "SkiMovie"));
    }
}
