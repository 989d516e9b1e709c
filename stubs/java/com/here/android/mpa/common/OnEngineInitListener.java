// Stand-in for com.here.android.mpa.common.OnEngineInitListener of the HERE Android SDK 3.x (outside
// SDK, not served). A Java interface so Kotlin callers can pass a lambda. The stand-in MapFragment
// reports Error.NONE unless a test sets MapFragment.initResult.
package com.here.android.mpa.common;

public interface OnEngineInitListener {
    enum Error {
        NONE,
        UNKNOWN
    }

    void onEngineInitializationCompleted(Error error);
}
