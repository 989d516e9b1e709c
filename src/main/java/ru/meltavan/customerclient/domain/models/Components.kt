/*
 * Address part given as a kind label paired with its name.
 */
package ru.meltavan.customerclient.domain.models

data class Components (
	val kind : String,
	val name : String
)
