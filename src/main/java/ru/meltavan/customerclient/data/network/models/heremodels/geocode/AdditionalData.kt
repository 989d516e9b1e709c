/*
 * A key and value pair that Gson fills from the JSON names Key and Value.
 */
package ru.meltavan.customerclient.data.network.models.heremodels.geocode

import com.google.gson.annotations.SerializedName

data class AdditionalData(
    @SerializedName("Value") val value: String,
    @SerializedName("Key") val key: String,
)
