/*
 * Looks up a latitude and longitude through the Yandex geocoding API and converts the reply into a
 * _Point.
 */
package ru.meltavan.customerclient.domain.interactors

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import ru.meltavan.customerclient.data.network.apiproviders.YandexApiProvider
import ru.meltavan.customerclient.newdatasharing._Point
import ru.meltavan.customerclient.presentation.utils.AddressUtils

class YandexGeocodeApiInteractor(
    private val yandexGeocodeApi: YandexApiProvider.YandexGeocodeApi,
    private val apiKey: String? = null
) {

    fun checkCoordinates(latitude: Double, longitude: Double): Observable<_Point>{
        // The coordinates are sent as one "lat, long" string. The call runs on the io scheduler,
        // and AddressUtils converts the response on the computation scheduler.
        return yandexGeocodeApi.geocode("$latitude, $longitude", "latlong", "json", null, apiKey = apiKey)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .map {
                AddressUtils.convertYandexResponceToPoint(it)
            }
    }
}
