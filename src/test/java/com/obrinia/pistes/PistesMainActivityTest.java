/*
 * Drives the slopes screen under Robolectric against the stub server's data. open builds the
 * activity, waits for the reply to give the pager its adapter, then moves to a tab; tests read the
 * list tab (0) or the plan tab (1). The plan is a view group whose first child is not a pin, so
 * pin n sits at child 1 + n. One test edits the shared stub data in place and restores it in a
 * finally block, and another repoints the static API host so the request fails.
 */
package com.obrinia.pistes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obrinia.core.domain.ConstantCore;
import com.obrinia.pistes.activity.PistesMainActivity;
import com.obrinia.pistes.fragment.FragmentPisteCarte;
import com.obrinia.testing.AppTest;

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

/** A tall screen, so that the whole list of slopes is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class PistesMainActivityTest extends AppTest {

    /**
     * Kept from the last open so that a test can carry the same activity through pause, stop and
     * destroy.
     */
    private ActivityController<PistesMainActivity> controller;

    /** The screen once the reply built its pager, on the given tab. */
    private PistesMainActivity open(int tab) throws Exception {
        // setup() takes the activity through create, start and resume, so it is live when the
        // reply arrives.
        controller = Robolectric.buildActivity(PistesMainActivity.class, identity(PistesMainActivity.class)).setup();
        PistesMainActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.viewpager_pistes);
        waitFor(() -> pager.getAdapter() != null);
        // The tab is selected only once the adapter exists, because without one the pager has no
        // pages to move to.
        pager.setCurrentItem(tab);
        return activity;
    }

    /**
     * This throws a ClassCastException if the id is not a TextView, and a NullPointerException if
     * the view has no such child.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listGroupsTheSlopesBySector() throws Exception {
        PistesMainActivity activity = open(0);
        assertEquals("Slopes", text(activity.getWindow().getDecorView(), R.id.titleToolbar));
        RecyclerView list = activity.findViewById(R.id.recyclerViewPistes);
        // Nine rows: three sector headers (rows 0, 3 and 7) and six slopes, which matches the six
        // pins counted on the plan tab.
        waitFor(() -> list.getChildCount() == 9);
        assertEquals("Village", text(list.getChildAt(0), R.id.tvTitle));
        assertEquals("Bunny Hill", text(list.getChildAt(1), R.id.piste));
        assertEquals("09:00 - 16:30", text(list.getChildAt(1), R.id.heure));
        assertEquals("Summits", text(list.getChildAt(3), R.id.tvTitle));
        assertEquals("Summit Trail", text(list.getChildAt(5), R.id.piste));
        // A slope without hours keeps its row, but its hours view is removed from the layout
        // rather than left blank.
        assertEquals(View.GONE, list.getChildAt(5).findViewById(R.id.heure).getVisibility());
        assertEquals("Eagle Couloir", text(list.getChildAt(6), R.id.piste));
        assertEquals("Other", text(list.getChildAt(7), R.id.tvTitle));
        assertEquals("Forest Path", text(list.getChildAt(8), R.id.piste));
    }

    @Test
    public void planHasOnePinPerSlopeAndAPinShowsItsPopup() throws Exception {
        PistesMainActivity activity = open(1);
        ViewGroup plan = activity.findViewById(R.id.relativeLayout2);
        // One child that is not a pin, plus six pins.
        waitFor(() -> plan.getChildCount() == 1 + 6);

        // The third pin opens a popup window, and the application shadow's latest popup is the one
        // it just showed.
        plan.getChildAt(1 + 2).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Ridge Run", text(popup, R.id.nomPiste));
        assertEquals("Difficult", text(popup, R.id.difficultePiste));
        assertEquals("Planned", text(popup, R.id.etatPiste));
        assertEquals("10:00 - 16:00", text(popup, R.id.horairesPistes));
    }

    @Test
    public void planRebuiltThenLeftWhileZooming() throws Exception {
        JSONObject ridge = Data.get("pistes").getJSONObject("90").getJSONArray("Pistes").getJSONObject(1);
        try {
            // Ridge Run gets empty hours; it is the slope whose pin is clicked below.
            ridge.put("Horaire", "");
            PistesMainActivity activity = open(1);
            waitFor(() -> ((ViewGroup) activity.findViewById(R.id.relativeLayout2)).getChildCount() == 1 + 6);
            FragmentManager fragments = activity.getSupportFragmentManager();
            FragmentPisteCarte carte = (FragmentPisteCarte) fragments.getFragments().stream()
                    .filter(f -> f instanceof FragmentPisteCarte).findFirst().get();
            // Detaching and reattaching with commitNow destroys and recreates the map fragment's
            // view at once, so the pins must be built again.
            fragments.beginTransaction().detach(carte).commitNow();
            fragments.beginTransaction().attach(carte).commitNow();
            // The plan is looked up again because the old view went away with the detach.
            ViewGroup plan = activity.findViewById(R.id.relativeLayout2);
            waitFor(() -> plan.getChildCount() == 1 + 6);
            plan.getChildAt(1 + 2).performClick();
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            assertEquals("Ridge Run", text(popup, R.id.nomPiste));
            assertEquals(View.GONE, popup.findViewById(R.id.linearHeures).getVisibility());

            // A touch down on the plan image is followed by teardown. Idling the main looper for
            // two seconds then runs whatever the touch left queued, so the test fails if that work
            // throws once the screen is gone.
            activity.findViewById(R.id.image).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        } finally {
            // This puts back the value that the other tests expect in the shared stub data.
            ridge.put("Horaire", "10:00 - 16:00");
        }
    }

    @Test
    public void legendShowsTheDifficultiesPresent() throws Exception {
        open(0).findViewById(R.id.btnLegende).performClick();
        Dialog legend = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, legend.findViewById(R.id.pisteVerteLayout).getVisibility());
        assertEquals(View.VISIBLE, legend.findViewById(R.id.pisteBleueLayout).getVisibility());
        assertEquals(View.VISIBLE, legend.findViewById(R.id.pisteRougeLayout).getVisibility());
        assertEquals(View.VISIBLE, legend.findViewById(R.id.pisteNoireLayout).getVisibility());
    }

    @Test
    public void failedRequestShowsTheServiceProblem() throws Exception {
        // The static API host now points at port 1 on localhost, so the request cannot reach the
        // stub server and the failure must show as a toast.
        ConstantCore.API_HOST = "http://localhost:1/api";
        Robolectric.buildActivity(PistesMainActivity.class, identity(PistesMainActivity.class)).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The service is unavailable, please try again later.", ShadowToast.getTextOfLatestToast());
    }
}
