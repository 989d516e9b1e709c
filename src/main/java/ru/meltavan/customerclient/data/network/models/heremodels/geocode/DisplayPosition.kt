/*
 * A latitude and longitude pair that Gson fills from the Latitude and Longitude keys.
 */
package ru.meltavan.customerclient.data.network.models.heremodels.geocode

import com.google.gson.annotations.SerializedName

data class DisplayPosition(
    @SerializedName("Latitude") val latitude: Double,
    @SerializedName("Longitude") val longitude: Double,
)
