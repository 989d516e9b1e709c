package ru.meltavan.customerclient.domain.models.sedi

import java.io.Serializable
import kotlin.math.abs

class LatLong(
    var Latitude: Double = 0.0,
    var Longitude: Double = 0.0) : Serializable {
    /**
     * A 0.0 or 200.0 in either coordinate counts as invalid, so a default LatLong() is invalid.
     */
    val isValid: Boolean
        get() = Latitude != 0.0 && Longitude != 0.0 && Latitude != 200.0 && Longitude != 200.0


    override fun toString() = "$Latitude, $Longitude"
    /**
     * Coordinates match within 0.00001 each, e.g. 55.000001 and 55.000009 are equal.
     */
    fun equals(l: LatLong?): Boolean {
        if (l == null) return false
        if (this === l) return true
        return if (abs(l.Latitude - Latitude) < 0.00001 && abs(l.Longitude - Longitude) < 0.00001) true else false
    }
}
