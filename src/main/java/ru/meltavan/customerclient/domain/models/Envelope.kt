/*
 * Holds lower and upper corners, each kept as an unparsed string.
 */
package ru.meltavan.customerclient.domain.models

data class Envelope (val lowerCorner : String,
                     val upperCorner : String
)
