package ru.meltavan.customerclient.presentation.utils.geotools

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object GeoTools {

    /**
     * Great-circle (haversine) distance between two points given in degrees, in the given units.
     * For example, Moscow (55.75, 37.62) to Saint Petersburg (59.94, 30.32) is about 634 km.
     */
    fun calculateDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double, units: Units): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2) * sin(dLon / 2)
        return 2 * units.earthRadius * asin(sqrt(a))
    }
}
