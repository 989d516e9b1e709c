/*
 * Holds one autocomplete address. Every text field defaults to an empty string, while location and
 * type stay null unless set.
 */
package ru.meltavan.customerclient.data.network.models.heremodels.autocomplete

import ru.meltavan.customerclient.domain.models.sedi.LatLong

data class Address(
    val country: String = "",
    val city: String = "",
    val street: String = "",
    val district: String = "",
    val houseNumber: String = "",
    val location: LatLong? = null,
    val type: String? = null,
)
