package com.obrinia.testing;

import android.app.PendingIntent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play services, which runs the geofences on a device, is not on this machine: under
 * Robolectric (robolectric.properties) the geofencing client records the ids of the geofences it is
 * handed, and removes those it is asked to remove.
 */
@Implements(GeofencingClient.class)
public class RecordingGeofencingClient {

    public static final List<String> geofences = new ArrayList<>();

    @Implementation
    protected Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        for (Geofence geofence : request.getGeofences()) {
            geofences.add(geofence.getRequestId());
        }
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeGeofences(List<String> ids) {
        geofences.removeAll(ids);
        return Tasks.forResult(null);
    }
}
