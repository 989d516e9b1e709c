/*
 * Gson model of a geocoded address; the components list is read from the capitalised JSON key
 * Components.
 */
package ru.meltavan.customerclient.domain.models

import com.google.gson.annotations.SerializedName

data class Address (
	val country_code : String,
	val postal_code : Int,
	val formatted : String,
	@SerializedName("Components") val components : List<Components>
)
