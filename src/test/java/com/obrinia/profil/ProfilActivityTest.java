/*
 * Checks the profile screen and its edit form against the stub server. open starts ProfilActivity
 * with a given intent and waits until linearLayout2 becomes visible, which marks a loaded profile.
 * It returns the controller so that a test can pause and resume the same screen after the form
 * saves. The edit test follows the intent from the edit button into ModifProfilActivity and back.
 */
package com.obrinia.profil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrinia.profil.activity.ModifProfilActivity;
import com.obrinia.profil.activity.ProfilActivity;
import com.obrinia.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfilActivityTest extends AppTest {

    /**
     * Static so that it needs no test state. The caller chooses the intent: either the test user's
     * identity or explicit extras.
     */
    private static ActivityController<ProfilActivity> open(Intent intent) throws Exception {
        ActivityController<ProfilActivity> controller = Robolectric.buildActivity(ProfilActivity.class, intent).setup();
        // The content block turns visible only once the profile is loaded, so reading fields
        // before this would see empty text.
        waitFor(() -> controller.get().findViewById(R.id.linearLayout2).getVisibility() == View.VISIBLE);
        return controller;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredProfile() throws Exception {
        ProfilActivity profil = open(identity(ProfilActivity.class)).get();
        assertEquals("Anne Martin", text(profil, R.id.nomPrenom));
        assertEquals("annem", text(profil, R.id.pseudo));
        assertEquals("anne@resort.example", text(profil, R.id.mailProfil));
        assertEquals("06 12 34 56 78", text(profil, R.id.telephone));
        assertEquals("12 rue des Sapins", text(profil, R.id.adresse1));
        assertEquals("Chalet Les Lupins", text(profil, R.id.adresse2));
        assertEquals("74110", text(profil, R.id.codePostal));
        assertEquals("Montvalant", text(profil, R.id.ville));
        assertEquals("France", text(profil, R.id.pays));
        // When loading ends the spinner becomes INVISIBLE, not GONE, so it keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, profil.findViewById(R.id.chargement).getVisibility());
    }

    @Test
    public void editingShowsTheNewValuesOnTheProfile() throws Exception {
        // A second account, given by its UID, EMAIL and PARTNER_ID extras, whose stored profile
        // has no address.
        ActivityController<ProfilActivity> controller = open(new Intent().putExtra("UID", "uid-2")
                .putExtra("EMAIL", "paul@resort.example").putExtra("PARTNER_ID", "1002"));
        ProfilActivity profil = controller.get();
        // With no address stored, the whole address block is removed.
        assertEquals(View.GONE, profil.findViewById(R.id.blocAddress).getVisibility());

        profil.findViewById(R.id.btnEditProfile).performClick();
        Intent edit = shadowOf(profil).getNextStartedActivity();
        // The form is built from the very intent the profile screen sent, so the prefilled names
        // prove that the profile passed its data on.
        ModifProfilActivity form = Robolectric.buildActivity(ModifProfilActivity.class, edit).setup().get();
        assertEquals("Paul", ((EditText) form.findViewById(R.id.editPrenom)).getText().toString());
        assertEquals("Durand", ((EditText) form.findViewById(R.id.editNom)).getText().toString());
        ((EditText) form.findViewById(R.id.editPseudo)).setText("pdurand");
        ((EditText) form.findViewById(R.id.editTel)).setText("07 98 76 54 32");
        ((EditText) form.findViewById(R.id.editAdresse1)).setText("5 chemin du Lac");
        ((EditText) form.findViewById(R.id.editCodePostal)).setText("74260");
        ((EditText) form.findViewById(R.id.editVille)).setText("Montvalant");
        form.findViewById(R.id.btnSave).performClick();
        // Finishing marks that the save went through; the profile has not been refreshed yet.
        waitFor(form::isFinishing);

        // Pause then resume is what makes the profile reload, so the new values show only after
        // this.
        controller.pause().resume();
        waitFor(() -> text(profil, R.id.adresse1).equals("5 chemin du Lac"));
        // The address block reappears once an address exists.
        assertEquals(View.VISIBLE, profil.findViewById(R.id.blocAddress).getVisibility());
        assertEquals("74260", text(profil, R.id.codePostal));
        assertEquals("07 98 76 54 32", text(profil, R.id.telephone));
        assertEquals("pdurand", text(profil, R.id.pseudo));
        // The full name is first name, a space, then surname: "Paul" + " " + "Durand".
        assertEquals("Paul Durand", text(profil, R.id.nomPrenom));
    }

    @Test
    public void resetButtonSendsTheReset() throws Exception {
        ProfilActivity profil = open(identity(ProfilActivity.class)).get();
        View reset = profil.findViewById(R.id.btnResetMdp);
        reset.performClick();
        // The button is disabled while the request is in flight, so a second tap cannot send a
        // second reset.
        assertFalse(reset.isClickable());
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(profil.getString(R.string.email_password_sent), ShadowToast.getTextOfLatestToast());
        // It becomes clickable again once the reply's toast has been shown.
        assertTrue(reset.isClickable());
    }
}
