/*
 * Turns typed address text into one list of suggestions by querying the autocomplete API around
 * the current city's coordinates. The request runs on the io scheduler, and each suggestion is
 * mapped on the computation scheduler into an item tagged AddressType.SEDI.
 */
package ru.meltavan.customerclient.domain.interactors

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import ru.meltavan.customerclient.data.network.apiproviders.SeDiAutocompleteApiProvider
import ru.meltavan.customerclient.data.network.models.heremodels.autocomplete.Address
import ru.meltavan.customerclient.data.network.models.heremodels.autocomplete.AddressType
import ru.meltavan.customerclient.data.network.models.heremodels.autocomplete.SuggestionsItem
import ru.meltavan.customerclient.domain.models.sedi.LatLong

/**
 * cityNumber is mutable and is read on every autocomplete call, so changing it moves later
 * searches to another city's coordinates.
 */
class SeDiAutocompleteInteractor(
    private val sediAutocompleteApi: SeDiAutocompleteApiProvider.SeDiAutocompleteApi,
    private val authMap: Map<String, String>,
    var cityNumber: String,
    val cityLocations: Map<String, String>,
) {
    fun autocomplete(input: String): Observable<List<SuggestionsItem>> {
        // City location is stored as "lat,lon"
        return sediAutocompleteApi.autocomplete(
            authMap,
            input,
            150,
            (cityLocations[cityNumber]?.split(',')?.first() ?: "").toDouble(),
            (cityLocations[cityNumber]?.split(',')?.get(1) ?: "").toDouble(),
            "city,object,street"
        )
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .flatMap { Observable.fromIterable(it) }
            .map { suggestion ->
                SuggestionsItem(
                    AddressType.SEDI,
                    Address(
                        city = suggestion.city,
                        street = suggestion.label,
                        location = LatLong(suggestion.geo.lat, suggestion.geo.lon),
                        type = suggestion.type
                    ),
                    suggestion.label,
                    suggestion.id.toString()
                )
            }
            .toList()
            .toObservable()
    }
}
