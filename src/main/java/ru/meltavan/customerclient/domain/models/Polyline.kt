package ru.meltavan.customerclient.domain.models

/**
 * An encoded polyline.
 */
data class Polyline(
    val points: String
)
