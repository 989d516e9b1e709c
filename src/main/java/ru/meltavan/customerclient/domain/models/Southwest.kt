/*
 * Holds one corner point as a latitude and longitude pair of doubles.
 */
package ru.meltavan.customerclient.domain.models

data class Southwest(
    val lat: Double,
    val lng: Double
)
