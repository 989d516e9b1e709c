/*
 * Pairs a display text with an integer value for one distance.
 */
package ru.meltavan.customerclient.domain.models

data class Distance (val text : String,
                     val value : Int
)
