package ru.meltavan.customerclient.domain.models

import com.google.gson.annotations.SerializedName

/**
 * A Nominatim reverse-geocoding answer. Any part of the address may be missing.
 */
data class NominatimResponce(
    val lat: Double,
    val lon: Double,
    val address: NominatimAddress
) {
    data class NominatimAddress(
        @SerializedName("house_number")
        val houseNumber: String?,
        val road: String?,
        val city: String?,
        val state: String?,
        val country: String
    )
}
