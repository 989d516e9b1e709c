/*
 * A singleton that tracks the device location through the fused location client and passes each
 * new fix to a single listener. initialize must run before startListener, because it sets the
 * context used to build the client. startListener asks for updates every second, and
 * onLocationResult stores the first fix of each result and passes it on. The location property
 * reads the last stored fix, or DEFAULT_LOCATION before any fix has arrived.
 */
package ru.meltavan.customerclient.data.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

import ru.meltavan.customerclient.domain.models.sedi.LatLong

object LocationService : LocationCallback() {
    interface LocationServiceListener {
        fun onLocationChange(location: Location?)
    }

    private lateinit var context: Context
    private var locationManager: LocationManager? = null
    private var listener: LocationServiceListener? = null
    /**
     * Текущая локация.
     */
    private var currentLocation: Location? = null

    fun initialize(ctx: Context) {
        context = ctx
        if (locationManager == null) {
            locationManager = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        }
    }

    val location: LatLong
        get() {
            return currentLocation?.let { LatLong(it.latitude, it.longitude) } ?: DEFAULT_LOCATION

        }

    /**
     * Returns false when both providers are off or when initialize has not run yet.
     */
    fun onceProviderEnabled() =
        locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true ||
                locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true

    fun startListener(listener: LocationServiceListener) {
        subscribe(listener)
        startListener()
    }

    /**
     * Only drops the listener. Requested updates keep arriving and still refresh currentLocation.
     */
    fun stopListener() {
        unsubscribe()
    }

    /**
     * Requests nothing unless the GPS provider exists on the device. Updates are delivered on the
     * looper of the calling thread.
     */
    fun startListener() {
        val allProviders = locationManager?.allProviders
        if (allProviders != null) {
            if (allProviders.contains(LocationManager.GPS_PROVIDER)) {
                val locationRequest = LocationRequest.create().apply {
                    interval = 1000
                    priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                }
                val fusedLocationClient =
                    LocationServices.getFusedLocationProviderClient(context)
                fusedLocationClient.requestLocationUpdates(
                    locationRequest,
                    this,
                    Looper.myLooper()
                )
            }
        }
    }

    /**
     * Replaces any earlier listener and, if a fix is already known, delivers it at once.
     */
    fun subscribe(lstnr: LocationServiceListener) {
        listener = lstnr
        if (currentLocation != null) {
            notifySubscriber(currentLocation!!);
        }
    }

    fun unsubscribe() {
        listener = null
    }

    private fun notifySubscriber(location: Location) {
        currentLocation = location
        listener?.let { it.onLocationChange(location) }
    }

    override fun onLocationResult(locationResult: LocationResult) {
        if (locationResult != null) {
            super.onLocationResult(locationResult)
            notifySubscriber(locationResult.locations[0]);
        }
    }


    private val DEFAULT_LOCATION =
        LatLong(200.0, 200.0)


}
