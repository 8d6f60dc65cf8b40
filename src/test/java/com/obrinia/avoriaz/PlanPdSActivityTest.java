/*
 * Checks three things on the area map screen: its title, its map page loaded with JavaScript on,
 * and that links followed inside the page stay in the same web view through its WebViewClient.
 */
package com.obrinia.avoriaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.obrinia.avoriaz.activity.PlanPdSActivity;
import com.obrinia.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlanPdSActivityTest extends AppTest {

    @Test
    public void loadsTheNeighbouringAreaMapAndKeepsItsLinks() {
        PlanPdSActivity activity = Robolectric.buildActivity(PlanPdSActivity.class, identity(PlanPdSActivity.class)).setup().get();
        assertEquals("Neighbouring area map", ((TextView) activity.findViewById(R.id.titleToolbar)).getText().toString());
        WebView webview = activity.findViewById(R.id.webview);
        assertEquals("https://winter.intermaps.com/portes_du_soleil", shadowOf(webview).getLastLoadedUrl());
        assertTrue(webview.getSettings().getJavaScriptEnabled());

        // A link followed on the page loads in the same view.
        String link = "https://winter.intermaps.com/portes_du_soleil/lifts";
        // Calling the client directly stands in for a tap on a link. True means the client handled
        // the address itself, and the next assertion shows it did so by loading it into this view.
        assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, link));
        assertEquals(link, shadowOf(webview).getLastLoadedUrl());
    }
}
