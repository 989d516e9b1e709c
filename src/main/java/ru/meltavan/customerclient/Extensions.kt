/*
 * Top-level helpers used across the screens: display size in pixels, a locale-aware context built
 * from the stored language code, soft keyboard control tied to a single view, dp to pixel
 * conversion, color lookup and a user-agent string. updateLocale is what
 * BaseActivity.attachBaseContext calls, and a null result tells that caller to keep its original
 * context.
 */
package ru.meltavan.customerclient

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import java.util.Locale
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs

val Activity.screenWidth: Int
    get() {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }

val Activity.screenHeight: Int
    get() {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.heightPixels
    }


fun updateLocale(context: Context): Context? {
    return try {
        val resources = context.resources
        val dm = resources.displayMetrics
        val conf = resources.configuration
        // Whatever Prefs holds under this key becomes the Locale language. On API 17+ a new
        // context with that configuration is returned, while older versions change the resources
        // in place and return null.
        val currentLang = Prefs.getString("LOCALE_CODE")
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(Locale(currentLang))
            context.createConfigurationContext(conf)
        } else {
            conf.locale = Locale(currentLang)
            resources.updateConfiguration(conf, dm)

            null
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

fun View.hideSoftKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

fun View.showSoftKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.showSoftInput(this, 0)
}

/**
 * Density comes from the system resources, not the given context; for example, 16 dp at 480 dpi is
 * 16 × (480 / 160) = 48 px.
 */
fun convertDpsToPixels(context: Context, dps: Int) = Math.round(dps * (Resources.getSystem().displayMetrics.densityDpi / 160f))

fun Context.toColor(colorResId: Int) = ContextCompat.getColor(this, colorResId)

fun Activity.getUserAgent(): String {
    val versionName = packageManager.getPackageInfo(packageName, 0).versionName
    return packageName + "/" + versionName + " (Android: " + Build.VERSION.RELEASE + "; " + Build.BRAND + " " + Build.MODEL + ")"
}
