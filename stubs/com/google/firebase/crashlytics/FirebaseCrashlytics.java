// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which cannot be had
// here: it keeps the collection switch the app sets; crash reporting itself is not rebuilt.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private volatile boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Only stored here, unlike Crashlytics, where this switches crash collection on or off.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
