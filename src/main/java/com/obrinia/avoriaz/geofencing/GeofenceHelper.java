package com.obrinia.avoriaz.geofencing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;
import com.obrinia.avoriaz.R;

/**
 * Builds what the geofencing client needs: a circular geofence per zone or point, the request that
 * registers it (triggering at once if the user is already inside), and the pending intent that
 * delivers the transitions to GeofenceBroadcastReceiver.
 */
public class GeofenceHelper extends ContextWrapper {

    private static final int REQUEST_CODE = 2607;

    private PendingIntent pendingIntent;

    public GeofenceHelper(Context base) {
        super(base);
    }

    public Geofence getGeofence(String id, double latitude, double longitude, float radius, int transitionTypes) {
        return new Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(latitude, longitude, radius)
                .setTransitionTypes(transitionTypes)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();
    }

    public GeofencingRequest getGeofencingRequest(Geofence geofence) {
        return new GeofencingRequest.Builder()
                .addGeofence(geofence)
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .build();
    }

    /** One pending intent for every geofence: the receiver tells them apart by their ids. */
    public PendingIntent getPendingIntent() {
        if (pendingIntent == null) {
            Intent intent = new Intent(this, GeofenceBroadcastReceiver.class);
            // Location services fill in the transition, so the intent must stay mutable.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            pendingIntent = PendingIntent.getBroadcast(this, REQUEST_CODE, intent, flags);
        }
        return pendingIntent;
    }

    /** A readable reason for a failed geofencing call. */
    public String getErrorString(Exception e) {
        if (e instanceof ApiException) {
            switch (((ApiException) e).getStatusCode()) {
                case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                    return getString(R.string.geofenceNotAvailable);
                case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                    return getString(R.string.geofenceTooMany);
                case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                    return getString(R.string.geofenceTooManyIntents);
                default:
                    return GeofenceStatusCodes.getStatusCodeString(((ApiException) e).getStatusCode());
            }
        }
        return e.getLocalizedMessage();
    }
}
