/*
 * Holds a start point as latitude and longitude; equality compares both values.
 */
package ru.meltavan.customerclient.domain.models

data class Start_location(
    val lat: Double,
    val lng: Double
)
