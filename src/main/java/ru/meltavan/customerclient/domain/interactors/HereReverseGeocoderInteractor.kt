package ru.meltavan.customerclient.domain.interactors

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import ru.meltavan.customerclient.data.network.apiproviders.HereReverseGeocodeApiProvider
import ru.meltavan.customerclient.data.network.models.heremodels.geocode.Result
import ru.meltavan.customerclient.domain.mappers.Mapper
import ru.meltavan.customerclient.newdatasharing._Point

/**
 * Creates[Observable] which calls [HereReverseGeocodeApiProvider.HereReverseGeocoderApi.geocode].
 */
class HereReverseGeocoderInteractor internal constructor(private val hereReverseGeocodeApi: HereReverseGeocodeApiProvider.HereReverseGeocoderApi, private val mapper: Mapper<Result, _Point>, private val appId: String, private val addCode: String) {

    /**
     * Creates observable which calls [HereReverseGeocodeApiProvider.HereReverseGeocoderApi.geocode].
     * Call [Observable.observeOn] to determine where you want to consume data
     *
     * @param latitude  - latitude to check for address
     * *
     * @param longitude -  longitude to check for address
     */

    fun checkLatLong(latitude: Double, longitude: Double): Observable<_Point> {
        // The last argument is built as "latitude,longitude,5", so 55.75, 37.61 becomes
        // "55.75,37.61,5". A response with no view, or whose first view has no results, emits
        // nothing rather than an error.
        return hereReverseGeocodeApi.geocode(appId, addCode, 5, "retrieveAddresses", latitude.toString() + "," + longitude + ",5")
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                .filter { hereReverseGeocodeUnit -> hereReverseGeocodeUnit.response.view.isNotEmpty() && !hereReverseGeocodeUnit.response.view[0].result.isEmpty() }
                .map{ t -> t.response.view[0].result }
                .map{ resultArray ->
                    if(resultArray.size == 1) resultArray[0]
                    else {
                        // With several results, the first one whose matchLevel is "houseNumber"
                        // wins. A single result is returned whatever its match level.
                        for (result in resultArray){
                            if (result.matchLevel == "houseNumber"){
                                return@map result
                            }
                        }
                        // If no result matches at house-number level, the first result is used.
                        return@map resultArray[0]
                    }
                }
                .map { mapper.map(it) }
    }
}
