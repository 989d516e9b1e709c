/*
 * Serializable latitude and longitude pair with a validity check and tolerance-based equality.
 */
package ru.meltavan.customerclient.domain.models.sedi

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlin.math.abs

class LatLong(
    @SerializedName("Latitude") var latitude: Double = 0.0,
    @SerializedName("Longitude") var longitude: Double = 0.0) : Serializable {
    /**
     * False if either coordinate is 0.0 or 200.0, which includes the default values.
     */
    val isValid: Boolean
        get() = latitude != 0.0 && longitude != 0.0 && latitude != 200.0 && longitude != 200.0


    override fun toString() = "$latitude, $longitude"
    /**
     * Overloads equals, so == never calls it; each coordinate must differ by under 0.00001.
     */
    fun equals(l: LatLong?): Boolean {
        if (l == null) return false
        if (this === l) return true
        return if (abs(l.latitude - latitude) < 0.00001 && abs(l.longitude - longitude) < 0.00001) true else false
    }
}
