/*
 * Decides which screen the app opens on and sends the user there. onCreate may play a background
 * animation and check the app version, then waits on the external-storage write permission. launch
 * runs either at once or from onRequestPermissionsResult. Users who are not authenticated pick a
 * language first. loadApplicationData then checks the network, refreshes the login in the
 * background and fetches active orders, and the number of orders picks the activity stack to
 * start. With no orders, or no authentication, startNecessaryActivity picks registration, rating
 * or the main map, and the splash finishes once another screen is started.
 */
package ru.meltavan.customerclient.activities.splashscreen

import android.Manifest
import android.app.ActivityOptions
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Pair
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.crashlytics.android.Crashlytics
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.BaseActivity
import ru.meltavan.customerclient.activities.main.MainMapActivity
import ru.meltavan.customerclient.activities.mapview.DriverOnMapActivity
import ru.meltavan.customerclient.activities.myorder.ActiveOrdersActivity
import ru.meltavan.customerclient.activities.rating.RatingActivity
import ru.meltavan.customerclient.activities.registration.Registration
import ru.meltavan.customerclient.data.network.apiproviders.SeDiOrderApiProvider
import ru.meltavan.customerclient.data.network.services.WebSocketService
import ru.meltavan.customerclient.domain.managers.ActiveOrdersManager
import ru.meltavan.customerclient.domain.models.enums.SediJsonObject
import ru.meltavan.customerclient.domain.models.sedi.customer.LoginInfo
import ru.meltavan.customerclient.domain.models.sedi.order.Order
import ru.meltavan.customerclient.presentation.App
import ru.meltavan.customerclient.systemextensions.linq.QueryList
import ru.meltavan.customerclient.systemextensions.messagebox.MessageBox
import ru.meltavan.customerclient.systemextensions.messagebox.UserChoiseListener
import ru.meltavan.customerclient.systemextensions.systemmanager.Device
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs

class SplashScreen : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideActionBar()

        setContentView(R.layout.activity_splash_screen)

        // startAnimation is a resource flag, so both the animation and the version check run only
        // where it is true. In that case the container's background must be an AnimationDrawable,
        // or the cast below throws.
        if (resources.getBoolean(R.bool.startAnimation)) {
            // Loading animation from drawable
            val container = findViewById<View>(R.id.rl_splash_container)
            val frameAnimation = container.background as AnimationDrawable
            // Each new frame fades in over 1000 ms while the previous one fades out over 2000 ms.
            frameAnimation.setEnterFadeDuration(1000)
            frameAnimation.setExitFadeDuration(2000)
            frameAnimation.start()

            checkAppVersion()
        }

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Nothing else starts until this permission is answered. OK re-requests it with code 1,
            // which onRequestPermissionsResult expects.
            MessageBox.show(this, R.string.permission_write_external,
                    -1,
                    object : UserChoiseListener() {
                        override fun OnOkClick() {
                            super.OnOkClick()
                            ActivityCompat.requestPermissions(this@SplashScreen,
                                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                    1)
                        }

                    }, false, R.string.agree)
        } else {
            // The permission is already granted, so no prompt is shown and routing starts at once.
            this.launch()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults array counts as a denial. A denial shows the prompt again while the
        // system would still ask; once it asks no more (denied for good, or never granted on this
        // Android), the app goes on without the permission.
        if (requestCode == 1 && grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.launch()
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            this.launch()
        } else {
            MessageBox.show(this, R.string.permission_write_external,
                    -1,
                    object : UserChoiseListener() {
                        override fun OnOkClick() {
                            super.OnOkClick()
                            ActivityCompat.requestPermissions(this@SplashScreen,
                                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                    1)
                        }

                    }, false, R.string.agree)
        }
    }

    /**
     * An authenticated user goes straight to loading. Any other user must first choose a language
     * in ChooseLanguageDialog, and only that dialog's callback continues the flow.
     */
    private fun launch() {
        if (App.IsAuth) {
            loadApplicationData()
        } else {
            val chooseLanguageDialog = ChooseLanguageDialog()
            chooseLanguageDialog.setListener(object : ChooseLanguageDialog.ChooseLanguageDialogListener {
                override fun onLanguageSelected(localeCode: String) {
                    // The choice is stored before loading because loadApplicationData reads
                    // LOCALE_CODE for both the login call and the orders request. Loading then
                    // starts 500 ms later.
                    Prefs.setValue("LOCALE_CODE", localeCode)
                    Handler().postDelayed({ loadApplicationData() }, 500)
                }

            })
            chooseLanguageDialog.show(supportFragmentManager, "ChooseLanguageDialog")
        }
    }

    /**
     * Compares the stored version code with the installed one and broadcasts a home-screen
     * shortcut only when the app has been upgraded.
     */
    private fun checkAppVersion() {
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = this.packageManager.getPackageInfo(this.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // If the package info could not be read, the stored version is left untouched.
        if (packageInfo == null) return

        val appVersionCode = Prefs.getInt("APPLICATION_VERSION")
        // A stored -1 means no version was recorded yet. The current code is saved and no shortcut
        // is made, so a fresh install gets none.
        if (appVersionCode == -1) {
            Prefs.setValue("APPLICATION_VERSION", packageInfo.versionCode)
            return
        }

        // For example, a stored 41 and an installed 42 send the shortcut broadcast and then store
        // 42. On later starts both values are 42 and nothing happens.
        if (appVersionCode < packageInfo.versionCode) {
            createApplicationIcon()
            Prefs.setValue("APPLICATION_VERSION", packageInfo.versionCode)
        }
    }

    /**
     * Builds the legacy launcher install-shortcut broadcast, whose shortcut opens SplashScreen and
     * uses the app name and launcher icon.
     */
    private fun createApplicationIcon() {
        val shortIcon = Intent.ShortcutIconResource.fromContext(
                applicationContext, R.drawable.ic_launcher)
        val installShortcutIntent = Intent()
        installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                Intent(applicationContext, SplashScreen::class.java))
        installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name))
        installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortIcon)
        // Setting the "duplicate" extra to false asks the launcher not to add a second copy when
        // the shortcut already exists.
        installShortcutIntent.putExtra("duplicate", false)
        installShortcutIntent.action = "com.android.launcher.action.INSTALL_SHORTCUT"
        applicationContext.sendBroadcast(installShortcutIntent)
    }

    private fun startWebSocketService() {
        // From Android O a plain background start is not allowed, so startForegroundService is
        // used there. The service must then call startForeground soon after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(Intent(this, WebSocketService::class.java))
        } else {
            this.startService(Intent(this, WebSocketService::class.java))
        }
    }

    /**
     * Entry point after the language and permission steps, and also the retry target of
     * showNetworkErrorMessage.
     */
    internal fun loadApplicationData() {
        // With no connection nothing else runs. The dialog loops back here on Repeat, or exits the
        // app.
        if (!Device.hasNet(this)) {
            showNetworkErrorMessage()
            return
        }

        if (App.IsAuth) {
            val loginObservable = App.authManager.login(
                    Prefs.getString("API_KEY"),
                    Prefs.getString("USER_AUTH_KEY"),
                    Prefs.getString("LOCALE_CODE"),
                    Prefs.getString("USER_PHONE"))
            val orderApi = SeDiOrderApiProvider().sediOrderApi
            val params = HashMap<String, String>()

            val gson = Gson()
            // The orders request takes the user key and locale from Prefs, and the API key from a
            // string resource.
            params["userkey"] = Prefs.getString("USER_AUTH_KEY")
            params["apiKey"] = getString(R.string.apiKey)
            params["lang"] = Prefs.getString("LOCALE_CODE")
            params["dateformat"] = "iso"

            val userInfo = Prefs.getString("USER_INFO")
            // Login info cached by an earlier start is restored at once, so authManager holds it
            // before the background login below finishes.
            if (userInfo.isNotEmpty()) {
                App.authManager.loginInfo = gson.fromJson(userInfo, LoginInfo::class.java)
            }

            // Login is not awaited before routing. Its result is only cached in USER_INFO, which
            // the next start loads above.
            loginObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { loginInfo -> Prefs.setValue("USER_INFO", gson.toJson(loginInfo)) },
                            { throwable -> Crashlytics.logException(throwable) }
                    )

            // The request is subscribed on the io scheduler, and its result arrives on the main
            // thread.
            orderApi.getActiveOrders(params)
                    .subscribeOn(Schedulers.io())
                    .subscribeOn(Schedulers.computation())
                    .map { response ->
                        val responseJson = JSONObject(response)
                        // Only the Orders field of the response is turned into Order objects. Any
                        // failure in the request or in parsing becomes an empty list through
                        // onErrorReturn, so it is routed the same way as having no orders.
                        val orders = responseJson.get(SediJsonObject.Orders)
                        gson.fromJson(orders.toString(), Array<Order>::class.java).toList()
                    }
                    .onErrorReturn { QueryList() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { orders: List<Order> ->
                                ActiveOrdersManager.activeOrders = QueryList(orders)
                                // The socket service is started only when at least one active
                                // order exists.
                                if (orders.isNotEmpty()) {
                                    startWebSocketService()
                                }

                                // With exactly one order, the user lands on that order's
                                // DriverOnMapActivity, which gets the id as "orderId". With two or
                                // more, ActiveOrdersActivity is opened over the main map instead.
                                if (orders.size == 1) {
                                    val mainMapActivityIntent = Intent(this@SplashScreen, MainMapActivity::class.java)
                                    mainMapActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    val driverOnMapActivityIntent = Intent(this@SplashScreen, DriverOnMapActivity::class.java)
                                    driverOnMapActivityIntent.putExtra("orderId", orders[0].id)

                                    // Started as one stack so that pressing back from
                                    // DriverOnMapActivity lands on MainMapActivity instead of
                                    // leaving the app; the splash goes, as in startNecessaryActivity.
                                    this@SplashScreen.startActivities(arrayOf(mainMapActivityIntent, driverOnMapActivityIntent))
                                    finish()
                                } else if (orders.size > 1) {
                                    val mainMapActivityIntent = Intent(this, MainMapActivity::class.java)
                                    mainMapActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    val activeOrdersActivityIntent = Intent(this, ActiveOrdersActivity::class.java)

                                    this.startActivities(arrayOf(mainMapActivityIntent, activeOrdersActivityIntent))
                                    finish()
                                } else {
                                    // With zero orders, or after a failed fetch, routing falls
                                    // back to the same choice used by users who are not
                                    // authenticated.
                                    startNecessaryActivity()
                                }
                            },
                            { ex ->
                                Crashlytics.logException(ex)
                                Toast.makeText(this, ex.message, Toast.LENGTH_LONG).show()
                            }
                    )
        } else {
            // An unauthenticated user has nothing to fetch, so the splash stays up for 1000 ms and
            // then routes, which here means registration.
            Handler().postDelayed({ startNecessaryActivity() }, 1000)
        }
    }

    /**
     * A dialog with Repeat and Exit buttons; Repeat calls loadApplicationData again and Exit
     * terminates the app.
     */
    private fun showNetworkErrorMessage() {
        MessageBox.show(this, R.string.noInetOrSimCard,
                -1,
                object : UserChoiseListener() {
                    override fun OnOkClick() {
                        super.OnOkClick()
                        loadApplicationData()
                    }

                    override fun onCancelClick() {
                        super.onCancelClick()
                        applicationTerminate()
                    }

                }, true, R.string.repeat, R.string.exit)

    }

    /**
     * A new order is created in orderManager before any routing. The order of the checks matters:
     * authentication comes first, then a finished-order extra from WebSocketService, then the main
     * map.
     */
    private fun startNecessaryActivity() {
        try {
            App.orderManager.createNew()
            val mIntent = intent

            if (!App.IsAuth) {
                startRegisterActivity(mIntent)
            } else if (mIntent.hasExtra(WebSocketService.SUCCESSFULLY_FININISHED_ORDER)) {
                startRatingActivity(mIntent)
            } else {
                startMainActivity(mIntent)
            }

            // The splash finishes after any of the three starts. If one of them throws, the
            // exception is only printed and the splash stays open.
            finish()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun startMainActivity(mIntent: Intent) {
        val params = HashMap<String, String>()
        // A data URI is forwarded only when its scheme is three characters long. Its query string
        // is then passed to MainMapActivity as "sravniData".
        if (mIntent.data != null && mIntent.scheme!!.length == 3)
            params["sravniData"] = mIntent.data!!.query

        startNewActivity(MainMapActivity::class.java, null, params)
    }

    private fun startRatingActivity(intent: Intent) {
        val ratingReportsIntent = Intent(this, RatingActivity::class.java)
        // The notification that brought the user here is cancelled by its id. The finished-order
        // value is then passed on, with -1 when it is absent.
        if (intent.hasExtra(WebSocketService.NOTIFICATION_ID)) {
            val notificationId = getIntent().getIntExtra(WebSocketService.NOTIFICATION_ID, -1)
            NotificationManagerCompat.from(this).cancel(notificationId)
        }
        ratingReportsIntent.putExtra(
                WebSocketService.SUCCESSFULLY_FININISHED_ORDER,
                getIntent().getIntExtra(WebSocketService.SUCCESSFULLY_FININISHED_ORDER, -1))
        this.startActivity(ratingReportsIntent)
    }

    private fun startRegisterActivity(intent: Intent) {
        var options: ActivityOptions? = null
        // On Lollipop and higher, the logo, plus its text when the layout has one, become shared
        // elements of the transition to Registration. On older versions no options bundle is
        // passed.
        if (isLollipopOrHigher) {
            val img = findViewById<ImageView>(R.id.ivLogo)
            val text = findViewById<TextView>(R.id.tvLogoText)

            options = if (text == null) {
                ActivityOptions.makeSceneTransitionAnimation(this, Pair(img, img.transitionName))
            } else {
                ActivityOptions.makeSceneTransitionAnimation(this,
                        Pair(img, img.transitionName),
                        Pair(text, text.transitionName))
            }
        }

        startNewActivity(Registration::class.java, if (options == null) null else options.toBundle())
    }

    // The back key is ignored on the splash screen
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            false
        } else super.onKeyDown(keyCode, event)

    }
}
