/*
 * Declares the operations a map screen offers to whatever drives it: closing itself, drawing
 * driver markers and routes, moving the camera, and filling in driver, car, price, payment, status
 * and timing details. Each method is a single command with no return value except getString, so
 * callers push state into the screen piece by piece.
 */
package ru.meltavan.customerclient.activities.mapview.mvp

import com.google.android.gms.maps.model.LatLng
import java.io.IOException
import ru.meltavan.customerclient.domain.models.sedi.LatLong

interface MapView {
    fun getString(stringID: Int): String
    fun closeActivity()
    /**
     * Only showDrivers declares IOException; the annotation exposes it to Java callers, while
     * Kotlin callers are not forced to catch it.
     */
    @Throws(IOException::class)
    fun showDrivers(coords: List<LatLng>)
    fun drawPath(coords: List<LatLng>)
    fun moveTo(coords: LatLong)
    fun setDriverCoordinates(coords: LatLng)
    fun setDriverCoordinates(coords: LatLng, rotate: Double)
    fun setOrderPrice(price: String?)
    fun drawAnimatedPath(coords: List<LatLng>)
    fun setDriverPhoto(photoUrl: String)
    fun setDriverCar(car: String)
    fun setDriverCarNumber(carNumber: String)
    fun setDriverName(driverName: String)
    fun callToDriver(phoneNumber: String)
    fun setDriverTags(tagsList: List<String>)
    fun setRouteStart(latLng: LatLng)
    fun addRoutePoint(latLng: LatLng)
    fun hideDriverArriavalDuration()
    fun showNoNumberError()
    fun setOrderStatus(status: String)
    fun setPaymentMethod(method: String)
    fun showDriverArrivalDuration()
    fun hideStatusLine()
    fun setDestinationTime(time: String)
    fun hideSearchIndicator()
    fun showMessageOrderLoadError()
    fun showDriverInfo()
}
