package ru.meltavan.customerclient.systemextensions.systemmanager;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's single key-value store: the default shared preferences. The settings screen
 * (R.xml.settings) writes to the same store, so values chosen there are read back here.
 * App.onCreate constructs it before any of the static calls.
 */
public class Prefs
{
    private static SharedPreferences preferences;

    public Prefs(Context context)
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setValue(String key, String value)
    {
        preferences.edit().putString(key, value).apply();
    }

    public static void setValue(String key, int value)
    {
        preferences.edit().putInt(key, value).apply();
    }

    public static void setValue(String key, boolean value)
    {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * An absent key gives "".
     */
    public static String getString(String key)
    {
        return preferences.getString(key, "");
    }

    /**
     * An absent key gives -1.
     */
    public static int getInt(String key)
    {
        return preferences.getInt(key, -1);
    }

    /**
     * An absent key gives false.
     */
    public static boolean getBool(String key)
    {
        return preferences.getBoolean(key, false);
    }
}
