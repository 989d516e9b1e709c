package ru.meltavan.customerclient.domain.interactors

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import ru.meltavan.customerclient.data.network.apiproviders.NominatimApiProvider
import ru.meltavan.customerclient.domain.mappers.Mapper
import ru.meltavan.customerclient.domain.models.NominatimResponce
import ru.meltavan.customerclient.newdatasharing._Point

/**
 * Creates [Observable] which calls [NominatimApiProvider.NominatimApi.geocode].
 */
class LatLongGeocodeInteractor internal constructor(private val userAgent: String, private val nominatimApi: NominatimApiProvider.NominatimApi, private val localeCode: String, private val email: String, private val mapper: Mapper<NominatimResponce, _Point>) {

    /**
     * Creates observable which calls [NominatimApiProvider.NominatimApi.geocode].
     * Call [Observable.observeOn] to determine where you want to consume data
     *
     * @param latitude  - latitude to check for address
     * *
     * @param longitude -  longitude to check for address
     */

    fun checkAddress(latitude: Double, longitude: Double): Observable<_Point> {
        // The user agent and email go with every request. The fixed arguments 1 and 18 are the
        // same for every call.
        return nominatimApi.geocode(userAgent, latitude, longitude, 1, 18, localeCode, email)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                .map { mapper.map(it) }
    }
}
