/*
 * Holds a latitude and longitude, both as doubles, for one location.
 */
package ru.meltavan.customerclient.domain.models

data class End_location (val lat : Double,
    val lng : Double
)
