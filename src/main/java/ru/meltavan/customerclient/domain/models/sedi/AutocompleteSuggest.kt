/*
 * Plain holder pairing a street address string with a full address string.
 */
package ru.meltavan.customerclient.domain.models.sedi

class AutocompleteSuggest(
val streetAddress: String,
val fullAddress: String
)
