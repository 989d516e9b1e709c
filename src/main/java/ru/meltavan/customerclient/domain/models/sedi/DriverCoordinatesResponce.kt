/*
 * Wraps the driver coordinate list with a success flag, mapped from capitalised JSON keys by Gson.
 */
package ru.meltavan.customerclient.domain.models.sedi

import com.google.gson.annotations.SerializedName

data class DriverCoordinatesResponce (
    @SerializedName("DriverCoordinates")
    val driverCoordinates: List<DriverCoordinate>,
    @SerializedName("Success")
    val success: Boolean
)
