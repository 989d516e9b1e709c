/*
 * Pairs a thoroughfare name string with a single nested Premise object.
 */
package ru.meltavan.customerclient.domain.models

data class Thoroughfare(
    val ThoroughfareName: String,
    val Premise: Premise
)
