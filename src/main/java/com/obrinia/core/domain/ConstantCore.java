/*
 * Holds settings for the shared core in public static fields, one copy per process, readable and
 * writable from anywhere. Until assigned, the strings and the array are null, the doubles 0 and
 * the booleans false, so core code that reads them before they are copied sees those defaults.
 */
package com.obrinia.core.domain;

/**
 * The values the shared core reads, copied from the app's Constant by SplashScreenActivity's
 * activateModuleCore at each start.
 */
public class ConstantCore {
    public static String API_HOST;
    public static String API_HOST_UPLOAD;
    public static String LINK_CGU;
    public static String ABOUT_DATA;
    public static String YST_CGU_ACCEPT;
    public static String PREF;
    public static String YST_USER_MAIL;
    public static String YST_USER_PASSWORD;
    public static String YST_UID;
    public static String PARTNER_ID;
    public static String FIRSTNAME;
    public static String LASTNAME;
    public static String YST_FIRST_LOGIN;
    public static String APP_ID;
    public static String SITE_ID;
    public static String YST_PATH_IMAGE_PROFIL;
    /**
     * Plain doubles, so an unset position reads as 0, 0 rather than null.
     */
    public static double LATITUDE;
    public static double LONGITUDE;
    public static String CLASS_HOME;
    public static boolean SKIPASS;
    public static boolean PHOTOS;
    public static boolean SKIMOVIE_ENABLED;
    public static String ARTICLE_ID;
    public static boolean LIAISON_PLAN;
    public static String LANGUAGE;
    public static String SAISON;
    public static String[] PANNEAUX_TUTO_PASS;
    public static boolean LAUNCH_TUTO_PASS;
    public static boolean showTutoPass;
    public static String PACKAGE_NAME;
}
