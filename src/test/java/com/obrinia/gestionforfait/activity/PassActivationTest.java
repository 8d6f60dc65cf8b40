/*
 * Drives the pass activation flows end to end under Robolectric. Each test opens the pass list,
 * taps a row or detail button, answers the dialogs in order, and for card supports types a number
 * into the scan screen. A reload is detected by awaitList waiting for a pager adapter different
 * from the one captured with pages, so every reload check needs that capture taken before the
 * click. Assertions then read the reloaded Pass objects, toasts, the BLE advertiser shadow and the
 * local database.
 */
package com.obrinia.gestionforfait.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obrinia.gestionforfait.R;
import com.obrinia.gestionforfait.domain.ConstantBLE;
import com.obrinia.gestionforfait.objects.Pass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PassActivationTest extends PassTest {

    /** Row "activate" of the list, confirmed, then the support chosen by its dialog button. */
    private static void activateFromList(ChoixForfaitListActivity list, String activedPass, int supportButton) {
        // The two answers must follow the click in this order: the first confirms, the second
        // picks the support. answer asserts that the latest dialog is showing before it taps.
        row(list, activedPass).findViewById(R.id.activerForfait).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        answer(supportButton);
    }

    @Test
    public void activatingForMyselfOnQrCodeShowsTheQrOfTheActivatedPass() throws Exception {
        ChoixForfaitListActivity list = openList(identity(ChoixForfaitListActivity.class));
        DetailForfaitActivity detail = openDetail(list, "AV-5001");
        // This adapter is captured before the action, because awaitList only returns once the
        // pager holds a different one.
        PagerAdapter before = pages(list);
        detail.findViewById(R.id.btnActiverMoi).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        answer(AlertDialog.BUTTON_NEUTRAL); // QR CODE
        awaitList(list, before);
        // Activating from the detail screen closes it once the list has reloaded.
        assertTrue(detail.isFinishing());
        assertEquals("Qr_code", pass(list, "AV-5001").getSupport());

        // A new detail is opened because the earlier one is finishing, and it must render the QR
        // for the support just set.
        ImageView qr = openDetail(list, "AV-5001").findViewById(R.id.imgQRCode);
        assertEquals(View.VISIBLE, qr.getVisibility());
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The bitmap's pixels go through the ZXing reader, so the test checks that the code really
        // encodes the pass identifier, not just that an image is shown.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("AV-5001", content);
    }

    @Test
    public void activatingOnACardBindsItAndACardAlreadyUsedIsRefused() throws Exception {
        ChoixForfaitListActivity list = openList(identity(ChoixForfaitListActivity.class));
        activateFromList(list, "AV-5002", AlertDialog.BUTTON_NEGATIVE); // pass card
        answer(AlertDialog.BUTTON_POSITIVE); // I have one
        scan(list, "C3B2A104"); // the season pass's card, printed number
        // The refusal leaves the pass credited, so the same activation can be run again.
        assertEquals("This card is already linked to a pass.", ShadowToast.getTextOfLatestToast());
        assertEquals("credited", pass(list, "AV-5002").getStatus());

        // The flow is run again from the row to reach the scan screen a second time.
        activateFromList(list, "AV-5002", AlertDialog.BUTTON_NEGATIVE);
        answer(AlertDialog.BUTTON_POSITIVE);
        PagerAdapter before = pages(list);
        // Started from the list, no detail screen is there to close after the activation.
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // An uncaught exception on a background thread would not fail this test by itself. Routing
        // it into crash lets the assertNull below catch a crash after an activation started from
        // the list.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            scan(list, "a1b2c3d"); // an odd count of digits: its leading 0 left out
            awaitList(list, before);
        } finally {
            // Restoring the handler in finally means later tests get the previous handler back
            // even if the wait throws.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(crash.get());
        Pass pass = pass(list, "AV-5002");
        assertEquals("activated", pass.getStatus());
        assertEquals("Rfid", pass.getSupport());
        // The seven-digit input a1b2c3d is stored uppercased and left-padded with a 0 to eight
        // digits: 0A1B2C3D.
        assertEquals("0A1B2C3D", pass.getRfidUid());
    }

    @Test
    public void aPhoneActivationStartsTheECardAndAnotherSupportStopsIt() throws Exception {
        // The adapter is enabled first, since the request counts are read from the advertiser
        // obtained on the next line.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothLeAdvertiser advertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
        ChoixForfaitListActivity list = openList(identity(ChoixForfaitListActivity.class));
        PagerAdapter before = pages(list);
        activateFromList(list, "AV-5001", AlertDialog.BUTTON_POSITIVE); // smartphone
        // Exactly one advertisement request shows that the e-card started broadcasting after the
        // phone activation.
        waitFor(() -> shadowOf(advertiser).getAdvertisementRequestCount() == 1);
        awaitList(list, before);

        // try-with-resources closes the cursor. Column 3 holds the support, and column 1 must
        // equal the advertised service data decoded as UTF-8.
        try (Cursor pins = list.getDb().getAllData(ConstantBLE.TABLE_NAME1)) {
            assertTrue(pins.moveToFirst());
            assertEquals("Ecard_BLT", pins.getString(3));
            // Only the first service data entry of the last advertisement is compared.
            byte[] advertised = shadowOf(advertiser).getLastAdvertisingData().getServiceData().values().iterator().next();
            assertEquals(pins.getString(1), new String(advertised, StandardCharsets.UTF_8));
        }

        DetailForfaitActivity detail = openDetail(list, "AV-5001");
        detail.findViewById(R.id.btnChangerSupport).performClick();
        answer(AlertDialog.BUTTON_POSITIVE); // move it to a card
        answer(AlertDialog.BUTTON_POSITIVE); // I have one
        scan(detail, "0A0B0C0D");
        // The count falling back to 0 shows that moving the pass to a card stopped the
        // advertising.
        waitFor(() -> shadowOf(advertiser).getAdvertisementRequestCount() == 0);
        // awaitList returns the list, so the pass is read from its reloaded pages.
        assertEquals("Rfid", pass(awaitList(list, before), "AV-5001").getSupport());
    }

    @Test
    public void changingTheSupportMovesTheCardPassToThePhone() throws Exception {
        // asPaul puts the second test customer's identity extras on the intent, so the list shows
        // that customer's passes.
        ChoixForfaitListActivity list = openList(asPaul(identity(ChoixForfaitListActivity.class)));
        DetailForfaitActivity detail = openDetail(list, "AV-5101");
        assertEquals("Paul Durand", ((TextView) detail.findViewById(R.id.holder_pass_textView)).getText().toString());
        PagerAdapter before = pages(list);
        detail.findViewById(R.id.btnChangerSupport).performClick();
        // One confirmation is enough here: no support chooser or scan follows, unlike moving a
        // pass to a card.
        answer(AlertDialog.BUTTON_POSITIVE);
        awaitList(list, before);
        assertTrue(detail.isFinishing());
        assertEquals("Ecard_BLT", pass(list, "AV-5101").getSupport());
        // The card binding is cleared to an empty string, not left unset.
        assertEquals("", pass(list, "AV-5101").getRfidUid());
    }

    @Test
    public void givingAPassToAnotherAccountsPhoneNeedsAKnownCustomerNumber() throws Exception {
        ChoixForfaitListActivity list = openList(identity(ChoixForfaitListActivity.class));
        DetailForfaitActivity detail = openDetail(list, "AV-5001");
        detail.findViewById(R.id.btnAttribuerQqun).performClick();
        // In the give dialog the negative button is the smartphone choice, which shows the
        // customer number form.
        answer(AlertDialog.BUTTON_NEGATIVE); // smartphone
        View form = detail.findViewById(R.id.smartphone_infos_customer_fragment);
        assertEquals(View.VISIBLE, form.getVisibility());
        EditText number = detail.findViewById(R.id.input_customer_number_friend);

        // 9999 is not a known customer number, so the request fails with the service error and the
        // detail stays open.
        number.setText("9999");
        detail.findViewById(R.id.validate_smartphone_friend_button).performClick();
        // The button is disabled while the request runs; its being enabled again is how the test
        // knows the reply has arrived.
        waitFor(() -> detail.findViewById(R.id.validate_smartphone_friend_button).isEnabled());
        assertEquals("The service is unavailable, please try again later.", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());

        PagerAdapter before = pages(list);
        // 1002 is a known number, so the pass moves to that customer's phone and the detail
        // closes.
        number.setText("1002");
        detail.findViewById(R.id.validate_smartphone_friend_button).performClick();
        awaitList(list, before);
        assertTrue(detail.isFinishing());
        Pass given = pass(list, "AV-5001");
        assertEquals("1002", given.getCustomerNumberHolder());
        assertEquals("Ecard_BLT", given.getSupport());
    }
}
