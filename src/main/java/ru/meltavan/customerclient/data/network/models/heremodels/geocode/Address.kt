/*
 * Gson fills this address from a geocode reply, matching each field to the capitalised JSON name
 * in its SerializedName.
 */
package ru.meltavan.customerclient.data.network.models.heremodels.geocode

import com.google.gson.annotations.SerializedName

/**
 * Only county, city, district, street and house number are declared nullable, and the postal code
 * is read as a number.
 */
data class Address(
    @SerializedName("Label") val label: String,
    @SerializedName("Country") val country: String,
    @SerializedName("State") val state: String,
    @SerializedName("County") val county: String?,
    @SerializedName("City") val city: String?,
    @SerializedName("District") val district: String?,
    @SerializedName("Street") val street: String?,
    @SerializedName("HouseNumber") val houseNumber: String?,
    @SerializedName("PostalCode") val postalCode: Int,
    @SerializedName("AdditionalData") val additionalData: List<AdditionalData>,
)
