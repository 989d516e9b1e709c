package ru.meltavan.customerclient.domain.models

/**
 * One Google geocoding result.
 */
data class Results(
    val address_components: List<Address_components>,
    val geometry: Geometry,
    val types: List<String>
)
