/*
 * Checks the wait-time screen against replies from the in-JVM server, with Attentes.clock frozen
 * at the resort's 11:30 so the hour being highlighted is fixed. Each test opens the activity with
 * AppTest's identity extras and then runs the main looper until the view it checks exists. The
 * helpers read rows and chart bars back as strings and colours. Those values are compared with the
 * lift list tab, the trend tab, the pull-to-refresh restart and the two failure paths.
 */
package com.obrinia.tempsattentehisto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.tempsattentehisto.activity.TempsAttenteHistoMainActivity;
import com.obrinia.tempsattentehisto.fragment.TendanceTpsAttHistoFragment;
import com.obrinia.testing.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Attentes;

/** A tall screen, so that the whole list is laid out. The resort's clock reads 11:30. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class TempsAttenteHistoMainActivityTest extends AppTest {

    /**
     * Both the fixed and the restored clock use this zone, so the hours the server reports are
     * resort-local.
     */
    private static final ZoneId RESORT = ZoneId.of("Europe/Paris");

    @Before
    public void halfPastEleven() {
        // In December Paris is UTC+1, so 10:30Z reads 11:30 there, which puts the current hour at
        // 11 in the trend chart.
        Attentes.clock = Clock.fixed(Instant.parse("2026-12-17T10:30:00Z"), RESORT);
    }

    @After
    public void realClock() {
        // Attentes.clock is static and shared by every test in the JVM, so it is put back on the
        // running clock after each test.
        Attentes.clock = Clock.system(RESORT);
    }

    /** The screen once the reply built its tabs. */
    private static TempsAttenteHistoMainActivity open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, but the reply comes later
        // on the looper.
        TempsAttenteHistoMainActivity activity = Robolectric.buildActivity(TempsAttenteHistoMainActivity.class, intent).setup().get();
        // The loader only goes GONE once the tabs are built, so open() would time out on a failed
        // load; the failure tests build the activity directly instead.
        waitFor(() -> activity.findViewById(R.id.chargementTpsAttHisto).getVisibility() == View.GONE);
        return activity;
    }

    private static RecyclerView list(TempsAttenteHistoMainActivity activity, int id, int rows) throws Exception {
        RecyclerView list = activity.findViewById(id);
        // Rows are attached as layout runs; the h900dp qualifier leaves room for all ten rows.
        waitFor(() -> list.getChildCount() >= rows);
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    /** A list row as "name reliability level-colour", or a header's title. */
    private static String row(View view) {
        // Only type headers carry tvTitle, which tells them apart from lift rows.
        if (view.findViewById(R.id.tvTitle) != null) {
            return text(view, R.id.tvTitle);
        }
        // The level is read as the background colour of ivTempsAttente; the cast holds only while
        // that background is a ColorDrawable.
        int level = ((ColorDrawable) view.findViewById(R.id.ivTempsAttente).getBackground()).getColor();
        return text(view, R.id.tvNomRemontee) + " " + text(view, R.id.tvFiabilite) + " " + level;
    }

    /** The colours of the bars a chart draws, in the order it draws them (left to right). */
    private static List<Integer> bars(View chart) {
        List<Integer> bars = new ArrayList<>();
        // Every drawRect(float, float, float, float, Paint) call is recorded, so a bar shadow, a
        // highlight or a legend square would add entries too.
        chart.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                bars.add(paint.getColor());
            }
        });
        return bars;
    }

    @Test
    public void listShowsTheLiftsByTypeWithTheirLevelAndReliability() throws Exception {
        TempsAttenteHistoMainActivity activity = open(identity(TempsAttenteHistoMainActivity.class));
        // The title lives in the toolbar, so it is looked up from the window's decor view.
        assertEquals("Wait times", text(activity.getWindow().getDecorView(), R.id.titleToolbar));
        RecyclerView list = list(activity, R.id.idRecyclerViewAttente, 10);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(row(list.getChildAt(i)));
        }
        int fluide = color(R.color.colorTrafficFluide), dense = color(R.color.colorTrafficDense);
        // The list holds ten rows: four type headers, each followed by its lifts. A lift without a
        // reading shows "Not known" with colorFondUnk.
        assertEquals(Arrays.asList("Chairlifts",
                "Village Express 95% " + color(R.color.colorTrafficModéré), "Col Chair 85% " + fluide,
                "Gondolas", "Summit Gondola 90% " + dense,
                "Magic carpets", "School Carpet 80% " + fluide,
                "Drag lifts", "Village Drag Not known " + color(R.color.colorFondUnk), "Crest Drag 75% " + dense), rows);
    }

    @Test
    public void histogramButtonShowsTheTrendTabAtThatLift() throws Exception {
        TempsAttenteHistoMainActivity activity = open(identity(TempsAttenteHistoMainActivity.class));
        RecyclerView list = list(activity, R.id.idRecyclerViewAttente, 10);
        // Child 2 is the second lift, after the header at 0 and Village Express at 1.
        assertEquals("Col Chair", text(list.getChildAt(2), R.id.tvNomRemontee));
        list.getChildAt(2).findViewById(R.id.btnVoirHisto).performClick();

        // Tab 1 is the trend tab.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager_tpsAttHisto)).getCurrentItem());
        RecyclerView trend = activity.findViewById(R.id.recyclerViewHisto);
        LinearLayoutManager manager = (LinearLayoutManager) trend.getLayoutManager();
        // Both tabs list headers and lifts in the same order, so the clicked row's index 2 becomes
        // the trend list's first visible position.
        waitFor(() -> manager.findFirstVisibleItemPosition() == 2);
        assertEquals("Col Chair", text(trend.getChildAt(0), R.id.tvNomRM));
    }

    @Test
    public void trendTabDrawsEachLiftsHoursWithTheCurrentOneHighlighted() throws Exception {
        TempsAttenteHistoMainActivity activity = open(identity(TempsAttenteHistoMainActivity.class));
        ((ViewPager) activity.findViewById(R.id.viewpager_tpsAttHisto)).setCurrentItem(1);
        RecyclerView trend = list(activity, R.id.recyclerViewHisto, 2);
        // The trend adapter has the same ten items as the list tab.
        assertEquals(10, trend.getAdapter().getItemCount());
        assertEquals("Chairlifts", text(trend.getChildAt(0), R.id.tvTitle));
        assertEquals("Village Express", text(trend.getChildAt(1), R.id.tvNomRM));

        // Eight bars cover hours 9 to 16, so 11:00 is index 2, the third bar.
        int now = color(R.color.principale), other = color(R.color.unselectedBarHisto);
        // Hours 9 to 16, the third (11:00) being the current one.
        assertEquals(Arrays.asList(other, other, now, other, other, other, other, other),
                bars(trend.getChildAt(1).findViewById(R.id.histoRemontee)));
        // The lifts open at 9.
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (tab instanceof TendanceTpsAttHistoFragment) {
                // The opening hour handed to each trend fragment matches the first bar, hour 9.
                assertEquals(9, tab.getArguments().getInt("OUVERTURE"));
            }
        }
    }

    @Test
    public void pullToRefreshRestartsOnTheSelectedTab() throws Exception {
        TempsAttenteHistoMainActivity activity = open(identity(TempsAttenteHistoMainActivity.class));
        ((ViewPager) activity.findViewById(R.id.viewpager_tpsAttHisto)).setCurrentItem(1);
        // Refreshing finishes this activity and starts a new one rather than reloading in place.
        activity.onRefresh();
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(TempsAttenteHistoMainActivity.class.getName(), restart.getComponent().getClassName());

        TempsAttenteHistoMainActivity restarted = open(restart);
        // The restarted screen opens on the tab that was selected before the refresh, here 1.
        assertEquals(1, ((TabLayout) restarted.findViewById(R.id.tab_pager_tpsAttHisto)).getSelectedTabPosition());
        assertEquals(1, ((ViewPager) restarted.findViewById(R.id.viewpager_tpsAttHisto)).getCurrentItem());
    }

    @Test
    public void failedRequestShowsTheServiceProblemAndPullToRefreshLoadsOnTheFirstTab() throws Exception {
        String host = ConstantCore.API_HOST;
        // Port 1 on localhost makes the request fail; AppTest fills ConstantCore from Constant
        // again before each test.
        ConstantCore.API_HOST = "http://localhost:1/api";
        TempsAttenteHistoMainActivity activity = Robolectric.buildActivity(TempsAttenteHistoMainActivity.class,
                identity(TempsAttenteHistoMainActivity.class)).setup().get();
        // The failure is reported only as a toast, so the test waits for it to appear.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The service is unavailable, please try again later.", ShadowToast.getTextOfLatestToast());

        ConstantCore.API_HOST = host;
        activity.onRefresh();
        TempsAttenteHistoMainActivity restarted = open(shadowOf(activity).getNextStartedActivity());
        // After the failed load the restart lands on the first tab.
        assertEquals(0, ((TabLayout) restarted.findViewById(R.id.tab_pager_tpsAttHisto)).getSelectedTabPosition());
    }

    @Test
    public void siteWithoutWaitTimesShowsTheServiceProblemAndKeepsLoading() throws Exception {
        // The test expects the server to give this site no wait times.
        ConstantCore.SITE_ID = "12";
        TempsAttenteHistoMainActivity activity = Robolectric.buildActivity(TempsAttenteHistoMainActivity.class,
                identity(TempsAttenteHistoMainActivity.class)).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The service is unavailable, please try again later.", ShadowToast.getTextOfLatestToast());
        // No tabs are built on this path, so the loader stays visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chargementTpsAttHisto).getVisibility());
    }
}
