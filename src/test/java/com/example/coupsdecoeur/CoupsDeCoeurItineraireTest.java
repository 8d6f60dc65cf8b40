package com.example.coupsdecoeur;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.coupsdecoeur.activity.DetailCoupDeCoeurActivity;
import com.example.coupsdecoeur.activity.MainCoupsDeCoeurActivity;
import com.obrinia.testing.AppTest;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The favourite places open the route planner (com.obrinia.itineraire) by its class name, so these
 * tests pass once the planner is part of the build.
 */
@RunWith(RobolectricTestRunner.class)
public class CoupsDeCoeurItineraireTest extends AppTest {

    private static final String PLANNER = "com.obrinia.itineraire.activity.ItineraireActivity";

    @Before
    public void startPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.obrinia.avoriaz.com.squareup.picasso");
    }

    private static MainCoupsDeCoeurActivity open() throws Exception {
        MainCoupsDeCoeurActivity activity = Robolectric.buildActivity(MainCoupsDeCoeurActivity.class,
                identity(MainCoupsDeCoeurActivity.class)).setup().get();
        waitFor(() -> activity.findViewById(R.id.chargement).getVisibility() == View.GONE);
        return activity;
    }

    /** The planner was opened with the place's coordinates, as it reads them. */
    private static void assertPlanner(Intent intent, double latitude, double longitude) {
        assertEquals(PLANNER, intent.getComponent().getClassName());
        assertEquals(latitude, intent.getExtras().getDouble("LAT_DECOUV_ITI"), 0);
        assertEquals(longitude, intent.getExtras().getDouble("LONG_DECOUV_ITI"), 0);
    }

    @Test
    public void theDetailsItineraryButtonOpensThePlanner() throws Exception {
        MainCoupsDeCoeurActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerViewCoupsDeCoeur);
        waitFor(() -> list.getChildCount() == 2);
        // The list comes in a random order.
        View cell = "Lindarets lake".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.nomCoupDeCoeur)).getText())
                ? list.getChildAt(0) : list.getChildAt(1);
        cell.findViewById(R.id.imgCoupDeCoeur).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        DetailCoupDeCoeurActivity detail = Robolectric.buildActivity(DetailCoupDeCoeurActivity.class, intent).setup().get();

        detail.findViewById(R.id.btnItineraireCC).performClick();
        assertPlanner(shadowOf(detail).getNextStartedActivity(), 46.1985, 6.7893);
    }

    @Test
    public void theBubblesItineraryButtonOpensThePlanner() throws Exception {
        MainCoupsDeCoeurActivity activity = open();
        MapView map = activity.findViewById(R.id.mapCC);
        Marker[] viewpoint = new Marker[1];
        waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            for (Overlay overlay : map.getOverlays()) {
                if (overlay instanceof Marker && ((Marker) overlay).getPosition().getLatitude() == 46.1898) {
                    viewpoint[0] = (Marker) overlay;
                }
            }
            return viewpoint[0] != null;
        });
        viewpoint[0].showInfoWindow();
        map.findViewById(R.id.btnCC).performClick();
        assertPlanner(shadowOf(activity).getNextStartedActivity(), 46.1898, 6.7688);
    }
}
