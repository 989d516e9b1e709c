/*
 * Wraps an autocomplete reply whose suggestion list may be null, not only empty.
 */
package ru.meltavan.customerclient.data.network.models.heremodels.autocomplete

data class HereAutocompleteResponse(
    val suggestions: List<SuggestionsItem>?,
)
