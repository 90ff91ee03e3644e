// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, Fabric 2.x), which no registry
// serves: nothing is reported anywhere; what the app gives it is written to logcat under the tag
// "Crashlytics". Arguments may be null.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static final Crashlytics INSTANCE = new Crashlytics();

    private Crashlytics() {
    }

    /** The app only calls this to make sure the kit exists; there is nothing to start. */
    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal: " + (throwable == null ? "null" : throwable.toString()), throwable);
    }
}
