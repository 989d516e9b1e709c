/*
 * Holds one premise number, which Gson maps from the PremiseNumber key.
 */
package ru.meltavan.customerclient.domain.models

data class Premise(
    val PremiseNumber: String
)
