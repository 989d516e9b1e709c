/*
 * Declares the map operations the presentation layer needs: drawing driver markers, indexed
 * points, polylines and animated routes, plus camera, padding and zoom control. A nested listener
 * lets the host supply strings by resource id and report whether location permission is granted.
 */
package ru.meltavan.customerclient.presentation.controllers

import com.google.android.gms.maps.model.LatLng

import java.io.IOException

interface MapController {
    interface MapControllerListener {
        fun getStringFromListener(id: Int): String
        fun checkLocationPermissions(): Boolean
    }

    fun setCameraMovementListener(listener: (lat: Double, lon: Double) -> Unit)
    /**
     * The checked IOException is declared so Java callers must catch or rethrow it.
     */
    @Throws(IOException::class)
    fun showDriversOnMap(drivers: List<LatLng>)
    fun clearDrivers()
    fun enableMyLocation()
    fun clear()
    fun addPointOnMap(location: LatLng, title: String, index: Int, isAnimated: Boolean)
    fun addPolyline(latLngs: List<LatLng>)
    fun clearPolyline()
    fun drawRouteAnimated(path: List<LatLng>)
    fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int)
    fun removePointFromMap(index: Int)
    fun addRotatingIcon(location: LatLng, rotation: Float)
    /**
     * Callers that omit the zoom level get 17.0.
     */
    fun zoomTo(location: LatLng, zoomLever: Double = 17.0)
    fun zoomToRouteBounds(latLngBounds: List<LatLng>)
}
