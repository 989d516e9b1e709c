/*
 * Marks a matched span within main text by its offset and length.
 */
package ru.meltavan.customerclient.domain.models

data class Main_text_matched_substrings(
    val length: Int,
    val offset: Int
)
