package ru.meltavan.customerclient.domain.models

/**
 * Inside this class, Point in an expression means the property, not the type.
 */
data class GeoObject (
    val metaDataProperty: MetaDataProperty,
    val description: String,
    val name: String,
    val boundedBy: BoundedBy,
    val Point: Point
)
