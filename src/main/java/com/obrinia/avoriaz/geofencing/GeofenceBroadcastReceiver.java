/*
 * Turns geofence entry events into local notifications. onReceive drops errors and non-entry
 * events, and keeps the zones whose request id carries the "Notif " prefix. For each such zone it
 * reads the stored notifications from the SQLite helper. Each notification outside its exclusion
 * window goes to show, and its last-shown time is then written back. show creates the channel, the
 * tap intent and the notification text in French or English. The last-shown date in the database
 * is the only state carried from one broadcast to the next.
 */
package com.obrinia.avoriaz.geofencing;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.obrinia.avoriaz.R;
import com.obrinia.avoriaz.activity.HomeActivity;
import com.obrinia.avoriaz.domain.Constant;
import com.obrinia.core.bdd.SQLiteDataBaseHelper;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

/**
 * Receives the geofence transitions registered by the home screen. On entering a zone ("Notif <id>")
 * it shows each offline notification stored for that zone, in the app's language, unless it was
 * shown less than its DureeExclusion (hours) ago. A tap on the notification brings the home screen
 * to the front, which then opens the notifications list.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "GeofenceReceiver";
    /**
     * Package-visible channel id. Creating the channel again with the same id on each show does
     * not add a second channel.
     */
    static final String CHANNEL = "offline_notifications";
    /**
     * The rest of the request id is the zone id looked up in the database; for example, "Notif 12"
     * gives "12".
     */
    private static final String ZONE_PREFIX = "Notif ";
    /**
     * One hour in milliseconds (3,600,000), a long so that dureeExclusion * HOUR is computed
     * without int overflow.
     */
    private static final long HOUR = 3600 * 1000L;

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // A missing or failed event is logged and dropped; the error code is left out of the log
        // when the event is null.
        if (event == null || event.hasError()) {
            Log.d(TAG, "geofencing error " + (event == null ? "" : event.getErrorCode()));
            return;
        }
        // Only entries count. Exits, dwells and events without triggering geofences end here.
        if (event.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_ENTER || event.getTriggeringGeofences() == null) {
            return;
        }
        SQLiteDataBaseHelper db = new SQLiteDataBaseHelper(context);
        for (Geofence geofence : event.getTriggeringGeofences()) {
            String id = geofence.getRequestId();
            // Any request id without the prefix is skipped.
            if (!id.startsWith(ZONE_PREFIX)) {
                continue;
            }
            // A ParseException stops the remaining notifications of this zone only; the other
            // triggering zones are still processed.
            try {
                for (SQLiteDataBaseHelper.NotificationOffline n : db.getNotificationsOfZone(id.substring(ZONE_PREFIX.length()))) {
                    Date now = new Date();
                    // A null lastShown always passes. Worked example: with dureeExclusion 2 and
                    // the notification last shown 90 minutes ago, 5,400,000 < 7,200,000 ms, so it
                    // is skipped. With dureeExclusion 0, it shows at every entry.
                    if (n.lastShown == null || now.getTime() - n.lastShown.getTime() >= n.dureeExclusion * HOUR) {
                        show(context, n);
                        // Stored with the same now used in the check, so the next exclusion window
                        // starts at this display.
                        db.setNotifOfflineShown(n.id, now);
                    }
                }
            } catch (ParseException e) {
                Log.d(TAG, "unreadable date: " + e.getMessage());
            }
        }
    }

    private static void show(Context context, SQLiteDataBaseHelper.NotificationOffline n) {
        SharedPreferences prefs = context.getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE);
        // With no saved language, the device's language decides. Only "fr" gives French; any other
        // value gives English.
        String language = prefs.getString(Constant.LANGUAGE, Locale.getDefault().getLanguage());
        boolean french = "fr".equals(language);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8 (O); on earlier versions
        // NotificationCompat ignores the channel id passed to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.offlineNotificationsChannel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The running home screen (singleTop) comes to the front and gets the intent in onNewIntent.
        Intent home = new Intent(context, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent; the intent carries no per-notification extras, so the update loses
        // nothing.
        PendingIntent tap = PendingIntent.getActivity(context, 0, home,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = french ? n.subject : n.subjectEn;
        String text = french ? n.message : n.messageEn;
        // The id comes from the row id's hash, so showing the same row again replaces its earlier
        // notification instead of adding another.
        manager.notify(n.id.hashCode(), new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.logo_app)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
    }
}
