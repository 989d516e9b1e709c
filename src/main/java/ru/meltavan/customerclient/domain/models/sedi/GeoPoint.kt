package ru.meltavan.customerclient.domain.models.sedi

import com.google.gson.annotations.SerializedName

/**
 * A position as the server sends it, {"Lat","Lon"}. GeoPoint() is 0,0, which LatLong counts as
 * invalid.
 */
class GeoPoint(
    @SerializedName("Lat")
    var lat: Double = 0.0,
    @SerializedName("Lon")
    var lon: Double = 0.0
) {
    fun toLatLong() = LatLong(lat, lon)
}
