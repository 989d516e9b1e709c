// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics, an outside crash-reporting
// service; not served by any registry reached here). Only the member the app calls: the exception is
// written to the Android log instead of being sent anywhere.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
