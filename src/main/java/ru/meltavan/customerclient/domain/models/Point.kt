package ru.meltavan.customerclient.domain.models

/**
 * pos is "longitude latitude", separated by a space.
 */
data class Point(
    val pos: String
)
