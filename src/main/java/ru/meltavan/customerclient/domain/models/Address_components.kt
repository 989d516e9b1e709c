/*
 * Named address component with long and short names and its list of type tags.
 */
package ru.meltavan.customerclient.domain.models

data class Address_components (
	val long_name : String,
	val short_name : String,
	val types : List<String>
)
