package ru.meltavan.customerclient.domain.models

import com.google.gson.annotations.SerializedName

/**
 * The JSON key of point is "Point".
 */
data class GeoObject (
    val metaDataProperty: MetaDataProperty,
    val description: String,
    val name: String,
    val boundedBy: BoundedBy,
    @SerializedName("Point") val point: Point
)
