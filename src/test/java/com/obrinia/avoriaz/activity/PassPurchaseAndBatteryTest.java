/*
 * Covers two screens. The first is the battery prompt, whose text is chosen by the TITRE_TXT
 * extra. The second is the pass choice screen, whose two options lead to purchase pages. The
 * prompt test reads the dialog's title and message views and follows its OK button to the pass
 * list. purchasePage() clicks an option, checks the started screen and its email extra, then
 * builds that screen to read the page its web view loaded.
 */
package com.obrinia.avoriaz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obrinia.avoriaz.R;
import com.obrinia.gestionforfait.activity.ChoixForfaitListActivity;
import com.obrinia.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PassPurchaseAndBatteryTest extends AppTest {

    private static PercentTwentyFiftyActivity batteryPrompt(String level) {
        return Robolectric.buildActivity(PercentTwentyFiftyActivity.class,
                identity(PercentTwentyFiftyActivity.class).putExtra("TITRE_TXT", level)).setup().get();
    }

    @Test
    public void batteryPromptShowsItsTextAndOkOpensThePassList() {
        batteryPrompt("fifty");
        // The prompt uses the appcompat AlertDialog, so this cast and the appcompat title id below
        // match it.
        AlertDialog fifty = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your pass is on your phone: keep enough battery to go through the gates.",
                ((TextView) fifty.findViewById(android.R.id.message)).getText().toString());

        PercentTwentyFiftyActivity twentyScreen = batteryPrompt("twenty");
        AlertDialog twenty = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your battery is low. Move your pass to a pass card before your phone turns off.",
                ((TextView) twenty.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Battery at 20%", ((TextView) twenty.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        twenty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the button's click handler start the pass list and finish the prompt before
        // either is checked.
        ShadowLooper.idleMainLooper();
        Intent passList = shadowOf(twentyScreen).getNextStartedActivity();
        assertEquals(ChoixForfaitListActivity.class.getName(), passList.getComponent().getClassName());
        assertEquals("1001", passList.getStringExtra("PARTNER_ID"));
        // The prompt finishes itself once it has opened the pass list.
        assertTrue(twentyScreen.isFinishing());
    }

    private static String purchasePage(ForfaitActivity choice, int option) {
        choice.findViewById(option).performClick();
        Intent intent = shadowOf(choice).getNextStartedActivity();
        // Only the classic option maps to the classic purchase screen; any other id is taken to
        // lead to the other purchase screen.
        Class<? extends Activity> screen = option == R.id.classicForf ? AchatForfaitClassiqueActivity.class : AchatForfaitObriniaActivity.class;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals("anne@resort.example", intent.getStringExtra("EMAIL"));
        // The purchase screen is built from the very intent the choice started, so it receives the
        // extras checked above.
        WebView page = Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.webviewAchatForfait);
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void forfaitChoicesOpenThePurchasePages() {
        ForfaitActivity choice = Robolectric.buildActivity(ForfaitActivity.class, identity(ForfaitActivity.class)).setup().get();
        assertEquals("Buy a ski pass", ((TextView) choice.findViewById(R.id.titleToolbar)).getText().toString());
        assertEquals("https://www.ticketing-site.example/en/ski-passes/", purchasePage(choice, R.id.classicForf));
        assertEquals("https://www.ticketing-site.example/en/pass-card/", purchasePage(choice, R.id.youstiForf));
    }
}
