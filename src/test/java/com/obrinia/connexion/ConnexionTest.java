/*
 * Checks the sign-in module's screens against the stub account server: landing to login, sign-in
 * with typed or stored email, refusal of a wrong password or blank email, the terms screen, and
 * the password reset request. Before each test, the core constant naming the home screen is
 * pointed at the empty Home activity, so screens that open home start that class. signIn() builds
 * the login screen from a given intent, fills the fields and presses login. The tests then read
 * the next started intent and the preferences the login wrote.
 */
package com.obrinia.connexion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obrinia.connexion.activity.CguActivity;
import com.obrinia.connexion.activity.ChangePasswordActivity;
import com.obrinia.connexion.activity.LoginActivity;
import com.obrinia.connexion.activity.MainActivity;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;

@RunWith(RobolectricTestRunner.class)
public class ConnexionTest extends AppTest {

    /** Stands for the home screen named by ConstantCore.CLASS_HOME. */
    public static class Home extends Activity {
    }

    @Before
    public void homeClass() {
        // CLASS_HOME is a mutable static, so it is set again before every test.
        ConstantCore.CLASS_HOME = Home.class.getName();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
    }

    private static LoginActivity signIn(Intent intent, String mail, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // A null mail leaves the field as the screen filled it, so a test can rely on an email
        // already stored in preferences.
        if (mail != null) {
            ((EditText) login.findViewById(R.id.input_mail)).setText(mail);
        }
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void signingInStoresTheSessionAndOpensTheTerms() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("FIREBASE_TOKEN", "tok")).setup().get();
        main.findViewById(R.id.btnConnexion).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // The typed email has upper case and a trailing space, but the value stored below is
        // trimmed and lower-cased.
        LoginActivity login = signIn(toLogin, "Anne@resort.example ", "Neige-2026");
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(CguActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("uid-1", next.getStringExtra("UID"));
        assertEquals("1001", next.getStringExtra("PARTNER_ID"));
        // The FIREBASE_TOKEN extra given to the landing screen travels through login to the terms
        // screen.
        assertEquals("tok", next.getStringExtra("FIREBASE_TOKEN"));
        SharedPreferences p = prefs();
        assertTrue(p.getBoolean(ConstantCore.YST_FIRST_LOGIN, false));
        assertEquals("anne@resort.example", p.getString(ConstantCore.YST_USER_MAIL, ""));
        assertEquals("Neige-2026", p.getString(ConstantCore.YST_USER_PASSWORD, ""));
        assertEquals("uid-1", p.getString(ConstantCore.YST_UID, ""));
        assertEquals("Martin", p.getString(ConstantCore.LASTNAME, ""));
    }

    @Test
    public void signingInWithTermsAcceptedOpensHome() throws Exception {
        // Only the email and the terms acceptance are stored; the password is typed, and the
        // screen must fill the email field itself.
        prefs().edit().putString(ConstantCore.YST_USER_MAIL, "paul@resort.example")
                .putBoolean(ConstantCore.YST_CGU_ACCEPT, true).commit();
        LoginActivity login = signIn(new Intent(), null, "Piste-42");
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        // With terms already accepted, login skips the terms screen and opens the class set in
        // homeClass().
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertEquals("Paul", next.getStringExtra("FIRSTNAME"));
        assertEquals("paul@resort.example", next.getStringExtra("EMAIL"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity login = signIn(new Intent(), "anne@resort.example", "Neige-2025");
        // Waiting for any toast covers the server's late answer; the next line then checks that it
        // is the failure text.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().getBoolean(ConstantCore.YST_FIRST_LOGIN, false));
    }

    @Test
    public void emptyEmailIsRefused() {
        LoginActivity login = signIn(new Intent(), "  ", "Neige-2026");
        // A blank email is caught on the field itself: an error is set and no toast follows.
        assertNotNull(((EditText) login.findViewById(R.id.input_mail)).getError());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void termsStartOnlyWhenTickedAndRecordTheChoices() throws Exception {
        CguActivity cgu = Robolectric.buildActivity(CguActivity.class, identity(CguActivity.class)).setup().get();
        View start = cgu.findViewById(R.id.btnStart);
        View terms = cgu.findViewById(R.id.cguCheckbox);
        // Start is INVISIBLE, not GONE, until the terms box is ticked, and hides again when it is
        // unticked.
        assertEquals(View.INVISIBLE, start.getVisibility());
        terms.performClick();
        assertEquals(View.VISIBLE, start.getVisibility());
        terms.performClick();
        assertEquals(View.INVISIBLE, start.getVisibility());
        terms.performClick();
        ((CheckBox) cgu.findViewById(R.id.newsletterCheckbox)).setChecked(true);
        start.performClick();

        assertTrue(prefs().getBoolean(ConstantCore.YST_CGU_ACCEPT, false));
        // The newsletter choice is stored as the string "true" under the literal key NEWSLETTER,
        // unlike the boolean terms flag.
        assertEquals("true", prefs().getString("NEWSLETTER", ""));
        Intent home = shadowOf(cgu).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals("uid-1", home.getStringExtra("UID"));
        // Waiting on both the toast and the server's LANGUAGE value shows the choices reached the
        // account after home was opened.
        waitFor(() -> cgu.getString(R.string.newsletterPref).equals(ShadowToast.getTextOfLatestToast())
                && "EN".equals(stored("LANGUAGE")));
        assertEquals(true, Accounts.account("1001").get("NEWSLETTER"));
    }

    private static String stored(String key) {
        try {
            return Accounts.account("1001").getString(key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void passwordScreenSendsTheResetForTheTypedEmail() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ((EditText) login.findViewById(R.id.input_mail)).setText("nobody@resort.example");
        login.findViewById(R.id.btnForgotPassword).performClick();
        Intent forgot = shadowOf(login).getNextStartedActivity();
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, forgot).setup().get();
        EditText mail = screen.findViewById(R.id.input_mail);
        assertEquals("nobody@resort.example", mail.getText().toString());

        // An address with no account is refused with the error toast, and the screen stays open.
        screen.findViewById(R.id.btnSendMail).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.error_send_mail_password), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // The same account written in mixed case is accepted, so the address is matched without
        // regard to case.
        mail.setText("Anne@Resort.example");
        screen.findViewById(R.id.btnSendMail).performClick();
        waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.email_password_sent), ShadowToast.getTextOfLatestToast());
    }
}
