/*
 * Fetches drivers near a point from the SeDi coordinates API and reduces them to a list of map
 * positions of free drivers.
 */
package ru.meltavan.customerclient.domain.interactors

import com.google.android.gms.maps.model.LatLng

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import ru.meltavan.customerclient.data.network.apiproviders.SeDiDriverCoordinatesApiProvider
import ru.meltavan.customerclient.domain.models.sedi.DriverCoordinatesResponce

class DriverCoordinatesInteractor(private val seDiDriverCoordinatesApi: SeDiDriverCoordinatesApiProvider.SeDiDriverCoordinatesApi,
                                  private val auth: Map<String, String>) {

    /**
     * The request runs on the io scheduler and the rest on computation. An unsuccessful response
     * is dropped, so the Single then emits an empty list.
     */
    fun getFreeDrivers(latitude: Double, longitude: Double, radius: Int) = seDiDriverCoordinatesApi
            .getDriversCoordinates(auth, latitude, longitude, radius)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .filter(DriverCoordinatesResponce::success)
            .flatMap { Observable.fromIterable(it.driverCoordinates) }
            .filter {
                // Only the exact id "free" passes; drivers with ids free, busy, free yield two
                // LatLng values.
                it.status.id == "free"
            }
            .map { it.geo.latLong }
            .map { geoPoint ->
                LatLng(geoPoint.latitude, geoPoint.longitude)
            }
            .toList()
}
