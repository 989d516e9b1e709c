package ru.meltavan.customerclient.domain.models

import com.google.gson.annotations.SerializedName

/**
 * The body of a Yandex geocoder answer.
 */
data class Response(
    @SerializedName("GeoObjectCollection")
    val geoObjectCollection: GeoObjectCollection
)
