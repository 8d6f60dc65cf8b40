/*
 * Checks what the pass list, its tutorial and the detail screen show, and how the holder form
 * reached through "give to someone" behaves. Shared helpers open the list, find rows by pass
 * identifier and tap dialog buttons, while text reads a TextView under any root view. Tests that
 * change a pass capture the pager adapter before acting and wait for a new one, then read the
 * reloaded passes and rows. Refusals are checked by showing that no new dialog appeared and that
 * the button stayed usable.
 */
package com.obrinia.gestionforfait.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.obrinia.gestionforfait.R;
import com.obrinia.tutopass.activity.MainTutoForfaitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PassListTest extends PassTest {

    /**
     * Casts to TextView, so the id must name a TextView or the call throws ClassCastException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsCurrentAndArchivedPasses() throws Exception {
        ChoixForfaitListActivity list = openList(identity(ChoixForfaitListActivity.class));
        assertEquals("My passes", text(list.getWindow().getDecorView(), R.id.titleToolbar));
        ListView current = page(list, 0);
        // Tab 0 holds three current passes and tab 1 holds one archived pass.
        assertEquals(3, current.getAdapter().getCount());
        assertEquals(1, page(list, 1).getAdapter().getCount());

        View sixDays = row(list, "AV-5002");
        assertEquals("6-day pass | 6 credit(s)", text(sixDays, R.id.name_pass_textView));
        // A pass not yet activated shows the activate button in its row.
        assertEquals(View.VISIBLE, sixDays.findViewById(R.id.activerForfait).getVisibility());
        View season = row(list, "AV-5003");
        assertEquals("Lucas Martin", text(season, R.id.holder_pass_textView));
        assertEquals("Active", text(season, R.id.tvEtatForfait));
        ListView archived = page(list, 1);
        // Archived rows are built straight from tab 1's adapter, because row and pass only search
        // tab 0.
        View weekend = archived.getAdapter().getView(0, null, archived);
        assertEquals("Expired", text(weekend, R.id.tvEtatForfait));
        assertEquals("11/01/2025 17:00", text(weekend, R.id.end_validity_pass_textView));
    }

    @Test
    public void tutorialShowsOnTheFirstOpeningOnly() throws Exception {
        // The first opening starts the tutorial; next skips any other screen that was started
        // before it.
        ChoixForfaitListActivity first = openList(identity(ChoixForfaitListActivity.class));
        MainTutoForfaitActivity tuto = Robolectric.buildActivity(MainTutoForfaitActivity.class,
                next(first, MainTutoForfaitActivity.class)).setup().get();
        // A second opening starts no screen at all, not even the tutorial.
        ChoixForfaitListActivity second = openList(identity(ChoixForfaitListActivity.class));
        assertEquals(null, shadowOf(second).getNextStartedActivity());

        assertTrue(text(tuto.getWindow().getDecorView(), R.id.txtPanneauTuto).startsWith("All your passes"));
        Button next = tuto.findViewById(R.id.btnSuivantTuto);
        // Two taps reach the last panel, where the button reads Close, and a third tap finishes
        // the tutorial.
        next.performClick();
        next.performClick();
        assertEquals("Close", next.getText().toString());
        next.performClick();
        assertTrue(tuto.isFinishing());
    }

    @Test
    public void aPassOpensItsDetail() throws Exception {
        DetailForfaitActivity detail = openDetail(openList(identity(ChoixForfaitListActivity.class)), "AV-5002");
        View screen = detail.getWindow().getDecorView();
        assertEquals("6-day pass | 6 credit(s)", text(screen, R.id.name_pass_textView));
        // For an inactive pass the activate and give buttons show, and the cancel-activation
        // button stays gone.
        assertEquals("Inactive", text(screen, R.id.tvEtatForfait));
        // The first child of the options layout is the label of the pass's first option.
        assertEquals("Slope insurance", ((TextView) ((LinearLayout) detail.findViewById(R.id.linearLayoutOptions)).getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnActiverMoi).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnAttribuerQqun).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btnAnnulerActiver).getVisibility());
    }

    /** Opens the holder form of a pass from "give to someone" (the dialog's QR CODE choice). */
    private static DetailForfaitActivity holderForm(ChoixForfaitListActivity list, String activedPass) {
        DetailForfaitActivity detail = openDetail(list, activedPass);
        detail.findViewById(R.id.btnAttribuerQqun).performClick();
        // Positive is the QR CODE choice here, and it opens the holder form rather than the
        // smartphone form.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rfid_infos_customer_fragment).getVisibility());
        return detail;
    }

    @Test
    public void givingAPassToSomeoneWithoutAnAccountRecordsTheHolder() throws Exception {
        ChoixForfaitListActivity list = openList(identity(ChoixForfaitListActivity.class));
        DetailForfaitActivity detail = holderForm(list, "AV-5002");
        ((EditText) detail.findViewById(R.id.input_first_name_friend)).setText("Jeanne");
        ((EditText) detail.findViewById(R.id.input_last_name_friend)).setText("Martin");
        ((DatePicker) detail.findViewById(R.id.date_picker)).updateDate(2015, 5, 1);
        PagerAdapter before = pages(list);
        // A filled form opens a dialog asking whether the holder already has a card.
        detail.findViewById(R.id.validate_friend_button).performClick();
        // No card yet: the holder is recorded, the card to collect at the ticket office.
        answer(AlertDialog.BUTTON_NEGATIVE);

        awaitList(list, before);
        assertTrue(detail.isFinishing());
        // A holder without an account is stored with customer number 0, and the pass stays
        // credited.
        assertEquals("0", pass(list, "AV-5002").getCustomerNumberHolder());
        // The row shows the holder's first and last names joined by a space.
        assertEquals("Jeanne Martin", text(row(list, "AV-5002"), R.id.holder_pass_textView));
        assertEquals("credited", pass(list, "AV-5002").getStatus());
    }

    @Test
    public void anEmptyNameInTheHolderFormIsRefused() throws Exception {
        DetailForfaitActivity detail = holderForm(openList(identity(ChoixForfaitListActivity.class)), "AV-5002");
        // The chooser dialog is kept so the test can show that no new dialog appears after the
        // refused validation.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) detail.findViewById(R.id.input_last_name_friend)).setText("Martin");
        detail.findViewById(R.id.validate_friend_button).performClick();

        // Only the last name is filled, so the first-name field carries an error.
        assertNotNull(((EditText) detail.findViewById(R.id.input_first_name_friend)).getError());
        assertSame(chooser, ShadowAlertDialog.getLatestAlertDialog());
        // The button stays enabled so the form can be corrected and sent again.
        assertTrue(detail.findViewById(R.id.validate_friend_button).isEnabled());
    }

    @Test
    public void cancellingTheActivationThenTheHolderReturnsThePassToCredited() throws Exception {
        ChoixForfaitListActivity list = openList(identity(ChoixForfaitListActivity.class));
        DetailForfaitActivity detail = openDetail(list, "AV-5003");
        PagerAdapter before = pages(list);
        // Cancelling an active pass needs one confirmation and closes the detail, while the holder
        // stays on the pass.
        detail.findViewById(R.id.btnAnnulerActiver).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        awaitList(list, before);
        assertTrue(detail.isFinishing());
        assertEquals("credited", pass(list, "AV-5003").getStatus());
        assertEquals("Lucas Martin", text(row(list, "AV-5003"), R.id.holder_pass_textView));

        // The detail is reopened because the first one is finishing; a credited pass that has a
        // holder shows cancel-attribution.
        detail = openDetail(list, "AV-5003");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnAnnulerAttribution).getVisibility());
        before = pages(list);
        // No dialog is answered here, so this cancel acts on the click alone.
        detail.findViewById(R.id.btnAnnulerAttribution).performClick();
        awaitList(list, before);
        // The holder number becomes empty and the row offers activation again.
        assertEquals("", pass(list, "AV-5003").getCustomerNumberHolder());
        assertEquals(View.VISIBLE, row(list, "AV-5003").findViewById(R.id.activerForfait).getVisibility());
    }
}
