/*
 * Robolectric tests for the rating prompt. A fresh activity is opened before each test, and one
 * choice opens the app's store page while the other finishes the screen without starting anything.
 */
package com.obrinia.notation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obrinia.notation.activity.NotationMainActivity;
import com.obrinia.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotationMainActivityTest extends AppTest {

    private NotationMainActivity activity;

    /**
     * Runs before every test, so each test clicks on its own newly set-up activity.
     */
    @Before
    public void open() {
        activity = Robolectric.buildActivity(NotationMainActivity.class, identity(NotationMainActivity.class)).setup().get();
    }

    @Test
    public void ratingOpensTheStorePage() {
        activity.findViewById(R.id.btnNoter).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is addressed with a market URI naming the app's package.
        assertEquals("market://details?id=com.obrinia.avoriaz", store.getDataString());
        // The screen finishes after sending the user to the store.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theOtherChoiceClosesTheScreen() {
        activity.findViewById(R.id.btnPlusTard).performClick();
        assertTrue(activity.isFinishing());
        // A null here means the activity started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
