/*
 * Produces address suggestions for typed input from the HERE autocomplete API, limited to a
 * country and to an area picked by the current city, with the SeDi autocomplete as a second
 * source. A private stream emits suggestions one at a time, and both public methods collect them
 * into a list. Because cityNumber is mutable and read on every call, changing it affects later
 * requests.
 */
package ru.meltavan.customerclient.domain.interactors

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import ru.meltavan.customerclient.data.network.apiproviders.HereAutocompleteApiProvider
import ru.meltavan.customerclient.data.network.models.heremodels.autocomplete.HereAutocompleteResponse
import ru.meltavan.customerclient.data.network.models.heremodels.autocomplete.SuggestionsItem
import ru.meltavan.customerclient.domain.mappers.Mapper
import ru.meltavan.customerclient.domain.models.sedi.AutocompleteSuggest

class HereAutocompleteInteractor(private val hereAutocompleteApi: HereAutocompleteApiProvider.HereAutocompleteApi,
                                 private val seDiAutocompleteInteractor: SeDiAutocompleteInteractor,
                                 private val appId: String,
                                 private val appCode: String,
                                 private val mapper: Mapper<SuggestionsItem, AutocompleteSuggest>,
                                 var cityNumber: String,
                                 val cityLocations: Map<String, String>) {

    /**
     * The area comes from cityLocations for cityNumber, or a fixed default string when that city
     * has no entry, and at most 10 suggestions are requested. A null suggestions list throws here
     * and errors the stream.
     */
    private fun autocomplete(input: String) = hereAutocompleteApi
            .autocomplete(
                    appId,
                    appCode,
                    input,
                    "RUS",
                    cityLocations[cityNumber] ?: "57.944079,33.591459,500000",
                    10
            )
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { it.suggestions!! }
            .flatMap { suggestions ->
                // Falls back to the SeDi autocomplete when HERE returns nothing
                when {
                    // The shared SeDi interactor first gets its cityNumber overwritten. If it also
                    // returns an empty list, the filter below drops it and nothing is emitted.
                    suggestions.isEmpty() -> seDiAutocompleteInteractor.also { it.cityNumber = cityNumber }.autocomplete(input)
                    else -> Observable.just(suggestions)
                }
            }
            .filter(List<SuggestionsItem>::isNotEmpty)
            .flatMap { Observable.fromIterable(it) }

    /**
     * Converts each suggestion through the mapper; no suggestions gives an empty list.
     */
    fun streetAutocomplete(input: String) = autocomplete(input)
            .map(mapper::map)
            .toList()

    /**
     * Keeps the raw SuggestionsItem values unmapped.
     */
    fun fullAutocomplete(input: String) = autocomplete(input)
            .toList()
}
