/*
 * Wrapper model that holds only the Country part of address details.
 */
package ru.meltavan.customerclient.domain.models

data class AddressDetails (
	val Country : Country
)
