/*
 * Runs the main map screen that builds a taxi route and books the order, acting as the presenter
 * behind MainView. Points arrive from map marker moves, typed addresses, a favourite route or a
 * parsed query string, and setAddress or onRouteDelivered writes each one into the addresses list
 * at addressLineSelector. Marker moves are reverse-geocoded: a local lookup runs first and falls
 * back to the Yandex interactor when the result is incomplete. Once two points exist, the route is
 * drawn through the HERE interactor and the order-details step opens. onBook then checks balance
 * and route before registering the order. The flags singleLocker, latLongLocker and locatedToUser
 * control which map moves start a lookup.
 */
package ru.meltavan.customerclient.activities.main

import com.crashlytics.android.Crashlytics
import com.google.android.gms.maps.model.LatLng

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import ru.meltavan.customerclient.activities.customerbalance.PaymentsActivity
import ru.meltavan.customerclient.activities.favorites.FavoriteActivity
import ru.meltavan.customerclient.activities.main.mvp.MainPresenter
import ru.meltavan.customerclient.activities.main.mvp.MainView
import ru.meltavan.customerclient.data.database.DatabaseHelper
import ru.meltavan.customerclient.domain.interactors.ActiveOrdersInteractor
import ru.meltavan.customerclient.domain.interactors.DriverCoordinatesInteractor
import ru.meltavan.customerclient.domain.interactors.HereRouteInteractor
import ru.meltavan.customerclient.domain.interactors.LatLongGeocodeInteractor
import ru.meltavan.customerclient.domain.interactors.YandexGeocodeApiInteractor
import ru.meltavan.customerclient.domain.managers.ActiveOrdersManager
import ru.meltavan.customerclient.domain.managers.OrderManager
import ru.meltavan.customerclient.domain.models.sedi.GeoPoint
import ru.meltavan.customerclient.domain.models.sedi.LatLong
import ru.meltavan.customerclient.domain.models.sedi.customer.Balance
import ru.meltavan.customerclient.domain.models.sedi.order.Order
import ru.meltavan.customerclient.newdatasharing._Point
import ru.meltavan.customerclient.newdatasharing._Route
import ru.meltavan.customerclient.systemextensions.linq.QueryList
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs

/**
 * The order passed in is changed in place: onActivityCreated sets rush on it, registerOrder sets
 * its id, and its route is what buildRoute draws and checkRoute validates.
 */
class MainMapPresenter(
        private val mainView: MainView,
        private val yandexGeocodeApiInteractor: YandexGeocodeApiInteractor,
        private val hereRouteInteractor: HereRouteInteractor,
        private val geocodersLatLongInteractor: LatLongGeocodeInteractor,
        private val order: Order,
        private val balance: Balance?,
        private val activeOrdersInteractor: ActiveOrdersInteractor,
        private val orderManager: OrderManager,
        internal val driverCoordinatesInteractor: DriverCoordinatesInteractor) : MainPresenter {


    /**
     * The ordered route points, origin first. onActivityCreated points it at order.route.points,
     * so edits here also change that list until the field is reassigned.
     */
    private var addresses = mutableListOf<_Point>()
    /**
     * Holds the pending route request so that a newer request disposes the older one and only the
     * latest path is drawn.
     */
    private var buildRouteSubscribtion: Disposable? = null
    /**
     * Holds the reverse-geocode lookup in flight, so a new marker move or a delivered route
     * cancels the one before it.
     */
    private var latLngSubscribtion: Disposable? = null
    /**
     * True while the order-details panel is open. onMyLocationButtonClicked then closes the panel
     * instead of asking for location permissions.
     */
    private var orderDetailsMode: Boolean = false
    /**
     * One-shot guard: set just before a zoom started by code, and cleared by the next
     * onMarkerMoved, which is then ignored instead of geocoded.
     */
    private var singleLocker: Boolean = false
    /**
     * Once true, location fixes only update latestLocation and no longer re-centre the map or
     * geocode the user's position.
     */
    private var locatedToUser: Boolean = false
    private var latestLocation: LatLong? = null
    /**
     * Index of the address line that the next delivered point fills. It may equal addresses.size,
     * which means append.
     */
    private var addressLineSelector = 0
    /**
     * While true, every marker move is ignored. It is set by lockAddressPicking once a route is
     * shown.
     */
    private var latLongLocker = false
    private var mode = MainPresenter.Mode.Default

    /**
     * Rebuilt from addresses on each read, so the bounds passed to zoomToRouteBounds always match
     * the current points.
     */
    private val latLngBounds: List<LatLng>
        get() {
            val result = ArrayList<LatLng>()
            for (point in addresses) {
                result.add(LatLng(point.latLong.latitude, point.latLong.longitude))
            }
            return result
        }

    /**
     * Time in milliseconds of the last successful reverse-geocode, used by checkCoordinates to
     * space lookups at least 1100 ms apart.
     */
    private var latestTime: Long = 0

    override fun setMode(mode: MainPresenter.Mode) {
        this.mode = mode
    }

    /**
     * Reverse-geocodes a coordinate and stores the result through setAddress at the current
     * selector. The delivered point always keeps the queried coordinates as its geoPoint, whatever
     * the geocoder matched.
     */
    private fun checkCoordinates(latitude: Double, longitude: Double, isFirstAddress: Boolean) {
        val now = System.currentTimeMillis()
        // If the previous result arrived less than 1100 ms ago, the next lookup is held back for
        // the rest of those 1100 ms. For example, with the last result at 1000 and now at 1400,
        // the delay is 700 ms; at 2200 it is 0.
        val delay = if (now - latestTime < 1100) 1100 - (now - latestTime) else 0L
        // Cancels the previous lookup so a slower, older answer cannot overwrite the newer
        // position.
        latLngSubscribtion?.dispose()
        // The local geocoder answers first. Its point is used only when it has a street and house
        // number and is not coordinates-only; otherwise the same coordinates are sent to the
        // Yandex geocoder.
        latLngSubscribtion = geocodersLatLongInteractor.checkAddress(latitude, longitude)
                .delay(delay, TimeUnit.MILLISECONDS)
                .flatMap { point ->
                    when {
                        point.isCoordinatesonly -> yandexGeocodeApiInteractor.checkCoordinates(latitude, longitude)
                        point.houseNumber.isNullOrEmpty() -> yandexGeocodeApiInteractor.checkCoordinates(latitude, longitude)
                        point.streetName.isNullOrEmpty() -> yandexGeocodeApiInteractor.checkCoordinates(latitude, longitude)
                        else -> Observable.just(point)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { point -> latestTime = System.currentTimeMillis();point.geoPoint = GeoPoint(latitude, longitude);setAddress(point, isFirstAddress, true) },
                        { t -> if (t.message == "length=0; index=0") {
                            val point = _Point("", LatLong(latitude, longitude), true)
                            setAddress(point, isFirstAddress, true)
                        } else {
                            mainView.showMessage(t.message?:"")
                        }
                        })

    }

    /**
     * Polls free drivers near the last known location, first after 3 seconds and then every 40
     * seconds. Nothing happens until a location fix exists.
     */
    private fun getFreeDrivers() {
        if (latestLocation == null) return
        val loc = latestLocation?:return
        Observable.interval(3, 40, TimeUnit.SECONDS).flatMap { driverCoordinatesInteractor.getFreeDrivers(loc.latitude, loc.longitude, 3).toObservable() }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ latLngs -> mainView.showDrivers(latLngs) }
                ) { throwable -> Crashlytics.logException(throwable) }
    }

    /**
     * Adds an empty line for another stop. Picking is unlocked first so the map marker can fill
     * it.
     */
    override fun onAddAddressButtonClicked() {
        unlockAddressPicking()

        var lastAddress: _Point? = null
        try {
            lastAddress = addresses.last()
        } catch (exception: NoSuchElementException) {
            if (addresses.isNotEmpty()) {
                lastAddress = addresses[addresses.size - 1]
            }
        }
        // At least two addresses are needed, and the last one must be checked, before a new stop
        // is added.
        if ((lastAddress != null && !lastAddress.checked) || addresses.size < 2) {
            mainView.showMessage(MainView.MessagesType.emptyFields)
            return
        }
        // Caps the list at five entries: with four addresses a fifth is appended, and with five
        // the limit message is shown.
        if (addresses.size > 4) {
            mainView.showMessage(MainView.MessagesType.addressLimit)
            return
        }
        addresses.add(_Point())
        addressLineSelector = addresses.size - 1
        mainView.showAddressInput(addressLineSelector, "")
    }

    /**
     * Draws the path only when the routing service returns at least two coordinates. An empty or
     * single-point result leaves the map as it was.
     */
    private fun buildRoute() {
        buildRouteSubscribtion?.dispose()
        buildRouteSubscribtion = hereRouteInteractor.buildRoute(order.route.points)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { latLongs -> if (latLongs != null && latLongs.size > 1) mainView.drawPath(latLongs.toMutableList()) }
                ) { throwable -> mainView.showMessage(throwable.message ?: "") }
    }


    /**
     * Writes a point into addresses at addressLineSelector, updates the marker and address line,
     * and redraws the route once two or more points exist. isAnimated controls only the marker
     * animation.
     */
    private fun setAddress(point: _Point, isFirstAddress: Boolean, isAnimated: Boolean) {
        // An origin, or the first point of an empty list, always goes to index 0, whatever line
        // was selected.
        if (isFirstAddress) moveSelector(0)
        if (addresses.size == 0) moveSelector(0)

        // The selector must not be greater than the list size. When it equals the size the point
        // is appended; a smaller index replaces the point already there.
        if (addresses.size <= addressLineSelector) {//если новый адрес

            addresses.add(addressLineSelector, point)
        } else {
            addresses[addressLineSelector] = point
        }

        mainView.addMarker(point, addressLineSelector, isAnimated)

        mainView.displayAddress(point, addressLineSelector)
        if (addresses.size > 1) buildRoute()

        // After the origin is set, the selector moves to 1 so the next picked point becomes the
        // destination. The map zooms to the origin only while there is no valid route to fit
        // instead. As in onLocationChanged, the move that zoom makes is not looked up, or it would
        // make the origin the destination too.
        if (isFirstAddress) {
            moveSelector(1)
            if (!checkRoute()) {
                singleLocker = true
                mainView.zoomTo(point.latLong.latitude, point.latLong.longitude)
            }
        }

    }

    /**
     * Removes the stop from the list, the address line and the map, and redraws the route. The
     * selector then points at the new last line, or -1 if the list became empty.
     */
    override fun onRemoveAddressButtonClicked(position: Int) {
        addresses.removeAt(position)
        mainView.removeAddressAt(position)
        mainView.removeMarker(position)
        buildRoute()
        addressLineSelector = addresses.size - 1
    }

    /**
     * Parses a query string such as from=55.1,37.2&to=55.3,37.4&from_str=City,Street,5&to_str=...
     * into an origin and a destination. Each pair is split at its first "=", and each coordinate
     * list at commas into latitude and longitude.
     */
    override fun onDataFromSravniTaxiService(data: String) {
        val params = data.split("&")
        val keyValues = HashMap<String, String>()

        for (param in params) {
            val keyValuePair = param.split("=")
            keyValues[keyValuePair[0]] = keyValuePair[1]
        }
        val fromArray = keyValues["from"]!!.split(",")
        val toArray = keyValues["to"]!!.split(",")
        val fromTitleArray = keyValues["from_str"]!!.split(",")
        val toTitleArray = keyValues["to_str"]!!.split(",")

        val idCalculation = keyValues["id_calculation"] ?: ""

        // The title parts are name, street and house. With "City,Street,5" the name is City, the
        // street Street and the house 5; with two parts the house is empty, and with one part both
        // are empty.
        val fromPoint = _Point(fromTitleArray[0], LatLong(fromArray[0].toDouble(), fromArray[1].toDouble()), false)
        fromPoint.streetName = if (fromTitleArray.size > 1) fromTitleArray[1].trim() else ""
        fromPoint.houseNumber = if (fromTitleArray.size == 3) fromTitleArray[2].trim() else ""

        val toPoint = _Point(toTitleArray[0], LatLong(toArray[0].toDouble(), toArray[1].toDouble()), false)
        toPoint.streetName = if (toTitleArray.size > 1) toTitleArray[1].trim() else ""
        toPoint.houseNumber = if (toTitleArray.size == 3) toTitleArray[2].trim() else ""

        val points = QueryList<_Point>()
        points.add(fromPoint)
        points.add(toPoint)

        // Shows the two points as a delivered route and opens order details. The tariff is
        // requested only when id_calculation is present and not empty.
        onRouteDelivered(_Route(points, 0.0))
        showOrderDetailsAndCalculate()
        mainView.hideAddressString()
        mainView.setOrderDetailsCloseButtonIcon()
        orderDetailsMode = true

        if (idCalculation.isEmpty()) return
        mainView.calculateSravniTariff(idCalculation)
    }

    override fun onSelectCityButtonClicked() {
        mainView.showCityList()
    }

    /**
     * Changes only the index; nothing is redrawn. Callers write the point and update the view
     * themselves.
     */
    private fun moveSelector(position: Int) {
        addressLineSelector = position
    }

    /**
     * Called once on creation: marks the order as rush and binds addresses to the order's route
     * points.
     */
    override fun onActivityCreated() {
        order.rush = true
        addresses = order.route.points
        mainView.setBalance(balance?.value.toString() + " " + balance?.currency)
        // With the preference set, locatedToUser starts false, so the first location fix
        // re-centres the map and geocodes it. Without it, fixes never move the map.
        locatedToUser = !Prefs.getBool("GO_TO_USER_LOCATION")
    }

    override fun onActivityStarted() {

    }

    override fun onActivityStopped() {

    }

    override fun onActivityResumed() {
        mainView.startLocationListener()
    }

    /**
     * Every fix updates latestLocation, which getFreeDrivers reads. Only the first fix after
     * locatedToUser was cleared zooms the map and geocodes the position into the current line.
     */
    override fun onLocationChanged(latitude: Double, longitude: Double, accuracy: Float) {
        latestLocation = LatLong(latitude, longitude)

        if (locatedToUser) return

        locatedToUser = true
        // The zoom moves the marker; this makes onMarkerMoved skip that move, so checkCoordinates
        // below runs the only lookup.
        singleLocker = true
        mainView.zoomTo(latitude, longitude)
        checkCoordinates(latitude, longitude, false)
    }

    /**
     * Stores a point picked from a search or list at the given line. A point at index 0 counts as
     * the origin, and replacing an existing entry animates the marker.
     */
    override fun onPointDelivered(point: _Point, index: Int) {
        addressLineSelector = index

        setAddress(point, index == 0, addresses.getOrNull(index) != null)
        mainView.setStep(MainPresenter.Step.SecondStep)
        if (addresses.size > 0) {
            mainView.setTopAdressPanelHintMode(false)
        } else {
            mainView.setTopAdressPanelHintMode(true)
        }
        mainView.clearTopAdress()
        // With two or more points the route is complete enough to show: picking is locked and the
        // order-details step opens.
        if (addresses.size > 1) {
            lockAddressPicking()
            showOrderDetailsAndCalculate()
            mainView.hideAddressString()
        }
    }

    /**
     * Favorite mode stops at the Route step and does not confirm the route; Default mode goes to
     * the Book step and confirms. Other modes reach Book without confirming.
     */
    private fun showOrderDetailsAndCalculate() {
        mainView.setStep(if (mode == MainPresenter.Mode.Favorite) MainPresenter.Step.Route else MainPresenter.Step.Book)
        mainView.zoomToRouteBounds(latLngBounds)
        mainView.showOrderDetails()
        mainView.showAnchor()
        if (mode == MainPresenter.Mode.Default) mainView.confirmRoute()
    }

    private fun lockAddressPicking() {
        latLongLocker = true
        mainView.hideMapMarker(true)
    }

    private fun unlockAddressPicking() {
        latLongLocker = false
        mainView.hideMapMarker(false)
    }


    /**
     * Fills whichever line the selector currently points at.
     */
    override fun onPointDelivered(point: _Point) {
        onPointDelivered(point, addressLineSelector)
    }

    /**
     * Saves the order's own route object under the given name and then opens the favourites screen
     * for a result.
     */
    override fun saveRouteToFavorites(dbHelper: DatabaseHelper<_Route>, name: String) {
        val route = order.route
        route.name = name
        dbHelper.save(route)
        mainView.startAnotherActivityForResult(FavoriteActivity::class.java, FAVORITE_REQUEST_CODE)
    }

    /**
     * Saves the origin as a favourite. Callers gate this through onAddToFavoriteAddressClicked,
     * which offers it only when exactly one address exists.
     */
    override fun saveAddressToFavorites(dbHelper: DatabaseHelper<_Point>, name: String) {
        val point = addresses[0]
        point.pointName = name
        dbHelper.save(point)
        mainView.startAnotherActivityForResult(FavoriteActivity::class.java, FAVORITE_REQUEST_CODE)
    }

    override fun onRouteDelivered(route: _Route) {
        // Setting this stops a later location fix from re-centring the map and replacing the
        // delivered origin. Locking picking stops marker moves from geocoding over the route, and
        // a lookup still in flight is dropped.
        locatedToUser = true
        latLngSubscribtion?.dispose()
        lockAddressPicking()
        // Replaces all current points, markers and path with the delivered route. The selector
        // ends on the last point, and an empty route leaves the map cleared.
        clearAll()
        addresses.addAll(route.points)
        if(addresses.isEmpty()) return
        addressLineSelector = addresses.size - 1
        for (i in 0 until addresses.size) {
            mainView.displayAddress(addresses[i], i)
            mainView.addMarker(addresses[i], i, false)
        }
        showOrderDetailsAndCalculate()
        mainView.hideAddressString()
        buildRoute()
    }

    override fun onUnlockMapClicked() {
        unlockAddressPicking()
    }

    /**
     * Switches to picking on the map. When the selected line already holds a checked point, the
     * map zooms to it so the marker starts there.
     */
    override fun onPickFromMap() {
        mainView.hideAddressPanel()
        mainView.showAddressString()
        mainView.hideAnchor()

        mainView.setTopAdressPanelHintMode(addressLineSelector < 1)

        mainView.setStep(MainPresenter.Step.SecondStep)

        if (addressLineSelector >= addresses.size) return
        if (addresses[addressLineSelector].checked)
            mainView.zoomTo(addresses[addressLineSelector].latLong.latitude, addresses[addressLineSelector].latLong.longitude)

    }

    /**
     * Clears the list and the matching view state together, keeping the address lines, markers and
     * path in step with addresses.
     */
    private fun clearAll() {
        addresses.clear()
        mainView.clearAddresses()
        mainView.clearPath()
        mainView.clearMarkers()
    }

    /**
     * Entry point for marker drags. A move is geocoded only when picking is unlocked and the move
     * was not the one expected after a zoom made by code.
     */
    override fun onMarkerMoved(latitude: Double, longitude: Double) {
        if (latLongLocker) return

        if (singleLocker) {
            singleLocker = false
            return
        }
        checkCoordinates(latitude, longitude, false)
    }


    /**
     * Opens the address editor for a line, prefilled with its current text when that line exists.
     * With a null index the selected line is reused. Editing the origin stops later location fixes
     * from overwriting it.
     */
    override fun onAddressLineClicked(index: Int?) {
        var addressString = ""
        if (index != null) {
            if (index == 0) locatedToUser = true
            addressLineSelector = index
            if (addresses.size > index) addressString = addresses[index].asString()
            mainView.showAddressInput(index, addressString)
        } else {
            if (addresses.size > addressLineSelector) addressString = addresses[addressLineSelector].asString()
            mainView.showAddressInput(addressLineSelector, addressString)
        }

    }

    override fun onMenuItemClicked(menuItemsName: MainPresenter.MenuItemsNames) {
        when (menuItemsName) {
            MainPresenter.MenuItemsNames.Favorites -> mainView.startAnotherActivityForResult(FavoriteActivity::class.java, FAVORITE_REQUEST_CODE)
            MainPresenter.MenuItemsNames.CallToDispatcher -> mainView.callToDispatcher()
        }

    }

    override fun onFillBalanceButtonClicked() {
        mainView.startAnotherActivity(PaymentsActivity::class.java)
    }

    /**
     * Requires an origin, then moves the selector to index 1 so the next point entered becomes the
     * destination.
     */
    override fun onConfirm() {
        if (addresses.isEmpty()) {
            mainView.showMessage(MainView.MessagesType.emptyOrigin)
            return
        }
        addressLineSelector = 1
        mainView.showAddressInput(addressLineSelector, "")
        mainView.setTopAdressPanelHintMode(false)
        mainView.setStep(MainPresenter.Step.SecondStep)
    }

    /**
     * Checks run in order: the balance for cashless orders without a linked card (a null balance
     * counts as 0), then the route, and only then registration.
     */
    override fun onBook() {

        val cost = order.cost
        val balanceValue = balance?.value?:0.0

        if (cost > balanceValue && order.isCashless && order.referenceCardId == "") {
            mainView.showInsufficientBalanceMessage()
            return
        }
        if (!checkRoute()) {
            mainView.showMessage(MainView.MessagesType.routeIncorrect)
            return
        }

        // -1 from the view means no entrance was entered; otherwise the number is stored on the
        // origin.
        val entranceNumber = mainView.getEntranceNumber()
        if (entranceNumber != -1) {
            addresses[0].entranceNumber = entranceNumber
        }
        registerOrder()

    }

    override fun onConfirmButtonClicked() {
        if (addresses.size < 2) {
            mainView.showMessage(MainView.MessagesType.emptyDestination)
            return
        }
        mainView.setStep(if (mode == MainPresenter.Mode.Favorite) MainPresenter.Step.Route else MainPresenter.Step.Book)
        showOrderDetailsAndCalculate()
        mainView.hideAddressString()
        lockAddressPicking()
    }

    /**
     * On success the order takes its server id, is added to the active orders, and a fresh order
     * is created for the next booking before the post-registration screens open. A failure in
     * either the response or the stream hides the progress bar and is reported.
     */
    private fun registerOrder() {
        mainView.showProgressBar()
        mainView.notifyOrderDetailsAboutOrderConfirmation()

        activeOrdersInteractor.registerOrder(order).observeOn(AndroidSchedulers.mainThread()).subscribe({ orderOperationInfo ->
            mainView.hideProgressBar()
            // A response that arrives but reports failure stops here, so the order keeps no id and
            // is not added to the active orders.
            if (!orderOperationInfo.success) {
                mainView.showOrderRegistrationError(orderOperationInfo.message)
                Crashlytics.logException(Exception(orderOperationInfo.message))
                return@subscribe
            }
            order.id = orderOperationInfo.objectId
            ActiveOrdersManager.addActiveOrder(order)

            mainView.logFirebaseAnalyticsEvent("order_registration")
            orderManager.createNew()
            mainView.startWebSocketService()
            mainView.startPostRegisterActivities(order.id)
        }) { throwable ->
            mainView.hideProgressBar()
            mainView.showOrderRegistrationError(throwable.localizedMessage)
            Crashlytics.logException(throwable)
        }

    }

    private fun onConfirmRoute() {
        orderDetailsMode = true
        mainView.notifyOrderDetailsAboutRouteConfirmation()

        mainView.setOrderDetailsCloseButtonIcon()
    }

    override fun onBindCardClicked() {
        mainView.startAnotherActivity(PaymentsActivity::class.java)
    }

    /**
     * The same button closes order details while they are open and otherwise starts the
     * location-permission flow.
     */
    override fun onMyLocationButtonClicked() {

        if (orderDetailsMode) {
            onOrderDetailsCloseButton()
        } else {
            onLocationButton()
        }
    }

    private fun onOrderDetailsCloseButton() {
        mainView.hideOrderDetails()
        mainView.setMyLocationIcon()
        orderDetailsMode = false
    }

    private fun onLocationButton() {
        mainView.askLocationPermissions()
    }

    /**
     * Searches for the user only when location services are on; the listener is started in either
     * case.
     */
    override fun onLocationPermissionGranted() {
        mainView.startLocationListener()
        if (mainView.checkLocationEnabled()) {
            mainView.startSearchUserLocation()
        }
    }

    /**
     * A route needs at least two points before it can be saved.
     */
    override fun onAddToFavoriteRouteClicked() {
        if (addresses.size > 1) {
            mainView.showSaveToFavoritesDialog(MainView.FaroviteType.route)
        }
    }

    override fun onAddToFavoriteAddressClicked() {
        if (addresses.size == 1) {
            mainView.showSaveToFavoritesDialog(MainView.FaroviteType.address)
        }
    }


    /**
     * Every step starts by clearing all points and moving the selector to the origin line. Address
     * and the fallback branch also unlock picking so the map marker geocodes again.
     */
    override fun onStep(step: MainPresenter.Step) {
        clearAll()
        moveSelector(0)
        when (step) {
            MainPresenter.Step.Address -> {
                clearState()
                unlockAddressPicking()
                mainView.showAddressString()
                mainView.hideAddressPanel()
                mainView.setTopAdressPanelHintMode()
                mainView.hideAnchor()
                mainView.clearPath()
                mainView.clearTopAdress()
                mainView.setStep(MainPresenter.Step.Address)
            }
            MainPresenter.Step.SecondStep -> mainView.setStep(MainPresenter.Step.SecondStep)
            MainPresenter.Step.Route -> {
                clearState()
                // Reuses the SecondStep branch, which clears again and sets that step, and then
                // sets the Route step on top of it.
                onStep(MainPresenter.Step.SecondStep)
                mainView.setStep(MainPresenter.Step.Route)
            }
            else -> {
                addressLineSelector = 0
                mainView.clearAddresses()
                addresses.clear()
                mainView.setStep(MainPresenter.Step.FirstStep)
                mainView.showAddressString()
                mainView.hideAddressPanel()
                mainView.setTopAdressPanelHintMode(true)
                mainView.hideAnchor()
                mainView.clearPath()

                unlockAddressPicking()

                mainView.clearTopAdress()
            }
        }

    }

    private fun clearState() {
        if (orderDetailsMode)
            onOrderDetailsCloseButton()
    }

    /**
     * Valid only when the order's route has at least two points and its first two are checked.
     * Later stops are not inspected.
     */
    private fun checkRoute(): Boolean {
        val route = order.route
        if (route.size() < 2) return false
        if (!route.points[0].checked || !route.points[1].checked) return false
        return true
    }

    companion object {
        /**
         * Request code for the favourites screen, shared by the menu entry and both save actions.
         */
        const val FAVORITE_REQUEST_CODE = 1
    }
}
