package com.obrinia.gestionforfait.services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.database.Cursor;
import android.os.ParcelUuid;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import static com.obrinia.gestionforfait.domain.ConstantBLE.TABLE_NAME1;

/**
 * The phone as the pass's e-card: launchBLE() advertises the stored pin code over Bluetooth LE,
 * as service data under the pass's uuid (first row of the pin-code table), so the gate readers
 * can pick it up; stopBLE() ends it. The caller decides when: while the support is Ecard_BLT.
 */
public class Bluetooth {

    private static final String TAG = "Bluetooth";

    private final Context context;
    private final String partnerId;
    private BluetoothLeAdvertiser advertiser;

    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            Log.d(TAG, "e-card advertised for customer " + partnerId);
        }

        @Override
        public void onStartFailure(int errorCode) {
            Log.d(TAG, "e-card not advertised, error " + errorCode);
        }
    };

    public Bluetooth(Context context, String partnerId) {
        this.context = context;
        this.partnerId = partnerId;
    }

    /** Starts advertising the first stored pin code; does nothing without one or without an advertiser. */
    public void launchBLE() {
        String pinCode;
        String uuid;
        try (Cursor cursor = new SQLiteDataBaseBLE(context).getAllData(TABLE_NAME1)) {
            if (!cursor.moveToFirst()) {
                Log.d(TAG, "no pin code stored");
                return;
            }
            pinCode = cursor.getString(1);
            uuid = cursor.getString(2);
        }
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        advertiser = adapter.getBluetoothLeAdvertiser();
        if (advertiser == null) {
            Log.d(TAG, "this phone cannot advertise over Bluetooth LE");
            return;
        }
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(false)
                .build();
        AdvertiseData data = new AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .addServiceData(new ParcelUuid(UUID.fromString(uuid)), pinCode.getBytes(StandardCharsets.UTF_8))
                .build();
        try {
            advertiser.startAdvertising(settings, data, advertiseCallback);
        } catch (SecurityException e) {
            // Android 12 and later: the Bluetooth advertise permission was not granted.
            Log.d(TAG, "e-card not advertised: " + e.getMessage());
            advertiser = null;
        }
    }

    /** Stops the advertising that launchBLE() started. */
    public void stopBLE() {
        if (advertiser != null) {
            try {
                advertiser.stopAdvertising(advertiseCallback);
            } catch (SecurityException e) {
                Log.d(TAG, "e-card not stopped: " + e.getMessage());
            }
            advertiser = null;
        }
    }
}
