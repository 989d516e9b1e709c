/*
 * Holds main and secondary text, plus the list of matched substrings within the main text.
 */
package ru.meltavan.customerclient.domain.models

data class Structured_formatting(
    val main_text: String,
    val main_text_matched_substrings: List<Main_text_matched_substrings>,
    val secondary_text: String,
)
