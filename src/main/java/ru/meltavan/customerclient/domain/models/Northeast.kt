package ru.meltavan.customerclient.domain.models

/**
 * Northeast corner of a Viewport. Equality compares both lat and lng.
 */
data class Northeast(
    val lat: Double,
    val lng: Double
)
