/*
 * Top-level geocode reply, and Gson maps its Response key into the response field.
 */
package ru.meltavan.customerclient.data.network.models.heremodels.geocode

import com.google.gson.annotations.SerializedName

data class HereGeocodeResponce(
    @SerializedName("Response") val response: Response,
)
