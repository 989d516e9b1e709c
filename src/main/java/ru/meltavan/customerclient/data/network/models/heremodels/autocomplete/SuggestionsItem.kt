/*
 * One suggestion: an address with label and id, tagged HERE unless another origin is passed.
 */
package ru.meltavan.customerclient.data.network.models.heremodels.autocomplete

data class SuggestionsItem(
    val type: AddressType = AddressType.HERE,
    val address: Address,
    val label: String = "",
    val locationId: String = "",
)
