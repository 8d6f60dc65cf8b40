package com.obrinia.gestionforfait.domain;

/**
 * Names of the local database that keeps the pin codes of the user's active passes, which the
 * phone sends over Bluetooth LE when it is the pass's e-card.
 */
public class ConstantBLE {
    public static final String DATABASE_NAME = "pass_ble.db";
    public static final int DATABASE_VERSION = 1;

    /** The pin-code table: one row per active pass, with the support of the user's passes. */
    public static final String TABLE_NAME1 = "pin_code";
    public static final String COL_ID = "ID";
    public static final String COL_PINCODE = "PINCODE";
    public static final String COL_UUID = "UUID";
    public static final String COL_SUPPORT = "SUPPORT";
}
