/*
 * Bounding box given by its northeast and southwest corner values.
 */
package ru.meltavan.customerclient.domain.models

data class Bounds (
	val northeast : Northeast,
	val southwest : Southwest
)
