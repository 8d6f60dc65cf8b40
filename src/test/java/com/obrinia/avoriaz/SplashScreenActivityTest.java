/*
 * Follows the splash screen's routing from a launcher start. The cases are a first sign-in through
 * the landing, login and terms screens; a stored session that signs in again online and loads
 * passes; the offline start; and refused location permission. launch() builds the splash and
 * advances the clock past its pause, and next() checks the class of the screen an activity starts.
 * Each following screen is built from that intent so its extras carry along the chain.
 * signedInBefore() writes the preferences that a completed sign-in with accepted terms leaves
 * behind.
 */
package com.obrinia.avoriaz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.obrinia.avoriaz.activity.HomeActivity;
import com.obrinia.avoriaz.activity.SplashScreenActivity;
import com.obrinia.avoriaz.domain.Constant;
import com.obrinia.connexion.activity.CguActivity;
import com.obrinia.connexion.activity.LoginActivity;
import com.obrinia.connexion.activity.MainActivity;
import com.obrinia.gestionforfait.domain.ConstantBLE;
import com.obrinia.gestionforfait.services.SQLiteDataBaseBLE;
import com.obrinia.testing.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubserver.Accounts;
import stubserver.Data;
import stubserver.Passes;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest extends AppTest {

    /**
     * Granting both fine and background location before launch lets the routing tests proceed
     * without the permission dialogs that the last test walks through.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};

    /** Launches the splash as the launcher does and lets its 2 s pause run. */
    private static SplashScreenActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        // Two seconds of main-looper time covers the splash's pause, so routing has run when the
        // caller looks for the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    /** Waits for the next screen the activity starts and checks its class. */
    private static Intent next(Activity from, Class<?> screen) throws Exception {
        // peek leaves the intent queued, so the get on the next line still returns it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Stores the session of an earlier sign-in, with the terms accepted. */
    private static void signedInBefore(String mail, String password) {
        // commit() writes synchronously, so the values are in place before launch() creates the
        // splash.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE).edit()
                .putBoolean(Constant.YST_FIRST_LOGIN, true).putBoolean(Constant.YST_CGU_ACCEPT, true)
                .putString(Constant.YST_USER_MAIL, mail).putString(Constant.YST_USER_PASSWORD, password)
                .putString(Constant.YST_UID, "uid-1").putString(Constant.PARTNER_ID, "1001")
                .putString(Constant.FIRSTNAME, "Anne").putString(Constant.LASTNAME, "Martin").commit();
    }

    @Test
    public void firstStartLeadsThroughSignInAndTermsToHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // With no stored session, the splash sends the user to the landing screen.
        Intent landing = next(launch(), MainActivity.class);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, landing).setup().get();
        main.findViewById(R.id.btnConnexion).performClick();
        // Each screen is built from the intent the previous one started, so extras set along the
        // way reach it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(main, LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.input_mail)).setText("anne@resort.example");
        ((EditText) login.findViewById(R.id.input_password)).setText("Neige-2026");
        login.findViewById(R.id.btnLogin).performClick();

        CguActivity terms = Robolectric.buildActivity(CguActivity.class, next(login, CguActivity.class)).setup().get();
        // The terms box must be ticked before the start button is pressed, or start stays hidden.
        terms.findViewById(R.id.cguCheckbox).performClick();
        terms.findViewById(R.id.btnStart).performClick();
        Intent home = next(terms, HomeActivity.class);
        assertEquals("uid-1", home.getStringExtra("UID"));
        assertEquals("Anne", home.getStringExtra("FIRSTNAME"));
    }

    @Test
    public void storedCredentialsSignInCheckThePassesAndOpenHome() throws Exception {
        // Resetting the pass stub first gives a known state for the single pass expected below.
        Passes.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        signedInBefore("paul@resort.example", "Piste-42");
        Intent home = next(launch(), HomeActivity.class);
        assertEquals("uid-2", home.getStringExtra("UID"));
        assertEquals("1002", home.getStringExtra("PARTNER_ID"));
        assertEquals("Paul", home.getStringExtra("FIRSTNAME"));
        // Paul's one active pass is now in the e-card table.
        try (Cursor rows = new SQLiteDataBaseBLE(RuntimeEnvironment.getApplication()).getAllData(ConstantBLE.TABLE_NAME1)) {
            rows.moveToFirst();
            assertEquals(1, rows.getCount());
            assertEquals("667120", rows.getString(1));
        }
        // A new account, which holds no pass yet, gets an empty answer and reaches home as well.
        JSONArray accounts = Data.get("accounts").getJSONArray("accounts");
        accounts.put(new JSONObject(Accounts.account("1002").toString())
                .put("UID", "uid-3").put("PARTNER_ID", "1003").put("EMAIL", "claire@resort.example"));
        try {
            signedInBefore("claire@resort.example", "Piste-42");
            assertEquals("1003", next(launch(), HomeActivity.class).getStringExtra("PARTNER_ID"));
        } finally {
            accounts.remove(accounts.length() - 1);
        }
    }

    @Test
    public void offlineAStoredIdentityOpensHomeAndAnIncompleteOneTheLanding() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // A null active network means no connection, yet the stored identity alone must still
        // reach home.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        signedInBefore("anne@resort.example", "Neige-2026");
        Intent home = next(launch(), HomeActivity.class);
        assertEquals("1001", home.getStringExtra("PARTNER_ID"));
        assertEquals("Martin", home.getStringExtra("LASTNAME"));

        // Blanking one stored name field leaves the identity incomplete, which sends the offline
        // start to the landing screen instead.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE).edit().putString(Constant.LASTNAME, "").commit();
        next(launch(), MainActivity.class);
    }

    @Test
    public void refusedLocationStillLeadsToSignIn() throws Exception {
        // No permission is granted here, so the splash first shows its explanation dialog.
        SplashScreenActivity splash = launch();
        // The explanation, then Android's request, refused three times; the reminder after the
        // first two asks again.
        for (int refusal = 1; refusal <= 3; refusal++) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
            // The refusal is fed straight into the callback, because Robolectric shows no system
            // permission dialog to answer.
            splash.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
            if (refusal < 3) {
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
        }
        // After the third refusal no reminder is answered; only the pause remains before routing
        // to the landing screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(splash, MainActivity.class);

        // One refusal, then the reminder dismissed.
        splash = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        splash.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        // Cancelling the reminder must end the prompts just as three refusals do.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(splash, MainActivity.class);
    }
}
