/*
 * Declares everything the main presenter can ask the map screen to do: place and remove indexed
 * markers, draw paths and zoom, show or hide the address panel, order details and progress bar,
 * handle location permission and listening, start other activities, and show messages as free text
 * or as one of the MessagesType cases.
 */
package ru.meltavan.customerclient.activities.main.mvp

import com.google.android.gms.maps.model.LatLng

import java.io.IOException

import ru.meltavan.customerclient.newdatasharing._Point

interface MainView {

    enum class MessagesType {
        addressLimit,
        routeIncorrect,
        emptyFields,
        emptyOrigin,
        emptyDestination
    }
    enum class FaroviteType {
        address,
        route
    }

    fun logFirebaseAnalyticsEvent(event: String)


    fun addMarker(point: _Point, index: Int, isAnimated: Boolean)
    fun removeMarker(index: Int)
    fun drawPath(path: MutableList<LatLng>)
    fun showDefiningLocationMessage()
    @Throws(IOException::class)
    fun showDrivers(latLngs: List<LatLng>)
    fun startSearchUserLocation()
    fun clearTopAdress()
    fun hideProgressBar()
    fun showProgressBar()
    fun zoomToRouteBounds(bounds: List<LatLng>)
    fun clearMarkers()
    fun clearPath()
    fun callToDispatcher()
    fun setOrderDetailsCloseButtonIcon()
    fun setMyLocationIcon()
    fun displayAddress(point: _Point, index: Int)
    fun askLocationPermissions()
    /**
     * Unlike most members here, this returns a value that the caller reads directly.
     */
    fun checkLocationEnabled(): Boolean
    fun zoomTo(latitude: Double, longitude: Double)
    fun showAddressInput(index: Int, address: String)
    fun hideAddressPanel()
    fun clearAddresses()
    fun startWebSocketService()
    fun showAddressString()
    fun hideAddressString()
    fun showMessage(message: String)
    fun startAnotherActivity(activity: Class<*>)
    fun startAnotherActivityForResult(activity: Class<*>, requestCode: Int)
    fun startLocationListener()
    fun removeAddressAt(index: Int)
    fun hideOrderDetails()
    fun showOrderDetails()
    fun startPostRegisterActivities(orderId: Int)
    fun notifyOrderDetailsAboutOrderConfirmation()
    fun setStep(step: MainPresenter.Step)
    fun confirmRoute()
    /**
     * Overload of showMessage taking a MessagesType case instead of raw text.
     */
    fun showMessage(messagesType: MessagesType)
    /**
     * The flag defaults to null, so callers can omit it and implementations must treat null as its
     * own case.
     */
    fun setTopAdressPanelHintMode(needDrawHint: Boolean? = null)
    fun notifyOrderDetailsAboutRouteConfirmation()
    fun showInsufficientBalanceMessage()
    fun setBalance(balance: String)
    fun getEntranceNumber(): Int
    fun calculateSravniTariff(costCalculationId: String)
    fun showOrderRegistrationError(error: String)
    fun hideMapMarker(lock: Boolean)
    fun showAddressPanel()
    fun showAnchor()
    fun hideAnchor()
    fun showCityList()
    fun showSaveToFavoritesDialog(faroviteType: FaroviteType)
}
