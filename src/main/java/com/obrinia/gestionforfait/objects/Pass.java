/*
 * Holds data only: the constructor sets the fields once and getters read them, with no setters, so
 * a changed pass is a new object. Because it travels as a Serializable, both in intents and in
 * PassListFragment arguments, every field must stay Serializable. Strings, Booleans and ArrayLists
 * of Strings all are.
 */
package com.obrinia.gestionforfait.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One ski pass of the user, as GET_MY_PASS describes it. It travels to the detail screen as a
 * Serializable extra. Text fields that the server sent as null are empty; a credit of -1 means
 * the pass has no day count.
 */
public class Pass implements Serializable {

    private String activedPass;
    private String passId;
    private String passName;
    private String activateDate;
    private String status;
    private String support;
    private String customerNumberHolder;
    private String holderFirstname;
    private String holderLastname;
    private String holderBirthday;
    /**
     * firstAccessInfo and authorizedAccess are boxed Booleans and may be null, and unboxing a null
     * one throws NullPointerException.
     */
    private Boolean firstAccessInfo;
    private Boolean authorizedAccess;
    private String startValidity;
    private String endValidity;
    private int credit;
    private ArrayList<String> options;
    private ArrayList<String> supportAuthorized;
    private String image;
    private String customerNumberBuyer;
    private String rfidUid;
    private String passType;
    // No reply field fills it: the pass-scanner first access is not reported to the app.
    private boolean firstAccessInfoPda = false;

    /**
     * Arguments go straight into the fields of the same name, in this order. With 21 parameters,
     * many of them Strings, swapping two Strings still compiles, so a caller must follow the
     * declared order exactly.
     */
    public Pass(String activedPass, String passId, String passName, String activateDate, String status, String support,
                String customerNumberHolder, String holderFirstname, String holderLastname, String holderBirthday,
                Boolean firstAccessInfo, Boolean authorizedAccess, String startValidity, String endValidity, int credit,
                ArrayList<String> options, ArrayList<String> supportAuthorized, String image, String customerNumberBuyer,
                String rfidUid, String passType) {
        this.activedPass = activedPass;
        this.passId = passId;
        this.passName = passName;
        this.activateDate = activateDate;
        this.status = status;
        this.support = support;
        this.customerNumberHolder = customerNumberHolder;
        this.holderFirstname = holderFirstname;
        this.holderLastname = holderLastname;
        this.holderBirthday = holderBirthday;
        this.firstAccessInfo = firstAccessInfo;
        this.authorizedAccess = authorizedAccess;
        this.startValidity = startValidity;
        this.endValidity = endValidity;
        this.credit = credit;
        // The lists are kept by reference, not copied. Later changes to the caller's lists show in
        // this pass, and the getters hand out those same lists, so editing one edits the pass.
        this.options = options;
        this.supportAuthorized = supportAuthorized;
        this.image = image;
        this.customerNumberBuyer = customerNumberBuyer;
        this.rfidUid = rfidUid;
        this.passType = passType;
    }

    public String getActivedPass() {
        return activedPass;
    }

    public String getPassId() {
        return passId;
    }

    public String getPassName() {
        return passName;
    }

    public String getStatus() {
        return status;
    }

    public String getSupport() {
        return support;
    }

    public String getCustomerNumberHolder() {
        return customerNumberHolder;
    }

    public String getHolderFirstname() {
        return holderFirstname;
    }

    public String getHolderLastname() {
        return holderLastname;
    }

    public Boolean getFirstAccessInfo() {
        return firstAccessInfo;
    }

    public boolean getFirstAccessInfoPda() {
        return firstAccessInfoPda;
    }

    public String getEndValidity() {
        return endValidity;
    }

    public int getCredit() {
        return credit;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public ArrayList<String> getSupportAuthorized() {
        return supportAuthorized;
    }

    public String getImage() {
        return image;
    }

    public String getCustomerNumberBuyer() {
        return customerNumberBuyer;
    }

    public String getRfidUid() {
        return rfidUid;
    }

    public String getPassType() {
        return passType;
    }
}
