// Stand-in for com.here.android.mpa.common.PositioningManager of the HERE Android SDK 3.x (outside
// SDK, not served). The app starts it with GPS and stops it; the stand-in records that and does nothing
// else (the app's own LocationService delivers the fixes).
package com.here.android.mpa.common;

import android.util.Log;

public class PositioningManager {
    public enum LocationMethod {
        GPS
    }

    private static final PositioningManager INSTANCE = new PositioningManager();

    private LocationMethod method;

    private PositioningManager() {
    }

    public static PositioningManager getInstance() {
        return INSTANCE;
    }

    public boolean start(LocationMethod method) {
        this.method = method;
        Log.i("PositioningManager", "start " + method);
        return true;
    }

    public void stop() {
        Log.i("PositioningManager", "stop " + method);
        this.method = null;
    }
}
