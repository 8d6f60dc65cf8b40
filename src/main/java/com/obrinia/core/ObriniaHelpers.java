/*
 * Turns each backend operation into the JSON text of one request. Every public method passes its
 * fixed operation name and its arguments, paired with upper-case keys, to the private message
 * builder, which returns the finished string. The methods share no state and need no call order.
 * Every value is a String, so it reaches the JSON as quoted text even when it holds a number such
 * as a coordinate. A JSONException raised while building is passed on to the caller.
 */
package com.obrinia.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON text of each request the app sends to the backend: "Function" names the
 * operation, the other keys are upper case. A null value leaves its key out.
 */
public class ObriniaHelpers {

    /**
     * keysAndValues must alternate key then value: each key sits at an even index and is cast to
     * String, and its value follows it. An odd count runs past the end of the array at the last
     * key, and a key that is not a String fails the cast.
     */
    private static String message(String function, Object... keysAndValues) throws JSONException {
        JSONObject message = new JSONObject();
        // Function is put first, so a pair that reused the key Function would replace it, just as
        // any repeated key replaces its earlier value.
        message.put("Function", function);
        // Steps by two so each pass handles one key and its value. For generateMessageMeteo("5"),
        // the loop runs once with i = 0 and puts SITE_ID with "5", giving an object with Function
        // GET_METEO and SITE_ID "5".
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // Only the text leaves this method; the JSONObject is dropped, so a caller cannot add keys
        // to a request afterwards.
        return message.toString();
    }

    /**
     * Nine pairs follow Function. A null firebaseToken, for example, yields a request with no
     * FIREBASE_TOKEN key while the other eight keys stay.
     */
    public static String generateAuthMessage(String email, String password, String deviceName, String androidVersion, String appVersion, String macAddress, String appId, String firebaseToken, String appIdDevice) throws JSONException {
        return message("AUTHENTIFICATION",
                "EMAIL", email,
                "PASSWORD", password,
                "DEVICE_NAME", deviceName,
                "ANDROID_VERSION", androidVersion,
                "APP_VERSION", appVersion,
                "MAC_ADDRESS", macAddress,
                "APP_ID", appId,
                "FIREBASE_TOKEN", firebaseToken,
                "APP_ID_DEVICE", appIdDevice);
    }

    /**
     * Names one pass by partner, user, site and app; any null id drops its key instead of sending
     * a null value.
     */
    public static String generateMessageCheckActivatedPass(String partnerId, String uid, String siteId, String appId) throws JSONException {
        return message("CHECK_ACTIVATED_PASS",
                "PARTNER_ID", partnerId,
                "UID", uid,
                "SITE_ID", siteId,
                "APP_ID", appId);
    }

    public static String generateMessageSetNewsletter(String appId, String partnerId, String uid, String newsletter) throws JSONException {
        return message("SET_NEWSLETTER",
                "APP_ID", appId,
                "PARTNER_ID", partnerId,
                "UID", uid,
                "NEWSLETTER", newsletter);
    }

    public static String generateMessageSetLanguage(String siteId, String partnerId, String language, String uid) throws JSONException {
        return message("SET_LANGUAGE",
                "SITE_ID", siteId,
                "PARTNER_ID", partnerId,
                "LANGUAGE", language,
                "UID", uid);
    }

    public static String generateMessageDeleteAccount(String appId, String partnerId, String uid) throws JSONException {
        // All three ids go in a single call to message; the pair order here only affects the order
        // in which keys are put.
        return message("DELETE_ACCOUNT", "APP_ID", appId, "PARTNER_ID", partnerId, "UID", uid);
    }

    public static String generateChangementPasswordMessage(String email, String appId) throws JSONException {
        return message("REQUEST_RESETPASSWORD", "EMAIL", email, "APP_ID", appId);
    }

    public static String generateChangementPasswordMessageJB(String email) throws JSONException {
        // Unlike the REQUEST_RESETPASSWORD request above, this one sends the email alone, with no
        // APP_ID.
        return message("RESET_PASSWORD_JB", "EMAIL", email);
    }

    public static String generateMessageGetProfil(String partnerId, String uid, String appId) throws JSONException {
        return message("GET_INFO_ACCOUNT",
                "PARTNER_ID", partnerId,
                "UID", uid,
                "APP_ID", appId);
    }

    /**
     * dateTime goes under DATE unchanged, so the caller must already have written it in the form
     * the backend reads. The seven arguments become seven keys after Function.
     */
    public static String generateMessageActiveSkiMovie(String partnerId, String uid, String siteId, String articleId, String dateTime, String product, String renewal) throws JSONException {
        return message("ACTIVESOUSCRIPTION",
                "PARTNER_ID", partnerId,
                "UID", uid,
                "SITE_ID", siteId,
                "ARTICLE_ID", articleId,
                "DATE", dateTime,
                "PRODUCT", product,
                "RENEWAL", renewal);
    }

    public static String generateMessageCountNotif(String appId, String uid, String partnerId, String firebaseToken) throws JSONException {
        // The Firebase token rides along with the ids here, as in the authentication request,
        // under the same FIREBASE_TOKEN key.
        return message("GET_COUNT_NEW_NOTIFICATION",
                "APP_ID", appId,
                "UID", uid,
                "PARTNER_ID", partnerId,
                "FIREBASE_TOKEN", firebaseToken);
    }

    public static String generateMessageGetNotifications(String appId, String uid, String partnerId) throws JSONException {
        return message("GET_NOTIFICATION",
                "APP_ID", appId,
                "UID", uid,
                "PARTNER_ID", partnerId);
    }

    public static String generateMessageInfosHome(String siteId) throws JSONException {
        // Many site-level reads take only SITE_ID and differ by Function alone, so a wrong siteId
        // silently asks for another site's data.
        return message("GET_INFO_HOME_PAGE", "SITE_ID", siteId);
    }

    public static String generateMessageGetPointsRemarquables(String siteId) throws JSONException {
        return message("GET_POI_V2", "SITE_ID", siteId);
    }

    public static String generateMessageGetPoiPlan(String siteId) throws JSONException {
        return message("GET_POI_PLAN", "SITE_ID", siteId);
    }

    public static String generateMessageGetLiaisons(String siteId) throws JSONException {
        return message("GET_LIAISONS", "SITE_ID", siteId);
    }

    public static String generateMessageGetNotifOffline(String siteId, String partnerId, String uid) throws JSONException {
        return message("GET_NOTIFICATION_OFFLINE",
                "SITE_ID", siteId,
                "PARTNER_ID", partnerId,
                "UID", uid);
    }

    public static String generateMessageGetZoneOffline(String siteId) throws JSONException {
        return message("GET_ZONES_NOTIF_OFFLINE", "SITE_ID", siteId);
    }

    public static String generateMessageAppelSOS(String partnerId, String siteId, String latitude, String longitude, String dateTime) throws JSONException {
        // Coordinates arrive as strings and stay strings: a latitude of "45.9" is written as the
        // quoted text "45.9", not as a JSON number.
        return message("SOSCALL",
                "PARTNER_ID", partnerId,
                "SITE_ID", siteId,
                "LATITUDE", latitude,
                "LONGITUDE", longitude,
                "DATE", dateTime);
    }

    public static String generateMessageMeteo(String siteId) throws JSONException {
        return message("GET_METEO", "SITE_ID", siteId);
    }

    public static String generateMessageStat(String partnerId, String uid, String appId) throws JSONException {
        return message("GET_GLOBAL_USER_STAT",
                "PARTNER_ID", partnerId,
                "UID", uid,
                "APP_ID", appId);
    }

    public static String generateMessageStatDetailUser(String partnerId, String uid, String siteId) throws JSONException {
        return message("GET_USER_DETAIL_STAT",
                "PARTNER_ID", partnerId,
                "UID", uid,
                "SITE_ID", siteId);
    }

    public static String generateMessageStatSummer(String partnerId, String uid, String appId) throws JSONException {
        // Same keys as GET_GLOBAL_USER_STAT; only the operation name differs, so the summer
        // figures are told apart by Function alone.
        return message("GET_GLOBAL_USER_STAT_SUMMER",
                "PARTNER_ID", partnerId,
                "UID", uid,
                "APP_ID", appId);
    }

    public static String generateMessageStatDetailUserSummer(String partnerId, String uid, String siteId) throws JSONException {
        // Same keys as GET_USER_DETAIL_STAT, again told apart only by the operation name.
        return message("GET_USER_DETAIL_STAT_SUMMER",
                "PARTNER_ID", partnerId,
                "UID", uid,
                "SITE_ID", siteId);
    }

    public static String generateMessageEmplacementCamera(String siteId) throws JSONException {
        return message("GET_CAMERAS", "SITE_ID", siteId);
    }

    public static String generateMessageTempsAttente(String partnerId, String uid, String siteId) throws JSONException {
        return message("GET_TEMPS_ATTENTE",
                "PARTNER_ID", partnerId,
                "UID", uid,
                "SITE_ID", siteId);
    }

    public static String generateMessageRemonteeSynthese(String siteId) throws JSONException {
        return message("GET_AERIAL_SYNTHESE", "SITE_ID", siteId);
    }

    public static String generateMessageRemontee(String siteId, String saison) throws JSONException {
        // The season is passed through under SAISON; a null season leaves a request holding
        // SITE_ID only.
        return message("GET_AERIALS", "SITE_ID", siteId, "SAISON", saison);
    }

    /** The slopes twin of GET_AERIALS, for the slopes screen. */
    public static String generateMessagePiste(String siteId, String saison) throws JSONException {
        return message("GET_PISTES", "SITE_ID", siteId, "SAISON", saison);
    }

    /** The discovery routes of a site for a season, each with its steps, image and GPX track. */
    public static String generateMessageGetParcours(String siteId, String saison) throws JSONException {
        return message("GET_PARCOURS", "SITE_ID", siteId, "SAISON", saison);
    }

    public static String generateMessageGetAllMovieOfUserSite(String partnerId, String uid, String siteId) throws JSONException {
        // Keyed by user and site together, so the same user gets different results per siteId.
        return message("GET_ALL_MOVIE_OF_USER_SITE",
                "PARTNER_ID", partnerId,
                "UID", uid,
                "SITE_ID", siteId);
    }

    public static String generateMessageGetMyPass(String partnerId, String uid, String siteId, String appId) throws JSONException {
        return message("GET_MY_PASS",
                "PARTNER_ID", partnerId,
                "UID", uid,
                "SITE_ID", siteId,
                "APP_ID", appId);
    }

    public static String generateMessageGetMotDePasse(String partnerId, String uid) throws JSONException {
        // Sends only the partner and user ids, with no APP_ID or SITE_ID.
        return message("GET_PASSWORD", "PARTNER_ID", partnerId, "UID", uid);
    }

    public static String generateMessageCancelHolderRfid(String partnerId, String uid, String activedPass) throws JSONException {
        // ACTIVED_PASS is the key, spelled as it stands, that every request in this file taking an
        // activated pass uses, so renaming it here alone would split them.
        return message("CANCEL_HOLDER_RFID",
                "PARTNER_ID", partnerId,
                "UID", uid,
                "ACTIVED_PASS", activedPass);
    }

    public static String generateMessageSubscribePass(String partnerId, String uid, String appId, String siteId, String activedPass, String passId, String support, String customerNumberHolder, String rfidUid) throws JSONException {
        // The largest pass request, with nine pairs. A null rfidUid or customerNumberHolder omits
        // its key rather than sending it empty.
        return message("ACTIVE_PASS",
                "PARTNER_ID", partnerId,
                "UID", uid,
                "APP_ID", appId,
                "SITE_ID", siteId,
                "ACTIVED_PASS", activedPass,
                "PASS_ID", passId,
                "SUPPORT", support,
                "CUSTOMER_NUMBER_HOLDER", customerNumberHolder,
                "RFID_UID", rfidUid);
    }

    public static String generateMessageChangeSupportPass(String siteId, String partnerId, String uid, String activedPass, String support, String rfidUid) throws JSONException {
        // Carries SUPPORT and RFID_UID like ACTIVE_PASS, but without PASS_ID, APP_ID or
        // CUSTOMER_NUMBER_HOLDER.
        return message("CHANGE_SUPPORT_PASS",
                "SITE_ID", siteId,
                "PARTNER_ID", partnerId,
                "UID", uid,
                "ACTIVED_PASS", activedPass,
                "SUPPORT", support,
                "RFID_UID", rfidUid);
    }

    public static String generateMessageCancelActivedPass(String siteId, String partnerId, String uid, String activedPass) throws JSONException {
        return message("CANCEL_ACTIVED_PASS",
                "SITE_ID", siteId,
                "PARTNER_ID", partnerId,
                "UID", uid,
                "ACTIVED_PASS", activedPass);
    }

    public static String generateMessageResetPass(String partnerId, String uid, String activedPass) throws JSONException {
        return message("RESET_PASS",
                "PARTNER_ID", partnerId,
                "UID", uid,
                "ACTIVED_PASS", activedPass);
    }

    public static String generateMessageCheckEnabledRfidPass(String partnerId, String uid, String rfidUid, String passType) throws JSONException {
        // PASS_TYPE is sent next to RFID_UID as given; no check of its value happens here.
        return message("CHECK_ENABLED_RFID_PASS",
                "PARTNER_ID", partnerId,
                "UID", uid,
                "RFID_UID", rfidUid,
                "PASS_TYPE", passType);
    }

    public static String generateMessageUpdateHolderWithoutAccount(String partnerId, String uid, String activedPass, String firstName, String lastName, String birthday, String support) throws JSONException {
        // BIRTHDAY is sent as the caller wrote it; no date conversion happens in this class.
        return message("UPDATE_HOLDER_WITHOUT_ACCOUNT",
                "PARTNER_ID", partnerId,
                "UID", uid,
                "ACTIVED_PASS", activedPass,
                "FIRSTNAME", firstName,
                "LASTNAME", lastName,
                "BIRTHDAY", birthday,
                "SUPPORT", support);
    }

    public static String generateMessageUpdateProfil(String partnerId, String uid, String appId, String firstName, String lastName, String pseudo, String tel, String addr1, String addr2, String cp, String ville, String pays) throws JSONException {
        // Twelve pairs follow Function. Fields left null are dropped rather than blanked, unlike
        // an empty string, which is sent as a key with empty text.
        return message("UPDATE_INFO_ACCOUNT",
                "PARTNER_ID", partnerId,
                "UID", uid,
                "APP_ID", appId,
                "FIRSTNAME", firstName,
                "LASTNAME", lastName,
                "PSEUDO", pseudo,
                "TEL", tel,
                "ADDR1", addr1,
                "ADDR2", addr2,
                "CP", cp,
                "VILLE", ville,
                "PAYS", pays);
    }
}
