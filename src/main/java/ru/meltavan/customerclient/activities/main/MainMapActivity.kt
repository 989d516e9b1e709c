/*
 * Runs the main map screen. It builds the presenter and its interactors, wires the buttons and the
 * draggable address panel to presenter calls, and carries out the presenter's view commands by
 * drawing addresses, markers, routes, panels and dialogs. Control flows from UI events and
 * lifecycle callbacks into MainPresenter, which calls back through the MainView methods here. Map
 * work goes through the nullable MapController, and the address-input and order-details fragments
 * are reached through the two mediator fields. currentStep, assigned only in setStep, decides what
 * the main button does, how back presses behave and how high the order panel slides. onCreate must
 * finish before any other callback, because it sets the lateinit presenter, mediators, address
 * list and progress bar.
 */
package ru.meltavan.customerclient.activities.main

import android.Manifest
import android.app.Activity
import android.app.ActivityOptions
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.transition.Explode
import android.transition.Fade
import android.view.DragEvent
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.here.android.mpa.common.GeoCoordinate
import com.here.android.mpa.common.OnEngineInitListener
import com.here.android.mpa.common.PositioningManager
import com.here.android.mpa.mapping.Map as HereMap
import com.here.android.mpa.mapping.MapFragment
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.EnumMap
import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_main.*

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.BaseActivity
import ru.meltavan.customerclient.convertDpsToPixels
import ru.meltavan.customerclient.screenHeight
import ru.meltavan.customerclient.screenWidth
import ru.meltavan.customerclient.getUserAgent
import ru.meltavan.customerclient.activities.main.fragment.AddressInputFragment
import ru.meltavan.customerclient.activities.main.mvp.MainPresenter
import ru.meltavan.customerclient.activities.main.mvp.MainPresenter.MenuItemsNames
import ru.meltavan.customerclient.activities.main.mvp.MainPresenter.Mode
import ru.meltavan.customerclient.activities.main.mvp.MainPresenter.Step
import ru.meltavan.customerclient.activities.main.mvp.MainView
import ru.meltavan.customerclient.activities.main.mvp.MainView.FaroviteType
import ru.meltavan.customerclient.activities.main.mvp.MainView.MessagesType
import ru.meltavan.customerclient.activities.main.mvp.MapToOrderDetailsMediator
import ru.meltavan.customerclient.activities.main.mvp.MapToTextInputMediator
import ru.meltavan.customerclient.activities.main.navigationview.NavigationViewHelper
import ru.meltavan.customerclient.activities.mapview.DriverOnMapActivity
import ru.meltavan.customerclient.activities.orderdetails.OrderDetailFragment
import ru.meltavan.customerclient.activities.orderhistory.OrderHistoryActivity
import ru.meltavan.customerclient.data.database.DatabaseHelper
import ru.meltavan.customerclient.data.location.LocationService
import ru.meltavan.customerclient.data.mapperImpl.NominatimResponceToPointMapper
import ru.meltavan.customerclient.data.mapperImpl.RouteToAddressMapper
import ru.meltavan.customerclient.data.network.apiproviders.HereRouteApiProvider
import ru.meltavan.customerclient.data.network.apiproviders.NominatimApiProvider
import ru.meltavan.customerclient.data.network.apiproviders.SeDiDriverCoordinatesApiProvider
import ru.meltavan.customerclient.data.network.apiproviders.SeDiOrderApiProvider
import ru.meltavan.customerclient.data.network.apiproviders.YandexApiProvider
import ru.meltavan.customerclient.data.network.services.WebSocketService
import ru.meltavan.customerclient.data.repositoriesimpl.ActiveOrdersRepositoryImpl
import ru.meltavan.customerclient.domain.interactors.ActiveOrdersInteractor
import ru.meltavan.customerclient.domain.interactors.DriverCoordinatesInteractor
import ru.meltavan.customerclient.domain.interactors.HereRouteInteractor
import ru.meltavan.customerclient.domain.interactors.LatLongGeocodeInteractor
import ru.meltavan.customerclient.domain.interactors.YandexGeocodeApiInteractor
import ru.meltavan.customerclient.domain.models.sedi.LatLong
import ru.meltavan.customerclient.domain.models.sedi.customer.LoginInfo
import ru.meltavan.customerclient.newdatasharing._Point
import ru.meltavan.customerclient.newdatasharing._Route
import ru.meltavan.customerclient.presentation.App
import ru.meltavan.customerclient.presentation.controllers.MapController
import ru.meltavan.customerclient.presentation.utils.AnimationsHelper
import ru.meltavan.customerclient.presentation.utils.DialogFartory
import ru.meltavan.customerclient.presentation.utils.HerePathAnimator
import ru.meltavan.customerclient.systemextensions.asyncaction.CustomProgressBar
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs

/**
 * Acts as the presenter's view, and also receives callbacks from the map controller, the location
 * service, the address-input fragment and the order-detail fragment, forwarding most of them to
 * the presenter.
 */
class MainMapActivity : BaseActivity(), MainView, MapController.MapControllerListener,
        LocationService.LocationServiceListener, AddressInputFragment.OnAddressInteractionListener, OrderDetailFragment.OrderDetailListener {

    /**
     * Created in initUIComponents with the order-registration message shown at the bottom;
     * showProgressBar and hideProgressBar only toggle it.
     */
    private lateinit var progressBar: CustomProgressBar
    /**
     * Bound in initUIComponents by casting the f_address_input fragment, so that fragment must
     * implement MapToTextInputMediator or the cast throws.
     */
    private lateinit var addressLineMediator: MapToTextInputMediator
    /**
     * Bound the same way from f_order_details; route and order confirmations, back presses and
     * show or hide requests for the details panel go through it.
     */
    private lateinit var orderDetailsMediator: MapToOrderDetailsMediator

    /**
     * Latest non-null fix from onLocationChange; startSearchUserLocation polls it and onCreate
     * reads it when the user-location preference is set.
     */
    private var userLocation: Location? = null
    /**
     * Set by the first back press on the first step and cleared 2000 ms later, so only a second
     * press inside that window leaves the screen.
     */
    private var doubleBackToExitPressedOnce = false

    /**
     * Centre passed to hideWithCercularReveal when the address input closes, while
     * showAddressInput always reveals from 0,0.
     */
    private var circularRevealX = 0

    private var circularRevealY = 0

    /**
     * Polling subscription started by startSearchUserLocation; it is disposed before each restart,
     * so only one poll runs at a time.
     */
    private var gpsSubscribtion: Disposable? = null


    lateinit var presenter: MainPresenter
    var controller: MapController? = null
    /**
     * Starts as SecondStep until the presenter first calls setStep; onBackPressed and
     * showOrderDetails branch on it.
     */
    private var currentStep: Step = Step.SecondStep
    /**
     * Holds tvOrigin at index 0 and tvDestinations at index 1; removeAddressAt, clearAddresses and
     * showDefiningLocationMessage index into it.
     */
    private lateinit var addresses: MutableList<TextView>
    /**
     * Maps each message type to its localized text, filled in onCreate; a type with no entry would
     * be shown as the text "null", because toString is called on the missing value.
     */
    private val messages = EnumMap<MessagesType, String>(MessagesType::class.java)

    /**
     * Decodes the _Point and _Route JSON that comes back in activity results, and is handed to the
     * favorites database helpers.
     */
    private val gson: Gson = Gson()
    /**
     * Holds one clickable span per destination index; displayAddress joins all values in the map's
     * iteration order, which HashMap does not tie to insertion order.
     */
    private var addressesStrings: HashMap<Int, SpannableString> = HashMap()

    /**
     * Reads the entrance field trimmed and parses it, returning -1 when it is blank; for example "
     * 3 " gives 3 and "  " gives -1.
     */
    override fun getEntranceNumber(): Int {
        return if(etFirstAddressEntranceNumber.text.toString().trim() != ""){
            etFirstAddressEntranceNumber.text.toString().trim().toInt()
        }else{
            -1
        }
    }

    /**
     * Re-reads the screenWidth extension on every access instead of caching it.
     */
    override val deviceWidth get() = screenWidth

    /**
     * Restores login data, builds every presenter dependency, sets up the UI, then starts the map
     * engine at the saved city centre or at the user's position.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setSupportActionBar(toolbar)

        // On Lollipop and later the screen fades in and may overlap the previous activity's exit
        // transition.
        if (isLollipopOrHigher) {
            val fade = Fade(Fade.IN)

            window.allowEnterTransitionOverlap = true
            window.enterTransition = fade
        }

        // When the auth manager has no login info, it is rebuilt from the saved name, phone and
        // e-mail, because the repository below dereferences loginInfo with !!.
        val authManager = App.authManager
        if (authManager.loginInfo == null) {
            val name = Prefs.getString("USER_NAME")
            val phone = Prefs.getString("USER_PHONE")
            val mail = Prefs.getString("USER_EMAIL")
            authManager.loginInfo = LoginInfo(name, phone, mail)
        }

        // Fills the message table; routeIncorrect, emptyFields and emptyDestination all share the
        // main_incorrect_route text.
        messages[MessagesType.addressLimit] = getString(R.string.main_msg_to_many_points_error)
        messages[MessagesType.routeIncorrect] = getString(R.string.main_incorrect_route)
        messages[MessagesType.emptyFields] = getString(R.string.main_incorrect_route)
        messages[MessagesType.emptyOrigin] = getString(R.string.main_incorrect_origin)
        messages[MessagesType.emptyDestination] = getString(R.string.main_incorrect_route)
        // swallows clicks on the container
        flAddressInputContainer.setOnClickListener(View.OnClickListener { })

        //init MainPresenter dependecies
        val repository = ActiveOrdersRepositoryImpl(SeDiOrderApiProvider().sediOrderApi,
                RouteToAddressMapper(), App.authManager.authMap, App.authManager.loginInfo!!)
        // The order interactor wraps the repository, which uses the order API, a route-to-address
        // mapper and the current auth data.
        val orderInteractor = ActiveOrdersInteractor(repository)
        // The driver-coordinates interactor gets its API and the same auth map as the order
        // repository.
        val driverCoordinatesInteractor =
                DriverCoordinatesInteractor(SeDiDriverCoordinatesApiProvider().sediDriverCoordinatesApi, App.authManager.authMap)
        val hereAppId = getString(R.string.hereApiAppId)
        val hereAppCode = getString(R.string.hereApiAppCode)
        // The HERE routing interactor needs the app id and code read from string resources just
        // above.
        val routeInteractor = HereRouteInteractor(HereRouteApiProvider().hereRouteApi, hereAppId, hereAppCode)
        // The reverse geocoder is built with the app's user agent, the saved locale code, a
        // contact address and a response-to-point mapper.
        val geocodingInteractor = LatLongGeocodeInteractor (
                getUserAgent(),
                NominatimApiProvider().nominatimApi,
                Prefs.getString("LOCALE_CODE"),
                "contact@geocoder.example",
                NominatimResponceToPointMapper())

        val yandexKey = getString(R.string.YandexGeocodeApiKey)
        // A resource value of "none" is turned into null, so the Yandex interactor then receives
        // no key; any other value is passed through unchanged.
        val yandexInteraftor = YandexGeocodeApiInteractor(YandexApiProvider().yandexGeocodeApi,
                when (yandexKey){
                    "none" -> null
                    else -> yandexKey
                }
        )

        // The presenter gets this activity as its view, all five interactors, the current order,
        // the user's balance (which may be null) and the order manager.
        presenter = MainMapPresenter(this, yandexInteraftor, routeInteractor, geocodingInteractor, App.orderManager.order,
                App.authManager.loginInfo?.balance, orderInteractor, App.orderManager,
                driverCoordinatesInteractor)

        // Runs before the map init so that the mediators, address list and listeners exist before
        // any presenter callback can reach them.
        initUIComponents()

        // The HERE map fragment is found through fragmentManager, while the mediator fragments are
        // found through supportFragmentManager.
        val mapFragment = fragmentManager.findFragmentById(R.id.map) as MapFragment
        var cityName: String = Prefs.getString("SUBWAYSTATIONS_CITY")

        // With no saved city the key falls back to "2".
        if (cityName.isEmpty())
            cityName = "2"

        // Key "2" selects short name 1, and any other key selects short name 0; for example "1"
        // gives index 0.
        setShortName(if (cityName == "2") 1 else 0)

        // Only the keys "1" and "2" have coordinates. Any other saved key yields null, and the
        // engine callback then skips MapEngineInitListener.
        val cityCoordinates = HashMap<String, LatLong>(2)
        cityCoordinates.put("1", LatLong(55.753960, 37.620393))
        cityCoordinates.put("2", LatLong(59.939095, 30.315868))
        var selectedCityCoordinates = cityCoordinates[cityName]

        // The city centre is replaced by the user's position only if a location is already known
        // when onCreate runs.
        if (Prefs.getBool("GO_TO_USER_LOCATION")) {
            if (userLocation != null) {
                val latitude = userLocation?.latitude
                val longitude = userLocation?.longitude

                selectedCityCoordinates = LatLong(
                        latitude = latitude!!,
                        longitude = longitude!!)
            }
        }

        // The map is handed to MapEngineInitListener only when the engine reports Error.NONE and
        // coordinates were found; any other error is ignored here.
        mapFragment.init(OnEngineInitListener { error ->
            if (error == OnEngineInitListener.Error.NONE) {
                selectedCityCoordinates?.let {
                    MapEngineInitListener(this, mapFragment, it).onEngineInitializationCompleted(error)
                }
            }
        })
    }

    /**
     * Binds the mediators, font and drawer, and attaches every click, touch and drag listener of
     * the main layout.
     */
    private fun initUIComponents() {
        addressLineMediator = supportFragmentManager.findFragmentById(R.id.f_address_input) as MapToTextInputMediator
        orderDetailsMediator = supportFragmentManager.findFragmentById(R.id.f_order_details) as MapToOrderDetailsMediator
        // The font is loaded from assets and applied only to the two address lines.
        val customfont = Typeface.createFromAsset(assets, "font/maxima.otf")

        tvOrigin.typeface = customfont
        tvDestinations.typeface = customfont
        //setup drawer & toolbar
        val drawerToggle = ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        // NavigationViewHelper is created for its side effects on the drawer; no reference to it
        // is kept.
        NavigationViewHelper(this, drawerLayout, nav_view, drawerToggle)

        messages[MessagesType.addressLimit] = getString(R.string.main_msg_to_many_points_error)

        addresses = mutableListOf(tvOrigin, tvDestinations)
        // The top address line calls the no-argument overload, leaving the presenter to choose the
        // index.
        initialAddressTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                presenter.onAddressLineClicked()
            }
        })

        tvOrigin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                presenter.onAddressLineClicked(0)
            }
        })
        // An empty destination line opens input for index 1. Once it holds addresses, taps are
        // handled by the per-address ClickableSpans from buildAddressLine, which the
        // LinkMovementMethod below makes clickable.
        tvDestinations.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                if (tvDestinations.text == null || tvDestinations.text.isEmpty()) {
                    presenter.onAddressLineClicked(1)
                }
            }
        })
        tvDestinations.movementMethod = LinkMovementMethod()
        // Asks the presenter to add another address, which the presenter may reject with the
        // addressLimit message.
        ibAddAddress.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                presenter.onAddAddressButtonClicked()
            }
        })
        progressBar = CustomProgressBar(this, R.style.ProgressDialog,
                R.string.msg_register_order, Gravity.BOTTOM)

        btnMyLocation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                presenter.onMyLocationButtonClicked()
            }
        })
        // This first listener calls onConfirm; setStep later replaces it with the listener that
        // fits the current step.
        btnMain.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                presenter.onConfirm()
            }
        })
        llCitySelectionContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                presenter.onSelectCityButtonClicked()
            }
        })

        llBalanceContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                presenter.onFillBalanceButtonClicked()
            }
        })

        // Lets the user drag the panel by its handle: moves follow the finger only between
        // topLimit and the button's top, and the release point decides whether the panel hides or
        // opens.
        anchor.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val maxTopLimit = btnMain.top
                // For example, with a container 1800 tall, a panel 600 tall and a button 150 tall,
                // topLimit is 1050, so moves above y 1050 are ignored.
                val topLimit = mainContainer.height - llAddressContainer.height - btnMain.height
                // This is the release threshold: with the same sizes and a container bottom of
                // 1800, it is 1800 - (600 + 75) = 1125.
                val screenHeightWithoutStatusBar = mainContainer.bottom - (llAddressContainer.height + btnMain.height / 2)
                when(event.action) {
                    MotionEvent.ACTION_MOVE -> {
                        // The handle sits just above the finger and the panel's top follows the
                        // finger; a move outside the band is consumed but changes nothing.
                        if(event.rawY >= topLimit && event.rawY <= maxTopLimit){
                            anchor.y = event.rawY - anchor.height
                            llAddressContainer.y = event.rawY
                        }
                        return true
                    }
                    // DOWN must be consumed, or the view would receive no MOVE or UP for this
                    // gesture.
                    MotionEvent.ACTION_DOWN -> return true
                    MotionEvent.ACTION_UP -> {
                        // With the threshold of 1125, a release at 1200 hides the panel and a
                        // release at 1100 opens the order details.
                        if(event.rawY > screenHeightWithoutStatusBar){
                            hideAddressPanel()
                        } else {
                            showOrderDetails()
                        }
                        return true
                    }
                }
                // Other actions, such as CANCEL, are not consumed.
                return false
            }
        })

        // During a drag-and-drop over the handle, the handle and panel are clamped so they cannot
        // go below a limit 24 dp above the panel-plus-button band.
        anchor.setOnDragListener (object : View.OnDragListener {
            override fun onDrag(v: View?, event: DragEvent): Boolean {
                when(event.action){
                    DragEvent.ACTION_DRAG_LOCATION -> {
                        val topLimit = (this@MainMapActivity.screenHeight - llAddressContainer.height - btnMain.height
                                - convertDpsToPixels(this@MainMapActivity, 24)).toFloat()
                        // For example, with a screen 1920 tall, a panel 600 tall, a button 150
                        // tall and 24 dp equal to 72 px, the limit is 1098; a drag at y 1200 pins
                        // the panel top at 1098.
                        if(event.y >= topLimit) {
                            anchor.y = topLimit - anchor.height
                            llAddressContainer.y = topLimit
                        }
                        return true
                    }
                    else -> {
                        return false
                    }
                }
            }
        })
    }

    override fun hideAddressString() {
        // Slides the top address line up by its own height, moving it off the top edge.
        AnimationsHelper.showSlideUp(addressLineContainer, addressLineContainer.top.toFloat(), -addressLineContainer.height.toFloat())
    }

    override fun showAddressString() {
        // Slides the top address line back down to the bottom of the app bar.
        AnimationsHelper.showSlideDown(addressLineContainer, app_bar.bottom)
    }

    override fun showAddressPanel() {
        // Lifts the panel by the combined height of the two address lines, so only those lines
        // come into view.
        AnimationsHelper.showSlideUp(llAddressContainer, llAddressContainer.top.toFloat(), (llAddressContainer.top - (tvOrigin.height + tvDestinations.height)).toFloat())
    }

    /**
     * Drops the panel to the button's top and keeps the handle directly above it, so the two stay
     * attached.
     */
    override fun hideAddressPanel() {
        AnimationsHelper.hideSlideDown(anchor, anchor.top.toFloat(), (btnMain.top - anchor.height).toFloat())
        AnimationsHelper.hideSlideDown(llAddressContainer, llAddressContainer.top.toFloat(), btnMain.top.toFloat())
    }

    /**
     * Shows a single card-payment notice: the preference flag is set only after notify, so the
     * notice appears again only if that step is never reached.
     */
    private fun notifyAboutCardPayment() {
        if (!Prefs.getBool("NOTIFIED_ABOUT_CARD")) {
            // The notification id is random in the range 0 to 99.
            val notificationID = (Math.random() * 100).toInt()

            //notify about new payment method
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val mBuilder = NotificationCompat
                    .Builder(this, "sedi")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_prize_notification)
                    .setContentTitle(getString(R.string.new_option))
                    .setStyle(NotificationCompat.BigTextStyle()
                            .bigText("Для того чтобы воспользоваться услугой. Вам нужно перейти в раздел  \"Платежи\", прокрутить экран до меню до списка \"Мои карты\" и нажать на текст \"Добавить карту\". После этого отметьте карту галочкой \"Сделать активной\""))
                    .setAutoCancel(true)
                    .setVibrate(longArrayOf(1000, 1000, 1000))

            // Android O and later reject notifications without a channel, so the "sedi" channel
            // used by the builder is created first; recreating an existing channel has no effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                notificationManager.createNotificationChannel(
                        NotificationChannel("sedi",
                                "orderFinished", NotificationManager.IMPORTANCE_DEFAULT))
            }

            notificationManager.notify(notificationID, mBuilder.build())

            Prefs.setValue("NOTIFIED_ABOUT_CARD", true)
        }
    }

    /**
     * The two address lines stay in addresses: removing the origin (0) empties its line.
     * Destination spans are keyed by index in addressesStrings. After removing one, the
     * destination text is emptied and reappears only on the next displayAddress, which rebuilds it
     * from the remaining entries.
     */
    override fun removeAddressAt(position: Int) {
        if (position == 0) addresses[0].text = ""
        if (position > 0){
            // Drops the span for that destination index and blanks the destination line, since an
            // empty concat yields empty text.
            addressesStrings.remove(position)
            tvDestinations.text = TextUtils.concat()
        }
    }

    /**
     * The top address line always shows the most recent point. Index 0 sets the origin text
     * directly, and any other index replaces that destination's span and rebuilds the whole
     * destination line.
     */
    override fun displayAddress(point: _Point, index: Int) {
        initialAddressTextView.text = point.asString()
        if (index == 0){
            tvOrigin.text = point.asString()
        } else {
            addressesStrings[index] = buildAddressLine(point, index)
            // Each span ends with " → ", which is three characters, so dropLast(3) removes only
            // the last separator; for example the spans "A → " and "B → " give "A → B".
            tvDestinations.text =
                    TextUtils.concat(
                            *addressesStrings.entries
                                    .map{entry -> entry.value}.toTypedArray())
                            .dropLast(3)
        }
    }

    /**
     * Builds one destination entry: the name followed by an arrow. Only the name is clickable, and
     * it reopens input for that index, while the colour covers the whole entry.
     */
    private fun buildAddressLine(point: _Point, index: Int) : SpannableString{
        var name = point.addressInRussianFormatNoCity()
        // Falls back to the city name when the point has no street-level address.
        if (name.isNullOrEmpty())
            name = point.cityName

        val addressString = "$name \u2192 "
        val ss = SpannableString(addressString)

        val clickableSpan = object: ClickableSpan() {
            override fun onClick(widget: View) {
                presenter.onAddressLineClicked(index)
            }
        }

        ss.setSpan(clickableSpan, 0, name!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(
                                    this,
                                    R.color.MainTextColor
                )),
                0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return ss
    }


    override fun addMarker(point: _Point, index: Int, isAnimated: Boolean) {
        // Converts the point to a maps LatLng and labels it without the city name; nothing happens
        // while the controller is null.
        controller?.addPointOnMap(LatLng(point.latLong.latitude, point.latLong.longitude), point.asStringWithoutCityName(), index, isAnimated)
    }

    override fun callToDispatcher() {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:" + getString(R.string.DispatcherPhone))
        startActivity(intent)
    }


    override fun calculateSravniTariff(costCalcId: String){
        // Passes the cost-calculation id to the order-details fragment, which calculates the
        // tariff from it.
        orderDetailsMediator.onRouteFromSravni(costCalcId)
    }

    /**
     * Empties both address lines, every destination span and the entrance field. The top address
     * line is left alone; clearTopAdress clears it.
     */
    override fun clearAddresses() {
        addresses.forEach{
            it.text = ""
        }
        addressesStrings.clear()
        etFirstAddressEntranceNumber.setText("")
    }

    override fun clearPath() {
        //clear Here
        controller?.clearPolyline()
        HerePathAnimator.clearAll()
    }

    override fun clearMarkers() {
        controller?.clear()
    }

    /**
     * Returns true only when neither fine nor coarse location is granted, so true means location
     * access is missing.
     */
    override fun checkLocationPermissions(): Boolean {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
    }

    override fun askLocationPermissions() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ).withListener(object : MultiplePermissionsListener {
                    // This runs when the request completes, whether or not the permissions were
                    // granted. Either one is enough, as checkLocationPermissions counts them.
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        // The location service is initialized whatever the outcome, and the
                        // presenter is told only if at least one permission was granted.
                        LocationService.initialize(application)
                        if (report?.grantedPermissionResponses?.isNotEmpty() == true) presenter.onLocationPermissionGranted()
                    }

                    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>?, token: PermissionToken?) {
                        Toast.makeText(this@MainMapActivity, "Разрешение требуется для определения вашего местоположения", Toast.LENGTH_LONG).show()
                        // The request continues right after the toast, so the system dialog is
                        // shown again.
                        token?.continuePermissionRequest()
                    }
                }).check()
    }

    /**
     * When no location provider is on, this asks the user to open the settings and returns false.
     * The settings screen is opened with GO_TO_GPS_SETTINGS_CODE, and its result restarts the
     * location search in onActivityResult.
     */
    override fun checkLocationEnabled(): Boolean {
        if (!LocationService.onceProviderEnabled()) {
            val dialog = DialogFartory.getAlertDialog(this, layoutInflater,
                    getString(R.string.dialog_gps_disabled),
                    getString(R.string.main_msg_location_error),
                    { _, _ ->
                        val dialogIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivityForResult(dialogIntent, GO_TO_GPS_SETTINGS_CODE)
                    },
                    { _, _ -> },
                    DialogFartory.DialogType.question)
            dialog.show()
            return false
        }

        return true
    }

    /**
     * Greys the main button and blocks taps while a tariff is being calculated.
     */
    private fun disableConfirmButton() {
        btnMain.setBackgroundColor(ContextCompat.getColor(this, R.color.disabledColor))
        btnMain.isEnabled = false
    }

    override fun drawPath(path: MutableList<LatLng>) {
        controller?.drawRouteAnimated(path)
    }

    /**
     * Restores the accent colour and re-enables taps after the calculation or when going back.
     */
    private fun enableConfirmButton() {
        btnMain.setBackgroundColor(
                ContextCompat
                        .getColor(
                                this,
                                R.color.accentColor
                        )
        )
        btnMain.isEnabled = true
    }

    override fun getStringFromListener(id: Int) = getString(id)

    /**
     * Hides the centre map marker when lock is true; INVISIBLE keeps its place in the layout.
     */
    override fun hideMapMarker(lock: Boolean) {
        if (lock)
            ivMapMarker.visibility = View.INVISIBLE
        else
            ivMapMarker.visibility = View.VISIBLE
    }

    override fun hideProgressBar() {
        progressBar.dismiss()
    }

    /**
     * Slides only the panel down to the button; unlike hideAddressPanel it leaves the handle where
     * it is.
     */
    override fun hideOrderDetails() {
        AnimationsHelper.hideSlideDown(llAddressContainer, llAddressContainer.top.toFloat(), btnMain.top.toFloat())
    }

    /**
     * Closes the keyboard before collapsing the input container into the reveal centre.
     */
    override fun hideAddressInputFragment() {
        hideKeyboard()
        AnimationsHelper.hideWithCercularReveal(flAddressInputContainer, circularRevealX, circularRevealY)
    }

    override fun hideKeyboard() {
        BaseActivity.hideSoftKeyboard(this)
    }

    override fun logFirebaseAnalyticsEvent(event: String) {
        // Logs the named event with no parameters.
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.logEvent(event, null)
    }

    override fun notifyOrderDetailsAboutRouteConfirmation() {
        orderDetailsMediator.onRouteConfirmed()
    }

    override fun notifyOrderDetailsAboutOrderConfirmation() {
        orderDetailsMediator.onConfirmOrder()
    }

    /**
     * After telling the presenter, this applies the marker icon chosen in settings by resource
     * name. Only a positive id is applied, so an unknown name leaves the current icon.
     */
    override fun onResume() {
        super.onResume()
        presenter.onActivityResumed()
        //check if marker icon has been changed

        val resourceName = Prefs.getString("SELECTED_MARKER_ICON_NAME")

        val id = App.getResource(this.applicationContext, "drawable",
                resourceName)

        if (id > 0) {
            ivMapMarker.setImageResource(id)
            ivMapMarker.invalidate()
        }
    }

    /**
     * Any OK result first closes the address input, and then the request code chooses how the
     * returned data is handled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            hideAddressInputFragment()
        }
        if (requestCode == FAVORITE_REQUEST_CODE && resultCode == RESULT_OK) {
            // An OK favorites result without data is ignored.
            data ?: return

            // An empty address string switches to the address-saving step, and otherwise the
            // decoded point is passed to the presenter.
            if (data.hasExtra("address")) {
                val json = data.getStringExtra("address")
                if (json == "")
                    presenter.onStep(Step.Address)
                else {
                    val point = gson.fromJson(json, _Point::class.java)
                    presenter.onPointDelivered(point)
                }
            } else if (data.hasExtra("route")) {
                val json = data.getStringExtra("route")
                // An empty route string switches to favorite mode at the first step, and otherwise
                // the decoded route is passed to the presenter.
                if (json == "") {
                    presenter.setMode(Mode.Favorite)
                    presenter.onStep(Step.FirstStep)
                } else {
                    val route = gson.fromJson(json, _Route::class.java)
                    presenter.onRouteDelivered(route)
                }
            }
        } else if (requestCode == GO_TO_HISTORY_CODE && resultCode == RESULT_OK && data != null) {
            if (data.hasExtra(OrderHistoryActivity.ROUTE_EXTRA)) {
                val json = data.getStringExtra(OrderHistoryActivity.ROUTE_EXTRA)
                val route = gson.fromJson(json, _Route::class.java)
                presenter.onRouteDelivered(route)
            }
        }else if (requestCode == GO_TO_GPS_SETTINGS_CODE){
            startSearchUserLocation()
        }
    }

    override fun onStop() {
        super.onStop()
        // Both are started again by onResume, through startLocationListener.
        PositioningManager.getInstance().stop()
        LocationService.stopListener()
    }

    /**
     * Back closes the address input first. Otherwise any step other than FirstStep returns to
     * FirstStep and re-enables the button, and only at FirstStep does the double-press exit apply.
     */
    override fun onBackPressed() {
        if(flAddressInputContainer.visibility == View.VISIBLE){
            hideAddressInputFragment()
            return
        } else if(currentStep != Step.FirstStep){
            orderDetailsMediator.onBackPressed()
            enableConfirmButton()
            presenter.onStep(Step.FirstStep)
            return
        } else {
            if (currentStep == Step.Address || currentStep == Step.Route) {
                presenter.onStep(Step.SecondStep)
            }
            // A second press while the flag is still set lets the activity finish.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed()
                return
            }

            this.doubleBackToExitPressedOnce = true
            Toast.makeText(this, R.string.toast_msg_double_back_press_to_exit, Toast.LENGTH_SHORT).show()

            // After 2000 ms the flag resets, so a later press starts the exit sequence over.
            Handler().postDelayed(object: Runnable {
                override fun run() {
                    doubleBackToExitPressedOnce = false
                }
            }, 2000)
        }
    }

    /**
     * Shows the card notice, tells the presenter the screen started, and requests location
     * permissions again on every start.
     */
    override fun onStart() {
        super.onStart()
        notifyAboutCardPayment()
        presenter.onActivityStarted()
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ).withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        // Here the location service is initialized with the activity, while
                        // askLocationPermissions passes the application.
                        LocationService.initialize(this@MainMapActivity)
                    }

                    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>?, token: PermissionToken?) {
                        token?.continuePermissionRequest()
                    }
                }).check()
    }

    /**
     * Forwards the service's JSON to the presenter only when the sravniData extra is present.
     */
    fun onFromSravniServiceIntent(intent: Intent){

        if(intent.hasExtra("sravniData")){
            val json = intent.getStringExtra("sravniData")
            presenter.onDataFromSravniTaxiService(json)
        }
    }

    /**
     * Null fixes are dropped, so userLocation always keeps the last real position; the coordinates
     * and accuracy are passed on to the presenter.
     */
    override fun onLocationChange(location: Location?) {
        if (location != null){
            userLocation = location
            presenter.onLocationChanged(location.latitude, location.longitude, location.accuracy)
        }
    }

    override fun onPickFromMap() {
        // Lets the presenter switch to picking a point on the map, then closes the input overlay.
        presenter.onPickFromMap()
        hideAddressInputFragment()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main_map_activity, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Only the dispatcher and favorites items are handled here; every item is still passed on to
     * super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.menu_call_to_dispatcher -> presenter.onMenuItemClicked(MenuItemsNames.CallToDispatcher )
            R.id.menu_go_to_favorites ->  presenter.onMenuItemClicked(MenuItemsNames.Favorites)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onTariffCalculation() {
        disableConfirmButton()
    }

    override fun onTairffCalculationFinish() {
        enableConfirmButton()
    }

    override fun onDetailIntentedClose() {
        // Closing the details panel runs the same presenter action as the my-location button.
        presenter.onMyLocationButtonClicked()
    }

    override fun removeMarker(index: Int) {
        controller?.removePointFromMap(index)
    }

    override fun setResult(point: _Point, index: Int) {
        // A point chosen in the address-input fragment goes to the presenter along with its index.
        presenter.onPointDelivered(point, index)
    }

    /**
     * Records the step and rebinds the main button. Each branch replaces the previous click
     * listener, so a button tap runs only the current step's action.
     */
    override fun setStep(step: Step) {
        currentStep = step
        when (step) {
            Step.FirstStep -> {
                btnMain.text = getString(R.string.orderdetail_button_next)
                btnMain.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        presenter.onConfirm()
                    }
                })
            }
            Step.SecondStep -> {
                btnMain.text = getString(R.string.orderdetail_button_next)
                btnMain.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        presenter.onConfirmButtonClicked()
                    }
                })
            }
            // Route mode clears the path animation and hides order details; the button then saves
            // the route as a favorite.
            Step.Route -> {
                HerePathAnimator.clearAll()
                orderDetailsMediator.hideView()
                btnMain.text = getString(R.string.main_save_route)
                btnMain.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        presenter.onAddToFavoriteRouteClicked()
                    }
                })
            }
            // Address mode also clears the polyline and every marker before the button is turned
            // into save-address.
            Step.Address -> {
                HerePathAnimator.clearAll()
                controller?.clearPolyline()
                controller?.clear()
                btnMain.text = getString(R.string.main_save_address)
                btnMain.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        presenter.onAddToFavoriteAddressClicked()
                    }
                })
            }
            // getText keeps any styling in the string resource.
            Step.Book -> {
                btnMain.text = getText(R.string.main_button_book_taxi)
                btnMain.setOnClickListener{
                    presenter.onBook()
                }
            }
        }
    }

    override fun setBalance(balance: String) {
        tvBalance.text = balance
    }

    /**
     * Shows an indefinite snackbar on the drawer layout, with white text and a refill action that
     * opens balance top-up.
     */
    override fun showInsufficientBalanceMessage() {
        val accentColorId = ContextCompat.getColor(this, R.color.WhiteColor)
        val actionColorId = ContextCompat.getColor(this, R.color.secondaryColor)
        val view = findViewById<View>(ru.meltavan.customer.komfortnoe.R.id.drawerLayout)
        val snackbar = Snackbar.make(view, R.string.orderconfirmation_msg_insufficient_funds, Snackbar.LENGTH_INDEFINITE)
        val snackbarTextView = snackbar
                .view
                .findViewById<TextView>(com.karumi.dexter.R.id.snackbar_text)
        snackbarTextView.setTextColor(accentColorId)

        snackbar.setAction(R.string.refill, object : View.OnClickListener{
            override fun onClick(v: View) {
                presenter.onFillBalanceButtonClicked()
            }
        })
                .setActionTextColor(actionColorId)
                .show()
    }

    /**
     * Reveals the input overlay from the top-left corner and passes the tapped index and current
     * address text to the fragment.
     */
    override fun showAddressInput(index: Int, address: String) {
        AnimationsHelper.showWithCercularReveal(flAddressInputContainer, 0, 0)
        addressLineMediator.onAddressLineClicked(index, address)
    }

    /**
     * Indexes the SubwayCityShort array, so the index must be valid for that array.
     */
    private fun setShortName(index: Int){
        val shortNames = resources.getStringArray(R.array.SubwayCityShort)
        tvCityNameShort.text = shortNames[index]
    }

    /**
     * The city names, values and locations arrays are read by the same index, so they must be
     * parallel. Choosing a city updates the short name, zooms to it, saves its value and tells the
     * input fragment.
     */
    override fun showCityList() {
        val cityValues = resources.getStringArray(R.array.SubwayCityValues)
        val cityCoordinates = resources.getStringArray(R.array.CityLocations)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.city)
                .setItems(R.array.SubwayCity, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, index: Int) {
                        val city = cityValues[index]
                        setShortName(index)
                        val coordinate = cityCoordinates[index]?.split(",")
                        coordinate?.let { zoomTo(it[0].toDouble(), it[1].toDouble()) }
                        Prefs.setValue("SUBWAYSTATIONS_CITY", city)
                        addressLineMediator.onCityChanged(city)
                    }
                })
        builder.create().show()
    }

    /**
     * Shows nothing if the drawer layout is not found; the bind-card action calls the presenter
     * and then dismisses the snackbar.
     */
    override fun showNoCardMessage() {
        val accentColorId = ContextCompat.getColor(this, R.color.WhiteColor)
        val actionColorId = ContextCompat.getColor(this, R.color.secondaryColor)

        val view = findViewById<View>(ru.meltavan.customer.komfortnoe.R.id.drawerLayout)
        if (view != null) {
            val snackbar = Snackbar.make(view, R.string.orderdetail_no_card, Snackbar.LENGTH_INDEFINITE)

            val snackbarTextView = snackbar
                    .view
                    .findViewById<TextView>(com.karumi.dexter.R.id.snackbar_text)
            snackbarTextView.setTextColor(accentColorId)

            snackbar.setAction(R.string.bind_card, object : View.OnClickListener {
                override fun onClick(v: View) {
                    presenter.onBindCardClicked()
                    snackbar.dismiss()
                }
            })
                    .setActionTextColor(actionColorId).show()
        }
    }

    override fun setTotalPrice(totalPriceText: String?) {
        // With null the button shows only the book label; with "500" it appends a space and
        // main_button_for_a formatted with "500".
        btnMain.text = getString(R.string.main_button_book_taxi) + (totalPriceText?.run {" " + getString(R.string.main_button_for_a, this)} ?: "")
    }

    /**
     * Opens the panel from the bottom of the screen. In Route step it rises only by the two
     * address lines, otherwise by the whole panel.
     */
    override fun showOrderDetails() {
        // For example, with a container 1800 tall, a panel 600 tall and a button 150 tall, the
        // panel ends at 1800 - 600 - 150 = 1050, and the handle ends at 1050 minus its own height.
        val offset = mainContainer.height - (if(currentStep == Step.Route) tvOrigin.height + tvDestinations.height else llAddressContainer.height)
        //show panel
        AnimationsHelper.showSlideUp(llAddressContainer, screenHeight.toFloat(), (offset - btnMain.height).toFloat() )
        //move anchor up
        AnimationsHelper.showSlideUp(anchor, anchor.top.toFloat(), (offset - btnMain.height).toFloat() - anchor.height.toFloat() )
    }

    override fun hideAnchor() {
        anchor.visibility = View.INVISIBLE
    }

    override fun showAnchor(){
        anchor.visibility = View.VISIBLE
    }

    override fun confirmRoute() {
        // Performs the same mediator call as notifyOrderDetailsAboutRouteConfirmation.
        orderDetailsMediator.onRouteConfirmed()
    }

    override fun showKeyboard() {
        BaseActivity.showSoftKeyboard(this)
    }

    /**
     * Starts HERE GPS positioning and the app's location listener, then turns on the my-location
     * layer if the map controller exists.
     */
    override fun startLocationListener(){
        PositioningManager.getInstance().start(PositioningManager.LocationMethod.GPS)
        LocationService.startListener(this)
        controller?.enableMyLocation()
    }

    /**
     * On Lollipop and later the screen leaves with an explode transition and starts the next
     * activity with scene-transition options.
     */
    override fun startAnotherActivity(activity: Class<*>) {
        if (isLollipopOrHigher) {
            val explode = Explode()
            window.exitTransition = explode
            startNewActivity(activity, ActivityOptions.makeSceneTransitionAnimation(this).toBundle())
        } else {
            startNewActivity(activity)
        }
    }

    override fun startAnotherActivityForResult(activity: Class<*>, requestCode: Int) {
        val intent = Intent(this, activity)
        startActivityForResult(intent, requestCode)
    }

    /**
     * Polls every 2000 ms, starting at once, on the computation scheduler, and handles each tick
     * on the main thread. It stops as soon as a location is known and zoomed to.
     */
    override fun startSearchUserLocation(){
        gpsSubscribtion?.dispose()
        gpsSubscribtion = Observable.interval(0, 2000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    //timeout after 20 seconds
                    if(it.toInt() == 10){
                        gpsSubscribtion?.dispose()
                    }
                    if (userLocation != null){
                        val lat: Double = userLocation?.latitude ?: 0.0
                        val lon: Double = userLocation?.longitude ?: 0.0
                        zoomTo(lat, lon)
                        gpsSubscribtion?.dispose()
                    }
                }, { it.printStackTrace() })
    }

    /**
     * After an order is registered, this replaces the task with a fresh main screen and puts the
     * driver-tracking screen on top with the order id, then finishes this instance.
     */
    override fun startPostRegisterActivities(orderId: Int){
        val mainActivityIntent = Intent(this, MainMapActivity::class.java)
        mainActivityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val orderDetailActivityIntent = Intent(this, DriverOnMapActivity::class.java)
        orderDetailActivityIntent.putExtra("orderId", orderId)
        startActivities(arrayOf(mainActivityIntent, orderDetailActivityIntent))
        finish()
    }

    /**
     * true shows the from label, false the to label, and null the main_to label.
     */
    override fun setTopAdressPanelHintMode(initial: Boolean?) {
        initial?.let {
            if(it){
                addressLineLabel.setText (R.string.from)
            } else {
                addressLineLabel.setText (R.string.to)
            }
        } ?: addressLineLabel.setText(R.string.main_to)
    }

    override fun clearTopAdress() {
        initialAddressTextView.text = ""
    }

    /**
     * On O and later the service is started as a foreground service, which the platform requires
     * to call startForeground soon after starting.
     */
    override fun startWebSocketService(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(Intent(this, WebSocketService::class.java))
        else
            startService(Intent(this, WebSocketService::class.java))
    }

    /**
     * Asks for a favorite name and saves either the current address or route. A blank trimmed name
     * only shows a toast, and the dialog still closes.
     */
    override fun showSaveToFavoritesDialog(favoriteType: FaroviteType) {
        val inflater = layoutInflater
        val customHeader = inflater.inflate(R.layout.dialog_custom_header, null)
        customHeader.findViewById<TextView>(R.id.tv_custom_header).setText(
                if (favoriteType == FaroviteType.address) R.string.main_address_name
                else R.string.main_route_name)
        val customBody = inflater.inflate(R.layout.custom_edit_text, null)
        val customBodyEditText = customBody.findViewById<EditText>(R.id.et_route_name).also {
            it.setHint(R.string.main_msg_input_name)
        }

        AlertDialog.Builder(this)
                .setCustomTitle(customHeader)
                .setView(customBody)
                .setPositiveButton(cn.pedant.SweetAlert.R.string.dialog_ok, object:DialogInterface.OnClickListener{
                    override fun onClick(di: DialogInterface, which: Int) {
                        val name = customBodyEditText.text.toString().trim()
                        if (name.isEmpty()) {
                            Toast.makeText(this@MainMapActivity, R.string.main_cant_be_empty, Toast.LENGTH_SHORT).show()
                            return
                        }

                        if ( favoriteType == FaroviteType.address) {
                            // Addresses are stored in the "point" table at version 1 and routes in
                            // the "route" table; both return to the first step.
                            val databaseHelper = DatabaseHelper<_Point>(this@MainMapActivity, DATABASE_TABLE_ADDRESSES, 1, gson)
                            presenter.saveAddressToFavorites(
                                    databaseHelper,
                                    name)
                            presenter.onStep(Step.FirstStep)
                        }
                        else if (favoriteType == FaroviteType.route ) {
                            val databaseHelper = DatabaseHelper<_Route>(this@MainMapActivity, DATABASE_TABLE_ROUTES, 1, gson)
                            presenter.saveRouteToFavorites(
                                    databaseHelper,
                                    name)
                            // Saving a route also leaves favorite mode and shows the order-details
                            // panel again.
                            presenter.onStep(Step.FirstStep)
                            presenter.setMode(Mode.Default)
                            orderDetailsMediator.showView()
                        }
                    }
                })
                .setNegativeButton(cn.pedant.SweetAlert.R.string.dialog_cancel,
                        DialogInterface.OnClickListener { _, _ -> })
                .create()
                .show()
    }

    override fun showDefiningLocationMessage() {
        // Shown in the origin line until a geocoded address replaces it.
        addresses[0].text = "Определяем местоположение..."
    }

    @Throws(IOException::class)
    override fun showDrivers(latLngs: List<LatLng>) {
        // Nothing is drawn while the map controller is null.
        controller?.showDriversOnMap(latLngs)
    }

    override fun showOrderRegistrationError(error: String) {
        // The repeat dialog retries registration through onConfirmButtonClicked; it has no
        // negative action.
        val dialog = DialogFartory.getAlertDialog(this, layoutInflater,
                "Ошибка", error,
                { _, _ ->  presenter.onConfirmButtonClicked()}, null, DialogFartory.DialogType.repeat)
        dialog.show()
    }

    override fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun showMessage(messagesType: MessagesType) {
        // Looks up the text for the type in the table filled in onCreate.
        showMessage(messages[messagesType].toString())
    }

    /**
     * Turns the my-location button red with a clear icon; setMyLocationIcon restores its normal
     * colour and icon.
     */
    override fun setOrderDetailsCloseButtonIcon(){
        btnMyLocation.setBackgroundColor(
                ContextCompat
                        .getColor(
                                this,
                                R.color.redColor
                        )
        )
        btnMyLocation.setImageResource(R.drawable.ic_clear_orr_add)
        btnMyLocation.invalidate()

    }

    override fun setMyLocationIcon() {
        btnMyLocation.setBackgroundColor(
                ContextCompat
                        .getColor(
                                this,
                                R.color.secondaryColor
                        )
        )
        btnMyLocation.setImageResource(R.drawable.ic_my_location)
        btnMyLocation.invalidate()
    }

    override fun showProgressBar() {
        progressBar.show()
    }

    override fun unlockMap() {
        // A map-controller request to unlock the map is passed on to the presenter.
        presenter.onUnlockMapClicked()
    }

    override fun zoomTo(latitude: Double, longitude: Double) {
        // Zoom and bounds requests do nothing until the map controller is set.
        controller?.zoomTo(LatLng(latitude, longitude))
    }

    override fun zoomToRouteBounds(bounds: List<LatLng>) {
        controller?.zoomToRouteBounds(bounds)
    }

    /**
     * The request codes are matched in onActivityResult, and the table names select the favorites
     * storage passed to DatabaseHelper.
     */
    companion object {
        const val FAVORITE_REQUEST_CODE = 1
        const val GO_TO_GPS_SETTINGS_CODE = 2
        const val GO_TO_HISTORY_CODE = 3
        const val DATABASE_TABLE_ADDRESSES = "point"
        const val DATABASE_TABLE_ROUTES = "route"
    }
}
