/*
 * Part of the backend stand-in (see StubServer): the ski passes. passes.json keeps every pass with
 * its state: credited (bought, not yet active), activated (on a support: Rfid card, Ecard_BLT phone
 * or Qr_code) or archived; its buyer and holder ("0" for a named holder without an account); its
 * card uid, pin code and Bluetooth uuid. The requests read and change those passes; each checks
 * that the customer number and uid belong to one account of accounts.json and that the pass is the
 * customer's (bought or held).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Passes {

    /** Dates as the app reads them, e.g. "Sun,20 Dec 2026 08:30:00". */
    private static final DateTimeFormatter REPLY_DATE = DateTimeFormatter.ofPattern("EEE,dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
    private static final DateTimeFormatter BIRTHDAY = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] DATES = {"Activate_Date", "Start_Validity", "End_Validity"};

    /** Puts the stored passes back as passes.json has them (for tests that change them). */
    public static synchronized void reset() throws Exception {
        JSONObject stored = Data.get("passes");
        JSONObject fresh;
        try (InputStream in = new FileInputStream(Data.dir() + "/passes.json")) {
            fresh = new JSONObject(StubServer.read(in));
        }
        for (Iterator<String> it = fresh.keys(); it.hasNext(); ) {
            String key = it.next();
            stored.put(key, fresh.get(key));
        }
    }

    /** GET_MY_PASS: PASS, the customer's passes (bought or held), without their pin codes. */
    static synchronized JSONObject myPasses(JSONObject request) throws Exception {
        String customer = customer(request);
        if (customer == null) {
            return status(false);
        }
        JSONArray list = new JSONArray();
        for (JSONObject pass : passes()) {
            if (isMine(pass, customer)) {
                JSONObject row = new JSONObject(pass.toString());
                row.remove("Pin_Code");
                row.remove("Ble_Uuid");
                for (String key : DATES) {
                    if (!pass.isNull(key)) {
                        row.put(key, LocalDateTime.parse(pass.getString(key)).format(REPLY_DATE));
                    }
                }
                list.put(row);
            }
        }
        return status(true).put("PASS", list);
    }

    /**
     * CHECK_ACTIVATED_PASS: PINCODE, the pin code and uuid of each pass active for this customer
     * (held by them, or theirs with no holder), and SUPPORT, the support of the first of them.
     */
    static synchronized JSONObject pinCodes(JSONObject request) throws Exception {
        String customer = customer(request);
        if (customer == null) {
            return status(false);
        }
        JSONArray pins = new JSONArray();
        String support = "";
        for (JSONObject pass : passes()) {
            boolean forMe = customer.equals(text(pass, "CustomerNumber_Holder"))
                    || (text(pass, "CustomerNumber_Holder").isEmpty() && customer.equals(text(pass, "CustomerNumber_Buyer")));
            if ("activated".equals(text(pass, "Status")) && forMe) {
                if (pins.length() == 0) {
                    support = text(pass, "Support_Type");
                }
                pins.put(new JSONObject().put("pincode", pass.getString("Pin_Code")).put("uuid", pass.getString("Ble_Uuid")));
            }
        }
        return status(true).put("PINCODE", pins).put("SUPPORT", support);
    }

    /** GET_PASSWORD: Mdp, the customer's password, for the purchase screens. */
    static synchronized JSONObject password(JSONObject request) throws Exception {
        String customer = customer(request);
        if (customer == null) {
            return status(false);
        }
        return status(true).put("Mdp", Accounts.account(customer).getString("PASSWORD"));
    }

    /**
     * ACTIVE_PASS: activates a credited pass on an authorized support for a holder: the customer,
     * another customer (by number) or "0", the named holder recorded before. An Rfid activation
     * needs a card uid that no other pass uses.
     */
    static synchronized JSONObject activate(JSONObject request) throws Exception {
        JSONObject pass = myPass(request);
        String support = request.optString("SUPPORT", "");
        String holder = request.optString("CUSTOMER_NUMBER_HOLDER", "");
        String card = request.optString("RFID_UID", "");
        if (pass == null || !"credited".equals(text(pass, "Status")) || !authorized(pass, support)) {
            return status(false);
        }
        if (holder.equals("0") ? text(pass, "Holder_Lastname").isEmpty() : Accounts.account(holder) == null) {
            return status(false);
        }
        if (support.equals("Rfid") && (card.isEmpty() || cardUsedElsewhere(card, pass))) {
            return status(false);
        }
        pass.put("Status", "activated")
                .put("Support_Type", support)
                .put("CustomerNumber_Holder", holder)
                .put("Rfid_Uid", support.equals("Rfid") ? card : JSONObject.NULL)
                .put("Activate_Date", LocalDateTime.now().withNano(0).toString());
        return status(true);
    }

    /** CHECK_ENABLED_RFID_PASS: PASS, the pass (any customer's) the card is bound to, or null. */
    static synchronized JSONObject checkCard(JSONObject request) throws Exception {
        String card = request.optString("RFID_UID", "");
        if (customer(request) == null || card.isEmpty()) {
            return status(false);
        }
        for (JSONObject pass : passes()) {
            if (card.equals(text(pass, "Rfid_Uid")) && !"archived".equals(text(pass, "Status"))) {
                return status(true).put("PASS", new JSONObject()
                        .put("Actived_Pass", pass.getString("Actived_Pass")).put("Pass_Name", pass.getString("Pass_Name")));
            }
        }
        return status(true).put("PASS", JSONObject.NULL);
    }

    /** CHANGE_SUPPORT_PASS: moves an activated pass to another authorized support (Rfid needs a free card). */
    static synchronized JSONObject changeSupport(JSONObject request) throws Exception {
        JSONObject pass = myPass(request);
        String support = request.optString("SUPPORT", "");
        String card = request.optString("RFID_UID", "");
        if (pass == null || !"activated".equals(text(pass, "Status")) || !authorized(pass, support)) {
            return status(false);
        }
        if (support.equals("Rfid") && (card.isEmpty() || cardUsedElsewhere(card, pass))) {
            return status(false);
        }
        pass.put("Support_Type", support).put("Rfid_Uid", support.equals("Rfid") ? card : JSONObject.NULL);
        return status(true);
    }

    /**
     * CANCEL_ACTIVED_PASS: an activated pass not used yet goes back to credited, off its support.
     * A named holder without an account stays its holder; any other holder is removed.
     */
    static synchronized JSONObject cancelActivation(JSONObject request) throws Exception {
        JSONObject pass = myPass(request);
        if (pass == null || !"activated".equals(text(pass, "Status")) || pass.getBoolean("First_Access_Info")) {
            return status(false);
        }
        boolean namedHolder = text(pass, "CustomerNumber_Holder").equals("0");
        backToCredited(pass, !namedHolder);
        return status(true);
    }

    /** CANCEL_HOLDER_RFID: a pass not used yet loses its holder and goes back to credited. */
    static synchronized JSONObject cancelHolder(JSONObject request) throws Exception {
        JSONObject pass = myPass(request);
        if (pass == null || "archived".equals(text(pass, "Status")) || pass.getBoolean("First_Access_Info")
                || text(pass, "CustomerNumber_Holder").isEmpty()) {
            return status(false);
        }
        backToCredited(pass, true);
        return status(true);
    }

    /** RESET_PASS: a pass not used yet goes back to credited, with no holder and no support. */
    static synchronized JSONObject resetPass(JSONObject request) throws Exception {
        JSONObject pass = myPass(request);
        if (pass == null || "archived".equals(text(pass, "Status")) || pass.getBoolean("First_Access_Info")) {
            return status(false);
        }
        backToCredited(pass, true);
        return status(true);
    }

    /**
     * UPDATE_HOLDER_WITHOUT_ACCOUNT: records a holder without an account (holder "0") on a
     * credited pass: both names given, a birthday "yyyy-MM-dd HH:mm:ss" not in the future, and a
     * support the pass allows.
     */
    static synchronized JSONObject updateHolder(JSONObject request) throws Exception {
        JSONObject pass = myPass(request);
        String firstName = request.optString("FIRSTNAME", "").trim();
        String lastName = request.optString("LASTNAME", "").trim();
        String birthday = request.optString("BIRTHDAY", "");
        if (pass == null || !"credited".equals(text(pass, "Status")) || firstName.isEmpty() || lastName.isEmpty()
                || !authorized(pass, request.optString("SUPPORT", ""))) {
            return status(false);
        }
        try {
            if (LocalDateTime.parse(birthday, BIRTHDAY).isAfter(LocalDateTime.now())) {
                return status(false);
            }
        } catch (RuntimeException e) {
            return status(false);
        }
        pass.put("CustomerNumber_Holder", "0").put("Holder_Firstname", firstName)
                .put("Holder_Lastname", lastName).put("Holder_Birthday", birthday);
        return status(true);
    }

    private static void backToCredited(JSONObject pass, boolean removeHolder) throws Exception {
        pass.put("Status", "credited").put("Support_Type", JSONObject.NULL).put("Rfid_Uid", JSONObject.NULL)
                .put("Activate_Date", JSONObject.NULL);
        if (removeHolder) {
            for (String key : new String[]{"CustomerNumber_Holder", "Holder_Firstname", "Holder_Lastname", "Holder_Birthday"}) {
                pass.put(key, JSONObject.NULL);
            }
        }
    }

    /** The request's customer number when its uid is that customer's, else null. */
    private static String customer(JSONObject request) throws Exception {
        String customer = request.optString("PARTNER_ID", "");
        JSONObject stored = Accounts.account(customer);
        return stored != null && stored.getString("UID").equals(request.optString("UID")) ? customer : null;
    }

    /** The pass ACTIVED_PASS names, when it is the requesting customer's. */
    private static JSONObject myPass(JSONObject request) throws Exception {
        String customer = customer(request);
        if (customer == null) {
            return null;
        }
        for (JSONObject pass : passes()) {
            if (pass.getString("Actived_Pass").equals(request.optString("ACTIVED_PASS")) && isMine(pass, customer)) {
                return pass;
            }
        }
        return null;
    }

    private static boolean isMine(JSONObject pass, String customer) {
        return customer.equals(text(pass, "CustomerNumber_Buyer")) || customer.equals(text(pass, "CustomerNumber_Holder"));
    }

    private static boolean authorized(JSONObject pass, String support) throws Exception {
        JSONArray supports = pass.getJSONArray("Support_Authorized");
        for (int i = 0; i < supports.length(); i++) {
            if (supports.getString(i).equals(support)) {
                return true;
            }
        }
        return false;
    }

    private static boolean cardUsedElsewhere(String card, JSONObject pass) throws Exception {
        for (JSONObject other : passes()) {
            if (other != pass && card.equals(text(other, "Rfid_Uid")) && !"archived".equals(text(other, "Status"))) {
                return true;
            }
        }
        return false;
    }

    /** A stored text, "" when it is null or missing. */
    private static String text(JSONObject pass, String key) {
        return pass.isNull(key) ? "" : pass.optString(key);
    }

    private static Iterable<JSONObject> passes() throws Exception {
        JSONArray all = Data.get("passes").getJSONArray("passes");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            list.add(all.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject status(boolean ok) throws Exception {
        return new JSONObject().put("Status", ok);
    }
}
