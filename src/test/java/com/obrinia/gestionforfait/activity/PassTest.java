package com.obrinia.gestionforfait.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obrinia.gestionforfait.R;
import com.obrinia.gestionforfait.fragments.PassListFragment;
import com.obrinia.gestionforfait.objects.Pass;
import com.obrinia.testing.AppTest;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.Passes;

/**
 * The pass screens as a user goes through them: the list, its rows, the detail, the dialogs and
 * the card scan, with the stand-in's passes as passes.json has them at the start of each test.
 */
abstract class PassTest extends AppTest {

    @Before
    public void freshPasses() throws Exception {
        Passes.reset();
        // A new process: no detail screen was opened yet.
        DetailForfaitActivity.detailForfaitActivity = null;
    }

    /** The second test customer (Paul Durand, 1002). */
    static Intent asPaul(Intent intent) {
        return intent.putExtra("UID", "uid-2").putExtra("PARTNER_ID", "1002")
                .putExtra("FIRSTNAME", "Paul").putExtra("LASTNAME", "Durand");
    }

    static ChoixForfaitListActivity openList(Intent intent) throws Exception {
        ChoixForfaitListActivity list = Robolectric.buildActivity(ChoixForfaitListActivity.class, intent).setup().get();
        return awaitList(list, null);
    }

    /** Waits until the list shows pages built after the given adapter. */
    static ChoixForfaitListActivity awaitList(ChoixForfaitListActivity list, PagerAdapter before) throws Exception {
        ViewPager pager = list.findViewById(R.id.viewpager_forfaits);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter() != before
                && list.findViewById(R.id.chargement).getVisibility() == View.GONE
                && list.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PassListFragment && f.getView() != null).count() == 2);
        return list;
    }

    static PagerAdapter pages(ChoixForfaitListActivity list) {
        return ((ViewPager) list.findViewById(R.id.viewpager_forfaits)).getAdapter();
    }

    /** The list of a tab: 0 current, 1 archived. */
    static ListView page(ChoixForfaitListActivity list, int tab) {
        ViewPager pager = list.findViewById(R.id.viewpager_forfaits);
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        return fragment.getView().findViewById(R.id.passListView);
    }

    static int position(ListView rows, String activedPass) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((Pass) rows.getAdapter().getItem(i)).getActivedPass().equals(activedPass)) {
                return i;
            }
        }
        throw new AssertionError("no pass " + activedPass);
    }

    static Pass pass(ChoixForfaitListActivity list, String activedPass) {
        ListView rows = page(list, 0);
        return (Pass) rows.getAdapter().getItem(position(rows, activedPass));
    }

    /** The row of a current pass, as the list's adapter builds it. */
    static View row(ChoixForfaitListActivity list, String activedPass) {
        ListView rows = page(list, 0);
        return rows.getAdapter().getView(position(rows, activedPass), null, rows);
    }

    /** The next screen the activity started, past the tutorial and the Bluetooth prompt. */
    static Intent next(Activity from, Class<?> screen) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    static DetailForfaitActivity openDetail(ChoixForfaitListActivity list, String activedPass) {
        row(list, activedPass).findViewById(R.id.voirForfaitDetail).performClick();
        return Robolectric.buildActivity(DetailForfaitActivity.class, next(list, DetailForfaitActivity.class)).setup().get();
    }

    /** Taps a button of the dialog on top. */
    static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types a card number in the scan screen the activity started, sends it and waits for the screen to close. */
    static ScanNfcActivity scan(Activity from, String cardNumber) throws Exception {
        ScanNfcActivity scan = Robolectric.buildActivity(ScanNfcActivity.class, next(from, ScanNfcActivity.class)).setup().get();
        ((EditText) scan.findViewById(R.id.uidSkicard)).setText(cardNumber);
        scan.findViewById(R.id.btnSendUid).performClick();
        waitFor(scan::isFinishing);
        return scan;
    }
}
