/*
 * Describes a named line by id and hex_color, holding its Station list.
 */
package ru.meltavan.customerclient.domain.models

data class Line(
    val hex_color: String,
    val stations: List<Station>,
    val id: String,
    val name: String
)
