package ru.meltavan.customerclient.domain.models

/**
 * A city's metro as hh.ru gives it: its lines, each with its stations.
 */
data class Metropolitan(
    val lines: List<Line>
)
