package ru.meltavan.customerclient.domain.models

/**
 * Postal code is an Int, so leading zeros are not kept.
 */
data class Address (
	val country_code : String,
	val postal_code : Int,
	val formatted : String,
	val Components : List<Components>
)
