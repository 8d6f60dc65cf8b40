/*
 * Starts the GPS service directly with Robolectric and grants fine location. It then feeds the
 * service two simulated GPS readings and collects every location_update broadcast the application
 * sent. One broadcast per reading is expected, in order, with coordinates written longitude first.
 */
package com.obrinia.avoriaz.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GpsServiceTest {

    @Test
    public void eachFixIsBroadcastAsLocationUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // create() then startCommand(0, 1) runs onCreate and then onStartCommand, with no flags
        // and start id 1.
        Robolectric.buildService(GPS_Service.class, new Intent(app, GPS_Service.class).putExtra("UID", "uid-1"))
                .create().startCommand(0, 1);

        for (double[] fix : new double[][]{{46.1907, 6.7725}, {46.1931, 6.7702}}) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(fix[0]);
            location.setLongitude(fix[1]);
            location.setTime(System.currentTimeMillis());
            // Both wall-clock and elapsed-realtime stamps are set to now, so each reading carries
            // current times.
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
            // Five seconds of main-looper time after each reading lets posted work run before the
            // next one arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        List<String> coordinates = new ArrayList<>();
        for (Intent intent : sent) {
            if ("location_update".equals(intent.getAction())) {
                coordinates.add(intent.getStringExtra("coordinates"));
            }
        }
        assertEquals(Arrays.asList("6.7725 46.1907", "6.7702 46.1931"), coordinates);
    }
}
