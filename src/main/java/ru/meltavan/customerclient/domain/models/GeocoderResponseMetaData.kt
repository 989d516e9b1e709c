/*
 * Holds the geocoder request string together with its found and results counts.
 */
package ru.meltavan.customerclient.domain.models

data class GeocoderResponseMetaData(
    val request: String,
    val found: Int,
    val results: Int
)
