/*
 * Holds one geocoder result's kind, text and precision strings with nested address data; Gson
 * reads the JSON key "Address" into address through @SerializedName.
 */
package ru.meltavan.customerclient.domain.models

import com.google.gson.annotations.SerializedName

data class GeocoderMetaData(
    val kind : String,
    val text : String,
    val precision : String,
    @SerializedName("Address") val address: Address,
    val AddressDetails: AddressDetails
)
