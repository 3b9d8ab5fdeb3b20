// Stand-in for Firebase Crashlytics' com.google.firebase.crashlytics.FirebaseCrashlytics.
package com.google.firebase.crashlytics;

/** Keeps the collection switch; no report is ever sent. */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    private boolean mCollectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }
}
