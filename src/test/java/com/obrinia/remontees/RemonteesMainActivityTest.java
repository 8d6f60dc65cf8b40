/*
 * Checks the lifts screen against the stub server: a pager with a synthesis tab (0), a list tab
 * (1) and a plan tab (2). open waits for the pager's adapter, then selects a tab. list waits until
 * the adapter holds the expected row count and at least one row is laid out. page finds a fragment
 * by class, so tests can call its onRefresh. Several tests edit the shared stub JSON in place and
 * put the original values back in finally blocks. The plan's first child is not a pin, so pin n is
 * child 1 + n.
 */
package com.obrinia.remontees;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obrinia.core.domain.ConstantCore;
import com.obrinia.remontees.activity.RemonteesMainActivity;
import com.obrinia.remontees.fragment.FragmentRemonteesDetail;
import com.obrinia.remontees.fragment.FragmentRemonteesSynthese;
import com.obrinia.testing.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.Data;

/** A tall screen, so that the whole list of lifts is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class RemonteesMainActivityTest extends AppTest {

    /**
     * Kept so that a test can drive the same activity through pause, stop and destroy.
     */
    private ActivityController<RemonteesMainActivity> controller;

    /** The screen once both replies built its pager, on the given tab. */
    private RemonteesMainActivity open(int tab) throws Exception {
        controller = Robolectric.buildActivity(RemonteesMainActivity.class, identity(RemonteesMainActivity.class)).setup();
        RemonteesMainActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.viewpager_remontees);
        waitFor(() -> pager.getAdapter() != null);
        pager.setCurrentItem(tab);
        return activity;
    }

    private static RecyclerView list(RemonteesMainActivity activity, int count) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // A matching count alone is not enough, because rows may not be laid out yet; getChildAt
        // needs at least one child.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Throws an AssertionError naming the class if no fragment of that type is attached, so a
     * missing page fails loudly.
     */
    private static <T extends Fragment> T page(RemonteesMainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    @Test
    public void synthesisCountsOpenLiftsPerType() throws Exception {
        View screen = open(0).getWindow().getDecorView();
        assertEquals("Lifts", text(screen, R.id.titleToolbar));
        // The open counts add up to the total: 2 + 1 + 1 + 1 + 0 = 5.
        assertEquals("2", text(screen, R.id.nbTelesiege));
        assertEquals("1", text(screen, R.id.nbTeleski));
        assertEquals("1", text(screen, R.id.nbCabine));
        assertEquals("1", text(screen, R.id.nbTapis));
        assertEquals("0", text(screen, R.id.nbTelepherique));
        // Funicular has its row removed, while cable car shows "0"; the legend test shows the
        // cable car type is present even though none is open.
        assertEquals(View.GONE, screen.findViewById(R.id.funiculaireLayout).getVisibility());
        assertEquals("Open lifts: 5", text(screen, R.id.ouvertTotal));
        assertEquals("Last update: 17/12/2026 08:15", text(screen, R.id.dateMaj));
    }

    @Test
    public void listGroupsBySectorAndTheSpinnerFilters() throws Exception {
        RemonteesMainActivity activity = open(1);
        // Eleven rows: three sector headers plus eight lifts, which matches the eight pins on the
        // plan.
        RecyclerView list = list(activity, 11);
        assertEquals("Village", text(list.getChildAt(0), R.id.tvTitle));
        assertEquals("Village Express", text(list.getChildAt(1), R.id.remontee));
        assertEquals("08:45 - 16:45", text(list.getChildAt(1), R.id.heure));
        assertEquals("Village Drag", text(list.getChildAt(3), R.id.remontee));
        // Village Drag has no hours, so its row drops the hours view.
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.heure).getVisibility());

        Spinner spinner = activity.findViewById(R.id.spinner);
        assertEquals("Autre", spinner.getAdapter().getItem(3));
        // Picking the third sector rebuilds the list with 5 rows, the first being the Summits
        // header.
        spinner.setSelection(2);
        RecyclerView summits = list(activity, 5);
        assertEquals("Summits", text(summits.getChildAt(0), R.id.tvTitle));
        assertEquals("Summit Gondola", text(summits.getChildAt(1), R.id.remontee));
    }

    @Test
    public void planHasOnePinPerLiftAndAPinShowsItsPopup() throws Exception {
        RemonteesMainActivity activity = open(2);
        ViewGroup plan = activity.findViewById(R.id.relativeLayout2);
        // One child that is not a pin, plus eight pins.
        waitFor(() -> plan.getChildCount() == 1 + 8);

        plan.getChildAt(1 + 4).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Ridge Chair", text(popup, R.id.nomRM));
        assertEquals("Chairlift", text(popup, R.id.typeRM));
        assertEquals("Planned", text(popup, R.id.etatRM));
        assertEquals("10:00 - 16:00", text(popup, R.id.horairesRM));

        // The assertions still read the first popup's view, so this second click must update that
        // same content rather than leave it behind.
        plan.getChildAt(1 + 2).performClick();
        assertEquals("Village Drag", text(popup, R.id.nomRM));
        assertEquals("Closed", text(popup, R.id.etatRM));
        // A closed lift with no hours hides its whole hours row.
        assertEquals(View.GONE, popup.findViewById(R.id.linearHeures).getVisibility());
    }

    @Test
    public void planRebuiltOnReturnThenLeftWhileZooming() throws Exception {
        RemonteesMainActivity activity = open(2);
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.relativeLayout2)).getChildCount() == 1 + 8);
        ViewPager pager = activity.findViewById(R.id.viewpager_remontees);
        // The plan tab is two pages away from tab 0, which is past the pager's default offscreen
        // limit of one. The pager can therefore drop the plan's view, and coming back rebuilds it.
        pager.setCurrentItem(0);
        pager.setCurrentItem(2);
        // The plan is looked up again because the view may be a new instance.
        ViewGroup plan = activity.findViewById(R.id.relativeLayout2);
        waitFor(() -> plan.getChildCount() == 1 + 8);
        plan.getChildAt(1 + 7).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Valley Cable Car", text(popup, R.id.nomRM));

        // A touch down on the plan image is followed by teardown. Idling the main looper for two
        // seconds runs whatever was left queued, so the test fails if it throws on a destroyed
        // screen.
        activity.findViewById(R.id.image).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void listRebuiltOnReturnShowsEachSectorOnce() throws Exception {
        RemonteesMainActivity activity = open(1);
        list(activity, 11);
        FragmentRemonteesDetail detail = page(activity, FragmentRemonteesDetail.class);
        // Detaching and reattaching rebuilds the list fragment's view, and with it the spinner.
        activity.getSupportFragmentManager().beginTransaction().detach(detail).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(detail).commitNow();
        // Four sectors after the rebuild, the same count as before, so no sector was added twice.
        assertEquals(4, ((Spinner) activity.findViewById(R.id.spinner)).getAdapter().getCount());
    }

    @Test
    public void liftWithoutDashedHoursOrPlanPositionIsListedWithoutHours() throws Exception {
        JSONObject express = Data.get("remontees").getJSONObject("90").getJSONArray("Aerials").getJSONObject(0);
        try {
            // Village Express loses both its hours and its plan position.
            express.put("Horaire", "").remove("Plan_XY");
            RemonteesMainActivity activity = open(1);
            // Still 11 rows, so a lift without a plan position is still listed.
            RecyclerView list = list(activity, 11);
            assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.heure).getVisibility());

            RecyclerView.Adapter<?> shown = list.getAdapter();
            page(activity, FragmentRemonteesDetail.class).onRefresh();
            // The adapter is replaced on refresh, so a different instance proves the reload
            // finished and did not just show the old rows.
            waitFor(() -> list.getAdapter() != shown && list.getChildCount() > 1);
            assertEquals("Village Express", text(list.getChildAt(1), R.id.remontee));
            assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.heure).getVisibility());
        } finally {
            // This restores the two original values, since the other tests count pins and read
            // these hours.
            express.put("Horaire", "08:45 - 16:45").put("Plan_XY", new JSONArray("[150, 320]"));
        }
    }

    @Test
    public void refreshWithNoLiftLeftShowsNoneOpen() throws Exception {
        JSONObject site = Data.get("remontees").getJSONObject("90");
        JSONArray lifts = site.getJSONArray("Aerials");
        RemonteesMainActivity activity = open(0);
        try {
            // The fragment already holds the old lifts, so emptying the array and refreshing
            // checks that the total drops to 0.
            site.put("Aerials", new JSONArray());
            page(activity, FragmentRemonteesSynthese.class).onRefresh();
            waitFor(() -> text(activity.getWindow().getDecorView(), R.id.ouvertTotal).equals("Open lifts: 0"));
        } finally {
            // The original array object is put back, with every lift in it.
            site.put("Aerials", lifts);
        }
    }

    @Test
    public void legendShowsTheLiftTypesPresent() throws Exception {
        open(0).findViewById(R.id.btnLegende).performClick();
        Dialog legend = ShadowDialog.getLatestDialog();
        // Icons follow the types present rather than the open count: cable car shows "0" open in
        // the synthesis, yet its icon is visible.
        assertEquals(View.VISIBLE, legend.findViewById(R.id.iconTelesiege).getVisibility());
        assertEquals(View.VISIBLE, legend.findViewById(R.id.iconTeleski).getVisibility());
        assertEquals(View.VISIBLE, legend.findViewById(R.id.iconCabine).getVisibility());
        assertEquals(View.VISIBLE, legend.findViewById(R.id.iconTapis).getVisibility());
        assertEquals(View.VISIBLE, legend.findViewById(R.id.iconTelepherique).getVisibility());
        assertEquals(View.GONE, legend.findViewById(R.id.iconFuniculaire).getVisibility());
    }

    @Test
    public void pullToRefreshReloadsTheChangedStates() throws Exception {
        RemonteesMainActivity activity = open(1);
        RecyclerView list = list(activity, 11);
        JSONArray lifts = Data.get("remontees").getJSONObject("90").getJSONArray("Aerials");
        JSONObject drag = lifts.getJSONObject(4);
        // The index is checked against the name first, so a reordered stub fails here and not in a
        // confusing assertion later.
        assertEquals("Village Drag", drag.getString("Name"));
        try {
            // The drag lift opens with hours. Drag lifts go from 1 to 2 open and the total from 5
            // to 6.
            drag.put("Status", "O").put("Horaire", "09:30 - 16:00");
            page(activity, FragmentRemonteesSynthese.class).onRefresh();
            View screen = activity.getWindow().getDecorView();
            waitFor(() -> text(screen, R.id.nbTeleski).equals("2"));
            assertEquals("Open lifts: 6", text(screen, R.id.ouvertTotal));

            // Each page reloads separately, so the list must also be refreshed to show the drag
            // lift's new hours in row 3.
            page(activity, FragmentRemonteesDetail.class).onRefresh();
            waitFor(() -> list.getChildCount() > 3 && list.getChildAt(3).findViewById(R.id.heure).getVisibility() == View.VISIBLE);
            assertEquals("09:30 - 16:00", text(list.getChildAt(3), R.id.heure));
        } finally {
            // "F" and a JSON null for Horaire are the values the other tests expect for this lift.
            drag.put("Status", "F").put("Horaire", JSONObject.NULL);
        }
    }

    @Test
    public void failedRequestShowsTheServiceProblem() throws Exception {
        // The static API host now points at port 1 on localhost, so the request cannot reach the
        // stub server and the failure must show as a toast.
        ConstantCore.API_HOST = "http://localhost:1/api";
        Robolectric.buildActivity(RemonteesMainActivity.class, identity(RemonteesMainActivity.class)).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The service is unavailable, please try again later.", ShadowToast.getTextOfLatestToast());
    }
}
