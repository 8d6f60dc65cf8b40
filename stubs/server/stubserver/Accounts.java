/*
 * Part of the backend stand-in (see StubServer): the user accounts. Signing in checks a stored
 * account's e-mail and password; the newsletter, language and profile requests change the account
 * named by PARTNER_ID and UID, and deleting removes it; password resets are recorded for a known
 * e-mail.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;

public class Accounts {

    /** The profile fields UPDATE_INFO_ACCOUNT may change, under the request's keys. */
    private static final String[] PROFILE = {"FIRSTNAME", "LASTNAME", "PSEUDO", "TEL", "ADDR1", "ADDR2", "CP", "VILLE", "PAYS"};

    /** The stored account of this partner id, or null; public so tests can see what was recorded. */
    public static JSONObject account(String partnerId) throws Exception {
        JSONArray accounts = Data.get("accounts").getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("PARTNER_ID").equals(partnerId)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    /** The account a request names by PARTNER_ID and UID, or null. */
    private static JSONObject of(JSONObject request) throws Exception {
        JSONObject account = account(request.optString("PARTNER_ID"));
        return account != null && account.getString("UID").equals(request.optString("UID")) ? account : null;
    }

    private static JSONObject byEmail(String email) throws Exception {
        JSONArray accounts = Data.get("accounts").getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("EMAIL").equalsIgnoreCase(email.trim())) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    /** AUTHENTIFICATION: LoginState and the identity when the e-mail and password match. */
    static JSONObject authenticate(JSONObject request) throws Exception {
        JSONObject account = byEmail(request.optString("EMAIL"));
        if (account == null || !account.getString("PASSWORD").equals(request.optString("PASSWORD"))) {
            return new JSONObject().put("Status", false).put("LoginState", false);
        }
        JSONObject reply = new JSONObject().put("Status", true).put("LoginState", true);
        for (String key : new String[]{"UID", "PARTNER_ID", "FIRSTNAME", "LASTNAME"}) {
            reply.put(key, account.getString(key));
        }
        return reply;
    }

    /** SET_NEWSLETTER: NEWSLETTER "true" or "false". */
    static JSONObject setNewsletter(JSONObject request) throws Exception {
        JSONObject account = of(request);
        String value = request.optString("NEWSLETTER");
        boolean known = account != null && (value.equals("true") || value.equals("false"));
        if (known) {
            account.put("NEWSLETTER", Boolean.parseBoolean(value));
        }
        return new JSONObject().put("Status", known);
    }

    /** SET_LANGUAGE: LANGUAGE "FR" or "EN". */
    static JSONObject setLanguage(JSONObject request) throws Exception {
        JSONObject account = of(request);
        String language = request.optString("LANGUAGE");
        boolean known = account != null && (language.equals("FR") || language.equals("EN"));
        if (known) {
            account.put("LANGUAGE", language);
        }
        return new JSONObject().put("Status", known);
    }

    /** GET_INFO_ACCOUNT: INFORMATION, one array of "label: value" entries, and PHOTO. */
    static JSONObject info(JSONObject request) throws Exception {
        JSONObject a = of(request);
        if (a == null) {
            return new JSONObject().put("Status", false);
        }
        JSONArray entries = new JSONArray()
                .put("Last name: " + a.getString("LASTNAME"))
                .put("First name: " + a.getString("FIRSTNAME"))
                .put("E-mail: " + a.getString("EMAIL"))
                .put("Address 1: " + a.getString("ADDR1"))
                .put("Address 2: " + a.getString("ADDR2"))
                .put("Phone: " + a.getString("TEL"))
                .put("Postcode: " + a.getString("CP"))
                .put("City: " + a.getString("VILLE"))
                .put("Country: " + a.getString("PAYS"))
                .put("Language: " + a.getString("LANGUAGE"))
                .put("Pseudonym: " + a.getString("PSEUDO"));
        return new JSONObject().put("Status", true)
                .put("INFORMATION", new JSONArray().put(entries))
                .put("PHOTO", new JSONObject().put("picture", a.getString("PICTURE")));
    }

    /** UPDATE_INFO_ACCOUNT: stores the profile fields sent. */
    static JSONObject update(JSONObject request) throws Exception {
        JSONObject account = of(request);
        if (account != null) {
            for (String key : PROFILE) {
                if (request.has(key)) {
                    account.put(key, request.getString(key));
                }
            }
        }
        return new JSONObject().put("Status", account != null);
    }

    /** DELETE_ACCOUNT: removes the account named by PARTNER_ID and UID. */
    static JSONObject delete(JSONObject request) throws Exception {
        JSONObject account = of(request);
        JSONArray accounts = Data.get("accounts").getJSONArray("accounts");
        for (int i = 0; account != null && i < accounts.length(); i++) {
            if (accounts.getJSONObject(i) == account) {
                accounts.remove(i);
            }
        }
        return new JSONObject().put("Status", account != null);
    }

    /** REQUEST_RESETPASSWORD: recorded for a known e-mail; "Status" and "STATUS" alike. */
    static JSONObject resetPassword(JSONObject request) throws Exception {
        JSONObject account = byEmail(request.optString("EMAIL"));
        if (account != null) {
            Data.get("accounts").getJSONArray("resetRequests").put(new JSONObject()
                    .put("EMAIL", account.getString("EMAIL"))
                    .put("APP_ID", request.optString("APP_ID"))
                    .put("DATE", LocalDateTime.now().toString()));
        }
        return new JSONObject().put("Status", account != null).put("STATUS", account != null);
    }
}
