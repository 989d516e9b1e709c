package ru.meltavan.customerclient.systemextensions.systemmanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import ru.meltavan.customer.prize.BuildConfig;

/**
 * Facts about the device the app runs on.
 */
public class Device
{
    /**
     * Names the app and the device for the server's useragent parameter, in the same form as
     * Activity.getUserAgent: "<package>/<versionName> (Android: <release>; <brand> <model>)".
     */
    public static String getInfo(Context context)
    {
        return context.getPackageName() + "/" + BuildConfig.VERSION_NAME
                + " (Android: " + Build.VERSION.RELEASE + "; " + Build.BRAND + " " + Build.MODEL + ")";
    }

    /**
     * True when there is an active network connection.
     */
    public static boolean hasNet(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * True when a SIM card is inserted and ready, so the device can place a call.
     */
    public static boolean hasSim(Context context)
    {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
