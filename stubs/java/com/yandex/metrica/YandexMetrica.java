// Stand-in for com.yandex.metrica.YandexMetrica (Yandex AppMetrica, an outside analytics service;
// com.yandex.android:mobmetricalib is not served by Maven Central). Only the members the app calls:
// they write to the Android log and send nothing.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class YandexMetrica {
    private static final String TAG = "YandexMetrica";

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        Log.i(TAG, "activate (stand-in, nothing is sent)");
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.i(TAG, "enableActivityAutoTracking (stand-in, nothing is tracked)");
    }
}
