package ru.meltavan.customerclient.domain.interactors

import io.reactivex.schedulers.Schedulers

import ru.meltavan.customerclient.data.network.apiproviders.HereGeocodeApiProvider
import ru.meltavan.customerclient.data.network.models.heremodels.geocode.Result
import ru.meltavan.customerclient.domain.mappers.Mapper
import ru.meltavan.customerclient.newdatasharing._Point

class HereForwardGeocoderInteractor(private val hereForwardGeocodeApi: HereGeocodeApiProvider.HereGeocoderApi,
                                    private val mapper: Mapper<Result, _Point>,
                                    private val appId: String,
                                    private val addCode: String) {
    /**
     * Requests at most one result and maps only the first result of the first view. A response
     * with no view or no results is filtered out, so the stream completes without emitting.
     */
    fun checkStringAddress(locationId: String) = hereForwardGeocodeApi
            .geocode(appId, addCode, locationId, 1)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .filter { geocodeResponse ->
                geocodeResponse.response.view.isNotEmpty() && geocodeResponse.response.view[0].result.isNotEmpty()
            }
            .map { geocodeResponse ->
                geocodeResponse.response.view[0].result[0]
            }
            .map(mapper::map)
}
