/*
 * Groups a Location point with its location_type string and a Viewport.
 */
package ru.meltavan.customerclient.domain.models

data class Geometry(
    val location: Location,
    val location_type: String,
    val viewport: Viewport
)
