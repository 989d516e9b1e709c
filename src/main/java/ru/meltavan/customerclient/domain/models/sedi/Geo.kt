/*
 * Latitude and longitude pair that Gson reads from the lat and lon keys.
 */
package ru.meltavan.customerclient.domain.models.sedi

import com.google.gson.annotations.SerializedName

data class  Geo(
    @SerializedName("lat")
    val lat: Double,
    @SerializedName("lon")
    val lon: Double
)
