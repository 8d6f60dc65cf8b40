/*
 * Holds this build's app-wide values: the backend and upload addresses, links opened from the app,
 * SharedPreferences keys, the app and site identifiers, the home screen's class name, the season,
 * a latitude and longitude pair, feature flags and contact details. Every member is static, and
 * showTutoPass is the only one that is not final.
 */
package com.obrinia.avoriaz.domain;

/**
 * This app's settings: preference keys, the site and application identifiers, the server address
 * and the external links. SplashScreenActivity copies them into ConstantCore for the shared core.
 */
public class Constant {
    /** The backend: the server stand-in on this machine (stubs/server), or the api.host setting. */
    public static final String API_HOST = System.getProperty("api.host", "http://localhost:8089/api");
    /**
     * Same host and port as API_HOST's default, but fixed: setting the api.host property does not
     * move the upload address.
     */
    public static final String API_HOST_UPLOAD = "http://localhost:8089/upload";
    public static final String LINK_CGU = "https://resort.example/cgu";
    public static final String ABOUT_DATA = "https://resort.example/donnees-personnelles";
    public static final String LINK_WEBCAMS = "https://webcams.resort.example/";

    /**
     * Name of the SharedPreferences file; the keys below name entries inside it.
     */
    public static final String PREF = "PREF";
    /**
     * The key strings are what is stored on the device, so renaming one leaves values saved under
     * the old string unread. Note that YST_UID stores under "UID", not under its constant name.
     */
    public static final String YST_CGU_ACCEPT = "YST_CGU_ACCEPT";
    public static final String YST_USER_MAIL = "YST_USER_MAIL";
    public static final String YST_USER_PASSWORD = "YST_USER_PASSWORD";
    public static final String YST_UID = "UID";
    public static final String PARTNER_ID = "PARTNER_ID";
    public static final String FIRSTNAME = "FIRSTNAME";
    public static final String LASTNAME = "LASTNAME";
    public static final String YST_FIRST_LOGIN = "YST_FIRST_LOGIN";
    public static final String YST_PATH_IMAGE_PROFIL = "YST_PATH_IMAGE_PROFIL";
    public static final String LANGUAGE = "LANGUAGE";
    public static final String NEWSLETTER = "NEWSLETTER";
    public static final String NOTATION = "NOTATION";

    public static final String APP_ID = "SKI01";
    public static final String SITE_ID = "90";
    public static final String PACKAGE_NAME = "com.obrinia.avoriaz";
    /**
     * Starts with a dot: this is a class name relative to PACKAGE_NAME, not a fully qualified one.
     */
    public static final String CLASS_HOME = ".activity.HomeActivity";
    public static final String SAISON = "hiver";
    /**
     * Decimal degrees, latitude first, then longitude.
     */
    public static final double LATITUDE = 46.1907;
    public static final double LONGITUDE = 6.7725;

    /** The pass-number module this flag would open is not part of this program. */
    public static final boolean SKIPASS = false;
    /**
     * Feature flags are fixed at build time, so switching a feature means changing this file and
     * rebuilding.
     */
    public static final boolean PHOTOS = false;
    public static final boolean SKIMOVIE_ENABLED = true;
    public static final String ARTICLE_ID = "1";
    public static final boolean LIAISON_PLAN = true;
    /**
     * Tutorial panels are named by strings here, not by resource ids.
     */
    public static final String[] PANNEAUX_TUTO_PASS = {"tuto_pass_1", "tuto_pass_2", "tuto_pass_3"};
    public static final boolean LAUNCH_TUTO_PASS = true;
    /**
     * Not final, so other code can change it at run time, while LAUNCH_TUTO_PASS stays fixed.
     */
    public static boolean showTutoPass = true;

    public static final String CONTACT_STATION_MAIL = "contact@resort.example";
    public static final String CONTACT_DEV_MAIL = "dev@resort.example";
    public static final String CONTACT_STATION_TEL = "+33 4 00 00 00 00";
    /**
     * Short number with no prefix, unlike CONTACT_STATION_TEL, which carries the international
     * prefix and spaces.
     */
    public static final String URGENCE_TEL = "112";
    public static final String facebook_url_station = "https://facebook.example/resort";
    /**
     * twitter_station and instagram_station are bare account names, while the Facebook and YouTube
     * entries are full addresses.
     */
    public static final String twitter_station = "resort";
    public static final String youtube_station = "https://youtube.example/resort";
    public static final String instagram_station = "resort";
}
