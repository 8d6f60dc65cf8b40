/*
 * Exercises the settings screen against the stub account server. The newsletter switch and
 * language buttons are checked both in the server's stored account and in the local preferences.
 * Deleting an account must return to the splash screen and stop the GPS service. prefs() reads
 * local state and stored() reads server state, turning any lookup failure into a test failure so
 * it can sit inside waitFor conditions.
 */
package com.obrinia.avoriaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Switch;

import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.android.play.core.splitinstall.zzx;
import com.obrinia.avoriaz.activity.SettingsActivity;
import com.obrinia.avoriaz.activity.SplashScreenActivity;
import com.obrinia.avoriaz.domain.Constant;
import com.obrinia.avoriaz.services.GPS_Service;
import com.obrinia.testing.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.Accounts;
import stubserver.Data;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE);
    }

    /**
     * Any failure, including a null account or a missing key, becomes an AssertionError, so
     * callers need no checked-exception handling.
     */
    private static String stored(String partnerId, String key) {
        try {
            return Accounts.account(partnerId).get(key).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theSwitchAndTheLanguagesAreRecordedByTheServer() throws Exception {
        // Stored as the string "true", not a boolean, and the switch must show it as checked once
        // the screen is set up.
        prefs().edit().putString(Constant.NEWSLETTER, "true").commit();
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class, identity(SettingsActivity.class)).setup();
        SettingsActivity settings = screen.get();
        Switch newsletter = settings.findViewById(R.id.switchNL);
        assertTrue(newsletter.isChecked());

        newsletter.setChecked(false);
        // Both sides must agree, the server account and the local preference each holding "false",
        // before the toast is checked.
        waitFor(() -> "false".equals(stored("1001", "NEWSLETTER")) && "false".equals(prefs().getString(Constant.NEWSLETTER, "")));
        assertEquals(settings.getString(R.string.newsletterPref), ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.languageFrench).performClick();
        // The server keeps the language in upper case while the preference keeps it in lower case,
        // as each pair of assertions shows.
        waitFor(() -> "FR".equals(stored("1001", "LANGUAGE")));
        assertEquals("fr", prefs().getString(Constant.LANGUAGE, ""));
        settings.findViewById(R.id.languageEnglish).performClick();
        waitFor(() -> "EN".equals(stored("1001", "LANGUAGE")));
        assertEquals("en", prefs().getString(Constant.LANGUAGE, ""));

        // Play's listener registry reports the language installed: the screen restarts once, and
        // once destroyed it listens no more. A restart the install already reported, as for a
        // language an earlier test left in place, is set aside first.
        shadowOf(settings).clearNextStartedActivities();
        // A session in INSTALLED state listing the language code en, with every other field zero
        // or empty.
        SplitInstallSessionState installed = SplitInstallSessionState.create(1, SplitInstallSessionStatus.INSTALLED, 0, 0, 0, new ArrayList<>(), Arrays.asList("en"));
        zzx.zzg(settings).zzk(installed);
        assertEquals(SettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // A second read returning null proves exactly one restart was started for the report.
        assertNull(shadowOf(settings).getNextStartedActivity());
        // Destroying the controller before repeating the same report separates the two cases: the
        // state that restarted the screen must now start nothing.
        screen.destroy();
        zzx.zzg(settings).zzk(installed);
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void deletingTheAccountReturnsToTheSplash() throws Exception {
        // Account 1003 is a copy of 1002 with a new partner id and UID, added straight to the
        // server data, so the deletion acts on the copy and not on 1002.
        JSONObject account = new JSONObject(Accounts.account("1002").toString()).put("PARTNER_ID", "1003").put("UID", "uid-3");
        Data.get("accounts").getJSONArray("accounts").put(account);
        prefs().edit().putString(Constant.LANGUAGE, "en").putString(Constant.PARTNER_ID, "1003").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                identity(SettingsActivity.class).putExtra("PARTNER_ID", "1003").putExtra("UID", "uid-3")).setup().get();

        settings.findViewById(R.id.btnUnsubscribe).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(settings::isFinishing);

        assertNull(Accounts.account("1003"));
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals(GPS_Service.class.getName(), shadowOf(settings).getNextStoppedService().getComponent().getClassName());
        // Only the language survives the deletion: the preferences hold exactly one entry, and it
        // is en.
        assertEquals(1, prefs().getAll().size());
        assertEquals("en", prefs().getString(Constant.LANGUAGE, ""));
    }
}
