/*
 * Holds one coordinate as lat and lng double values.
 */
package ru.meltavan.customerclient.domain.models

data class Location(
    val lat: Double,
    val lng: Double
)
