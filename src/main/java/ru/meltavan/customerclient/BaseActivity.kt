/*
 * Shared base for the app's screens. It routes each subclass's context through updateLocale before
 * attachment, so resources resolve in the stored language. It also turns the toolbar up button
 * into finish() and offers helpers for launching screens, reading the version name, ending the
 * process and toggling the soft keyboard. Subclasses such as SupportActivity inherit all of this
 * without extra setup.
 */
package ru.meltavan.customerclient

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import kotlin.system.exitProcess

open class BaseActivity : AppCompatActivity() {

    fun hideActionBar() {
        supportActionBar?.hide()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow closes only this screen; the item still goes on to the superclass,
            // whose result is returned.
            android.R.id.home -> finish()
        }

        return super.onOptionsItemSelected(item)
    }

    val isLollipopOrHigher get() = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP

    override fun attachBaseContext(newBase: Context) {
        // updateLocale returns null on older API levels and on any exception, so the unwrapped
        // context is attached in those cases.
        super.attachBaseContext(updateLocale(newBase) ?: newBase)
    }

    fun minimizeApplication() {
        finish()
    }

    fun applicationTerminate() {
        exitProcess(0)
    }

    @JvmOverloads
    fun startNewActivity(aClass: Class<*>, bundle: Bundle? = null, extra: Map<String, String>? = null, flag: Int = Intent.FLAG_ACTIVITY_NEW_TASK) {
        val intent = Intent(this, aClass)
        // Assignment replaces all flags rather than adding to them, so by default the screen
        // starts with FLAG_ACTIVITY_NEW_TASK alone.
        intent.flags = flag
        extra?.let {
            for (item in extra) {
                intent.putExtra(item.key, item.value)
            }
        }
        bundle?.let {
            // This bundle goes to startActivity as launch options, not as intent extras; only the
            // map entries become extras.
            startActivity(intent, bundle)
        } ?: startActivity(intent)
    }

    fun getAppVersion(): String {
        return try {
            return packageManager.getPackageInfo(packageName, 0).versionName
        } catch (ex: PackageManager.NameNotFoundException) {
            "X.X"
        }
    }

    companion object {
        fun hideSoftKeyboard(activity: Activity) {
            val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            activity.currentFocus?.let {
                inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
            }
        }

        fun showSoftKeyboard(activity: Activity) {
            val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(activity.currentFocus, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
