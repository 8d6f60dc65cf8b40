package com.obrinia.testing;

import static org.junit.Assert.assertTrue;

import android.content.Intent;


import com.obrinia.avoriaz.domain.Constant;
import com.obrinia.core.domain.ConstantCore;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the screen tests: the server stand-in running in this JVM, ConstantCore filled from the
 * app's Constant as SplashScreenActivity does at each start, and a wait for replies on the main
 * looper.
 */
public abstract class AppTest {

    @Before
    public void startServerAndCore() throws Exception {
        StubServer.start();
        ConstantCore.API_HOST = Constant.API_HOST;
        ConstantCore.API_HOST_UPLOAD = Constant.API_HOST_UPLOAD;
        ConstantCore.LINK_CGU = Constant.LINK_CGU;
        ConstantCore.ABOUT_DATA = Constant.ABOUT_DATA;
        ConstantCore.YST_CGU_ACCEPT = Constant.YST_CGU_ACCEPT;
        ConstantCore.PREF = Constant.PREF;
        ConstantCore.YST_USER_MAIL = Constant.YST_USER_MAIL;
        ConstantCore.YST_USER_PASSWORD = Constant.YST_USER_PASSWORD;
        ConstantCore.YST_UID = Constant.YST_UID;
        ConstantCore.PARTNER_ID = Constant.PARTNER_ID;
        ConstantCore.FIRSTNAME = Constant.FIRSTNAME;
        ConstantCore.LASTNAME = Constant.LASTNAME;
        ConstantCore.YST_FIRST_LOGIN = Constant.YST_FIRST_LOGIN;
        ConstantCore.APP_ID = Constant.APP_ID;
        ConstantCore.SITE_ID = Constant.SITE_ID;
        ConstantCore.YST_PATH_IMAGE_PROFIL = Constant.YST_PATH_IMAGE_PROFIL;
        ConstantCore.CLASS_HOME = Constant.PACKAGE_NAME + Constant.CLASS_HOME;
        ConstantCore.LATITUDE = Constant.LATITUDE;
        ConstantCore.LONGITUDE = Constant.LONGITUDE;
        ConstantCore.SKIPASS = Constant.SKIPASS;
        ConstantCore.PHOTOS = Constant.PHOTOS;
        ConstantCore.SKIMOVIE_ENABLED = Constant.SKIMOVIE_ENABLED;
        ConstantCore.ARTICLE_ID = Constant.ARTICLE_ID;
        ConstantCore.LIAISON_PLAN = Constant.LIAISON_PLAN;
        ConstantCore.LANGUAGE = Constant.LANGUAGE;
        ConstantCore.SAISON = Constant.SAISON;
        ConstantCore.PANNEAUX_TUTO_PASS = Constant.PANNEAUX_TUTO_PASS;
        ConstantCore.LAUNCH_TUTO_PASS = Constant.LAUNCH_TUTO_PASS;
        ConstantCore.showTutoPass = Constant.showTutoPass;
        ConstantCore.PACKAGE_NAME = Constant.PACKAGE_NAME;
    }

    /** The identity extras HomeActivity hands to each screen it opens. */
    protected static Intent identity(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("UID", "uid-1").putExtra("EMAIL", "anne@resort.example")
                .putExtra("PARTNER_ID", "1001").putExtra("FIRSTNAME", "Anne").putExtra("LASTNAME", "Martin")
                .putExtra("FIREBASE_TOKEN", (String) null);
    }

    /** Runs the main looper until the condition holds, as replies arrive from the server. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
