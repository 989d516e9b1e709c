package ru.meltavan.customerclient.domain.models

/**
 * Every property is non-null, so each value must be present to construct one.
 */
data class GeocoderMetaData(
    val kind : String,
    val text : String,
    val precision : String,
    val Address: Address,
    val AddressDetails: AddressDetails
)
