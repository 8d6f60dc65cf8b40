package com.obrinia.avoriaz;

import android.app.Activity;
import android.content.Intent;

import com.obrinia.avoriaz.services.GPS_Service;

/**
 * Helpers of this app (the shared ones are in com.obrinia.core.Utils).
 */
public class Utils {

    /**
     * Called as the home screen is destroyed: when it is really going away (finishing, not being
     * recreated for a configuration change), the location service stops with it, unless a ski movie
     * recording needs it to go on.
     */
    public static void stopServiceIfAppKilled(Activity activity) {
        if (activity.isFinishing() && !activity.isChangingConfigurations() && !GPS_Service.serviceMovieEnabled) {
            activity.stopService(new Intent(activity, GPS_Service.class));
        }
    }
}
