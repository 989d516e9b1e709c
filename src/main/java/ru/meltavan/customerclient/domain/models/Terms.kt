/*
 * Pairs a string value with an integer offset; equality compares both fields.
 */
package ru.meltavan.customerclient.domain.models

data class Terms(
    val offset: Int,
    val value: String
)
