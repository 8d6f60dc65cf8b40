/*
 * Robolectric tests of the winter and summer statistics lists and the detail screens their rows
 * open, run on a tall screen so every day row is laid out. Helpers open an activity through its
 * full lifecycle, follow the intent the last click started, and wait for rows, laid-out fragment
 * pages or map lines. Charts are read by drawing them onto a Canvas that records arcs or
 * rectangles instead of painting, so taps can land on a known slice or bar. Some tests change
 * ConstantCore.API_HOST or SITE_ID, or the days stored in Data, to reach the failure,
 * site-specific and empty cases.
 */
package com.obrinia.statistiques;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obrinia.core.domain.ConstantCore;
import com.obrinia.statistiques.activity.StatsActivity;
import com.obrinia.statistiques.activity.StatsDetailActivity;
import com.obrinia.statistiques.fragments.FragmentStatsFirstPage;
import com.obrinia.statistiques.fragments.FragmentStatsFourthPage;
import com.obrinia.statistiquesete.activity.StatsActivityE;
import com.obrinia.statistiquesete.activity.StatsDetailActivityE;
import com.obrinia.statistiquesete.fragments.FragmentStatsSecondPageE;
import com.obrinia.statistiquesete.fragments.FragmentStatsThirdPageE;
import com.obrinia.testing.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Data;

/**
 * Anne has two winter days (newest 15 December) and one summer day; Paul has none. A tall screen, so
 * that the list shows every day under the tiles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class StatsActivityTest extends AppTest {

    /**
     * setup() runs create, start and resume, so the returned activity has already sent its first
     * requests.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen the last click started, opened. */
    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the intent off the shadow's queue, so two clicks in a row
        // can each be followed by their own call. The class name is asserted before opening the
        // screen, and the same intent is passed on so its extras reach the new screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** The list of days once the replies filled it, as its rows' dates. */
    private static List<String> days(Activity activity, int count) throws Exception {
        // Only rows that are laid out are children of the RecyclerView. Waiting for exactly count
        // children therefore waits for the reply to fill the list. getChildAt(i) then reads the
        // rows from the top.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == count);
        List<String> days = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            days.add(text(list.getChildAt(i), R.id.date));
        }
        return days;
    }

    private static void click(Activity activity, int row, int button) {
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(row).findViewById(button).performClick();
    }

    /** The view of a page of the detail once it is laid out. */
    private static View page(FragmentActivity activity, Class<? extends Fragment> type) throws Exception {
        // A one-element array lets the lambda store the view it finds. A width above zero means
        // the fragment's view has been measured and laid out, not just created. If several
        // fragments match, the last one in the manager's list is kept.
        View[] page = new View[1];
        waitFor(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null && fragment.getView().getWidth() > 0) {
                    page[0] = fragment.getView();
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    /**
     * A DOWN and an UP at the same point with zero times act as a short tap on whatever view
     * handles the touch.
     */
    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The middle of each slice a pie draws, by the slice's colour. */
    private static Map<Integer, float[]> slices(View pie) {
        // Overriding drawArc records geometry instead of drawing. For each arc, the point on its
        // outer edge halfway through its sweep is kept. For example, an arc starting at 0 degrees
        // with a 90-degree sweep gives 45 degrees, so the point is the centre plus cos(45)·r and
        // sin(45)·r. A later arc with the same paint colour replaces the earlier entry.
        Map<Integer, float[]> middles = new HashMap<>();
        pie.draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
                double angle = Math.toRadians(start + sweep / 2);
                float radius = oval.width() / 2;
                middles.put(paint.getColor(), new float[]{oval.centerX() + (float) Math.cos(angle) * radius,
                        oval.centerY() + (float) Math.sin(angle) * radius});
            }
        });
        return middles;
    }

    /** The bars a chart draws in that colour, from the top. */
    private static List<RectF> bars(View chart, int color) {
        List<RectF> bars = new ArrayList<>();
        // Only drawRect calls whose paint matches the colour are collected. Sorting by top makes
        // index 0 the highest bar on screen.
        chart.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                if (paint.getColor() == color) {
                    bars.add(new RectF(left, top, right, bottom));
                }
            }
        });
        bars.sort(Comparator.comparing((RectF bar) -> bar.top));
        return bars;
    }

    /** The points of each line of the day's track, once the map drew it (each line under the ones before). */
    private static List<Integer> track(View page) throws Exception {
        // The list is cleared on each poll so that lines seen before the map finished are not
        // counted twice. It holds each Polyline's number of actual points, in overlay order.
        MapView map = page.findViewById(R.id.mapView);
        List<Integer> lines = new ArrayList<>();
        waitFor(() -> {
            lines.clear();
            for (Overlay overlay : map.getOverlays()) {
                if (overlay instanceof Polyline) {
                    lines.add(((Polyline) overlay).getActualPoints().size());
                }
            }
            return !lines.isEmpty();
        });
        return lines;
    }

    /**
     * This works only while the view's background is a ColorDrawable, since the cast would fail
     * otherwise.
     */
    private static int background(View page, int id) {
        return ((ColorDrawable) page.findViewById(id).getBackground()).getColor();
    }

    /**
     * The rows come newest first, and "Since" shows the oldest day. The tiles show the totals
     * formatted with a line break before the unit.
     */
    @Test
    public void winterScreenShowsTheTotalsAndOneRowPerDay() throws Exception {
        StatsActivity activity = open(StatsActivity.class, identity(StatsActivity.class));
        assertEquals(Arrays.asList("Tuesday 12-15-2026", "Saturday 12-12-2026"), days(activity, 2));
        assertEquals("My statistics", text(activity, R.id.titleToolbar));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout).getVisibility());
        assertEquals("Top speed", text(activity, R.id.vitesseMaxTV));
        assertEquals("61.8 \nKM/H", text(activity, R.id.inputVitesseMax));
        assertEquals("13.2 \nKM", text(activity, R.id.inputDistanceTotale));
        assertEquals("1h04", text(activity, R.id.inputTempsTotal));
        assertEquals("83 %", text(activity, R.id.inputDecouverteTotale));
        assertEquals("Since 12-12-2026", text(activity, R.id.debutStat));
    }

    @Test
    public void aDaysDetailShowsItsSummaryAndItsDifficultyPie() throws Exception {
        // The rows must be filled before row 0, the newest day (15 December), can be clicked.
        StatsActivity list = open(StatsActivity.class, identity(StatsActivity.class));
        days(list, 2);
        click(list, 0, R.id.btnVoir);
        StatsDetailActivity detail = started(list, StatsDetailActivity.class);
        assertEquals("Tuesday 12-15-2026", text(detail, R.id.date));

        View summary = page(detail, FragmentStatsFirstPage.class);
        assertEquals("62 KM/H", text(summary, R.id.vitesseMax));
        assertEquals("Forest Path", text(summary, R.id.pisteVitesseMax));
        assertEquals("9 KM", text(summary, R.id.distanceParcourue));
        assertEquals("Ridge Run", text(summary, R.id.pisteDistanceParcourue));
        assertEquals("3.5 Km", text(summary, R.id.cumulDistance));
        assertEquals("0h46", text(summary, R.id.dureeTotale));
        assertEquals("Today you skied 67% of the ski area's slopes.", text(summary, R.id.txtPourcentDomain));
        assertEquals("1600m", text(summary, R.id.denivelePlus));

        // The second detail page, the difficulty pie, is read only after it has been laid out. The
        // slice middles are therefore taken at its real size.
        View levels = page(detail, FragmentStatsSecondPageE.class);
        assertEquals("29%", text(levels, R.id.pourcentageFacile));
        assertEquals("2.4 km", text(levels, R.id.distanceFacile));
        assertEquals("65%", text(levels, R.id.pourcentageIntermediaire));
        View pie = levels.findViewById(R.id.chart);
        // The tap is aimed at the middle of the blue slice. That selects the easy row: its
        // background becomes secondaire and its title txtLigneSelect, while the novice row keeps
        // fondS.
        float[] easy = slices(pie).get(color(R.color.bleuStat));
        tap(pie, easy[0], easy[1]);
        assertEquals(color(R.color.secondaire), background(levels, R.id.linearLayoutFacile));
        assertEquals(color(R.color.txtLigneSelect), ((TextView) levels.findViewById(R.id.titleFacile)).getCurrentTextColor());
        assertEquals(color(R.color.fondS), background(levels, R.id.linearLayoutNovice));
        // The same slice again selects none.
        tap(pie, easy[0], easy[1]);
        assertEquals(color(R.color.fondS), background(levels, R.id.linearLayoutFacile));
    }

    @Test
    public void aDaysBarsShowTheTappedSlope() throws Exception {
        StatsActivity list = open(StatsActivity.class, identity(StatsActivity.class));
        days(list, 2);
        click(list, 0, R.id.btnVoir);
        StatsDetailActivity detail = started(list, StatsDetailActivity.class);
        ((ViewPager) detail.findViewById(R.id.container)).setCurrentItem(2);

        // setCurrentItem(2) is needed first, so that the third page gets built and laid out before
        // its chart is read.
        View slopes = page(detail, FragmentStatsThirdPageE.class);
        View chart = slopes.findViewById(R.id.chart);
        // The five slopes of the day (the lifts left out), the first one skied on top.
        List<RectF> bars = bars(chart, color(R.color.principale));
        assertEquals(5, bars.size());
        // The third bar from the top is the third slope of the day. Tapping its centre shows that
        // slope's name, level and time, brings up the distance pie and hides the prompt.
        tap(chart, bars.get(2).centerX(), bars.get(2).centerY());
        assertEquals("Ridge Run", text(slopes, R.id.nomPiste));
        assertEquals("Intermediate", text(slopes, R.id.libelleNiveauPiste));
        assertEquals("14 min", text(slopes, R.id.tvTempsPiste));
        assertEquals(View.VISIBLE, slopes.findViewById(R.id.llPieChartDistance).getVisibility());
        assertEquals(View.INVISIBLE, slopes.findViewById(R.id.tvSelectPiste).getVisibility());
    }

    @Test
    public void aDaysTrackOpensTheMapWithTheGpxDrawn() throws Exception {
        StatsActivity list = open(StatsActivity.class, identity(StatsActivity.class));
        days(list, 2);
        // The track button opens the same detail screen but directly on page 3. The map there
        // draws two lines, of 4 and 3 points.
        click(list, 0, R.id.btnTrajet);
        StatsDetailActivity detail = started(list, StatsDetailActivity.class);
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.container)).getCurrentItem());
        assertEquals(Arrays.asList(4, 3), track(page(detail, FragmentStatsFourthPage.class)));
    }

    @Test
    public void summerButtonOpensTheSummerScreenWhoseRowsOpenTheSummaryAndTheMap() throws Exception {
        StatsActivity winter = open(StatsActivity.class, identity(StatsActivity.class));
        // The summer button finishes the winter screen as it starts the summer one.
        winter.findViewById(R.id.voirStatsEte).performClick();
        assertTrue(winter.isFinishing());
        StatsActivityE summer = started(winter, StatsActivityE.class);
        assertEquals(Arrays.asList("Friday 14-08-2026"), days(summer, 1));
        assertEquals("41.3 \nKM/H", text(summer, R.id.inputVitesseMax));
        assertEquals("6.8 \nKM", text(summer, R.id.inputDistanceTotale));
        assertEquals("1", text(summer, R.id.inputDecouverteTotale));

        // Two clicks on the same row are each followed by their own call to started(), because the
        // first call takes its intent off the queue. The summer detail puts the map on page 1
        // instead of page 3.
        click(summer, 0, R.id.btnVoir);
        View summary = page(started(summer, StatsDetailActivityE.class), FragmentStatsFirstPage.class);
        assertEquals("41 KM/H", text(summary, R.id.vitesseMax));
        assertEquals("Summit Trail", text(summary, R.id.pisteDistanceParcourue));
        assertEquals("33%", text(summary, R.id.pourcentDomaineJour));

        click(summer, 0, R.id.btnTrajet);
        StatsDetailActivityE map = started(summer, StatsDetailActivityE.class);
        assertEquals(1, ((ViewPager) map.findViewById(R.id.container)).getCurrentItem());
        assertEquals(Arrays.asList(4, 3), track(page(map, FragmentStatsFourthPage.class)));
    }

    @Test
    public void aSummerDayLackingItsFavouriteSlopeShowsNoneRatherThanTheDayBefore() throws Exception {
        // Port 1 on localhost makes the screen's own request fail. The test then feeds
        // OnSocketCompleted a reply it builds itself, with a full day and a day whose Total lacks
        // the favourite-slope fields.
        ConstantCore.API_HOST = "http://localhost:1/api";
        StatsActivityE summer = open(StatsActivityE.class, identity(StatsActivityE.class));
        JSONObject full = new JSONObject().put("decouverteDomaine", "33").put("distance", "6.8").put("vitesseMax", "41.3")
                .put("distance_pisteFav_name", "Summit Trail").put("distance_pisteFav_difficulty", "intermediate")
                .put("duree_pisteFav_difficulty", "intermediate");
        JSONObject bare = new JSONObject().put("decouverteDomaine", "0").put("distance", "2").put("vitesseMax", "20");
        summer.OnSocketCompleted(new JSONObject().put("Status", true).put("Function", "GET_USER_DETAIL_STAT_SUMMER")
                .put("USERSTATS", new JSONArray()
                        .put(new JSONObject().put("Date", "Fri, 14 Aug 2026 10:00:00 GMT").put("S3URLGpx", "").put("Total", full))
                        .put(new JSONObject().put("Date", "Thu, 13 Aug 2026 10:00:00 GMT").put("S3URLGpx", "").put("Total", bare))).toString());
        days(summer, 2);
        click(summer, 1, R.id.btnVoir);
        View summary = page(started(summer, StatsDetailActivityE.class), FragmentStatsFirstPage.class);
        // Row 1 is the bare day. Its detail must show an empty favourite slope instead of the 14
        // August day's Summit Trail.
        assertEquals("", text(summary, R.id.pisteDistanceParcourue));
    }

    @Test
    public void aUserWithoutDaysSeesTheNoResultTextThenADayOfLiftsOnly() throws Exception {
        // With the UID uid-2 and PARTNER_ID 1002 extras, the user has no stored days, so the
        // screen shows noResult and hides the totals.
        StatsActivity activity = open(StatsActivity.class,
                identity(StatsActivity.class).putExtra("UID", "uid-2").putExtra("PARTNER_ID", "1002"));
        waitFor(() -> activity.findViewById(R.id.noResult).getVisibility() == View.VISIBLE);
        assertEquals("No ski day recorded yet.", text(activity, R.id.noResult));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.linearLayout).getVisibility());
        // A day of lift rides only is listed as well.
        JSONArray stored = Data.get("stats").getJSONObject("1002").getJSONArray("days");
        stored.put(new JSONObject().put("site", "90").put("start", "2026-12-16T09:00:00Z").put("gpx", "track-2026-12-12.gpx")
                .put("runs", new JSONArray().put(new JSONObject()
                        .put("name", "Col Chair").put("km", 1.2).put("seconds", 420).put("speed", 16).put("at", "09:12").put("elevation", 310))));
        try {
            StatsActivity again = open(StatsActivity.class,
                    identity(StatsActivity.class).putExtra("UID", "uid-2").putExtra("PARTNER_ID", "1002"));
            assertEquals(Arrays.asList("Wednesday 12-16-2026"), days(again, 1));
        } finally {
            // The list was empty before the append, so removing index 0 restores it for the other
            // tests, even if an assertion fails.
            stored.remove(0);
        }
    }

    @Test
    public void failedRequestShowsTheServiceProblem() throws Exception {
        // With the request failing, the screen shows its service-unavailable toast.
        ConstantCore.API_HOST = "http://localhost:1/api";
        open(StatsActivity.class, identity(StatsActivity.class));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The service is unavailable, please try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void site12ShowsTheDaysSkiedAndNoSummerButton() throws Exception {
        // For site 12, the first tile shows the number of days skied, 2 here, instead of the top
        // speed. The summer button is gone.
        ConstantCore.SITE_ID = "12";
        StatsActivity activity = open(StatsActivity.class, identity(StatsActivity.class));
        days(activity, 2);
        assertEquals("2", text(activity, R.id.inputVitesseMax));
        assertEquals("Days skied", text(activity, R.id.vitesseMaxTV));
        assertEquals(View.GONE, activity.findViewById(R.id.voirStatsEte).getVisibility());
    }
}
