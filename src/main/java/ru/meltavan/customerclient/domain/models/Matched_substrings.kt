/*
 * Marks one matched span by its offset and length.
 */
package ru.meltavan.customerclient.domain.models

data class Matched_substrings(
    val length: Int,
    val offset: Int
)
