/*
 * One matched place inside a Result, with display and navigation coordinates and an Address, read
 * by Gson from capitalized JSON keys.
 */
package ru.meltavan.customerclient.data.network.models.heremodels.geocode

import com.google.gson.annotations.SerializedName

data class Location(
    @SerializedName("LocationId")
    val locationId: String,
    @SerializedName("LocationType")
    val locationType: String,
    @SerializedName("DisplayPosition")
    val displayPosition: DisplayPosition,
    @SerializedName("NavigationPosition")
    val navigationPosition: List<NavigationPosition>,
    @SerializedName("Address")
    val address: Address,
)
