/*
 * Opens four screens through Robolectric, each built from the intent AppTest's identity() gives
 * for it, and checks the toolbar title. For the three with a web view it also checks the address
 * that view last loaded. The French ticketing case writes the language preference before the
 * screen is built, because both title and address are read right after setup.
 */
package com.obrinia.avoriaz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import com.obrinia.avoriaz.activity.HelpActivity;
import com.obrinia.avoriaz.activity.SoutienActivity;
import com.obrinia.avoriaz.activity.TicketingActivity;
import com.obrinia.avoriaz.domain.Constant;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.testing.AppTest;
import com.obrinia.webcams.activity.WebcamsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ticketing, support and webcam pages, and the help screen. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest extends AppTest {

    /**
     * setup() runs the whole create, start, resume and visible sequence, so the views and their
     * first page load already exist when the caller reads them.
     */
    private static Activity open(Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen, identity(screen)).setup().get();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.titleToolbar)).getText().toString();
    }

    /**
     * Reads the shadow's record of the last address handed to the view, which is kept even though
     * Robolectric renders nothing.
     */
    private static String page(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void ticketingLoadsItsPage() {
        Activity activity = open(TicketingActivity.class);
        assertEquals("Ticketing", title(activity));
        assertEquals("https://www.ticketing-site.example/en/home/", page(activity, R.id.webviewTicketing));
    }

    @Test
    public void ticketingInFrenchLoadsTheFrenchPage() {
        // commit() writes synchronously, so the language is already stored when open() creates the
        // activity.
        RuntimeEnvironment.getApplication().getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE)
                .edit().putString(ConstantCore.LANGUAGE, "fr").commit();
        Activity activity = open(TicketingActivity.class);
        assertEquals("Billetterie", title(activity));
        assertEquals("https://www.ticketing-site.example/", page(activity, R.id.webviewTicketing));
    }

    @Test
    public void supportLoadsItsPage() {
        Activity activity = open(SoutienActivity.class);
        assertEquals("Support us", title(activity));
        assertEquals("https://donations.example/c/support", page(activity, R.id.webview));
    }

    @Test
    public void webcamsLoadsItsPage() {
        Activity activity = open(WebcamsActivity.class);
        assertEquals("Webcams", title(activity));
        assertEquals(Constant.LINK_WEBCAMS, page(activity, R.id.webviewWebcams));
    }

    @Test
    public void helpOpensWithItsTitle() {
        assertEquals("Help", title(open(HelpActivity.class)));
    }
}
