/*
 * Model pairing an administrative area name with its nested Locality.
 */
package ru.meltavan.customerclient.domain.models

data class AdministrativeArea (
	val AdministrativeAreaName : String,
	val Locality : Locality
)
