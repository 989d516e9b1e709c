/*
 * Shows an active order's route and its driver on a HERE map, with driver and order details beside
 * it. The activity is the passive MapView of a DriverOnMapPresenter built in onCreate from a route
 * interactor and a driver-coordinates interactor. It forwards lifecycle events and the call button
 * to the presenter, and the presenter pushes back texts, visibility changes and map drawing
 * through the view methods. Map drawing goes through a HereMapController that exists only once the
 * map fragment has finished initialising, which the presenter learns through onMapReady. The order
 * id read from the intent ties both the presenter and the initial map centre to one order from
 * ActiveOrdersManager.
 */
package ru.meltavan.customerclient.activities.mapview

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.model.LatLng
import com.here.android.mpa.common.GeoCoordinate
import com.here.android.mpa.common.OnEngineInitListener
import com.here.android.mpa.mapping.Map
import com.here.android.mpa.mapping.MapFragment
import com.wang.avi.AVLoadingIndicatorView

import de.hdodenhof.circleimageview.CircleImageView

import it.sephiroth.android.library.picasso.Picasso

import java.io.IOException

import me.gujun.android.taggroup.TagGroup

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.BaseActivity
import ru.meltavan.customerclient.convertDpsToPixels
import ru.meltavan.customerclient.screenWidth
import ru.meltavan.customerclient.activities.mapview.mvp.MapView
import ru.meltavan.customerclient.activities.mapview.mvp.MapViewPresenter
import ru.meltavan.customerclient.data.network.apiproviders.HereRouteApiProvider
import ru.meltavan.customerclient.data.network.apiproviders.SeDiDriverCoordinatesApiProvider
import ru.meltavan.customerclient.domain.interactors.DriverCoordinatesInteractor
import ru.meltavan.customerclient.domain.interactors.HereRouteInteractor
import ru.meltavan.customerclient.domain.managers.ActiveOrdersManager
import ru.meltavan.customerclient.domain.models.sedi.LatLong
import ru.meltavan.customerclient.presentation.App
import ru.meltavan.customerclient.presentation.controllers.MapController
import ru.meltavan.customerclient.systemextensions.messagebox.MessageBox
import ru.meltavan.customerclient.systemextensions.messagebox.UserChoiseListener
import ru.meltavan.customerclient.systemextensions.systemmanager.Device

class DriverOnMapActivity : BaseActivity(), MapView, MapController.MapControllerListener {
    /**
     * Assigned in onCreate before any other lifecycle callback, so onStart, onResume and onDestroy
     * use it without a check.
     */
    private lateinit var mainPresenter: MapViewPresenter
    /**
     * Wraps the HERE map with the app's accent colours, the marker icons below and the two driver
     * icon drawables; it is created inside the map init callback.
     */
    private var controller: HereMapController? = null
    /**
     * Route start and finish marker drawables, handed to the controller in that order.
     */
    private val mapMarkerIcons= intArrayOf(R.drawable.point_start, R.drawable.point_finish)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver_on_map)

        val toolbar = findViewById(R.id.toolbar)as Toolbar
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // -1 means no order; getIntExtra also returns it when the extra is present but holds no
        // int.
        var orderId  = -1
        if(intent != null && intent.hasExtra("orderId")){
            orderId = intent.getIntExtra("orderId", -1)
        } else{
            showMessageOrderLoadError()
            closeActivity()
        }


        // The coordinates interactor is given the auth map from App.authManager, and the route
        // interactor gets the HERE app id and code from string resources.
        val coordsInteractor = DriverCoordinatesInteractor(SeDiDriverCoordinatesApiProvider().sediDriverCoordinatesApi, App.authManager.authMap)
        mainPresenter = DriverOnMapPresenter(this, HereRouteInteractor(HereRouteApiProvider().hereRouteApi, getString(R.string.hereApiAppId), getString(R.string.hereApiAppCode)), coordsInteractor)
        // The map fragment is not initialised yet, so any map drawing the presenter asks for
        // during this call reaches a null controller and is dropped.
        mainPresenter.onActivityCreated(orderId)

        val ibCall = findViewById(R.id.btnCall) as ImageButton
        ibCall.setOnClickListener {
            mainPresenter.onCallToDriverButtonClicked()
        }

        // Null when the manager holds no order for the id, such as -1; the safe-call chains below
        // then fall back to the default centre.
        var order = ActiveOrdersManager.getOrder(orderId)

        // Centre the map on the route start, or on a default location when there is none
        val latitude = order?.route?.points?.get(0)?.latLong?.latitude ?: 59.939095
        val longitude = order?.route?.points?.get(0)?.latLong?.longitude ?: 30.315868


        var geoCenter = GeoCoordinate(latitude, longitude, 0.0)
        var mapFragment = fragmentManager.findFragmentById(R.id.map) as MapFragment

        // The map initialises asynchronously, so controller stays null until this callback runs,
        // and for good when the engine reports an error, since there is no map then.
        // Every controller?. call made before then does nothing.
        mapFragment.init { error ->
            if (error != OnEngineInitListener.Error.NONE) return@init
            mapFragment.setCopyrightMargin(convertDpsToPixels(this, 50))

            val hereMap: Map = mapFragment.map

            // Set without animation, so the map opens already positioned on the route start.
            hereMap.setCenter(geoCenter, Map.Animation.NONE)

            // Map labels follow the device language.
            hereMap.setUseSystemLanguage()

            controller = HereMapController(hereMap, ContextCompat.getColor(this, R.color.accentColor)
                    ,ContextCompat.getColor(this, R.color.lightAccentColor), mapMarkerIcons
                    ,resources, arrayOf(R.drawable.ic_free_driver_front,
                    R.drawable.ic_free_driver_back), screenWidth)

            // Comes last so the controller is already assigned when the presenter starts drawing
            // through the view methods.
            mainPresenter.onMapReady()
        }
    }

    override fun onStart() {
        super.onStart()
        // Each lifecycle step is passed on to the presenter one to one.
        mainPresenter.onActivityStarted()
    }

    override fun onResume() {
        super.onResume()
        mainPresenter.onActivityResumed()
    }

    override fun onDestroy() {
        super.onDestroy()
        mainPresenter.onActivityDestroyed()
    }

    override fun addRoutePoint(coordinates: LatLng) {
        controller?.addPointOnMap(coordinates, "", -1, true)
    }

    /**
     * Clears the previous route line before animating the new one, so repeated calls do not stack
     * lines; drawPath below adds a line without clearing.
     */
    override fun drawAnimatedPath(latLngs: List<LatLng>) {
        controller?.run {
            clearPolyline()
            drawRouteAnimated(latLngs)
            // The bounds call takes an ArrayList, so the list is copied into one.
            zoomToRouteBounds(ArrayList(latLngs))
        }
    }

    override fun showDriverArrivalDuration() {
        val arrivalTimeContainer = findViewById(R.id.llArrivalTime) as LinearLayout
        arrivalTimeContainer.visibility = View.VISIBLE
    }

    override fun hideDriverArriavalDuration() {
        val arrivalTimeContainer = findViewById(R.id.llArrivalTime) as LinearLayout
        arrivalTimeContainer.visibility = View.GONE
    }

    /**
     * Replaces the tags shown in the parameters group with the given list.
     */
    override fun setDriverTags(tags: List<String>) {
        (findViewById(R.id.tgParams) as TagGroup).setTags(tags)
    }

    override fun drawPath(latLngs: List<LatLng>) {
        controller?.addPolyline(latLngs)
        controller?.zoomToRouteBounds(ArrayList(latLngs))
    }

    override fun closeActivity() {
        finish()
    }

    override fun checkLocationPermissions(): Boolean {
        return ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
    }

    override fun setOrderPrice(price: String?) {
        (findViewById(R.id.tvPrice) as TextView).text = price
    }

    override fun setDriverCarNumber(number: String) {
        (findViewById(R.id.tvCarNumber) as TextView).text = number
    }

    override fun setOrderStatus(status: String) {
        (findViewById(R.id.tvStatus) as TextView).text = status
    }

    /**
     * Picasso loads the image asynchronously and puts it into the round driver photo view.
     */
    override fun setDriverPhoto(url: String) {
        Picasso.with(this).load(url).into(findViewById(R.id.civDriverPhoto) as CircleImageView)
    }

    override fun setDestinationTime(time: String) {
        (findViewById(R.id.tvDuration) as TextView).text = time
    }

    override fun setPaymentMethod(paymentMethod: String) {
        (findViewById(R.id.tvPayment) as TextView).text = paymentMethod
    }

    override fun setDriverName(driverName: String) {
        (findViewById(R.id.tvDriverName) as TextView).text = driverName
    }

    override fun setDriverCar(carInfo: String) {
        (findViewById(R.id.tvDriverCar) as TextView).text = carInfo
    }

    /**
     * Single-driver form: removes all driver icons first, then places one with bearing 0 through
     * the two-argument overload.
     */
    override fun setDriverCoordinates(coordinates: LatLng) {
        controller?.clearDrivers()
        setDriverCoordinates(coordinates, 0.0)
    }

    @Throws(IOException::class)
    override fun showDrivers(latLngs: List<LatLng>) {
        // Shows every given position as a driver on the map through the controller.
        controller?.showDriversOnMap(latLngs)
    }

    /**
     * Lets the presenter resolve string resources without holding a Context.
     */
    override fun getStringFromListener(id: Int): String = getString(id)

    override fun hideStatusLine() {}

    /**
     * Adds an icon rotated by the bearing, converted to Float for the controller; unlike the
     * one-argument overload, it leaves existing driver icons in place.
     */
    override fun setDriverCoordinates(coordinates: LatLng, bearing: Double) {
        controller?.addRotatingIcon(coordinates, bearing.toFloat())
    }

    /**
     * Converts the domain LatLong into the map library's LatLng, which the controller takes.
     */
    public override fun moveTo(coordinates: LatLong){
        controller?.zoomTo(LatLng(coordinates.latitude, coordinates.longitude))
    }

    override fun showMessageOrderLoadError() {
        // A long toast, so it stays readable even when the activity closes right afterwards.
        Toast.makeText(this, R.string.driveronmap_msg_order_load_error, Toast.LENGTH_LONG).show()
    }

    /**
     * Marks the route start with the same marker call as addRoutePoint.
     */
    override fun setRouteStart(coordinates: LatLng) {
        controller?.addPointOnMap(coordinates, "", -1, true)
    }

    override fun hideSearchIndicator() {
        (findViewById(R.id.avLoadingIndicator) as AVLoadingIndicatorView).visibility = View.GONE
    }

    /**
     * Reveals the call button, the driver photo and the info panel together.
     */
    override fun showDriverInfo() {
        (findViewById(R.id.btnCall) as ImageButton).visibility = View.VISIBLE
        (findViewById(R.id.civDriverPhoto) as CircleImageView).visibility = View.VISIBLE
        (findViewById(R.id.rlDriverInfo) as ConstraintLayout).visibility = View.VISIBLE
    }

    override fun showNoNumberError() {
        // Tells the user that the driver's phone number was not found.
        MessageBox.show(this, getStringFromListener(R.string.driveronmap_msg_driver_phone_not_found))
    }

    override fun callToDriver(driverPhone: String) {
        // Without a SIM nothing happens at all, not even a message.
        if (Device.hasSim(this))
            // Asks for confirmation with Yes and No buttons; only the OK choice goes on to the
            // dialer.
            MessageBox.show(this, getStringFromListener(R.string.driveronmap_msg_call_to_driver), null,
                    object : UserChoiseListener() {
                        override fun OnOkClick() {
                            super.OnOkClick()
                            // ACTION_DIAL opens the dialer with the number filled in and needs no
                            // call permission, so the user still places the call.
                            val intent = Intent(Intent.ACTION_DIAL)
                            intent.data = Uri.parse("tel:$driverPhone")
                            startActivity(intent)
                        }
                    }, true, intArrayOf(R.string.yes, R.string.no))
    }
}
