/*
 * Bounds an area by a northeast and a southwest corner point.
 */
package ru.meltavan.customerclient.domain.models

data class Viewport(
    val northeast: Northeast,
    val southwest: Southwest
)
