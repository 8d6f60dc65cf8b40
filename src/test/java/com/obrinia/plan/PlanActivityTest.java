/*
 * Checks the resort map screen and its point detail screen. open writes the nine category flags to
 * shared preferences, switching some off, and then reopen launches the map and waits for the
 * loading view to disappear. shown lists the titles of the map's Marker overlays in their overlay
 * order. tap draws the map, taps a marker at its projected pixel and builds the detail activity
 * from the intent that was started. Tests cover category filtering and its persistence, detail
 * fields and placeholder, the detail action intents, the links list and the toast shown on
 * failure.
 */
package com.obrinia.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.avoriaz.domain.Constant;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.plan.activity.PlanActivity;
import com.obrinia.plan.activity.PlanDetailPoisActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlanActivityTest extends AppTest {

    /** Robolectric doesn't create the manifest's providers as Android does; Picasso needs its own. */

    private static SharedPreferences prefs() {
        // Mode 0 is private. This is the same preferences file the activity reads, so the test can
        // also check what the activity wrote back.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREF, 0);
    }

    /** Opens the plan as HomeActivity does: the nine flags set to true first (here some false). */
    private PlanActivity open(String... off) throws Exception {
        SharedPreferences.Editor editor = prefs().edit();
        // All nine flags are set to true first, so that earlier tests leave no flag false.
        for (String category : new String[]{"INFO", "RESTAU", "SECOURS", "TOILETTES", "CULTUREL", "NATURE", "BILLETERIE", "BUS", "PARKING"}) {
            editor.putBoolean(category, true);
        }
        // These are applied after the nine, so a name given here overrides them. A name outside
        // the nine is still stored as false.
        for (String category : off) {
            editor.putBoolean(category, false);
        }
        // commit writes synchronously, so the flags are stored before the activity reads them in
        // reopen.
        editor.commit();
        return reopen();
    }

    /** Opens the plan with the flags as they are, and waits for its points. */
    private PlanActivity reopen() throws Exception {
        // The flags are not touched here, which is how a test checks what the previous screen
        // saved.
        PlanActivity activity = Robolectric.buildActivity(PlanActivity.class, identity(PlanActivity.class)).setup().get();
        // The loading view becomes GONE once the points are placed, so the marker lists below are
        // complete.
        waitFor(() -> activity.findViewById(R.id.chargement).getVisibility() == View.GONE);
        return activity;
    }

    private static List<String> shown(PlanActivity activity) {
        List<String> titles = new ArrayList<>();
        for (Overlay overlay : ((MapView) activity.findViewById(R.id.mapPlan)).getOverlays()) {
            // Only markers count; other overlays on the map are skipped, and the order of the list
            // follows the overlay list.
            if (overlay instanceof Marker) {
                titles.add(((Marker) overlay).getTitle());
            }
        }
        return titles;
    }

    /** Taps the marker of that name where the map drew it, and opens the screen it started. */
    private static PlanDetailPoisActivity tap(PlanActivity activity, String title) {
        MapView map = activity.findViewById(R.id.mapPlan);
        // A full draw onto a bitmap of the map's size first, so that the projection used below
        // matches where the markers were drawn. The map must already have a non-zero size, because
        // createBitmap rejects zero dimensions.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker && title.equals(((Marker) overlay).getTitle())) {
                Point p = map.getProjection().toPixels(((Marker) overlay).getPosition(), null);
                // The tap lands 5 px above the marker's projected position. onSingleTapConfirmed
                // must return true, meaning the marker took the tap. Every marker with that title
                // is tapped. If none matches, nothing starts and the intent read below is null.
                assertTrue(overlay.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 5, 0), map));
            }
        }
        // getNextStartedActivity takes the intent off the queue, so consecutive taps each read
        // their own intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlanDetailPoisActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PlanDetailPoisActivity.class, intent).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePointsOfTheEnabledCategories() throws Exception {
        PlanActivity activity = open("BUS");
        assertEquals("Resort map", text(activity.getWindow().getDecorView(), R.id.titleToolbar));
        // The shuttle's category is off; the charging point is in none of the nine.
        assertEquals(Arrays.asList("Tourist office", "Chalet des Crêtes", "Lake snack bar", "First aid post"), shown(activity));
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBus)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkRestau)).isChecked());
    }

    @Test
    public void switchingACategoryOffHidesItsPointsAndIsRemembered() throws Exception {
        PlanActivity activity = open();
        // A click toggles the checkbox, which hides restaurants. With every flag on, five points
        // show; removing the two restaurants (Chalet des Crêtes, Lake snack bar) leaves these
        // three.
        activity.findViewById(R.id.checkRestau).performClick();
        assertEquals(Arrays.asList("Tourist office", "First aid post", "Village shuttle"), shown(activity));
        // The default is true, so false here can only have come from the activity saving the
        // switch.
        assertFalse(prefs().getBoolean("RESTAU", true));

        // A fresh activity reads the saved flag; the unchecked box and the missing restaurants
        // prove it was remembered.
        PlanActivity again = reopen();
        assertFalse(((CheckBox) again.findViewById(R.id.checkRestau)).isChecked());
        assertEquals(Arrays.asList("Tourist office", "First aid post", "Village shuttle"), shown(again));

        again.findViewById(R.id.checkRestau).performClick();
        // Switching restaurants back on brings back all five points: 3 + 2 restaurants.
        assertEquals(5, shown(again).size());
    }

    @Test
    public void tappingAPointOpensItsDetail() throws Exception {
        PlanActivity activity = open();
        PlanDetailPoisActivity chalet = tap(activity, "Chalet des Crêtes");
        View page = chalet.getWindow().getDecorView();
        assertEquals("Point of interest", text(page, R.id.titleToolbar));
        assertEquals("Chalet des Crêtes", text(page, R.id.titrePoi));
        assertEquals("Mountain dishes on the terrace.", text(page, R.id.textDescPoi));
        assertEquals("Step-free access", text(page, R.id.textAccessibilitePoi));
        assertEquals("11:30 - 16:00", text(page, R.id.textHorairePoi));
        assertEquals("Menu 28 €", text(page, R.id.textPrixPoi));
        assertEquals("chalet@resort.example", text(page, R.id.textMailPoi));
        assertEquals(View.VISIBLE, page.findViewById(R.id.linearLayoutDetailSiteWeb).getVisibility());
        // The photo comes from the server (160 px wide), the placeholder is 320 px wide.
        ImageView photo = page.findViewById(R.id.imagePoi);
        // Picasso hands on its results in batches, on the clock that Robolectric keeps.
        waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return photo.getDrawable() != null;
        });
        // At 160 the server's photo has replaced the 320 px placeholder; the width alone tells the
        // two apart.
        assertEquals(160, photo.getDrawable().getIntrinsicWidth());

        // A point with only a name and a description hides every other row and shows the
        // placeholder in the app's language.
        View snack = tap(activity, "Lake snack bar").getWindow().getDecorView();
        assertEquals("Sandwiches and hot drinks.", text(snack, R.id.textDescPoi));
        // The snack bar has no photo, so the placeholder is already set and its width can be
        // checked without waiting.
        assertEquals(320, ((ImageView) snack.findViewById(R.id.imagePoi)).getDrawable().getIntrinsicWidth());
        for (int row : new int[]{R.id.linearLayoutDetailAccessibilite, R.id.linearLayoutDetailAdresse, R.id.linearLayoutDetailHoraire,
                R.id.linearLayoutDetailMail, R.id.linearLayoutDetailPrix, R.id.linearLayoutDetailSiteWeb, R.id.linearLayoutDetailTel}) {
            assertEquals(View.GONE, snack.findViewById(row).getVisibility());
        }
    }

    @Test
    public void theDetailActionsSendTheirIntents() throws Exception {
        PlanDetailPoisActivity chalet = tap(open(), "Chalet des Crêtes");

        // Each click is read straight back from the queue, so each intent is checked against the
        // click that sent it.
        chalet.findViewById(R.id.textMailPoi).performClick();
        Intent mail = shadowOf(chalet).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The address goes into an array extra, as ACTION_SEND mail expects, and the test reads
        // its first entry.
        assertEquals("chalet@resort.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        chalet.findViewById(R.id.textSiteWebPoi).performClick();
        Intent web = shadowOf(chalet).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://chalet.resort.example"), web.getData());

        chalet.findViewById(R.id.textTelPoi).performClick();
        Intent tel = shadowOf(chalet).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, tel.getAction());
        assertEquals(Uri.parse("tel:+33 4 00 00 00 02"), tel.getData());

        chalet.findViewById(R.id.btnItineraire).performClick();
        Intent directions = shadowOf(chalet).getNextStartedActivity();
        // A navigation URI with latitude and longitude, with the package set so that only Google
        // Maps receives it.
        assertEquals(Uri.parse("google.navigation:q=46.1898,6.7688"), directions.getData());
        assertEquals("com.google.android.apps.maps", directions.getPackage());
    }

    @Test
    public void theLinksListShowsEachLinksState() throws Exception {
        PlanActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerLiaisons);
        // One row per link in the stub data: three.
        waitFor(() -> list.getChildCount() == 3);
        // Expected name and state for each row, in the order the list shows them.
        String[][] rows = {{"Lindarets chairlift", "Open"}, {"Combe run", "Planned"}, {"Col drag lift", "Closed"}};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], text(list.getChildAt(i), R.id.descrLiaison));
            assertEquals(rows[i][1], text(list.getChildAt(i), R.id.tvEtatLiaison));
        }
    }

    @Test
    public void withoutLinksTheListIsHidden() throws Exception {
        // This static switch is set before open, so the screen builds without links and hides the
        // whole section.
        ConstantCore.LIAISON_PLAN = false;
        assertEquals(View.GONE, open().findViewById(R.id.layoutLiaisons).getVisibility());
    }

    @Test
    public void aSiteWithoutPlanShowsTheServiceProblem() throws Exception {
        // Site "0" has no plan in the stub data, so loading fails and the generic service message
        // is shown.
        ConstantCore.SITE_ID = "0";
        Robolectric.buildActivity(PlanActivity.class, identity(PlanActivity.class)).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The service is unavailable, please try again later.", ShadowToast.getTextOfLatestToast());
    }
}
