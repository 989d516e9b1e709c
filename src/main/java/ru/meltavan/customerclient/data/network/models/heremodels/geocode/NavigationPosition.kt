/*
 * One Latitude/Longitude pair from a Location's navigationPosition list, filled by Gson.
 */
package ru.meltavan.customerclient.data.network.models.heremodels.geocode

import com.google.gson.annotations.SerializedName

data class NavigationPosition(
    @SerializedName("Latitude")
    val latitude: Double,
    @SerializedName("Longitude")
    val longitude: Double,
)
