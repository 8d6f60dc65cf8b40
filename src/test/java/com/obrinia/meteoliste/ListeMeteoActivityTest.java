/*
 * Robolectric tests for the weather list activity, run against the test data that AppTest sets up.
 * Each test opens the activity with the identity intent from AppTest, selects a ViewPager tab, and
 * then polls until that page's RecyclerView has bound rows before reading the rows' texts and
 * visibilities. Two tests point ConstantCore.API_HOST at port 1 on localhost so that requests
 * fail. One of them uses AsyncTask.SERIAL_EXECUTOR to hold back replies until the activity is
 * destroyed.
 */
package com.obrinia.meteoliste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obrinia.core.domain.ConstantCore;
import com.obrinia.meteoliste.activity.ListeMeteoActivity;
import com.obrinia.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class ListeMeteoActivityTest extends AppTest {

    /**
     * setup() runs create, start and resume in order. The weather rows still load in the
     * background, so callers that read rows go through page() to wait for them.
     */
    private ListeMeteoActivity open() {
        ActivityController<ListeMeteoActivity> controller =
                Robolectric.buildActivity(ListeMeteoActivity.class, identity(ListeMeteoActivity.class));
        return controller.setup().get();
    }

    /** The page's list once its rows arrived, after selecting its tab. */
    private RecyclerView page(ListeMeteoActivity activity, int tab, int listId) throws Exception {
        ((ViewPager) activity.findViewById(R.id.viewpager_meteoliste)).setCurrentItem(tab);
        // The pager may not have built the selected page's view yet, so a null list is checked
        // first. An empty adapter also keeps the loop waiting.
        waitFor(() -> {
            RecyclerView list = activity.findViewById(listId);
            return list != null && list.getAdapter() != null && list.getChildCount() > 0;
        });
        // The list is looked up again because the lambda's local variable is not visible here.
        return activity.findViewById(listId);
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEachZoneForTheThreeDays() throws Exception {
        ListeMeteoActivity activity = open();
        // The search starts from the decor view, so the toolbar title is found wherever it sits in
        // the window.
        assertEquals("Weather", text(activity.getWindow().getDecorView(), R.id.titleToolbar));

        RecyclerView today = page(activity, 0, R.id.recyclerViewMeteoAjd);
        assertEquals(2, today.getAdapter().getItemCount());
        // getChildAt counts laid-out children, so child 0 is adapter position 0 only while the
        // list is unscrolled.
        View village = today.getChildAt(0);
        assertEquals("Village 1800 m", text(village, R.id.titre));
        assertEquals("-4 °C", text(village, R.id.temp));
        assertEquals("Sunny", text(village, R.id.meteoTemps));
        assertEquals("10 km/h", text(village, R.id.vent));
        assertEquals("1500m", text(village, R.id.isotherme));
        assertEquals("2/5", text(village, R.id.niveauAvalanche));
        // The loading view is hidden once the rows have arrived.
        assertEquals(View.GONE, activity.findViewById(R.id.chargement).getVisibility());

        // Tomorrow hides the info grid and the avalanche block.
        View tomorrow = page(activity, 1, R.id.recyclerViewMeteoDem).getChildAt(1);
        // Child 1 of tab 1's list is the second zone, the summits.
        assertEquals("Summits 2400 m", text(tomorrow, R.id.titre));
        assertEquals("Snow", text(tomorrow, R.id.meteoTemps));
        assertEquals(View.GONE, tomorrow.findViewById(R.id.gridInfos).getVisibility());
        assertEquals(View.GONE, tomorrow.findViewById(R.id.blocAvalanche).getVisibility());

        // Unknown values show as not known on the day after.
        View afterTomorrow = page(activity, 2, R.id.recyclerViewMeteoApDem).getChildAt(0);
        assertEquals("Overcast", text(afterTomorrow, R.id.meteoTemps));
        assertEquals("N/A", text(afterTomorrow, R.id.vent));
        assertEquals("N/A", text(afterTomorrow, R.id.isotherme));
        assertEquals("N/A", text(afterTomorrow, R.id.niveauAvalanche));
        assertEquals(View.GONE, afterTomorrow.findViewById(R.id.avalanche).getVisibility());
    }

    @Test
    public void morningAndAfternoonTogglesSwapTheRow() throws Exception {
        ListeMeteoActivity activity = open();
        View summits = page(activity, 0, R.id.recyclerViewMeteoAjd).getChildAt(1);

        // The afternoon toggle swaps in the afternoon temperature and weather on the same row
        // view, with no rebinding.
        summits.findViewById(R.id.aprem).performClick();
        assertEquals("-7 °C", text(summits, R.id.temp));
        assertEquals("Storm", text(summits, R.id.meteoTemps));

        summits.findViewById(R.id.matin).performClick();
        assertEquals("-11 °C", text(summits, R.id.temp));
        assertEquals("Cloudy", text(summits, R.id.meteoTemps));

        // Bound again, as a recycled row is, the row shows the morning and marks it.
        summits.findViewById(R.id.aprem).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerViewMeteoAjd);
        // Calling bindViewHolder directly imitates a recycled row being bound again at position 1.
        // The row must fall back to the morning, with the afternoon toggle shown as unselected.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(summits), 1);
        assertEquals(R.drawable.bg_rounded_meteo_aprem_noselec,
                shadowOf(summits.findViewById(R.id.aprem).getBackground()).getCreatedFromResId());
    }

    @Test
    public void repliesAfterLeavingAreDropped() throws Exception {
        // Port 1 on localhost is expected to refuse the connection, so every request made by this
        // test fails.
        ConstantCore.API_HOST = "http://localhost:1/api";
        // The replies wait until every page was left.
        CompletableFuture<Void> left = new CompletableFuture<>();
        // Tasks on SERIAL_EXECUTOR run one after another, so this blocking task holds back every
        // task queued behind it until left completes.
        AsyncTask.SERIAL_EXECUTOR.execute(left::join);
        ActivityController<ListeMeteoActivity> controller =
                Robolectric.buildActivity(ListeMeteoActivity.class, identity(ListeMeteoActivity.class)).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewpager_meteoliste)).setCurrentItem(2);
        // Selecting tab 2 and idling the main looper lets the pager build the third page, so that
        // page's request is also queued.
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is destroyed while its failing requests are still held back.
        controller.pause().stop().destroy();
        left.complete(null);
        CompletableFuture<Void> replied = new CompletableFuture<>();
        // This task runs only after every task queued before it, so the join below returns once
        // the held-back requests have finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> replied.complete(null));
        replied.join();
        // Idling delivers any results those tasks posted to the main thread. No toast appearing
        // proves that replies arriving after destroy are dropped.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void failedRequestShowsTheServiceProblem() throws Exception {
        ConstantCore.API_HOST = "http://localhost:1/api";
        open();
        // The toast appears only after the failed request returns, so the test polls instead of
        // asserting at once.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals("The service is unavailable, please try again later.", ShadowToast.getTextOfLatestToast());
    }
}
