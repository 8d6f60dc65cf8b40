package com.obrinia.avoriaz.services;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * Follows the user's location while it runs, started by the home screen with the user's identity
 * extras. Each fix is broadcast to the app as "location_update" with "coordinates" =
 * "longitude latitude" (the SOS screen listens for it). It stops on logout and account deletion, and
 * with the home screen unless a ski movie recording (serviceMovieEnabled) needs it.
 */
public class GPS_Service extends Service {

    /** Set while a ski movie recording needs the location to go on after the home screen closes. */
    public static boolean serviceMovieEnabled;

    /** Fixes are asked for at most this often, in milliseconds. */
    private static final long INTERVAL = 3000;

    private LocationManager locationManager;
    private LocationListener listener;

    private String uid, email, partnerId, firstName, lastName, firebaseToken;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            uid = intent.getStringExtra("UID");
            email = intent.getStringExtra("EMAIL");
            partnerId = intent.getStringExtra("PARTNER_ID");
            firstName = intent.getStringExtra("FIRSTNAME");
            lastName = intent.getStringExtra("LASTNAME");
            firebaseToken = intent.getStringExtra("FIREBASE_TOKEN");
        }
        if (listener == null && !follow()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    /** Starts the location updates; false when the location permission is missing. */
    private boolean follow() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("GPS_Service", "no location permission");
            return false;
        }
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Intent update = new Intent("location_update");
                update.setPackage(getPackageName());
                update.putExtra("coordinates", location.getLongitude() + " " + location.getLatitude());
                sendBroadcast(update);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, INTERVAL, 0, listener, Looper.getMainLooper());
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            locationManager.removeUpdates(listener);
            listener = null;
        }
    }
}
