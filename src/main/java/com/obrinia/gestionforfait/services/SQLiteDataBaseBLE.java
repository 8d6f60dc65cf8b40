package com.obrinia.gestionforfait.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import static com.obrinia.gestionforfait.domain.ConstantBLE.COL_ID;
import static com.obrinia.gestionforfait.domain.ConstantBLE.COL_PINCODE;
import static com.obrinia.gestionforfait.domain.ConstantBLE.COL_SUPPORT;
import static com.obrinia.gestionforfait.domain.ConstantBLE.COL_UUID;
import static com.obrinia.gestionforfait.domain.ConstantBLE.DATABASE_NAME;
import static com.obrinia.gestionforfait.domain.ConstantBLE.DATABASE_VERSION;
import static com.obrinia.gestionforfait.domain.ConstantBLE.TABLE_NAME1;

/**
 * The local pin-code table (ConstantBLE.TABLE_NAME1). Its columns are, in order: 0 the row id,
 * 1 the pin code, 2 the Bluetooth LE service uuid of the e-card, 3 the support of the passes.
 * The pass screens empty and refill it from each CHECK_ACTIVATED_PASS reply.
 */
public class SQLiteDataBaseBLE extends SQLiteOpenHelper {

    public SQLiteDataBaseBLE(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME1 + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_PINCODE + " TEXT, " + COL_UUID + " TEXT, " + COL_SUPPORT + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME1);
        onCreate(db);
    }

    /** Removes every row of the table. */
    public void deleteTable(String table) {
        getWritableDatabase().delete(table, null, null);
    }

    /** Adds one pin code; true when the row was written. */
    public boolean insertDataTable1(String pincode, String uuid, String support) {
        ContentValues values = new ContentValues();
        values.put(COL_PINCODE, pincode);
        values.put(COL_UUID, uuid);
        values.put(COL_SUPPORT, support);
        return getWritableDatabase().insert(TABLE_NAME1, null, values) != -1;
    }

    /** Writes the table's rows to the log. */
    public void readTable1() {
        try (Cursor cursor = getAllData(TABLE_NAME1)) {
            while (cursor.moveToNext()) {
                Log.d("SQLiteDataBaseBLE", "pin code row " + cursor.getInt(0) + ", uuid " + cursor.getString(2)
                        + ", support " + cursor.getString(3));
            }
        }
    }

    /** Every row of the table, in the order they were written. */
    public Cursor getAllData(String table) {
        return getReadableDatabase().query(table, null, null, null, null, null, COL_ID);
    }
}
