/*
 * Wrapper model that holds only the Envelope of a bounded area.
 */
package ru.meltavan.customerclient.domain.models

data class BoundedBy (
	val Envelope : Envelope
)
