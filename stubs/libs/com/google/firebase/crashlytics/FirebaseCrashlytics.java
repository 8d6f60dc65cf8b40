/*
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), which no registry here serves
 * and whose reporting service this program has no account for: only the members this app calls.
 * The custom keys are kept in memory, to go with a report; nothing is sent anywhere.
 */
package com.google.firebase.crashlytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    private final Map<String, String> customKeys = new LinkedHashMap<>();

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    /** Keeps the value under the key, replacing an earlier one. */
    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }
}
