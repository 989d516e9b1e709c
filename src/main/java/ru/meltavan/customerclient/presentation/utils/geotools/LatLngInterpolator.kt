package ru.meltavan.customerclient.presentation.utils.geotools

import com.google.android.gms.maps.model.LatLng

/**
 * Gives the position a fraction of the way from a to b, for moving a marker smoothly.
 */
interface LatLngInterpolator {

    fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng

    /**
     * Straight blend of latitude and longitude: fraction 0.25 from (0, 0) to (4, 8) gives (1, 2).
     */
    class Linear : LatLngInterpolator {
        override fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng {
            val lat = (b.latitude - a.latitude) * fraction + a.latitude
            val lng = (b.longitude - a.longitude) * fraction + a.longitude
            return LatLng(lat, lng)
        }
    }
}
