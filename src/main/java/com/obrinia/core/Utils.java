package com.obrinia.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by every screen: network and GPS checks with their prompts, dialogs, input
 * checks, dates, bitmaps and device information.
 */
public class Utils {

    /** True when a network is connected. */
    public static boolean getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Tells the user that an internet connection is needed. */
    public static void demandeInternet(Activity activity) {
        Toast.makeText(activity, activity.getString(R.string.internet_required), Toast.LENGTH_LONG).show();
    }

    /** Tells the user that this service needs an internet connection. */
    public static void demandeInternetForService(Activity activity) {
        Toast.makeText(activity, activity.getString(R.string.internet_required_service), Toast.LENGTH_LONG).show();
    }

    /** True when the field holds more than blanks; otherwise marks the field as required. */
    public static boolean checkInput(Context context, EditText editText) {
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError(context.getString(R.string.field_required));
            return false;
        }
        return true;
    }

    /**
     * Reads a date written in inputFormat (English names, as the server writes them) and writes it
     * in outputFormat in the device's language; an unreadable date is returned as it came.
     */
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate) {
        try {
            Date parsed = new SimpleDateFormat(inputFormat, Locale.ENGLISH).parse(inputDate);
            return new SimpleDateFormat(outputFormat, Locale.getDefault()).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return inputDate == null ? "" : inputDate;
        }
    }

    /** A dialog with a title, a message and an OK button. */
    public static void showMessage(String title, String message, Context context) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** The version name of an installed package, or "" when it is not installed. */
    public static String getAppsVersion(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The hardware address of the Wi-Fi interface, or "02:00:00:00:00:00" when it is hidden. */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (!nif.getName().equalsIgnoreCase("wlan0") || mac == null) {
                    continue;
                }
                StringBuilder address = new StringBuilder();
                for (byte b : mac) {
                    address.append(String.format("%02X:", b));
                }
                return address.substring(0, address.length() - 1);
            }
        } catch (Exception e) {
            // No interface can be read: fall through to the hidden address.
        }
        return "02:00:00:00:00:00";
    }

    /** The maker and model of the device. */
    public static String getDeviceName() {
        String model = Build.MODEL == null ? "" : Build.MODEL;
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        return model.startsWith(manufacturer) ? model : manufacturer + " " + model;
    }

    /** The day chosen in a date picker, at midnight. */
    public static Date getDateFromDatePicker(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTime();
    }

    /** The drawable's own bitmap when it has one, else a new mutable bitmap it is drawn into. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** True when the GPS provider is on. */
    public static boolean checkGps(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Asks the user to switch the GPS on, offering the location settings. */
    public static void openGpsMenu(Activity activity) {
        alertWithSettings(activity.getString(R.string.gps_disabled), activity.getString(R.string.gps_open_menu),
                activity, Settings.ACTION_LOCATION_SOURCE_SETTINGS, true);
    }

    /** True when both internet and GPS are on; otherwise asks for the one missing. */
    public static boolean checkInternetAndGps(Activity activity) {
        if (!getConnectivityStatus(activity)) {
            demandeInternetForService(activity);
            return false;
        }
        if (!checkGps(activity)) {
            openGpsMenu(activity);
            return false;
        }
        return true;
    }

    /** A dialog whose confirm button opens the network settings. */
    public static void alertMessageWithConfirm(String title, String message, Activity activity, boolean cancelable) {
        alertWithSettings(title, message, activity, Settings.ACTION_WIRELESS_SETTINGS, cancelable);
    }

    private static void alertWithSettings(String title, String message, final Activity activity,
                                          final String settingsAction, boolean cancelable) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.startActivity(new Intent(settingsAction)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
