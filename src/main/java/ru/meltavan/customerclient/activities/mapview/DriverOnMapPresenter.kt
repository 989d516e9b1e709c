/*
 * Shows one active order on a map, including its pickup, the assigned driver or nearby free
 * drivers, routes, the arrival estimate and driver details. It sends all of this to MapView. The
 * expected order of calls is onActivityCreated, onActivityStarted, onMapReady, onUpdate and
 * onActivityDestroyed. onActivityCreated looks up the order by id in ActiveOrdersManager and keeps
 * it with its driver. onActivityStarted registers this presenter for order updates. onMapReady and
 * every later onUpdate run the same status-driven steps: workWithDriver, then
 * setCameraPositionByStatus. The shared state is activeOrder, driver, lastKnownDriverPosition and
 * three disposables, each holding one background request so that a newer request can replace or
 * end it.
 */
package ru.meltavan.customerclient.activities.mapview

import com.crashlytics.android.Crashlytics
import com.google.android.gms.maps.model.LatLng

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.math.cos
import kotlin.math.sin

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.activities.mapview.mvp.MapView
import ru.meltavan.customerclient.activities.mapview.mvp.MapViewPresenter
import ru.meltavan.customerclient.domain.interactors.DriverCoordinatesInteractor
import ru.meltavan.customerclient.domain.interactors.HereRouteInteractor
import ru.meltavan.customerclient.domain.managers.ActiveOrdersManager
import ru.meltavan.customerclient.domain.models.enums.OrderStatuses
import ru.meltavan.customerclient.domain.models.sedi.GeoPoint
import ru.meltavan.customerclient.domain.models.sedi.order.Order
import ru.meltavan.customerclient.newdatasharing._Driver
import ru.meltavan.customerclient.presentation.utils.geotools.GeoTools
import ru.meltavan.customerclient.presentation.utils.geotools.Units
import ru.meltavan.customerclient.systemextensions.DateTime
import ru.meltavan.customerclient.systemextensions.linq.QueryList
import ru.meltavan.customerclient.data.network.apiproviders.local

/**
 * Driver on map presenter
 */
public class DriverOnMapPresenter(private val mapView: MapView, private val hereRouteInteractor: HereRouteInteractor, private val driverCoordinatesInteractor: DriverCoordinatesInteractor) : MapViewPresenter, ActiveOrdersManager.OrdersUpdateSubscriber {

    /**
     * The repeating free-driver poll. workWithDriver disposes it as soon as an assigned driver is
     * shown, so free drivers stop refreshing from then on.
     */
    private var driverSubscribtion: Disposable? = null
    /**
     * The driver-to-pickup route request. buildDriverRoute replaces it on every inway update.
     */
    private var driverRouteSubscribtion: Disposable? = null
    /**
     * The customer route request. buildCustomerRoute also reads it as an in-flight guard: while it
     * is not disposed, no second request starts.
     */
    private var customerRouteSubscribtion: Disposable? = null
    /**
     * Active order
     */
    private var activeOrder: Order? = null
    /**
     * Active order identifier
     */
    private var activeOrderId = 0
    /**
     * Driver
     */
    private var driver: _Driver? = null
    /**
     * Is customer route showed
     */
    private var isCustomerRouteShowed: Boolean = false
    /**
     * Last known driver position
     */
    private var lastKnownDriverPosition: GeoPoint? = null

    /**
     * On activity created
     *
     * @param activeOrderIdentifier
     */
    public override fun onActivityCreated(activeOrderIdentifier: Int) {
        // Stored before the lookup, because onUpdate matches incoming orders against this id.
        activeOrderId = activeOrderIdentifier
        val order = ActiveOrdersManager.getOrder(activeOrderId)
        activeOrder = order

        if (order != null) {
            driver = order.driver
        } else {
            // An unknown id closes the screen and leaves activeOrder null, so a later onMapReady
            // does nothing.
            mapView.showMessageOrderLoadError()
            finish()
            return
        }
    }

    /**
     * Finish
     */
    private fun finish() {
        mapView.closeActivity()
    }

    /**
     * On activity resumed
     */
    public override fun onActivityResumed() {
        if (activeOrder?.status?.name != null) {
            // Only a known status name is shown here. After that, onUpdate refreshes it on every
            // update.
            mapView.setOrderStatus(activeOrder?.status?.name!!)
        }
    }

    /**
     * On activity started
     */
    public override fun onActivityStarted() {
        ActiveOrdersManager.subscribe(this)
    }

    /**
     * On activity destroyed
     */
    public override fun onActivityDestroyed() {
        // Subscribed in onActivityStarted and kept until destroy, so updates keep arriving while
        // the activity is stopped. The free-driver poll and the route requests end with it.
        ActiveOrdersManager.unsubscribe(this)
        driverSubscribtion?.dispose()
        driverRouteSubscribtion?.dispose()
        customerRouteSubscribtion?.dispose()
    }

    /**
     * Set driver arrival duration
     */
    private fun setDriverArrivalDuration(minutes: Int) {
        // Minutes above 1 are formatted with the localized unit strings. The value -2, which
        // getTimeToCustomer returns for execute, clears the text. Every other value (1, 0, or -1
        // from an invalid position or error) shows the "soon" message.
        val str = if (minutes > 1) DateTime.dateStringFromMins(minutes, mapView.getString(R.string.days), mapView.getString(R.string.hours), mapView.getString(R.string.minutes), mapView.getString(R.string.one_minute)) else if (minutes == -2) "" else mapView.getString(R.string.driveronmap_msg_soon)
        mapView.setDestinationTime(str)
    }

    /**
     * On map ready
     */
    public override fun onMapReady() {
        if (activeOrder != null) {
            // Requires the route to have a pickup at index 0. The !! on the next line throws if
            // the points list is null.
            val point = activeOrder?.route?.points?.get(0)
            mapView.setRouteStart(LatLng(point!!.latLong.latitude, point.latLong.longitude))
            // Free drivers are polled around the pickup first. If the order already has a drawable
            // driver, workWithDriver then stops that poll at once.
            getFreeDrivers(point.latLong.latitude, point.latLong.longitude)
            if (enabledDriverOnMap(activeOrder!!.status.id)) {
                workWithDriver(activeOrder!!.status.id)
            }
            val shortStatus = OrderStatuses.GetShortStatus(activeOrder!!.status.id)
            setCameraPositionByStatus(shortStatus, activeOrder as Order, driver)
        }
    }

    private fun getFreeDrivers(latitude:Double, longitude:Double) {
        driverSubscribtion?.dispose()
        // The first request fires after 3 seconds and then every 40 seconds. flatMap lets a slow
        // response overlap the next tick. An error is logged and ends the poll, because an Rx
        // stream terminates on onError.
        driverSubscribtion = Observable.interval(3, 40, TimeUnit.SECONDS).flatMap { driverCoordinatesInteractor.getFreeDrivers(latitude, longitude, 3).toObservable() }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({mapView.showDrivers(it)}, { error -> Crashlytics.logException(error) })
    }

    /**
     * Set camera position by status
     */
    private fun setCameraPositionByStatus(status: OrderStatuses, order: Order, driver: _Driver?) {
        // waittaxi centres on the driver when one is known. inway draws the driver route. execute
        // hides the estimate and draws the customer route once. customernotifiedaboutdriverwait
        // only hides the estimate. Every other status centres on the pickup.
        when (status) {
            OrderStatuses.waittaxi -> if (driver != null) {
                mapView.moveTo(driver.geo.toLatLong())
            }
            OrderStatuses.inway -> buildDriverRoute(order)
            OrderStatuses.execute -> {
                mapView.hideDriverArriavalDuration()
                buildCustomerRoute(order)
            }
            OrderStatuses.customernotifiedaboutdriverwait -> mapView.hideDriverArriavalDuration()
            else -> mapView.moveTo((order.route.points.get(0)).latLong)
        }
    }

    /**
     * On call to driver button clicked
     */
    public override fun onCallToDriverButtonClicked() {
        val phone = driver?.phone
        // A null or empty phone does nothing, so the view is never asked to dial an empty number.
        if (phone != null) {
            if (phone.length <= 0) {
                return
            }
            mapView.callToDriver(phone)
        }
    }

    /**
     * Show driver info
     */
    private fun showDriverInfo(driver: _Driver) {
        // An id of -1 skips the whole info panel, including the payment method and hiding the
        // search indicator.
        if (driver.id == -1) {
            return
        }

        // The driver id is appended to the base address returned by local().
        val photoUrl = local("http://photos.example/handlers/taxi/image.ashx?type=employee&ID=") + driver.id.toString()
        mapView.setDriverPhoto(photoUrl)

        val name = driver.name
        if (name.length > 0) {
            mapView.setDriverName(name)
        }
        val paramsAsKeyValues = getParamsAsKeyValues(driver)
        // With usable properties, the car label is built from Color and CarModel. Every other
        // stored value becomes a tag. YearOfManufacture is kept in the map but never shown.
        if (paramsAsKeyValues != null) {
            mapView.setDriverCar(getDriverCarName(paramsAsKeyValues))
            val tags = arrayListOf<String>()
            for ((key, value) in paramsAsKeyValues) {
                when (key) {
                    "YearOfManufacture", "CarModel", "Color" -> {} // not added to tags
                    else -> tags.add(value)
                }
            }
            mapView.setDriverTags(tags)
        } else {
            // Without usable properties, the car falls back to car.name, and no tags are set.
            driver.car.name?.let {
                if (it.length > 0) {
                    mapView.setDriverCar(it)
                }
             }
        }
        driver.car.number?.let {
            if (it.length > 0) {
                mapView.setDriverCarNumber(it)
            }
        }
        // Needs activeOrder to be non-null. This holds because the only caller, workWithDriver,
        // runs after an order has been stored.
        mapView.setPaymentMethod(if (activeOrder!!.isCashless) mapView.getString(R.string.driveronmap_payment_card) else mapView.getString(R.string.driveronmap_payment_cash))
        mapView.hideSearchIndicator()
        mapView.showDriverInfo()
    }

    /**
     * Get driver car name
     */
    public fun getDriverCarName(props: Map<String, String>): String {
        // Color comes first, then model, separated by one space. For example, Color "white" and
        // CarModel "M" give "white M".
        return "${props["Color"]} ${props["CarModel"]}"
    }

    /**
     * Get params as key values
     */
    private fun getParamsAsKeyValues(driver: _Driver): HashMap<String, String>? {
        val props = driver.car.props
        // A missing or empty property list returns null, which sends showDriverInfo to its
        // car.name fallback.
        if (props?.properties == null || props.properties.isEmpty()) {
            return null
        }
        val properties = props.properties
        val dictionary = HashMap<String, String>()
        for (property in properties) {
            val key = property.key
            when (key) {
                "conditioner", "TV/DVD", "Wi-Fi", "smoker" -> {
                    // Amenity flags are kept only when their value name is exactly "true", and the
                    // property's name is stored as the display text.
                    if (property.value.name == "true") {
                        dictionary.put(key, property.name)
                    }
                }
                "child_places1", "child_places2", "child_places3", "child_places4", "child_places5" -> dictionary.put(key, property.name)
                "CarModel", "Color" -> dictionary.put(key, property.value.name)
                "YearOfManufacture" -> dictionary.put(key, "${property.name.toLowerCase()} ${property.value.name}")
            }
        }
        // Returns null when no recognised key survived, so the caller treats the car as having no
        // properties.
        return if (!dictionary.isEmpty()) dictionary else null
    }

    /**
     * Get time to customer
     *
     * @return min count
     */
    private fun getTimeToCustomer(driver: _Driver): Int {
        try {
            // Returns -1 for an invalid driver position, and -2 while the order is in execute.
            // setDriverArrivalDuration turns -2 into an empty label.
            if (!driver.geo.toLatLong().isValid) {
                return -1
            }
            if (activeOrder != null && OrderStatuses.GetShortStatus(activeOrder!!.status.id) == OrderStatuses.execute) {
                return -2
            }

            val pickup = activeOrder?.route?.getByIndex(0)
            val start = pickup?.latLong
            val driverPosition = driver.geo
            // A missing pickup throws on start!!. The outer catch logs it and returns -1.
            val kmDistance = GeoTools.calculateDistance(start!!.latitude, start.longitude, driverPosition.lat, driverPosition.lon, Units.Kilometers)
            // The estimate assumes a fixed 40 km/h. For example, 10 km gives 10 / 40 * 60 = 15
            // minutes, and 0.4 km gives 0.6, which rounds to 1.
            val travelTime = kmDistance / 40 * 60

            try {
                return Math.round(travelTime).toInt()
            } catch (ex: Exception) {
                Crashlytics.logException(ex)
            }
            return -1
        } catch (ex: Exception) {
            Crashlytics.logException(ex)
            return -1
        }
    }

    /**
     * On update
     *
     * @param orders order list
     *
     */
    public override fun onUpdate(orders: QueryList<Order>) {
        // Every order in the list is scanned, and only the one whose id equals activeOrderId is
        // applied.
        for (order in orders) {
            if (order.id == activeOrderId) {
                if (isFinished(order.status.id)) {
                    // finish only asks the view to close. The rest of this update still runs for
                    // the finished order.
                    finish()
                }
                activeOrder = order
                driver = order.driver
                mapView.setOrderStatus(order.status.name)
                if (enabledDriverOnMap(order.status.id)) {
                    workWithDriver(order.status.id)
                }
                val shortStatus = OrderStatuses.GetShortStatus(order.status.id)
                setCameraPositionByStatus(shortStatus, order, driver)
            }
        }
    }

    /**
     * Build driver route
     */
    private fun buildDriverRoute(order: Order) {
        val driver = order.driver
        // Without an assigned driver, no route is requested.
        if (driver != null) {
            val from = LatLng(driver.geo.lat, driver.geo.lon)
            val to = LatLng(order.route.points[0].latLong.latitude, order.route.points[0].latLong.longitude)
            // Route runs from the driver's position to the pickup. Errors are only printed. A newer
            // route replaces one still in flight.
            driverRouteSubscribtion?.dispose()
            driverRouteSubscribtion = hereRouteInteractor.buildRoute(from, to).observeOn(AndroidSchedulers.mainThread()).subscribe({ points -> mapView.drawPath(points) }, { error -> error.printStackTrace()})
        }
    }

    /**
     * Build customer route
     */
    private fun buildCustomerRoute(order: Order) {
        // The flag is set only after a successful build, so a failed build is attempted again on
        // the next update; one still in flight is awaited.
        if (isCustomerRouteShowed || customerRouteSubscribtion?.isDisposed == false) {
            return
        }
        val points = order.route.points
        val size = points.size

        // Index 0 is skipped because onMapReady already marks the pickup with setRouteStart. Every
        // later point gets its own marker.
        for (i in 1 until size) {
            mapView.addRoutePoint(LatLng(points[i].latLong.latitude, points[i].latLong.longitude))
        }
        // The whole point list, including the pickup, is sent for routing.
        customerRouteSubscribtion = hereRouteInteractor.buildRoute(points).observeOn(AndroidSchedulers.mainThread()).subscribe({ points ->
            mapView.drawAnimatedPath(points)
            isCustomerRouteShowed = true
        }, { error ->
            error.printStackTrace()
            Crashlytics.logException(error)
        })
    }

    /**
     * Work with driver
     *
     * @param status current order status
     */
    private fun workWithDriver(status: String) {
        driver?.let {
            // The first position is drawn without a bearing. Later positions are drawn with the
            // bearing from the previous one.
            if (lastKnownDriverPosition != null) {
                // The marker and its bearing change only when the position does.
                if (lastKnownDriverPosition?.lat != it.geo.lat || lastKnownDriverPosition?.lon != it.geo.lon) {
                    val bearing = getDriverBearing(lastKnownDriverPosition!!, it.geo)
                    setDriverCoordinates(it.geo, bearing)
                }
            } else {
                setDriverCoordinates(it.geo)
            }
            lastKnownDriverPosition = it.geo
            // An assigned driver is on the map, so free-driver polling stops.
            driverSubscribtion?.dispose()
            mapView.setOrderPrice("${activeOrder?.cost} ${activeOrder?.currency}")
            showDriverInfo(it)
            // The arrival estimate is shown only while the driver is inway or driverwaitcustomer.
            if (isDriverMoving(status)) {
                mapView.showDriverArrivalDuration()
                setDriverArrivalDuration(getTimeToCustomer(it))
            }
        }
    }

    /**
     * Get driver bearing
     *
     * @param start
     * @param end
     *
     * @return bearing
     */
    private fun getDriverBearing(start: GeoPoint, end: GeoPoint): Double {
        val PI = Math.PI
        // Degrees are converted to radians for the initial great-circle bearing from start to end.
        val lat1 = start.lat * PI / 180
        val long1 = start.lon * PI / 180
        val lat2 = end.lat * PI / 180
        val long2 = end.lon * PI / 180

        val dLon = (long2 - long1)

        val y = sin(dLon) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon)

        // atan2 gives a value from -180 to 180 degrees, clockwise from north. For example, from
        // (0,0) to (0,1), y equals sin(dLon) and x equals 0, giving 90, which is due east.
        var brng = Math.atan2(y, x)

        brng = Math.toDegrees(brng)
        // Adding 360 and taking the modulus moves the result into [0, 360). For example, due west
        // is -90, which becomes 270.
        brng = (brng + 360) % 360

        return brng
    }

    /**
     * Set driver coordinates
     *
     * @param geo driver position
     */
    private fun setDriverCoordinates(geo: GeoPoint) {
        mapView.setDriverCoordinates(LatLng(geo.lat, geo.lon))
    }

    /**
     * Set driver coordinates
     *
     * @param geo driver position
     * @param bearing driver bearing
     */
    private fun setDriverCoordinates(geo: GeoPoint, bearing: Double) {
        mapView.setDriverCoordinates(LatLng(geo.lat, geo.lon), bearing)
    }

    /**
     * Enabled driver on map
     *
     * @param status current order status
     *
     * @return true if driver is showed on map
     */
    private fun enabledDriverOnMap(status: String): Boolean {
        var array = arrayOf<OrderStatuses>(OrderStatuses.waitconfirminwayfromdriver, OrderStatuses.waittaxi, OrderStatuses.inway, OrderStatuses.driverwaitcustomer, OrderStatuses.execute)
        // The driver is drawn only when the short form of the status is one of these five.
        return array.contains(OrderStatuses.GetShortStatus(status))
    }

    /**
     * Is driver moving
     *
     * @param status current order status
     */
    private fun isDriverMoving(status: String): Boolean {
        var array = arrayOf<OrderStatuses>(OrderStatuses.inway, OrderStatuses.driverwaitcustomer)
        // The arrival estimate applies only to these two short statuses.
        return array.contains(OrderStatuses.GetShortStatus(status))
    }

    /**
     * Is finished
     *
     * @param status current order status
     *
     * @return true if order is done or cancelled
     */
    private fun isFinished(status: String): Boolean {
        var array = arrayOf<OrderStatuses>(OrderStatuses.doneOk, OrderStatuses.cancelled)
        // A done or cancelled order closes the screen on the next matching update.
        return array.contains(OrderStatuses.GetShortStatus(status))
    }
}
