package ru.meltavan.customerclient.domain.models

/**
 * One Google directions route.
 */
data class Routes(
    val bounds: Bounds,
    val legs: List<Legs>
)
